/*
 * Checks the delayed hand-off from the intro screen in both network states. With the default
 * Robolectric network, the intro starts MainActivity only after the main looper's clock moves on
 * two seconds. With the active network removed, the same wait starts nothing and leaves a toast
 * asking the user to check the connection and restart.
 */
package com.jalvivik.drumgoodluck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    @Test
    public void afterTwoSecondsOnlineOpensTheWheelAndOfflineWarns() {
        IntroActivity online = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Nothing is started right after setup, so the launch waits on a posted delay.
        assertNull(shadowOf(online).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());

        Context context = RuntimeEnvironment.getApplication();
        // The network is cleared only after the online case, so that case still sees the default
        // network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IntroActivity offline = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(offline).getNextStartedActivity());
        // The expected text has two spaces before its last words and must match exactly.
        assertEquals("Проверьте соединение с internet  и перезапустите приложение", ShadowToast.getTextOfLatestToast());
    }
}
