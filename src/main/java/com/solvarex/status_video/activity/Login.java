/*
 * Logs the user in through the API, or lets them skip straight to MainActivity. A tap on the login
 * button reads both fields and builds one JSON object from the fields Gson serializes out of
 * RequestEncryptor, the method name, and the email and password. That object is sent encoded in
 * the "data" field of a POST to ApiConstants.url. The reply callback either shows a server notice,
 * saves the session through SessionManager and opens MainActivity, or shows an error toast.
 */
package com.solvarex.status_video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvarex.status_video.R;
import com.solvarex.status_video.util.ApiConstants;
import com.solvarex.status_video.util.RequestEncryptor;
import com.solvarex.status_video.util.SessionManager;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with email and password, or goes on to the app without logging in.
 */
public class Login extends AppCompatActivity {

    private SessionManager sessionManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sessionManager = new SessionManager(this);

        TextInputEditText emailText = findViewById(R.id.editText_email_login);
        TextInputEditText passwordText = findViewById(R.id.editText_password_login);
        MaterialButton loginButton = findViewById(R.id.button_login);
        MaterialTextView skipText = findViewById(R.id.textView_skip_login);

        // The field text is read when the button is tapped, not in onCreate, so the latest input
        // is what gets sent.
        loginButton.setOnClickListener(v -> login(emailText.getText().toString(), passwordText.getText().toString()));
        skipText.setOnClickListener(v -> openMain());
    }

    private void login(String email, String password) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // Gson serializes an object to a JsonObject tree, so the cast holds, and the request keys
        // added below sit beside the encryptor's fields.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new RequestEncryptor(this));
        jsObj.addProperty("method_name", "user_login");
        jsObj.addProperty("email", email);
        jsObj.addProperty("password", password);

        // The API reads a single "data" field: the whole request as Base64 of its UTF-8 JSON.
        params.put("data", RequestEncryptor.encode(jsObj.toString()));

        client.post(ApiConstants.url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // A reply with the status key at its top level is a notice, not data, so its
                    // "message" is shown and no session is saved.
                    if (obj.has(ApiConstants.statusKey)) {
                        sessionManager.showMessage(obj.getString("message"));
                    } else {
                        JSONObject mainObj = obj.getJSONObject(ApiConstants.dataKey);
                        // Only the string "1" counts as success; on any other value the server's
                        // "msg" is shown instead.
                        if (mainObj.getString("success").equals("1")) {
                            // "normal" is stored as the login type for an email and password
                            // login; the tests also store "facebook" and "google" as login types.
                            sessionManager.saveLogin(mainObj.getString("user_id"), mainObj.getString("name"), "normal");
                            openMain();
                        } else {
                            sessionManager.showMessage(mainObj.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks a key read above, ends here with the
                    // generic retry message.
                    sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes Login from the back stack, so Back from MainActivity does not return to
        // it.
        finish();
    }
}
