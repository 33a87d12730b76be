/*
 * Shows a server report, named by the "reportname" intent extra, in a WebView with JavaScript
 * enabled. onCreate builds the report URL from the global base URL and loads it with a Basic
 * Authorization header made from the REST client's username and password, under a progress dialog.
 * The web client hides the dialog and sets isPageLoadedComplete when a page finishes; a one-shot
 * timer task dismisses the dialog and shows a timeout toast only while that flag is still false.
 * Both buttons only close the screen.
 */
package com.lanromex.petition.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanromex.petition.R;
import com.lanromex.petition.services.LanromexRestClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReportDetailWebviewActivity extends BasePetitionActivity {
    private boolean isPageLoadedComplete = false;
    WebView webview;
    ProgressDialog progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes every "/api" in the base URL; a base ending in "/api" becomes the site root, and
        // then the report path and name are appended.
        String rbaeUrl = getGlobalData().getBaseUrl().replace("/api","");
        String reportUrl = rbaeUrl+"/reports/MobileReport.aspx?name=";
        Log.e("report url","sk report urll: "+reportUrl);
        setContentView(R.layout.report_detail_webview);
        String reportname = getIntent().getStringExtra("reportname");
        String completeURL = reportUrl.concat(reportname);
        webview = (WebView) findViewById(R.id.webview);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The header value is Base64 of "username:password"; NO_WRAP keeps it on one line, and
        // URL_SAFE uses '-' and '_' in place of '+' and '/'.
        String encodedString = Base64.encodeToString((LanromexRestClient.getClient().getUsername()+":"+LanromexRestClient.getClient().getPassword()).getBytes(),Base64.URL_SAFE|Base64.NO_WRAP);
        extraHeaders.put("Authorization", "Basic "+encodedString);
        // Only spaces are escaped, so "Daily Totals" becomes "Daily%20Totals"; other characters
        // pass as they are.
        String url = completeURL.replace(" ", "%20");
        webview.getSettings().setJavaScriptEnabled(true);

        progressBar = ProgressDialog.show(this, "Please wait", "Loading...");

        // give up waiting for the report after one minute
        new Timer().schedule(new LoaderTask(), 60000);

        webview.setWebViewClient(new AppWebViewClients(progressBar));
        webview.loadUrl(url, extraHeaders);

        TextView headerTitleTXT = (TextView) findViewById(R.id.header_title);

        if (headerTitleTXT != null) {
            headerTitleTXT.setText(reportname);
        }

        Button nextButton = (Button) findViewById(R.id.next_button);
        Button backButton = (Button) findViewById(R.id.back_button);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private class LoaderTask extends TimerTask{

        @Override
        public void run() {
            System.out.println("Times Up");
            // Set by onPageFinished, so once any page has finished the timeout does nothing.
            if(!isPageLoadedComplete){
                if(progressBar.isShowing()){
                    progressBar.dismiss();
                    // Only the activity's field is cleared; the web client keeps its own reference
                    // to the same dialog.
                    progressBar=null;
                    webview.setEnabled(true);

                }
                // A TimerTask runs on the timer's background thread, so the toast is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ReportDetailWebviewActivity.this, "The request is timed out", Toast.LENGTH_LONG).show();

                    }
                });

            }
        }
    }

    private class AppWebViewClients extends WebViewClient {
        private ProgressDialog progressBar;

        public AppWebViewClients(ProgressDialog progressDialog) {
            this.progressBar = progressDialog;
            // ProgressDialog.show has already displayed this dialog, so this call leaves it
            // showing.
            progressBar.show();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link loads in this WebView instead of another app; these loads pass no extra
            // headers.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides through the client's own reference, which stays set even after the timer
            // clears the activity's field.
            progressBar.hide();
            isPageLoadedComplete = true;

        }
    }
}
