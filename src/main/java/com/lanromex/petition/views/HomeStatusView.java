/*
 * Builds the knock-status choice dialog from the petition held by the application (GlobalData)
 * once the layout is inflated, and hands the user's answer to a ViewListener. Each status becomes
 * a radio button whose id is its list index plus one, so the OK handler maps the checked id back
 * to the status by subtracting one. setViewListener must be called before either button is
 * pressed, since both handlers call the listener directly.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.utils.TypeFaceSetter;

import java.util.List;

/**
 * Content of the knock-status dialog: one choice per knock status of the petition, OK reports the
 * chosen status (null when none is chosen) and Cancel closes.
 */
public class HomeStatusView extends LinearLayout {

    public interface ViewListener {
        void onStatusSelected(KnockStatus status);
        void onCancel();
    }

    private ViewListener listener;
    private List<KnockStatus> statuses;

    public HomeStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final RadioGroup statusGroup = (RadioGroup) findViewById(R.id.home_status_list);
        statuses = ((GlobalData) getContext().getApplicationContext()).getPetition().getKnockStatusList();
        for (int i = 0; i < statuses.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // Ids start at 1 because RadioGroup reports -1 when nothing is checked; e.g. the third
            // status (index 2) gets id 3.
            button.setId(i + 1);
            button.setText(statuses.get(i).getName());
            statusGroup.addView(button);
        }
        TypeFaceSetter.setRobotoFont(getContext(), this);

        findViewById(R.id.home_status_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = statusGroup.getCheckedRadioButtonId();
                // A checked id of 3 maps back to statuses.get(2); -1, meaning no choice, gives
                // null.
                listener.onStatusSelected(checked > 0 ? statuses.get(checked - 1) : null);
            }
        });
        findViewById(R.id.home_status_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }

    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }
}
