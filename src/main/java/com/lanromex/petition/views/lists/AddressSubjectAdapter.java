/*
 * Builds the list rows for the subjects at one address. Each row is a SubjectRowView bound to its
 * subject, the shared question list and the petition's other-field filter, and it carries four
 * buttons: start survey, set status, call and text. getView first restyles the survey and status
 * buttons from string triples the details fragment returns. It then enables, disables or hides all
 * four buttons depending on the subject's knock status and on which script properties the petition
 * defines. Clicks go back to the fragment, or to the hosting activity for the status dialog.
 */
package com.lanromex.petition.views.lists;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.activities.BaseWalklistActivity;
import com.lanromex.petition.activities.WalklistDetailsActivity;
import com.lanromex.petition.fragments.WalklistDetailsFragment;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.utils.PetitionUtils;

import java.util.List;

public class AddressSubjectAdapter extends BaseAdapter{
	private final List<Subject> subjectList;
	private final LayoutInflater inflater;
	private final List<Question> questionList;
	private final WalklistDetailsFragment detailsFragment;
	/**
	 * Read on every getView call without a null check, so it must be set before the list is shown.
	 */
	private Petition petition;
	

	public AddressSubjectAdapter(WalklistDetailsFragment fragment,List<Subject> subjectList,
			List<Question> questions,LayoutInflater inflater, Petition p) {
		detailsFragment=fragment;
		this.subjectList=subjectList;
		this.inflater=inflater;
		this.questionList=questions;
		this.petition = p;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never asks getItem or getView for a
		// position.
		if (subjectList ==null){
			return 0;
		}
		return subjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return subjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectRowView view;
		// A recycled view is reused only when it is a SubjectRowView; otherwise subject_row is
		// inflated, and its root must be a SubjectRowView or the cast throws.
		if (convertView instanceof SubjectRowView) {
			view = (SubjectRowView) convertView;
		} else {
			view = (SubjectRowView) inflater.inflate(R.layout.subject_row, null);
		}
		Subject subject=subjectList.get(position);
		view.setSubject(subject,questionList,petition.getOtherFieldFilter());
		Button setIndStat=(Button)view.findViewById(R.id.set_individual_status_button);
		Button startSurvery=(Button)view.findViewById(R.id.start_survey_button);
		Button callIndividual=(Button)view.findViewById(R.id.call_individual_button);
		Button textIndividual=(Button)view.findViewById(R.id.text_individual_button);

		// Each configure call returns at least three strings: [0] the label, [1] a hex colour
		// without the '#', so "FF0000" becomes "#FF0000", and [2] "NotVisible" or "Visible". An
		// empty entry, or any other visibility word, keeps what the view already has.
		// Color.parseColor throws IllegalArgumentException on a malformed colour.
		if(!(detailsFragment.configureStartSurvey()[0]).isEmpty())
			startSurvery.setText(detailsFragment.configureStartSurvey()[0]);
		if(!(detailsFragment.configureStartSurvey()[1]).isEmpty())
			startSurvery.setBackgroundColor(Color.parseColor("#"+detailsFragment.configureStartSurvey()[1]));
		if(!(detailsFragment.configureStartSurvey()[2]).isEmpty()){
			if((detailsFragment.configureStartSurvey()[2]).equals("NotVisible"))
				startSurvery.setVisibility(View.INVISIBLE);
			else if((detailsFragment.configureStartSurvey()[2]).equals("Visible"))
				startSurvery.setVisibility(View.VISIBLE);
		}
		// Uses the same three-entry convention as the survey button, here for the set-status
		// button.
		if(!(detailsFragment.configureSetIndividualStatusButton()[0]).isEmpty())
			setIndStat.setText(detailsFragment.configureSetIndividualStatusButton()[0]);
		if(!(detailsFragment.configureSetIndividualStatusButton()[1]).isEmpty())
			setIndStat.setBackgroundColor(Color.parseColor("#"+detailsFragment.configureSetIndividualStatusButton()[1]));
		if(!(detailsFragment.configureSetIndividualStatusButton()[2]).isEmpty()){
			if((detailsFragment.configureSetIndividualStatusButton()[2]).equals("NotVisible"))
				setIndStat.setVisibility(View.INVISIBLE);
			else if(detailsFragment.configureSetIndividualStatusButton()[2].equals("Visible"))
				setIndStat.setVisibility(View.VISIBLE);
		}
		
		
		// The row is inert when there is no subject or no knock status, when the knock status
		// local id is 14, or when its category type is 0. Survey and status are disabled in that
		// case.
		if ( (subject == null) || (subject.getKnockStatus() == null) || subject.getKnockStatus().getLocalId() == 14 || subject.getKnockStatus().getCategoryType() == 0){
			startSurvery.setEnabled(false);
			setIndStat.setEnabled(false);
			
			// The call button needs both VOIP properties and the text button needs
			// TEXT_FROM_NUMBER. When a property exists, the button stays visible but disabled;
			// otherwise it is hidden.
			if(PetitionUtils.getStringScriptProperty("VOIP_FROM_NUMBER", petition.getPetitionJSON()) != null && 
					PetitionUtils.getStringScriptProperty("VOIP_APP_ID", petition.getPetitionJSON())  !=null){
				callIndividual.setEnabled(false);
			} else {
				callIndividual.setVisibility(View.INVISIBLE);
				callIndividual.setEnabled(false);
			}
			
			if(PetitionUtils.getStringScriptProperty("TEXT_FROM_NUMBER", petition.getPetitionJSON()) != null){
				textIndividual.setEnabled(false);
			} else {
				textIndividual.setVisibility(View.INVISIBLE);
				textIndividual.setEnabled(false);
			}
			
					
		} else {
			// Listeners are set again on every bind, because a recycled row still holds listeners
			// that captured the previous subject. In the inert branch the old listeners stay, but
			// the disabled buttons do not deliver clicks.
			startSurvery.setEnabled(true);
			startSurvery.setOnClickListener(createRowClickListener(subject));
			
			setIndStat.setEnabled(true);
			setIndStat.setOnClickListener(createStatusDialogListener(subject));
			
			// Same property test as the inert branch, but here a configured button is enabled and
			// wired to this subject.
			if(PetitionUtils.getStringScriptProperty("VOIP_FROM_NUMBER", petition.getPetitionJSON()) != null && 
					PetitionUtils.getStringScriptProperty("VOIP_APP_ID", petition.getPetitionJSON())  !=null){
				
				callIndividual.setEnabled(true);
				callIndividual.setOnClickListener(callClickListener(subject));
				
			} else {
				callIndividual.setVisibility(View.INVISIBLE);
				callIndividual.setEnabled(false);
			}
			
			if(PetitionUtils.getStringScriptProperty("TEXT_FROM_NUMBER", petition.getPetitionJSON()) != null){
				
				textIndividual.setEnabled(true);
				textIndividual.setOnClickListener(textClickListener(subject));
				
			} else {
				textIndividual.setVisibility(View.INVISIBLE);
				textIndividual.setEnabled(false);
			}
			
		}

		
		return view;
	}

	/**
	 * The subject is captured as final, so each click acts on the subject that was bound when the
	 * listener was made.
	 */
	private View.OnClickListener createRowClickListener(final Subject subject){
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detailsFragment.startSurvey(subject);
			}
		};
	}

	private View.OnClickListener createStatusDialogListener(final Subject subject){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showStatusDialog(subject);
			}
		};
	}
	/**
	 * The fragment's activity is cast to BaseWalklistActivity on tablets and to
	 * WalklistDetailsActivity otherwise; the cast throws if the host does not match
	 * GlobalData.isTablet.
	 */
	private void showStatusDialog(Subject subject) {
		if (GlobalData.isTablet) {
			((BaseWalklistActivity) detailsFragment.getmActivity()).showIndividualtatusDialog(subject);
		}else{
			((WalklistDetailsActivity)detailsFragment.getmActivity()).showIndividualtatusDialog(subject);
		}
	}
	private View.OnClickListener callClickListener(final Subject subject){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsFragment.startCall(subject);
			}
		};
	}
	private View.OnClickListener textClickListener(final Subject subject){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				detailsFragment.startText(subject);
			}
		};
	}
}
