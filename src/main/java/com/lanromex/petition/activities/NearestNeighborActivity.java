/*
 * Shows the nearest-neighbor screen: a script text in a web view and a table with one row per
 * neighbor returned by FetchNearestNeighborTask. onCreate records the first signature question's
 * id in sigQuestionId. When a network connection is up, it starts the task behind a progress
 * dialog, and the task's onPostExecute stores the result, dismisses the dialog and builds the
 * views with setUpViews. With no connection a dialog appears and its OK button closes the screen.
 */
package com.lanromex.petition.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.NearestNeighborInfo;
import com.lanromex.petition.models.Neighbor;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.ScriptProperty;
import com.lanromex.petition.tasks.FetchNearestNeighborTask;
import com.lanromex.petition.views.ConfirmCancelDialogBuilder;

import java.util.List;

/**
 * Activity that retrieves nearest neighbor details and displays them.
 */
public class NearestNeighborActivity extends BasePetitionActivity {

    /**
     * Static, so it keeps its value across instances; it starts at -1 and is overwritten only when
     * a SIGNATURE question is found.
     */
    public static int sigQuestionId = -1;

    /**
     * HTML_BEGIN and HTML_END wrap the script text so the web view shows it centred and bold.
     */
    public static final String HTML_BEGIN = "<html><body><center><b>";
    public static final String HTML_END = "</b></center></body></html>";
    public static final String HTML_MIME_TYPE = "text/html";
    private Button nextButton;
    private Button backButton;

