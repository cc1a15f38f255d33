/*
 * Exercises the wheel screen against Settings and the same "Cache" preferences file, with the main
 * looper's clock moved by hand. Helpers start the activity, write raw longs into preferences to
 * backdate stored times, advance the looper, and read results from views, the latest dialog and
 * the messages logged under the StartAppAd tag. Tests cover spin cost and payout, refusal without
 * energy or network, how often ads appear, energy recovery and its countdown, and the info
 * dialogs. Through reflection on two private methods, they also cover the win odds per coin tier
 * and the noun forms in the prize text.
 */
package com.jalvivik.drumgoodluck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Uses the same application context, so values written here are what the activity reads when
     * it starts.
     */
    private final Settings settings = new Settings(context);

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * commit writes synchronously, so the next activity start already reads the backdated value.
     */
    private void store(String key, long value) {
        context.getSharedPreferences("Cache", 0).edit().putLong(key, value).commit();
    }

    /**
     * Runs every callback posted on the main looper that falls due within the given span; idle(0)
     * runs only those already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Counts shown ads as the "showAd" messages logged under the StartAppAd tag.
     */
    private static int adsShown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartAppAd")) {
            if (item.msg.equals("showAd")) {
                shown++;
            }
        }
        return shown;
    }

    /**
     * Root view of the newest dialog, for lookups by id; it fails with a NullPointerException if
     * no dialog was shown.
     */
    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void spinCostsEnergyAndPaysThePrize() {
        // Starting from 10 coins turns the change in coins into the prize, and a loss shows as a
        // negative change.
        settings.updateMoneyPreferences(10);
        MainActivity activity = start();
        View spinButton = activity.findViewById(R.id.spinButton1);

        spinButton.performClick();
        // Three seconds let the spin finish and the button come back enabled.
        idle(3);
        // One spin costs 15 energy, so a full 100 falls to 85.
        assertEquals("Энергия 85%", text(activity.findViewById(R.id.energyLeft1)));
        assertTrue(spinButton.isEnabled());
        int prize = settings.getMoney() - 10;
        assertEquals("Монеты " + settings.getMoney() + "/1000", text(activity.findViewById(R.id.money1)));
        // A gain must appear in the prize dialog as a number with spaces around it, e.g. 13 coins
        // gives " 3 ". Otherwise the spin lost 1, 3 or 5 coins and no dialog appears.
        if (prize > 0) {
            assertTrue(text(dialogView().findViewById(R.id.prize_text)).contains(" " + prize + " "));
        } else {
            assertTrue(prize == -1 || prize == -3 || prize == -5);
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void spinIsRefusedWithoutEnergyOrNetwork() {
        // From 100, a change of -90 leaves 10, below the 15 a spin costs, so the click opens the
        // dialog that offers an ad.
        settings.updateEnergyPreferences(-90);
        MainActivity activity = start();
        activity.findViewById(R.id.spinButton1).performClick();
        assertNotNull(dialogView().findViewById(R.id.viewAds));
        // A change of 0 only reads the stored value, which shows that the refused spin took no
        // energy.
        assertEquals(10, settings.updateEnergyPreferences(0));

        // With no active network, the next click shows a dialog whose ok goes to the home screen
        // and finishes the activity.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.spinButton1).performClick();
        dialogView().findViewById(R.id.ok).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyFourthSpinShowsAnAd() {
        MainActivity activity = start();
        // The count is still 0 before each of the four spins and becomes 1 only after the fourth.
        for (int spin = 1; spin <= 4; spin++) {
            assertEquals(0, adsShown());
            activity.findViewById(R.id.spinButton1).performClick();
            idle(3);
        }
        assertEquals(1, adsShown());
    }

    @Test
    public void energyDialogRewardsAnAdThenCountsDownToTheNextHour() {
        // No ad has been watched yet, so the countdown row starts invisible.
        settings.updateEnergyPreferences(-50);
        MainActivity activity = start();
        activity.findViewById(R.id.getEnergy1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.timerLayout).getVisibility());

        // Watching the ad adds 20 energy at once, so 50 becomes 70.
        dialog.findViewById(R.id.viewAds).performClick();
        assertEquals(1, adsShown());
        assertEquals("Энергия 70%", text(activity.findViewById(R.id.energyLeft1)));
        dialog.findViewById(R.id.closeAds).performClick();
        assertFalse(dialog.isShowing());

        // After the ad, the countdown runs toward one hour past the ad time; idle(0) runs the
        // first tick, so it reads 60 : 00 or a few seconds less.
        activity.findViewById(R.id.getEnergy1).performClick();
        idle(0);
        View timerLayout = dialogView().findViewById(R.id.timerLayout);
        assertEquals(View.VISIBLE, timerLayout.getVisibility());
        assertTrue(text(timerLayout.findViewById(R.id.timer)).matches("60 : 00|59 : 5\\d"));
    }

    @Test
    public void countdownOfAnAdLongAgoHidesAtOnce() {
        // With a counter of 1 and an ad time 30 days back, the hour has long passed, so the first
        // tick leaves the row invisible.
        settings.updateCounter(1);
        store("AdsShowTime", Calendar.getInstance().getTimeInMillis() - TimeUnit.DAYS.toMillis(30));
        start().findViewById(R.id.getEnergy1).performClick();
        idle(0);
        assertEquals(View.INVISIBLE, dialogView().findViewById(R.id.timerLayout).getVisibility());
    }

    @Test
    public void energyComesBackWhileOpenAndForTheTimeClosed() {
        settings.updateEnergyPreferences(-50);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The recreated instance must keep ticking: 300 seconds add 1 energy, so 50 becomes 51.
        controller.recreate();
        idle(300);
        assertEquals(51, ((ProgressBar) controller.get().findViewById(R.id.energyProgressBar1)).getProgress());

        // While stopped, nothing ticks, and 600 more seconds leave the stored energy at 51.
        controller.pause().stop();
        idle(600);
        assertEquals(51, settings.updateEnergyPreferences(0));
        // Backdating the stop time by 600 s makes the resume credit 600 / 300 = 2 energy, so 51
        // becomes 53.
        store("ApplicationStopTime", Calendar.getInstance().getTimeInMillis() - 600 * 1000);
        controller.restart().resume();
        assertEquals("Энергия 53%", text(controller.get().findViewById(R.id.energyLeft1)));

        // A fresh instance also credits the time since the stored stop: 3000 / 300 = 10, so 53
        // becomes 63.
        store("ApplicationStopTime", Calendar.getInstance().getTimeInMillis() - 3000 * 1000);
        assertEquals("Энергия 63%", text(start().findViewById(R.id.energyLeft1)));
    }

    @Test
    public void coinsDialogClosesOnOk() {
        start().findViewById(R.id.getMoney1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutDialogShowsTheOwnReferralCode() {
        // The about dialog must show the stored code exactly as it was set.
        settings.setReferalCode("Ab3dE9");
        start().findViewById(R.id.about1).performClick();
        assertEquals("Ab3dE9", text(dialogView().findViewById(R.id.referal_code)));
    }

    @Test
    public void storedCoinsAndEnergyAreShown() {
        settings.updateMoneyPreferences(30);
        settings.updateEnergyPreferences(-45);
        MainActivity activity = start();
        assertEquals("Монеты 30/1000", text(activity.findViewById(R.id.money1)));
        assertEquals("Энергия 55%", text(activity.findViewById(R.id.energyLeft1)));
        // The coin bar's progress equals the coin count, 30 here.
        assertEquals(30, ((ProgressBar) activity.findViewById(R.id.moneyProgressBar1)).getProgress());
    }

    @Test
    public void winOddsFallAsCoinsRise() throws Exception {
        MainActivity activity = start();
        // getRandomSegment is private and is reached by reflection; the test counts an even
        // segment index as a win.
        Method getRandomSegment = MainActivity.class.getDeclaredMethod("getRandomSegment");
        getRandomSegment.setAccessible(true);
        // Each coin count pairs with the expected win percentage at that index, e.g. 400 coins
        // gives 91%; 950 and 951 sit on either side of a step.
        int[] coins = {400, 500, 600, 900, 950, 951};
        int[] winPercent = {91, 81, 71, 66, 56, 46};
        for (int tier = 0; tier < coins.length; tier++) {
            // Sets coins to the tier value by adding its difference from the current balance.
            settings.updateMoneyPreferences(coins[tier] - settings.getMoney());
            int wins = 0;
            for (int spin = 0; spin < 20000; spin++) {
                if ((int) getRandomSegment.invoke(activity) % 2 == 0) {
                    wins++;
                }
            }
            // Dividing by 200.0 turns 20000 draws into a percentage, e.g. 18200 wins gives 91.0,
            // with 1.5 points allowed either way.
            assertEquals(winPercent[tier], wins / 200.0, 1.5);
        }
    }

    @Test
    public void prizeDialogNamesTheCoinsInTheRightForm() throws Exception {
        MainActivity activity = start();
        Method showPrize = MainActivity.class.getDeclaredMethod("showPrize", int.class);
        showPrize.setAccessible(true);
        // The first character of each phrase is the prize, parsed back to an int, so 1, 3 and 5
        // check the three noun endings.
        String[] words = {"1 монету.", "3 монеты.", "5 монет."};
        for (String word : words) {
            showPrize.invoke(activity, Integer.parseInt(word.substring(0, 1)));
            assertEquals("Поздравляем, вы выиграли " + word, text(dialogView().findViewById(R.id.prize_text)));
        }
    }
}
