/*
 * Receives the outcome of a review-info request for the sure-bet activity, storing the ReviewInfo
 * on success and only logging on failure.
 */
package app.odds;

import android.util.Log;

import com.talrotor.oddscalculator.SureBetActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public final class SureBetReviewListener implements OnCompleteListener<ReviewInfo> {
   public final SureBetActivity activity;

   @Override
   public final void onComplete(Task<ReviewInfo> request) {
      if (request.isSuccessful()) {
         // On failure this line is skipped, so the activity's reviewInfo keeps its earlier value.
         activity.reviewInfo = request.getResult();
      } else {
         Log.e("initReviews", "ERROR");
      }
   }

   public SureBetReviewListener(SureBetActivity activity) {
      this.activity = activity;
   }
}
