/*
 * Shows questions as QuestionView rows, numbered from 1 with their header hidden, and every row
 * shares one PetitionAnswers object. getAnswers walks every QuestionView the adapter has inflated
 * and returns only the answers that report hasAnswer.
 */
package com.lanromex.petition.views.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.PetitionAnswers;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.views.QuestionView;

import java.util.ArrayList;
import java.util.List;

public class QuestionsListAdapter extends BaseAdapter{

	private final PetitionAnswers petitionAnswers;
	/**
	 * Each inflated QuestionView is added once, on inflation; recycled views are already present.
	 */
	private final List<QuestionView> views=new ArrayList<QuestionView>();
	private final List<Question> questions;

	private final Context context;

	public QuestionsListAdapter(List<Question> questions, PetitionAnswers petitionAnswers, Context context) {
		this.petitionAnswers = petitionAnswers;
		this.questions = questions;

		this.context = context;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns a new list, which is empty when no view holds an answer. Its order follows view
	 * inflation, not question position.
	 */
	public List<SubjectAnswer> getAnswers(){
		List<SubjectAnswer> subjectAnswers = new ArrayList<SubjectAnswer>();
		for (QuestionView qv : views){
			SubjectAnswer answer = qv.getAnswer();
			if ( answer.hasAnswer() ){
				subjectAnswers.add(answer);
			}
		}
		return subjectAnswers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		QuestionView maquestionView;
		if (convertView instanceof QuestionView) {
			maquestionView = (QuestionView) convertView;
		} else {
			maquestionView = (QuestionView) View.inflate(context, R.layout.question, null);
			views.add(maquestionView);
		}

		// dont show header in this scenario
		TextView headerTitle = (TextView)maquestionView.findViewById(R.id.header_title);
		// The header is hidden on every bind. GONE also removes the space it would take.
		headerTitle.setVisibility(View.GONE);

		// The answers object is set before setQuestion, so the view already has it when the
		// question is bound.
		maquestionView.setPetitionAnswers(petitionAnswers);
		Question maquestion = questions.get(position);
		// Positions are zero-based, so position 0 is shown as question 1.
		int questionNum = position + 1;
		maquestionView.setQuestion(maquestion, questionNum);
		return maquestionView;
	}

}
