// Stand-in for the Google Play services task library (the completion listener), not the real
// SDK: the app passes one to Task.addOnCompleteListener(Activity, listener) to hear how a task
// ended.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
