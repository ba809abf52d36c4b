// Stand-in for Play Core's ReviewManagerFactory (the in-app review API is not served by the registry
// here). The review sheet belongs to the Play Store, which is not rebuilt: the flow only logs.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {}

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Task.success(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Log.i("ReviewManager", "review flow launched for " + activity.getLocalClassName());
                return Task.success(null);
            }
        };
    }
}
