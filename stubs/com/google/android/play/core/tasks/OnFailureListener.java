// Stand-in for Play Core's OnFailureListener (the in-app review API is not served by the registry here).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
