/*
 * Splash screen that gets its ad setup from ConfigMzgs, shows its layout, and waits about two
 * seconds on a background thread. It then opens GeneralActivity and finishes itself.
 */
package com.obmelia.musicapp;

import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends ConfigMzgs {

    int splashTime = 2000;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Thread splashThread = new Thread() {

            @Override
            public void run() {

                try {
                    int waited = 0;
                    // Sleeps in 100 ms steps until 2000 ms have passed, which takes 20 steps.
                    while (waited < splashTime) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // The return still runs the finally block, so GeneralActivity is started even
                    // if the wait is interrupted.
                    return;
                } finally {
                    Intent i = new Intent(getApplicationContext(), GeneralActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        };
        splashThread.start();
    }
}
