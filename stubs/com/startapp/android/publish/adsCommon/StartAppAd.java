// Stand-in for the StartApp ad SDK's ad, which no registry here serves: it only logs what it is
// asked and shows no ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    private static final String TAG = "StartAppAd";

    public enum AdMode {
        REWARDED_VIDEO
    }

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode adMode) {
        Log.i(TAG, "loadAd " + adMode);
    }

    public void setVideoListener(VideoListener videoListener) {
        Log.i(TAG, "setVideoListener");
    }

    public void showAd(Context context) {
        Log.i(TAG, "showAd");
    }
}
