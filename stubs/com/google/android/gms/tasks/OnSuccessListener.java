// Stand-in for Google Play services Tasks (not served here): a Task is complete when returned.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
