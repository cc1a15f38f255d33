/*
 * Wraps the private "Cache" preferences file that holds the game's lasting state: coin balance,
 * energy, ad view counter and time, last stop time, and referral code. Each update reads the
 * current value, adjusts and clamps it, and writes it back with apply(). For energy and money it
 * also returns the new value so callers can display it. Each caller creates its own instance, but
 * all instances read and write the same file.
 */
package com.jalvivik.drumgoodluck;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class Settings {
    private SharedPreferences preferences;
    private static final int DEFAULT_MONEY = 0;
    /**
     * Energy assumed before the first write, so a new player starts with full energy.
     */
    private static final int DEFAULT_ENERGY = 100;


    /**
     * Every instance opens the same "Cache" file, so separately created instances see each other's
     * writes.
     */
    Settings(Context context) {
        this.preferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
    }

    public int getMoney() {
        return preferences.getInt("Money", DEFAULT_MONEY);
    }

    /**
     * Wall-clock milliseconds at which an activity last stopped or was destroyed. MainActivity
     * reads it back to credit regrown energy.
     */
    public void setApplicationStopTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ApplicationStopTime", Calendar.getInstance().getTimeInMillis());
        editor.apply();
    }

    public long getApplicationStopTime() {
        return preferences.getLong("ApplicationStopTime", 0);
    }

    public void setAdsShowTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("AdsShowTime", Calendar.getInstance().getTimeInMillis());
        editor.apply();
    }

    /**
     * Defaults to the current time, so with no recorded ad the elapsed time works out to 0.
     */
    public long getAdsShowTime() {
        return preferences.getLong("AdsShowTime", Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Adds value and clamps the result to 0..1. For example, 1 + 1 stays 1, and 0 - 1 becomes 0.
     */
    public void updateCounter(int value) {
        int oldCount = getCounter();
        int newCount = oldCount + value;

        if (newCount < 0) {
            newCount = 0;
        }

        // At most one ad view is counted per period
        if (newCount > 1) {
            newCount = 1;
        }

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("Counter", newCount);

        editor.apply();

    }

    public int getCounter() {
        return preferences.getInt("Counter", 0);
    }


    /**
     * Adds a delta and clamps the result to 0..100. For example, 90 + 20 stores 100, and 10 - 15
     * stores 0. Passing 0 just rewrites and returns the current value.
     */
    public int updateEnergyPreferences(int energyCounter) {
        int energy = preferences.getInt("Energy", DEFAULT_ENERGY);

        energy += energyCounter;

        if (energy > 100) {
            energy = 100;
        }
        if (energy < 0) {
            energy = 0;
        }

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("Energy", energy);

        editor.apply();

        return energy;
    }

    /**
     * Adds a delta with only a lower bound of 0. For example, 3 - 5 stores 0.
     */
    public int updateMoneyPreferences(int moneyCounter) {
        int money = preferences.getInt("Money", DEFAULT_MONEY);

        money += moneyCounter;

        if (money < 0) {
            money = 0;
        }

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("Money", money);

        editor.apply();

        return money;
    }

    /**
     * Replaces any previously stored code.
     */
    public void setReferalCode(String code) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("referal_code", code);

        editor.apply();
    }

    public String getReferalCode(){
        return preferences.getString("referal_code", "");
    }
}
