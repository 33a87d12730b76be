/*
 * Shows each question from petition.getMagicQuestionsWithSig() whose var name begins with the
 * launching intent's "name" extra plus an underscore, as one list of rows answered together.
 * onResume rebuilds the rows every time. setQuestions filters the questions, customAnswer and
 * customQuestion apply the petition JSON's formatting and es or fr translations, and each row is a
 * QuestionView kept in questionViewList. The Next button runs saveAnswers to write the rows'
 * answers into petitionAnswers, and it finishes with RESULT_OK only when every required shown
 * question has a stored answer. Back and the back key set QuestionsActivity.goBack and finish, and
 * a barcode scanner result is stored directly as a SubjectAnswer.
 */
package com.lanromex.petition.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.QuestionAnswer;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.views.QuestionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that displays Questions in a list such that they can be answered at
 * the same time
 */

public class MultiQuestionActivity extends BasePetitionActivityWithMenu {

	private static final String TAG = MultiQuestionActivity.class.getName();
	private static final Logger LOGGER = Logger
			.getLogger(MultiQuestionActivity.class.getName());

	/**
	 * Container that receives one inflated QuestionView row per shown question; onResume empties
	 * it before refilling.
	 */
	LinearLayout questionListView;
	/**
	 * Row most recently inflated by setQuestions; addRadioButtonListeners reads this field, so it
	 * must be called right after the row is assigned.
	 */
	QuestionView questionView;

