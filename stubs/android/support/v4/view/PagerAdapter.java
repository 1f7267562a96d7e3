// Stand-in for android.support.v4.view.PagerAdapter (support library support-core-ui),
// built on the framework's hidden copy com.android.internal.widget.PagerAdapter.
package android.support.v4.view;

public abstract class PagerAdapter extends com.android.internal.widget.PagerAdapter {
}
