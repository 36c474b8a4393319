/*
 * Shows the signed-in user's profile summary and a note from the server, then lets the user
 * confirm account deletion by entering an email. onCreate builds the views and a Google sign-in
 * client, then calls loadUserData if the network is available. loadUserData posts an encoded
 * get_user_data request; on a success payload it fills the text views, renders the note in the
 * WebView and wires the delete button. The button opens a dialog prefilled with the account email,
 * and a valid entry goes to requestDeleteAccount. On success that request signs out of the
 * provider recorded in the session, clears the login flag and restarts at Login, closing the
 * screens below it. Both requests expect the same reply shape: a top-level status key means an
 * error message, otherwise a data object carries a "success" flag.
 */
package com.solvarex.status_video.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.solvarex.status_video.R;
import com.solvarex.status_video.util.ApiConstants;
import com.solvarex.status_video.util.RequestEncryptor;
import com.solvarex.status_video.util.SessionManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onesignal.OneSignal;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccount extends AppCompatActivity {

    private MaterialToolbar toolbar;
    private ProgressBar progressBar;
    private MaterialButton deleteButton;
    private LinearLayout mainLayout;
    private MaterialTextView noDataText, userNameText, quoteStatusText, imageStatusText, gifStatusText, videoStatusText, followersText, followingText, earnPointText, pendingPointText, referenceCodeText;
    private WebView webView;
    private CircleImageView profileImage;
    private SessionManager sessionManager;
    private InputMethodManager imm;
    /**
     * Built in onCreate with the email scope, and used only to sign out after a successful
     * deletion when the session's login type is "google".
     */
    private com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on views this activity
        // inflates, so it has to happen here, before setContentView runs.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);

        //init session manager...
        sessionManager = new SessionManager(this);
        // setup() runs before any other call on this session manager; prepareLayout,
        // isNetworkAvailable, getUserId and the message helpers are all used on this same instance
        // later.
        sessionManager.setup();

        //init input method manager object...
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed when the screen opens; the dialog's email field later hides it
        // again through imm.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //init toolbar...
        toolbar = findViewById(R.id.toolbar_delete);
        toolbar.setTitle(getResources().getString(R.string.delete_my_account));
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set on the line above, and the up arrow it
        // enables is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //init Google Sign In Client object...
        GoogleSignInOptions.Builder gso = new
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // requestEmail adds the email scope to the default sign-in options; the client built from
        // them is used here only for signOut.
        gso.requestEmail();
        googleSignInClient = GoogleSignIn.getClient(this, gso.build());

        //init other views...
        mainLayout = findViewById(R.id.ll_main_delete);
        noDataText = findViewById(R.id.textView_noData_delete);
        progressBar = findViewById(R.id.progressbar_delete);
        profileImage = findViewById(R.id.imageView_delete);
        webView = findViewById(R.id.webview_delete);
        deleteButton = findViewById(R.id.button_delete);
        userNameText = findViewById(R.id.textView_userName_delete);
        quoteStatusText = findViewById(R.id.textView_quoteStatus_delete);
        imageStatusText = findViewById(R.id.textView_imageStatus_delete);
        gifStatusText = findViewById(R.id.textView_gifStatus_delete);
        videoStatusText = findViewById(R.id.textView_videoStatus_delete);
        followersText = findViewById(R.id.textView_followers_delete);
        followingText = findViewById(R.id.textView_following_delete);
        earnPointText = findViewById(R.id.textView_earnPoint_delete);
        pendingPointText = findViewById(R.id.textView_pendingPoint_delete);
        referenceCodeText = findViewById(R.id.textView_reference_code_delete);

        //set visibility...
        mainLayout.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);

        LinearLayout rootLayout = findViewById(R.id.linearLayout_delete);
        sessionManager.prepareLayout(rootLayout);

        //check internet connection and load data...
        if (sessionManager.isNetworkAvailable()) {
            // With no connection nothing is requested: both layouts stay hidden and only the
            // connection message is shown.
            loadUserData(sessionManager.getUserId());
        } else {
            sessionManager.showMessage(getResources().getString(R.string.internet_connection));
        }
    }

    /**
     * Posts one get_user_data request for userId and updates the UI from the asynchronous reply.
     * The same userId is captured by the delete dialog's handler and sent with the deletion
     * request. The progress bar shown here is hidden again at the end of both onSuccess and
     * onFailure.
     */
    public void loadUserData(String userId) {
        progressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // The request body starts as the Gson JSON tree of a new RequestEncryptor's fields.
        // method_name and user_id are added to that object, and the whole JSON string is passed
        // through RequestEncryptor.encode and sent as the single "data" form field.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new RequestEncryptor(this));

        jsObj.addProperty("method_name", "get_user_data");
        jsObj.addProperty("user_id", userId);

        params.put("data", RequestEncryptor.encode(jsObj.toString()));

        client.post(ApiConstants.url, params, new AsyncHttpResponseHandler() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                try {
                    JSONObject obj = new JSONObject(res);
                    // A top-level status key marks an error reply. The value "-2" sends the
                    // message to showStatusMessage and any other value sends it to showMessage.
                    // Only the "no data" text is then shown; the main layout stays hidden.
                    if (obj.has(ApiConstants.statusKey)) {
                        String successStatus = obj.getString("status_video");
                        String msg = obj.getString("message");
                        if (successStatus.equals("-2")) {
                            sessionManager.showStatusMessage(msg);
                        } else {
                            sessionManager.showMessage(msg);
                        }
                        noDataText.setVisibility(View.VISIBLE);

                    } else {
                        JSONObject mainObj = obj.getJSONObject(ApiConstants.dataKey);
                        String success = mainObj.getString("success");
                        // Only a "success" value of "1" fills the screen; any other value shows
                        // the "no data" text. Every field is read with getString before any view
                        // is touched, so a missing key throws JSONException into the catch below
                        // and leaves the screen unfilled.
                        if (success.equals("1")) {
                            // user_id and phone are read and discarded, but the reads still
                            // require both keys to be present in the reply.
                            mainObj.getString("user_id");
                            String userName = mainObj.getString("name");
                            String isVerified = mainObj.getString("is_verified");
                            String email = mainObj.getString("email");
                            mainObj.getString("phone");
                            String userImage = mainObj.getString("user_image");
                            String userCode = mainObj.getString("user_code");
                            String totalPoint = mainObj.getString("total_point");
                            String pendingPoint = mainObj.getString("pending_point");
                            String videoStatus = mainObj.getString("total_video");
                            String imageStatus = mainObj.getString("total_image");
                            String gifStatus = mainObj.getString("total_gif");
                            String quoteStatus = mainObj.getString("total_quote");
                            String followers = mainObj.getString("total_followers");
                            String following = mainObj.getString("total_following");
                            String deleteNote = mainObj.getString("delete_note");

                            // Glide loads the image URL asynchronously and shows the user_profile
                            // drawable until the image arrives or if it fails.
                            com.bumptech.glide.Glide.with(DeleteAccount.this).load(userImage).placeholder(R.drawable.user_profile).into(profileImage);
                            userNameText.setText(userName);
                            // The verification badge is added at the end of the name only for the
                            // exact string "true"; any other value leaves the name without a
                            // drawable.
                            if (isVerified.equals("true")) {
                                userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verification, 0);
                            }
                            quoteStatusText.setText(quoteStatus);
                            imageStatusText.setText(imageStatus);
                            gifStatusText.setText(gifStatus);
                            videoStatusText.setText(videoStatus);
                            followersText.setText(followers);
                            followingText.setText(following);
                            earnPointText.setText(totalPoint);
                            pendingPointText.setText(pendingPoint);
                            referenceCodeText.setText(userCode);
                            webView.setBackgroundColor(Color.TRANSPARENT);
                            webView.setFocusableInTouchMode(false);
                            webView.setFocusable(false);
                            // The delete note from the reply becomes the body of an HTML page. Its
                            // style block sets a font from the app's assets and text and link
                            // colours taken from the session manager. The WebView is made
                            // transparent and non-focusable so it blends into the layout and
                            // doesn't take focus.
                            webView.getSettings().setDefaultTextEncodingName("UTF-8");
                            webView.getSettings().setJavaScriptEnabled(true);
                            String mimeType = "text/html";
                            String encoding = "utf-8";
                            String text = "<html><head>" + "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/opensans_semi_bold.TTF\")}" + "body{font-family: MyFont;color: " + sessionManager.webViewTextColor() + "line-height:1.6}" + "a {color:" + sessionManager.webViewLinkColor() + "text-decoration:none}" + "</style></head>" + "<body>" + deleteNote + "</body></html>";
                            webView.loadDataWithBaseURL(null, text, mimeType, encoding, null);
                            mainLayout.setVisibility(View.VISIBLE);

                            // The listener is attached only after a successful load, so before
                            // that a tap on the button does nothing. Each tap builds and shows a
                            // new dialog.
                            deleteButton.setOnClickListener(v -> {
                                Dialog dialog = new Dialog(DeleteAccount.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_delete);
                                // Mirrors the dialog's layout direction when the session reports a
                                // right-to-left setup.
                                if (sessionManager.isRtl()) {
                                    dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                }
                                // Stretches the dialog to full width at its content's height and
                                // removes the default window background behind the dialog layout.
                                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                Button dOk = dialog.findViewById(R.id.button_dialog_delete);
                                TextInputEditText dEmail = dialog.findViewById(R.id.editText_dialog_delete);
                                // Prefilled with the email from the reply. The user can edit it,
                                // and whatever the field holds when OK is pressed is what gets
                                // validated and sent.
                                dEmail.setText(email);

                                dOk.setOnClickListener(view -> {
                                    String eId = dEmail.getText().toString();
                                    dEmail.clearFocus();
                                    imm.hideSoftInputFromWindow(dEmail.getWindowToken(), 0);
                                    // A value that fails the check puts an error on the field and
                                    // keeps the dialog open. A valid one is sent only when the
                                    // network is available, and the dialog stays open until a
                                    // successful deletion reply dismisses it.
                                    if (isValidEmail(eId) && !eId.isEmpty()) {
                                        if (sessionManager.isNetworkAvailable()) {
                                            requestDeleteAccount(eId, userId, dialog);
                                        } else {
                                            sessionManager.showMessage(getResources().getString(R.string.internet_connection));
                                        }
                                    } else {
                                        dEmail.requestFocus();
                                        dEmail.setError(getResources().getString(R.string.please_enter_email));
                                    }
                                });

                                dialog.show();

                            });
                        } else {
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply or missing field ends here with a retry message. The
                    // progress bar is still hidden by the line after the catch.
                    sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
            }
        });
    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Sends the same encoded request shape as loadUserData, with method_name delete_user_account,
     * the entered email and the user id. The dialog is passed in so it can be dismissed once the
     * server reports success.
     */
    private void requestDeleteAccount(String email, String userId, Dialog dialog) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new RequestEncryptor(this));

        jsObj.addProperty("method_name", "delete_user_account");
        jsObj.addProperty("email", email);
        jsObj.addProperty("user_id", userId);

        params.put("data", RequestEncryptor.encode(jsObj.toString()));

        client.post(ApiConstants.url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                try {
                    JSONObject obj = new JSONObject(res);
                    if (obj.has(ApiConstants.statusKey)) {
                        String successStatus = obj.getString("status_video");
                        String msg = obj.getString("message");
                        // Error replies with a top-level status key only show the message; the
                        // dialog stays open, so the user can try again.
                        if (successStatus.equals("-2")) {
                            sessionManager.showStatusMessage(msg);
                        } else {
                            sessionManager.showMessage(msg);
                        }

                    } else {
                        JSONObject mainObj = obj.getJSONObject(ApiConstants.dataKey);
                        String success = mainObj.getString("success");
                        // Unlike the load reply, this data object carries a "msg" that is shown as
                        // a toast whether or not the deletion succeeded.
                        String msg = mainObj.getString("msg");
                        if (success.equals("1")) {
                            // Sends the session's user id as a OneSignal tag before the login
                            // state is cleared.
                            OneSignal.sendTag("user_id", sessionManager.getUserId());
                            // The provider to sign out of is chosen by the stored login type.
                            // "google" signs out the client built in onCreate, with an empty
                            // completion listener. "facebook" logs out the Facebook LoginManager.
                            // Any other type skips this step.
                            if (sessionManager.getLoginType().equals("google")) {
                                googleSignInClient.signOut().addOnCompleteListener(DeleteAccount.this, new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                    }
                                });
                            } else if (sessionManager.getLoginType().equals("facebook")) {
                                com.facebook.login.LoginManager.getInstance().logOut();
                            }
                            // Only the login flag is changed, through the session manager's editor
                            // field, and it is committed before Login is started.
                            sessionManager.editor.putBoolean(sessionManager.loginKey, false);
                            sessionManager.editor.commit();

                            // The dialog is dismissed before the activity goes away.
                            // finishAffinity then finishes this activity and those below it in the
                            // task with the same affinity, so pressing back from Login does not
                            // return to the deleted account's screens.
                            dialog.dismiss();
                            Intent intent = new Intent(DeleteAccount.this, Login.class);
                            startActivity(intent);
                            finishAffinity();
                        }
                        Toast.makeText(DeleteAccount.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.GONE);
                sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }
}
