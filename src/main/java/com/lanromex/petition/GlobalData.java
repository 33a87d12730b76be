/*
 * An Android Application subclass that runs once per process. onCreate prepares a working folder
 * on external storage, file logging, the dependency component, the walklist database, two memory
 * caches, a battery receiver and the REST client, then empties the walklist filters. After that it
 * holds state that screens share: instance fields through getters and setters, and the static
 * filter lists directly. setPetition also starts background downloads of PDF forms and script
 * files into the working folder. Session fields live only in memory and clearPetition drops them,
 * while filter text, filter positions and the map view are kept in default SharedPreferences until
 * clearPreferences runs.
 */
package com.lanromex.petition;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.LruCache;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.petition.constants.ScriptProperties;
import com.lanromex.petition.db.helper.DatabaseInstaller;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.models.AppointmentCalendar;
import com.lanromex.petition.models.EventInfo;
import com.lanromex.petition.models.GpsLocation;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.models.LocationList;
import com.lanromex.petition.models.MarketingSlides;
import com.lanromex.petition.models.Note;
import com.lanromex.petition.models.Notification;
import com.lanromex.petition.models.NotificationResponse;
import com.lanromex.petition.models.Notifications;
import com.lanromex.petition.models.PaymentProcessors;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.PetitionAnswers;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.QuestionAnswer;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.receivers.BatteryInformationReceiver;
import com.lanromex.petition.api.LanromexApiInterface;
import com.lanromex.petition.services.CardSwipeReaderMagTek;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.services.MidnightPromptService;
import com.lanromex.petition.utils.BatteryPerformance;
import com.lanromex.petition.utils.ClassRetriever;
import com.lanromex.petition.utils.CustomWebViewClient;
import com.lanromex.petition.utils.DeviceInfoUtils;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.StringValue;
import com.lanromex.petition.views.SwipeView;
import com.libs.modules.ApplicationComponent;
import com.libs.modules.ApplicationModule;
import com.libs.modules.DaggerApplicationComponent;
import com.twilio.voice.Call;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONArray;

/**
 * The application: builds the dependency graph, installs the walklist database and holds the
 * session state every screen shares (petition, answers, walklist filters, caches, card reader).
 */
public class GlobalData extends Application {
    /**
     * log4j logger. Once onCreate has configured log4j, DEBUG and higher output also goes to
     * lanromex.log inside TMP_DIRECTORY.
     */
    private static final Logger LOGGER = Logger.getLogger(GlobalData.class.getName());

    /**
     * Set to the application in onCreate so static code can reach resources. It is null before
     * that, and resetFilters checks for that case.
     */
    private static Context context;
    /**
     * Assigned in onCreate and null before it. getSlides, the downloads and the log file all build
     * their paths from it.
     */
    public static String TMP_DIRECTORY;
    /**
     * Shared map by id. clearPetition empties it in place, so any reference to it held elsewhere
     * sees the change.
     */
    public static Map<Integer, KnockStatus> IdKnockStatusMap = new HashMap<>();
    public static int BATTERYLEVEL;
    public static boolean isTablet;
    public static boolean isContinueScan;
    public static boolean shouldLocationReload;
    public static int counterValue;

    // Walklist filter state shared by the walklist screens
    public static String knockStatusFilterListText;
    /**
     * Label texts for the three filters. resetFilters sets all three to the localized R.string.all
     * text, or to null if context is not set yet.
     */
    public static String streetFilterListText;
    public static String lastNameFilterListText;
    /**
     * Names offered in the last name filter. clearFilters replaces this list and its flag array
     * with new empty ones. resetFilters keeps the names and only unchecks the flags and empties
     * the chosen names.
     */
    public static ArrayList<String> lastNameList = new ArrayList<>();
    public static boolean[] lastNameSelectionVals = new boolean[0];
    /**
     * The selected lists are cleared in place, never replaced, so any reference to them held
     * elsewhere sees the empty result.
     */
    public static List<String> selectedLastNameList = new ArrayList<>();
    public static List<String> streetNameList = new ArrayList<>();
    public static boolean[] streetNameSelectionVals = new boolean[0];
    public static List<String> selectedStreetNameList = new ArrayList<>();
    public static List<String> knockStatusList = new ArrayList<>();
    public static boolean[] knockStatusSelectionVals = new boolean[0];
    /**
     * Only clearFilters empties this list. resetFilters leaves it as it is.
     */
    public static List<KnockStatus> knockStatuses = new ArrayList<>();
    public static List<KnockStatus> selectedKnockStatusList = new ArrayList<>();

