/*
 * Shows a start screen whose next button opens the demo screen only when a checkbox is ticked.
 * When the stored first-time flag is false, the intro screen is launched right away in a fresh
 * task.
 */
package com.jalvivik.drumgoodluck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

public class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a "firstTime" stored as false opens the intro at once; a missing key defaults to true.
        if (!getSharedPreferences("first_time",MODE_PRIVATE).getBoolean("firstTime",true)) {
            Intent intentIntro = new Intent(getApplicationContext(), IntroActivity.class);
            // The new-task and clear-task flags start the intro in a new task in place of the
            // current one, without a transition animation.
            intentIntro.setFlags(intentIntro.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intentIntro);
        }

        // Execution carries on after the intro launch, so the layout is still set.
        setContentView(R.layout.activity_start);

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box makes the tap do nothing.
                if (((CheckBox)findViewById(R.id.checked)).isChecked()) {
                    Intent i = new Intent(getApplicationContext(), DemoActivity.class);
                    startActivity(i);
                }
            }
        });
    }
}
