package com.lanromex.petition.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.lanromex.petition.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date Picker Dialog Fragment Class use Date Picker Dialog within fragment.
 */
public class DatePickerDialogFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener
{
	public static final String DATE_PICKER_FRAGMENT_TAG = "DATE_PICKER_FRAGMENT_TAG";

	public interface OnSetDateListener
	{
		public void onSetDate(Date date);
	}

	/**
	 * Date Picker dialog member used to for the dialog's usability such as show
	 * or dismiss the dialog.
	 */
	private DatePickerDialog dialog;

	public void setListener(OnSetDateListener listener)
	{
		this.listener = listener;
	}

	/**
	 * On Set Date Listener for hosting activity to be notified of user selection
	 * for date.
	 */
	private OnSetDateListener listener;

	/**
	 * The preferred default date for initiation of the date picker dialog.
	 */
	private Date defaultDate;

	/**
	 * Constructor accepting the preferred default date for initiation of the date
	 * picker dialog.
	 * 
	 * @param defaultDate
	 *          The preferred default date for initiation of the date picker
	 *          dialog.
	 */
	public DatePickerDialogFragment(Date defaultDate)
	{
		super();
		this.defaultDate = defaultDate;
	}

	public DatePickerDialogFragment()
	{
		// With no argument, the picker opens on the current moment.
		this(GregorianCalendar.getInstance().getTime());
	}

	/**
	 * Overriding the on create dialog method to describe our preferred dialog.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Initializing with default date
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(defaultDate);
		int month = calendar.get(GregorianCalendar.MONTH);
		int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
		int year = calendar.get(GregorianCalendar.YEAR);
		// The month from Calendar is zero-based, which is the form DatePickerDialog expects, so it
		// is passed unchanged.
		dialog = new DatePickerDialog(getActivity(),
				android.R.style.Theme_Holo_Dialog_MinWidth, this, year, month, day);
		dialog.getDatePicker().setCalendarViewShown(false);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// A sanity check
		if (activity instanceof OnSetDateListener)
		{
			this.listener = (OnSetDateListener) activity;
		}
	}

	/**
	 * Override of the onDateSet method which takes the date set by the user and
	 * notifies the listener for further control or display actions.
	 */
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
	{
		// Nothing is written or reported unless a listener is set, either by setListener or by a
		// host activity implementing OnSetDateListener.
		if (listener != null)
		{
			Calendar calendar = new GregorianCalendar(year, month, dayOfMonth);
			Date date = calendar.getTime();
			// the extra date field's picker writes only that field, the birth-date picker only birth date and age
			boolean extraDate = DATE_PICKER_FRAGMENT_TAG.equals(getTag());
			if (extraDate)
				listener.onSetDate(date);
			// planting hack for set text
			EditText editText = extraDate ? null : (EditText) getActivity().findViewById(R.id.dob_edit);
			EditText ageEdit = extraDate ? null : (EditText) getActivity().findViewById(R.id.age_edit);
			if (editText != null)
			{
				// The fixed pattern and Locale.US keep the digits and separators the same on every
				// device locale.
				SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd",
						Locale.US);
				editText.setText(simpleFormat.format(date));
			}
			if (ageEdit != null)
			{
				Calendar today = Calendar.getInstance();
				// Age is the difference in calendar years, reduced by one when today's day-of-year
				// is still before the birth day-of-year. For example, born 2000-12-01 and today
				// 2024-06-15 gives 24 - 1 = 23.
				int age = today.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
				if (today.get(Calendar.DAY_OF_YEAR) < calendar
						.get(Calendar.DAY_OF_YEAR))
				{
					age--;
				}
				ageEdit.setText(String.valueOf(age));
			}
		}
		// The dialog is only dismissed if onCreateDialog has already run and stored it.
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}
}
