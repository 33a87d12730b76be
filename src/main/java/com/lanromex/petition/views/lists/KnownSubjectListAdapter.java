/*
 * Lists search-result subjects as SubjectSearchRowView rows. Each row also shows one extra field,
 * whose key is read once at construction from the petition's SubjectLookupExtraColumn script
 * property and falls back to "DOB".
 */
package com.lanromex.petition.views.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.R;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.utils.PetitionUtils;

import java.util.ArrayList;
import java.util.List;

public class KnownSubjectListAdapter extends BaseAdapter{
	private final List<Subject> knownSubjects;
	private final LayoutInflater inflator;
	private Petition petition;
	/**
	 * Stays "DOB" when the petition is null, because the constructor then skips the lookup.
	 */
	private String extraColumn = "DOB";

	public KnownSubjectListAdapter(List<Subject> knownIndividualList,LayoutInflater inflator, Petition p) {
		// A null list is replaced by an empty one, so getCount and getItem never dereference null.
		this.knownSubjects = (knownIndividualList==null) ? new ArrayList<Subject>() : knownIndividualList;
		this.inflator = inflator;
		this.petition = p;
		
		if (petition != null){
			// A property that is null or empty falls back to "DOB"; otherwise its value names the
			// key looked up in each subject's other-fields map.
			if (!StringUtils.isNullOrEmpty(PetitionUtils.getStringScriptProperty("SubjectLookupExtraColumn", petition.getPetitionJSON()))){
				extraColumn = PetitionUtils.getStringScriptProperty("SubjectLookupExtraColumn", petition.getPetitionJSON());
			} else {
				extraColumn = "DOB";
			}
		}
	}

	@Override
	public int getCount() {
		return knownSubjects.size();
	}

	@Override
	public Object getItem(int position) {
		return knownSubjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectSearchRowView view;
		if (convertView instanceof SubjectSearchRowView) {
			view = (SubjectSearchRowView) convertView;
		} else {
			// The subject_list_row layout root must be a SubjectSearchRowView or this cast throws.
			view = (SubjectSearchRowView) inflator.inflate(R.layout.subject_list_row, null);
		}
		Subject knownSubject=knownSubjects.get(position);
		view.setSubject(knownSubject, extraColumn, petition);
		return view;
	}
}
