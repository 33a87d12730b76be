package com.lanromex.petition.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.models.Appointment;
import com.lanromex.petition.models.AppointmentCalendar;
import com.lanromex.petition.models.BaseTimeInterval;
import com.lanromex.petition.models.FreeTimeInterval;
import com.lanromex.petition.views.BusyBoxView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A fragment representing a single Day screen. The fragment hosts a list of
 * hourly fractions during the day and displays currently subject appointment
 * and other appointments if exist.
 */

public class DayFragment extends ListFragment
{
	private final static String TAG = BasePetitionActivity.class.getName();
	private static final Logger LOGGER = Logger.getLogger(TAG);

	private static final int BUSY_BOX_LEFT_MARGIN = 100;
	/**
	 * Interface for host activities that must implement interaction call-backs.
	 */
	public interface OnDaySelectedListener
	{

		void onAddNewAppointment(DayFragment dayFragment,
				FreeTimeInterval timeIntervalForNewAppointment);

	}

	/**
	 * Extra name for the date passed to this fragment, used as a key for the
	 * extra, passed to fragment's arguments
	 */
	public static final String SELECTED_DATE_EXTRA = "DATE_EXTRA";
	/**
	 * Host activity calling back when user interaction occurs.
	 */
	private OnDaySelectedListener listener;

	/**
	 * Current date which state trails the chosen date in this fragment.
	 */
	Date selectedDate;

	/**
	 * The root view of this fragment.
	 */
	ViewGroup rootView;

	/**
	 * Array of busy boxes, representing busy intervals on the UI. Adding new
	 * intervals or removing them triggers updating this array and the elements
	 * belonging to it.
	 */
	List<BusyBox> busyBoxesArray = new ArrayList<>();

	/**
	 * Height of a single hour row on the UI, used for positioning the busy boxes
	 * on the screen.
	 */
	private int hourRowHeightInPixels;
	/**
	 * Width of a single hour row on the UI, used for positioning the busy boxes
	 * on the screen.
	 */
	private int hourRowWidthInPixels;
	/**
	 * Current offset of the list view on the y axis, used for positioning the busy
	 * boxes on the screen. list vew items contain variable size rows.
	 */
	private int listViewYOffset;

	/**
	 * The busy box representing what should be updated in UI when some appointment
	 * is added or removed from the list. Removing this busy box might result in
	 * refreshing the UI.
	 */
	BusyBox appointmentBusyBox;

	/**
	 * Dictionary of cell heights, inserted according to items index. Used for
	 * calculation of current offset of the list view.
	 */
	private Dictionary<Integer, Integer> listViewItemHeightsArray = new Hashtable<>();

	/**
	 * The global start time of free time intervals for a given date which length
	 * corresponds to the size of list displayed.
	 */
	Date globalFreeIntervalStartTime;

	/**
	 * The global end time of free time intervals for a given date which length
	 * corresponds to the size of list displayed.
	 */
	Date globalFreeIntervalEndTime;

	/**
	 * Flag signaling the fragment whether the calendar contains free intervals for
	 * the current date. Should be updated after date selection. Hiding the fact
	 * from fragment screen initiation will save us resources and save the need to
	 * configure the UI.
	 */
	private boolean containsFreeInterval;

	Appointment subjectAppointment;

