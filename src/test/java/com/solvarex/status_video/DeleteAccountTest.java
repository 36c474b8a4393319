package com.solvarex.status_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.internal.FacebookInitProvider;
import com.solvarex.status_video.activity.DeleteAccount;
import com.solvarex.status_video.activity.Login;
import com.solvarex.status_video.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeleteAccountTest extends ApiTestCase {

    private DeleteAccount openLoaded(String userId, String loginType) throws Exception {
        // The stored name is left empty, so a "Asha Rao" shown later can only come from the loaded
        // profile.
        session().saveLogin(userId, "", loginType);
        DeleteAccount screen = Robolectric.buildActivity(DeleteAccount.class).setup().get();
        // The test treats the main layout becoming visible as the profile reply having been
        // applied.
        waitUntil(() -> screen.findViewById(R.id.ll_main_delete).getVisibility() == View.VISIBLE);
        return screen;
    }

    private Dialog deleteWith(DeleteAccount screen, String email) {
        screen.findViewById(R.id.button_delete).performClick();
        // The delete button opens a dialog; as the latest dialog, it is the one whose email field
        // and confirm button are driven next.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_dialog_delete)).setText(email);
        dialog.findViewById(R.id.button_dialog_delete).performClick();
        return dialog;
    }

    private static Login logIn(String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_email_login)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.editText_password_login)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheProfileAndDeleteNote() throws Exception {
        DeleteAccount screen = openLoaded("1", "normal");
        View root = screen.getWindow().getDecorView();
        assertEquals("Asha Rao", text(root, R.id.textView_userName_delete));
        assertEquals("9", text(root, R.id.textView_quoteStatus_delete));
        assertEquals("120", text(root, R.id.textView_earnPoint_delete));
        assertEquals("ASHA10", text(root, R.id.textView_reference_code_delete));
        // The note is loaded as HTML with a base URL, and it must reference the bundled font and
        // contain the server's note text.
        String html = shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview_delete)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("fonts/opensans_semi_bold.TTF") && html.contains("removes your statuses"));
        // Confirms that the font path named in the HTML is a real asset, not just a matching
        // string.
        assertTrue(screen.getAssets().open("fonts/opensans_semi_bold.TTF").read() >= 0);
    }

    @Test
    public void logInThenDeleteTheAccountEndsOnLogin() throws Exception {
        Login login = logIn("asha-pass");
        // Login starts MainActivity only after a successful reply, so a pending start means the
        // login went through.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("normal", session().getLoginType());
        MainActivity main = next(login);
        // The delete entry in settings is expected to open DeleteAccount.
        main.findViewById(R.id.textView_deleteAccount_setting).performClick();
        DeleteAccount screen = next(main);
        waitUntil(() -> screen.findViewById(R.id.ll_main_delete).getVisibility() == View.VISIBLE);

        deleteWith(screen, "asha@example.com");
        // A successful delete finishes the screen, so waiting for that also waits for the reply.
        waitUntil(screen::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(session().isLoggedIn());
        // One of the two users remains: only asha's row was removed.
        assertEquals(1, api.data.getJSONArray("users").length());
        assertEquals("Your account has been deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteSignsOutOfTheLoginProvider() throws Exception {
        // Initializes the Facebook SDK and sets a current token, so the test can check that
        // deleting a facebook account clears it.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        AccessToken.setCurrentAccessToken(new AccessToken("token", "100000000000000", "1", null, null, null, null, null, null, null));
        DeleteAccount screen = openLoaded("1", "facebook");
        deleteWith(screen, "asha@example.com");
        waitUntil(screen::isFinishing);
        assertNull(AccessToken.getCurrentAccessToken());

        // A second, google-type account is deleted on the same server, which leaves the users
        // array empty.
        screen = openLoaded("2", "google");
        deleteWith(screen, "ben@example.com");
        waitUntil(screen::isFinishing);
        assertEquals(0, api.data.getJSONArray("users").length());
    }

    @Test
    public void badOrForeignAddressDeletesNothing() throws Exception {
        DeleteAccount screen = openLoaded("1", "normal");
        // Both the empty and the incomplete address are refused in the dialog itself; the count
        // below shows that no user was deleted.
        for (String email : new String[]{"", "asha@"}) {
            Dialog dialog = deleteWith(screen, email);
            assertEquals("Please enter a valid email", ((EditText) dialog.findViewById(R.id.editText_dialog_delete)).getError().toString());
        }
        deleteWith(screen, "ben@example.com");
        // A well-formed address of another user reaches the server, which refuses it with a toast
        // while the screen stays open.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This email does not belong to your account.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(2, api.data.getJSONArray("users").length());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndSkipGoesOn() throws Exception {
        // A wrong password gets the server's "msg" as a toast and saves no session.
        Login login = logIn("wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Email or password is wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(session().isLoggedIn());
        login.findViewById(R.id.textView_skip_login).performClick();
        // Skip opens MainActivity even without a login.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
