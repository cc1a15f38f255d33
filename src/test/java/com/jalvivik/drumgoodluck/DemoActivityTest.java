/*
 * Drives the referral screen through two presses of its next button and reads the results back
 * through Settings, which shares the stored state with the activity. A five-character friend code
 * pays nothing, a six-character one pays 30 coins, each press replaces the user's own
 * six-character code, and the screen then restarts the task at the intro.
 */
package com.jalvivik.drumgoodluck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    @Test
    public void onlyASixCharacterFriendCodePaysAndEveryPressStoresANewOwnCode() {
        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        EditText referalInput = activity.findViewById(R.id.referalInput);

        referalInput.setText("ABC12");
        activity.findViewById(R.id.next).performClick();
        // Coins stay at 0 because a five-character code is not accepted.
        assertEquals(0, settings.getMoney());
        String firstCode = settings.getReferalCode();
        assertTrue(firstCode.matches("[A-Za-z0-9]{6}"));

        referalInput.setText("ABC123");
        activity.findViewById(R.id.next).performClick();
        // The six-character code credits 0 + 30 coins, and this press also draws a new own code
        // unlike the first.
        assertEquals(30, settings.getMoney());
        assertNotEquals(firstCode, settings.getReferalCode());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        // The clear-task bit is tested with a mask, so other flags on the intent do not matter.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