	// / <summary>
	// / Setter for a listener, receiving calls-backs from this fragment
	// / in case of user interaction
	// / </summary>
	public void setOnDaySelectedListener(DayFragment.OnDaySelectedListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Day Fragment default constructor. Used by #newInstance() static
	 * initialization method
	 */
	public DayFragment()
	{

	}

	/**
	 * Static initialization method that plants the date of block fragment.
	 * 
	 * @param date
	 *          Date block date, to be displayed at head of block fragment.
	 * @return A new intance of this fragment.
	 */
	public static DayFragment newInstance(Date date)
	{
		DayFragment fragment = new DayFragment();
		Bundle args = new Bundle();
		args.putSerializable(SELECTED_DATE_EXTRA, date);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Overriding on attach life cycle method. Registers activity as listener for
	 * action request.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (activity instanceof DayFragment.OnDaySelectedListener)
		{
			listener = (DayFragment.OnDaySelectedListener) activity;
		}
		else
		{
			// The host activity must implement OnDaySelectedListener, otherwise attaching fails.
			throw new ClassCastException(activity.toString()
					+ " must implement DayFragment.OnDaySelectedListener");
		}
	}

	/**
	 * Overriding on create life cycle method. Calls for date configuration and
	 * free/fully booked hours calculation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		parseDateFromBundle();
		subjectAppointment = ((BasePetitionActivity) getActivity()).getAppointment();
		configureFreeTimeInterval();
	}

	/**
	 * Overriding on destroy life cycle method. Removes activity as listener for
	 * action request.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		listener = null;
	}

	private void parseDateFromBundle()
	{
		Bundle args = getArguments();
		if (args != null)
		{
			selectedDate = (Date) args.getSerializable(SELECTED_DATE_EXTRA);
		}
	}

	/**
	 * Overriding create view life cycle method. Inflates the day fragment view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = (ViewGroup) inflater
				.inflate(R.layout.day_fragment, container, false);
		final ViewGroup listViewRootView = (ViewGroup) rootView
				.findViewById(R.id.list_root);

		ViewTreeObserver observer = listViewRootView.getViewTreeObserver();
		if (observer.isAlive())
		{
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{

				@Override
				public void onGlobalLayout()
				{

					listViewRootView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					hourRowHeightInPixels = 0;
					hourRowWidthInPixels = 0;
					// Boxes keep zero height and an unset width until a first row exists to
					// measure.
					View firstItemView = getListView().getChildAt(0);
					if (firstItemView != null)
					{
						// The +1 allows for the one-pixel row divider. For example, a 59px row
						// gives 60px per hour, so each minute is 1px. The listener removes itself
						// first, so this measurement runs only once.
						hourRowHeightInPixels = firstItemView.getHeight() + 1;

						hourRowWidthInPixels = firstItemView.getWidth();
						// Update busy boxes on UI

						for (BusyBox busyBox : busyBoxesArray)
						{

							busyBox.setHourHeightInPixels(hourRowHeightInPixels);

							busyBox.setWidth(hourRowWidthInPixels - BUSY_BOX_LEFT_MARGIN);
						}
						if (appointmentBusyBox != null)
						{
							appointmentBusyBox.setHourHeightInPixels(hourRowHeightInPixels);

							appointmentBusyBox
									.setWidth(hourRowWidthInPixels - BUSY_BOX_LEFT_MARGIN);
						}
					}
				}
			});
		}
		return rootView;
	}

	/**
	 * Overriding activity creation life cycle method. Configure views if required,
	 * set-up event handlers for user interaction.
	 */
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		configureDate();
		configureHoursList();
		// For now draw our boxes on screen
		createBusyBoxes();
		updateSubjectAppointmentBox();

		ListView listView = getListView();

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				ListView listViewItem = listView;
				View v = listViewItem.getChildAt(0);
				if (v != null)
				{
					// Save the current list Y position
					listViewYOffset = -v.getTop();

					// add map of firstVisibleItem number and pixels height
					listViewItemHeightsArray.put(listViewItem.getFirstVisiblePosition(),
							v.getHeight());

					// Calculate current list Y position
					for (int i = 0; i < listViewItem.getFirstVisiblePosition(); i++)
					{
						Integer height = listViewItemHeightsArray.get(i);
						if (height != null)
						{
							listViewYOffset += height;
						}
					}

					// Update busy boxes on UI
					for (BusyBox busyBox : busyBoxesArray)
					{
						// Boxes sit in the same container as the list, so scrolling shifts each
						// box up from its unscrolled position by the list's offset.
						busyBox.setY(busyBox.getYOffset() - listViewYOffset);
					}
					if (appointmentBusyBox != null)
					{
						appointmentBusyBox.setY(appointmentBusyBox.getYOffset()
								- listViewYOffset);
					}
				}
			}
		});
	}

	/**
	 * For internal use only - returns a simple hour format.
	 */
	private SimpleDateFormat getHoursDateFormat()
	{
		return new SimpleDateFormat(
				getString(R.string.SCHEDULING_DATE_SIMPLE_HOURS_DISPLAY_FORMAT));
	}

	private SimpleDateFormat getDateFormat()
	{
		return new SimpleDateFormat(
				getString(R.string.SCHEDULING_DATE_DISPLAY_FORMAT));
	}

	/**
	 * Configures current date for this fragment - which date is handled and
	 * displayed by this fragment.
	 */
	private void configureDate()
	{
		if (selectedDate == null)
		{
			return;
		}
		TextView dateTitle = (TextView) rootView.findViewById(R.id.date_title);
		dateTitle.setText(getPrettyDate());
	}

	/**
	 * Returns the selected date formatted for display.
	 * 
	 * @return formatted String
	 */
	public String getPrettyDate()
	{
		// selectedDate must be non-null here, or a NullPointerException is thrown.
		return getDateFormat().format(selectedDate.getTime());
	}

	/**
	 * Configures list data for current date. Changing the block size might change
	 * all the situation, and reposition all the busy boxes on UI.
	 */
	private void configureFreeTimeInterval()
	{
		containsFreeInterval = false;
		if (selectedDate == null)
		{
			return;
		}

		List<FreeTimeInterval> freeTimeIntervalsList = getAppointmentCalendar()
				.getFreeIntervalsForDate(selectedDate);
		// With no free intervals, containsFreeInterval stays false, and configureHoursList,
		// createBusyBoxes and updateSubjectAppointmentBox then all do nothing.
		if (freeTimeIntervalsList == null || freeTimeIntervalsList.size() == 0)
		{
			LOGGER.warn(String.format("Appointments Calendar contains empty free time intervals list for date = %s",
					selectedDate));
			return;
		}
		else
		{
			// This takes the first and last elements as the earliest and latest, so the list is
			// expected to be ordered by time.
			globalFreeIntervalStartTime = (Date) freeTimeIntervalsList.get(0)
					.getStartTime().clone();

			// The first start and the last end are truncated to the hour so list rows line up on
			// whole hours. They are cloned first so the calendar's own interval objects are not
			// changed.
			globalFreeIntervalStartTime.setMinutes(0);
			globalFreeIntervalStartTime.setSeconds(0);

			globalFreeIntervalEndTime = (Date) freeTimeIntervalsList
					.get(freeTimeIntervalsList.size() - 1).getEndTime().clone();

			globalFreeIntervalEndTime.setMinutes(0);
			globalFreeIntervalEndTime.setSeconds(0);

			containsFreeInterval = true;
		}
	}

	/**
	 * Create list view items hours for the whole block, according to the global
	 * start and end time of the block.
	 */
	private void configureHoursList()
	{
		if (!containsFreeInterval)
		{
			return;
		}
		long duration = globalFreeIntervalEndTime.getTime()
				- globalFreeIntervalStartTime.getTime();
		// Whole hours between the rounded start and end, one list row each. For example, 09:00 to
		// 17:00 gives 8 rows, 09:00 to 16:00. The end hour gets no row of its own.
		int hoursCount = (int) TimeUnit.MILLISECONDS.toSeconds(duration) / 60 / 60;
		List<String> values = new ArrayList<>();
		SimpleDateFormat dateFormat = getHoursDateFormat();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(globalFreeIntervalStartTime);
		for (int i = 0; i < hoursCount; i++)
		{
			values.add(dateFormat.format(calendar.getTime()));
			calendar.add(Calendar.HOUR, 1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, values);
		setListAdapter(adapter);
	}

	/**
	 * Creates busy boxes array that represent on UI all the busy time intervals
	 * for current date in calendar.
	 */
	private void createBusyBoxes()
	{
		// Old box views are removed before new ones are created, so calling this again does not
		// stack duplicates.
		clearBusyBoxes();
		if (!containsFreeInterval)
		{
			return;
		}
		Context context = getActivity().getApplicationContext();

		ViewGroup mainView = (ViewGroup) rootView.findViewById(R.id.list_root);
		AppointmentCalendar calendar = getAppointmentCalendar();

		List<BaseTimeInterval> busyIntervalsList = calendar
				.getBusyTimeIntervalsForDate(selectedDate);

		for (BaseTimeInterval busyInterval : busyIntervalsList)
		{
			Date start = busyInterval.getStartTime();
			Date end = busyInterval.getEndTime();

			// Minutes from the top of the list to the start of the busy interval. For example,
			// with the list starting at 09:00, a busy slot from 10:30 to 11:15 gives offset 90 and
			// length 45.
			long startOffsetDurationMillis = start.getTime()
					- globalFreeIntervalStartTime.getTime();
			int startOffsetMinutes = (int) TimeUnit.MILLISECONDS
					.toSeconds(startOffsetDurationMillis) / 60;

			long endOffsetDurationMillis = end.getTime() - start.getTime();
			int lengthMinutes = (int) TimeUnit.MILLISECONDS
					.toSeconds(endOffsetDurationMillis) / 60;

			BusyBox busyBox = new BusyBox(startOffsetMinutes, lengthMinutes);

			busyBoxesArray.add(busyBox);

			BusyBoxView box = (BusyBoxView) View.inflate(context, R.layout.busy_box,
					null);
			mainView.addView(box);

			busyBox.setX(BUSY_BOX_LEFT_MARGIN);
			busyBox.setView(box);
		}
	}

	protected void updateSubjectAppointmentBox()
	{
		Context context = getActivity().getApplicationContext();
		ViewGroup mainView = (ViewGroup) rootView.findViewById(R.id.list_root);

		// Any earlier subject box view is removed before a new one is built, so at most one
		// subject box is shown.
		if (appointmentBusyBox != null)
		{
			View prevView = appointmentBusyBox.getView();
			if (prevView != null)
			{
				mainView.removeView(prevView);
			}
			appointmentBusyBox = null;
		}

		if (!containsFreeInterval)
		{
			return;
		}

		// The subject appointment is drawn only when it lies completely within the displayed
		// hours.
		if (subjectAppointment == null
				|| globalFreeIntervalStartTime
						.compareTo(subjectAppointment.getStartTime()) > 0
				|| subjectAppointment.getEndTime()
						.compareTo(globalFreeIntervalEndTime) > 0)
		{
			return;
		}

		Date start = subjectAppointment.getStartTime();

		long startOffsetDurationMillis = start.getTime()
				- globalFreeIntervalStartTime.getTime();
		int startOffsetMinutes = (int) TimeUnit.MILLISECONDS
				.toSeconds(startOffsetDurationMillis) / 60;

		long endOffsetDurationMillis = subjectAppointment.getEndTime().getTime()
				- start.getTime();
		int lengthMinutes = (int) TimeUnit.MILLISECONDS
				.toSeconds(endOffsetDurationMillis) / 60;

		BusyBox busyBox = new BusyBox(startOffsetMinutes, lengthMinutes);

		BusyBoxView box = (BusyBoxView) View.inflate(context, R.layout.busy_box,
				null);
		mainView.addView(box);
		busyBox.setView(box);
		busyBox.setX(BUSY_BOX_LEFT_MARGIN);
		box.setDescription(subjectAppointment.getDescription());
		box.setBackgroundColor(Color.BLUE);

		// If the rows have already been measured, the new box is sized right away. Otherwise the
		// layout listener sizes it later.
		if (hourRowHeightInPixels != 0)
		{
			busyBox.setHourHeightInPixels(hourRowHeightInPixels);

			busyBox.setWidth(hourRowWidthInPixels - BUSY_BOX_LEFT_MARGIN);
		}

		appointmentBusyBox = busyBox;
	}

	/**
	 * Clears busy box elements from the UI.
	 */
	protected void clearBusyBoxes()
	{
		ViewGroup mainView = (ViewGroup) rootView.findViewById(R.id.list_root);
		if (mainView != null)
		{
			for (BusyBox busyBox : busyBoxesArray)
			{
				View previousView = busyBox.getView();
				if (previousView != null)
				{
					mainView.removeView(previousView);
				}
			}
		}
		busyBoxesArray.clear();

	}

	protected AppointmentCalendar getAppointmentCalendar()
	{
		return getGlobalData().getAppointmentCalendar();
	}

	protected GlobalData getGlobalData()
	{
		return (GlobalData) getActivity().getApplicationContext();
	}

	/**
	 * Overrides on item click method. Clicking an item in the list will result in
	 * permission for new appointment booking for one hour, supposing the item
	 * doesn't represent the past time. If the item represent past time, a match
	 * message will be displayed.
	 */
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		if (listener == null)
		{
			LOGGER.error("No listener is set");
			return;
		}
		Calendar calendar = Calendar.getInstance();
		Date currentDate = calendar.getTime();

		// Row position p stands for the hour starting p hours after the global start, and a
		// booking always covers one hour. Only slots that start after the present moment are
		// offered.
		calendar.setTime(globalFreeIntervalStartTime);
		calendar.add(Calendar.HOUR_OF_DAY, position);
		Date startTime = calendar.getTime();

		calendar.add(Calendar.HOUR_OF_DAY, 1);
		Date endTime = calendar.getTime();

		if (startTime.compareTo(currentDate) > 0)
		{
			FreeTimeInterval interval = new FreeTimeInterval(startTime, endTime);
			if (listener != null)
			{
				listener.onAddNewAppointment(this, interval);
			}
		}
		else
		{
			notifyUser(
					getActivity().getApplicationContext().getString(R.string.CHOOSE_HOUR_IN_FUTURE_MESSAGE));
		}
	}

	/**
	 * Presents user with some message.
	 * 
	 * @param massage
	 *          The given message
	 */
	public void notifyUser(String massage)
	{
		Toast.makeText(getActivity().getApplicationContext(), massage,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Busy Box class represents a single busy box inside a list, that should at
	 * least mark that a range of hours is busy for booking new appointment.
	 */
	public class BusyBox
	{
		/* UI components */
		/**
		 * Location of View on screen.
		 */
		int x;

		/**
		 * Location of View on screen.
		 */
		int y;

		/**
		 * Dimensions of View on screen.
		 */
		int width;

		/**
		 * Dimensions of View on screen.
		 */
		int height;

		/**
		 * UI view representing busy block.
		 */
		View view;

		/* Data Components */

		/**
		 * Offset in minutes form the screen starting time.
		 */
		int offsetInMinutes;

		/**
		 * Lengths in minutes of the busy interval to be displayed.
		 */
		int lengthInMinutes;

		/**
		 * Absolute position of UI component of this objects in the UI list.
		 */
		int yOffset;

		/**
		 * The height size of a single hour in the UI. Used to calculate YOffset.
		 */
		int hourHeightInPixels;

		/**
		 * Parametric constructor for offsetInMinutes and lengthInMinutes - sets each
		 * member to the corresponding value by the same name in the argument list.
		 * 
		 * @param offsetInMinutes
		 *          Offset for list view item in minutes
		 * @param lengthInMinutes
		 *          Length for list view item in minutes
		 */
		public BusyBox(int offsetInMinutes, int lengthInMinutes)
		{
			this.offsetInMinutes = offsetInMinutes;
			this.lengthInMinutes = lengthInMinutes;
		}

		/**
		 * Constructor for all class members.
		 * 
		 * @param offsetInMinutes
		 *          Offset in minutes form the screen starting time.
		 * @param lengthInMinutes
		 *          Lengths in minutes of the busy interval to be displayed.
		 * @param x
		 *          Location x of View on screen.
		 * @param y
		 *          Location y of View on screen.
		 * @param width
		 *          Width of View on screen.
		 * @param height
		 *          Height of View on screen.
		 * @param view
		 *          UI view of this busy box class.
		 */
		public BusyBox(int x, int y, int width, int height, int offsetInMinutes,
				int lengthInMinutes, BusyBoxView view)
		{
			this(offsetInMinutes, lengthInMinutes);
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.view = view;
		}

		/**
		 * Sets the UI view of the busy box.
		 * 
		 * @param view
		 *          The given UI view
		 */
		public void setView(View view)
		{
			this.view = view;
			updateViewRect();
		}

		/**
		 * Getter for the busy box view.
		 * 
		 * @return The busy box view
		 */
		public View getView()
		{
			return view;
		}

		// / <summary>
		// / Setter for the x component of this block.
		// / </summary>
		// / <param name="x">
		// / Given x component
		// / </param>
		public void setX(int x)
		{
			// The view is updated only when the value actually changes.
			if (this.x != x)
			{
				this.x = x;
				updateViewRect();
			}
		}

		/**
		 * Setter for the y component of this block.
		 * 
		 * @param y
		 *          Given y component
		 */
		public void setY(int y)
		{
			if (this.y != y)
			{
				this.y = y;
				updateViewRect();
			}
		}

		/**
		 * Setter for the width component of this block.
		 * 
		 * @param width
		 *          Given width component
		 */
		public void setWidth(int width)
		{
			if (this.width != width)
			{
				this.width = width;
				updateViewRect();
			}
		}

		/**
		 * Getter for the YOffset component of this block. The YOffset component
		 * represents the height offset for this block view in the list.
		 * 
		 * @return The YOffset component
		 */
		public int getYOffset()
		{
			return yOffset;
		}

		/**
		 * Setter for the hour height component of this block.
		 * 
		 * @param hourHeightInPixels
		 *          Given hour height component
		 */
		public void setHourHeightInPixels(int hourHeightInPixels)
		{
			// Position and height follow from the minutes and the hour height. For example, offset
			// 90 and length 45 at 60px per hour give yOffset 90 and height 45. Setting the height
			// again resets y to the unscrolled position.
			if (this.hourHeightInPixels != hourHeightInPixels)
			{
				this.hourHeightInPixels = hourHeightInPixels;

				yOffset = offsetInMinutes * hourHeightInPixels / 60;
				height = lengthInMinutes * hourHeightInPixels / 60;
				y = yOffset;
				updateViewRect();
			}
		}

		/**
		 * Updates the view location and rectangle.
		 */
		public void updateViewRect()
		{
			if (view != null)
			{
				view.setX(x);
				view.setY(y);
				// The box view's layout params are cast to FrameLayout.LayoutParams, so its
				// container must hand out that type.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
						.getLayoutParams();
				params.height = height;
				params.width = width;
				view.setLayoutParams(params);
			}
		}
	}

}
