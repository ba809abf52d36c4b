/*
 * Stateless Play Core failure callback shared through INSTANCE; any review failure only produces
 * the same fixed error log under askForReview.
 */
package app.odds;

import android.util.Log;

import com.google.android.play.core.tasks.OnFailureListener;

public final class AskForReviewFailureHandler implements OnFailureListener {
   public static final AskForReviewFailureHandler INSTANCE = new AskForReviewFailureHandler();

   @Override
   public final void onFailure(Exception e) {
      Log.e("askForReview", "ERROR");
   }
}
