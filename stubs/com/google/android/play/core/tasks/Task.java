// Stand-in for Play Core's Task (the in-app review API is not served by the registry here).
package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

/** A task that has already succeeded: each listener added is called on the main thread. */
public final class Task<ResultT> {
    private final ResultT result;

    private Task(ResultT result) {
        this.result = result;
    }

    public static <ResultT> Task<ResultT> success(ResultT result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        TaskExecutors.MAIN_THREAD.execute(() -> listener.onComplete(this));
        return this;
    }

    /** A succeeded task never calls its failure listeners. */
    public Task<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return this;
    }
}
