package com.lanrinex.tdzmclient;

import android.app.Activity;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a task on the UI thread and returns once it has run; on the UI thread itself it runs at once.
 */
public class UIThreadSynter {
    private Activity mActivity;

    public UIThreadSynter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Blocks the caller until the task has run. The finally counts down even when the task throws,
     * so the caller is not left waiting.
     */
    public void run(final Runnable runnable) {
        final CountDownLatch done = new CountDownLatch(1);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and stays set for the caller. The task may still
            // run afterwards.
            Thread.currentThread().interrupt();
        }
    }
}