    /**
     * Cached result of getSlides. Null means the next call rebuilds it from disk, and
     * clearMarketingSlides sets it back to null once script files have been downloaded.
     */
    private static List<MarketingSlides> slides;

    // Texting dialog state (BasePetitionActivity)
    public List<String> textlistraw = new ArrayList<>();
    public List<String> textlistdetails = new ArrayList<>();
    public AlertDialog.Builder walklistdialog;

    /**
     * Built in onCreate, so it is null only if read before the application has been created.
     */
    private ApplicationComponent applicationComponent;
    private Petition petition;
    private String petitionResponseBody;
    /**
     * Created on demand by getPetitionAnswers, so callers of that getter never get null.
     * clearPetitionAnswers and clearPetition drop it.
     */
    private PetitionAnswers petitionAnswers;
    private AppointmentCalendar appointmentCalendar;
    private LocationList locationList;
    /**
     * Insertion ordered, so locations come back in the order they were put in. clearPetition swaps
     * in a new empty map, so a map handed out before keeps its entries.
     */
    private Map<String, Walklist> locationWalklistMap = new LinkedHashMap<>();
    private String location;
    private Date lastWalklistSyncTime;
    private Notifications notifications;
    private NotificationResponse notificationResponse;
    /**
     * Starts empty, but setNotesList can store null, and getNotesList then returns it unchanged.
     */
    private ArrayList<Note> notesList = new ArrayList<>();
    private ArrayList<String> reportList = new ArrayList<>();
    private boolean showPopup;
    private String showPopupTitle;
    private String showPopupMessage;
    private Call activeCall;
    private String accessToken;
    private Subject voipSubject;
    private int crashedScriptId;
    private String crashedScriptName;
    private String userNotes;
    private long lastUpdated;
    /**
     * Volatile because the PDF download thread writes it and isPDFDownloadInProgress reads it from
     * other threads.
     */
    private volatile boolean pdfDownloadInProgress;
    /**
     * Both caches are created in onCreate with the same size value.
     */
    private LruCache<String, StringValue> lruCache;
    private ImageCache imageCache;
    /**
     * Created on first getWebview and then kept for the life of the process, so every screen gets
     * the same instance.
     */
    private WebView webview;
    private CustomWebViewClient webViewClient;
    private String saleToken;
    /**
     * Set to a new random UUID on each card read. resetTransactionid and resetPaymentStatus set it
     * back to null.
     */
    private String transactionid;
    private SwipeView swipeView;
    /**
     * Null until setupSwipeView and again after FullRelease. startSwipe and Unregister both check
     * for null before using it.
     */
    private CardSwipeReaderMagTek cardReader;

    /** Memory cache of downloaded images, keyed by URL. */
    public static class ImageCache extends com.libs.utils.ImageCache {
        /**
         * onCreate passes one eighth of the memory class in bytes. For example, a 128 MB class
         * gives 128 × 1024 × 1024 / 8 = 16,777,216.
         */
        public ImageCache(int cacheSize) {
            super(cacheSize);
        }
    }

    /**
     * Encrypts payment fields with the RSA public key the script gives in the
     * FieldEncryptorPublicKey property (Base64 X.509); the result is Base64.
     */
    public static class FieldEncryptor {
        /**
         * Kept as the Base64 text and decoded on each encrypt call, so a malformed key only fails
         * when encrypt runs, not when the encryptor is built.
         */
        private final String publicKey;

        /**
         * getFieldEncryptor builds a new encryptor on every call, using the key in the petition
         * loaded at that moment.
         */
        FieldEncryptor(String publicKey) {
            this.publicKey = publicKey;
        }

