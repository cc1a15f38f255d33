/*
 * Checks the bounds Settings applies when a stored value changes by a delta: energy is clamped to
 * 0..100, coins only at 0, and the ad counter to 0..1. Each call returns the stored result, which
 * the assertions read.
 */
package com.jalvivik.drumgoodluck;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Settings settings = new Settings(RuntimeEnvironment.getApplication());

    @Test
    public void energyStaysWithinZeroToHundred() {
        assertEquals(100, settings.updateEnergyPreferences(20));
        // From 100, a change of -150 gives 0 rather than -50.
        assertEquals(0, settings.updateEnergyPreferences(-150));
    }

    @Test
    public void coinsStopAtZeroOnly() {
        settings.updateMoneyPreferences(3);
        // 3 - 5 gives 0, not -2.
        assertEquals(0, settings.updateMoneyPreferences(-5));
        // Coins have no upper clamp, so 0 + 1500 is kept even though the screen shows a limit of
        // 1000.
        assertEquals(1500, settings.updateMoneyPreferences(1500));
    }

    @Test
    public void adCounterStaysWithinZeroToOne() {
        settings.updateCounter(3);
        assertEquals(1, settings.getCounter());
        settings.updateCounter(-5);
        assertEquals(0, settings.getCounter());
    }
}