    /**
     * Created only on the network branch, and dismissed in onPostExecute.
     */
    ProgressDialog pd = null;
    /**
     * Null until the task finishes; setUpViews shows nothing while it is still null.
     */
    NearestNeighborInfo nearestNeighborInfo = null;
    LayoutInflater inflater = null;
    TableLayout neighborsListTable = null;
    /**
     * Reused for each table row; after setUpViews it holds the last row added.
     */
    View nearestNeighborRowView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nearestneighbor);

        // The fetch starts before the buttons are found; the views are filled later, in the task's
        // onPostExecute.
        fetchNearestNeighborDetails();

        TextView headerTextView = (TextView) findViewById(R.id.header_title);
        if (headerTextView != null) {
            headerTextView.setText(getString(R.string.nearest_neighbor_header));
        }

        backButton = (Button) findViewById(R.id.back_button);
        nextButton = (Button) findViewById(R.id.next_button);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next neither saves nor returns a result; it only closes the screen, the same as
                // Back.
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * fetches nearest neighbor details
     */
    private void fetchNearestNeighborDetails() {

        List<Question> questions = petition.getQuestions();

        // Takes the first SIGNATURE question in petition order and stops.
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getType() == Question.Type.SIGNATURE) {
                sigQuestionId = questions.get(i).getId();
                break;
            }
        }

        // The views are filled when the task finishes, so nearestNeighborInfo is set when
        // setUpViews runs.
        FetchNearestNeighborTask fetchNearestNeighborTask = new FetchNearestNeighborTask(
                NearestNeighborActivity.this) {
            @Override
            protected void onPostExecute(NearestNeighborInfo result) {
                // The result may be null, in which case setUpViews adds nothing.
                nearestNeighborInfo = result;
                pd.dismiss();
                setUpViews();
            }
        };

        if (isNetworkAvailable()) {
            // The progress dialog exists only on the network branch, and the task dismisses it.
            pd = ProgressDialog.show(NearestNeighborActivity.this,
                    "Loading nearest neighbor details", "Please wait ...");
            fetchNearestNeighborTask.execute();
        } else {
            // Offline path: OK hides the active dialog and closes the screen, and no fetch is
            // tried.
            android.app.AlertDialog.Builder builder = ConfirmCancelDialogBuilder
                    .getAlertDialogBuilder(this);
            builder.setMessage(getString(R.string.nonetworkconnection));
            builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideActiveDialog();
                    finish();
                }
            });
            android.app.AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * check for valid network connection
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and is connected; a network that is still
        // connecting counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * shows the nearest neighbor script text and the list of neighbors.
     */
    private void setUpViews() {

        try {
            WebView htmlWebView = (WebView) findViewById(R.id.nearestNeighborhtmlValueTextView);
            if (nearestNeighborInfo != null) {
                List<ScriptProperty> properties = nearestNeighborInfo.getScriptProperties();
                if (properties != null) {
                    for (int i = 0; i < properties.size(); i++) {
                        // Only the first property named "NearestNeighbor", ignoring case, is
                        // shown. Its value is wrapped in HTML and loaded as UTF-8 with no base URL
                        // and with JavaScript enabled.
                        if (properties.get(i).getName()
                                .equalsIgnoreCase("NearestNeighbor")) {
                            htmlWebView.getSettings().setJavaScriptEnabled(true);
                            htmlWebView.getSettings().setDefaultTextEncodingName("utf-8");
                            htmlWebView.loadDataWithBaseURL(null, wrapQuestionInHtml(properties.get(i).getValue()), HTML_MIME_TYPE, "utf-8", null);
                            break;
                        }
                    }
                }

                List<Neighbor> neighbors = nearestNeighborInfo.getNeighbors();
                if (neighbors != null) {
                    Log.d("nearestneighbor",
                            " nearest neighbor info : no of neighbors : "
                                    + neighbors.size());
                    inflater = LayoutInflater.from(this);
                    neighborsListTable = (TableLayout) findViewById(R.id.neighborsListTableView);
                    for (int i = 0; i < neighbors.size(); i++) {

                        byte[] decodedSignature;

                        nearestNeighborRowView = inflater
                                .inflate(R.layout.nearestneighbortablerow, null);

                        TextView neighborNameTextView = (TextView) nearestNeighborRowView
                                .findViewById(R.id.neighborNameTextView);
                        TextView neighborAddressTextView = (TextView) nearestNeighborRowView
                                .findViewById(R.id.neighborAddressTextView);
                        ImageView neighborSigView = (ImageView) nearestNeighborRowView
                                .findViewById(R.id.neighbor_sig_view);

                        // A neighbor with an answer has it Base64-decoded into a bitmap for the
                        // signature view, and the name view is hidden. Name and address then share
                        // the address view as last name, space, first name, newline, address.
                        // BitmapFactory returns null for bytes it cannot read, which leaves the
                        // image empty.
                        if (neighbors.get(i) != null
                                && neighbors.get(i).getAnswer() != null) {
                            decodedSignature = Base64
                                    .decode(neighbors.get(i).getAnswer(), 0);
                            neighborSigView.setImageBitmap(BitmapFactory
                                    .decodeByteArray(decodedSignature, 0,
                                            decodedSignature.length));

                            neighborSigView.setVisibility(View.VISIBLE);
                            neighborNameTextView.setVisibility(View.GONE);
                            neighborAddressTextView.setText(neighbors.get(i)
                                    .getLastName()
                                    + " "
                                    + neighbors.get(i).getFirstName()
                                    + "\n"
                                    + neighbors.get(i).getAddress());
                            neighborsListTable.addView(nearestNeighborRowView);
                        } else {
                            // Without an answer, the name view shows last name, space, first name,
                            // and the address view shows the address alone.
                            neighborSigView.setVisibility(View.GONE);
                            neighborNameTextView.setVisibility(View.VISIBLE);
                            neighborNameTextView.setText(neighbors.get(i)
                                    .getLastName()
                                    + " "
                                    + neighbors.get(i).getFirstName());
                            neighborAddressTextView.setText(neighbors.get(i)
                                    .getAddress());
                            neighborsListTable.addView(nearestNeighborRowView);
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a Base64 string that cannot be decoded, stops adding rows;
            // rows already added stay, and the user sees a notice.
            e.printStackTrace();
            notifyUser("Unable to load Nearest Neighbors");
        }
    }

    /**
     * Wrap the given text in HTML tags, so it can be rendered in the web view
     */
    private String wrapQuestionInHtml(String questionText) {
        // The text is inserted as is, so any HTML in it is rendered as markup; "Hi" becomes
        // <html><body><center><b>Hi</b></center></body></html>.
        return HTML_BEGIN + questionText + HTML_END;
    }

}
