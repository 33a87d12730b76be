/*
 * Base activity for the petition screens. In onCreate and onReload it copies the current petition,
 * its answers and the appointment calendar from the GlobalData application object. On each
 * onResume it applies orientation, theme colors, logos and the DynamicAppCustomization script
 * properties. Screen flow comes from the screen_order resource array:
 * getNextActivityAfterActivityClass and getPreviousActivity skip screens the petition does not
 * need, and getFirstActivity picks the entry screen. Many helpers copy answers between views (text
 * fields, checkboxes, radio groups, spinners) and PetitionAnswers, finding questions by var name.
 * The rest runs network features through the injected API service with RxJava (work on a
 * background thread, results observed on the main thread) and caches media and tallies.
 */
package com.lanromex.petition.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.LoginTime;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.PasswordPreference;
import com.lanromex.glibs.qualifiers.ScriptId;
import com.lanromex.glibs.qualifiers.ScriptName;
import com.lanromex.glibs.qualifiers.UsernamePreference;
import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.api.LanromexApiInterface;
import com.lanromex.petition.fragments.WalklistDetailsFragment;
import com.lanromex.petition.models.Appointment;
import com.lanromex.petition.models.AppointmentCalendar;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.models.GetSurveyLinkModel;
import com.lanromex.petition.models.KnockEvent;
import com.lanromex.petition.models.LocationList;
import com.lanromex.petition.models.MarketingMaterialType;
import com.lanromex.petition.models.Notification;
import com.lanromex.petition.models.NotificationResponse;
import com.lanromex.petition.models.Notifications;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.PetitionAnswers;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.QuestionAnswer;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.models.TextModel;
import com.lanromex.petition.models.TextReceiveModel;
import com.lanromex.petition.models.TextReceiveModels;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.services.CardSwipeReaderMagTek;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.tasks.FetchQuestionTallyTask;
import com.lanromex.petition.tasks.HtmlContentDownloadClass;
import com.lanromex.petition.tasks.LogEmailTask;
import com.lanromex.petition.tasks.RequestEmailClass;
import com.lanromex.petition.utils.BatteryPerformance;
import com.lanromex.petition.utils.ClassRetriever;
import com.lanromex.petition.utils.Dates;
import com.lanromex.petition.utils.DeviceInfoUtils;
import com.lanromex.petition.utils.LocationProcessor;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.PhoneNumber;
import com.lanromex.petition.utils.StringValue;
import com.lanromex.petition.utils.Strings;
import com.lanromex.petition.utils.Tracker;
import com.lanromex.petition.views.SwipeView;
import com.twilio.voice.Call;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Subclasses read the cached petition, petitionAnswers and appointmentCalendar fields, which are
 * refreshed from GlobalData only in onCreate and onReload. setPetition and setAppointmentCalendar
 * update both the field and GlobalData, while setPetitionAnswers updates GlobalData alone.
 */
public class BasePetitionActivity extends BaseActivity {

	/**
	 * File suffix that createImageFile gives to new photos. Together with PNG it also selects
	 * which files deleteOldPictures removes from the temporary directory.
	 */
	public  static final String JPG = ".jpg";
	public static final String PNG = ".png";
    private static final String TAG = BasePetitionActivity.class.getCanonicalName();
	private static final Logger LOGGER = org.apache.log4j.Logger.getLogger(BasePetitionActivity.class.getName());

	/**
	 * Static, so it counts live instances of every subclass together: onCreate increments it,
	 * onDestroy decrements it, and the value is only written to the Tracker log.
	 */
	private static int NUM_INSTANCES = 0;
	/**
	 * Set to true by both startFirstActivity overloads; nothing in this class resets or reads it.
	 */
	protected static boolean isFirstActivity = false;

	/**
	 * Cached from GlobalData. Most answer helpers below dereference it without a null check, so
	 * they need a loaded petition.
	 */
	protected Petition petition;
	/**
	 * The view-to-answer helpers write into this cached object rather than through
	 * getPetitionAnswers(). onCancelSurvey sets it to null together with the GlobalData copy.
	 */
	protected PetitionAnswers petitionAnswers;
	protected AppointmentCalendar appointmentCalendar;
	/**
	 * Injected preference wrappers for stored credentials and script details. They stay null until
	 * the inject call in onCreate runs, so they cannot be used before this class's onCreate has
	 * finished.
	 */
	@UsernamePreference
	@Inject
	StringPreference userPref;
	@PasswordPreference
	@Inject
	StringPreference passPref;
	@ScriptId
	@Inject
	IntPreference scriptId;
	@ScriptName
	@Inject
	StringPreference scriptName;
	@LoginTime
	@Inject
	StringPreference loginTime;
	@OAuthTokenPreference
	@Inject
	StringPreference oAuthTokenPreference;
	/**
	 * Header value sent with the texting, access token and notification requests; getSurveyLink
	 * sends oAuthTokenPreference instead.
	 */
	@AuthenticationHeaderPreference
	@Inject
	public StringPreference authenticationHeaderPreference;

	/**
	 * Holds the first answer value of the most recent queue-card question seen by
	 * cacheHtmlElements; cacheAll logs it in its LIVE_LINK branch.
	 */
	public String htmlwithImageOrWebpageOrVideo;
	/**
	 * Maps language display names to Question.Language values; onCreate fills it with its two
	 * entries.
	 */
	HashMap<String, Question.Language> languageMap = new HashMap<>();

	private NotificationResponse notificationResponse;
	private Notifications notificationsList;
	/**
	 * Subscription for the 15-minute notification poll started by UpdateNotifications. Because it
	 * is static, every instance shares it, so any instance that finds the credentials empty can
	 * dispose a poll that another instance started.
	 */
	public static Disposable notificationsObservable;

	/**
	 * Injected API client whose methods return RxJava Observables. The texting, survey link,
	 * access token and notification requests go through it, and it is passed on to the log email
	 * task and the card swipe start.
	 */
	@Inject
	public LanromexApiInterface lanromexApiService;

	/**
	 * Carries the same qualifier as oAuthTokenPreference; startSwipe reads the token through this
	 * field.
	 */
	@OAuthTokenPreference
	@Inject
	StringPreference oAuthTokenPref;
	/**
	 * Created lazily by getAdapter so the text history dialog and the refresh callbacks share one
	 * adapter; calling notifyDataSetChanged on it redraws an open dialog.
	 */
	private TextHistoryAdapter customAdapter = null;
	private GlobalData.ImageCache cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate()");
		// These copies are taken before injection and before any subclass code runs after
		// super.onCreate, so subclasses can rely on them in their own onCreate.
		this.petition = getPetition();
		petitionAnswers = getPetitionAnswers();
		appointmentCalendar = getAppointmentCalendar();
		((GlobalData) getApplication()).getApplicationComponent().inject(this);

		// Paired with the decrement in onDestroy; the count is only used for the log line below.
		NUM_INSTANCES++;
		Calendar cal = Calendar.getInstance();
		String time = "[" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + "]";
		Tracker.appendLogLn("{CLASS CREATED} " + getClass() + " Number of activities: " + NUM_INSTANCES);

		languageMap.put("English", Question.Language.en);
		languageMap.put("Espanol", Question.Language.es);

