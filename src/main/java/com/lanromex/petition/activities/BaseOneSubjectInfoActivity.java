/*
 * Collects one subject's details on a single screen: name, address, zip, cell, email, country,
 * answers to the questions whose variable name starts with QLIST, and a signature. onCreate
 * injects the preferences and fixes the orientation. It swaps the header title and logo for HTML
 * when those preferences are set, builds the question views, fills the country spinner and
 * attaches the email autocomplete. The Continue button calls saveAnswers. saveAnswers stores every
 * answer, copies the text fields into the subject and then checks four required fields. It opens
 * SubmitActivity only when all four are present.
 */
package com.lanromex.petition.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanromex.glibs.preferences.BooleanPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.SubjectInfoPortrait;
import com.lanromex.glibs.qualifiers.SubjectInfoQuestionHtmlPreference;
import com.lanromex.glibs.qualifiers.SubjectInfoTitleHtmlPreference;
import com.lanromex.glibs.utils.DeviceInfoUtils;
import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.QuestionAnswer;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.views.QuestionView;
import com.lanromex.petition.views.SignatureCanvas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class BaseOneSubjectInfoActivity extends BasePetitionActivityWithMenu {

    /**
     * These three preferences stay null until the inject call in onCreate, so nothing may read
     * them before that call.
     */
    @Inject
    @SubjectInfoPortrait
    BooleanPreference subjectInfoPortraitPreference;
    @Inject
    @SubjectInfoTitleHtmlPreference
    StringPreference subjectInfoTitleHtmlPreference;
    @Inject
    @SubjectInfoQuestionHtmlPreference
    StringPreference subjectInfoQuestionHtmlPreference;
    private Subject subject;
    private QuestionView questionView;
    /**
     * The first list holds ordinary question views and the second holds multiline text questions.
     */
    private LinearLayout questionListView, questionListView2;
    /**
     * Holds only the question views that were added to one of the two lists. saveAnswers and
     * onResume walk this list, so the two HTML header questions are never in it.
     */
    private List<QuestionView> questionViewList;
    EditText zipEdit = null, address1 = null, firstName = null, lastName = null, cellEdit;
    WebView webViewTitle = null, webViewQuestion = null;
    TextView headerTitle = null;
    SignatureCanvas signatureCanvas;
    Button autoFillButton, clearSignatureButton;
    AutoCompleteTextView emailEdit;
    Button tallyButton;
    Button nextButton;
    Button nearestNeighborButton;
    Button knockButton;
    Button endInterviewButton;
    Button marketingButton;
    private LinkedHashMap<String, String> countryMapings;
    private Spinner countrySpinner;
    /**
     * Variable names used to find the email and country questions in the petition.
     */
    private static final String QUESTION_EMAIL = "Email";
    private static final String QUESTION_COUNTRY = "COUNTRY";
    ImageView headerLogo = null;
    /**
     * Replaced in onCreate by an array sized to the number of emailDropdown entries. The
     * onTextChanged handler fills it in place.
     */
    String[] emailSuggestions = new String[3];

    @Override
    public void onBackPressed() {
        showLogoutDialog();
    }

    /**
     * Scans ScriptProperties in order and keeps the Value of each entry whose Name matches
     * emailDropdown, ignoring case. For example, two matching entries and one other entry give a
     * two-element list. On a JSON error the stack trace is printed and the entries found so far
     * are returned, which may be an empty list.
     */
    public List<String> getEmailList() {
        List<String> emailList = new ArrayList<>();
        JSONObject json = petition.getPetitionJSON();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = json.getJSONArray( "ScriptProperties" );

            for ( int i = 0; i < jsonArray.length(); i++ ) {

                if ( jsonArray.getJSONObject( i ).getString( "Name" ).equalsIgnoreCase( "emailDropdown" ) )
                    emailList.add( jsonArray.getJSONObject( i ).getString( "Value" ) );


            }

        }
        catch ( JSONException e ) {
            e.printStackTrace();
        }

        return emailList;

    }

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		// The flag is true only while super.onCreate runs, and it is reset to false straight
		// afterwards.
		isSubjectInfo = true;

		super.onCreate(savedInstanceState);
		isSubjectInfo = false;
		( (GlobalData) getApplication() ).getApplicationComponent().inject( this );

		// Portrait is used when the preference asks for it or the device is not a tablet.
		// Otherwise landscape is used. setRequestedOrientation is called only when the current
		// request differs.
		if ( subjectInfoPortraitPreference.get() || !DeviceInfoUtils.isTablet ( this ) ) {
			if ( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			}
		}
		else {
			if ( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			}
		}

		setContentView( R.layout.one_subject_info );
		webViewTitle = findViewById( R.id.contact_webview_title );
		webViewQuestion = findViewById( R.id.contact_webview_text );
		headerTitle = findViewById( R.id.header_title );
		headerLogo = findViewById( R.id.header_logo );
		endInterviewButton = findViewById( R.id.end_interview_button );
		knockButton = findViewById( R.id.knock_button );
		marketingButton = findViewById( R.id.marketing_button );
		autoFillButton = findViewById( R.id.autofill_options );
		tallyButton = findViewById( R.id.tally_button );
		nearestNeighborButton = findViewById( R.id.nearestneighbor_button );
		nextButton = findViewById( R.id.next_button );
		zipEdit = findViewById( R.id.zip_edit );
		address1 = findViewById( R.id.street_address_edit );
		firstName = findViewById( R.id.first_name_edit );
		lastName = findViewById( R.id.last_name_edit );
		cellEdit = findViewById( R.id.cell_edit );
		emailEdit = findViewById( R.id.email_edit );
		signatureCanvas = findViewById( R.id.signature_canvas );
		clearSignatureButton = findViewById( R.id.clear_signature_button );

        // When set, the title HTML replaces the plain header title and the question HTML replaces
        // the header logo. Both are loaded as inline HTML with JavaScript turned on.
        if ( !StringUtils.isNullOrEmpty( subjectInfoTitleHtmlPreference.get() ) ) {
            webViewTitle.setVisibility( View.VISIBLE );
            webViewTitle.getSettings().setJavaScriptEnabled( true );
            webViewTitle.loadData( subjectInfoTitleHtmlPreference.get(), "text/html", "UTF-8" );
            headerTitle.setVisibility( View.GONE);
        }

        if ( !StringUtils.isNullOrEmpty( subjectInfoQuestionHtmlPreference.get() ) ) {
            webViewQuestion.setVisibility( View.VISIBLE );
            webViewQuestion.getSettings().setJavaScriptEnabled( true );
            webViewQuestion.loadData( subjectInfoQuestionHtmlPreference.get(), "text/html", "UTF-8" );
            headerLogo.setVisibility( View.GONE );
        }

        subject = getSubject();

        // These buttons are hidden on this screen.
        endInterviewButton.setVisibility( View.GONE );
        knockButton.setVisibility( View.GONE );
        marketingButton.setVisibility( View.GONE );

        autoFillButton.setVisibility( View.GONE );
        tallyButton.setVisibility( View.GONE );
        nearestNeighborButton.setVisibility( View.GONE );

		nextButton.setOnClickListener ( new View.OnClickListener ()
		{
			@Override
			public void onClick ( View view )
			{
				saveAnswers ();
			}
		} );
		// Both containers and questionViewList must exist before setQuestions runs, because it
		// adds views to all three.
		questionListView = (LinearLayout) findViewById( R.id.question_list );
		questionListView2 = (LinearLayout) findViewById( R.id.question_list2 );
		questionViewList = new ArrayList<> ();

		setQuestions( petition.getMagicQuestions() );

		nextButton.setText("Continue");
		countrySpinner =  (Spinner) findViewById( R.id.country_spinner );
		// The spinner lists the country map's keys in the map's insertion order, with the first
		// key selected.
		countryMapings = getGlobalData().getCountryMap();
		populateCountrySpinners(new ArrayList<String>(countryMapings.keySet()));

		emailSuggestions = new String[getEmailList().size()];

		// Suggests "name@domain" completions once exactly one '@' has been typed
		emailEdit.addTextChangedListener ( new TextWatcher() {
			// With exactly one '@', each suggestion is the text before the '@' followed by one
			// dropdown value. Typed text after the '@' is dropped, so with one value V and text
			// "ann@g" the single suggestion is "ann" followed by V. With no '@' the dropdown
			// closes. Two or more are left to afterTextChanged.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String entered = s.toString();

				char[] ch = entered.toCharArray();
				int atCount =0;
				for(char c: ch){
					if(c == '@')
						atCount++;
				}

				if(atCount==1) {
					String username = entered.substring(0,entered.indexOf("@") );

					for(int i =0;i<emailSuggestions.length ; i++){

						emailSuggestions[i] = username +  getEmailList().get( i );
					}

					ArrayAdapter<String> autoCompleteAdapter
						= new ArrayAdapter<>(BaseOneSubjectInfoActivity.this,
						android.R.layout.select_dialog_item, emailSuggestions);
					emailEdit.setAdapter(autoCompleteAdapter);
					autoCompleteAdapter.notifyDataSetChanged();
					emailEdit.showDropDown();
					emailEdit.setThreshold(0);
				} else if (atCount==0) {
					emailEdit.dismissDropDown();
				}



			}

			public void beforeTextChanged(CharSequence pass, int start, int before,
				int count) {

			}

			@Override
			public void afterTextChanged(Editable pass) {
				int atCount =0;
				for (int i = 0 ;i < pass.length() ; i++){
					if (pass.charAt(i) == '@' )
						atCount++;
				}
				if(atCount!=1){
					emailEdit.dismissDropDown();
				}
			}

		});

		// Clearing only resets the canvas. The signature is read from it later in saveAnswers.
		clearSignatureButton.setVisibility( View.VISIBLE );
		clearSignatureButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view )
			{
				signatureCanvas.clearSignature();

			}
		} );
	}

	/**
	 * Replaces the spinner adapter with the given names and selects position 0. saveCountry later
	 * stores that item's text.
	 */
	private void populateCountrySpinners ( ArrayList<String> questions) {

		countrySpinner.setPrompt ("Country");

		countrySpinner.setAdapter( new ArrayAdapter<String>( this, R.layout.spinner_layout, questions) );
		countrySpinner.setSelection(0);
	}


	/**
	 * Stores the raw email text as the answer to the Email question. It does nothing when the
	 * petition has no question with that variable name.
	 */
	public void saveEmail(){
		Question question = petition.getQuestionWithVarName( QUESTION_EMAIL );
		if ( question != null ) {
			SubjectAnswer answer = new SubjectAnswer( question.getId(), emailEdit.getText().toString() );

			petitionAnswers.addAnswer( answer );
			petitionAnswers.overwriteAnswer( answer );

		}

	}
	/**
	 * Stores the spinner's selected text as the answer to the COUNTRY question. It does nothing
	 * when the petition has no such question.
	 */
	public void saveCountry() {
		Question question = petition.getQuestionWithVarName( QUESTION_COUNTRY );
		if ( question != null ) {
			SubjectAnswer answer = new SubjectAnswer( question.getId(),
					countrySpinner.getSelectedItem().toString() );

			petitionAnswers.addAnswer( answer );
			petitionAnswers.overwriteAnswer( answer );
		}

	}

    /**
     * Everything is stored before validation: question answers that have a value, the signature,
     * the subject fields, the country and the email. A user stopped by a missing field keeps these
     * saved and stays on the screen. Only question views whose answer reports hasAnswer are
     * stored.
     */
    public void saveAnswers() {
        List<SubjectAnswer> answers = new ArrayList<SubjectAnswer>();

        for ( QuestionView qaView : questionViewList ) {
            SubjectAnswer answer = qaView.getAnswer();
            if ( answer.hasAnswer() ) {
                answers.add( answer );
            }
        }

        petitionAnswers.addAnswers( answers );
        petitionAnswers.setSignature( signatureCanvas.getSignature() );
		fillSubjectAnswers();
        saveCountry();
		saveEmail();
		// The checks run in the order first name, last name, zip, email, and only the first
		// missing one is reported. A blank last name and a blank zip show only "Last Name is
		// required.". Address and cell are not checked.
		if ( ( subject.getFirstName() == null || subject.getFirstName().equals( "" ) ) ) {
			Toast toast = Toast.makeText( BaseOneSubjectInfoActivity.this, "First Name is required.", Toast.LENGTH_LONG );
			toast.show();
		}
		else if ( ( subject.getLastName() == null || subject.getLastName().equals( "" ) ) ) {
			Toast toast = Toast.makeText( BaseOneSubjectInfoActivity.this, "Last Name is required.", Toast.LENGTH_LONG );
			toast.show();


		} else if ( ( subject.getZip() == null || subject.getZip().equals( "" ) ) ) {
			Toast toast = Toast.makeText( BaseOneSubjectInfoActivity.this, "Zip is required.", Toast.LENGTH_LONG );
			toast.show();

		} else if ( ( subject.getEmail() == null || subject.getEmail().equals( "" ) ) ) {
			Toast toast = Toast.makeText( BaseOneSubjectInfoActivity.this, "Email is required.", Toast.LENGTH_LONG );
			toast.show();

		}else {
			startActivity( new Intent( BaseOneSubjectInfoActivity.this, SubmitActivity.class ) );
		}
	}

	/**
	 * Copies the six edit fields into the subject exactly as typed, with no trimming, so a name of
	 * only spaces passes the required check. setSubject then stores the updated subject.
	 */
	private void fillSubjectAnswers() {

		String zip = zipEdit.getText().toString() ,
			address = address1.getText().toString();

		String firstNameVal = firstName.getText().toString(),
			lastNameVal = lastName.getText().toString(),
			cellPhoneVal = cellEdit.getText().toString(),
			emailVal = emailEdit.getText().toString();


		subject.setFirstName( firstNameVal );
		subject.setLastName( lastNameVal );
		subject.setZip( zip );
		subject.setAddressLine1( address );
		subject.setCellPhone( cellPhoneVal );
		subject.setEmail( emailVal );

		setSubject(subject);
	}

	/**
	 * Only questions whose variable name starts with "qlist", ignoring case, get a view. The
	 * number counts those questions alone, so the first one is 1 even when other questions come
	 * before it. The QUEUE1 and QUEUE2 questions show the value of their first answer as HTML in
	 * fixed text views, and their inflated question views are not added anywhere.
	 */
	private void setQuestions ( List<Question> mList ) {

		int questionNumber = 0;
		for ( int i = 0 ; i < mList.size() ; i++ ) {
			if ( mList.get( i ).getVarNameNo$().toLowerCase( Locale.US ).startsWith( "QLIST".toLowerCase( Locale.US ) ) ) {
				questionNumber += 1;
				questionView = (QuestionView) View.inflate( this, R.layout.question, null );
				TextView tV = (TextView) questionView.findViewById( R.id.header_title );
				tV.setVisibility( View.GONE );
				questionView.setPetitionAnswers( petitionAnswers );
				questionView.setQuestion( mList.get( i ), questionNumber );
				LinearLayout ll = (LinearLayout) questionView.findViewById( R.id.header_color_bar );
				ll.setVisibility( View.VISIBLE );
				if ( mList.get( i ).getVarNameNo$().toLowerCase( Locale.US ).startsWith( ( "SIGNATU" ).toLowerCase( Locale.US ) ) ) {

					questionView.setSignatureQuestion( mList.get( i ) );

				}

				if ( mList.get( i ).getVarNameNo$().toLowerCase( Locale.US ).equals( "QLIST_QUEUE1".toLowerCase( Locale.US ) ) ) {

					HtmlTextView htmlTextViewHeader;
					htmlTextViewHeader = (HtmlTextView) findViewById( R.id.html_text1 );
					String val = mList.get( i ).getAnswers().get( 0 ).getValue();
					htmlTextViewHeader.setHtml( val, new HtmlResImageGetter( htmlTextViewHeader ) );
				} else if ( mList.get( i ).getVarNameNo$().toLowerCase( Locale.US ).equals( "QLIST_QUEUE2".toLowerCase( Locale.US ) ) ) {
					HtmlTextView htmlTextViewHeader;
					htmlTextViewHeader = (HtmlTextView) findViewById( R.id.html_text2 );
					String val = mList.get( i ).getAnswers().get( 0 ).getValue();
					htmlTextViewHeader.setHtml( val, new HtmlResImageGetter( htmlTextViewHeader ) );
				} else if ( mList.get( i ).getType() == Question.Type.MULTILINE_TEXT ) {

					EditText multilineText = (EditText) questionView.findViewById( R.id.answer_multi_line );
					multilineText.setHint( mList.get( i ).getName() );
					questionListView2.addView( questionView );
					questionViewList.add( questionView );
				} else {

					questionListView.addView( questionView );
					questionViewList.add( questionView );
				}
			}

		}

	}

	@Override
	public void onResume ()
	{
		super.onResume ();
		// Invalidates each question view so it redraws when the screen returns.
		for ( View qaView : questionViewList ) {
			qaView.invalidate ();
		}

	}

}