        /**
         * Builds a new Cipher and public key on every call, so nothing is cached between fields.
         * The value is UTF-8 encoded first. With PKCS#1 v1.5 padding the input can be at most the
         * key size in bytes minus 11, for example 245 bytes for a 2048-bit key; longer input makes
         * doFinal fail.
         */
        public String encrypt(String value) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
                // NO_WRAP gives the Base64 text on one line, with none of the line breaks that
                // Base64.DEFAULT would add every 76 characters.
                return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
            } catch (Exception e) {
                // Any failure here becomes an unchecked exception that keeps the original cause:
                // bad Base64, an unparsable key, a missing algorithm or input that is too long.
                // Callers therefore have no checked exceptions to handle.
                throw new IllegalStateException("Unable to encrypt field", e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that everything later in onCreate can use the static context, including the
        // clearFilters call at the end.
        context = this;
        // The folder sits under the external storage root. mkdirs creates any missing parent
        // folders and does nothing if the folder already exists.
        TMP_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator + ".gruapp";
        new File(TMP_DIRECTORY).mkdirs();
        // True for the large and xlarge screen size buckets. For example, large (3) is greater
        // than normal (2), so a large screen counts as a tablet and a normal one does not.
        isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                > Configuration.SCREENLAYOUT_SIZE_NORMAL;
        // A logging setup failure is only printed, and startup goes on without the log file.
        try {
            LogConfigurator logConfigurator = new LogConfigurator();
            logConfigurator.setFileName(TMP_DIRECTORY + File.separator + "lanromex.log");
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.configure();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The component gets this application through ApplicationModule and is ready before any
        // screen can call getApplicationComponent.
        applicationComponent = DaggerApplicationComponent.builder().applicationModule(new ApplicationModule(this)).build();
        // A failed database install is logged, and startup continues anyway.
        try {
            new DatabaseInstaller(this).doInstall();
        } catch (Exception e) {
            LOGGER.error("Unable to install the walklist database", e);
        }

        // One eighth of the app's memory class, as ApplicationModule sizes its caches
        int cacheSize = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8;
        // getMemoryClass returns megabytes. For example, 256 gives 256 × 1024 × 1024 / 8 =
        // 33,554,432. Both caches get this same value.
        lruCache = new LruCache<>(cacheSize);
        imageCache = new ImageCache(cacheSize);

        // Registered on the application for the life of the process. ACTION_BATTERY_CHANGED is a
        // sticky broadcast, so the receiver gets the current battery state straight away.
        registerReceiver(new BatteryInformationReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        LanromexRestClient.initialize(this);
        // Runs last, after context is set, so the filter labels get the localized "all" text
        // instead of null.
        clearFilters();
    }

    /**
     * Null before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }

    public String getBaseUrl() {
        return getString(R.string.base_url);
    }

    public String getTMPDirectory() {
        return TMP_DIRECTORY;
    }

    /**
     * Every filter, map and username getter reads the shared default preferences fresh on each
     * call. Nothing is cached in fields.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    // ------------------------------ session ------------------------------

    public Petition getPetition() {
        return petition;
    }

    /**
     * Each non-null petition starts both downloads again, even if it is the same petition. Passing
     * null only clears this field and leaves the rest of the session as it is.
     */
    public void setPetition(Petition petition) {
        this.petition = petition;
        if (petition != null) {
            downloadPdfs(petition);
            downloadScriptFiles(petition);
        }
    }

    /** The raw petition JSON as the server sent it. */
    public void setPetitionResponseBody(String petitionResponseBody) {
        this.petitionResponseBody = petitionResponseBody;
    }

    public PetitionAnswers getPetitionAnswers() {
        if (petitionAnswers == null) {
            petitionAnswers = new PetitionAnswers();
        }
        return petitionAnswers;
    }

    public void setPetitionAnswers(PetitionAnswers petitionAnswers) {
        this.petitionAnswers = petitionAnswers;
    }

    /**
     * Drops only the answers. clearPetition drops the whole session.
     */
    public void clearPetitionAnswers() {
        petitionAnswers = null;
    }

    /** Forgets everything loaded for the logged-in user. */
    public void clearPetition() {
        // Fields not touched here stay set: the raw response body, the notes, the last sync time,
        // the call and token, the card reader and the payment ids. Collections are replaced rather
        // than cleared, except the static knock status map.
        petition = null;
        petitionAnswers = null;
        appointmentCalendar = null;
        locationList = null;
        locationWalklistMap = new LinkedHashMap<>();
        location = null;
        notifications = null;
        reportList = new ArrayList<>();
        IdKnockStatusMap.clear();
        clearFilters();
    }

    /** Removes the stored login, script and filter preferences. */
    public void clearPreferences() {
        // Removes every key in the default preferences, including the stored "Username" that
        // getCrashedUserName reads and all filter and map settings. apply writes the change in the
        // background.
        getPreferences().edit().clear().apply();
        MidnightPromptService.stopManager(this);
    }

    /**
     * Returns false when no petition is loaded, whatever the property says.
     */
    public boolean getScriptBooleanProperty(String name) {
        return petition != null && PetitionUtils.getBooleanScriptProperty(name, petition.getPetitionJSON());
    }

    public boolean isBordersEnabled() {
        return getScriptBooleanProperty("EnableBorders");
    }

    public boolean isEncryptorPropertySetInScript() {
        // Returns true only when the property exists and is not empty.
        String key = petition == null ? null : PetitionUtils.getStringScriptProperty("FieldEncryptorPublicKey", petition.getPetitionJSON());
        return key != null && !key.isEmpty();
    }

    public FieldEncryptor getFieldEncryptor() {
        return new FieldEncryptor(PetitionUtils.getStringScriptProperty("FieldEncryptorPublicKey", petition.getPetitionJSON()));
    }

    /**
     * The payment processor the script prefers (lowest preferenceOrder of "PaymentProcessors");
     * null when the petition lists none.
     */
    public PaymentProcessors getPaymentProcessors() {
        // Keeps the entry with the lowest preferenceOrder. For example, orders 2, 1, 3 pick the
        // one with order 1. Because the comparison is strict, a tie keeps the earlier entry.
        PaymentProcessors preferred = null;
        try {
            JSONArray processors = petition.getPetitionJSON().getJSONArray("PaymentProcessors");
            for (int i = 0; i < processors.length(); i++) {
                PaymentProcessors processor = new Gson().fromJson(processors.getJSONObject(i).toString(), PaymentProcessors.class);
                if (preferred == null || processor.getPreferenceOrder() < preferred.getPreferenceOrder()) {
                    preferred = processor;
                }
            }
        } catch (Exception e) {
            LOGGER.debug("No payment processors in the petition");
        }
        return preferred;
    }

    /** Loads the report names from the server; call off the UI thread. */
    public void loadReportList() {
        // Replaces the list with whatever the synchronous call returns. clearPetition resets it to
        // an empty list.
        reportList = LanromexRestClient.getClient(this).syncLoadReportList();
    }

    public ArrayList<String> getReportList() {
        return reportList;
    }

    public String getPreferredReportSetting() {
        // Null when no petition is loaded or the script does not set the property.
        return petition == null ? null : PetitionUtils.getStringScriptProperty("PreferredReport", petition.getPetitionJSON());
    }

    public void onMarketing(Activity activity) {
        activity.startActivity(new Intent(activity, ClassRetriever.getMarketingActivity(activity)));
    }

    /**
     * The slide shows under TMP_DIRECTORY/marketing: one per folder, named after it, plus one
     * named "Marketing" for images lying in the folder itself.
     */
    public static List<MarketingSlides> getSlides() {
        // The static field is read once into a local variable. A clearMarketingSlides call from
        // the download thread then cannot make this method return null between the check and the
        // return.
        List<MarketingSlides> current = slides;
        if (current == null) {
            current = new ArrayList<>();
            // listFiles returns null if the folder is missing or unreadable. That gives an empty
            // list, which is still cached until clearMarketingSlides runs.
            File[] files = new File(TMP_DIRECTORY, "marketing").listFiles();
            List<Bitmap> loose = new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Only image files directly inside each subfolder are decoded. Nested
                        // folders decode to null and are skipped.
                        current.add(new MarketingSlides(file.getName(), decodeImages(file.listFiles())));
                    } else {
                        // A top-level file that fails to decode adds nothing to the loose images.
                        loose.addAll(decodeImages(new File[]{file}));
                    }
                }
            }
            // The "Marketing" show comes after all the folder shows. Folder order is whatever
            // listFiles returns.
            if (!loose.isEmpty()) {
                current.add(new MarketingSlides("Marketing", loose));
            }
            slides = current;
        }
        return current;
    }

