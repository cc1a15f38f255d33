/*
 * Runs the wheel-of-fortune screen. Energy and coins live in Settings, and every change goes
 * through setEnergyBar or setMoneyBar, which store the clamped value and redraw the bars. A spin
 * checks the network and energy, picks a segment with getRandomSegment and animates the wheel to
 * it. Energy is charged when the animation starts and the segment's coins are paid when it ends.
 * Energy regrows through a self-reposting handler while the screen is visible, and from the time
 * elapsed since the stored stop time when the screen comes back. The energy dialog offers a
 * rewarded ad that grants energy and shows an hour-long countdown.
 */
package com.jalvivik.drumgoodluck;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Seconds per energy point. The background loop adds 1 point every 300 s, and time away earns
     * elapsed seconds / 300 points.
     */
    private static final int PLUS_ENERGY_TIME = 300;

    /**
     * Energy that a spin needs and that onAnimationStart takes.
     */
    private static final int SPIN_PRICE = 15;

    //Time in seconds
    private static final int SHOW_ADS_TIME = 3600;

    /**
     * Number of counted ad views at which the energy dialog shows its countdown. It is compared
     * with the stored counter, which Settings caps at 1.
     */
    private static final int SHOW_ADS_PER_TIME = 1;

    private static final String MONEY_MESSAGE = "Монеты %d/1000";
    private static final String ENERGY_MESSAGE = "Энергия %d%%";

    /**
     * Energy granted each time showAds runs.
     */
    private static final int ENERGY_REVARD = 20;

    /**
     * Coins per wheel segment, indexed by segment number. Even indices 0, 2 and 4 pay 5, 1 and 3;
     * odd indices lose 1, 5 and 3. getRandomByCoeff relies on this even/odd split.
     */
    private static final int[] SCORE_PRIZE = new int[]{5, -1, 1, -5, 3, -3};

    /**
     * Win thresholds out of 100, one per coin bracket in getRandomSegment, falling as the balance
     * grows.
     */
    private static final int[] COEFFICIENTS = new int[]{90, 80, 70, 65, 55, 45};

    /**
     * 360 / 6 = 60 degrees per segment.
     */
    private static final int SEGMENT_DEGREE = 360 / SCORE_PRIZE.length;

    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * degree is the target angle of the last spin. oldDegree is that angle reduced below 360, and
     * the next animation starts from it.
     */
    int degree = 0, oldDegree = 0;

    /**
     * Spins since this activity instance was created; it drives the ad on every fourth spin.
     */
    private int spinCount = 0;

    /**
     * The builders are reused. Each show method sets its view again and creates a fresh dialog
     * from it.
     */
    private AlertDialog.Builder getEnergyBuilder, showPrizeBuilder, getMoneyBuilder, getAboutBuilder, getNointerBuilder;
    private LayoutInflater getEnergyLayoutInflater, showPrizeLayoutInflater, getMoneyLayoutInflater, getAboutLayoutInflater, getNointerLayoutInflater;
    /**
     * Each field holds the most recently created dialog of its kind, so that dialog's button
     * listener can close it.
     */
    private AlertDialog getEnergyAlertDialog, showPrizeAlertDialog, getMoneyAlertDialog, getAboutAlertDialog, getNointerAlertDialog;
    /**
     * Assigned from the energy dialog's view each time that dialog opens. The countdown callbacks
     * write to these fields.
     */
    TextView timer;
    LinearLayout timerLayout;

    private Settings preferencesManager;

    Button spinButton;

    ProgressBar energyProgressBar;

    TextView energyLeft;

    ProgressBar moneyProgressBar;

    TextView money;

    Random r;

    ImageView spinner;

    /**
     * Main-thread handler that runs the energy regrowth loop. onStop clears it and onRestart posts
     * it again.
     */
    private Handler energyHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises the ad SDK and starts loading a rewarded video ad before the layout is set.
        StartAppSDK.init(this, "208837388", true);
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);

        startAppAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
            }
        });

        setContentView(R.layout.activity_main);
        // The first-launch flag lives in its own preferences file, separate from the "Cache" file
        // used by Settings. It is set to false right after being read, so the block below runs
        // only on the first creation.
        SharedPreferences settings = getSharedPreferences("first_time", MODE_PRIVATE);
        boolean isNewUser = settings.getBoolean("firstTime", true);
        if (isNewUser) {

            // Delays in seconds: 10 s, 30 s, 1 min, 2 min and 5 min. Each is multiplied by 1000
            // when posted.
            int[] notificationsTime = new int[]{10, 30, 1 * 60, 2 * 60, 5 * 60};

            for (int time : notificationsTime) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000 * time);
            }
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("firstTime", false);
        editor.apply();

        getEnergyBuilder = new AlertDialog.Builder(this);
        getEnergyLayoutInflater = getLayoutInflater();

        showPrizeBuilder = new AlertDialog.Builder(this);
        showPrizeLayoutInflater = getLayoutInflater();

        getMoneyBuilder = new AlertDialog.Builder(this);
        getMoneyLayoutInflater = getLayoutInflater();

        getAboutBuilder = new AlertDialog.Builder(this);
        getAboutLayoutInflater = getLayoutInflater();

        getNointerBuilder = new AlertDialog.Builder(this);
        getNointerLayoutInflater = getLayoutInflater();

        preferencesManager = new Settings(this.getApplicationContext());

        spinButton = findViewById(R.id.spinButton1);

        spinner = findViewById(R.id.spinner1);

        energyProgressBar = findViewById(R.id.energyProgressBar1);

        moneyProgressBar = findViewById(R.id.moneyProgressBar1);

        energyLeft = findViewById(R.id.energyLeft1);

        money = findViewById(R.id.money1);

        // Credits energy for the time since the last stored stop before the loop starts and before
        // the bars are first drawn.
        updateEnergyOnCreate();

        runHandler();

        // A delta of zero writes back the unchanged value and returns it, which fills the bar and
        // its label. The money call below does the same.
        setEnergyBar(0);

        setMoneyBar(0);

        findViewById(R.id.getMoney1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.showGetMoney();
            }
        });

        findViewById(R.id.getEnergy1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.showGetEnergy();
            }
        });

        findViewById(R.id.about1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.showAbout();
            }
        });

        spinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the spin is refused, and the offline dialog offers to leave
                // the app.
                if(!isAvailableNetwork())
                {
                    showNointer();
                }
                else{
                    // The bar's progress mirrors the stored energy, because every change goes
                    // through setEnergyBar. With less than 15 energy, no spin happens and the
                    // energy dialog opens instead.
                    if (energyProgressBar.getProgress() < SPIN_PRICE) {
                        showGetEnergy();
                        return;
                    }
                    // Counted before the animation so that the ad check below includes this spin.
                    spinCount++;
                    final int randomNumber = getRandomSegment();

                    // Reduces the last target to 0..359 so each spin starts where the wheel rests.
                    // For example, a previous target of 900 becomes 180.
                    oldDegree = degree % 360;
                    // The target is the segment's angle plus two full turns. Segment 3 gives 60 *
                    // 3 + 720 = 900 degrees.
                    degree = SEGMENT_DEGREE * randomNumber + 360 * 2;

                    RotateAnimation r = new RotateAnimation(oldDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    r.setDuration(2000);
                    // Keeps the wheel at the end angle after the animation instead of snapping
                    // back to the start.
                    r.setFillAfter(true);
                    r.setInterpolator(new DecelerateInterpolator());
                    r.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Energy is charged when the animation actually starts. The button
                            // stays disabled until onAnimationEnd, so no second spin can begin
                            // mid-rotation.
                            setEnergyBar(-SPIN_PRICE);
                            spinButton.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // randomNumber is final, so this listener reads the segment chosen for
                            // this particular spin.
                            int points = SCORE_PRIZE[randomNumber];

                            // Only paying segments open the prize dialog. Losing segments just
                            // lower the balance, which Settings keeps at 0 or above.
                            if (points > 0) {
                                showPrize(points);
                            }
                            setMoneyBar(points);

                            spinButton.setEnabled(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    spinner.startAnimation(r);

                    // Every fourth spin (spinCount 4, 8, 12 ...) shows an ad; spinCount restarts at
                    // zero whenever the activity is recreated.
                    if (spinCount % 4 == 0) {
                        showAdsClick();
                    }
                }
            }
        });
    }

    /**
     * A new view and dialog are built on every call, and the ok button cancels the dialog that was
     * just shown.
     */
    private void showGetMoney() {

        View dialogView = getMoneyLayoutInflater.inflate(R.layout.activity_moneyplus, null);

        getMoneyBuilder.setTitle(null);
        getMoneyBuilder.setCancelable(true);
        getMoneyBuilder.setView(dialogView);

        getMoneyAlertDialog = getMoneyBuilder.create();
        // A transparent window background means the dialog shows only the inflated layout.
        getMoneyAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getMoneyAlertDialog.show();

        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMoneyAlertDialog.cancel();
            }
        });

    }

    /**
     * Offline dialog. Its ok button sends the user to the home screen and closes this task instead
     * of just dismissing the dialog.
     */
    private void showNointer() {

        View dialogView = getNointerLayoutInflater.inflate(R.layout.activity_off, null);

        getNointerBuilder.setTitle(null);
        getNointerBuilder.setCancelable(true);
        getNointerBuilder.setView(dialogView);

        getNointerAlertDialog = getNointerBuilder.create();
        getNointerAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getNointerAlertDialog.show();

        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);


                // Uses the strongest finish the API level offers: finishAndRemoveTask from 21,
                // finishAffinity from 16, and plain finish below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }

            }
        });

    }

    private void showAbout() {

        View dialogView = getAboutLayoutInflater.inflate(R.layout.activity_about, null);

        getAboutBuilder.setTitle(null);
        getAboutBuilder.setCancelable(true);
        getAboutBuilder.setView(dialogView);

        getAboutAlertDialog = getAboutBuilder.create();
        getAboutAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getAboutAlertDialog.show();

        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAboutAlertDialog.cancel();
            }
        });

        // Shows the code that DemoActivity stored, or an empty string if none was ever stored.
        TextView referal_code = dialogView.findViewById(R.id.referal_code);

        referal_code.setText(preferencesManager.getReferalCode());

    }

    /**
     * Energy dialog. It offers a rewarded ad and, once an ad view has been counted, shows the time
     * left in a 3600-second window measured from the last ad.
     */
    private void showGetEnergy() {

        View dialogView = getEnergyLayoutInflater.inflate(R.layout.activity_energyplus, null);

        getEnergyBuilder.setTitle(null);
        getEnergyBuilder.setCancelable(true);
        getEnergyBuilder.setView(dialogView);

        getEnergyAlertDialog = getEnergyBuilder.create();
        getEnergyAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getEnergyAlertDialog.show();

        // Seconds since the last ad. With no stored time, Settings returns the current time, which
        // gives 0.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long adsShowTime = preferencesManager.getAdsShowTime();
        long elapsedTime = currentTime - adsShowTime;
        int timeInSeconds = (int) (elapsedTime / 1000);

        // Runs for what is left of the hour and ticks once a second. For example, an ad 1000 s ago
        // gives 3600 - 1000 = 2600 s.
        final CountDownTimer countDownTimer = new CountDownTimer((SHOW_ADS_TIME - timeInSeconds) * 1000L, 1000) {

            @Override
            public void onTick(long l) {
                // Formats whole minutes and leftover seconds. For example, 125000 ms gives 2 min
                // and 125 - 120 = 5 s, shown as "02 : 05".
                String minSec = String.format("%02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes(l),
                        TimeUnit.MILLISECONDS.toSeconds(l) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))
                );
                timer.setText(minSec);
            }

            @Override
            public void onFinish() {
                timerLayout.setVisibility(View.INVISIBLE);
            }
        };

        // Stops the countdown when the dialog is dismissed or cancelled, so it no longer updates
        // that dialog's views.
        getEnergyAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                countDownTimer.cancel();
            }
        });

        // These fields are assigned before start() below, because onTick and onFinish read them.
        timer = dialogView.findViewById(R.id.timer);

        timerLayout = dialogView.findViewById(R.id.timerLayout);

        dialogView.findViewById(R.id.closeAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEnergyAlertDialog.cancel();
            }
        });

        dialogView.findViewById(R.id.viewAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.showAds();
            }
        });

        // The countdown is made visible and started only when the stored ad counter has reached 1.
        // Otherwise this method does neither.
        if (preferencesManager.getCounter() >= SHOW_ADS_PER_TIME) {
            timerLayout.setVisibility(View.VISIBLE);
            countDownTimer.start();
        }
    }

    /**
     * Shows the ad, counts one view, and stamps the view time that the energy dialog's countdown
     * measures from. It then adds 20 energy in the same call rather than from the video listener.
     */
    public void showAds() {

        startAppAd.showAd(this);
        preferencesManager.updateCounter(1);
        preferencesManager.setAdsShowTime();

        setEnergyBar(ENERGY_REVARD);

    }

    /**
     * Ad shown on every fourth spin. Unlike showAds, it grants nothing and records nothing.
     */
    public void showAdsClick() {

        startAppAd.showAd(this);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Callers pass only positive prizes, which from SCORE_PRIZE means 1, 3 or 5.
     */
    private void showPrize(int prize) {

        View dialogView = showPrizeLayoutInflater.inflate(R.layout.activity_priz, null);

        showPrizeBuilder.setTitle(null);
        showPrizeBuilder.setCancelable(true);
        showPrizeBuilder.setView(dialogView);

        showPrizeAlertDialog = showPrizeBuilder.create();
        showPrizeAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        showPrizeAlertDialog.show();

        TextView prize_text = dialogView.findViewById(R.id.prize_text);

        // Picks the Russian noun ending for the coin count, with separate cases for 1, for 5, and
        // for any other value such as 3.
        if (prize == 1) {
            prize_text.setText("Поздравляем, вы выиграли " + prize + " монету.");
        } else if (prize == 5) {
            prize_text.setText("Поздравляем, вы выиграли " + prize + " монет.");
        } else {
            prize_text.setText("Поздравляем, вы выиграли " + prize + " монеты.");
        }

        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrizeAlertDialog.dismiss();
            }
        });

    }

    /**
     * Maps the stored balance to a win threshold. Up to 400 coins uses 90, 401-500 uses 80,
     * 501-600 uses 70, 601-900 uses 65, 901-950 uses 55, and above 950 uses 45.
     */
    private int getRandomSegment() {
        int moneyCount = preferencesManager.getMoney();

        if (moneyCount <= 400) {
            return getRandomByCoeff(COEFFICIENTS[0]);
        }

        if (moneyCount <= 500) {
            return getRandomByCoeff(COEFFICIENTS[1]);
        }

        if (moneyCount <= 600) {
            return getRandomByCoeff(COEFFICIENTS[2]);
        }

        if (moneyCount <= 900) {
            return getRandomByCoeff(COEFFICIENTS[3]);
        }

        if (moneyCount <= 950) {
            return getRandomByCoeff(COEFFICIENTS[4]);
        }

        return getRandomByCoeff(COEFFICIENTS[5]);
    }

    /**
     * Returns a random even, paying index when nextInt(100) <= coeff, and otherwise a random odd,
     * losing index. Since 0..99 has coeff + 1 values not above coeff, a coeff of 90 wins 91 times
     * in 100. With half = 3, the result is 0, 2 or 4 versus 1, 3 or 5.
     */
    private int getRandomByCoeff(int coeff) {
        r = new Random();
        int half = SCORE_PRIZE.length / 2;

        if (r.nextInt(100) <= coeff) {
            return r.nextInt(half) * 2;
        } else {
            return r.nextInt(half) * 2 + 1;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stored stop time lets updateEnergyOnCreate credit energy for the time away.
        preferencesManager.setApplicationStopTime();
        // The energy loop stops with the screen; onRestart adds the time away and starts it again.
        energyHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Credits the time away first, then restarts the loop that onStop cleared.
        updateEnergyOnCreate();
        runHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also stamped here, so a later fresh onCreate credits the time since this instance was
        // destroyed.
        preferencesManager.setApplicationStopTime();
    }

    //Update energy after activity starts
    private void updateEnergyOnCreate() {
        // 0 is the default when no stop time was ever stored, and in that case nothing is
        // credited.
        long stopTime = preferencesManager.getApplicationStopTime();
        if (stopTime == 0) {
            return;
        }

        long currentTime = Calendar.getInstance().getTimeInMillis();
        long elapsedTime = currentTime - stopTime;
        int timeInSeconds = (int) (elapsedTime / 1000);

        // Integer division: 1000 s away gives 3 energy. Exactly 300 s gives nothing, because the
        // check is strictly greater than 300.
        if (timeInSeconds > PLUS_ENERGY_TIME) {
            setEnergyBar(timeInSeconds / PLUS_ENERGY_TIME);
        }
    }

    private void runHandler() {
        energyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Reposts itself before the full-energy check. The loop therefore keeps running
                // while energy is at 100 and resumes adding once a spin lowers it.
                runHandler();

                if (MainActivity.this.energyProgressBar.getProgress() == 100) {
                    return;
                }

                setEnergyBar(1);
            }
            //Time delay
        }, PLUS_ENERGY_TIME * 1000);
    }

    private void setEnergyBar(int energyCounter) {
        // Settings clamps the value to 0..100 and returns what it stored, so the bar and label
        // show the saved value. The label's "%%" prints a literal percent sign.
        int newEnergy = preferencesManager.updateEnergyPreferences(energyCounter);

        energyProgressBar.setProgress(newEnergy);
        energyLeft.setText(String.format(ENERGY_MESSAGE, newEnergy));
    }

    private void setMoneyBar(int moneyCounter) {
        // The stored balance is kept at 0 or above, and the label shows it as a count out of 1000.
        int newMoney = preferencesManager.updateMoneyPreferences(moneyCounter);

        moneyProgressBar.setProgress(newMoney);
        money.setText(String.format(MONEY_MESSAGE, newMoney));
    }

    /**
     * True only when an active network exists and reports itself connected. This is the same check
     * that IntroActivity uses.
     */
    public boolean isAvailableNetwork() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
