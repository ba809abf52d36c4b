// Stand-in for Play Core's OnCompleteListener (the in-app review API is not served by the registry here).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
