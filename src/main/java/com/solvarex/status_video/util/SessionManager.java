/*
 * Wraps one SharedPreferences file, "status_video", that holds the theme choice and the login
 * session. It adds helpers for toasts, dialogs, layout direction, connectivity and WebView
 * colours. Every instance opens the same file, so a session saved through one instance is seen by
 * a new one, which the tests rely on. SplashScreen calls setup first, so the saved theme applies
 * to the screens it opens.
 */
package com.solvarex.status_video.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

import status.app.core.listener.StatusItemClickListener;

/**
 * The user's session and settings, stored in SharedPreferences, and the small screen helpers that
 * every screen shares.
 */
public class SessionManager {

    /**
     * These keys are public, so callers can read and write the same entries directly through prefs
     * and editor.
     */
    public final String themeKey = "theme";
    public final String notificationKey = "notification";
    public final String loginKey = "is_login";
    private final String userIdKey = "user_id";
    private final String userNameKey = "user_name";
    private final String loginTypeKey = "login_type";

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    private final Context context;
    private StatusItemClickListener itemClickListener;

    public SessionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("status_video", Context.MODE_PRIVATE);
        // One editor is kept for the whole instance, and saveLogin commits through it, so anything
        // a caller has already put on editor is committed along with the login.
        editor = prefs.edit();
    }

    public SessionManager(Context context, StatusItemClickListener itemClickListener) {
        this(context);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Applies the saved theme, light, dark or system, as the app's day/night mode.
     */
    public void setup() {
        // A missing or unknown value falls to the default branch and follows the system setting.
        switch (prefs.getString(themeKey, "system")) {
            case "light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    public boolean isDarkMode() {
        // Reads the mode that the current configuration resolved to, so under "system" it follows
        // the device, not the saved preference.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Stores the session of a user who has logged in with the given provider.
     */
    public void saveLogin(String userId, String userName, String loginType) {
        editor.putBoolean(loginKey, true);
        editor.putString(userIdKey, userId);
        editor.putString(userNameKey, userName);
        editor.putString(loginTypeKey, loginType);
        // commit writes synchronously, so a fresh instance's isLoggedIn sees the login at once,
        // for example right after Login opens MainActivity.
        editor.commit();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(loginKey, false);
    }

    public String getUserId() {
        // Returns "" when no user has logged in.
        return prefs.getString(userIdKey, "");
    }

    public String getLoginType() {
        return prefs.getString(loginTypeKey, "");
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, which counts as unavailable.
        return info != null && info.isConnected();
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the server's "-2" notice in a dialog.
     */
    public void showStatusMessage(String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public boolean isRtl() {
        // Decides from the default locale's text direction; for example, an Arabic or Hebrew
        // locale gives true.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public void prepareLayout(LinearLayout layout) {
        // Only RTL is forced; under an LTR locale the layout keeps whatever direction it already
        // has.
        if (isRtl()) {
            layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    // The CSS colours for the WebView: each ends with its own ";".
    public String webViewTextColor() {
        return isDarkMode() ? "#FFFFFF;" : "#212121;";
    }

    public String webViewLinkColor() {
        return isDarkMode() ? "#82B1FF;" : "#1565C0;";
    }
}
