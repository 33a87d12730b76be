// Stand-in for the Manatee Works barcode scanner SDK (not on Maven Central): only the members this app calls.
package com.manateeworks.cameraDemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The SDK's scanning screen. With no camera decoder the code is typed in; OK returns it as
 * "BARCODE_KEY" with the caller's "questionId" echoed back, back cancels.
 */
public class ActivityCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText code = new EditText(this);
        code.setHint("Barcode");
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            Intent result = new Intent().putExtra("BARCODE_KEY", code.getText().toString());
            result.putExtra("questionId", getIntent().getIntExtra("questionId", -1));
            setResult(RESULT_OK, result);
            finish();
        });
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
        code.requestFocus();
    }
}
