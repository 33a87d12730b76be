package com.lanromex.petition.activities;

import android.os.Bundle;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.utils.Strings;
import com.lanromex.petition.views.ReferralPageView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The referrer screen of a petition with REFERRER&lt;number&gt;_name, _email and _phone questions:
 * the form is filled once per referrer number, in number order, each Next saving it as that
 * referrer's answers; after the last one the next screen follows.
 */
public class ReferrerActivity extends BasePetitionActivityWithMenu {

    private ReferralPageView referralPage;
    private Iterator<List<Question>> referrers;
    private List<Question> referrer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_page);
        referralPage = (ReferralPageView) findViewById(R.id.referral_page);

        findViewById(R.id.next_button).setOnClickListener(view -> onNext());
        findViewById(R.id.end_interview_button).setOnClickListener(view -> onEndInterview());
        findViewById(R.id.marketing_button).setOnClickListener(view -> onMarketing());
        hideMarketingIfHasNoMaterials();

        // TreeMap orders the groups by the natural order of their keys. There must be at least one
        // group, since next() on an empty iterator throws NoSuchElementException.
        referrers = new TreeMap<>(petition.getReferrerQuestions()).values().iterator();
        referrer = referrers.next();
    }

    private void onNext() {
        // An empty field removes any earlier answer, as on the mailing screen.
        Map<String, String> information = referralPage.getReferrerInformation();
        for (Question question : referrer) {
            String answer = information.get(question.getReferrerPostScript());
            if (Strings.isEmpty(answer)) {
                petitionAnswers.removeAnswer(question);
            } else {
                petitionAnswers.overwriteAnswer(new SubjectAnswer(question.getId(), answer));
            }
        }
        // Answers are saved before moving on, so each group is written when its own Next is
        // pressed.
        if (referrers.hasNext()) {
            referrer = referrers.next();
            // Cleared after advancing, so the next referrer starts from an empty form.
            referralPage.clearReferralData();
        } else {
            startActivity(getNextActivity());
        }
    }
}
