/*
 * Shows one QuestionView per question and, when the review button is tapped, collects the answered
 * ones for the listener. onFinishInflate finds the container and creates the list, so setQuestions
 * works only after inflation. setQuestions inflates one view per question, numbers them from 1 and
 * keeps each one in questionViewList. The review click gathers answers in question order.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.models.PetitionAnswers;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.utils.TypeFaceSetter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TerminateQuestionsView extends RelativeLayout {

  private static final String TAG = BaseLoginActivity.class.getName();
  private static final Logger LOGGER = Logger.getLogger(TAG);

  private ViewListener listener;
  private QuestionListView questionListView;
  LinearLayout terminateQuestionListView;
  /**
   * Matches the children added to terminateQuestionListView, one per question, in the same order.
   */
  private List<QuestionView> questionViewList;

  public interface ViewListener {
    public void onReview(List<SubjectAnswer> subjectAnswerList);
  }

  public void setViewListener(ViewListener listener) {
    this.listener = listener;
  }

  public TerminateQuestionsView(Context context) {
    super(context);
  }

  public TerminateQuestionsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TerminateQuestionsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Adds to the existing views rather than replacing them, so a second call appends another set,
   * numbered again from 1.
   */
  public void setQuestions(List<Question> questions, PetitionAnswers petitionAnswers) {
    for (int count = 0; count < questions.size(); count++) {
      QuestionView questionView = (QuestionView) View.inflate(getContext(), R.layout.question, null);
     questionView.setPetitionAnswers(petitionAnswers);
      Question question = questions.get(count);
      int questionNum = count + 1;
      questionView.setQuestion(question, questionNum);
      // Each question hides its header title and shows the color bar instead.
      TextView headerTitle = (TextView) questionView.findViewById(R.id.header_title);
      headerTitle.setVisibility(View.GONE);
      LinearLayout headerColorBar = (LinearLayout) questionView.findViewById(R.id.header_color_bar);
      headerColorBar.setVisibility(View.VISIBLE);
      terminateQuestionListView.addView(questionView);
      questionViewList.add(questionView);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    TypeFaceSetter.setRobotoFont(getContext(), this);

    terminateQuestionListView = (LinearLayout) findViewById(R.id.terminate_question_list);
    questionViewList = new ArrayList<QuestionView>();

    findViewById(R.id.review_button).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        List<SubjectAnswer> subjectAnswerList = new ArrayList<SubjectAnswer>();
        for (QuestionView questionView : questionViewList) {
          SubjectAnswer subjectAnswer = questionView.getAnswer();
          // Unanswered questions are left out, so onReview gets an empty list when nothing is
          // answered; listener must be set before the click.
          if (subjectAnswer.hasAnswer()) {
            subjectAnswerList.add(subjectAnswer);
          }
        }
        listener.onReview(subjectAnswerList);
      }
    });
  }

}
