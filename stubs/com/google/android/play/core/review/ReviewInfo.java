// Stand-in for Play Core's ReviewInfo (the in-app review API is not served by the registry here).
package com.google.android.play.core.review;

/** The token that requestReviewFlow hands out and launchReviewFlow takes. */
public final class ReviewInfo {
}
