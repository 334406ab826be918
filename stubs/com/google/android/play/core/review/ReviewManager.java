// Stand-in for Play's in-app review manager (see ReviewInfo). No review dialog is shown: a request is granted
// only where the Play Store app is installed, and launching a granted review completes at once.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import tasks.Task;

public class ReviewManager {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return Task.succeeded(new ReviewInfo());
        } catch (PackageManager.NameNotFoundException e) {
            return Task.failed(e);
        }
    }

    /**
     * Both arguments are ignored.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.succeeded(null);
    }
}
