/*
 * Collects a bank routing number and account number for the current cart, optionally checks them
 * with a remote validation call, and stores them as the cart's payment data before moving on. When
 * the petition has a question with the picture var name, the screen also offers a check photo:
 * camera capture, then an orientation fix, then a crop step, then Tesseract text recognition that
 * fills both fields. Camera and crop results come back through onActivityResult, and the crop
 * launch and recognition run off the main thread, posting their results back with runOnUiThread.
 * The photo path and URI survive recreation through the saved instance state, and a fresh sale
 * token is written on create and on every resume.
 */
package com.lanromex.petition.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.glibs.utils.DeviceInfoUtils;
import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.api.LanromexApiInterface;
import com.lanromex.petition.models.ACHData;
import com.lanromex.petition.models.ACHValidation;
import com.lanromex.petition.models.ACHValidationBilling;
import com.lanromex.petition.models.ACHValidationResponse;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.models.ProductOrder;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.utils.Strings;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can swap the screen layout by overriding getLayout, but the layout must still contain
 * the view ids looked up in onCreate, because most of them are used without a null check.
 */
public class BaseACHDataActivity extends BasePetitionActivityWithMenu {

    // Tessdata directory
    private static final String TESSDATA = "tessdata";
    /**
     * Status line above the check photo, used to tell the user whether text recognition is loading
     * or whether a new picture can be taken.
     */
    private TextView achtextview;
    /**
     * Looked up once in onCreate; when it is null the whole photo and recognition path stays off,
     * including the landscape lock and the Tesseract file setup.
     */
    private Question pictureachquestion;
    /**
     * Request code that onActivityResult uses to recognise the camera result.
     */
    private static final int PHOTO_ACTION_CODE_ACH = 9;

    private static final String TAG = BaseACHDataActivity.class.getName();
    private static final Logger LOGGER = Logger.getLogger(BaseACHDataActivity.class.getName());

    /**
     * Root folder given to TessBaseAPI.init; the trained data files must sit in its tessdata
     * subfolder, which prepareTesseract fills.
     */
    private static final String DATA_PATH = Environment.getExternalStorageDirectory().toString() + "/TesseractSample/";

    /**
     * Var name used to find the picture question in the petition.
     */
    public static final String PICTURE_ACH = "DELETE_FUND_PICTURE_ACH";
    protected EditText routingNumberEditText;
    protected EditText accountNumberEditText;
    protected Button nextButton;
    protected Button endInterviewButton;
    private ImageView pictureView;
    /**
     * Absolute path of the file the camera writes into; it is set before the camera starts and
     * must be non-empty for the camera result to be handled.
     */
    private String photoPath;
    protected ImageView photoImageView;

    @Override
    public void onResume(){
        super.onResume();
        // Each resume replaces the token, so the first display of the screen writes two tokens:
        // one from onCreate and then one from here.
        saleTokenPreference.set(UUID.randomUUID().toString()); // Create a new sale token
        this.getGlobalData().setSaleTokenPrefGlobalData(saleTokenPreference.get()); //set global token
    }
    /**
     * Header value passed unchanged as the first argument of the validation request.
     */
    @Inject
    @AuthenticationHeaderPreference
    StringPreference authenticationHeaderPreference;

    /**
     * Shared preference holding the current sale token, which is also mirrored into the global
     * data.
     */
    @Inject
    protected
    @SaleTokenPreference
    StringPreference saleTokenPreference;

    @Inject
    public LanromexApiInterface lanromexApiService;

    /**
     * Created only when a remote validation starts; both result callbacks dismiss it inside a try
     * block, so they do not fail if it is missing.
     */
    private ProgressDialog pd;

    private TessBaseAPI tessBaseApi;
    /**
     * Filled from the petition script properties on each tap of Next; it decides whether the
     * remote check runs before the data is stored.
     */
    private boolean validateACH = false;
    /**
     * A file URI up to API 29 and a FileProvider content URI above it; the crop screen is started
     * on this URI.
     */
    private Uri photoUri=null;

    private boolean tookapicture = false;
    private boolean skippicture = false;
    /**
     * Result code that a later activity can return to make this screen close as well.
     */
    private int RESULT_BACK = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((GlobalData)getApplication()).getApplicationComponent().inject(this);

        // The content view must be set before any findViewById below, and the dependency injection
        // above must run before the sale token preference is used.
        this.setContentView(getLayout());

        pictureachquestion = petition.getQuestionWithVarName(PICTURE_ACH);

