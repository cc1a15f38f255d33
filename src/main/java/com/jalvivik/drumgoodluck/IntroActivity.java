/*
 * Splash screen. After a two-second delay it opens MainActivity if a network is connected.
 * Otherwise it shows a toast asking the user to check the connection and restart, and nothing else
 * happens.
 */
package com.jalvivik.drumgoodluck;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class IntroActivity extends AppCompatActivity {

    /**
     * In seconds. It is multiplied by 1000 because postDelayed takes milliseconds, giving 2000 ms.
     */
    private static final int LAYOUT_DELAY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eactivity_intro);

        // The handler is created in onCreate on the main thread and uses that thread's looper, so
        // run() can start an activity or show a toast directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAvailableNetwork()) {
                    Intent intent = new Intent(IntroActivity.this.getApplicationContext(), MainActivity.class);
                    IntroActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Проверьте соединение с internet  и перезапустите приложение",
                            Toast.LENGTH_SHORT).show();
                }
            }
            //Time delay
        }, 1000 * LAYOUT_DELAY);

    }

    /**
     * True only when an active network exists and reports itself connected. getActiveNetworkInfo
     * returns null when no network is active, which yields false here.
     */
    public boolean isAvailableNetwork() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
