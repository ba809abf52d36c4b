/*
 * Shared singleton that handles a failed review task by logging a fixed askForReview error and
 * discarding the exception itself.
 */
package app.odds;

import android.util.Log;

import com.google.android.play.core.tasks.OnFailureListener;

public final class AskForReviewFailureListener implements OnFailureListener {
   public static final AskForReviewFailureListener INSTANCE = new AskForReviewFailureListener();

   @Override
   public final void onFailure(Exception e) {
      Log.e("askForReview", "ERROR");
   }
}