    /**
     * Each image is decoded at full size with no sampling. Files that BitmapFactory cannot decode
     * return null and are left out.
     */
    private static List<Bitmap> decodeImages(File[] files) {
        List<Bitmap> bitmaps = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            }
        }
        return bitmaps;
    }

    public static void clearMarketingSlides() {
        slides = null;
    }

    /**
     * Downloads the petition's PDF forms (its PDF URL and the PDF questions' URLs) into
     * TMP_DIRECTORY/pdf, named by the last part of the URL.
     */
    private void downloadPdfs(Petition petition) {
        // final so the background thread below can read the list.
        final List<String> urls = new ArrayList<>();
        if (petition.getPDFURL() != null && !petition.getPDFURL().isEmpty()) {
            urls.add(petition.getPDFURL());
        }
        for (Question question : petition.getQuestions()) {
            // A PDF question's URL is taken from the value of its first answer. PDF questions with
            // no answers or a null value are skipped.
            if (question.isPDF() && !question.getAnswers().isEmpty() && question.getAnswers().get(0).getValue() != null) {
                urls.add(question.getAnswers().get(0).getValue());
            }
        }
        // If there is nothing to fetch, no thread starts and the in-progress flag is left
        // unchanged.
        if (urls.isEmpty()) {
            return;
        }
        // The flag is raised before the thread starts, so a check right after setPetition already
        // sees true.
        pdfDownloadInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(TMP_DIRECTORY, "pdf");
                for (String url : urls) {
                    // The file name is the text after the last '/'. For example, a/b/form.pdf is
                    // saved as form.pdf, and a later URL with the same last part overwrites it.
                    download(url, new File(dir, url.substring(url.lastIndexOf('/') + 1)));
                }
                // download catches its own errors, so this line runs after every URL has been
                // tried, including ones that failed.
                pdfDownloadInProgress = false;
            }
        }).start();
    }

    /**
     * Downloads the file whose URL each "marketing" and "logos" script property gives into
     * TMP_DIRECTORY/marketing or TMP_DIRECTORY/logos, named by the last part of the URL.
     */
    private void downloadScriptFiles(Petition petition) {
        // Keyed by target file and kept in insertion order. Two properties that resolve to the
        // same file keep only the last URL.
        final Map<File, String> files = new LinkedHashMap<>();
        try {
            JSONArray properties = petition.getPetitionJSON().getJSONArray("ScriptProperties");
            for (int i = 0; i < properties.length(); i++) {
                String name = properties.getJSONObject(i).getString("Name");
                if (name.equals(ScriptProperties.MARKETING) || name.equals(ScriptProperties.LOGOS)) {
                    String url = properties.getJSONObject(i).getString("Value");
                    // The property name is also the folder name, so each file goes under
                    // TMP_DIRECTORY in a folder with that name.
                    files.put(new File(new File(TMP_DIRECTORY, name), url.substring(url.lastIndexOf('/') + 1)), url);
                }
            }
        } catch (Exception e) {
            LOGGER.debug("No script properties");
        }
        if (files.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<File, String> file : files.entrySet()) {
                    download(file.getValue(), file.getKey());
                }
                // Runs after all downloads, so the next getSlides call scans the marketing folder
                // again and picks up the new images.
                clearMarketingSlides();
            }
        }).start();
    }

    private static void download(String url, File file) {
        // Creates the target folder if needed, so callers only pass a file path.
        file.getParentFile().mkdirs();
        // try-with-resources closes both streams whether the copy finishes or throws. Errors are
        // logged and never passed on to the caller.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to download " + url, e);
        }
    }

    public boolean isPDFDownloadInProgress() {
        return pdfDownloadInProgress;
    }

    public AppointmentCalendar getAppointmentCalendar() {
        return appointmentCalendar;
    }

    public void setAppointmentCalendar(AppointmentCalendar appointmentCalendar) {
        this.appointmentCalendar = appointmentCalendar;
    }

    // ------------------------------ walklist and locations ------------------------------

    public Walklist getWalkListFromDatabase() {
        // Opens a new data source on every call and reads the walklist straight from the database.
        return new WalklistDataSource(this).getWalklist();
    }

    public LocationList getLocationList() {
        return locationList;
    }

    public void setLocationList(LocationList locationList) {
        this.locationList = locationList;
    }

    public Map<String, Walklist> getLocationWalklistMap() {
        return locationWalklistMap;
    }

    /**
     * Takes a LinkedHashMap so the location order given by the caller is kept.
     */
    public void setLocationWalklistMap(LinkedHashMap<String, Walklist> locationWalklistMap) {
        this.locationWalklistMap = locationWalklistMap;
    }

    /** The location whose walklist is loaded; null when the walklist is not location based. */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getLastWalklistSyncTime() {
        return lastWalklistSyncTime;
    }

    public void setLastWalklistSyncTime(Date lastWalklistSyncTime) {
        this.lastWalklistSyncTime = lastWalklistSyncTime;
    }

    /** Forgets the filter choices and the names they were made from (new walklist or location). */
    public static void clearFilters() {
        // The offered names and flags are replaced first. resetFilters then only has to empty the
        // selected lists and set the labels.
        lastNameList = new ArrayList<>();
        lastNameSelectionVals = new boolean[0];
        streetNameList = new ArrayList<>();
        streetNameSelectionVals = new boolean[0];
        knockStatusList = new ArrayList<>();
        knockStatusSelectionVals = new boolean[0];
        knockStatuses = new ArrayList<>();
        resetFilters();
    }

    /** Unselects every filter choice, keeping the names offered. */
    public static void resetFilters() {
        selectedLastNameList.clear();
        selectedStreetNameList.clear();
        selectedKnockStatusList.clear();
        // Filling a zero-length array does nothing, so after clearFilters these three lines have
        // no effect.
        java.util.Arrays.fill(lastNameSelectionVals, false);
        java.util.Arrays.fill(streetNameSelectionVals, false);
        java.util.Arrays.fill(knockStatusSelectionVals, false);
        // Before onCreate has set context, all three labels become null.
        String all = context == null ? null : context.getString(R.string.all);
        knockStatusFilterListText = all;
        streetFilterListText = all;
        lastNameFilterListText = all;
    }

    public String getStreetFilter() {
        // Returns "" when no street filter has been stored or the preferences were cleared.
        return getPreferences().getString("StreetFilter", "");
    }

    public void setStreetFilter(String streetFilter) {
        getPreferences().edit().putString("StreetFilter", streetFilter).apply();
    }

    public int getStreetFilterPosition() {
        // Position 0 is returned when nothing is stored. The knock and last name positions below
        // use the same default.
        return getPreferences().getInt("StreetFilterPosition", 0);
    }

    public void setStreetFilterPosition(int position) {
        getPreferences().edit().putInt("StreetFilterPosition", position).apply();
    }

    public int getKnockFilterPosition() {
        return getPreferences().getInt("KnockFilterPosition", 0);
    }

    public void setKnockFilterPosition(int position) {
        getPreferences().edit().putInt("KnockFilterPosition", position).apply();
    }

    public String getLastNameFilter() {
        return getPreferences().getString("LastNameFilter", "");
    }

    public void setLastNameFilter(String lastNameFilter) {
        getPreferences().edit().putString("LastNameFilter", lastNameFilter).apply();
    }

    public int getLastNameFilterPosition() {
        return getPreferences().getInt("LastNameFilterPosition", 0);
    }

    public void setLastNameFilterPosition(int position) {
        getPreferences().edit().putInt("LastNameFilterPosition", position).apply();
    }

    /** The name of the Walklist.HouseNumberFilter in use; "" for none. */
    public String getHouseNumberFilter() {
        return getPreferences().getString("HouseNumberFilter", "");
    }

    public void setHouseNumberFilter(String houseNumberFilter) {
        getPreferences().edit().putString("HouseNumberFilter", houseNumberFilter).apply();
    }

    /** The name of the knock status filtered on; "" (or null) for all. */
    public String getKnockStatusFilter() {
        // The stored value is "" until a knock status filter has been set.
        return getPreferences().getString("KnockStatusFilter", "");
    }

    public void setKnockStatusFilter(String knockStatusName) {
        getPreferences().edit().putString("KnockStatusFilter", knockStatusName).apply();
    }

    /** Map centre in micro-degrees (E6), as osmdroid gives it. */
    public int getMapCenterLatitude() {
        // For example, 40.5 degrees is stored as 40,500,000. The default of 0 when unset is also a
        // valid coordinate.
        return getPreferences().getInt("MapCenterLatitudeE6", 0);
    }

    public void setMapCenterLatitude(int latitudeE6) {
        getPreferences().edit().putInt("MapCenterLatitudeE6", latitudeE6).apply();
    }

    public int getMapCenterLongitude() {
        return getPreferences().getInt("MapCenterLongitudeE6", 0);
    }

    public void setMapCenterLongitude(int longitudeE6) {
        getPreferences().edit().putInt("MapCenterLongitudeE6", longitudeE6).apply();
    }

    public int getZoomLevel() {
        // Zoom 0 is returned when no zoom has been stored.
        return getPreferences().getInt("MapZoom", 0);
    }

    public void setZoomLevel(int zoomLevel) {
        getPreferences().edit().putInt("MapZoom", zoomLevel).apply();
    }

    // ------------------------------ notifications, notes, popup ------------------------------

    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    public List<Notification> getNotificationsList() {
        // Null until notifications have been set, and again after clearPetition.
        return notifications == null ? null : notifications.getNotifications();
    }

    public void setNotificationsResponse(NotificationResponse notificationResponse) {
        this.notificationResponse = notificationResponse;
    }

    public ArrayList<Note> getNotesList() {
        return notesList;
    }

    public void setNotesList(ArrayList<Note> notesList) {
        this.notesList = notesList;
    }

    public boolean getShowPopup() {
        return showPopup;
    }

    public void setShowPopup(boolean showPopup) {
        this.showPopup = showPopup;
    }

    public String getShowPopupTitle() {
        return showPopupTitle;
    }

    public void setShowPopupTitle(String showPopupTitle) {
        this.showPopupTitle = showPopupTitle;
    }

    public String getShowPopupMessage() {
        return showPopupMessage;
    }

    public void setShowPopupMessage(String showPopupMessage) {
        this.showPopupMessage = showPopupMessage;
    }

    // ------------------------------ calls ------------------------------

    public Call getActiveCall() {
        // The current voice call, or null when none has been set.
        return activeCall;
    }

    public void setActiveCall(Call activeCall) {
        this.activeCall = activeCall;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Subject getVoipSubject() {
        return voipSubject;
    }

    public void setVoipSubject(Subject voipSubject) {
        this.voipSubject = voipSubject;
    }

    // ------------------------------ card reader ------------------------------

    public void setSaleTokenPrefGlobalData(String saleToken) {
        // Kept only in memory. resetPaymentStatus sets it back to null.
        this.saleToken = saleToken;
    }

    /** The sale token under which the last card read is stored; null when none is pending. */
    public String getTransactionid() {
        return transactionid;
    }

    public void resetTransactionid() {
        // Clears only the id. resetPaymentStatus below also clears the sale token.
        transactionid = null;
    }

    public void resetPaymentStatus() {
        transactionid = null;
        saleToken = null;
    }

    /**
     * Attaches the swipe screen to the reader; a card read is stored as a transaction under a new
     * id (uploaded on submit) before it reaches the listener.
     */
    public void setupSwipeView(SwipeView view, final CardSwipeReaderMagTek.CardSwipeListener listener) {
        // Kept so startSwipe can show the plug-in message on the same screen.
        swipeView = view;
        // Every call builds a new reader that replaces any earlier one. Every event except card
        // data is passed straight to the caller's listener.
        cardReader = new CardSwipeReaderMagTek(this, new CardSwipeReaderMagTek.CardSwipeListener() {
            public void onStartSwipe() { listener.onStartSwipe(); }
            public void onReceiveCardData(com.lanromex.petition.models.CardData cardData) {
                // A new id is set before the caller's listener runs, so the listener can already
                // read it through getTransactionid for this card read.
                transactionid = UUID.randomUUID().toString();
                listener.onReceiveCardData(cardData);
            }
            public void onFailure(int code, String status) { listener.onFailure(code, status); }
            public void onConnecting() { listener.onConnecting(); }
            public void onConnected() { listener.onConnected(); }
            public void onDisconnected() { listener.onDisconnected(); }
            public void onTimeout(String status) { listener.onTimeout(status); }
        });
    }

    public void startSwipe(Context context, LanromexApiInterface apiService, String oAuthToken, Subject subject) {
        // Does nothing before setupSwipeView or after FullRelease.
        if (cardReader == null) {
            return;
        }
        // The reader is opened only when the headset jack reports a plug. Otherwise the swipe
        // screen asks for the reader to be plugged in.
        if (cardReader.isHeadsetPluggedIn()) {
            cardReader.openReader();
        } else {
            swipeView.setStatus(getString(R.string.PLUG_IN_READER_MESSAGE));
        }
    }

    public void Unregister() {
        // Closes the reader but keeps the object and screen, so startSwipe can open it again.
        if (cardReader != null) {
            cardReader.closeReader();
        }
    }

    public void unregisterSwiper(boolean endOfPetition) {
        Unregister();
        // At the end of a petition the reader and screen references are also dropped, so a new
        // setupSwipeView is needed before the next swipe.
        if (endOfPetition) {
            FullRelease();
        }
    }

    public void FullRelease() {
        Unregister();
        cardReader = null;
        swipeView = null;
    }

    // ------------------------------ caches and web ------------------------------

    public LruCache<String, StringValue> getLruCache() {
        // Null if called before onCreate.
        return lruCache;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public CustomWebViewClient getWebViewClient() {
        // Created once on first use and shared by the WebView below.
        if (webViewClient == null) {
            webViewClient = new CustomWebViewClient(this);
        }
        return webViewClient;
    }

    /** The one WebView the question screens reuse, set up as ApplicationModule.providesWebView. */
    public WebView getWebview() {
        if (webview == null) {
            // Created with the application as its context and kept for the life of the process.
            webview = new WebView(this);
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setJavaScriptEnabled(true);
            // LOAD_CACHE_ELSE_NETWORK serves cached content even when it has expired and uses the
            // network only when nothing is cached.
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webview.setWebChromeClient(new WebChromeClient());
            // Media can start playing without a user tap.
            webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.setWebViewClient(getWebViewClient());
        }
        return webview;
    }

    public boolean isNetworkAvailable() {
        return DeviceStateUtils.isNetworkAvailable(this);
    }

    // ------------------------------ address data ------------------------------

    /**
     * Country name to code, from the answers (name, value) of the petition's COUNTRY question;
     * empty when the petition has none.
     */
    public LinkedHashMap<String, String> getCountryMap() {
        // Keeps the answer order. If two answers share a name, the later value wins and stays at
        // the first one's position.
        LinkedHashMap<String, String> countries = new LinkedHashMap<>();
        Question country = petition == null ? null : petition.getQuestionWithVarName("COUNTRY");
        if (country != null && country.getAnswers() != null) {
            for (QuestionAnswer answer : country.getAnswers()) {
                countries.put(answer.getName(), answer.getValue());
            }
        }
        return countries;
    }

    /**
     * Country code to (state name to abbreviation) for the countries of getCountryMap that have a
     * state list resource (R.array.states_&lt;code&gt;, items "Name|Abbreviation").
     */
    public LinkedHashMap<String, LinkedHashMap<String, String>> populateCountryCodeStateMap() {
        LinkedHashMap<String, LinkedHashMap<String, String>> countryStates = new LinkedHashMap<>();
        for (String code : getCountryMap().values()) {
            // getIdentifier returns 0 when no state array exists for the code, and a null code is
            // treated the same way. Either way the country is left out.
            int arrayId = code == null ? 0 : getResources().getIdentifier("states_" + code, "array", getPackageName());
            if (arrayId != 0) {
                LinkedHashMap<String, String> states = new LinkedHashMap<>();
                for (String item : getResources().getStringArray(arrayId)) {
                    // Each item must contain '|'. For example, "Texas|TX" maps Texas to TX.
                    states.put(item.substring(0, item.indexOf('|')), item.substring(item.indexOf('|') + 1));
                }
                // A code that appears more than once puts the same state map in again, so there is
                // still one entry per code.
                countryStates.put(code, states);
            }
        }
        return countryStates;
    }

    // ------------------------------ logging and crash mail ------------------------------

    public EventInfo getEventInfo(GpsLocation gpsLocation, BatteryPerformance batteryPerformance) {
        // The timestamp uses the device's local time zone, with a 24-hour hour and no zero
        // padding, so 09:05:03 is written as 9:5:3.
        return new EventInfo(DeviceInfoUtils.getImeiOrUniqueId(this), gpsLocation, batteryPerformance.getBatteryLevel(),
                batteryPerformance.isCharging(), new SimpleDateFormat("M-d-yyyy, H:m:s").format(new Date()));
    }

    public String getLoggedInUserName() {
        // Null when getClient returns no client.
        return LanromexRestClient.getClient() == null ? null : LanromexRestClient.getClient().getUsername();
    }

    /** The user stored at login, which outlives a crash of the process. */
    public String getCrashedUserName() {
        // Read from preferences so it survives a process restart. Returns "" if nothing is stored
        // or clearPreferences has run.
        return getPreferences().getString("Username", "");
    }

    public int getCrashedScriptId() {
        // The crash script id, name and user notes are plain fields, so they reset to their
        // defaults when the process ends.
        return crashedScriptId;
    }

    public void setCrashedScriptId(int crashedScriptId) {
        this.crashedScriptId = crashedScriptId;
    }

    public String getCrashedScriptName() {
        return crashedScriptName;
    }

    public void setCrashedScriptName(String crashedScriptName) {
        this.crashedScriptName = crashedScriptName;
    }

    public String getUserNotes() {
        return userNotes;
    }

    public void setUserNotes(String userNotes) {
        this.userNotes = userNotes;
    }
}
