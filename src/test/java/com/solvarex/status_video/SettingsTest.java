/*
 * Drives MainActivity's settings rows with Robolectric and checks what each tap does: which screen
 * it starts, what it stores in the session preferences, and which dialogs and toasts appear as
 * login, network and server state change. The helpers open, tap and text all use the main field,
 * so open must run before the other two. Tests that reach the API server poll with waitUntil
 * because their results appear only after the reply is handled.
 */
package com.solvarex.status_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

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
import com.solvarex.status_video.util.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

public class SettingsTest extends ApiTestCase {

    /**
     * Set by open, and replaced in the theme test by the activity reached after the restart, so
     * the helpers act on the newest screen.
     */
    private MainActivity main;

    private MainActivity open() {
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each tap
     * reads only what its own click started, or null if the click started nothing.
     */
    private Intent tap(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsOpenTheirScreens() {
        open();
        // Each row pairs a view id with the activity its click must start; class names are
        // compared because the started intent carries only a component name.
        Object[][] rows = {{R.id.textView_aboutUs_setting, AboutUs.class}, {R.id.textView_privacy_policy_setting, PrivacyPolice.class},
                {R.id.textView_language_setting, Language.class}, {R.id.textView_contactUs_setting, ContactUs.class},
                {R.id.textView_faq_setting, Faq.class}, {R.id.textView_point_setting, EarnPoint.class}};
        for (Object[] row : rows) {
            assertEquals(((Class<?>) row[1]).getName(), tap((int) row[0]).getComponent().getClassName());
        }
        // The language row is tapped again because the loop above never looks at its type extra.
        assertEquals("setting", tap(R.id.textView_language_setting).getStringExtra("type"));
        Intent share = tap(R.id.textView_shareApp_setting);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT, so the shared text is read
        // from that inner intent.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.solvarex.status_video"));
        assertEquals("market://details?id=com.solvarex.status_video", tap(R.id.textView_rateApp_setting).getDataString());
        // The more-apps address comes from a string resource, so it is compared with that resource
        // rather than with fixed text.
        assertEquals(main.getString(R.string.play_more_app), tap(R.id.textView_moreApp_setting).getDataString());
    }

    @Test
    public void themeIsStoredAndShownAfterRestart() throws Exception {
        session().saveLogin("1", "Asha Rao", "normal");
        open();
        assertEquals("System default", text(R.id.textView_themType_setting));
        main.findViewById(R.id.rel_them_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioButton_dark_them).performClick();
        // Choosing dark and then cancelling must not store dark, which shows that cancel discards
        // the radio choice.
        dialog.findViewById(R.id.textView_cancel_them).performClick();
        assertEquals("system", session().prefs.getString("theme", "system"));

        main.findViewById(R.id.rel_them_setting).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioButton_dark_them).performClick();
        dialog.findViewById(R.id.textView_ok_them).performClick();
        // peekNextStartedActivity leaves the SplashScreen intent queued, so next can still take it
        // afterwards.
        assertTrue(main.isFinishing());
        assertEquals(SplashScreen.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        // The inner next gives SplashScreen and the outer one the MainActivity it opens, and main
        // then points to that new screen.
        main = next(next(main));
        // A fresh SessionManager reads the stored preference directly, showing that dark mode
        // outlives the finished activity.
        assertTrue(new SessionManager(main).isDarkMode());
        assertEquals("Dark", text(R.id.textView_themType_setting));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // The two files total 1048576 + 524288 = 1572864 bytes; divided by 1024 twice that is 1.5,
        // which the label shows with one decimal place.
        new RandomAccessFile(new File(cache, "a"), "rw").setLength(1024 * 1024);
        new RandomAccessFile(new File(cache, "b"), "rw").setLength(512 * 1024);
        open();
        assertEquals("Size 1.5 MB", text(R.id.textView_size_setting));
        main.findViewById(R.id.imageView_clear_setting).performClick();
        // Clearing must empty the directory itself, and the label is recomputed to 0.0 afterwards.
        assertEquals(0, cache.list().length);
        assertEquals("Locally cached data cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("Size 0.0 MB", text(R.id.textView_size_setting));
    }

    @Test
    public void notificationSwitchIsStored() {
        open();
        // One click must store false, so the switch starts switched on.
        main.findViewById(R.id.switch_setting).performClick();
        assertFalse(session().prefs.getBoolean("notification", true));
    }

    @Test
    public void verificationOpensTheScreenForTheStatus() throws Exception {
        // With this user the profile_status reply must lead to AVStatus, while user 1's reply
        // leads to AccountVerification; the difference comes from each user's status_video in the
        // server data.
        session().saveLogin("2", "Ben Okafor", "normal");
        open();
        main.findViewById(R.id.textView_verification_setting).performClick();
        // The status request goes to the server, so the test waits until an intent is queued; peek
        // leaves it in the queue for getNextStartedActivity to take.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(AVStatus.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The session is changed while the activity stays open, so the user sent with the request
        // must be read at click time.
        session().saveLogin("1", "Asha Rao", "normal");
        main.findViewById(R.id.textView_verification_setting).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountVerification.class.getName(), intent.getComponent().getClassName());
        // Launching AccountVerification with the captured intent checks that the logged-in user's
        // name reaches that screen.
        assertEquals("Asha Rao", ((TextView) Robolectric.buildActivity(AccountVerification.class, intent).setup().get().findViewById(R.id.textView_plain)).getText().toString());
    }

    @Test
    public void verificationFailingAfterTheScreenIsLeftDoesNotCrash() throws Exception {
        session().saveLogin("2", "Ben Okafor", "normal");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // With the server stopped the status request fails; the activity is destroyed while the
        // loading dialog is still up, and the test requires only that the dialog goes away without
        // a crash.
        api.stop();
        controller.get().findViewById(R.id.textView_verification_setting).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        waitUntil(() -> !loading.isShowing());
    }

    @Test
    public void verificationOfAGoneAccountShowsTheServerNotice() throws Exception {
        // User 9 is not in the server's users, so answer returns status -2 with the message
        // asserted below.
        session().saveLogin("9", "Nobody", "normal");
        open();
        main.findViewById(R.id.textView_verification_setting).performClick();
        // Polls until the newest dialog is no longer the loading ProgressDialog, which means the
        // reply has been handled.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("This account is no longer active.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void loggedOutOrOfflineRowsShowMessages() {
        open();
        // Logged out, the delete and verification rows are hidden, but clicking them still shows
        // one toast each, so the count below reaches 2.
        assertEquals(View.GONE, main.findViewById(R.id.textView_deleteAccount_setting).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_deleteAccount_setting).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.textView_verification_setting).getVisibility());
        main.findViewById(R.id.textView_verification_setting).performClick();
        assertEquals("You have not logged in", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.textView_deleteAccount_setting).performClick();
        assertEquals(2, ShadowToast.shownToastCount());

        // With no active network the offline message is shown, even though the user is also logged
        // out, so connectivity is checked before login.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.textView_verification_setting).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAccountRowShowsWhenLoggedInAndOpensDeleteAccount() {
        session().saveLogin("1", "Asha Rao", "normal");
        open();
        // Logged in, the view paired with the delete row becomes visible as well.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_deleteAccount_setting).getVisibility());
        assertEquals(DeleteAccount.class.getName(), tap(R.id.textView_deleteAccount_setting).getComponent().getClassName());
    }
}
