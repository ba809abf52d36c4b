/*
 * Do-nothing completion callback for Void tasks, shared through INSTANCE so no new object is
 * needed per call.
 */
package app.odds;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public final class NoOpTaskListener implements OnCompleteListener<Void> {
   public static final NoOpTaskListener INSTANCE = new NoOpTaskListener();

   @Override
   public final void onComplete(Task<Void> it) {
   }
}
