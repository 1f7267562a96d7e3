// Stand-in for android.support.v4.app.Fragment (support library support-fragment):
// Glide 3.7.0 refers to this class; the app's fragments do not use it.
package android.support.v4.app;

public class Fragment {
}
