// Stand-in for android.support.v4.app.FragmentActivity (support library support-fragment):
// Glide 3.7.0 refers to this class; the app's activities do not use it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
