// Stand-in for the support library's AppCompatActivity, not the real library: the game's
// activities extend it, and the Android framework's Activity does all the work.
package android.support.v7.app;

import android.app.Activity;

/**
 * Extends Activity directly with an empty body, unlike the support library's class, which extends
 * FragmentActivity and adds action-bar and theme support.
 */
public class AppCompatActivity extends Activity {
}
