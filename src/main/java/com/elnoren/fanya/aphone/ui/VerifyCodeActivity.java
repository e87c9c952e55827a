/*
 * Builds its form in code from the intent extras. On OK, a background AsyncTask fetches path with
 * the typed code added as a query parameter. The screen closes with RESULT_OK only when the JSON
 * reply has no error text. path and imgUrl both go through absolute first, so relative addresses
 * resolve against ServerConfig.apiUrl.
 */
package com.elnoren.fanya.aphone.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.ServerConfig;
import com.gartetor.util.NetworkUtils2;

import org.json.JSONObject;

/**
 * Asks for the verification code the platform wants before it answers again (started by
 * VerifyCodeHelper with the extras description, path, imgUrl and name). The code is sent to path
 * under the parameter name; RESULT_OK tells the screen that started it to load again.
 */
public class VerifyCodeActivity extends Activity implements View.OnClickListener {

    /**
     * Absolute address the code is sent to, resolved once in onCreate; it may already carry a
     * query string, which onClick checks for.
     */
    private String path;
    private String name;
    private EditText codeInput;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = absolute(getIntent().getStringExtra("path"));
        name = getIntent().getStringExtra("name");

        // 16dp in pixels; at density 2.0 this is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView descriptionView = new TextView(this);
        descriptionView.setText(getIntent().getStringExtra("description"));
        layout.addView(descriptionView);

        AsyncImageView codeImage = new AsyncImageView(this);
        codeImage.setImageUrl(absolute(getIntent().getStringExtra("imgUrl")));
        // The image height is fixed at 48dp, and its width follows the loaded image.
        layout.addView(codeImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (48 * getResources().getDisplayMetrics().density)));

        codeInput = new EditText(this);
        codeInput.setSingleLine();
        layout.addView(codeInput);

        submitButton = new Button(this);
        submitButton.setText(android.R.string.ok);
        submitButton.setOnClickListener(this);
        layout.addView(submitButton);

        setContentView(layout);
    }

    /**
     * The platform may give addresses relative to its api host.
     */
    private static String absolute(String url) {
        // Null and full http or https addresses come back unchanged.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // One leading slash is dropped before appending to apiUrl, so both "/code.png" and
        // "code.png" give apiUrl + "code.png".
        return ServerConfig.apiUrl + (url.startsWith("/") ? url.substring(1) : url);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a code made only of spaces counts as empty and is refused with an error on
        // the field.
        final String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeInput.setError("请输入验证码");
            return;
        }
        // Stays disabled until onPostExecute, so repeated taps don't send the same code twice.
        submitButton.setEnabled(false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Joins with "&" when path already has a query, else with "?": path "a?x=1", name
                // "code" and code "12" give "a?x=1&code=12", with name and code each encoded.
                String url = path + (path.contains("?") ? "&" : "?") + NetworkUtils2.encode(name) + "="
                        + NetworkUtils2.encode(code);
                String response = NetworkUtils2.getString(url);
                // An empty or null response counts as a failed check.
                if (TextUtils.isEmpty(response)) {
                    return false;
                }
                try {
                    // Success means the reply has no "error" key or an empty one; a reply that
                    // isn't valid JSON counts as failure.
                    return TextUtils.isEmpty(new JSONObject(response).optString("error"));
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // The screen may have closed while the request ran; then no view or result is
                // touched.
                if (isFinishing()) {
                    return;
                }
                submitButton.setEnabled(true);
                if (ok) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the typed code stays in the field and the re-enabled button lets
                    // the user try again.
                    Toast.makeText(VerifyCodeActivity.this, com.elnoren.mobile.R.string.error_data,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
