/*
 * Builds the dialog from its arguments bundle. The start time is formatted with a pattern made
 * from two string resources. The number picker is bounded by the minimum and maximum and set to
 * the suggested length. The positive button turns the picked minutes into an end time and passes
 * the event to the listener set through setAppointmentAddedListener. The listener is a plain
 * field, not an argument, so a re-created dialog has none until it is set again, and a press then
 * only closes the dialog. Cancel does nothing beyond closing.
 */
package com.lanromex.petition.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanromex.petition.R;
import com.lanromex.petition.models.EventTimeInterval;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dialog for booking an appointment that starts at the hour tapped in the day view: the user
 * picks its length in minutes (between the petition's minimum and maximum, the suggested length
 * preselected) and may add a description. The booking is reported as an event whose title is the
 * description.
 */
public class AddAppointmentDialogFragment extends DialogFragment
{
	public interface ViewListener
	{
		void onAddNewAppointment(EventTimeInterval eventTimeInterval);
	}

	/**
	 * Keys under which the constructor stores its values in the arguments bundle and
	 * onCreateDialog reads them back.
	 */
	private static final String START_TIME_ARG = "START_TIME";
	private static final String MINIMUM_RESERVATION_TIME_ARG = "MINIMUM_RESERVATION_TIME";
	private static final String SUGGESTED_RESERVATION_TIME_ARG = "SUGGESTED_RESERVATION_TIME";
	private static final String MAXIMUM_RESERVATION_TIME_ARG = "MAXIMUM_RESERVATION_TIME";

	private ViewListener listener;

	/**
	 * No-argument constructor the framework uses when it re-creates the fragment; the saved
	 * arguments are restored with it.
	 */
	public AddAppointmentDialogFragment()
	{
	}

	/**
	 * The values are kept in the arguments, so a re-created dialog shows the same choice.
	 */
	public AddAppointmentDialogFragment(Date startTime, int minimumReservationTime,
			int suggestedReservationTime, int maximumReservationTime)
	{
		Bundle args = new Bundle();
		args.putSerializable(START_TIME_ARG, startTime);
		args.putInt(MINIMUM_RESERVATION_TIME_ARG, minimumReservationTime);
		args.putInt(SUGGESTED_RESERVATION_TIME_ARG, suggestedReservationTime);
		args.putInt(MAXIMUM_RESERVATION_TIME_ARG, maximumReservationTime);
		setArguments(args);
	}

	public void setAppointmentAddedListener(ViewListener listener)
	{
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// The arguments must come from the four-value constructor or from a restore; the start
		// time is read back as a Serializable Date.
		final Date startTime = (Date) args.getSerializable(START_TIME_ARG);

		// No parent is given here because setView on the AlertDialog supplies the real container.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_appointment_dialog, null);
		// The display pattern is the date format and the hour format joined by one space.
		SimpleDateFormat startFormat = new SimpleDateFormat(getString(R.string.SCHEDULING_DATE_DISPLAY_FORMAT)
				+ " " + getString(R.string.SCHEDULING_DATE_SIMPLE_HOURS_DISPLAY_FORMAT));
		((TextView) view.findViewById(R.id.appointment_start_text)).setText(startFormat.format(startTime));

		final NumberPicker lengthPicker = (NumberPicker) view.findViewById(R.id.appointment_length_picker);
		lengthPicker.setMinValue(args.getInt(MINIMUM_RESERVATION_TIME_ARG));
		lengthPicker.setMaxValue(args.getInt(MAXIMUM_RESERVATION_TIME_ARG));
		// Set after both bounds, so the suggested value is applied against the final range.
		lengthPicker.setValue(args.getInt(SUGGESTED_RESERVATION_TIME_ARG));

		final EditText descriptionEdit = (EditText) view.findViewById(R.id.appointment_description_edit);

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.ADD_APPOINTMENT_DIALOG_TITLE)
				.setView(view)
				.setPositiveButton(R.string.ADD_APPOINTMENT_BUTTON, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The picked minutes are turned into milliseconds, and the long literal
						// keeps the product in long arithmetic. For example, 45 minutes from 10:00
						// gives an end of 10:45.
						Date endTime = new Date(startTime.getTime() + lengthPicker.getValue() * 60000L);
						EventTimeInterval event = new EventTimeInterval(startTime, endTime);
						// An empty description gives an empty title, not a null one.
						event.setTitle(descriptionEdit.getText().toString());
						if (listener != null)
						{
							listener.onAddNewAppointment(event);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
