/*
 * First-run screen. When Next is tapped, it credits 30 coins if the referral field holds exactly
 * six characters. It then stores a new random six-character referral code for this player and
 * opens IntroActivity in a fresh task.
 */
package com.jalvivik.drumgoodluck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;

public class DemoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText referalInput = findViewById(R.id.referalInput);
                // Any input of exactly six characters earns the 30 coins. Shorter or longer input
                // earns nothing, and the player still continues.
                if(referalInput.getText().toString().length() == 6){
                    new Settings(getApplicationContext()).updateMoneyPreferences(30);
                }

                Settings settings = new Settings(DemoActivity.this.getApplicationContext());
                // A new code is generated on every tap and overwrites the stored one.
                // MainActivity's about dialog later displays it.
                settings.setReferalCode(RandomGenerator.getAlphaNumericString(6));

                Intent intent = new Intent(DemoActivity.this.getApplicationContext(), IntroActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the task before IntroActivity starts,
                // so pressing back does not return to this screen.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
    }

    public static class RandomGenerator {
        private static final SecureRandom RANDOM = new SecureRandom();

        /**
         * Builds n characters, each picked independently by a uniform SecureRandom index into the
         * alphabet string. For example, n = 6 gives six picks, and n = 0 gives an empty string.
         */
        static String getAlphaNumericString(int n) {

            String AlphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";

            StringBuilder sb = new StringBuilder(n);

            for (int i = 0; i < n; i++) {
                int index
                        = RANDOM.nextInt(AlphaNumericString.length());

                sb.append(AlphaNumericString
                        .charAt(index));
            }

            return sb.toString();
        }
    }

}
