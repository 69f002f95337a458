/*
 * Tests the flow from a custom-scheme link to login. The tap helper sends a VIEW intent with the
 * BROWSABLE category to MoxoSchemeActivity. The first test follows the link through logout, the
 * login screen and the main screen. The other tests check that a running single-task login screen
 * accepts links as new intents, that percent-encoded tokens arrive intact, and that links with the
 * wrong action or scheme start nothing.
 */
package com.belrazo.mepwl.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.session.SessionManager;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepAuth;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginActivity;
import com.belrazo.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MoxoSchemeActivityTest extends AppTest {
    /**
     * The login token travels as the token query parameter; U2 is the user it signs in, as the
     * assertions below expect.
     */
    private static final Uri LINK = Uri.parse("moxo://?action=login&token=link-token-bob");

    private static MoxoSchemeActivity tap(Uri link) {
        // VIEW plus BROWSABLE matches the way a browser hands over a link, so the activity is
        // reached through its intent filter.
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        return Robolectric.buildActivity(MoxoSchemeActivity.class, view).setup().get();
    }

    @Test
    public void linkLogsTheSignedInUserOutThenLogsInWithItsToken() {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, LINK).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest resolves such a link to MoxoSchemeActivity.
        assertEquals(MoxoSchemeActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        MepAuth.login("alice@example.com", "Passw0rd!", null, true, null);
        waitFor(MEPClient::isLoggedIn);

        MoxoSchemeActivity scheme = tap(LINK);
        // The scheme activity finishes itself at once; the logout and forwarding go on after it
        // has gone.
        assertTrue(scheme.isFinishing());
        waitFor(() -> shadowOf(scheme).peekNextStartedActivity() != null);
        assertFalse(MEPClient.isLoggedIn());
        // the logout first clears alice's screens to the login screen, which then takes the link (started last)
        Intent link = shadowOf(scheme).getNextStartedActivity();
        // The logout's own navigation is recorded on the application's shadow, not on the scheme
        // activity.
        Intent cleared = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), cleared.getComponent().getClassName());
        // CLEAR_TASK removes the previous user's screens from the back stack.
        assertTrue((cleared.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Building the login screen from the forwarded intent replays what the system would
        // deliver.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        waitFor(login::isFinishing);
        assertEquals("U2", SessionManager.getInstance().getCurrentUser().getId());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The tag_sso_login preference is set to true after a login made with a link token.
        assertEquals(true, PreferenceUtil.getValue(app, "tag_sso_login", false));
        // A link login also registers a push token for the new user.
        waitFor(() -> server.pushTokenOf("U2") != null);
    }

    @Test
    public void runningLoginScreenTakesLinksAsNewIntents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The singleTask launch mode makes an already-running login screen receive later links
        // through onNewIntent instead of a second instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(new ComponentName(app, LoginActivity.class), 0).launchMode);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // An unknown token shows the same message as a wrong password.
        controller.newIntent(LoginActivity.createIntentWithData(login, Uri.parse("moxo://?action=login&token=unknown")));
        TextView error = login.findViewById(R.id.text_error_msg);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.Incorrect_Email_Or_Password), error.getText().toString());

        // A second link to the same instance still signs in after an earlier failure.
        controller.newIntent(LoginActivity.createIntentWithData(login, LINK));
        waitFor(login::isFinishing);
        assertEquals("U2", SessionManager.getInstance().getCurrentUser().getId());
    }

    @Test
    public void aTokenWithEncodedReservedCharactersReachesTheLoginWhole() {
        Intent link = LoginActivity.createIntentWithData(RuntimeEnvironment.getApplication(), Uri.parse("moxo://?action=login&token=a%2Bb%26c%3Dd"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        // The %2B, %26 and %3D are decoded exactly once, into +, & and =. The token therefore
        // reaches the login fragment's arguments unsplit and with + kept as +.
        assertEquals("a+b&c=d", login.getSupportFragmentManager().findFragmentById(R.id.fragment_login_container).getArguments().getString("token"));
    }

    @Test
    public void otherActionsAndSchemesOpenNothing() {
        // One link has the right scheme with a different action, and one has the right query with
        // a different scheme.
        for (String link : new String[] {"moxo://?action=register", "https://example.com/?action=login&token=link-token-bob"}) {
            MoxoSchemeActivity scheme = tap(Uri.parse(link));
            assertTrue(scheme.isFinishing());
            // Each link only finishes the activity and starts nothing.
            assertNull(shadowOf(scheme).getNextStartedActivity());
        }
    }
}
