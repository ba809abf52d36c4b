/*
 * Shared singleton completion callback for Void Play Core tasks that deliberately does nothing
 * with the finished task.
 */
package app.odds;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public final class NoOpCompletionListener implements OnCompleteListener<Void> {
   public static final NoOpCompletionListener INSTANCE = new NoOpCompletionListener();

   @Override
   public final void onComplete(Task<Void> it) {
   }
}