		// Orientation is only forced when isSubjectInfo is false; otherwise the requested
		// orientation is left as it is.
		if (!isSubjectInfo)
		{
			Log.d(TAG, "onCreate() --> !isSubjectInfo");
			// Masking with SCREENLAYOUT_SIZE_MASK leaves the size class (small 1, normal 2, large
			// 3, xlarge 4), so the test below is true only on large and xlarge screens.
			int currentTypeOfScreen = getResources().getConfiguration().screenLayout;
			currentTypeOfScreen = currentTypeOfScreen & Configuration.SCREENLAYOUT_SIZE_MASK;
			if (currentTypeOfScreen > Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{

				// A versionType resource equal to "emu" keeps even large screens in portrait;
				// other builds let the script property decide.
				String versionType = getResources().getString(R.string.versionType);
				if (versionType.equals("emu"))
				{
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					{
						Log.d(TAG, "249 --> onCreate() --> !isSubjectInfo --> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)");
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				else
				{
					// With a petition loaded, setMasterOrientation applies the masterOrientation
					// script property. Without one, -1 (SCREEN_ORIENTATION_UNSPECIFIED) lets the
					// system choose.
					if (getPetition() != null)
					{
						setMasterOrientation();
					}
					else
					{
						setRequestedOrientation(-1);
					}
				}
			}
			else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				// Smaller screens are locked to portrait
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Log.d(TAG, "268 --> onCreate() --> !isSubjectInfo --> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)");
			}
		}

		if (petition != null)
		{
			// The EnableNotifications script property triggers a single fetch here. The periodic
			// poll in UpdateNotifications is not started by onCreate.
			boolean NotificationPropertyEnabled = PetitionUtils.getBooleanScriptProperty("EnableNotifications", petition.getPetitionJSON());

			if (NotificationPropertyEnabled)
			{
				this.UpdateNotificationsOnce();
			}
		}
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Calendar cal = Calendar.getInstance();
		String time = "[" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + "]";
		NUM_INSTANCES--;
		Tracker.appendLogLn("{CLASS DESTROYED} " + getClass() + " Number of activities: " + NUM_INSTANCES);
	}

	/**
	 * Refreshes the three cached copies, so changes that other screens made through GlobalData are
	 * visible after a reload.
	 */
	@Override
	public void onReload()
	{
		super.onReload();
		petition = getPetition();
		petitionAnswers = getPetitionAnswers();
		appointmentCalendar = getAppointmentCalendar();
	}

	/**
	 * Remembers whether the screen was on at the last onStop, so onResume can log a wake-up
	 * instead of a fresh entry into the class.
	 */
	boolean screenOn = true;

	@Override
	public void onStop()
	{
		super.onStop();
		// If the screen is already off when onStop runs, the stop is treated as the device going
		// to sleep.
		PowerManager powm = (PowerManager) getSystemService(POWER_SERVICE);
		screenOn = powm.isScreenOn();
		Calendar cal = Calendar.getInstance();
		String time = "[" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + "]";
		if (!screenOn)
		{
			Tracker.appendLog("Device is sleep.");
			LOGGER.debug("Device sleep");
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// From TIRAMISU the flag-taking overload is used, and RECEIVER_NOT_EXPORTED limits the
		// "302error" action to broadcasts from this app. onPause unregisters unconditionally, so
		// every resume has to register again here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(broadcastReceiver, new IntentFilter("302error"), Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(broadcastReceiver, new IntentFilter("302error"));
		}
		// Checked on every resume, so after the user comes back from location settings the GPS
		// prompt reappears until the provider is enabled.
		requireGpsEnabled();
		Calendar cal = Calendar.getInstance();
		String time = "[" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + "]";
		// A false flag means this resume follows a sleep detected in onStop; the flag is reset so
		// the next resume logs a normal entry.
		if (!screenOn)
		{
			Tracker.appendLog("Device no longer sleep.");
			screenOn = true;
			LOGGER.debug("Device not sleep");
		}
		else
		{
			Tracker.appendLogLn("[ENTERED CLASS] " + getClass());
		}

		Tracker.logMemoryStatus();


		// The last theme color is kept in its own preferences file, so the login button can be
		// tinted before any petition is loaded. The default "none" means no color has been stored
		// yet. Stored values must be hex digits without '#', because '#' is added before
		// Color.parseColor.
		SharedPreferences color = getSharedPreferences("custom_color_imported", MODE_PRIVATE);
		SharedPreferences.Editor editor = color.edit();
		String imported_color = color.getString("custom_color_imported", "none");
		if (!imported_color.equals("none"))
		{
			Button login_btn = (Button) findViewById(R.id.btnLogin);
			if (login_btn != null)
			{
				login_btn.setBackgroundColor(Color.parseColor("#" + imported_color));
			}
		}

		//customizing colors
		if (petition != null && petition.getAppThemeColor() != null)
		{
			// findViewById returns null for ids that are absent from the current layout, so the
			// list can name buttons from every screen and the loop skips the missing ones.
			ArrayList<View> views_to_color = new ArrayList<View>();
			views_to_color.add((LinearLayout) findViewById(R.id.header_color_bar));
			views_to_color.add((Button) findViewById(R.id.btnLogin));
			views_to_color.add((Button) findViewById(R.id.home_status_button));
			views_to_color.add((Button) findViewById(R.id.refresh_walklist));
			views_to_color.add((Button) findViewById(R.id.new_record_button));
			views_to_color.add((Button) findViewById(R.id.subject_lookup_button));
			views_to_color.add((Button) findViewById(R.id.tally_button));
			views_to_color.add((Button) findViewById(R.id.reset_filters));
			views_to_color.add((Button) findViewById(R.id.street_number_filter));
			views_to_color.add((Button) findViewById(R.id.back_button));
			views_to_color.add((Button) findViewById(R.id.next_button));
			views_to_color.add((Button) findViewById(R.id.end_interview_button));

			views_to_color.add((Button) findViewById(R.id.knock_button));
			views_to_color.add((Button) findViewById(R.id.marketing_button));
			views_to_color.add((Button) findViewById(R.id.autofill_options));
			views_to_color.add((Button) findViewById(R.id.tally_button));
			views_to_color.add((Button) findViewById(R.id.nearestneighbor_button));
			views_to_color.add((Button) findViewById(R.id.terminate_button));
			views_to_color.add((Button) findViewById(R.id.submit_button));
			views_to_color.add((Button) findViewById(R.id.clear_button));
			views_to_color.add((Button) findViewById(R.id.refresh_button));
			views_to_color.add((Button) findViewById(R.id.skip_button));
			views_to_color.add((Button) findViewById(R.id.today_button));
			views_to_color.add((Button) findViewById(R.id.review_button));
			views_to_color.add((Button) findViewById(R.id.card_reset_swipe_button));
			views_to_color.add((Button) findViewById(R.id.about_card_safety_button));
			views_to_color.add((Button) findViewById(R.id.filter_street));
			views_to_color.add((Button) findViewById(R.id.filter_knock_status));
			views_to_color.add((Button) findViewById(R.id.filter_last_name_btn));
			views_to_color.add((Button) findViewById(R.id.print_button));

			for (View view : views_to_color)
			{
				if (view != null)
				{
					// Enabled views get the theme color and disabled views get gray, so the
					// disabled state stays visible on themed screens.
					if (view.isEnabled())
					{
						view.setBackgroundColor(Color.parseColor("#" + petition.getAppThemeColor()));
					}
					else
					{
						view.setBackgroundColor(Color.GRAY);
					}
				}
			}
			// commit writes synchronously, so the color is stored before the activity can be
			// stopped and the next login screen finds it.
			editor.putString("custom_color_imported", petition.getAppThemeColor());
			editor.commit();
		}

		// Runs before the dynamic customization below, so a script property can still change the
		// marketing button afterwards.
		hideMarketingIfHasNoMaterials();

		// Dynamic app customization of button text, color and visibility from the script properties
		if (petition != null)
		{
			final Petition petition_custom = petition;
			JSONObject jsonObject = petition_custom.getPetitionJSON();
			JSONArray scriptPropertiesArray = new JSONArray();
			try
			{

				// Each ScriptProperties entry named DynamicAppCustomization carries a JSON string
				// as its Value. Each entry is applied on its own, but only the first of
				// button_text, button_color or button_visibility present in that object is
				// handled.
				JSONArray array = jsonObject.getJSONArray("ScriptProperties");
				for (int i = 0; i < array.length(); i++)
				{
					if (array.getJSONObject(i).getString("Name").equals("DynamicAppCustomization"))
					{
						JSONObject dynamicAppCustomization = new JSONObject(array.getJSONObject(i).getString("Value"));
						LOGGER.debug("dynamic obj: " + dynamicAppCustomization.toString());
						if (dynamicAppCustomization.has("button_text"))
						{
							LOGGER.debug("dynamic text: " + dynamicAppCustomization.getString("button_text"));
							// The key's value must have at least three dot-separated parts. For
							// example "R.id.knock_button" splits into R, id and knock_button: part
							// 2 is the resource name and part 1 is the resource type given to
							// getIdentifier.
							String button_instance_name = dynamicAppCustomization.getString("button_text").split("\\.")[2];
							String button_type = dynamicAppCustomization.getString("button_text").split("\\.")[1];
							// getIdentifier returns 0 for an unknown name, and findViewById(0)
							// gives null, so the null check below skips names that match nothing.
							int identifier = getResources().getIdentifier(button_instance_name, button_type, getPackageName());
							View button_instance = (View) findViewById(identifier);
							// These three buttons also have their setting forwarded to
							// WalklistDetailsFragment's static setters, whether or not the
							// activity's own layout contains them.
							if (button_instance_name.equals("home_status_button"))
							{
								WalklistDetailsFragment.customHomeStatusButton("button_text", dynamicAppCustomization.getString("value"));
							}
							if (button_instance_name.equals("start_survey_button"))
							{
								WalklistDetailsFragment.customStartSurveyButton("button_text", dynamicAppCustomization.getString("value"));
							}
							if (button_instance_name.equals("set_individual_status_button"))
							{
								WalklistDetailsFragment.customSetIndividualStatusButton("button_text", dynamicAppCustomization.getString("value"));
							}
							if (button_instance != null)
							{
								((Button) button_instance).setText(dynamicAppCustomization.getString("value"));
							}
						}
						else if (dynamicAppCustomization.has("button_color"))
						{
							LOGGER.debug("dynamic color: " + dynamicAppCustomization.getString("button_color"));
							String button_instance_name = dynamicAppCustomization.getString("button_color").split("\\.")[2];
							String button_type = dynamicAppCustomization.getString("button_color").split("\\.")[1];
							int identifier = getResources().getIdentifier(button_instance_name, button_type, getPackageName());
							View button_instance = (View) findViewById(identifier);
							if (button_instance_name.equals("home_status_button"))
							{
								WalklistDetailsFragment.customHomeStatusButton("button_color", dynamicAppCustomization.getString("value"));
							}
							if (button_instance_name.equals("start_survey_button"))
							{
								WalklistDetailsFragment.customStartSurveyButton("button_color", dynamicAppCustomization.getString("value"));
							}
							if (button_instance_name.equals("set_individual_status_button"))
							{
								WalklistDetailsFragment.customSetIndividualStatusButton("button_color", dynamicAppCustomization.getString("value"));
							}
							if (button_instance != null)
							{
								// An invalid hex value only logs a debug line here; the button
								// keeps its previous color.
								try
								{
									((Button) button_instance).setBackgroundColor(Color.parseColor("#" + dynamicAppCustomization.getString("value")));
								}
								catch (IllegalArgumentException iae)
								{
									LOGGER.debug("Dynamic color error: " + dynamicAppCustomization.getString("value") + " is not a valid hex color");
								}
							}
						}
						else if (dynamicAppCustomization.has("button_visibility"))
						{
							LOGGER.debug("dynamic visibility: " + dynamicAppCustomization.getString("button_visibility"));
							String button_instance_name = dynamicAppCustomization.getString("button_visibility").split("\\.")[2];
							String button_type = dynamicAppCustomization.getString("button_visibility").split("\\.")[1];
							int identifier = getResources().getIdentifier(button_instance_name, button_type, getPackageName());
							View button_instance = (View) findViewById(identifier);
							if (button_instance_name.equals("home_status_button"))
							{
								WalklistDetailsFragment.customHomeStatusButton("button_visibility", dynamicAppCustomization.getString("value"));
							}
							if (button_instance_name.equals("start_survey_button"))
							{
								WalklistDetailsFragment.customStartSurveyButton("button_visibility", dynamicAppCustomization.getString("value"));
							}
							if (button_instance_name.equals("set_individual_status_button"))
							{
								WalklistDetailsFragment.customSetIndividualStatusButton("button_visibility", dynamicAppCustomization.getString("value"));
							}
							if (button_instance != null)
							{
								// "NotVisible" uses INVISIBLE, so the button still takes its
								// layout space. Any value other than the two tested leaves
								// visibility unchanged.
								if (dynamicAppCustomization.getString("value").equals("NotVisible"))
								{
									((Button) button_instance).setVisibility(View.INVISIBLE);
								}
								else if (dynamicAppCustomization.getString("value").equals("Visible"))
								{
									((Button) button_instance).setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
			catch (JSONException e)
			{
				// The catch sits outside the loop, so a malformed entry stops processing of every
				// later DynamicAppCustomization entry.
				e.printStackTrace();
			}
		}

		// The logo views are kept in fields because SetLogoImgTask's onPostExecute sets their
		// images later on the main thread.
		headerLogo = (ImageView) findViewById(R.id.header_logo);
		loginLogo = (ImageView) findViewById(R.id.imageView);
		donationLogo = (ImageView) findViewById(R.id.image_view_donation_logo);
		// Only the first logo view found, in the order login, header, donation, gets a task. The
		// donation background task below always runs.
		if (loginLogo != null)
		{
			new SetLogoImgTask().execute("login");
		}
		else if (headerLogo != null)
		{
			new SetLogoImgTask().execute("header");
		}
		else if (donationLogo != null)
		{
			new SetLogoImgTask().execute("donation");
		}

		new SetLogoImgTask().execute("donation_background");
		// Re-applies the current default locale to this activity's resources on every resume.
		String deviceLanguage = Locale.getDefault().getLanguage();
		changeLang(this, deviceLanguage);

	}

	@Override
	public void onBackPressed()
	{
		Class activityClass = getClass();
		// On the first screen of the flow, Back asks about logging out instead of leaving.
		// getFirstActivity(null) is called with no selected subject, so with a location list it
		// compares against the location list screen.
		if (activityClass.equals(getFirstActivity(null)))
		{
			showLogoutDialog();
		}
		else
		{
			// In "emu" builds Back does nothing on the login screen; every other case uses normal
			// back navigation.
			String versionType = getResources().getString(R.string.versionType);
			if (versionType.equals("emu"))
			{
				// No back navigation from the login screen
				if (activityClass.equals(ClassRetriever.getLoginActivity(this)))
				{
					//nothing happens.
				}
				else
				{
					super.onBackPressed();
				}
			}
			else
			{
				super.onBackPressed();
			}

		}
	}

	protected void hideMarketingIfHasNoMaterials()
	{
		// Hides the marketing button when no material type is configured. The folder check below
		// runs afterwards, so local material overrides this.
		if (MarketingMaterialType.NONE == MarketingMaterialType.getMarketingMaterialType(this))
		{
			View marketingButton = findViewById(R.id.marketing_button);
			if (marketingButton != null)
			{
				marketingButton.setVisibility(View.GONE);
			}
		}

		// Downloaded marketing materials make the marketing button visible again
		File marketing_folder = new File(GlobalData.TMP_DIRECTORY + File.separator + "marketing");
		// File.list returns null when the folder does not exist, which leaves the button as the
		// first check set it.
		if (marketing_folder.list() != null)
		{
			if (marketing_folder.list().length > 0)
			{
				View marketingButton = findViewById(R.id.marketing_button);
				if (marketingButton != null)
				{
					marketingButton.setVisibility(View.VISIBLE);
				}
			}
		}

	}


	/**
	 * Resolves the next screen from the running subclass's own class, so each screen follows the
	 * same screen_order list.
	 */
	protected Class<? extends Activity> getNextActivity()
	{
		Class currentActivityClass = getClass();
		LOGGER.debug("This class is: " + getClass() + ", looking for next activity to start");
		return getNextActivityAfterActivityClass(currentActivityClass);
	}

	/**
	 * Finds the current class's position in the screen_order array, then scans forward and returns
	 * the first later screen the petition needs. If no screen qualifies it falls back to the
	 * submit screen, and it returns null only when the class is null or the array is empty.
	 */
	protected Class<? extends Activity> getNextActivityAfterActivityClass(Class currentClass)
	{
		if (currentClass == null)
		{
			LOGGER.error("Current activity class is null.");
			return null;
		}

		TypedArray screenOrderArr = getResources().obtainTypedArray(R.array.screen_order);
		if (screenOrderArr == null || screenOrderArr.length() == 0)
		{
			LOGGER.error("screen_order from classes.xml is empty!");
			return null;
		}

		Class<? extends Activity> currentActivityClass = currentClass;

		// This test is true when currentActivityClass is BaseACHDataActivity or
		// BaseCreditCardSwipeActivity or a supertype of either. Payment screens then take the
		// position of whichever of the donation or product base classes appears first in
		// screen_order.
		if (currentActivityClass.isAssignableFrom(BaseACHDataActivity.class) || currentActivityClass.isAssignableFrom(BaseCreditCardSwipeActivity.class))
		{
			for (int i = 0; i < screenOrderArr.length(); i++)
			{
				Class<? extends Activity> activityClass = ClassRetriever.getActivityForResourceId(this, screenOrderArr.getResourceId(i, -1));
				if (activityClass.isAssignableFrom(BaseDonationActivity.class))
				{
					currentActivityClass = BaseDonationActivity.class;
					break;
				}
				else if (activityClass.isAssignableFrom(BaseProductActivity.class))
				{
					currentActivityClass = BaseProductActivity.class;
					break;
				}
			}
		}

        /*
         * Map back to Appointments for middle screens of multi-date reservation flow.
         */
		if (currentActivityClass.isAssignableFrom(MultiDayFragmentActivity.class))
		{
			// The intermediate screens of the multi-day reservation flow continue as if they were
			// the appointments screen.
			currentActivityClass = ClassRetriever.getAppointmentsActivity(this);
		}

		// Stays -1 when the class is not in the list, and the forward scan then starts at index 0.
		int currentActivityIndex = -1;

		// There is no break, so when several entries match (the class itself or its subclasses)
		// the last matching position wins.
		for (int i = 0; i < screenOrderArr.length(); i++)
		{
			Class<? extends Activity> activityClass = ClassRetriever.getActivityForResourceId(this, screenOrderArr.getResourceId(i, -1));
			LOGGER.debug("   Checking: " + activityClass);
			if (currentActivityClass.isAssignableFrom(activityClass))
			{
				LOGGER.debug("      It is assignable");
				currentActivityIndex = i;
			}
		}

		for (int i = currentActivityIndex + 1; i < screenOrderArr.length(); i++)
		{
			Class<? extends Activity> nextClass = ClassRetriever.getActivityForResourceId(this, screenOrderArr.getResourceId(i, -1));
			LOGGER.debug("Next class is: " + nextClass + " index is: " + i);
			// Each screen is accepted only when its feature is enabled. For example, with the
			// order question, product, signature, submit and a petition without products but with
			// a signature, the search from the question screen skips product and returns
			// signature.
			if (nextClass != null &&
					((nextClass.equals(ClassRetriever.getInstantPrescreenActivity(this)) && petition.isSupportCreditCheck()) ||
							(nextClass.equals(ClassRetriever.getAppointmentsActivity(this)) && petition.isSupportReservation()) ||
							(nextClass.equals(ClassRetriever.getSubjectInformationActivity(this)) && petition.getSubjectInformationQuestions().size() > 0) ||
							(nextClass.equals(ClassRetriever.getMarketingActivity(this)) && MarketingMaterialType.getMarketingMaterialType(this) != MarketingMaterialType.NONE) ||
							(nextClass.equals(ClassRetriever.getProductActivity(this)) && petition.hasProducts()) ||
							(nextClass.equals(ClassRetriever.getDonationActivity(this)) && petition.hasDonation()) ||
							(nextClass.equals(ClassRetriever.getQuestionActivity(this)) && petition.hasNonMagicQuestions()) ||
							(nextClass.equals(ClassRetriever.getReferrerActivity(this)) && petition.hasReferrerQuestions()) ||
							(nextClass.equals(ClassRetriever.getSignatureActivity(this)) && petition.isSignature()) ||
							(nextClass.equals(ClassRetriever.getMailingActivity(this)) && petition.hasShippingQuestions()) ||
							(nextClass.equals(ClassRetriever.getAdditionalAskActivity(this)) && petition.hasKickerQuestions()) ||
							(nextClass.equals(ClassRetriever.getCheckoutActivity(this)) && petition.isCheckoutScreenEnabled())
					))
			{
				return nextClass;
			}
            /*
             * We have an opportunity to determine whether or not to show an activity, in the scenario where there
             * could be a mix of a scripts within the same APK.  If the activity is an instance of a BasePetitionActivity,
             * we have a static function 'shouldProceedWithPetition' that has a default false implementation, but can
             * be overriden with logic that determines whether or not to proceed.  In short, it can be overriden to
             * provide a framework for doing per-petition type logic over the class of activity if needed.
             */
			else
			if (nextClass != null && BasePetitionActivity.class.isAssignableFrom(nextClass))
			{
				try
				{
					// getMethod also finds public static methods inherited from superclasses. A
					// subclass that does not declare its own shouldProceedWithPetition therefore
					// resolves to this class's version, which returns false.
					Method method = nextClass.getMethod("shouldProceedWithPetition", Petition.class);
					// The receiver is null because the method is static. A missing method, a wrong
					// signature or an exception inside it falls into the catch and the scan moves
					// on.
					boolean shouldProceed = (boolean) method.invoke(null, petition);
					if (shouldProceed)
					{
						LOGGER.debug("Proceed is set, using " + nextClass);
						return nextClass;
					}
				}
				catch (Exception e)
				{
					// It's OK - we use this method as an "OR" condition, so if it does not exist or exception occurs, it's still
					// OK to continue as normal
				}
			}
		}

		// Reached when no later entry qualifies, including when the current screen is last in the
		// order.
		LOGGER.debug("Didn't find any suitable next class, proceeding with SubmitActivity");
		return ClassRetriever.getSubmitActivity(this);
	}


	public void setMasterOrientation()
	{
		// Sets the activity orientation from the masterOrientation script property,
		// falling back to landscape on large screens and portrait otherwise
		Log.d(TAG, "setMasterOrientation()");
		JSONObject jsonObject = getPetition().getPetitionJSON();
		JSONArray scriptPropertiesArray = new JSONArray();
		try
		{
			boolean valueisfound = false;
			JSONArray array = jsonObject.getJSONArray("ScriptProperties");
			// The loop does not break, so if several masterOrientation entries exist, each
			// matching value is applied in turn and the last one decides.
			for (int i = 0; i < array.length(); i++)
			{
				if (array.getJSONObject(i).get("Name").equals("masterOrientation"))
				{
					if (array.getJSONObject(i).getString("Value").equalsIgnoreCase("ORIENTATION_LANDSCAPE"))
					{
						Log.d("orientation changecheck", "setMasterOrientation BasePetitionActivity.java:" + String.valueOf(getRequestedOrientation()));
						if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
						{
							Log.d("orientation change set", "setMasterOrientation BasePetitionActivity.java:" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							LOGGER.debug("setMasterOrientation Orientation set to Landscape");
						}
						valueisfound = true;
					}

					if (array.getJSONObject(i).getString("Value").equalsIgnoreCase("ORIENTATION_PORTRAIT"))
					{
						Log.d("orientation changecheck", "setMasterOrientation BasePetitionActivity.java:" + String.valueOf(getRequestedOrientation()));
						if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
						{
							Log.d("orientation change set", "setMasterOrientation BasePetitionActivity.java:" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							LOGGER.debug("setMasterOrientation Orientation set to Portrait");
						}
						valueisfound = true;
					}

					// ORIENTATION_AUTOROTATE maps to FULL_SENSOR, which allows all four rotations,
					// including upside-down ones.
					if (array.getJSONObject(i).getString("Value").equalsIgnoreCase("ORIENTATION_AUTOROTATE"))
					{
						Log.d("orientation changecheck", "setMasterOrientation BasePetitionActivity.java:" + String.valueOf(getRequestedOrientation()));
						if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
						{
							Log.d("orientation change set", "setMasterOrientation BasePetitionActivity.java:" + ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
							LOGGER.debug("setMasterOrientation Orientation set to Portrait");
						}
						valueisfound = true;
					}
				}
			}
			// Reached when the property is absent or its value matches none of the three names
			// (matching ignores case). Large and xlarge screens then go to landscape and smaller
			// ones to portrait.
			if (valueisfound == false)
			{
				int currentType = getResources().getConfiguration().screenLayout;
				currentType = currentType & Configuration.SCREENLAYOUT_SIZE_MASK;
				if (currentType > Configuration.SCREENLAYOUT_SIZE_NORMAL)
				{
					Log.d("orientation changecheck", "setMasterOrientation BasePetitionActivity.java:" + String.valueOf(getRequestedOrientation()));
					// The parent's requested orientation is only logged, not applied.
					if (getParent() != null)
					{
						Log.d("orientation changecheck", "setMasterOrientation BasePetitionActivity.java getParent():" + String.valueOf(getParent().getRequestedOrientation()));
					}
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					{
						Log.d("orientation change set", "setMasterOrientation BasePetitionActivity.java:" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						LOGGER.debug("setMasterOrientation Orientation set to Landscape");
					}
				}
				else
				{
					Log.d("orientation changecheck", "setMasterOrientation BasePetitionActivity.java:" + String.valueOf(getRequestedOrientation()));
					if (getParent() != null)
					{
						Log.d("orientation changecheck", "setMasterOrientation BasePetitionActivity.java getParent():" + String.valueOf(getParent().getRequestedOrientation()));
					}
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					{
						Log.d("orientation change set", "setMasterOrientation BasePetitionActivity.java:" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						LOGGER.debug("setMasterOrientation Orientation set to Portrait");
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LOGGER.error("Error setting master orientation: " + e.getMessage());

		}
	}


	/**
	 * Mirror of the forward search without the screen remapping; it falls back to the first
	 * activity.
	 */
	protected Class<? extends Activity> getPreviousActivity()
	{
		// The array is walked the same way as in the forward search, so with several matching
		// entries the last position again wins.
		TypedArray screenOrderArr = getResources().obtainTypedArray(R.array.screen_order);
		Class currentActivityClass = getClass();
		LOGGER.debug("This class is: " + getClass());
		int currentActivityIndex = -1;
		for (int i = 0; i < screenOrderArr.length(); i++)
		{
			Class<? extends Activity> activityClass = ClassRetriever.getActivityForResourceId(this, screenOrderArr.getResourceId(i, -1));
			LOGGER.debug("Checking: " + activityClass);
			if (currentActivityClass.isAssignableFrom(activityClass))
			{
				LOGGER.debug("Is assignable");
				currentActivityIndex = i;
			}
		}

		// The i < length bound matters when the class is not found: the loop starts at -2 and does
		// not run, so the method returns the first activity.
		for (int i = currentActivityIndex - 1; i >= 0 && i < screenOrderArr.length(); i--)
		{
			Class<? extends Activity> nextClass = ClassRetriever.getActivityForResourceId(this, screenOrderArr.getResourceId(i, -1));
			LOGGER.debug("Next class is: " + nextClass + " index is: " + i);
			// This list has fewer conditions than the forward search: the prescreen, appointments,
			// mailing, additional ask and checkout screens are chosen going back only if their own
			// shouldProceedWithPetition returns true.
			if (nextClass != null &&
					((nextClass.equals(ClassRetriever.getSubjectInformationActivity(this)) && petition.getSubjectInformationQuestions().size() > 0) ||
							(nextClass.equals(ClassRetriever.getMarketingActivity(this)) && MarketingMaterialType.getMarketingMaterialType(this) != MarketingMaterialType.NONE) ||
							(nextClass.equals(ClassRetriever.getProductActivity(this)) && petition.hasProducts()) ||
							(nextClass.equals(ClassRetriever.getDonationActivity(this)) && petition.hasDonation()) ||
							(nextClass.equals(ClassRetriever.getQuestionActivity(this)) && petition.hasNonMagicQuestions()) ||
							(nextClass.equals(ClassRetriever.getReferrerActivity(this)) && petition.hasReferrerQuestions()) ||
							(nextClass.equals(ClassRetriever.getSignatureActivity(this)) && petition.isSignature())))
			{
				return nextClass;
			}
            /*
             * Same per-activity 'shouldProceedWithPetition' check as in getNextActivityAfterActivityClass.
             */
			else
			if (nextClass != null && BasePetitionActivity.class.isAssignableFrom(nextClass))
			{
				try
				{
					Method method = nextClass.getMethod("shouldProceedWithPetition", Petition.class);
					boolean shouldProceed = (boolean) method.invoke(null, petition);
					if (shouldProceed)
					{
						return nextClass;
					}
				}
				catch (Exception e)
				{
					// It's OK - we use this method as an "OR" condition, so if it does not exist or exception occurs, it's still
					// OK to continue as normal
				}
			}
		}

		return getFirstActivity(null);
	}

    /*
     * This method can be overriden by any activity to decide whether that activity is pushed onto the stack.
     * The contract of this function is outlined by the getNextActivityAfterActivityClass function
     */
	public static boolean shouldProceedWithPetition(Petition petition)
	{
		// Called by reflection with a null receiver, so a subclass that wants the screen included
		// must declare it public static, take exactly one Petition parameter and return boolean.
		return false;
	}

    /*
     * This method can be overridden by any activity to provide custom configuration over the app upon this activity being the initial activity for the APK
     */
	public static void configureDynamicAppCustomization()
	{
		return;
	}

	protected boolean isRunning(Context ctx)
	{

		// A null context counts as not running, and isNotRunning then reports true.
		if (ctx == null)
		{
			return false;
		}

		// Reports true as soon as any task in the list has a base activity from this app's
		// package.
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : tasks)
		{
			if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
				return true;
		}

		return false;
	}

	protected boolean isNotRunning(Context context)
	{
		return !isRunning(context);
	}

	protected void requireGpsEnabled()
	{
		if (!LocationProcessor.isGpsLocationProviderEnabled(this.getApplicationContext()))
		{
			// Have the user turn on GPS, and force them to before they can proceed
			buildAlertMessageNoGps();
		}
	}

    /*
     * If the user does not have GPS turned on, give them an "alert" style pop up and an "ok" button
     */

	protected void buildAlertMessageNoGps()
	{
		// The dialog cannot be cancelled; its only button opens the system location settings, and
		// requireGpsEnabled shows it again on the next resume if GPS is still off.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.gps_disabled).setCancelable(false).setPositiveButton(R.string.go_button, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int id)
			{
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	protected void onEndInterview()
	{
		Context context = this.getApplicationContext();
		// Ending the interview jumps straight to the submit screen and skips every remaining
		// screen in screen_order.
		Class<? extends Activity> nextActivity = ClassRetriever.getSubmitActivity(context);
		startActivity(nextActivity);
	}

	protected void onSkip()
	{
		// Uses the same filtered search as normal forward navigation, so a skipped screen's
		// answers are simply not collected.
		Class<? extends Activity> nextActivity = getNextActivity();
		startActivity(nextActivity);
	}

	public GlobalData getGlobalData()
	{
		return (GlobalData) getApplicationContext();
	}

	protected void onMarketing()
	{
		getGlobalData().onMarketing(this);
	}


	/**
	 * Parallel lists: phonelisttype holds the label and phonelistraw the number at the same index,
	 * and PhoneNumberAdapter reads both by position.
	 */
	private List<String> phonelisttype = new ArrayList<String> ();
	private List<String> phonelistraw = new  ArrayList<String>  ();
	/**
	 * Message bodies for the text history; the list is handed to GlobalData, where
	 * TextHistoryAdapter reads it.
	 */
	private List<String> textlistraw = new  ArrayList<String>  ();
	/**
	 * Parallel to textlistraw: each entry starts with "Sent" or "Received" followed by the date,
	 * and the adapter chooses the bubble style from that prefix.
	 */
	private List<String> textlistdetails = new  ArrayList<String>  ();
	/**
	 * Number picked in the first dialog; the refresh button in the history list requests texts for
	 * it.
	 */
	private String selectednumber;
	/**
	 * Collects up to four numbers from the subject and then chains dialogs: pick a number, view
	 * that number's text history, then send a typed message, a predefined message or a survey
	 * link. With no subject or no usable number, the user only gets a notice.
	 */
	public   void onTextStartBase(Subject subject)
	{
		// Cleared on every call, so numbers from a previously selected subject never appear.
		phonelisttype.clear();
		phonelistraw.clear();

		if (subject != null)
		{
			String phone = null;
			String mobile = null;
			// realPhoneNumber returning null means the value is not a usable number, and that slot
			// is left out of the list.
			phone = PhoneNumber.realPhoneNumber(subject.getPhone());
			if (phone != null)
			{
				phonelisttype.add("Phone");
				phonelistraw.add(phone);
			}
			mobile = PhoneNumber.realPhoneNumber(subject.getCellPhone());
			if (mobile != null)
			{
				phonelisttype.add("Cell Phone");
				phonelistraw.add(mobile);
			}

			// Numbers in the other-fields map use the keys "Phone" and "CellPhone" and are
			// labelled as other numbers.
			HashMap<String, String> ofmap = subject.getOtherFieldsMapping();
			if (ofmap != null)
			{
				phone = PhoneNumber.realPhoneNumber(ofmap.get("Phone"));
				if (phone != null)
				{
					phonelisttype.add("Other Phone");
					phonelistraw.add(phone);
				}
				mobile = PhoneNumber.realPhoneNumber(ofmap.get("CellPhone"));
				if (mobile != null)
				{
					phonelisttype.add("Other Cell Phone");
					phonelistraw.add(mobile);
				}
			}
			if (phonelistraw != null && phonelistraw.size() > 0)
			{
				final String[] vals = new String[phonelisttype.size()];
				phonelisttype.toArray(vals);
				final String[] rawvals = new String[phonelistraw.size()];
				phonelistraw.toArray(rawvals);


				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				// setItems below also supplies the items and the click listener that drives the
				// rest of the flow.
				builder.setAdapter(new PhoneNumberAdapter(), null);
				builder.setTitle("Select from Available Phone Numbers to Text");
				builder.setItems(vals, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The 'which' argument contains the index position
						// of the selected item
						selectednumber = rawvals[which];
						// Built on each pick, so the history dialog title and every send action
						// use the number chosen here.
						AlertDialog.Builder dialog2 = new AlertDialog.Builder(BasePetitionActivity.this);
						textlistraw.clear();
						textlistdetails.clear();
						// Placeholder row so the history list shows one row, which carries the
						// refresh button, before any history is fetched; onReceiveTextsSuccess
						// clears it when texts arrive.
						textlistraw.add("");
						// The lists are shared through GlobalData, and TextHistoryAdapter reads them from
						// there instead of from these fields.
						getGlobalData().textlistraw=textlistraw;
						getGlobalData().textlistdetails=textlistdetails;
						// The shared adapter reads the lists from GlobalData, so the refresh
						// callback can update this dialog after it is shown.
						dialog2.setAdapter(getAdapter(), null);
						dialog2.setTitle("Send Text to " + rawvals[which]).setNegativeButton("Send Message Manually", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								AlertDialog.Builder dialog2 = new AlertDialog.Builder(BasePetitionActivity.this);

								dialog2.setTitle("Send Custom Manual Message to " + rawvals[which]);
								LayoutInflater inflater = getLayoutInflater();

								// Pass null as the parent view because its going in the dialog layout
								final View layout = inflater.inflate(R.layout.text_dialog_custom, null);
								dialog2.setView(layout);

								// Null listeners here; the real ones are attached in onShow so
								// that pressing a button does not dismiss the dialog on its own.
								dialog2.setPositiveButton("Send Text Message", null);
								dialog2.setNegativeButton(getResources().getString(R.string.cancel), null);
								dialog2.setNeutralButton("Add Pre-defined or Survey Link", null);

								// Button listeners are set on show so that the dialog is not dismissed automatically
								final AlertDialog manualTextDialog = dialog2.create();
								manualTextDialog.setOnShowListener(new DialogInterface.OnShowListener() {

									@Override
									public void onShow(DialogInterface dialog) {

										// Cancel hides the soft keyboard before dismissing, so it
										// does not stay up over the history dialog.
										Button b = manualTextDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
										b.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View view) {
												try
												{
													EditText edittext = (EditText) layout.findViewById(R.id.text1);
													if (edittext != null)
													{
														InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
													}
												}
												catch (Exception ex)
												{
													ex.printStackTrace();
												}

												manualTextDialog.dismiss();
											}
										});
										Button b2 = manualTextDialog.getButton(AlertDialog.BUTTON_POSITIVE);

										b2.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View view) {

												EditText edittext = (EditText) layout.findViewById(R.id.text1);
												if (edittext != null)
												{
													// Blank or whitespace-only text is not sent, but the
													// dialog still closes.
													if (edittext.getText().toString() != null && !edittext.getText().toString().trim().isEmpty())
													{
														sendTextOnce(rawvals[which], edittext.getText().toString());
													}
													try
													{
														InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
													}
													catch(Exception ex)
													{
														ex.printStackTrace();
													}
												}

												manualTextDialog.dismiss();
											}
										});
										Button b3 = manualTextDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

										b3.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View view) {

												// TEXT_PREDEFINED holds messages separated by "||".
												// For example "Hi||Thanks" gives the choices Hi,
												// Thanks and Send Survey Link, and the survey link
												// entry is always last.
												String raw = PetitionUtils.getStringScriptProperty("TEXT_PREDEFINED", petition.getPetitionJSON());

												String[] valss;
												final String[] originalarr;
												if (raw != null && !raw.trim().isEmpty())
												{
													originalarr = raw.split("\\|\\|");
													valss = new String[originalarr.length + 1];
													for (int i = 0; i < originalarr.length; i++) {
														valss[i] = originalarr[i];
													}

													valss[originalarr.length] = "Send Survey Link";
													AlertDialog.Builder dialog3 = new AlertDialog.Builder(BasePetitionActivity.this);
													dialog3.setTitle("Select from Available Predefined Text Messages");
													dialog3.setItems(valss, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog2, int which2) {
															EditText edittext = (EditText) layout.findViewById(R.id.text1);
															// The last entry asks for a survey link and writes
															// it into the edit text. Any other entry is appended
															// after a space, or fills the field when it is
															// empty.
															if (which2 == valss.length - 1)  {
																Gson gson = new Gson();
																getSurveyLink(getPetition().getId(), LanromexRestClient.getClient().getUsername(), gson.toJson(subject), subject.getId(), edittext, null);
															} else {
																if (edittext.getText() != null && !StringUtils.isNullOrEmpty(edittext.getText().toString())) {
																	edittext.setText(edittext.getText() + " " + valss[which2]);
																} else {
																	edittext.setText(valss[which2]);
																}
															}
														}
													});
													dialog3.show();
												}
												else
												{
													// Without predefined messages the only choice is the
													// survey link.
													valss = new String[1];
													valss[0] = "Send Survey Link";
													AlertDialog.Builder dialog3 = new AlertDialog.Builder(BasePetitionActivity.this);
													dialog3.setTitle("Select from Available Predefined Text Messages");
													dialog3.setItems(valss, new DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog2, int which2)
														{
															EditText edittext = (EditText) layout.findViewById(R.id.text1);
															if (which2 == valss.length - 1)
															{
																Gson gson = new Gson();
																getSurveyLink(getPetition().getId(), LanromexRestClient.getClient().getUsername(), gson.toJson(subject), subject.getId(), edittext, null);
															}
														}
													});
													dialog3.show();
												}
											}
										});
									}
								});

								manualTextDialog.show();
							}
						}).setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
							}
						}).setPositiveButton("Instant Pre-defined or Survey Link Message", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// Same list as the manual path, but here a predefined message is
								// sent at once, and the survey link result is texted to the chosen
								// number instead of being put into a field.
								String raw = PetitionUtils.getStringScriptProperty("TEXT_PREDEFINED", petition.getPetitionJSON());

								String[] valss;
								final String[] originalarr;
								if (raw != null && !raw.trim().isEmpty())
								{
									originalarr = raw.split("\\|\\|");
									valss = new String[originalarr.length + 1];
									for (int i = 0; i < originalarr.length; i++) {
										valss[i] = originalarr[i];
									}

									valss[originalarr.length] = "Send Survey Link";
									AlertDialog.Builder dialog3 = new AlertDialog.Builder(BasePetitionActivity.this);
									dialog3.setTitle("Select from Available Predefined Text Messages");
									dialog3.setItems(valss, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which2) {
											if (which2 == valss.length - 1) {
												Gson gson = new Gson();
												getSurveyLink(getPetition().getId(), LanromexRestClient.getClient().getUsername(), gson.toJson(subject), subject.getId(), null, rawvals[which]);
											} else {
												sendTextOnce(rawvals[which], valss[which2]);
											}
										}
									});
									dialog3.show();
								}
								else
								{
									valss = new String[1];
									valss[0] = "Send Survey Link";
									AlertDialog.Builder dialog3 = new AlertDialog.Builder(BasePetitionActivity.this);
									dialog3.setTitle("Select from Available Predefined Text Messages");
									dialog3.setItems(valss, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which2)
										{
											if (which2 == valss.length - 1) {
												Gson gson = new Gson();
												getSurveyLink(getPetition().getId(), LanromexRestClient.getClient().getUsername(), gson.toJson(subject), subject.getId(), null, rawvals[which]);
											}
										}
									});
									dialog3.show();
								}
							}
						});

						// The builder is kept in GlobalData and shown from there.
						getGlobalData().walklistdialog = dialog2;
						getGlobalData().walklistdialog.show();
					}
				});

				builder.show();
			}
			else
			{
				notifyUser("No phone number is available to text.");
			}

		}
		else
		{
			notifyUser("No phone number is available to text.");
		}

	}

	/**
	 * Lazily creates one adapter per activity, so every history dialog and refresh uses the same
	 * instance.
	 */
	public TextHistoryAdapter getAdapter()
	{
		if (customAdapter == null)
		{
			customAdapter = new TextHistoryAdapter();
		}

		return customAdapter;
	}

	/**
	 * Reads the shared lists from GlobalData rather than from this activity's fields, so it shows
	 * whatever the latest receive call stored.
	 */
	class TextHistoryAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return getGlobalData().textlistraw.size();
		}

		@Override
		public Object getItem(int position)
		{
			return getGlobalData().textlistraw.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (convertView == null)
			{
				final LayoutInflater layoutInflater = getLayoutInflater();
				convertView = layoutInflater.inflate(R.layout.text_dialog_items, null);
			}
			// Only row 0 carries the refresh button. Its label changes to "Refresh text history"
			// once any history details exist, and it re-fetches texts for selectednumber.
			if (position == 0)
			{
				Button btn = (Button) convertView.findViewById(R.id.refresh_texts_button);
				btn.setVisibility(View.VISIBLE);
				if (!getGlobalData().textlistdetails.isEmpty())
				{
					btn.setText("Refresh text history");
				}

				if (btn != null)
				{
					btn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							receiveTextsOnce(selectednumber);
						}
					});
				}

			}
			else
			{
				Button btn = (Button) convertView.findViewById(R.id.refresh_texts_button);
				btn.setVisibility(View.GONE);
			}

			// A row gets text and styling only when a details entry exists at its position, so the
			// placeholder row shows just the button.
			if (getGlobalData().textlistdetails.size() > position)
			{
				((TextView) convertView.findViewById(R.id.text1)).setText(getGlobalData().textlistraw.get(position));
				((TextView) convertView.findViewById(R.id.text2)).setText(getGlobalData().textlistdetails.get(position));
				// "sent" rows are right-aligned with a margin at the start and "received" rows
				// left-aligned with a margin at the end. Any other prefix only gets the middle
				// bubble.
				if (getGlobalData().textlistdetails.get(position).toLowerCase().startsWith("sent"))
				{
					((TextView) convertView.findViewById(R.id.text1)).setBackgroundResource(R.drawable.bubble_right);
					((TextView) convertView.findViewById(R.id.text1)).setTextColor(Color.WHITE);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.RIGHT;
					layoutParams.setMarginStart(40);
					((TextView) convertView.findViewById(R.id.text1)).setLayoutParams(layoutParams);
					((TextView) convertView.findViewById(R.id.text2)).setLayoutParams(layoutParams);
				}
				else if (getGlobalData().textlistdetails.get(position).toLowerCase().startsWith("received"))
				{
					((TextView) convertView.findViewById(R.id.text1)).setBackgroundResource(R.drawable.bubble_left);
					((TextView) convertView.findViewById(R.id.text1)).setTextColor(Color.BLACK);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.LEFT;
					layoutParams.setMarginEnd(40);
					((TextView) convertView.findViewById(R.id.text1)).setLayoutParams(layoutParams);
					((TextView) convertView.findViewById(R.id.text2)).setLayoutParams(layoutParams);
				}
				else
				{
					((TextView) convertView.findViewById(R.id.text1)).setBackgroundResource(R.drawable.bubble_middle);
					((TextView) convertView.findViewById(R.id.text1)).setTextColor(Color.WHITE);
				}
			}

			return convertView;
		}

		@Override
		public void notifyDataSetChanged()
		{

			super.notifyDataSetChanged();

		}

	}

	class PhoneNumberAdapter extends BaseAdapter
	{


		@Override
		public int getCount()
		{
			// Count and items come from the parallel number list filled by onTextStartBase.
			return phonelistraw.size();
		}

		@Override
		public Object getItem(int position)
		{
			return phonelistraw.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (convertView == null)
			{
				final LayoutInflater layoutInflater = getLayoutInflater();
				convertView = layoutInflater.inflate(R.layout.voip_dialog_call_items, null);
			}


			((TextView) convertView.findViewById(R.id.text1)).setText(phonelistraw.get(position));
			((TextView) convertView.findViewById(R.id.text2)).setText(phonelisttype.get(position));

			return convertView;
		}

	}


	public void receiveTextsOnce(String phone)
	{
		try
		{
			// An empty message body with the petition id and phone asks the server for the text
			// history of that number.
			TextModel textModel = new TextModel(getPetition().getId(), phone, "");
			// The request runs on a new thread and the result is delivered on the main thread;
			// synchronous failures while building it go to the catch below.
			lanromexApiService.getTexts(authenticationHeaderPreference.get(), DeviceInfoUtils.getIMEI(BasePetitionActivity.this), getPetition().getId(), textModel)
					.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((obj) -> onReceiveTextsSuccess(obj), (e) -> onReceiveTextsError(e));
		}
		catch (Exception ex)
		{
			LOGGER.error("Error in getting texts");
			ex.printStackTrace();
			notifyUser("Unable to retrieve texts");
		}

	}

	private void onReceiveTextsSuccess(TextReceiveModels messagesList) {
		LOGGER.debug("receiveTextsOnce API call successful");
		if (messagesList != null) {
			try {
				List<TextReceiveModel> messages = messagesList.getTexts();
				if (messages != null) {
					// Both shared lists are cleared before refilling, which also removes the
					// placeholder row, so the first message takes row 0 with the refresh button.
					getGlobalData().textlistraw.clear();
					getGlobalData().textlistdetails.clear();
					for (int i = 0; i < messages.size(); i++) {
						// Only "received" and "delivered" statuses are shown; messages with any
						// other status are dropped from the history.
						if (messages.get(i).getStatus().equalsIgnoreCase("received")) {
							getGlobalData().textlistraw.add(messages.get(i).getTextBody());
							getGlobalData().textlistdetails.add("Received " + messages.get(i).getDateSent());
						} else if (messages.get(i).getStatus().equalsIgnoreCase("delivered")) {
							getGlobalData().textlistraw.add(messages.get(i).getTextBody());
							getGlobalData().textlistdetails.add("Sent " + messages.get(i).getDateSent());
						}
					}

					// The adapter is notified after the lists are replaced, which redraws an open
					// history dialog.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getAdapter().notifyDataSetChanged();
						}
					});
				} else {
					notifyUser("No text history available");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void onReceiveTextsError(Throwable throwable) {
		notifyUser("Unable to receive texts");
		LOGGER.error(throwable.getMessage());
	}


	/**
	 * Requests a survey link for the subject. The result goes into the given edit text when text
	 * is non-null, or is texted to number when text is null.
	 */
	public void getSurveyLink(int scriptId, String interviewerUserName, String subjectJson, int subjectId, EditText text, String number) {
		try {
			GetSurveyLinkModel textModel = new GetSurveyLinkModel(scriptId, interviewerUserName, subjectJson, subjectId);
			// This request is authorized with oAuthTokenPreference, unlike the texting calls,
			// which use authenticationHeaderPreference.
			lanromexApiService.getSurveyLink(oAuthTokenPreference.get(), DeviceInfoUtils.getIMEI(BasePetitionActivity.this), textModel)
					.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((obj) -> onGetSurveyLinkSuccess(obj, text, number), (e) -> onGetSurveyLinkError(e));
		} catch (Exception ex) {
			LOGGER.error("Error in sending Text");
			ex.printStackTrace();
			notifyUser("Unable to send text");
		}
	}

	private void onGetSurveyLinkSuccess(ResponseBody response, EditText text, String number) {
		LOGGER.debug("GetSurveyLink API call successful");
		if (response != null) {
			try {
				String resulttext = response.string();
				// A body of five characters or fewer counts as no link. Otherwise the link is
				// built from a fixed prefix, the base URL character at index 8, a '-' and the
				// response body.
				if (resulttext.length()>5) {
					// With no edit text but a number, the link is sent as a text. With an edit
					// text, it is appended or fills an empty field. With neither, the user is told
					// the link cannot be shown.
					if (text==null && number !=null) {
						sendTextOnce(number, "https://surveylinks.example/survey/" + getGlobalData().getBaseUrl().charAt(8) + "-" + resulttext);
					}
					else if (text!=null) {
						if (text.getText() != null && !StringUtils.isNullOrEmpty(text.getText().toString())) {
							text.setText(text.getText() + " https://surveylinks.example/survey/" + getGlobalData().getBaseUrl().charAt(8) + "-" + resulttext);
						} else {
							text.setText("https://surveylinks.example/survey/" + getGlobalData().getBaseUrl().charAt(8) + "-" + resulttext);
						}
					}
					else {
						notifyUser("Unable to display survey link");
					}
				} else {
					notifyUser("Unable to retrieve survey link");
				}
			} catch (Exception ex) {
				String error = ex.getMessage();
				LOGGER.debug("GetSurveyLink API call exception after successful api: " + error);
				ex.printStackTrace();
			}
		} else {
			notifyUser("Unable to retrieve survey link");
		}
	}

	private void onGetSurveyLinkError(Throwable e) {
		notifyUser("Unable to retrieve survey link");
		LOGGER.error(e.getMessage());
	}


	public void sendTextOnce(String phone, String val)
	{
		try
		{
			// The petition id goes both in the model and as a separate request argument.
			TextModel textModel = new TextModel(getPetition().getId(), phone, val);
			lanromexApiService.sendText(authenticationHeaderPreference.get(), DeviceInfoUtils.getIMEI(BasePetitionActivity.this), getPetition().getId(), textModel)
					.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((obj) -> onSendTextSuccess(obj), (e) -> onSendTextError(e));
		}
		catch (Exception ex)
		{
			LOGGER.error("Error in sending Text");
			ex.printStackTrace();
			notifyUser("Unable to send text");
		}

	}

	private void onSendTextSuccess(ResponseBody obj)
	{
		LOGGER.debug("sendText API call successful");
		if (obj != null)
		{
			try
			{
				String str = obj.string();
				// A body that starts with "SM" and is longer than 10 characters counts as sent. A
				// body starting with "already sent" (any case) reports an earlier send, and
				// anything else is only logged.
				if (str.length() > 10 && str.startsWith("SM"))
				{
					notifyUser("Text successful");
				}
				else if(str.length() > 1 && str.toLowerCase().startsWith("already sent"))
				{
					notifyUser("Text sent previously");
				}
				else
				{
					LOGGER.debug("sendTextSuccess response body is invalid");
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}

	}

	private void onSendTextError(Throwable e)
	{
		notifyUser("Unable to send text");
		LOGGER.error(e.getMessage());
	}


	public void getAccessToken()
	{
		try
		{
			// Failures only reach the log; no message is shown to the user for the access token.
			lanromexApiService.getAccessToken(authenticationHeaderPreference.get(), DeviceInfoUtils.getIMEI(this), getPetition().getId())
					.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((obj) -> onGetAccessTokenSuccess(obj), (e) -> onGetAccessTokenError(e));
		}
		catch (Exception ex)
		{
			LOGGER.error("Error in retrieving VOIP accessToken");
			ex.printStackTrace();
		}
	}

	public boolean checkForActiveCall()
	{
		try
		{
			// True only while a stored call exists and its state is not DISCONNECTED; any
			// exception also gives false.
			if (getGlobalData().getActiveCall() != null)
			{
				if (getGlobalData().getActiveCall().getState() != Call.State.DISCONNECTED)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

	private void onGetAccessTokenSuccess(ResponseBody obj)
	{
		LOGGER.debug("accessToken API call successful");
		if (obj != null)
		{
			try
			{
				String str = obj.string();
				// The token is stored only when it is longer than 20 characters and contains none
				// of the characters < > ( ) ' or ". Otherwise the previous token in GlobalData is
				// kept.
				if (str.length() > 20 && !str.contains("<") && !str.contains(">") && !str.contains("(") && !str.contains(")") && !str.contains("'") && !str.contains("\""))
				{
					getGlobalData().setAccessToken(str);
				}
				else
				{
					LOGGER.debug("accessToken response body has invalid character");
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}

	}

	private void onGetAccessTokenError(Throwable e)
	{
		LOGGER.error(e.getMessage());
	}

	public Call getActiveCall()
	{
		return getGlobalData().getActiveCall();
	}

	public void setActiveCall(Call inCall)
	{
		getGlobalData().setActiveCall(inCall);
	}

	/**
	 * Stores the received notifications list in GlobalData and logs its contents.
	 * */
	public void setNotifications(Notifications allNotifications)
	{
		// Stored even when null, which clears the shared list; only the logging is skipped for
		// null.
		getGlobalData().setNotifications(allNotifications);

		if (allNotifications != null)
		{
			for (int y = 0; y < allNotifications.getNotifications().size(); y++)
			{
				Log.d("notificationslist id", String.valueOf(allNotifications.getNotifications().get(y).getId()));
				Log.d("notificationslist content", allNotifications.getNotifications().get(y).getContent());
			}
		}
	}
	public Notifications getNotifications()
	{
		return this.notificationsList;
	}

	/**
	 * Stores the response to a viewed notification in GlobalData so that other screens can read it.
	 * */
	public void setNotificationResponse(NotificationResponse response)
	{
		getGlobalData().setNotificationsResponse(response);
		if (response != null)
		{
			Log.d("notificationsresponse message", response.getNotificationResponseMessage());
			if (response.getNotificationResponseObject() != null)
			{
				Log.d("notificationsresponse id", String.valueOf(response.getNotificationResponseObject().getId()));
			}
		}
	}

	public NotificationResponse getNotificationResponse()
	{
		return this.notificationResponse;
	}


	/**
	 * Periodically updates the notifications list, or stops the updates when no credentials are stored.
	 */
	protected void UpdateNotifications()
	{
		// Missing credentials stop polling. If no poll was ever started, dispose throws on null
		// and the catch absorbs it.
		if (Strings.isEmpty(userPref.get()) || Strings.isEmpty(passPref.get()))
		{
			LOGGER.debug("Empty username or password. Notifications call stopped ");
			try
			{
				notificationsObservable.dispose();
				notificationsObservable = null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// interval emits its first tick after 15 minutes, not at once. retry resubscribes
			// after upstream errors, and map turns each tick into the notifications request
			// Observable, which onNotificationsAPIGetSuccess then subscribes to.
			try
			{
				// every 15 minutes
				notificationsObservable = Observable.interval(15, TimeUnit.MINUTES, Schedulers.io())
						.retry()
						.map((obj) -> lanromexApiService.getNotifications(authenticationHeaderPreference.get(), DeviceInfoUtils.getIMEI(BasePetitionActivity.this)))
						.subscribe((obj) -> onNotificationsAPIGetSuccess(obj), (e) -> onNotificationsAPIGetError(e));
			}
			catch (Exception ex)
			{
				LOGGER.error("UpdateNotifications", ex);
				ex.printStackTrace();
			}
		}
	}


	public void UpdateNotificationsOnce()
	{
		try
		{
			// A single fetch, used by onCreate when notifications are enabled.
			lanromexApiService.getNotifications(authenticationHeaderPreference.get(), DeviceInfoUtils.getIMEI(this))
					.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((obj) -> onNotificationsGetListSuccess(obj), (e) -> onNotificationsGetListError(e));
		}
		catch (Exception ex)
		{
			LOGGER.error("Error in updating notification status in UpdateNotificationsStatus");
			ex.printStackTrace();
		}
	}

	private void onNotificationsAPIGetSuccess(Observable<Notifications> notifications)
	{
		// Subscribes to the per-tick request built in UpdateNotifications, so each poll ends in
		// the same list handler as the one-time fetch.
		notifications.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((obj) -> onNotificationsGetListSuccess(obj), (e) -> onNotificationsGetListError(e));
	}

	private void onNotificationsGetListSuccess(Notifications notifications)
	{
		LOGGER.debug("Notifications recurring API call successful");
		setNotifications(notifications);
		getGlobalData().setNotifications(notifications);
	}

	private void onNotificationsAPIGetError(Throwable e)
	{
		// Errors are logged only while a network is available, so failures while offline are
		// silent.
		if (DeviceStateUtils.isNetworkAvailable(this))
		{
			LOGGER.error("onNotificationsAPIGetError", e);
		}
	}


	private void onNotificationsGetListError(Throwable e)
	{
		if (DeviceStateUtils.isNetworkAvailable(this))
		{
			LOGGER.error(e.getMessage());
		}
	}


	public Petition getPetition()
	{
		return getGlobalData().getPetition();
	}

	/**
	 * Synchronized with the other shared setters. Each question's restriction list is prepared
	 * before the petition is published to GlobalData, and a petition without a question list
	 * cannot be set.
	 */
	public synchronized void setPetition(Petition petition)
	{
		this.petition = petition;
		for (Question q : petition.getQuestions())
		{
			q.setRestrictionList();
		}
		getGlobalData().setPetition(petition);
	}


	public PetitionAnswers getPetitionAnswers()
	{
		return getGlobalData().getPetitionAnswers();
	}

	public void setPetitionAnswers(PetitionAnswers petitionAnswers)
	{
		getGlobalData().setPetitionAnswers(petitionAnswers);
	}

	public Subject getSubject()
	{
		return getPetitionAnswers().getSubject();
	}

	public void setSubject(Subject subject)
	{
		// The subject is attached before its null fields become empty strings; it is the same
		// object, so the answers see the normalized values.
		getPetitionAnswers().setSubject(subject);

		if(subject.getFirstName() == null)
		{
			subject.setFirstName("");
		}
		if(subject.getLastName() == null)
		{
			subject.setLastName("");
		}
		if(subject.getAddressLine1() == null)
		{
			subject.setAddressLine1("");
		}
		if(subject.getAddressLine2() == null)
		{
			subject.setAddressLine2("");
		}
		if(subject.getCity() == null)
		{
			subject.setCity("");
		}
		if(subject.getState() == null)
		{
			subject.setState("");
		}
		if(subject.getZip() == null)
		{
			subject.setZip("");
		}
		if(subject.getPhone() == null)
		{
			subject.setPhone("");
		}
		if(subject.getCellPhone() == null)
		{
			subject.setCellPhone("");
		}
		if(subject.getEmail() == null)
		{
			subject.setEmail("");
		}
		if(subject.getAge()== null)
		{
			subject.setAge("");
		}
		if(subject.getDOB() == null)
		{
			subject.setDOB("");
		}


		// Uses the cached petition, so the petition must already be loaded. The autofill loop
		// below then overwrites answers in the cached petitionAnswers field.
		getPetitionAnswers().mergeInAnswersAndSetIdFields(petition.getSubjectInformationQuestions(), subject);

		// Copy the subject's other autofill answers into the petition answers
		for (Question q : petition.getQuestions())
		{
			// A null result means the subject has no autofill value for that question, and any
			// existing answer is kept.
			SubjectAnswer answer = subject.getOtherAutofillAnswerTo(q);

			if (null != answer)
			{
				petitionAnswers.overwriteAnswer(answer);
			}
		}
	}

	public Cart getCart()
	{
		return getPetitionAnswers().getCart();
	}

	public void setCart(Cart cart)
	{
		getPetitionAnswers().setCart(cart);
	}

	public Appointment getAppointment()
	{
		return getPetitionAnswers().getAppointment();
	}

	public void setAppointment(Appointment appointment)
	{
		getPetitionAnswers().setAppointment(appointment);
	}

	/**
	 * Synchronized like setPetition; updates both the cached field and GlobalData.
	 */
	public synchronized void setAppointmentCalendar(AppointmentCalendar appointmentCalendar)
	{
		this.appointmentCalendar = appointmentCalendar;
		getGlobalData().setAppointmentCalendar(appointmentCalendar);
	}

	public AppointmentCalendar getAppointmentCalendar()
	{
		return getGlobalData().getAppointmentCalendar();
	}

	public void clearAllAnswers()
	{
		getGlobalData().clearPetitionAnswers();
	}

	public Walklist getWalklist()
	{
		return getGlobalData().getWalkListFromDatabase();
	}

	/**
	 * True only when a walklist is stored and it is not empty.
	 */
	public boolean isWalklistAssigned()
	{
		Walklist walklist = getWalklist();
		return walklist!=null && !walklist.isEmpty();
	}

	public LocationList getLocationlist()
	{
		return getGlobalData().getLocationList();
	}

	public synchronized void setLocationlist(LocationList locationList)
	{
		getGlobalData().setLocationList(locationList);
	}

	public synchronized void setWalklist(Walklist walklist)
	{
	}

	public boolean startFirstActivity()
	{
		isFirstActivity = true;
		return startFirstActivity(null);
	}

	/**
	 * Starts the entry screen with CLEAR_TOP, so when that screen is already in the back stack the
	 * screens above it are finished. Returns false only when no petition can be found.
	 */
	public boolean startFirstActivity(Subject selectedSubject)
	{
		isFirstActivity = true;

		Class<? extends Activity> activityClass = getFirstActivity(selectedSubject);
		if (activityClass != null)
		{
			// The subject is passed as SELECTED_SUBJECT_EXTRA only when it is valid and either has
			// a location in a location-list petition or belongs to an assigned walklist; otherwise
			// the screen starts without it.
			if (selectedSubject != null && selectedSubject.isValid())
			{
				if (petition.isLocationList() && selectedSubject.getLocation() != null)
				{
					Pair<String, Subject> param = new Pair<String, Subject>("SELECTED_SUBJECT_EXTRA", selectedSubject);
					Intent intent = new Intent(this, activityClass);
					intent.putExtra(param.first, param.second);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(intent);
				}
				else if (petition.isWalklist() && isWalklistAssigned())
				{
					Pair<String, Subject> param = new Pair<String, Subject>("SELECTED_SUBJECT_EXTRA", selectedSubject);
					Intent intent = new Intent(this, activityClass);
					intent.putExtra(param.first, param.second);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(this, activityClass);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(intent);
				}
			}
			else
			{
				Intent intent = new Intent(this, activityClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
			}
			return true;
		}

		return false;
	}

	/**
	 * Loads the petition from GlobalData when the field is empty; false means no petition is
	 * available anywhere.
	 */
	public boolean initPetition()
	{
		Context context = this.getApplicationContext();

		if (petition == null)
		{
			petition = getPetition();
		}

		if (petition == null)
		{
			LOGGER.error("Petition is empty: unable to get questions!");
			return false;
		}

		return true;
	}

	/**
	 * Priority order: a location-list petition with a loaded list goes to the walklist screen when
	 * a subject is given and to the location list otherwise; a walklist petition goes to the
	 * walklist; a petition with a COLLECTED question goes to the counter; anything else goes to
	 * the question screen.
	 */
	public Class<? extends Activity> getFirstActivity(Subject selectedSubject)
	{
		Context context = this.getApplicationContext();

		if (petition == null)
		{
			petition = getPetition();
		}

		if (petition == null)
		{
			LOGGER.error("Petition is empty: unable to get questions!");
			return null;
		}

		// A location-list petition whose list is not loaded falls through to the walklist and
		// later checks.
		if (petition.isLocationList() && getGlobalData().getLocationList() != null)
		{
			if (selectedSubject != null)
			{
				return ClassRetriever.getWalklistActivity(context);
			}
			else
			{
				return ClassRetriever.getLocationListActivity(context);
			}
		}
		else if (petition.isWalklist())
		{
			return ClassRetriever.getWalklistActivity(context);
		}
		else if (petition.getQuestionWithVarName("COLLECTED") != null)
		{
			return ClassRetriever.getCounterActivity(context);
		}
		else
		{
			petition.getSubjectInformationQuestions();
			return ClassRetriever.getQuestionActivity(context);
		}
	}

	// -----------------------Image Picture Processing Methods------------------
	public Bitmap readScaledPhoto(String photoPath)
	{
		// Empty or null paths return null without touching the file system.
		if (Strings.isEmpty(photoPath))
		{
			return null;
		}

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// The first decode reads only the bounds into the options and allocates no pixels.
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(photoPath, bmpFactoryOptions);

		// The sample size is the smaller of width/1296 and height/968. For a 5184x3888 photo both
		// give 4, so about 1296x972 is decoded. The decoder rounds other values down to a power of
		// two, and values of 1 or less, such as 0 for small photos, mean full size.
		int inSampleSizeWidth = bmpFactoryOptions.outWidth / 1296;
		int inSampleSizeHeight = bmpFactoryOptions.outHeight / 968;

		int bmpFactorySampleSize = Math.min(inSampleSizeWidth, inSampleSizeHeight);

		bmpFactoryOptions.inJustDecodeBounds = false;
		bmpFactoryOptions.inSampleSize = bmpFactorySampleSize;
		bmpFactoryOptions.inPurgeable = true;

		bmp = BitmapFactory.decodeFile(photoPath, bmpFactoryOptions);

		return bmp;
	}

	/**
	 * Deletes every entry of the temporary output directory.
	 */
	protected void deleteOldFiles()
	{
		File[] oldFiles = getOutputDirectory().listFiles();
		for (File oldFile : oldFiles)
		{
			oldFile.delete();
		}
	}

	protected File createImageFile() throws IOException
	{
		// Names follow yyyyMMdd_HHmmss plus "_.jpg". Two calls within the same second give the
		// same name, and createNewFile then leaves the existing file in place.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = timeStamp + "_";

		File storageDir = getOutputDirectory();
		File image = new File(storageDir.getAbsolutePath(), imageFileName + JPG);
		image.createNewFile();

		return image;
	}

	/**
	 * Creates the temporary directory on first use, so callers always get a directory path.
	 */
	private File getOutputDirectory()
	{
		String dirPath = getGlobalData().getTMPDirectory() + File.separator;
		File dir = new File(dirPath);
		if (!dir.exists())
		{
			dir.mkdirs();
		}

		return dir;
	}

	// ------------------------- Date methods --------------------

	protected void addDateAnswer(int viewId, String questionVarName)
	{
		// The view must be a TextView holding three dash-separated integers; the result's middle
		// value is already zero-based.
		View view = findViewById(viewId);
		int[] ymd = getDateFromView(view);
		addDateAnswer(ymd[0], ymd[1], ymd[2], questionVarName);
	}

	protected void addDateAnswer(int year, int month, int day, String questionVarName)
	{
		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return;
		}
		// Stores the formatted date as the answer, replacing any earlier answer to the same
		// question.
		SubjectAnswer answer = new SubjectAnswer(question.getId(), Dates.getFormattedDate(year, month, day));
		petitionAnswers.overwriteAnswer(answer);
	}

	protected int[] getDateFromView(View view)
	{
		TextView textView = (TextView) view;
		String text = textView.getText().toString();
		// Only exactly three parts are parsed; any other text yields the fixed default of year
		// 1995, month index 0 and day 1. Non-numeric parts throw NumberFormatException.
		String[] values = text.split("-");
		if (values.length == 3)
		{
			// The middle value drops by one, so a month written as 7 becomes 6, matching
			// Calendar's zero-based months.
			return new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1]) - 1, Integer.parseInt(values[2])};
		}
		return new int[]{1995, 0, 1};
	}

	// -------------------------- Text methods --------------------

	protected boolean addTextAnswer(int resId, String questionVarName)
	{
		TextView textView = (TextView) findViewById(resId);

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		String answerString = textView.getText().toString();
		if (answerString == null)
		{
			LOGGER.warn("Text view is empty for question with varname: " + questionVarName);
			return false;
		}
		// Empty text removes any existing answer and still returns true, so a cleared field also
		// clears the stored answer.
		if (Strings.isEmpty(answerString))
		{
			LOGGER.warn("Text view is empty for question with varname: " + questionVarName + " removing existing answer if any");	
			petitionAnswers.removeAnswer(question);
			return true;
		}

		SubjectAnswer answer = new SubjectAnswer(question.getId(), answerString);
		petitionAnswers.overwriteAnswer(answer);
		return true;
	}

	protected boolean setTextAnswerToTextField(int resId, String questionVarName)
	{
		TextView textView = (TextView) findViewById(resId);
		// The field is cleared first, so on every false return it is left empty rather than
		// showing stale text.
		textView.setText("");

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		SubjectAnswer answer = petitionAnswers.getAnswerTo(question);
		if (answer == null)
		{
			LOGGER.warn("No answer found for question with varname: " + questionVarName);
			return false;
		}

		String answerText = answer.getStringAnswer();
		if (answerText == null || Strings.isEmpty(answerText))
		{
			LOGGER.warn("Answer is empty for question with varname: " + questionVarName);
			return false;
		}

		textView.setText(answerText);
		return true;
	}

	// ------------------------------- YesNo methods -------------------------

	protected boolean addYesNoAnswer(Boolean answerValue, String questionVarName)
	{
		// Returns false, without writing, when the question is missing, is not TRUEFALSE or has a
		// negative id.
		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.error("Question with varname " + questionVarName + " was not found.");
			return false;
		}

		if (Question.Type.TRUEFALSE != question.getType())
		{
			LOGGER.error("Question with varname " + questionVarName + " is not YesNo type.");
			return false;
		}

		int questionId = question.getId();
		if (questionId < 0)
		{
			LOGGER.error("Question with varname " + questionVarName + " has wrong Id = " + questionId);
			return false;
		}

		SubjectAnswer answer = new SubjectAnswer(questionId, answerValue.booleanValue());
		petitionAnswers.overwriteAnswer(answer);
		return true;
	}

	protected boolean addYesNoAnswerFromCheckBoxWithTagFromGroupView(ViewGroup rootView, String questionVarName)
	{
		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.error("Question with varname " + questionVarName + " was not found.");
			return false;
		}

		if (Question.Type.TRUEFALSE != question.getType())
		{
			LOGGER.error("Question with varname " + questionVarName + " is not YesNo type.");
			return false;
		}

		int questionId = question.getId();
		if (questionId < 0)
		{
			LOGGER.error("Question with varname " + questionVarName + " has wrong Id = " + questionId);
			return false;
		}

		// findViewWithTag compares with equals, so the checkbox's tag must be an Integer equal to
		// the question id.
		View view = rootView.findViewWithTag(questionId);
		if (view == null)
		{
			LOGGER.error("View with tag " + questionId + " was not found.");
			return false;
		}

		if (!CheckBox.class.isInstance(view))
		{
			LOGGER.error("View with tag " + questionId + " is not checkbox.");
			return false;
		}

		CheckBox checkBox = (CheckBox) view;
		boolean isAnswerTrue = checkBox.isChecked();

		SubjectAnswer answer = new SubjectAnswer(questionId, isAnswerTrue);
		petitionAnswers.overwriteAnswer(answer);
		return true;
	}

	protected boolean setYesNoAnswerToCheckBoxWithTagFromGroupView(ViewGroup rootView, String questionVarName)
	{
		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("Question with varname " + questionVarName + " was not found");
			return false;
		}

		if (Question.Type.TRUEFALSE != question.getType())
		{
			LOGGER.warn("Question with varname " + questionVarName + " is not YesNo type.");
			return false;
		}

		int questionId = question.getId();
		if (questionId < 0)
		{
			LOGGER.warn("Question with varname " + questionVarName + " has wrong Id = " + questionId);
			return false;
		}

		View view = rootView.findViewWithTag(questionId);
		if (view == null)
		{
			LOGGER.warn("View with tag " + questionId + " was not found.");
			return false;
		}

		if (!CheckBox.class.isInstance(view))
		{
			LOGGER.warn("View with tag " + questionId + " is not checkbox.");
			return false;
		}

		CheckBox checkBox = (CheckBox) view;
		// Unchecked first, so every false return leaves the box unchecked.
		checkBox.setChecked(false);

		SubjectAnswer answer = petitionAnswers.getAnswerTo(question);
		if (answer == null)
		{
			LOGGER.warn("Question with varname " + questionVarName + " has no answer.");
			return false;
		}

		int answerId = answer.getAnswerId();
		// Answer id 1 means yes, 0 means no
		if (1 == answerId)
		{
			checkBox.setChecked(true);
			return true;
		}
		else if (0 == answerId)
		{
			checkBox.setChecked(false);
			return true;
		}

		LOGGER.error("Subject answer contains wrong id = " + answerId + " for quesiton with varname " + questionVarName);
		return false;
	}

	protected boolean addYesNoAnswerFromRadioGroup(int resId, String questionVarName)
	{
		// When neither radio button is checked, nothing is written and any existing answer stays.
		SubjectAnswer answer = getYesNoAnswer(resId, questionVarName);
		if (answer == null)
		{
			LOGGER.warn("No answer found for question with varname: " + questionVarName);
			return false;
		}

		petitionAnswers.overwriteAnswer(answer);
		return true;
	}

	protected boolean setSelectedRadioButtonByYesNoAnswer(int resId, String questionVarName)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(resId);
		// clearCheck runs first, so any false return leaves no button selected.
		radioGroup.clearCheck();

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		SubjectAnswer answer = petitionAnswers.getAnswerTo(question);
		if (answer == null)
		{
			LOGGER.warn("No answer found for question with varname: " + questionVarName);
			return false;
		}

		int answerId = answer.getAnswerId();
		// Answer id 1 selects true_radio and 0 selects false_radio; any other id is logged and
		// leaves the group empty.
		if (1 == answerId)
		{
			radioGroup.check(R.id.true_radio);
			return true;
		}
		else if (0 == answerId)
		{
			radioGroup.check(R.id.false_radio);
			return true;
		}

		LOGGER.error("Subject answer contains wrong id = " + answerId + " for quesiton with varname " + questionVarName);
		return false;
	}

	protected boolean addCheckboxAnswer(int resId, String questionVarName)
	{
		CheckBox checkBox = (CheckBox) findViewById(resId);
		boolean isAnswerTrue = checkBox.isChecked();

		// Unlike addYesNoAnswer, this does not check the question type or id before writing.
		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		SubjectAnswer answer = new SubjectAnswer(question.getId(), isAnswerTrue);
		petitionAnswers.overwriteAnswer(answer);
		return true;
	}

	protected SubjectAnswer getYesNoAnswer(int resId, String questionVarName)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(resId);
		return getYesNoAnswer(radioGroup, questionVarName);
	}

	protected SubjectAnswer getYesNoAnswer(RadioGroup radioGroup, String questionVarName)
	{
		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return null;
		}

		SubjectAnswer answer = new SubjectAnswer();
		answer.setQuestionId(question.getId());

		// getCheckedRadioButtonId returns -1 when nothing is checked, which like any id other than
		// the two yes/no buttons gives null.
		int radioButtonId = radioGroup.getCheckedRadioButtonId();

		if (radioButtonId == R.id.true_radio)
		{
			answer.setAnswerId(1);
		}
		else if (radioButtonId == R.id.false_radio)
		{
			answer.setAnswerId(0);
		}
		else
		{
			return null;
		}

		return answer;
	}

	// --------------------- Picture methods ------------------------

	protected boolean addPictureAnswer(String photoPath, String questionVarName)
	{
		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		if (photoPath == null || Strings.isEmpty(photoPath))
		{
			LOGGER.warn("photoPath is empty for question with varname: " + questionVarName);
			return false;
		}

		SubjectAnswer answer = new SubjectAnswer();
		answer.setQuestionId(question.getId());
		// Only the photo path is stored on the answer here.
		answer.setPictureAnswerPlaceholder(photoPath);
		petitionAnswers.overwriteAnswer(answer);
		return true;
	}

	// ------------------------- Spinner methods ---------------------

	protected boolean addTextAnswerFromSpinner(int resId, String questionVarName, Map<String, String> titlesToAnswersMap)
	{
		Spinner spinner = (Spinner) findViewById(resId);

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		// The selected item's text is looked up in titlesToAnswersMap, and a title with no
		// non-empty mapping writes nothing.
		String selectedItemTitle = spinner.getSelectedItem().toString();

		String answerToSelectedItemTitle = titlesToAnswersMap.get(selectedItemTitle);
		if (answerToSelectedItemTitle == null || Strings.isEmpty(answerToSelectedItemTitle))
		{
			LOGGER.error("No string answer in titlesToAnswersMap for item title: " + selectedItemTitle);
			return false;
		}

		SubjectAnswer answer = new SubjectAnswer(question.getId(), answerToSelectedItemTitle);
		petitionAnswers.overwriteAnswer(answer);
		return true;
	}

	protected boolean setSpinnerSelectedItemByTextAnswer(int resId, String questionVarName, Map<String, String> titlesToAnswersMap)
	{
		Spinner spinner = (Spinner) findViewById(resId);
		// The selection is reset to position 0 first, so any false return leaves the first item
		// selected.
		spinner.setSelection(0);

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		SubjectAnswer answer = petitionAnswers.getAnswerTo(question);
		if (answer == null)
		{
			LOGGER.warn("No answer found for question with varname: " + questionVarName);
			return false;
		}

		String answerText = answer.getStringAnswer();
		if (answerText == null || Strings.isEmpty(answerText))
		{
			LOGGER.warn("No text answer found for question with varname: " + questionVarName);
			return false;
		}

		String titleToAnswerText = null;
		// Reverse lookup from answer to title: with entries Male to M and Female to F, a stored
		// answer F gives the title Female. If several titles share an answer, the map's iteration
		// order decides.
		for (Map.Entry<String, String> titleToAnswerEntry : titlesToAnswersMap.entrySet())
		{
			if (titleToAnswerEntry.getValue().equals(answerText))
			{
				titleToAnswerText = titleToAnswerEntry.getKey();
				break;
			}
		}

		if (titleToAnswerText == null || Strings.isEmpty(titleToAnswerText))
		{
			LOGGER.warn("No title found for answer: " + answerText);
			return false;
		}

		int selectedItemId = -1;
		SpinnerAdapter adapter = spinner.getAdapter();
		// The title is matched against each adapter item's toString, and the first equal position
		// is selected.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (titleToAnswerText.equals(adapter.getItem(i).toString()))
			{
				selectedItemId = i;
				break;
			}
		}

		if (selectedItemId < 0)
		{
			LOGGER.error("No item found for answer with title: " + titleToAnswerText);
			return false;
		}

		spinner.setSelection(selectedItemId);
		return true;
	}

	// ------------------------------RadioGroup methods -------------------

	protected boolean addTextAnswerFromRadioGroup(int resId, String questionVarName, Map<Integer, String> idsToAnswersMap)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(resId);

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		// -1 means no button is checked.
		int radioButtonId = radioGroup.getCheckedRadioButtonId();
		if (radioButtonId < 0)
		{
			LOGGER.warn("No selected radio button for question with varname: " + questionVarName);
			return false;
		}

		// The map is keyed by radio button view id and gives the text to store.
		String mappedAnswerString = idsToAnswersMap.get(radioButtonId);
		if (mappedAnswerString == null || Strings.isEmpty(mappedAnswerString))
		{
			LOGGER.error("No string answer in idsToAnswersMap for RadioButton id = " + radioButtonId);
			return false;
		}

		SubjectAnswer answer = new SubjectAnswer(question.getId(), mappedAnswerString);
		petitionAnswers.overwriteAnswer(answer);
		return true;
	}

	protected boolean setSelectedRadioButtonByTextAnswer(int radioGroupId, String questionVarName, Map<Integer, String> idsToAnswersMap)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(radioGroupId);
		// Cleared first so that any false return leaves nothing checked.
		radioGroup.clearCheck();

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		SubjectAnswer answer = petitionAnswers.getAnswerTo(question);
		if (answer == null)
		{
			LOGGER.warn("No answer found for question with varname: " + questionVarName);
			return false;
		}

		String answerText = answer.getStringAnswer();
		if (answerText == null || Strings.isEmpty(answerText))
		{
			LOGGER.warn("No text answer found for question with varname: " + questionVarName);
			return false;
		}

		int selectedRadioButtonId = -1;
		// The first entry whose text equals the stored answer (case-sensitive) gives the view id
		// to check.
		for (Map.Entry<Integer, String> idsToAnswersEntry : idsToAnswersMap.entrySet())
		{
			if (idsToAnswersEntry.getValue().equals(answerText))
			{
				selectedRadioButtonId = idsToAnswersEntry.getKey();
				break;
			}
		}

		if (selectedRadioButtonId < 0)
		{
			LOGGER.error("No radio button id found for answer: " + answerText);
			return false;
		}

		RadioButton button = (RadioButton) radioGroup.findViewById(selectedRadioButtonId);
		if (button == null)
		{
			LOGGER.error("No radio button found for item id = " + selectedRadioButtonId);
			return false;
		}

		button.setChecked(true);
		return true;
	}

	protected boolean addStandardAnswerFromRadioGroupByAnswerString(int radioGroupId, String questionVarName, Map<Integer, String> idsToStringAnswersMap)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(radioGroupId);

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		List<QuestionAnswer> questionAnswers = question.getAnswers();
		if (questionAnswers == null)
		{
			LOGGER.warn("No answers for question with varname: " + questionVarName);
			return false;
		}

		int radioButtonId = radioGroup.getCheckedRadioButtonId();
		if (radioButtonId < 0)
		{
			LOGGER.warn("No selected radio button for question with varname: " + questionVarName);
			return false;
		}

		// The view id maps to a text that is matched against each QuestionAnswer value without
		// regard to case; the first match becomes the stored answer.
		String mappedAnswerStringValue = idsToStringAnswersMap.get(radioButtonId);
		if (mappedAnswerStringValue == null || Strings.isEmpty(mappedAnswerStringValue))
		{
			LOGGER.error("No string answer in idsToStringAnswersMap for RadioButton id = " + radioButtonId);
			return false;
		}

		QuestionAnswer selectedAnswer = null;
		for (QuestionAnswer questionAnswer : questionAnswers)
		{
			if (questionAnswer.getValue().equalsIgnoreCase(mappedAnswerStringValue))
			{
				selectedAnswer = questionAnswer;
				break;
			}
		}

		if (selectedAnswer == null)
		{
			LOGGER.error("No question answer found for string answer = " + mappedAnswerStringValue);
			return false;
		}

		SubjectAnswer answer = new SubjectAnswer(selectedAnswer);
		petitionAnswers.overwriteAnswer(answer);
		return true;
	}

	protected boolean addAnswersToRadioGroupFromStandardQuestionUsingTag(int radioGroupId, String questionVarName)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(radioGroupId);
		// Existing buttons are removed, so each call rebuilds the group from the question's
		// answers.
		radioGroup.removeAllViews();

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.error("No question in petition with varname: " + questionVarName);
			return false;
		}

		List<QuestionAnswer> answers = question.getAnswers();
		if (answers == null)
		{
			LOGGER.error("No answers for question with varname: " + questionVarName);
			return false;
		}

		for (QuestionAnswer answer : answers)
		{
			int id = answer.getId();
			if (id < 0)
			{
				LOGGER.error("Answer has wrong Id = " + id + " for question with varname: " + questionVarName);
				continue;
			}

			// The label is the answer's name, or its value when the name is empty; answers with a
			// negative id or no label are skipped, and the method still returns true.
			String answerText = answer.getName();
			if (answerText == null || Strings.isEmpty(answerText))
			{
				answerText = answer.getValue();
			}

			if (answerText == null || Strings.isEmpty(answerText))
			{
				LOGGER.error("Answer with Id = " + id + " has no name or value for question with varname: " + questionVarName);
				continue;
			}

			// The buttons get no explicit id; RadioGroup assigns a generated one when a child
			// without an id is added, which is what makes getCheckedRadioButtonId work for them.
			RadioButton radioButton = new RadioButton(this);
			radioButton.setText(answerText);
			// The tag holds the QuestionAnswer id; addStandardAnswerFromRadioGroupUsingTag and
			// setSelectedRadioButtonUsingStandardAnswerByTag read it back.
			radioButton.setTag(Integer.valueOf(id));
			radioGroup.addView(radioButton);
		}

		return true;
	}

	protected boolean addAnswersToRadioGroupFromStandardQuestionUsingTagWithCustomLayout(int radioGroupId, String questionVarName, int answerLayoutId)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(radioGroupId);
		radioGroup.removeAllViews();

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.error("No question in petition with varname: " + questionVarName);
			return false;
		}

		List<QuestionAnswer> answers = question.getAnswers();
		if (answers == null)
		{
			LOGGER.error("No answers for question with varname: " + questionVarName);
			return false;
		}

		for (QuestionAnswer answer : answers)
		{
			int id = answer.getId();
			if (id < 0)
			{
				LOGGER.error("Answer has wrong Id = " + id + " for question with varname: " + questionVarName);
				continue;
			}

			String answerText = answer.getName();
			if (answerText == null || Strings.isEmpty(answerText))
			{
				answerText = answer.getValue();
			}

			if (answerText == null || Strings.isEmpty(answerText))
			{
				LOGGER.error("Answer with Id = " + id + " has no name or value for question with varname: " + questionVarName);
				continue;
			}

			RadioButton radioButton;
			// A positive layout id is inflated for each answer, and that layout's root view must
			// be a RadioButton; otherwise a plain RadioButton is created.
			if (answerLayoutId > 0)
			{
				radioButton = (RadioButton) getLayoutInflater().inflate(answerLayoutId, null);
			}
			else
			{
				radioButton = new RadioButton(this);
			}

			radioButton.setText(answerText);
			radioButton.setTag(Integer.valueOf(id));
			radioGroup.addView(radioButton);
		}

		return true;
	}

	protected boolean addStandardAnswerFromRadioGroupUsingTag(int radioGroupId, String questionVarName)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(radioGroupId);

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		List<QuestionAnswer> answers = question.getAnswers();
		if (answers == null)
		{
			LOGGER.warn("No answers for question with varname: " + questionVarName);
			return false;
		}

		int selectedButtonId = radioGroup.getCheckedRadioButtonId();
		if (selectedButtonId < 0)
		{
			LOGGER.warn("No selected radio button for question with varname: " + questionVarName);
			return false;
		}

		RadioButton button = (RadioButton) radioGroup.findViewById(selectedButtonId);
		if (button == null)
		{
			LOGGER.warn("No selected radio button for question with varname: " + questionVarName);
			return false;
		}

		// Reads the Integer tag set when the group was built and matches it against the question's
		// answer ids.
		Integer selectedAnswerId = (Integer) button.getTag();
		if (selectedAnswerId == null)
		{
			LOGGER.warn("Selected radio button has not Tag for question with varname: " + questionVarName);
			return false;
		}

		QuestionAnswer selectedAnswer = null;
		for (QuestionAnswer answer : answers)
		{
			if (answer.getId() == selectedAnswerId.intValue())
			{
				selectedAnswer = answer;
				break;
			}
		}

		if (selectedAnswer == null)
		{
			LOGGER.error("No question answer found for answer with id = " + selectedAnswerId);
			return false;
		}

		SubjectAnswer answer = new SubjectAnswer(selectedAnswer);
		petitionAnswers.overwriteAnswer(answer);
		return true;
	}

	protected boolean setSelectedRadioButtonUsingStandardAnswerByTag(int radioGroupId, String questionVarName)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(radioGroupId);
		radioGroup.clearCheck();

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		SubjectAnswer answer = petitionAnswers.getAnswerTo(question);
		if (answer == null)
		{
			LOGGER.warn("No answer found for question with varname: " + questionVarName);
			return false;
		}

		int answerId = answer.getAnswerId();
		// -1 means the stored answer has no answer id.
		if (-1 == answerId)
		{
			LOGGER.error("No answer id found for question with varname: " + questionVarName);
			return false;
		}

		// The int is boxed to an Integer and compared with equals, so it matches the tags set when
		// the group was built.
		RadioButton button = (RadioButton) radioGroup.findViewWithTag(answerId);
		if (button == null)
		{
			LOGGER.error("No radio button found for tag = " + answerId);
			return false;
		}

		button.setChecked(true);
		return true;
	}

	protected boolean addStandardAnswerFromRadioGroupByAnswerId(int radioGroupId, String questionVarName, Map<Integer, Integer> idsToAnswersIdsMap)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(radioGroupId);

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		List<QuestionAnswer> answers = question.getAnswers();
		if (answers == null)
		{
			LOGGER.warn("No answers for question with varname: " + questionVarName);
			return false;
		}

		int radioButtonId = radioGroup.getCheckedRadioButtonId();
		if (radioButtonId < 0)
		{
			LOGGER.warn("No selected radio button for question with varname: " + questionVarName);
			return false;
		}

		// The map goes from radio button view id to QuestionAnswer id.
		Integer mappedAnswerIdValue = idsToAnswersIdsMap.get(radioButtonId);
		if (mappedAnswerIdValue == null)
		{
			LOGGER.error("No answer id found in idsToAnswersIdsMap for RadioButton id = " + radioButtonId);
			return false;
		}

		QuestionAnswer selectedAnswer = null;
		for (QuestionAnswer questionAnswer : answers)
		{
			if (questionAnswer.getId() == mappedAnswerIdValue.intValue())
			{
				selectedAnswer = questionAnswer;
				break;
			}
		}

		if (selectedAnswer == null)
		{
			LOGGER.error("No question answer found for answer with id = " + mappedAnswerIdValue);
			return false;
		}

		SubjectAnswer answer = new SubjectAnswer(selectedAnswer);
		petitionAnswers.overwriteAnswer(answer);
		return true;
	}

	protected boolean setSelectedRadioButtonUsingStandardAnswerByAnswerString(int radioGroupId, String questionVarName, Map<Integer, String> idsToStringAnswersMap)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(radioGroupId);
		radioGroup.clearCheck();

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		SubjectAnswer answer = petitionAnswers.getAnswerTo(question);
		if (answer == null)
		{
			LOGGER.warn("No answer found for question with varname: " + questionVarName);
			return false;
		}

		// Chain: stored answer id, then that QuestionAnswer's value, then the view id whose mapped
		// text equals that value ignoring case, then check that button.
		int answerId = answer.getAnswerId();
		if (-1 == answerId)
		{
			LOGGER.error("No answer id found for question with varname: " + questionVarName);
			return false;
		}

		List<QuestionAnswer> answers = question.getAnswers();
		if (answers == null)
		{
			LOGGER.error("No answers for question with varname: " + questionVarName);
			return false;
		}

		String stringAnswer = null;
		for (QuestionAnswer a : answers)
		{
			if (a.getId() == answerId)
			{
				stringAnswer = a.getValue();
				break;
			}
		}

		if (stringAnswer == null)
		{
			LOGGER.error("No answer string found for question with varname: " + questionVarName);
			return false;
		}

		int selectedRadioButtonId = -1;
		for (Map.Entry<Integer, String> idsToStringAnswersEntry : idsToStringAnswersMap.entrySet())
		{
			if (idsToStringAnswersEntry.getValue().equalsIgnoreCase(stringAnswer))
			{
				selectedRadioButtonId = idsToStringAnswersEntry.getKey();
				break;
			}
		}

		if (selectedRadioButtonId < 0)
		{
			LOGGER.error("No radio button id found for answer: " + stringAnswer);
			return false;
		}

		RadioButton button = (RadioButton) radioGroup.findViewById(selectedRadioButtonId);
		if (button == null)
		{
			LOGGER.error("No radio button found for item id = " + selectedRadioButtonId);
			return false;
		}

		button.setChecked(true);
		return true;
	}

	protected boolean setSelectedRadioButtonUsingStandardAnswerByAnswerId(int radioGroupId, String questionVarName, Map<Integer, Integer> idsToAnswerIdsMap)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(radioGroupId);
		radioGroup.clearCheck();

		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		SubjectAnswer answer = petitionAnswers.getAnswerTo(question);
		if (answer == null)
		{
			LOGGER.warn("No answer found for question with varname: " + questionVarName);
			return false;
		}

		int answerId = answer.getAnswerId();
		if (-1 == answerId)
		{
			LOGGER.error("No answer id found for question with varname: " + questionVarName);
			return false;
		}

		int selectedRadioButtonId = -1;
		// Reverse lookup from answer id to view id; the first matching entry wins.
		for (Map.Entry<Integer, Integer> idsToAnswerIdsEntry : idsToAnswerIdsMap.entrySet())
		{
			if (idsToAnswerIdsEntry.getValue().intValue() == answerId)
			{
				selectedRadioButtonId = idsToAnswerIdsEntry.getKey();
				break;
			}
		}

		if (selectedRadioButtonId < 0)
		{
			LOGGER.error("No radio button id found for answer with id = " + answerId);
			return false;
		}

		RadioButton button = (RadioButton) radioGroup.findViewById(selectedRadioButtonId);
		if (button == null)
		{
			LOGGER.error("No radio button found for item id = " + selectedRadioButtonId);
			return false;
		}

		button.setChecked(true);
		return true;
	}

	/**
	 * True whenever an answer object exists, even if its text is empty.
	 */
	protected boolean isAnswerExist(String questionVarName)
	{
		Question question = petition.getQuestionWithVarName(questionVarName);
		if (question == null)
		{
			LOGGER.warn("No question in petition with varname: " + questionVarName);
			return false;
		}

		SubjectAnswer answer = petitionAnswers.getAnswerTo(question);
		if (answer == null)
		{
			LOGGER.warn("No answer found for question with varname: " + questionVarName);
			return false;
		}

		return true;
	}

	protected void clearEditTextViews(ViewGroup parentViewGroup)
	{
		// Walks the tree depth first. EditText is tested before ViewGroup, so an EditText's own
		// children are not searched, and only EditText contents are cleared.
		for (int i = 0; i < parentViewGroup.getChildCount(); i++)
		{
			View view = parentViewGroup.getChildAt(i);
			if (view instanceof EditText)
			{
				((EditText) view).setText("");
			}
			else if (view instanceof ViewGroup)
			{
				ViewGroup childViewGroup = (ViewGroup) view;
				if (childViewGroup.getChildCount() > 0)
				{
					clearEditTextViews(childViewGroup);
				}
			}
		}
	}

	public KnockEvent addBatteryInfoToKnock(KnockEvent ke)
	{
		// Adds event info built from the last known GPS location and the current battery state,
		// then returns the same KnockEvent object.
		ke.addEventInfo(getGlobalData().getEventInfo((LocationProcessor.getLastKnownGpsLocation(getApplicationContext())), new BatteryPerformance(this)));
		return ke;
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	protected void onTally()
	{
		// Without a network the tally screen is not opened, and the user gets a notice instead.
		if (DeviceStateUtils.isNetworkAvailable(this))
		{
			Intent intent = new Intent(this, TallyActivity.class);
			startActivity(intent);
		}
		else
		{
			notifyUser("Network error. Data not available");
		}
	}

	public void onEmailLogs(boolean isSend) {
        LOGGER.debug("Email Logs Button Clicked");
		if (!isNetworkAvailable()) {

			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("No Internet");
			dialog.setMessage("Internet connection unavailable. Cannot send log files at this time.");
			dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		else {
			// On Android 11 (R) and later the task receives true for submitting logs; earlier
			// versions receive false.
			boolean shouldSubmitLogs = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R);
			LogEmailTask task = new LogEmailTask(new LogEmailTask.LogEmailTaskListener() {
				@Override
				public void onPreExecute() {
					showProgress("Sending logs to tech support");
				}

				@Override
				public void onPostExecute(String errorMessage) {
					hideActiveDialog();
					// Only an error message starting with "an error" (any case) counts as a
					// failure; other messages just close the progress dialog.
					if (errorMessage != null && errorMessage.toLowerCase().startsWith("an error")) {
						notifyUser("Email logs failed to initiate");
					}
				}
			}, getApplicationContext(), lanromexApiService, shouldSubmitLogs );
			task.execute(getApplicationContext());
		}
	}

	public void Unregister()
	{
		getGlobalData().Unregister();
	}

	public void FullRelease()
	{
		getGlobalData().FullRelease();
	}

	public void resetPaymentStatus()
	{
		getGlobalData().resetPaymentStatus();
	}

	public void setupSwipeView(SwipeView inSwpView, CardSwipeReaderMagTek.CardSwipeListener listener)
	{
		getGlobalData().setupSwipeView(inSwpView, listener);
	}

	public void unregisterSwiper(boolean endOfPetition)
	{
		getGlobalData().unregisterSwiper(endOfPetition);
	}

	public void startSwipe(Context context)
	{
		// The card swipe receives the API client, the stored OAuth token and the current subject.
		getGlobalData().startSwipe(context, lanromexApiService, oAuthTokenPref.get(), getSubject());
	}

	public void emailLogItemMenuSelected()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();

		// Pass null as the parent view because its going in the dialog layout
		final View layout = inflater.inflate(R.layout.lognotes, null);
		builder.setView(layout);
		final EditText edt = (EditText) layout.findViewById(R.id.userNotes);
		builder.setTitle("User notes");
		builder.setMessage("Please tell us about the issues you were experiencing while using the app");
		builder.setPositiveButton("Done",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface
												dialog, int id) {
						// The notes and the current script's id and name are stored in GlobalData
						// before onEmailLogs starts the log task; a petition must be loaded.
						getGlobalData().setUserNotes(edt.getText().toString());
						getGlobalData().setCrashedScriptId(getPetition().getId());
						getGlobalData().setCrashedScriptName(getPetition().getName());
						onEmailLogs(false);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
						dialog.cancel();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface
												dialog, int id) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	protected void cacheHtmlElements() throws IOException {
		// Supported queue card content: HTML with an image, <LIVE_LINK>url</LIVE_LINK>, or a video link
		if (petition == null) {
			return;
		} else {
			// For each question, queue card media is cached first and then any tally is fetched
			// and cached.
			for (Question question : petition.getQuestions()) {

				// Only the first answer's value is treated as the card's content.
				if (question.isQueueCard() && question.getAnswers().size() > 0) {
					Toast.makeText(this, "Downloading and caching media", Toast.LENGTH_SHORT);
					htmlwithImageOrWebpageOrVideo = question.getAnswers().get(0).getValue();

					cacheAll(htmlwithImageOrWebpageOrVideo);
				}
                if (question.hasTally()) {
                    try {
                        String formattedTallyResults = fetchTally(question);
                        //cache
						StringValue stringValue = new StringValue(formattedTallyResults);
                        // The cache key is the question name followed by its id, so name Q with id
                        // 12 is stored under "Q12".
                        this.getGlobalData().getLruCache().put(question.getName() + question.getId(),stringValue);
                        LOGGER.debug("question.getName() put into lrucache: " + question.getName() + " with tally: " + formattedTallyResults);
					} catch (Exception e){
                        e.printStackTrace();
                        LOGGER.error("Basepetitionactivity question.hasTally() lrucache error: " + e.getMessage());
					}
				}
			}
		}
	}

	private String fetchTally(Question question) {
        String formattedTallyResults = "";
		String tallyResponse = "";
        try {
			// execute the asynctask and block until it finishes
			FetchQuestionTallyTask task = (FetchQuestionTallyTask) new FetchQuestionTallyTask().execute(String.valueOf(question.getId()));
			tallyResponse = task.get();
			Log.d("Caching tally results", "tally results + "+tallyResponse);


		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// "Unsuccessful" yields a fixed error text. After an interruption or execution error the
		// response stays empty, the JSON parse below fails, and the result is empty.
		if(tallyResponse.equals("Unsuccessful")){
			formattedTallyResults = "Error: Could Not Get Tally";
		}else {

			//turn tallyresponse into an array of json objects
			try {

				JSONArray tallies = new JSONArray(tallyResponse);
				for (int i = 0; i < tallies.length(); i++) {
					String count = tallies.getJSONObject(i).getString("Questiontallycount");
					String answer = tallies.getJSONObject(i).getString("Questiontallyresponse");
					// Each Tallytemplate has its placeholders replaced. With the template
					// "<QUESTIONTALLYCOUNT> said <QUESTIONTALLYRESPONSE>", count 5 and response
					// Yes, the entry becomes "5 said Yes".
					String result = tallies.getJSONObject(i).getString("Tallytemplate").replace("<QUESTIONTALLYCOUNT>", count).replace("<QUESTIONTALLYRESPONSE>", answer);
					// Entries after the first are joined with a br element, which becomes a line
					// break in the plain text made below.
					if (!formattedTallyResults.isEmpty()){
						result = formattedTallyResults + "<br></br>" + result;
					}
					formattedTallyResults = result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Html.fromHtml and toString remove all markup, so the cache holds plain text.
		Spanned tallyText = Html.fromHtml("<html><body>"+formattedTallyResults+"</body></html>");
		return tallyText.toString();
    }

	private void cacheAll(String html) {


		// Three content kinds: an mp4 link (not from youtube) is downloaded as a file, a LIVE_LINK
		// URL is fetched as a webpage, and anything else is searched for an image.
		if(html.contains(".mp4") && !html.contains("youtube")) {

            Log.e("Caching video","url with video found : "+html);
            LOGGER.debug("Caching video url with url : "+html);


            //download and cache the video
            Document doc = Jsoup.parse(html);
			// Only the first video link is downloaded
			if (doc.select("a[href]").size() > 0) {
				// Only the first anchor is used, and the file is saved under the last path segment
				// of its href in the temporary directory.
				Element link = doc.select("a").first();
				String text = doc.body().text();
				String url = link.attr("href").trim();

				Log.e("video","video url : "+url);

				String fileName = url.substring(url.lastIndexOf("/"));
				String path = ((GlobalData) GlobalData.getContext()).getTMPDirectory() + File.separator + fileName;

				File file = new File(path);

				// The download starts only when no file with that name exists yet, and the
				// last-updated time is recorded at that point.
				if (file != null && !file.exists() && !file.isFile()){
					HtmlContentDownloadClass contentDownloadClass= new HtmlContentDownloadClass(this,"video");
					contentDownloadClass.execute(url);
					getGlobalData().setLastUpdated(System.currentTimeMillis());
				}
			}
		}else if(html.contains("<LIVE_LINK>")){
            Log.d("Caching LIVE_LINK","url with LIVE_LINK : "+htmlwithImageOrWebpageOrVideo);
			LOGGER.debug("Caching LIVE_LINK url with LIVE_LINK : "+htmlwithImageOrWebpageOrVideo);
            // The tags are stripped, so "<LIVE_LINK> url </LIVE_LINK>" becomes the trimmed url,
            // which is also the cache key checked next.
            String justTheUrl = html.replace("<LIVE_LINK>", "").replace("</LIVE_LINK>", "");
            if(getGlobalData().getLruCache().snapshot().get(justTheUrl.trim()) == null) {
				LOGGER.debug("LIVE_LINK lruCache snapshot url found: "+justTheUrl.trim());
                HtmlContentDownloadClass contentDownloadClass = new HtmlContentDownloadClass(this, "webpage");
                contentDownloadClass.execute(justTheUrl.trim());
            }
        } else {
			//cache the image
			//check lru cache
			GlobalData.ImageCache lruCache = getGlobalData().getImageCache();
			// Finds an img tag in any letter case with a quoted src. For example, in <img
			// class='x' src="a.png"> group 1 is a.png.
			final Pattern IMG_PATTERN = Pattern.compile( "<[iI][mM][gG][^>]+[sS][rR][cC]\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
			Matcher matcher = IMG_PATTERN.matcher(html);
			if (matcher.find()) {
				String imgUrl = matcher.group(1).trim();
				LOGGER.debug("Caching image with imgsrc: "+imgUrl);
				Log.d("Caching image with imgsrc","imgsrc : "+imgUrl);
				// Only the first image found is considered, and it is downloaded only when the
				// image cache has no entry for its URL.
				if (lruCache.get(imgUrl) == null) {
					//download and cache it
					HtmlContentDownloadClass contentDownloadClass = new HtmlContentDownloadClass(this, "image");
					contentDownloadClass.execute(imgUrl);
				}
			}
		}
	}



	/**
	 * Registered only between onResume and onPause, so it reacts to the "302error" action only
	 * while the activity is in front.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.e("intent action:", intent.getAction());
			Toast.makeText(context, "Data Received from RPS in base petition", Toast.LENGTH_SHORT).show();
			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			// The dialog cannot be cancelled; OK clears stored preferences and the petition, then
			// opens the login screen.
			builder1.setMessage("Unauthorized Access! You will be logged out now")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							((GlobalData) getApplicationContext()).clearPreferences();
							((GlobalData) getApplicationContext()).clearPetition();
							startActivity(ClassRetriever.getLoginActivity(getApplicationContext()));
						}
					});
			AlertDialog alert12 = builder1.create();
			alert12.show();

		}
	};

	public static void changeLang(Context context, String lang_code)
	{
		// Sets both the JVM default locale and this context's resource configuration.
		Locale locale = new Locale(lang_code);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}



	@Override
	public void onPause()
	{
		super.onPause();

		// Pairs with the registration in onResume.
		unregisterReceiver(broadcastReceiver);
	}


	public void setCustomOrientation(Question q)
	{
        /*
        Sets the question properties orientation for this question ID.
        This will set the values only when the ID matches the one in question properties.
         */
		JSONObject jsonObject = getPetition().getPetitionJSON();
		JSONArray questionPropertiesArray = new JSONArray();
		try
		{
			// Entries apply only when their QuestionId equals the question's id and their Name is
			// Orientation; an entry without QuestionId throws and ends the search.
			JSONArray questionProperties = jsonObject.getJSONArray("QuestionProperties");
			for (int i = 0; i < questionProperties.length(); i++)
			{
				if (q.getId() == questionProperties.getJSONObject(i).getInt("QuestionId"))
				{
					// All matching entries are applied in order, so with several, the last one
					// decides.
					if (questionProperties.getJSONObject(i).get("Name").equals("Orientation") && questionProperties.getJSONObject(i).getString("Value").equalsIgnoreCase("ORIENTATION_PORTRAIT"))
					{
						Log.d("orientation changecheck", "setCustomOrientation BasePetitionActivity.java:" + String.valueOf(getRequestedOrientation()));
						if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
						{
							Log.d("orientation change set", "setCustomOrientation BasePetitionActivity.java:" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							LOGGER.debug("setCustomOrientation Orientation set to Portrait");
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					}
					if (questionProperties.getJSONObject(i).get("Name").equals("Orientation") && questionProperties.getJSONObject(i).getString("Value").equalsIgnoreCase("ORIENTATION_LANDSCAPE"))
					{
						Log.d("orientation changecheck", "setCustomOrientation BasePetitionActivity.java:" + String.valueOf(getRequestedOrientation()));
						if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
						{
							Log.d("orientation change set", "setCustomOrientation BasePetitionActivity.java:" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							LOGGER.debug("setCustomOrientation Orientation set to Landscape");
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					}
					if (questionProperties.getJSONObject(i).get("Name").equals("Orientation") && questionProperties.getJSONObject(i).getString("Value").equalsIgnoreCase("ORIENTATION_AUTOROTATE"))
					{
						Log.d("orientation changecheck", "setCustomOrientation BasePetitionActivity.java:" + String.valueOf(getRequestedOrientation()));
						if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
						{
							Log.d("orientation change set", "setCustomOrientation BasePetitionActivity.java:" + ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
							LOGGER.debug("setCustomOrientation Orientation set to Full Sensor");
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int getCustomOrientation(Question q)
	{
        /*
        Returns the question properties orientation for this question ID,
        or -1 when none is set.
         */
		JSONObject jsonObject = getPetition().getPetitionJSON();
		JSONArray questionPropertiesArray = new JSONArray();
		try
		{
			JSONArray questionProperties = jsonObject.getJSONArray("QuestionProperties");
			for (int i = 0; i < questionProperties.length(); i++)
			{

				// Unlike setCustomOrientation, this returns on the first matching entry.
				if (q.getId() == questionProperties.getJSONObject(i).getInt("QuestionId"))
				{

					if (questionProperties.getJSONObject(i).get("Name").equals("Orientation") && questionProperties.getJSONObject(i).getString("Value").equalsIgnoreCase("ORIENTATION_PORTRAIT"))
					{
						Log.d("orientation changecheck", "setCustomOrientation BasePetitionActivity.java:" + String.valueOf(getRequestedOrientation()));
						return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

					}
					if (questionProperties.getJSONObject(i).get("Name").equals("Orientation") && questionProperties.getJSONObject(i).getString("Value").equalsIgnoreCase("ORIENTATION_LANDSCAPE"))
					{
						Log.d("orientation changecheck", "setCustomOrientation BasePetitionActivity.java:" + String.valueOf(getRequestedOrientation()));
						return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

					}
					if (questionProperties.getJSONObject(i).get("Name").equals("Orientation") && questionProperties.getJSONObject(i).getString("Value").equalsIgnoreCase("ORIENTATION_AUTOROTATE"))
					{
						Log.d("orientation changecheck", "setCustomOrientation BasePetitionActivity.java:" + String.valueOf(getRequestedOrientation()));
						return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;

					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return -1;  // value of ActivityInfo for Orientation is 'unspecified' 

	}

	public void restoreAuthHeaderCheck(boolean logoutIfMissing) throws Exception
	{
		try
		{
			// Both values are read from the REST client before deciding whether stored preferences
			// are needed.
			String username = LanromexRestClient.getClient().getUsername();
			String password = LanromexRestClient.getClient().getPassword();
			String storedUsername = null;
			String storedPassword = null;
			if (StringUtils.isNullOrEmpty(username))
			{
				LOGGER.error("Username was null or empty in on submit attempting to set it from prefs");
				storedUsername = userPref.get();
				if (StringUtils.isNullOrEmpty(storedUsername))
				{
					LOGGER.error("Username was null or empty from prefs! No choice but to log out.");
				}
			}
			if (StringUtils.isNullOrEmpty(password))
			{
				LOGGER.error("Password was null or empty in on submit attempting to set it from prefs");
				storedPassword = passPref.get();
				if (StringUtils.isNullOrEmpty(storedPassword))
				{
					LOGGER.error("Password was null or empty from prefs! No choice but to log out.");
				}
			}
			// Stored credentials are applied only when both are non-empty. Otherwise the user is
			// logged out when logoutIfMissing is true, or the problem is just logged.
			if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(password))
			{
				if (!StringUtils.isNullOrEmpty(storedUsername) && !StringUtils.isNullOrEmpty(storedPassword))
				{
					LOGGER.debug("Restoring auth header");
					LanromexRestClient.getClient().setLoginInformation(storedUsername, storedPassword);
					LanromexRestClient.getClient().setImeiHeader(this);
				}
				else if (logoutIfMissing)
				{
					LOGGER.error("Authentication headers were null even after restoring from Shared Prefs. Logging out user.");
					notifyUser("Logging out due to missing credentials");
					logout();
				}
				else
				{
					LOGGER.error("Authentication headers were null even after restoring from Shared Prefs.");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LOGGER.error("Error Restoring Authentication Headers from SharedPreferences:" + e.getMessage());
		}
	}

	protected void submitAndEmailIfNeeded(String message) throws Exception
	{
		// The body reproduces the answer submission: the answers JSON, its headers and target URL,
		// plus the user, script, times, app and device details.
		String requestBody = petitionAnswers.toJson();
		String imeiHeader = "Imei: " + DeviceInfoUtils.getImeiOrUniqueId(this);
		// A null or empty message gets the fixed default introduction; each field after it ends
		// with a newline.
		String body = (StringUtils.isNullOrEmpty(message)
				? "This request is being sent to RPS after the system recovered from the application process being destroyed. It likely succeeded, but in case it didn't here are the details to reprocess it, and some useful information. Have an amazing day! \n\n"
				: message) + String.format("User Name: %s\n", userPref.get());
		body = body + String.format("Script Name: %s\n", scriptName.get());
		body = body + String.format("Script Id: %d\n", Integer.valueOf(scriptId.get()));
		body = body + String.format("Last login time: %s\n", loginTime.get());
		body = body + String.format("Current time: %s\n", com.lanromex.glibs.utils.DeviceInfoUtils.getFormattedTimeString());
		body = body + String.format("App Version: %s\n", "GruApp " + com.lanromex.glibs.utils.DeviceInfoUtils.getAppVersion(this));
		body = body + String.format("App Version Type: %s\n", getResources().getString(R.string.versionType));
		body = body + String.format("Android Version: %s\n", com.lanromex.glibs.utils.DeviceInfoUtils.getAndroidVersion());
		body = body + String.format("Device Type: %s\n\n", com.lanromex.glibs.utils.DeviceInfoUtils.getDeviceName());
		body = body + "Url: " + ((GlobalData) GlobalData.getContext()).getBaseUrl() + "/petition/answers\n";
		body = body + String.format("Request Body: \n%s\nHeaders:\n%s\n%s\n", requestBody,
				"Content-Type: application/json", imeiHeader);
		// Sent from a background task with the application context.
		new RequestEmailClass(getApplicationContext(), body).execute(getApplicationContext());
	}

	public int getUnreadNotifications()
	{
		JSONObject jsonObject = petition.getPetitionJSON();
		int unreadCount = 0;
		// Returns 0 when notifications are disabled for the script or no list is stored.
		if (jsonObject != null
				&& PetitionUtils.getBooleanScriptProperty("EnableNotifications", petition.getPetitionJSON())
				&& getGlobalData().getNotificationsList() != null)
		{
			for (Notification notification : getGlobalData().getNotificationsList())
			{
				// A missing or zero status id means the notification is unread
				if (notification.getStatusId() == null || notification.getStatusId().intValue() == 0)
				{
					unreadCount++;
				}
			}
			LOGGER.debug("Unread Notifications : " + unreadCount);
			Log.d("Unread notifications", String.valueOf(unreadCount));
		}
		return unreadCount;
	}

	public void setStartSurveyTime(PetitionAnswers answers)
	{
		// Written as month-day-year, hour:minute:second without zero padding; the month is shifted
		// by one because Calendar months start at 0.
		Calendar cal = Calendar.getInstance();
		answers.setSurveyStart((cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + "-" + cal.get(Calendar.YEAR) + ", "
				+ cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND));
	}

	public void onCancelSurvey()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Cancel Survey");
		builder.setMessage("Cancel this survey and go back?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Both the cached field and GlobalData copy are cleared before the flow restarts
				// at the first screen.
				petitionAnswers = null;
				setPetitionAnswers(null);
				startFirstActivity();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Works out the logo file path off the main thread and sets the image on the main thread. The
	 * image is set in onPostExecute, so the ImageView fields must already be assigned.
	 */
	private class SetLogoImgTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The type string chooses the file in the logos folder of the temporary directory.
			// donation_background only sets its field and needs no UI step afterwards.
			if (params[0].equals("header")) {
				logo = new File(GlobalData.TMP_DIRECTORY + File.separator + "logos" + File.separator + "icon.png");
			}
			else if (params[0].equals("login")) {
				logo = new File(GlobalData.TMP_DIRECTORY + File.separator + "logos" + File.separator + "logo_huge.png");
			}
			else if (params[0].equals("donation")) {
				logo = new File(GlobalData.TMP_DIRECTORY + File.separator + "logos" + File.separator + "donation_logo.png");
			}
			else if (params[0].equals("donation_background")) {
				donationBackground = new File(GlobalData.TMP_DIRECTORY + File.separator + "logos" + File.separator + "donation_background.png");
			}

			return params[0];
		}

		/**
		 * A missing file falls back to the built-in header or login drawable; the donation logo is
		 * cleared instead.
		 */
		@Override
		protected void onPostExecute(String type) {
			if (type.equals("header")) {
				if (logo.exists()) {
					headerLogo.setImageURI(Uri.fromFile(logo));
				} else {
					headerLogo.setImageResource(R.drawable.icon);
				}
			}
			else if (type.equals("login")) {
				if (logo.exists()) {
					loginLogo.setImageURI(Uri.fromFile(logo));
					Drawable logo_drawable = Drawable.createFromPath(logo.getPath());
				} else {
					loginLogo.setImageResource(R.drawable.logo_huge);
				}
			}
			else if (type.equals("donation")) {
				// The donation logo also needs a logos script property naming a donation logo.
				if (logo.exists() && CheckForLogoProperty()) {
					donationLogo.setImageURI(Uri.fromFile(logo));
				} else {
					donationLogo.setImageDrawable(null);
				}
			}
		}

	}

	/**
	 * Logo views found in onResume, and the files chosen by SetLogoImgTask.
	 */
	File donationBackground = null;
	ImageView donationLogo;
	ImageView headerLogo;
	ImageView loginLogo;
	File logo;
	private boolean CheckForLogoProperty() {
		JSONObject jsonObject = petition.getPetitionJSON();
		JSONArray scriptPropertiesArray = new JSONArray();
		JSONArray array = new JSONArray();
		try {
			// Needed this to check if the current script has a donation logo property
			array = jsonObject.getJSONArray("ScriptProperties");
			for (int i = 0; i < array.length(); i++) {
				// Takes the file name after the last '/' and tests it in lower case. For example
				// ".../Donation_Logo.png" gives "donation_logo.png" and returns true. Any
				// exception gives false.
				if (array.getJSONObject(i).getString("Name").equals("logos")) {
					String imgName = array.getJSONObject(i).getString("Value");
					if (imgName != null && imgName.substring(imgName.lastIndexOf('/') + 1)
							.toLowerCase().contains("donation_logo")) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void ShowPaymentResultPopup(){
		try
		{
			// The flag, title and message live in GlobalData, so a screen can set them before
			// another screen is shown.
			if(getShowPopup())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setTitle(getShowPopupTitle());
				builder.setMessage(getShowPopupMessage()).setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(final DialogInterface dialog, final int id)
							{

							}
						});
				AlertDialog alert12 = builder.create();
				alert12.show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The flag is cleared even after an exception, so the popup is shown at most once for each
		// time it is set.
		setShowPopup(false);
	}

	public void setShowPopup(boolean showPopup)
	{
		getGlobalData().setShowPopup(showPopup);
	}

	public boolean getShowPopup()
	{
		return getGlobalData().getShowPopup();
	}

	public void setShowPopupTitle(String message){
		getGlobalData().setShowPopupTitle(message);
	}
	public String getShowPopupTitle(){
		return getGlobalData().getShowPopupTitle();
	}

	public void setShowPopupMessage(String message){
		getGlobalData().setShowPopupMessage(message);
	}
	public String getShowPopupMessage(){
		return getGlobalData().getShowPopupMessage();
	}


	public void setAdditionalContribution(String value)
	{
		// Writes the value as text only when the script has an ADDITIONAL_CONTRIBUTION question;
		// otherwise the call does nothing.
		Question contributionQuestion = getPetition().getQuestionWithVarName("ADDITIONAL_CONTRIBUTION");
		if (contributionQuestion != null)
		{
			getPetitionAnswers().overwriteAnswer(new SubjectAnswer(contributionQuestion.getId(), value));
		}
	}

	public String getAdditionalContribution()
	{
		Question contributionQuestion = getPetition().getQuestionWithVarName("ADDITIONAL_CONTRIBUTION");
		if (contributionQuestion != null)
			return getPetitionAnswers().getStringAnswerTo(contributionQuestion);
		// The getters return an empty string when the question is absent, which the donation total
		// treats as nothing to add.
		return "";
	}

	public void setCCProcessingFee(String value)
	{
		Question contributionQuestion = getPetition().getQuestionWithVarName("CC_PROCESSING_FEE");
		if (contributionQuestion != null)
		{
			getPetitionAnswers().overwriteAnswer(new SubjectAnswer(contributionQuestion.getId(), value));
		}
	}

	public String getCCProcessingFee()
	{
		Question contributionQuestion = getPetition().getQuestionWithVarName("CC_PROCESSING_FEE");
		if (contributionQuestion != null)
			return getPetitionAnswers().getStringAnswerTo(contributionQuestion);
		return "";
	}

	public void setGruDonationAmount()
	{
		Question contributionQuestion = getPetition().getQuestionWithVarName("GRU_DONATION_AMOUNT");
		if (contributionQuestion != null)
		{
			try {
				// The base is the first cart item's cost; if the cart is empty or the cost is not
				// a number, the catch removes the amount answer.
				double total = Double.parseDouble(getCart().getItems().get(0).getCost());
				// Additions that do not parse are skipped and do not remove the answer. For
				// example, cost 10, contribution 5 and fee 0.6 give 15.60.
				if (!StringUtils.isNullOrEmpty(getAdditionalContribution())) {
					try {
						total += Double.parseDouble(getAdditionalContribution());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				if (!StringUtils.isNullOrEmpty(getCCProcessingFee())) {
					try {
						total += Double.parseDouble(getCCProcessingFee());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// Formatted with two decimals under the default locale.
				getPetitionAnswers().overwriteAnswer(new SubjectAnswer(contributionQuestion.getId(), String.format("%.2f", total)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				getPetitionAnswers().removeAnswer(contributionQuestion);
			}
		}
	}

	public void setGruDonationRecurring(String value)
	{
		Question contributionQuestion = getPetition().getQuestionWithVarName("GRU_DONATION_RECURRING");
		if (contributionQuestion != null)
		{
			try {
				// "Once" and "ONE-TIME" (any case) are both stored as ONE-TIME. A null value
				// removes the answer.
				if (value != null) {
					if (value.equalsIgnoreCase("ONE-TIME") || value.equalsIgnoreCase("Once"))
						value = "ONE-TIME";
					getPetitionAnswers().overwriteAnswer(new SubjectAnswer(contributionQuestion.getId(), value));
				}
				else
				{
					getPetitionAnswers().removeAnswer(contributionQuestion);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				getPetitionAnswers().removeAnswer(contributionQuestion);
			}
		}
	}

	public void setGruDonationType(String value)
	{
		Question contributionQuestion = getPetition().getQuestionWithVarName("GRU_DONATION_PAYMENTTYPE");
		if (contributionQuestion != null)
		{
			// Blank values remove the answer instead of storing whitespace.
			if (value == null || value.trim().isEmpty())
			{
				getPetitionAnswers().removeAnswer(contributionQuestion);
			}
			else
			{
				getPetitionAnswers().overwriteAnswer(new SubjectAnswer(contributionQuestion.getId(), value));
			}
		}
		contributionQuestion = getPetition().getQuestionWithVarName("GRU_PAYMENT_TYPE");
		// The same value also goes to GRU_PAYMENT_TYPE, but only when that question is a TEXT
		// question.
		if(contributionQuestion!=null && contributionQuestion.getType()== Question.Type.TEXT){
			if (value == null || value.trim().isEmpty())
			{
				getPetitionAnswers().removeAnswer(contributionQuestion);
			}
			else
			{
				getPetitionAnswers().overwriteAnswer(new SubjectAnswer(contributionQuestion.getId(), value));
			}
		}
	}

	/**
	 * Deletes the local ACH pictures when the script has a DELETE_FUND_PICTURE_ACH question.
	 */
	public void deleteOldPictures() {
		try {
			if(petition != null && petition.getQuestionWithVarName("DELETE_FUND_PICTURE_ACH")!=null) {
				// Only .jpg and .png files in the temporary directory are removed, checked against
				// their absolute paths.
				File[] filesInTMP =  getOutputDirectory().listFiles();
				if (filesInTMP != null && filesInTMP.length > 0) {
					for (File file : filesInTMP) {
						if (file.getAbsolutePath().endsWith(JPG) || file.getAbsolutePath().endsWith(PNG))
							deleteFile(file);
					}
				}
				File localLogsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				if (localLogsDir != null && localLogsDir.listFiles()!=null && localLogsDir.listFiles().length > 0) {
					// Only the first entry returned by listFiles is cleared, and File does not
					// define the order of that list. Every file in that folder is deleted.
					File primeDir = localLogsDir.listFiles()[0];
					if(primeDir!=null && primeDir.listFiles()!=null) {
						for (File file : primeDir.listFiles())
							deleteFile(file);

					}
				}
				LOGGER.debug("All images deleted from local storage");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes Individual file from device
	 *
	 * @param file File
	 */
	private void deleteFile(File file) {
		// A failed delete is only logged; the caller goes on with the remaining files.
		if (file.delete()) {
			LOGGER.debug("Deleted File :" + file.getAbsolutePath() + " successfully.");
		} else {
			LOGGER.debug("Unsuccessful delete for file " + file.getAbsolutePath());
		}
	}

}
