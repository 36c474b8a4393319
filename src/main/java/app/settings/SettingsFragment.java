/*
 * Builds the settings screen and wires each row to an action. onCreateView reads stored
 * preferences through SessionManager to set the theme label, the notification switch and the rows
 * shown only when logged in, and it sums the size of the external cache directory. Most rows open
 * another activity, while share, rate and more-apps build ACTION_SEND or ACTION_VIEW intents. The
 * verification row calls fetchProfileStatus, which posts a profile_status request and opens
 * AVStatus or AccountVerification according to the returned status_video. The theme dialog keeps
 * the user's pick in the selectedTheme field between its radio listener and its OK button, then
 * saves it and restarts the app from SplashScreen.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.solvarex.status_video.R;
import com.solvarex.status_video.activity.AVStatus;
import com.solvarex.status_video.activity.AboutUs;
import com.solvarex.status_video.activity.AccountVerification;
import com.solvarex.status_video.activity.ContactUs;
import com.solvarex.status_video.activity.DeleteAccount;
import com.solvarex.status_video.activity.EarnPoint;
import com.solvarex.status_video.activity.Faq;
import com.solvarex.status_video.activity.Language;
import com.solvarex.status_video.activity.MainActivity;
import com.solvarex.status_video.activity.PrivacyPolice;
import com.solvarex.status_video.activity.SplashScreen;
import com.solvarex.status_video.util.ApiConstants;
import com.solvarex.status_video.util.RequestEncryptor;
import com.solvarex.status_video.util.SessionManager;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onesignal.OneSignal;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {

    /**
     * Holds the theme picked while the theme dialog is open, as one of light, system or dark. It
     * is reset from prefs each time the dialog opens, changed by the radio listener and written to
     * prefs by OK.
     */
    private String selectedTheme;

    /**
     * Converts a byte length to megabytes by dividing by 1024 twice, so a 3,145,728-byte file
     * gives 3.0. File.length returns 0 for a missing file, so such a file adds nothing to the
     * total.
     */
    private static double fileSizeMb(File file) {
        return ((file.length() / 1024d) / 1024d);
    }

    /**
     * Both fields are created in onCreateView, so fetchProfileStatus and every listener below
     * depend on the view having been built first.
     */
    private SessionManager sessionManager;
    /**
     * This is one blocking dialog that is reused for the profile_status request. Both onSuccess
     * and onFailure dismiss it.
     */
    private ProgressDialog loadingDialog;

    /**
     * Does nothing when the fragment is detached. The request body is the Gson tree of a
     * RequestEncryptor with method_name and user_id added. That JSON string is passed through
     * RequestEncryptor.encode and sent as the single data parameter.
     */
    private void fetchProfileStatus(String user_id) {
        if (getActivity() != null) {
            // The dialog is made non-cancelable, so it stays up until one of the response
            // callbacks dismisses it.
            loadingDialog.show();
            loadingDialog.setMessage(getResources().getString(R.string.loading));
            loadingDialog.setCancelable(false);
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            // Starting from the fields RequestEncryptor serializes to means the request carries
            // them alongside the two properties added below.
            JsonObject mainObject = (JsonObject) new Gson().toJsonTree(new RequestEncryptor(getActivity()));
            mainObject.addProperty("method_name", "profile_status");
            mainObject.addProperty("user_id", user_id);

            params.put("data", RequestEncryptor.encode(mainObject.toString()));


            // The callbacks run after the request completes, possibly after the user has left this
            // screen. That is why each one checks getActivity before it touches resources or
            // starts activities.
            client.post(ApiConstants.url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // getResources and startActivity need an attached activity, so the reply is
                    // ignored once the fragment is detached. The dialog is still dismissed further
                    // down.
                    if (getActivity() != null) {
                        String json = new String(response);
                        try {
                            JSONObject jsonObject = new JSONObject(json);

                            // A top-level status key marks a server-side notice rather than a
                            // normal reply. A status_video of "-2" is shown with
                            // showStatusMessage, and any other value is shown as a plain message.
                            if (jsonObject.has(ApiConstants.statusKey)) {
                                String status_video = jsonObject.getString("status_video");
                                String message = jsonObject.getString("message");
                                if (status_video.equals("-2")) {
                                    sessionManager.showStatusMessage(message);
                                } else sessionManager.showMessage(message);
                            } else {
                                // A normal reply carries its fields inside the data object, and only
                                // success "1" is acted on.
                                JSONObject dataObject = jsonObject.getJSONObject(ApiConstants.dataKey);
                                String success = dataObject.getString("success");
                                if (success.equals("1")) {
                                    String status_video = dataObject.getString("status_video");
                                    String message = dataObject.getString("message");
                                    String user_name = dataObject.getString("name");

                                    // A status_video of 0, 1 or 2 opens AVStatus, and 3 opens
                                    // AccountVerification with the returned name. Any other value
                                    // starts nothing, and the user only sees the dialog close.
                                    switch (status_video) {
                                        case "1":
                                        case "2":
                                        case "0":
                                            startActivity(new Intent(getActivity(), AVStatus.class));
                                            break;

                                        case "3":
                                            startActivity(new Intent(getActivity(), AccountVerification.class).putExtra("name", user_name));
                                            break;

                                    }
                                } else {
                                    // Any success value other than "1" gets the generic wrong
                                    // message, and the server's own message is not shown.
                                    sessionManager.showMessage(getResources().getString(R.string.wrong));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or one that lacks an expected key such as
                            // the data object or name, ends up here.
                            e.printStackTrace();
                            sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
                        }
                    }
                    // This runs whether or not the fragment is attached, so the dialog is closed
                    // after every successful HTTP reply.
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // The dialog is dismissed before the attachment check, so it closes even when
                    // no message can be shown.
                    loadingDialog.dismiss();
                    if (getActivity() != null) {
                        sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
                    }

                }
            });
        }
    }

    /**
     * Opens whatever URL the play_more_app string resource holds with a plain ACTION_VIEW intent.
     */
    private void openMoreApps() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_more_app))));


    }

    private void rateApp() {
        // The market scheme goes first so that a store app can handle it. If no activity can open
        // it, the catch below falls back to the web page for the same package name.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getApplication().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store out of this app's back stack. MULTIPLE_TASK together with
        // NEW_DOCUMENT opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {

            startActivity(goToMarket);

        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getApplication().getPackageName())));
        }
    }

    private void shareApp() {
        try {
            // The message is a newline, the recommendation text, a blank line and then the Play
            // Store link for this package.
            String body = "\n" + getResources().getString(R.string.Let_me_recommend_you_this_application) + "\n" + "\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getApplication().getPackageName();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareSubText = getResources().getString(R.string.app_name);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubText);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
            // The chooser lets the user pick the target app, and the app name goes as the subject.
            // Any exception is caught, so a failed share just leaves the screen as it was.
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.choose_one)));
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing the menu removes items added by the activity or other fragments, so the
        // settings screen shows no menu entries.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated against container for its layout params but not attached, because
        // the fragment manager attaches it.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.setting_fragment, container, false);
        // MainActivity.toolbar is a static shared toolbar, so its title is reset here each time
        // this view is created.
        MainActivity.toolbar.setTitle(getResources().getString(R.string.setting));
        sessionManager = new SessionManager(getActivity());
        // Both objects must exist before any listener below can run.
        loadingDialog = new ProgressDialog(getActivity());


        SwitchMaterial switch_setting = rootView.findViewById(R.id.switch_setting);
        MaterialTextView textView_shareApp_setting = rootView.findViewById(R.id.textView_shareApp_setting);
        MaterialTextView textView_rateApp_setting = rootView.findViewById(R.id.textView_rateApp_setting);
        MaterialTextView textView_moreApp_setting = rootView.findViewById(R.id.textView_moreApp_setting);
        MaterialTextView textView_privacy_policy_setting = rootView.findViewById(R.id.textView_privacy_policy_setting);
        MaterialTextView textView_aboutUs_setting = rootView.findViewById(R.id.textView_aboutUs_setting);
        MaterialTextView textView_language_setting = rootView.findViewById(R.id.textView_language_setting);
        MaterialTextView textView_contactUs_setting = rootView.findViewById(R.id.textView_contactUs_setting);
        MaterialTextView textView_faq_setting = rootView.findViewById(R.id.textView_faq_setting);
        MaterialTextView textView_point_setting = rootView.findViewById(R.id.textView_point_setting);
        MaterialTextView textView_verification_setting = rootView.findViewById(R.id.textView_verification_setting);
        MaterialTextView textView_deleteAccount_setting = rootView.findViewById(R.id.textView_deleteAccount_setting);
        MaterialTextView textView_themType_setting = rootView.findViewById(R.id.textView_themType_setting);
        RelativeLayout rel_them_setting = rootView.findViewById(R.id.rel_them_setting);
        View view_deleteAccount_setting = rootView.findViewById(R.id.view_deleteAccount_setting);
        View view_verification_setting = rootView.findViewById(R.id.view_verification_setting);
        MaterialTextView textView_size_setting = rootView.findViewById(R.id.textView_size_setting);
        ImageView imageView_clear_setting = rootView.findViewById(R.id.imageView_clear_setting);
        ImageView imageView_them_setting = rootView.findViewById(R.id.imageView_them_setting);


        // Glide loads the preview through the application context, which ties the request to the
        // app's lifecycle rather than this fragment's. The image follows isDarkMode, not the
        // stored theme key.
        if (sessionManager.isDarkMode()) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.dark_mode).placeholder(R.drawable.placeholder_portable).into(imageView_them_setting);
        } else {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.light_mode).placeholder(R.drawable.placeholder_portable).into(imageView_them_setting);
        }


        // The stored theme defaults to system when it was never set. An unknown stored value
        // leaves the label as the layout defines it.
        switch (sessionManager.prefs.getString(sessionManager.themeKey, "system")) {
            case "light":
                textView_themType_setting.setText(getResources().getString(R.string.light));
                break;
            case "system":
                textView_themType_setting.setText(getResources().getString(R.string.system_default));
                break;
            case "dark":
                textView_themType_setting.setText(getResources().getString(R.string.dark));
                break;
        }

        // The delete-account and verification rows and their divider views are shown only for a
        // user who is logged in when the view is built.
        if (sessionManager.isLoggedIn()) {
            textView_deleteAccount_setting.setVisibility(View.VISIBLE);
            view_deleteAccount_setting.setVisibility(View.VISIBLE);
            textView_verification_setting.setVisibility(View.VISIBLE);
            view_verification_setting.setVisibility(View.VISIBLE);
        } else {
            textView_deleteAccount_setting.setVisibility(View.GONE);
            view_deleteAccount_setting.setVisibility(View.GONE);
            textView_verification_setting.setVisibility(View.GONE);
            view_verification_setting.setVisibility(View.GONE);
        }

        // The total is in megabytes and covers only the direct entries of the external cache
        // directory, since nested folders are not walked.
        double dirSize = 0;

        String str_memory_path = getActivity().getExternalCacheDir().getAbsolutePath();
        // If anything here throws, the zero label is set. The statement after the try then
        // replaces it with whatever dirSize had reached.
        try {
            File dir = new File(str_memory_path);
            if (dir.isDirectory()) {
                for (String file : dir.list()) {

                    dirSize += fileSizeMb(new File(str_memory_path + "/" + file));


                }
            }

        } catch (Exception e) {
            textView_size_setting.setText("Size 0.0 mb");
        }

        // The "##.##" format prints at most two decimals and drops trailing zeros, so 3.14159
        // shows as 3.14 and 2.5 stays 2.5.
        textView_size_setting.setText(getResources().getString(R.string.size) + " " + new DecimalFormat("##.##").format(dirSize) + " " + getResources().getString(R.string.mb));

        // Deletes each direct entry of the external cache directory, then shows a toast and sets
        // the label to zero without measuring again. File.delete returns false for a non-empty
        // directory, so such a folder stays in place.
        imageView_clear_setting.setOnClickListener(v -> {
            String str_memory_path1 = getActivity().getExternalCacheDir().getAbsolutePath();

            File dir1 = new File(str_memory_path1);
            if (dir1.isDirectory()) {
                for (String file : dir1.list()) {
                    new File(dir1, file).delete();
                }

                Toast.makeText(getActivity(), getResources().getString(R.string.locally_cached_data), Toast.LENGTH_SHORT).show();
                textView_size_setting.setText(getResources().getString(R.string.size) + " 0.0 " + getResources().getString(R.string.mb));
            }
        });

        // The switch starts from the stored notification flag, which is true when never set. The
        // listener is attached after setChecked, so this first value does not call OneSignal.
        switch_setting.setChecked(sessionManager.prefs.getBoolean(sessionManager.notificationKey, true));
        switch_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // Each toggle updates the OneSignal push subscription and saves the flag with
                // commit, which writes synchronously.
                OneSignal.setSubscription(isCheck);
                sessionManager.editor.putBoolean(sessionManager.notificationKey, isCheck);
                sessionManager.editor.commit();
            }
        });


        textView_shareApp_setting.setOnClickListener(v -> shareApp());

        textView_rateApp_setting.setOnClickListener(v -> rateApp());

        textView_moreApp_setting.setOnClickListener(v -> openMoreApps());

        textView_aboutUs_setting.setOnClickListener(v -> startActivity(new Intent(getActivity(), AboutUs.class)));

        textView_privacy_policy_setting.setOnClickListener(v -> startActivity(new Intent(getActivity(), PrivacyPolice.class)));

        textView_language_setting.setOnClickListener(v -> startActivity(new Intent(getActivity(), Language.class).putExtra("type", "setting")));

        textView_contactUs_setting.setOnClickListener(v -> startActivity(new Intent(getActivity(), ContactUs.class)));

        textView_faq_setting.setOnClickListener(v -> startActivity(new Intent(getActivity(), Faq.class)));

        textView_point_setting.setOnClickListener(v -> startActivity(new Intent(getActivity(), EarnPoint.class)));

        // Network availability is checked before login, and fetchProfileStatus is called only when
        // both checks pass. That method then shows its own loading dialog.
        textView_verification_setting.setOnClickListener(v -> {
            if (sessionManager.isNetworkAvailable()) {
                if (sessionManager.isLoggedIn()) {
                    fetchProfileStatus(sessionManager.getUserId());
                } else sessionManager.showMessage(getResources().getString(R.string.you_have_not_login));
            } else sessionManager.showMessage(getResources().getString(R.string.internet_connection));

        });


        // The row is visible only if the user was logged in when the view was built. The tap
        // checks isLoggedIn again against the current session.
        textView_deleteAccount_setting.setOnClickListener(v -> {
            if (sessionManager.isLoggedIn()) {
                startActivity(new Intent(getActivity(), DeleteAccount.class));
            } else sessionManager.showMessage(getResources().getString(R.string.you_have_not_login));

        });

        rel_them_setting.setOnClickListener(view -> {
            // A new Dialog is built on each tap, with no title bar, full width, height wrapped to
            // its content and a transparent window background.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogbox_them);

            // The dialog is a separate window, so RTL layout direction is set on its decor view
            // explicitly.
            if (sessionManager.isRtl()) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


            RadioGroup radioGroup_them = dialog.findViewById(R.id.radioGroup_them);
            MaterialTextView textView_ok_them = dialog.findViewById(R.id.textView_ok_them);
            MaterialTextView textView_cancel_them = dialog.findViewById(R.id.textView_cancel_them);

            // Start from the saved theme so that OK without a new choice keeps it
            selectedTheme = sessionManager.prefs.getString(sessionManager.themeKey, "system");

            // The preselection relies on the layout ordering the radio children as system, light
            // and dark at indices 0, 1 and 2. The listener below matches buttons by id instead.
            switch (sessionManager.prefs.getString(sessionManager.themeKey, "system")) {
                case "light":
                    radioGroup_them.check(radioGroup_them.getChildAt(1).getId());
                    break;
                case "system":
                    radioGroup_them.check(radioGroup_them.getChildAt(0).getId());
                    break;
                case "dark":
                    radioGroup_them.check(radioGroup_them.getChildAt(2).getId());
                    break;
            }

            // The listener is registered after the preselection, so the check call above does not
            // pass through it.
            radioGroup_them.setOnCheckedChangeListener((group, checkedId) -> {
                MaterialRadioButton checkedButton = group.findViewById(checkedId);
                // checkedId is -1 when the group is cleared, and findViewById then returns null,
                // so both conditions skip that case. An id that is not one of the three buttons
                // leaves selectedTheme unchanged.
                if (null != checkedButton && checkedId > -1) {
                    if (checkedId == R.id.radioButton_light_them) {
                        selectedTheme = "light";
                    } else if (checkedId == R.id.radioButton_system_them) {
                        selectedTheme = "system";
                    } else if (checkedId == R.id.radioButton_dark_them) {
                        selectedTheme = "dark";
                    }
                }
            });

            textView_ok_them.setOnClickListener(view1 -> {
                // The choice is saved with commit before the restart begins, so the value is
                // already written when the new activity starts.
                sessionManager.editor.putString(sessionManager.themeKey, selectedTheme);
                sessionManager.editor.commit();
                dialog.dismiss();
                startActivity(new Intent(getActivity(), SplashScreen.class));
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so the app comes back up only through SplashScreen.
                getActivity().finishAffinity();

            });

            // Cancel only closes the dialog. The stored theme stays as it was, and the next open
            // reads it again.
            textView_cancel_them.setOnClickListener(view1 -> dialog.dismiss());

            dialog.show();
        });
        // Together with onCreateOptionsMenu clearing the menu, this keeps the options menu empty
        // while this fragment is shown.
        setHasOptionsMenu(false);

        return rootView;
    }
}
