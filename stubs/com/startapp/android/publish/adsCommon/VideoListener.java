// Stand-in for the StartApp ad SDK's listener of rewarded videos.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
