/*
 * Row view for one subject search result. It fills in the name, first address line, knock-status
 * name and one extra field taken from the subject's other-fields map. After inflation it applies
 * the Roboto font through TypeFaceSetter.
 */
package com.lanromex.petition.views.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.utils.TypeFaceSetter;

import java.util.List;

public class SubjectSearchRowView extends LinearLayout{

	
	public SubjectSearchRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The layout must contain first_name, last_name, address and dob. knockstatus is optional and
	 * is skipped when absent or when p is null.
	 */
	public void setSubject(Subject subject, String extraColumn, Petition p){
		TextView firstName=(TextView) findViewById(R.id.first_name);
		firstName.setText(subject.getFirstName());
		
		TextView lastName=(TextView)findViewById(R.id.last_name);
		lastName.setText(subject.getLastName());
		
		TextView address=(TextView)findViewById(R.id.address);
		address.setText(subject.getAddressLine1());
		
		// The subject status is parsed as an int and compared with each knock status local id; for
		// example "3" picks the status whose local id is 3, and a later match overwrites an
		// earlier one. Any exception, such as a non-numeric status, is swallowed and leaves the
		// text unchanged.
		try{
		TextView knockStatus=(TextView)findViewById(R.id.knockstatus);
		if(knockStatus!=null && p!=null){
			List<KnockStatus> knockStatusList = p.getKnockStatusList();
			for(int i=0;i<knockStatusList.size();i++){
				if(knockStatusList.get(i).getLocalId() == Integer.parseInt(subject.getSubjectStatus()))
					knockStatus.setText(knockStatusList.get(i).getName());
			}
		}
		}catch(Exception e){}
		
		TextView dob=(TextView)findViewById(R.id.dob);
		// When the key is absent the text is cleared, so a recycled row does not show the previous
		// subject's value. The stored value is cast to CharSequence.
		if (subject.getOtherFieldsMapping() != null && subject.getOtherFieldsMapping().size()>0 && subject.getOtherFieldsMapping().containsKey(extraColumn)){
			dob.setText((CharSequence) subject.getOtherFieldsMapping().get(extraColumn));
		} else {
			dob.setText("");
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the children are inflated, so the font reaches every child view.
		TypeFaceSetter.setRobotoFont(getContext(), this);

	}
}
