// Stand-in for Google Play services Tasks (not served here): a Task is complete when returned.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
