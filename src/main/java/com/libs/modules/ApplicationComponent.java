/*
 * Declares the Dagger component that builds one object graph from ApplicationModule and fills the
 * @Inject fields of objects handed to it. Each inject overload is a members-injection method: the
 * caller passes an existing instance, usually itself, and the component assigns its injected
 * fields from the module's bindings. Because the component is @Singleton-scoped, the module's
 * @Singleton bindings are built once per component instance. Activities, fragments and helpers
 * injected from the same instance therefore share one Retrofit, WebView, cache set and group of
 * preference wrappers.
 */
package com.libs.modules;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.activities.BaseACHDataActivity;
import com.lanromex.petition.activities.BaseCreditCardSwipeActivity;
import com.lanromex.petition.activities.BaseDonationActivity;
import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.BaseMonthViewActivity;
import com.lanromex.petition.activities.BaseOneSubjectInfoActivity;
import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.activities.BaseSubjectInfoActivity;
import com.lanromex.petition.activities.BaseWalklistActivity;
import com.lanromex.petition.activities.CaptureSignatureActivity;
import com.lanromex.petition.activities.CounterActivity;
import com.lanromex.petition.activities.KickerActivity;
import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.activities.PDFRadaeeActivity;
import com.lanromex.petition.activities.QuestionsActivity;
import com.lanromex.petition.activities.SpreedlyPaymentActivity;
import com.lanromex.petition.activities.SubmitActivity;
import com.lanromex.petition.activities.WalklistDetailsActivity;
import com.lanromex.petition.fragments.WalklistListFragment;
import com.lanromex.petition.fragments.WalklistMapFragment;
import com.lanromex.petition.tasks.HtmlContentDownloadClass;
import com.lanromex.petition.utils.CustomWebViewClient;
import com.lanromex.petition.views.QuestionAnswersView;
import com.libs.ui.activties.PDFViewerActivity;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ApplicationModule.class})
public interface ApplicationComponent {
    void inject(GlobalData globalData);
    // Injection follows the parameter's declared type, so a subclass passed here receives only the
    // fields declared on this base class and its supertypes; fields added in a subclass need an
    // overload of their own.
    void inject(BaseACHDataActivity baseACHDataActivity);
    void inject(BaseCreditCardSwipeActivity baseCreditCardSwipeActivity);
    void inject(BaseDonationActivity baseDonationActivity);
    void inject(BaseLoginActivity baseLoginActivity);
    void inject(BaseMonthViewActivity baseMonthViewActivity);
    void inject(BaseOneSubjectInfoActivity baseOneSubjectInfoActivity);
    void inject(BasePetitionActivity basePetitionActivity);
    void inject(BaseSubjectInfoActivity baseSubjectInfoActivity);
    void inject(BaseWalklistActivity baseWalklistActivity);
    void inject(CaptureSignatureActivity captureSignatureActivity);
    void inject(CounterActivity counterActivity);
    void inject(KickerActivity kickerActivity);
    void inject(LocationListActivity locationListActivity);
    void inject(PDFRadaeeActivity pdfRadaeeActivity);
    void inject(QuestionsActivity questionsActivity);
    void inject(SpreedlyPaymentActivity spreedlyPaymentActivity);
    void inject(SubmitActivity submitActivity);
    void inject(WalklistDetailsActivity walklistDetailsActivity);
    void inject(WalklistListFragment walklistListFragment);
    void inject(WalklistMapFragment walklistMapFragment);
    void inject(HtmlContentDownloadClass htmlContentDownloadClass);
    void inject(CustomWebViewClient customWebViewClient);
    void inject(QuestionAnswersView questionAnswersView);
    void inject(PDFViewerActivity PDFViewerActivity);
}
