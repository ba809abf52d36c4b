/*
 * Singleton Play Core failure callback for a review request; it ignores the exception and logs a
 * fixed error line under the askForReview tag.
 */
package app.odds;

import android.util.Log;

import com.google.android.play.core.tasks.OnFailureListener;

public final class AskForReviewErrorListener implements OnFailureListener {
   public static final AskForReviewErrorListener INSTANCE = new AskForReviewErrorListener();

   @Override
   public final void onFailure(Exception e) {
      Log.e("askForReview", "ERROR");
   }
}
