/*
 * Collects a signature and refuses an empty one with a message. When the screen was started for a
 * result, getCallingActivity is non-null and the signature is written as a PNG before the screen
 * finishes. Otherwise the signature goes into the shared petition answers and the next screen
 * opens.
 */
package com.lanromex.petition.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.Signature;
import com.lanromex.petition.views.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The signature screen. In the survey flow the signature is kept with the answers and the next
 * screen follows; started for a result (PDF forms) it is written to TMP_DIRECTORY/pdf/signature.png
 * and the result carries "status" = "done".
 */
public class CaptureSignatureActivity extends BasePetitionActivity {

    private static final Logger LOGGER = Logger.getLogger(CaptureSignatureActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GlobalData) getApplication()).getApplicationComponent().inject(this);

        SignatureView view = (SignatureView) View.inflate(this, R.layout.signature, null);
        view.setViewListener(viewListener);
        setContentView(view);
        hideMarketingIfHasNoMaterials();
    }

    private final SignatureView.ViewListener viewListener = new SignatureView.ViewListener() {
        @Override
        public void onNext(Signature signature) {
            if (signature.isEmpty()) {
                notifyUser(getString(R.string.signature_required));
                return;
            }
            if (getCallingActivity() != null) {
                returnSignature(signature);
            } else {
                petitionAnswers.setSignature(signature);
                startActivity(getNextActivity());
            }
        }

        @Override
        public void onEndInterview() {
            CaptureSignatureActivity.this.onEndInterview();
        }

        @Override
        public void onMarketing() {
            CaptureSignatureActivity.this.onMarketing();
        }
    };

    private void returnSignature(Signature signature) {
        File file = new File(GlobalData.TMP_DIRECTORY + File.separator + "pdf/signature.png");
        // Creates the pdf directory if needed. A failure here shows up as an IOException when the
        // stream is opened.
        file.getParentFile().mkdirs();
        // Try-with-resources closes the stream. The quality value is ignored for PNG, which is
        // lossless.
        try (FileOutputStream out = new FileOutputStream(file)) {
            signature.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LOGGER.error("Unable to save the signature", e);
            notifyUser(getString(R.string.signature_not_saved));
            // On failure the screen stays open with no result set, so the user can try again.
            return;
        }
        Intent data = new Intent();
        // The caller looks for "done" under "status" and reads the file from the fixed path.
        data.putExtra("status", "done");
        setResult(RESULT_OK, data);
        finish();
    }
}