        if(pictureachquestion!=null) {
            // Landscape is requested only when the check photo feature is active.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        TextView textView = (TextView) findViewById(R.id.question_page_header_title);
        textView.setText(R.string.ach_data_header_title);

        // Add a new saletoken
        saleTokenPreference.set(UUID.randomUUID().toString()); // Create a new sale token
        this.getGlobalData().setSaleTokenPrefGlobalData(saleTokenPreference.get()); //set global token

        routingNumberEditText = (EditText) findViewById(R.id.ach_data_routing_number_editText);
        accountNumberEditText = (EditText) findViewById(R.id.ach_data_account_number_editText);
        // Moving focus down from the routing field goes to the account field.
        routingNumberEditText.setNextFocusDownId(accountNumberEditText.getId());

        nextButton = (Button) findViewById(R.id.next_button);
        endInterviewButton = (Button) findViewById(R.id.terminate_button);
        if (endInterviewButton != null) {
            endInterviewButton.setVisibility(View.GONE);
        }

        View backButton = findViewById(R.id.back_button);
        // This screen hides its own back button, so leaving it goes through onBackPressed instead.
        backButton.setVisibility(View.GONE);

        photoImageView = (ImageView) findViewById(R.id.sample_check_imageView);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNext();
            }
        });

        if (endInterviewButton != null) {
            endInterviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEndInterview();
                }
            });
        }

        Subject subject = getSubject();
        View layoutParentView = this.findViewById(R.id.parent);
        // The subject colour is stored without the hash sign, so a value such as "1A2B3C" is
        // parsed as "#1A2B3C" and drawn as a 5 pixel border around the parent view. When borders
        // are off, or there is no colour, the same stroke is drawn transparent.
        if (getGlobalData().isBordersEnabled() && subject.getColor() != null) {
            int borderColorButton = Color.parseColor("#" + subject.getColor());
            // The parent background must be a GradientDrawable, otherwise this cast throws.
            GradientDrawable bgShape = (GradientDrawable)layoutParentView.getBackground();
            bgShape.setStroke(5, borderColorButton);
        } else {
            int transparentColor = this.getResources().getColor(R.color.transparent);
            GradientDrawable bgShape = (GradientDrawable)layoutParentView.getBackground();
            bgShape.setStroke(5, transparentColor);

        }

        if(pictureachquestion!=null) {
            if (savedInstanceState != null) {
                try {
                    // Uri.parse throws on the null saved when no photo was taken. It is caught and
                    // photoUri stays null.
                    photoUri = Uri.parse(savedInstanceState.getString("URITEMP"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After a rotation the path restored here is used to redraw the earlier photo and
                // to record it again as the picture answer.
                photoPath = savedInstanceState.getString("PHOTOTEMP");
            }

            pictureView = (ImageView) findViewById(R.id.imageach);

            SubjectAnswer pictureAnswer = new SubjectAnswer();
            pictureAnswer.setQuestionId(pictureachquestion.getId());

            Bitmap bitmap = null;

            // The picture answer is always overwritten here: with no placeholder when no photo
            // exists, or with the photo path when one was restored.
            if (photoPath == null) {
                pictureAnswer.setPictureAnswerPlaceholder(null);
                this.petitionAnswers.overwriteAnswer(pictureAnswer);
            } else {

                pictureAnswer.setPictureAnswerPlaceholder(photoPath);

                // Decodes and rotates the restored photo at full resolution on the main thread.
                bitmap = setCorrectOrientation(photoPath);

                this.petitionAnswers.overwriteAnswer(pictureAnswer);

                if (pictureView != null) {
                    pictureView.setImageBitmap(bitmap);
                }
            }

            achtextview = (TextView) findViewById(R.id.imageachtext);
            if (achtextview != null) {
                achtextview.setVisibility(View.VISIBLE);
            }

            if (pictureView != null) {
                // Copies the trained data into external storage before the user can start a
                // capture, so recognition can initialise later.
                prepareTesseract(); //Prepare the tesseract data files when the picture view is shown

                pictureView.setVisibility(View.VISIBLE);
                pictureView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (achtextview != null) {
                            achtextview.setText("Loading text recognition... please wait");
                        }
                        onTakePicture();
                    }
                });
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // URITEMP is always written, as null when no photo URI exists, and onCreate handles that
        // case when it reads it back.
        savedInstanceState.putString("PHOTOTEMP", photoPath);
        if(photoUri!=null) {
            savedInstanceState.putString("URITEMP",String.valueOf(photoUri));
        }else{
            savedInstanceState.putString("URITEMP",null);
        }
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides every menu item whose title matches the end button text, so the interview cannot
        // be ended from the menu on this screen.
        if (menu != null) {
            try {
                for (int i=0;i<menu.size();i++) {
                    if (menu.getItem(i).getTitle().equals(getString(R.string.end_button))) {
                        menu.getItem(i).setVisible(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    protected int getLayout() {
        return R.layout.default_ach_data;
    }

    @Override
    public void onReload() {
        super.onReload();
        // Reload clears both entered numbers; the photo answer and the preview stay as they are.
        routingNumberEditText.setText("");
        accountNumberEditText.setText("");
        photoImageView = (ImageView) findViewById(R.id.sample_check_imageView);
    }

    public void onNext() {
        String routingNumber = routingNumberEditText.getText().toString();
        // The zero test is already covered by the second test: any length below 9 is rejected and
        // longer values pass. For example "12345678" fails while "123456789" and "1234567890" both
        // pass.
        if (0 == routingNumber.length() || 9 > routingNumber.length()) {
            notifyUser(getString(R.string.ACH_DATA_INVALID_ROUTING_NUMBER_MESSAGE));
            return;
        }

        String accountNumber = accountNumberEditText.getText().toString();
        if (0 == accountNumber.length()) {
            notifyUser(getString(R.string.ACH_DATA_INVALID_ACCOUNT_NUMBER_MESSAGE));
            return;
        }

        Cart cart = this.getCart();
        // A payment cannot be recorded without at least one cart item, and the remote check also
        // reads its amount from the first item.
        if (null == cart || 0 == cart.getItems().size()) {
            notifyUser(getString(R.string.NO_PRODUCT_WAS_SELECTED_MESSAGE));
            return;
        }

        // Reads the script property on every tap, so the remote check follows the petition loaded
        // at that moment.
        populateShouldValidateACH();

        if (validateACH == true){
            performACHValidation(routingNumber, accountNumber);
            return;
        }   else {
            proceedToNextActivity();
        }

    }

    @Override
    public void onBackPressed() {
        // When the payment is being redone from the submit screen, Back returns there without
        // touching the cart; otherwise the payment data and every product are removed before the
        // normal back handling.
        if (SubmitActivity.paymentRedoStatus == 1) {
            SubmitActivity.paymentRedoStatus = 0;// reset payment selected on repeat
            startActivity(new Intent(BaseACHDataActivity.this, SubmitActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)); // bring the submit activity back to front
        } else {
            Cart cart = this.getCart();
            cart.clearPaymentData();
            cart.removeAllProducts();
            super.onBackPressed();
        }
    }

    /**
     * Builds the validation request from the typed numbers, the first cart item's cost and the
     * subject's address, then calls the API. Each outcome ends in ACHValidationFinished, either
     * right away on a local failure or offline, or later through one of the two subscriber
     * callbacks.
     */
    void performACHValidation(String routingNumber, String accountNumber) {

        ACHValidation achValidationRequestJSONObject = new ACHValidation();

        try {
            achValidationRequestJSONObject.setPaymentType("ACH");
            achValidationRequestJSONObject.setAccountNumber(accountNumber);
            achValidationRequestJSONObject.setRoutingNumber(routingNumber);
            // The amount comes only from the first cart item; a cost that cannot be parsed as a
            // double ends the check with the generic could-not-verify message.
            achValidationRequestJSONObject.setAmount(Double.parseDouble(this.getCart().getItems().get(0).getCost()));
        }   catch (Exception ex) {
            ex.printStackTrace();
            ACHValidationFinished(null,this,null);
            return;
        }

        // A failure while filling the billing address is only logged, so the request is still sent
        // with whatever fields were set before the failure.
        try {
            achValidationRequestJSONObject.setAccountType("Checking");
            achValidationRequestJSONObject.setCurrency("USD");

            ACHValidationBilling  billingAddress = new ACHValidationBilling();


            Subject subject = getSubject(); // Get a copy of the subject

            // Retreive the subject info from the subject
            billingAddress.setFirstName(subject.getFirstName());
            billingAddress.setLastName(subject.getLastName());
            billingAddress.setAddress1(subject.getAddressLine1());
            billingAddress.setAddress2(subject.getAddressLine2());
            billingAddress.setCity(subject.getCity());
            billingAddress.setStateProvince(subject.getState());
            billingAddress.setCountry("US"); // Default to the US
            billingAddress.setPostalCode(subject.getZip());
            billingAddress.setPhoneNumber(subject.getPhone());

            // Add the billing address to the ACHValidation request
            achValidationRequestJSONObject.setBillingAddress(billingAddress);
        } catch (Exception bl){
            bl.printStackTrace();
        }

        // Offline devices never reach the API; the alert message passed here replaces the default
        // text in ACHValidationFinished.
        if (!DeviceStateUtils.isNetworkAvailable(this)) { // Check to see if the device is connected to the network
            ACHValidationFinished(null, this, "* Device is currently offline and unable to verify ACH.\n\n");
            return;
        }

        try {
            pd = new ProgressDialog(this);
            pd.setMessage("Validating ACH information. Please wait... ");
            pd.show();
            List<Disposable> subscriptions = new ArrayList<>();

            achValidationRequestJSONObject.toJson();
            // The request runs on a new thread and both callbacks are delivered on the main
            // thread, where the dialog and UI work in them must happen.
            subscriptions.add(lanromexApiService.getACHValidationResponse(
                    authenticationHeaderPreference.get(),
                    DeviceInfoUtils.getImei(this),
                    achValidationRequestJSONObject
            ).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onACHValidationResult, this::ACHValidationError));
        } catch (Exception ex) {
            ex.printStackTrace();
            ACHValidationFinished(null, this, null);
        }

    }

    /**
     * Success callback of the validation call: closes the progress dialog and passes the response
     * on for the decision.
     */
    public void onACHValidationResult(ACHValidationResponse achValidationResponse) {
        try {
            pd.dismiss();
        } catch (Exception ed) {
            ed.printStackTrace();
        }
        ACHValidationFinished(achValidationResponse, this, null);
    }

    /**
     * Error callback of the validation call: any failure, such as a network error, is treated like
     * a missing response and gives the could-not-verify message.
     */
    public void ACHValidationError(Throwable t) {
        try {
            pd.dismiss();
        } catch (Exception ed) {
            ed.printStackTrace();
        }
        ACHValidationFinished(null, this, null);
    }

    /**
     * Chooses one message from the outcome. With no response the default could-not-verify text is
     * used, an invalid response gives the invalid-number text, and a valid response gives an empty
     * string. A non-null alertMessage then overrides all of these; for example the offline text
     * wins even though the response is null.
     */
    public void ACHValidationFinished(ACHValidationResponse validationResponseObject, Activity currentActivity, String alertMessage) {

        String messageToUser = "* Could not verify routing and/or account number.\n\n";

        if (validationResponseObject != null) {
            if (validationResponseObject.getACHValidationResponseisValid() != true)
                messageToUser = "* ACH routing number or account number is invalid.\n\n";
            else {
                if (validationResponseObject.getACHValidationResponseisValid() == true)
                    messageToUser = "";
            }

        }

        if (alertMessage != null) // There should only be one message to display to the subject.
            messageToUser = alertMessage;

        postValidateACH(messageToUser);

    }

    private void postValidateACH (String messageToUser) {

        // An empty message means the check passed, so no dialog is shown.
        if (messageToUser == null || messageToUser.isEmpty()) { // if no issues were found proceed to the next activity.
            proceedToNextActivity();
            return;
        }

        // Any problem is only a warning: Continue stores the data anyway, while Cancel closes the
        // dialog and leaves the user on this screen to edit.
        new AlertDialog.Builder(this)
                .setTitle("Validation Results")
                .setMessage(messageToUser + "\n\n\n Continue anyway?")
                .setPositiveButton("Continue", (dialog, which) -> {
                    proceedToNextActivity();
                })
                .setNegativeButton("Cancel", (dialog, which) -> {

                })
                .show();
    }


    /**
     * Reads the fields again at the moment it runs, so edits made while a validation was pending
     * or the dialog was open are the values that get stored. The same length rules as onNext
     * apply.
     */
    private void proceedToNextActivity() {
        // Perform local routing and account number validation
        String routingNumber = routingNumberEditText.getText().toString();

        if (0 == routingNumber.length() || 9 > routingNumber.length()) {
            notifyUser(getString(R.string.ACH_DATA_INVALID_ROUTING_NUMBER_MESSAGE));
            return;
        }

        String accountNumber = accountNumberEditText.getText().toString();
        if (0 == accountNumber.length()) {
            notifyUser(getString(R.string.ACH_DATA_INVALID_ACCOUNT_NUMBER_MESSAGE));
            return;
        }

        // Store received values
        Log.e("encrypt : ","encrypt baseachdata::" +this.getGlobalData().isEncryptorPropertySetInScript());
        Cart cart = this.getCart();
        // When the script turns on the encryptor, both numbers are stored in the form returned by
        // the field encryptor; otherwise they are stored as typed. The account type is always
        // "Checking".
        if(this.getGlobalData().isEncryptorPropertySetInScript()) {
            cart.setPaymentData(new ACHData(
                    this.getGlobalData().getFieldEncryptor().encrypt(routingNumber),
                    this.getGlobalData().getFieldEncryptor().encrypt(accountNumber),
                    "Checking"));
        } else {
            cart.setPaymentData(new ACHData(routingNumber, accountNumber, "Checking"));
        }

        setGruDonationType("bank account");

        Intent intent = getIntent();
        // A caller that set the boolean "requestCode" extra gets RESULT_OK and this screen closes.
        // Otherwise the flow either goes back to the submit screen when a payment redo is pending,
        // or goes on to the next activity.
        if (intent.getBooleanExtra("requestCode", false)) {
            setResult(Activity.RESULT_OK,getIntent());
            finish();
        }
        else {
            if (SubmitActivity.paymentRedoStatus == 1) {
                // The redo flag is cleared before the submit screen is brought forward, so a later
                // pass through this screen follows the normal path.
                SubmitActivity.paymentRedoStatus = 0;// reset payment selected on repeat
                startActivity(new Intent(BaseACHDataActivity.this, SubmitActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)); // bring the submit activity back to front
            } else {
                startActivity(this.getNextActivity());
            }
        }
    }

    /**
     * Sets validateACH from the script property whose Name matches "validateACH" ignoring case;
     * when several match, the last one wins. Boolean.valueOf gives true only for the text "true"
     * in any case. When no property matches, or the JSON cannot be read, the field keeps its
     * earlier value.
     */
    private void populateShouldValidateACH() {

        // Fetch the petition
        JSONObject petitionJsonObject = petition.getPetitionJSON();

        // Retrieve scriptproperties
        JSONArray scriptProperties = new JSONArray();

        Log.d("Validation", "Entered the ACH Validation function");

        try {
            scriptProperties = petitionJsonObject.getJSONArray("ScriptProperties");
            // Loop through to find the validateACH script property
            for (int i = 0; i < scriptProperties.length(); i++) {
                if (scriptProperties.getJSONObject(i).getString("Name").equalsIgnoreCase("validateACH")){
                    validateACH = Boolean.valueOf(scriptProperties.getJSONObject(i).getString("Value"));
                }
            }
        } catch (JSONException e) {
            Log.d("Validation", "Hit a JSONException in ACH Validation script property check");
            e.printStackTrace();
        } catch (Exception ex){
            Log.d("Validation", "Hit an error in ACH Validation script property check");
            ex.printStackTrace();
        }
    }

    /********************************************* TESSERACT FILE SYSTEM INITILIZATION *************************************/
    private void prepareTesseract() {

        try {
            prepareDirectory(DATA_PATH + TESSDATA);
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("Error in prepareTesseract",e);
        }

        copyTessDataFiles(TESSDATA);
    }

    /**
     * Prepare directory on external storage
     *
     * @param path directory to create if missing
     */
    private void prepareDirectory(String path) {

       // mkdirs also creates the missing parent folders; its boolean result is not checked.
       File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }


    }

    /**
     * Copy tessdata files (located on assets/tessdata) to destination directory
     *
     * @param path - name of directory with .traineddata files
     */
    private void copyTessDataFiles(String path) {
        try {
            // Lists every asset in the named folder; each one is copied to the same name under
            // DATA_PATH.
            String fileList[] = getAssets().list(path);

            for (String fileName : fileList) {

                // open file within the assets folder
                // if it is not already there copy it to the sdcard
                String pathToDataFile = DATA_PATH + path + "/" + fileName;
                // Files that already exist are skipped, so an asset with changed content does not
                // replace a copy made earlier.
                if (!(new File(pathToDataFile)).exists()) {

                    InputStream in = getAssets().open(path + "/" + fileName);

                    OutputStream out = new FileOutputStream(pathToDataFile);

                    // Transfer bytes from in to out
                    int lenghtOfFile = 0;
                    int bufferSize =1024;
                    byte[] buf = new byte[bufferSize];
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while ((lenghtOfFile = in.read(buf)) > 0) {
                        out.write(buf, 0, lenghtOfFile);
                    }
                    in.close();
                    out.close();

                    LOGGER.debug("Copied " + fileName + "to tessdata");
                } else {
                    LOGGER.debug(fileName + " already exists in tessdata");
                }
            }
        } catch (IOException e) {
            LOGGER.error("Error in copyTessDataFiles",e);
        }
    }

    /********		PHOTO CAPTURE	**************************/
    public void onTakePicture() {
        // Entry point used by the picture view's click listener.
        takePicture();
    }

    protected void takePicture() {
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {

            LOGGER.debug("takePicture BaseACHDataActivity: " + Build.VERSION.SDK_INT + " " + DeviceInfoUtils.getAndroidReleaseVersion() + " " + DeviceInfoUtils.getDeviceName());

            File photoFile = null;

            // The result of createImageFile is used right away, so a null here throws and ends in
            // the catch below without starting the camera.
            photoFile =createImageFile();

            String mCurrentPhotoPath = photoFile.getAbsolutePath();


            photoPath = mCurrentPhotoPath;
            photoUri = null;

            tookapicture=true;

            // Up to API 29 the camera gets a file URI; above that it gets a content URI from the
            // FileProvider authority, which must match the provider declared for the app.
            if (Build.VERSION.SDK_INT <=29) {
                photoUri = Uri.fromFile(photoFile);
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                photoUri = FileProvider.getUriForFile(this, "com.lanromex.gruapp.fileprovider", photoFile);
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            startActivityForResult(imageIntent, PHOTO_ACTION_CODE_ACH);
        } catch (Exception ex) {
            ex.printStackTrace();
            LOGGER.error("Error in initiating camera",ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("BaseACHDataActivity onActivityResult requestCode: " + requestCode + ", resultCode: "+ resultCode);

        // The back result code closes this screen whatever the request code was.
        if (resultCode == RESULT_BACK) {
                finish(); // back option selected on previous activity
        }
        else if (requestCode == PHOTO_ACTION_CODE_ACH && Strings.isNotEmpty(photoPath) && resultCode == Activity.RESULT_OK) {

            // Orientation fix and crop launch run in StartCropTask so the full-size decode does
            // not block the main thread.
            if (pictureachquestion != null) {// Do OCR only if photo ocr function is required

               StartCropTask cropTask = new StartCropTask();

                // If the task fails to start, note it in the achtext view
                try{
                    cropTask.execute();
                } catch (Exception ex){
                    ex.printStackTrace();

                    try {
                        if (achtextview != null) {
                            achtextview.setText("Tap below to take or retake a picture of a full size check and verify the text recognition results.");
                        }
                    } catch (Exception ext){
                        ext.printStackTrace();
                    }

                    LOGGER.error("Failed to initiate StartCropTask",ex);
                }
            }
        } else if (requestCode == PHOTO_ACTION_CODE_ACH) {

            if (pictureachquestion != null) {
                if (achtextview != null) {
                    achtextview.setText("Tap below to take or retake a picture of a full size check and verify the text recognition results.");
                }
            }
            return;

        } else if (requestCode == 203 && resultCode == RESULT_OK) { // crop image request code

            if (achtextview != null) {
                achtextview.setText("Tap below to take or retake a picture of a full size check and verify the text recognition results.");
            }

            try {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (result != null) {
                    Uri croppedImageUri = result.getUri();
                    if(croppedImageUri!=null) {
                        // The cropped file is read through its path, so only file-based URIs work
                        // here. Decoding and text recognition run off the main thread.
                        new Thread(() -> readCheckImage(croppedImageUri)).start();
                    }else {
                        LOGGER.error("Failed to retrieve crop result uri");
                        notifyUser("Failed to retrieve crop image result uri");
                    }
                } else {
                    LOGGER.error("Failed to retrieve crop result");
                    notifyUser("Failed to retrieve crop image result");
                }
            } catch (Exception e) {
                LOGGER.error("Error in CROP_IMAGE_ACTIVITY_REQUEST_CODE with RESULT_OK",e);
            }
        } else if(requestCode == 203) {
            if (achtextview != null) {
                achtextview.setText("Tap below to take or retake a picture of a full size check and verify the text recognition results.");
            }
        }
    }

    /**
     * Decodes the cropped image at reduced size and runs recognition on it. Any failure is only
     * logged, so the fields stay unchanged.
     */
    private void readCheckImage(Uri croppedImageUri){

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 keeps one pixel in four along each side; for example a 2000 by
            // 800 crop decodes to 500 by 200.
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(croppedImageUri.getPath(), options);

            extractCheckText(bitmap,0);
        }   catch (Exception e) {
            LOGGER.error("Error in readCheckImage",e);
        }
    }

    /**
     * Runs Tesseract on the bitmap and searches each text line for a nine-digit routing number
     * followed by an account number. Called with 0 first; when no routing number is found it calls
     * itself once with 180 on the already rotated bitmap. It returns null only when Tesseract
     * cannot be set up.
     */
    private String extractCheckText(Bitmap bitmap,int orientationChecked) {

        String extractedText = "";

        boolean routingNumberFound = false;
        boolean bankAccountNumberFound = false;

        Bitmap rotatedBitmap = bitmap;

        try {

            int rotate = 0;

            // On the first pass a portrait bitmap is turned 90 degrees so the line of numbers runs
            // across the image; for example 800 by 2000 becomes 2000 by 800.
            if (bitmap.getHeight() > bitmap.getWidth() && orientationChecked==0) {
                rotate = 90;
            }

            // Check if bitmap needs to be rotated for OCR processing
            if (rotate > 0 && orientationChecked==0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);

                LOGGER.debug("Rotation bitmap extractCheckText by " + rotate);
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (orientationChecked==180) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientationChecked);

                LOGGER.debug("Rotation bitmap extractCheckText by " + orientationChecked);
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            }

            // A new TessBaseAPI is created on each call and released by stop and clear further
            // down.
            tessBaseApi = new TessBaseAPI();

            tessBaseApi.init(DATA_PATH, "e13bfast");
            // The dollar sign and hyphen are excluded from the characters Tesseract may return.
            tessBaseApi.setVariable("tessedit_char_blacklist", "$-");
            tessBaseApi.setImage(rotatedBitmap);

        }   catch (Exception tsse) {
            LOGGER.error("Error in extractCheckText tessBaseApi initilization",tsse);
            return null;
        }

        try {
            extractedText = tessBaseApi.getUTF8Text();

            if (extractedText != null && extractedText.isEmpty() != true) {
                // Each line is parsed separately; when several lines match, the last match posted
                // to the UI thread is the one left in the fields.
                String[] lines = extractedText.split("\\r?\\n"); // Split by the line breaks

                for (int i = 0; i < lines.length; i++) { // Parse out the routing number and account number
                    String currentLine = lines[i];


                    // Remove spaces
                    currentLine = currentLine.replaceAll(" ","");
                    currentLine = currentLine.toLowerCase();

                    // Only lines longer than 17 characters after removing spaces, and containing
                    // both "a" and "c", are parsed.
                    if (currentLine.length() > 17) {

                        if (currentLine.contains("a") && currentLine.contains("c")) {

                            // When a "c" comes before the first "a", a leading "c" is dropped and
                            // then everything up to and including the next "c" is cut. For example
                            // "1001ca123456789a0001234567c" becomes "a123456789a0001234567c".
                            if (currentLine.indexOf("c") < currentLine.indexOf("a")) { //Hack for incorrect text recognition
                                if (currentLine.startsWith("c"))
                                    currentLine = currentLine.replaceFirst("c", "");

                                if (currentLine.contains("c") && currentLine.contains("a")) { //Address incorrect leading char recognition
                                    if (currentLine.indexOf("c") < currentLine.indexOf("a") && currentLine.length() > currentLine.indexOf("c")) {
                                        currentLine = currentLine.substring(currentLine.indexOf("c") + 1);
                                    }
                                }
                            }

                            // A leading "a" is removed so that the routing digits start at index
                            // 0.
                            if (currentLine.startsWith("a")) //Hack for incorrect text recognition
                                currentLine = currentLine.replaceFirst("a", "");

                            // The routing number is the nine characters before an "a" at index 9.
                            // For "123456789a0001234567c1001" that gives "123456789", and it
                            // counts only when all nine are digits.
                            if (currentLine.contains("a") && currentLine.indexOf("a") == 9) { // Check to see if this line is the one with the Routing Number

                                String tempRoutingNumber = currentLine.substring(0, 9);

                                if (tempRoutingNumber.matches("[0-9]+")) { // Valid routing number
                                    LOGGER.debug("Found ocr routing number correctly");
                                    routingNumberFound = true;

                                    String tempBankAccountNumberLine = currentLine.substring(10);

                                    // The account part starts after that "a" and runs up to the
                                    // first "c", which must come after index 5. For
                                    // "0001234567c1001" the account number is "0001234567".
                                    if (tempBankAccountNumberLine.contains("c") && tempBankAccountNumberLine.indexOf("c")>5) { // Check for account number

                                        String tempBankAccountNumber = tempBankAccountNumberLine.substring(0, tempBankAccountNumberLine.indexOf("c"));

                                        if (tempBankAccountNumber.matches("[0-9]+")) { // Valid routing and account number
                                            LOGGER.debug("Found ocr account number correctly");
                                            bankAccountNumberFound = true;
                                            // Update routing number and account number
                                            runOnUiThread(() -> {
                                                routingNumberEditText.setText(tempRoutingNumber);
                                                accountNumberEditText.setText(tempBankAccountNumber);
                                            });
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception te) {
            LOGGER.error("Error in extractCheckText text extraction",te);
            // Leave messages and values generated above
        }

        try {
            // Runs after both success and failure so that Tesseract's resources are released
            // before any retry creates a new instance.
            tessBaseApi.stop();
            tessBaseApi.clear();

        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("Error in extractCheckText tessBaseApi clearing",e);
        }

        try {
            // When only the routing number was found there is no retry, and the user is told the
            // numbers could not be read.
            if (bankAccountNumberFound == false) { //Check to see if the routing and account number was parsed from the check
                if (routingNumberFound == false) { //Check to see if we found the routing numbers correctly
                    // Could not find routing number
                    if (extractedText.length() > 9) {
                        // Only the first 8 characters of a long result are logged.
                        LOGGER.debug("Could not find routing number: " + extractedText.substring(0, 8));
                    } else {
                        LOGGER.debug("Could not find routing number: " + extractedText);
                    }

                }

                // At most one retry happens, because the retry passes 180 and so cannot recurse
                // again; the user is notified only after that second pass fails.
                if (routingNumberFound == false && orientationChecked !=180) {
                    extractCheckText(rotatedBitmap,180);
                } else {

                    if (extractedText == null)
                        runOnUiThread(() -> notifyUser("Unable to initiate text recognition"));
                    else
                        runOnUiThread(() -> notifyUser("Unable to retrieve account or routing number"));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extractedText;
    }

    /**
     * Runs after a successful camera capture: writes the photo back upright, opens the crop screen
     * on the photo URI, records the photo as the picture answer and shows a preview. Its string
     * result is "true" or "false".
     */
    private class StartCropTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {

                Bitmap bitmapCheckback;
                bitmapCheckback = null;

                // The file is rewritten upright before cropping, so the crop screen and the later
                // recognition both see it with its EXIF rotation already applied.
                bitmapCheckback = setCorrectOrientation(photoPath);

                // Save the correctly rotated bitmap to the photopath
                saveBitmapToLocation(bitmapCheckback,photoPath);

                CropImage.activity()
                        .setAllowRotation(false)
                        .setAllowFlipping(false)
                        .setAllowCounterRotation(false)
                        .setActivityTitle("Please select and crop the account and routing number only");
                // The crop screen reports back to onActivityResult with the crop request code.
                CropImage.activity(photoUri)
                        .start(BaseACHDataActivity.this);

                SubjectAnswer pictureAnswer = new SubjectAnswer();
                pictureAnswer.setQuestionId(pictureachquestion.getId());
                pictureAnswer.setPictureAnswerPlaceholder(photoPath);
                petitionAnswers.overwriteAnswer(pictureAnswer);

                Bitmap preview = bitmapCheckback;
                // The preview is set on the UI thread because doInBackground runs on a worker
                // thread.
                runOnUiThread(() -> pictureView.setImageBitmap(preview));
            } catch (Exception ex) {
                ex.printStackTrace();
                LOGGER.error("Error in StartCropTask doInBackground",ex);
                return "false";
            }

            return "true"; // response message
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                result.equalsIgnoreCase("true");
            } catch (Exception ex) {
                ex.printStackTrace();
                LOGGER.error("Error in StartCropTask onPostExecute",ex);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Returns the photo at full resolution rotated by its EXIF orientation. When any step fails it
     * falls back to the bitmap from readScaledPhoto, which is always decoded first.
     */
    private Bitmap setCorrectOrientation(String photoPath) {

        Bitmap resizedBitmap = readScaledPhoto(photoPath);

        // Take care of rotation
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            // A bounds-only decode fills outWidth and outHeight without loading pixels; these
            // sizes are used as the source rectangle below.
            BitmapFactory.decodeFile(photoPath, options);

            Matrix mtx = new Matrix();

            Bitmap bMap = BitmapFactory.decodeFile(photoPath, new BitmapFactory.Options());

            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = ExifInterface.ORIENTATION_NORMAL; //Gets rotation orientation. 1 = 0, 3 = 180, 6 = 90, 8 = 270

            // get the orientation of the photo
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation tag counts as normal, which gives no rotation.
            orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

            int rotationAngle = 0;
            // Tag values 8, 3 and 6 map to 270, 180 and 90 degrees; every other value leaves the
            // angle at 0.
            if (orientation == 8) {
                rotationAngle = 270;
            } else if (orientation == 3) {
                rotationAngle = 180;
            } else if (orientation == 6) {
                rotationAngle = 90;
            }

            mtx.setRotate(rotationAngle, bMap.getWidth() / 2.0F, bMap.getHeight() / 2.0F);

            // rotating bitmap
            resizedBitmap = Bitmap.createBitmap(bMap, 0, 0, options.outWidth, options.outHeight, mtx, true);

            LOGGER.debug("setCorrectOrientation orientation: " + orientation);
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("Error in setCorrectOrientation",e);
        }

        return resizedBitmap;
    }

    /**
     * Overwrites the file at the path with the bitmap in PNG format; PNG is lossless, so Android
     * ignores the quality argument of 50. Failures are only logged, and the file may then hold the
     * old or a partial image.
     */
    private void saveBitmapToLocation (Bitmap bitmap, String photoPath) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(photoPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("Error in saveBitmapToLocation",e);
        }
    }
}
