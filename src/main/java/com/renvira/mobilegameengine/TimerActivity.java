package com.renvira.mobilegameengine;

import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The time-limited lifetime offer shown once the paywall is crossed. A purchase returns its ids as the paywall's do;
 * closing, or the offer running out, returns neither.
 */
public class TimerActivity extends SubscriptionSecondNewActivity {
    /**
     * 5 * 60 * 1000 = 300,000 ms, which fits in int arithmetic before it widens to long.
     */
    static final long OFFER_MILLIS = 5 * 60 * 1000;

    private CountDownTimer countDown;

    @Override
    void showOffer() {
        setContentView(R.layout.activity_timer);
        TextView timeLeft = findViewById(R.id.time_left);
        findViewById(R.id.special_lifetime).setOnClickListener(v -> buy(SPECIAL_LIFETIME_SKU));
        findViewById(R.id.close).setOnClickListener(v -> close());
        countDown = new CountDownTimer(OFFER_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This rounds up, so 239,500 ms shows 240 s (04:00) and the last millisecond still
                // shows 00:01 rather than 00:00.
                long seconds = (millisUntilFinished + 999) / 1000;
                timeLeft.setText(getString(R.string.time_left, seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                // Running out answers exactly as closing does.
                close();
            }
        }.start();
    }

    @Override
    void close() {
        // This replaces the paywall's "Crossed", so closing this offer is not taken as the paywall
        // being crossed again.
        finishWith(new Intent());
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending onFinish from calling close on a destroyed screen.
        countDown.cancel();
        super.onDestroy();
    }
}
