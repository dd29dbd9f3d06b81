// Stand-in for the Google Play services task library (shrunk name of the completion listener),
// not the real SDK: the app passes one to g.a(Activity, c) to hear how a task ended.
package com.google.android.gms.d;

public interface c<T> {
    void a(g<T> task);
}
