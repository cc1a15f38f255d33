/*
 * Starts the app through the package manager's launch intent and checks where it goes. A first
 * launch activates analytics and lands on StartActivity with its consent box unchecked. The next
 * button opens the referral screen only once that box is ticked. After MainActivity has run once,
 * a launch goes straight to the intro.
 */
package com.jalvivik.drumgoodluck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the app as a launcher would: the application class, then the launcher activity. */
    private Activity launch() throws ClassNotFoundException {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is resolved from the manifest rather than named, so the test also checks
        // which activity is the launcher.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launchActivatesAnalyticsAndAsksForConsent() throws Exception {
        Activity activity = launch();
        // The application is the app's Counter class, and the first YandexMetrica log line must be
        // the activation with the configured key.
        assertTrue(context instanceof Counter);
        assertEquals("activate YOUR_APPMETRICA_API_KEY", ShadowLog.getLogsForTag("YandexMetrica").get(0).msg);
        assertTrue(activity instanceof StartActivity);
        assertFalse(((CheckBox) activity.findViewById(R.id.checked)).isChecked());
        assertTrue(activity.findViewById(R.id.next).isShown());
    }

    @Test
    public void nextOpensTheReferralScreenOnlyWithConsent() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.next).performClick();
        // Without consent, the press starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clicking the box ticks it, since it starts unchecked.
        activity.findViewById(R.id.checked).performClick();
        activity.findViewById(R.id.next).performClick();
        assertEquals(DemoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningUserGoesStraightToTheIntro() throws Exception {
        // Running MainActivity once leaves the stored state that marks a returning user.
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = launch();
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
