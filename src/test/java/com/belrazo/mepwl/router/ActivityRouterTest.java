/*
 * Tests ActivityRouter's tag lookups and its home and login navigation. It also checks that the
 * logout button on the main screen signs the user out and sends them back to login.
 */
package com.belrazo.mepwl.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepAuth;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.login.LoginActivity;
import com.belrazo.mepwl.login.LoginFragment;
import com.belrazo.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityRouterTest extends AppTest {

    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tagsMapToTheirClassesAndHomeAndLoginOpen() {
        // Tag 1001 maps to LoginActivity, and 1101 maps through the alternate lookup to
        // LoginFragment. The unmapped tag 1002 makes both lookups throw IllegalArgumentException.
        assertEquals(LoginActivity.class, ActivityRouter.getActivityClass(1001));
        assertEquals(LoginFragment.class, ActivityRouter.getAlternateActivityClass(1101));
        assertThrows(IllegalArgumentException.class, () -> ActivityRouter.getActivityClass(1002));
        assertThrows(IllegalArgumentException.class, () -> ActivityRouter.getAlternateActivityClass(1002));

        // A plain Activity serves as the launcher, so only the router's own intents are recorded.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRouter.openHome(activity);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        ActivityRouter.openLogin(activity);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void mainScreenLogsOutAndReturnsToLogin() {
        MepAuth.login("bob@example.com", "Passw0rd!", null, true, null);
        waitFor(MEPClient::isLoggedIn);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The R imported here is the SDK's, so btn_logout comes from the SDK's layout.
        main.findViewById(R.id.btn_logout).performClick();
        waitFor(main::isFinishing);
        assertFalse(MEPClient.isLoggedIn());
        // The main screen is finishing, so the start of the login screen is recorded on the
        // application's shadow.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