	/**
	 * Rows in display order. saveAnswers reads one answer from each, and onResume and the Next
	 * button clear it together with questionListView so rows are never doubled.
	 */
	private List<QuestionView> questionViewList;
	/**
	 * Var-name prefix taken from the "name" extra; setQuestions calls toLowerCase on it, so it
	 * must be non-null by then.
	 */
	private String questionPrefix;
	/**
	 * Questions that passed setQuestions' filter; areRequiredQuestionsAnswered checks them when
	 * Next is pressed.
	 */
	private ArrayList<Question> multiQuestions = new ArrayList<Question>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanromex.petition.activities.BasePetitionActivityWithMenu#onCreate
	 * (android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOGGER.debug("oncreate() MultiQuestionActivity");
		// A fresh Bundle, not savedInstanceState, is handed to super.onCreate below. It carries
		// the matched question, the default locale's language code and the position extra.
		Bundle bundle = new Bundle();

		String title = getIntent().getStringExtra("title");
		String description = getIntent().getStringExtra("text");

		// Looks for the question whose getVarNameNo$() equals the "name" extra; if several match,
		// the last one put wins. Any exception, such as a null var name, is printed and skipped,
		// which leaves "currentQuestion" out of the bundle.
		try {
			List<Question> allQuestions = getGlobalData().getPetition()
					.getQuestions();
			for (int i = 0; i < allQuestions.size(); i++) {
				if (allQuestions.get(i).getVarNameNo$()
						.equals(getIntent().getStringExtra("name"))) {
					bundle.putParcelable("currentQuestion", allQuestions.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Question currentQuestion = getGlobalData().getPetition().getQuestions()
				.get(getIntent().getIntExtra("currentQuestionPosition", 0));

		bundle.putString("currentLanguage", Locale.getDefault().getLanguage());
		bundle.putInt("currentQuestionPosition", getIntent().getIntExtra(
				"currentQuestionPosition", 0));

		super.onCreate(bundle);
		QuestionsActivity.activityResult = true;
		setContentView(R.layout.multiple_questions);

		if (title != null) {
			((TextView) findViewById(R.id.header_title)).setText(title);
		}
		if (description != null) {
			TextView descriptionField = (TextView) findViewById(R.id.description_multi);

			// getDimension returns pixels, and that number is used as a pixel size.
			descriptionField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources()
							.getDimension(R.dimen.header_text_size));
			descriptionField
					.setTextColor(getResources().getColor(R.color.subtitle_color));
			descriptionField.setText(description);
		}

		// Same extra as the lookup above; here it becomes the prefix that selects the rows.
		questionPrefix = getIntent().getStringExtra("name");
		questionListView = (LinearLayout) findViewById(R.id.question_list);
		questionViewList = new ArrayList<QuestionView>();

		((Button) findViewById(R.id.next_button))
				.setOnClickListener((View v) -> {
					// Answers are saved before the check, so the required test sees what was just
					// entered; if a required answer is missing, the user is told and the screen
					// stays open with its rows.
					saveAnswers();
					if (areRequiredQuestionsAnswered(multiQuestions)) {
						// clear so it would not be duplicated
						questionViewList.clear();
						questionListView.removeAllViews();
						// Returns the launching intent unchanged as the result data.
						setResult(Activity.RESULT_OK, getIntent());
						finish();
					}
				});

		((Button) findViewById(R.id.back_button))
				.setOnClickListener((View v) -> {
					// Back leaves a static flag for QuestionsActivity instead of a result code;
					// nothing is saved on this path.
					QuestionsActivity.goBack = true;
					finish();
				});

		try {
			// getSupportActionBar() may return null; the resulting exception is caught and
			// printed, and the header view still shows the title.
			getSupportActionBar().setTitle(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the questions in order and stops at the first required one with no stored answer in
	 * petitionAnswers, naming it to the user and returning false; an empty list returns true.
	 * Example: with required A and B and only B answered, the result is "Please enter A" and
	 * false.
	 */
	private boolean areRequiredQuestionsAnswered(ArrayList<Question> questions){

		for (Question question: questions) {
			if(question.isRequired() && petitionAnswers.getAnswerTo(question)==null){
				notifyUser("Please enter "+question.getName());
				return false;
			}
		}
		return  true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Returns true whatever the superclass returned, so the menu is always shown.
		return true;

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Reports every item as handled after the superclass has acted on it.
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onBackPressed() {
		// Same as the Back button: it sets the flag for QuestionsActivity and finishes without
		// saving.
		QuestionsActivity.goBack = true;
		finish();

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		// Only a scanner result with RESULT_OK is handled. A questionId of -1 means the extra was
		// absent, and then nothing is stored.
		if (requestCode == QuestionsActivity.BARCODE_REQUEST && resultCode == RESULT_OK) {
			SubjectAnswer newAnswer = new SubjectAnswer();

			int questionId = data.getIntExtra("questionId", -1);
			if (questionId != -1) {

				newAnswer.setQuestionId(questionId);
				// getStringExtra gives null when "BARCODE_KEY" is absent, and that null is stored
				// as the answer text.
				newAnswer.setStringAnswer(data
						.getStringExtra("BARCODE_KEY"));

				petitionAnswers.overwriteAnswer(newAnswer);
			}
		}
	}

	/**
	 * Set background border color (if turned on)
	 */
	@Override
	public void onReload() {
		super.onReload();

		Subject thisSubject = getSubject();

		View parentLayout = findViewById(R.id.parent);
		// A border in the subject's colour is drawn only when borders are enabled and the subject
		// has a colour. The colour text gets a leading "#", so "00FF00" becomes "#00FF00", and
		// Color.parseColor throws IllegalArgumentException on text it cannot read.
		if (getGlobalData().isBordersEnabled() && thisSubject.getColor() != null) {
			int primaryColor = Color.parseColor("#" + thisSubject.getColor());
			((GradientDrawable) parentLayout.getBackground()).setStroke(5,
					primaryColor);
		} else {
			// Otherwise the 5-pixel stroke stays but turns transparent, hiding any earlier border.
			// Both branches need the parent's background to be a GradientDrawable, or the cast
			// throws.
			int primaryColor = getResources().getColor(R.color.transparent);
			((GradientDrawable) parentLayout.getBackground()).setStroke(5,
					primaryColor);
		}

	}

	/**
	 * Ensures that only one option is selected in a multiple question by
	 * clearing the other radio groups when a radio button is clicked.
	 */
	private void addRadioButtonListeners() {
		String m="add radio called";
		Log.e(m,"radio check clear called");
		// Groups are looked up in the current row only; findViewById returns null for a group the
		// row lacks, and addListener skips it.
		final RadioGroup radio1 = (RadioGroup) questionView.findViewById(R.id.multiple_choice_1);
		final RadioGroup radio2 = (RadioGroup) questionView.findViewById(R.id.multiple_choice_2);
		final RadioGroup radio3 = (RadioGroup) questionView.findViewById(R.id.multiple_choice_3);

		// A click first checks the button in its own group; then this listener clears the other
		// two groups, so at most one choice is checked across all three.
		View.OnClickListener clearGroups2And3 = (v) -> {
			radio2.clearCheck();
			radio3.clearCheck();
		};

		View.OnClickListener clearGroups1And3 = (v) -> {

			radio1.clearCheck();
			radio3.clearCheck();
		};

		View.OnClickListener clearGroups1And2 = (v) -> {
			radio1.clearCheck();
			radio2.clearCheck();
		};

		addListener(radio1, clearGroups2And3);
		addListener(radio2, clearGroups1And3);
		addListener(radio3, clearGroups1And2);

	}

	/**
	 * Sets clickListener on each direct child of the group that is a RadioButton. Other children
	 * are left alone, and any earlier click listener on those buttons is replaced.
	 */
	private void addListener(RadioGroup radioGroup, View.OnClickListener clickListener) {

		// no radio buttons attached
		if (radioGroup == null) {
			return;
		}

		RadioButton curController;
		String m = "listener";
		for (int i = 0, length = radioGroup.getChildCount(); i < length; i++) {

			View radio = radioGroup.getChildAt(i);

			if (radio instanceof RadioButton) {

				Log.e(m, " radio listener +" + i);
				curController = (RadioButton) radio;

				curController.setOnClickListener(clickListener);

			}
		}
	}

	/**
	 * Gathers the answers of rows that have one and writes them in a single overwriteAnswers call.
	 * A row left empty instead removes the stored answer for its question, but only when petition
	 * knows that question id. Example: rows for questions 7, 8 and 9 with 8 empty remove 8's
	 * stored answer, then write 7 and 9.
	 */
	public void saveAnswers() {
		List<SubjectAnswer> answerList = new ArrayList<SubjectAnswer>();
		for (QuestionView questionView : questionViewList) {
			SubjectAnswer answer = questionView.getAnswer();

			if (answer.hasAnswer()) {
				answerList.add(answer);
			} else {
				if (petition.getQuestionWithId(answer.getQuestionId()) != null) {
					petitionAnswers.removeAnswer(petition
							.getQuestionWithId(answer.getQuestionId()));
				}
			}

		}

		petitionAnswers.overwriteAnswers(answerList);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.lanromex.petition.activities.BasePetitionActivityWithMenu#onResume
	 * ()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Clearing before rebuilding keeps a return to this screen from showing every row twice.
		questionViewList.clear();
		questionListView.removeAllViews();

		List<Question> questions = petition.getMagicQuestionsWithSig();

		setQuestions(questions);

	}

	private void setQuestions(List<Question> questions) {
		// One-based count of matched questions, passed to setQuestion as the row number.
		int index = 0;
		for (int i = 0; i < questions.size(); i++) {

			// Matches case-insensitively on the prefix plus "_". With prefix "Address",
			// "address_city" and "ADDRESS_ZIP" match, but "address" and "addresses" do not.
			// Locale.US keeps the lowercase mapping the same on every device locale.
			if (questions.get(i).getVarNameNo$().toLowerCase(Locale.US)
					.startsWith((questionPrefix.toLowerCase(Locale.US) + "_"))) {
				index++;

				multiQuestions.add(questions.get(i));
				// Formatting and translation are applied to the question's answers before the row
				// is built from it.
				customAnswer(questions.get(i));
				questionView = (QuestionView) View.inflate(this, R.layout.question, null);
				// Each row's own header title and colour bar are hidden, so only the screen header
				// shows.
				questionView.findViewById(R.id.header_title).setVisibility(View.GONE);
				questionView.setPetitionAnswers(petitionAnswers);

				questionView.setQuestion(customQuestion(questions.get(i)), index);

				questionView.findViewById(R.id.header_color_bar).setVisibility(
						View.GONE);


				questionListView.addView(questionView);
				questionViewList.add(questionView);

				// Only MULTIPLE questions get the cross-group radio listeners, and only while
				// questionView still points at this row.
				if (questions.get(i).getType() == Question.Type.MULTIPLE) {
					addRadioButtonListeners();
				}
			}
		}
	}



	/**
	 * Edits the answers of q from the petition JSON's "AnswerProperties". For each property whose
	 * AnswerId matches an answer, "CustomFormatting" sets that answer's value, and "Translations"
	 * replaces it with the es or fr text for a non-English device, or with "translation_error:"
	 * plus the old value when no usable translation exists. Answers with no matching property are
	 * untouched. The list is then set on the question returned by customQuestion, which is q
	 * itself unless the language is es or fr.
	 */
	public void customAnswer(Question q) {

		Question currentQuestion = customQuestion(q);

		List<QuestionAnswer> answers = currentQuestion.getAnswers();

		JSONObject petitionJSON = getPetition().getPetitionJSON();
		JSONArray answerArray = new JSONArray();
		try {
			// getJSONArray throws when the key is missing; control then goes to the catch and the
			// answers stay as they were.
			answerArray = petitionJSON.getJSONArray("AnswerProperties");

			// Iterates over a copy because the body calls set and add on answers; adding to the
			// list being iterated would throw ConcurrentModificationException.
			for (QuestionAnswer answer : new ArrayList<QuestionAnswer>(answers)) {

				for (int j = 0; j < answerArray.length(); j++) {
					if (answerArray.getJSONObject(j).getInt("AnswerId") == answer
							.getId()) {
						if (answerArray.getJSONObject(j).get("Name")
								.equals("CustomFormatting")) {

							Log.i("Answer stuff", answerArray.getJSONObject(j)
									.getString("Value"));
							// The property's Value is itself a JSON object in text form. Its inner
							// "Value", read through getString, comes back as the text "null" when
							// it is JSON null, hence that comparison below.
							JSONObject valueInJson = new JSONObject(
									answerArray.getJSONObject(j).getString(
											"Value"));

							// Null String check
							if (!valueInJson.getString("Value").equals("null")
									&& valueInJson.getString("Value").length() != 0
									&& !valueInJson.getString("Value").equals("")) {
								// QUEUECARD and PDF answers keep their value; for other types the
								// custom value is written in place on the same answer object.
								if (!currentQuestion.is(Question.Type.QUEUECARD)
										&& !currentQuestion.is(Question.Type.PDF)) {

									answer.setValue(valueInJson.getString("Value"));
								}
							}
						}
						// Translations apply only when getSupportedLanguages() contains "True" and
						// the device language is not "en"; only entries whose Language equals the
						// device language, es or fr, are used.
						if (answerArray.getJSONObject(j).get("Name")
								.equals("Translations")
								&& getSupportedLanguages().contains("True")
								&& !Locale.getDefault().getLanguage()
										.equals("en")) {
							JSONArray translations = new JSONArray(answerArray
									.getJSONObject(j).getString("Value"));
							for (int k = 0; k < translations.length(); k++) {
								JSONObject valueInJson = translations
										.getJSONObject(k);
								if (valueInJson.getString("Language").equals(
										Question.Language.es.name())
										&& answerArray.getJSONObject(j).getInt(
												"AnswerId") == answer.getId()
										&& Locale.getDefault().getLanguage()
												.equals("es")) {
									// The entry's "Formatting" is another JSON object in text form
									// that holds the translated "Value".
									valueInJson = new JSONObject(valueInJson
											.getString("Formatting"));
									// Null String check
									if (!valueInJson.getString("Value")
											.equals("null")
											&& valueInJson.getString("Value")
													.length() != 0
											&& !valueInJson.getString("Value")
													.equals("")) {
										// For most types the translated answer replaces the
										// original at its index; for QUEUECARD and PDF it is
										// inserted before the original, so both stay in the list.
										// The new answer copies id, name and branch and takes the
										// question's id.
										if (!currentQuestion
												.is(Question.Type.QUEUECARD)
												&& !currentQuestion.is(Question.Type.PDF)) {
											QuestionAnswer tempAnswer = new QuestionAnswer();
											tempAnswer.setValue(valueInJson
													.getString("Value"));
											tempAnswer.setId(answer.getId());
											tempAnswer.setName(answer.getName());
											tempAnswer.setBranch(answer.getBranch());
											tempAnswer.setQuestionId(currentQuestion.getId());
											answers.set(
													answers.indexOf(answer),
													tempAnswer);
										} else {
											QuestionAnswer tempAnswer = new QuestionAnswer();
											tempAnswer.setValue(valueInJson
													.getString("Value"));
											tempAnswer.setId(answer.getId());
											tempAnswer.setName(answer.getName());
											tempAnswer.setBranch(answer.getBranch());
											tempAnswer.setQuestionId(currentQuestion.getId());
											answers.add(
													answers.indexOf(answer),
													tempAnswer);
										}

									} else {
										// An empty or "null" translation is replaced by
										// "translation_error:" plus the old value; this
										// replacement carries only the id, not name or branch.
										QuestionAnswer tempAnswer = new QuestionAnswer();
										tempAnswer.setValue("translation_error:"
												+ answer.getValue());
										tempAnswer.setId(answer.getId());
										answers.set(answers.indexOf(answer),
												tempAnswer);
									}
								} else if (valueInJson.getString("Language")
										.equals(Question.Language.fr.name())
										&& answerArray.getJSONObject(j).getInt(
												"AnswerId") == answer.getId()
										&& Locale.getDefault().getLanguage()
												.equals("fr")) {
									// Same steps as the es branch above, for "fr".
									valueInJson = new JSONObject(valueInJson
											.getString("Formatting"));
									// Null String check
									if (!valueInJson.getString("Value")
											.equals("null")
											&& valueInJson.getString("Value")
													.length() != 0
											&& !valueInJson.getString("Value")
													.equals("")) {
										if (!currentQuestion
												.is(Question.Type.QUEUECARD)
												&& !currentQuestion.is(Question.Type.PDF)) {
											QuestionAnswer tempAnswer = new QuestionAnswer();
											tempAnswer.setValue(valueInJson
													.getString("Value"));
											tempAnswer.setId(answer.getId());
											tempAnswer.setName(answer.getName());
											tempAnswer.setBranch(answer.getBranch());
											tempAnswer.setQuestionId(currentQuestion.getId());
											answers.set(
													answers.indexOf(answer),
													tempAnswer);
										} else {
											QuestionAnswer tempAnswer = new QuestionAnswer();
											tempAnswer.setValue(valueInJson.getString("Value"));
											tempAnswer.setId(answer.getId());
											tempAnswer.setName(answer.getName());
											tempAnswer.setBranch(answer.getBranch());
											tempAnswer.setQuestionId(currentQuestion.getId());
											answers.add(
													answers.indexOf(answer),
													tempAnswer);
										}
									} else {
										QuestionAnswer tempAnswer = new QuestionAnswer();
										tempAnswer.setValue("translation_error:" + answer.getValue());
										tempAnswer.setId(answer.getId());
										answers.set(
												answers.indexOf(answer),
												tempAnswer);
									}
								}
							}

						}
						// With translation unsupported on a non-English device, the answer is
						// replaced by "translation_error:" plus its value, so "Yes" becomes
						// "translation_error:Yes".
						if (answerArray.getJSONObject(j).get("Name")
								.equals("Translations")
								&& !getSupportedLanguages().contains("True")
								&& !Locale.getDefault().getLanguage()
										.equals("en")) {
							QuestionAnswer tempAnswer = new QuestionAnswer();
							tempAnswer.setValue("translation_error:" + answer.getValue());
							tempAnswer.setId(answer.getId());
							answers.set(
									answers.indexOf(answer),
									tempAnswer);
						}
					}
				}

			}

		} catch (Exception e) {
			// Any JSON error ends all remaining processing; answers already changed stay changed
			// and are still set on the question below.
			e.printStackTrace();
			LOGGER.error("customAnswer error: " + e.getMessage());
		}

		currentQuestion.setAnswers(answers);

	}


	/**
	 * Returns q with its title and description customised from "QuestionProperties" for q's id.
	 * "CustomFormatting" writes Title and Description straight into q and keeps the old text when
	 * a field is empty, so a later call on the same q starts from the custom text. "Translations"
	 * writes the es or fr Formatting into a separate copy, which is returned only on an es or fr
	 * device; otherwise q is returned. Example: on "fr" with Formatting
	 * {"Title":"Nom","Description":""}, the copy is named "Nom" and keeps the original
	 * description.
	 */
	public Question customQuestion(Question q) {

		String originalTitle = q.getName();
		String originalDescription = q.getText();
		JSONObject petitionJSON = getPetition().getPetitionJSON();
		JSONArray questionArray = new JSONArray();

		// The copy takes q's fields before any property is applied, so on an es or fr device the
		// custom formatting written into q does not reach it.
		Question currentQuestion = new Question();
		currentQuestion.setText(q.getText());
		currentQuestion.setName(q.getName());
		currentQuestion.setVarName(q.getVarName());
		currentQuestion.setOrder(q.getOrder());
		currentQuestion.setBranch(q.getBranch());
		currentQuestion.setRestrictions(q.getRestrictions());
		currentQuestion.setType(q.getType());
		currentQuestion.setAnswers(q.getAnswers());
		currentQuestion.setId(q.getId());



		List<Question> tempQuestions = new ArrayList<Question>();
		tempQuestions.add(q);


		try {
			questionArray = petitionJSON
					.getJSONArray("QuestionProperties");

			for (int j = 0; j < questionArray.length(); j++) {
				// loop through all properties here

				if (q.getId() == questionArray.getJSONObject(j).getInt(
						"QuestionId")) {

					if (questionArray.getJSONObject(j).get("Name")
							.equals("CustomFormatting")) {
						JSONObject valueInJson = new JSONObject(
								questionArray.getJSONObject(j).getString(
										"Value"));
						// Title check
						if (valueInJson.getString("Title").length() != 0
								&& !valueInJson.getString("Title").equals("")) {
							q.setName(valueInJson.getString("Title"));
						} else {
							q.setName(originalTitle);
						}

						// Description check

						if (valueInJson.getString("Description").length() != 0
								&& !valueInJson.getString("Description").equals(
										"")) {
							q.setText(valueInJson.getString("Description"));
						} else {
							q.setText(originalDescription);
						}

					}
					if (questionArray.getJSONObject(j).get("Name")
							.equals("Translations")
							&& getSupportedLanguages().contains("True")) {
						JSONArray translations = new JSONArray(questionArray
								.getJSONObject(j).getString("Value"));
						for (int k = 0; k < translations.length(); k++) {

							JSONObject valueInJson = translations
									.getJSONObject(k);
							// A Title or Description that is empty or the text "null" falls back
							// to the value q had on entry.
							if (valueInJson.getString("Language").equals(
									Question.Language.es.name())
									&& Locale.getDefault().getLanguage()
											.equals("es")) {
								valueInJson = new JSONObject(valueInJson
										.getString("Formatting"));
								// Title check
								if (valueInJson.getString("Title").length() != 0
										&& !valueInJson.getString("Title")
												.equals("null")
										&& !valueInJson.getString("Title")
												.isEmpty()
										&& !valueInJson.getString("Title")
												.equals("")) {

									currentQuestion.setName(valueInJson
											.getString("Title"));

								} else {
									currentQuestion.setName(originalTitle);

								}

								// Description check
								if (valueInJson.getString("Description")
										.length() != 0
										&& !valueInJson.getString("Description")
												.equals("null")
										&& !valueInJson.getString("Description")
												.isEmpty()
										&& !valueInJson.getString("Description")
												.equals("")) {
									currentQuestion.setText(valueInJson
											.getString("Description"));

								} else {
									currentQuestion.setText(originalDescription);
								}

							} else if (valueInJson.getString("Language").equals(
									Question.Language.fr.name())
									&& Locale.getDefault().getLanguage()
											.equals("fr")) {
								valueInJson = new JSONObject(valueInJson
										.getString("Formatting"));
								// Title check

								if (valueInJson.getString("Title").length() != 0
										&& !valueInJson.getString("Title")
												.equals("null")
										&& !valueInJson.getString("Title")
												.isEmpty()
										&& !valueInJson.getString("Title")
												.equals("")) {
									currentQuestion.setName(valueInJson
											.getString("Title"));
								} else {
									currentQuestion.setName(originalTitle);
								}

								// Description check
								if (valueInJson.getString("Description")
										.length() != 0
										&& !valueInJson.getString("Description")
												.equals("null")
										&& !valueInJson.getString("Description")
												.isEmpty()
										&& !valueInJson.getString("Description")
												.equals("")) {
									currentQuestion.setText(valueInJson
											.getString("Description"));

								} else {
									currentQuestion.setText(originalDescription);
								}
							}
						}

					}
				}

			}

		} catch (Exception e) {
			// A JSON error stops the loop; whatever was already applied to q or the copy stays.
			e.printStackTrace();
		}

		if(Locale.getDefault().getLanguage().equals("es")||Locale.getDefault().getLanguage().equals("fr")){
			return currentQuestion;
		}else {
			return q;
		}

	}
}
