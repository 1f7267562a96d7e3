// Stand-in for android.support.v4.view.ViewPager (support library support-core-ui),
// built on the framework's hidden copy com.android.internal.widget.ViewPager, which has a single
// setOnPageChangeListener: addOnPageChangeListener is written here on top of it.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends com.android.internal.widget.ViewPager {

    private List<OnPageChangeListener> onPageChangeListeners;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (onPageChangeListeners == null) {
            onPageChangeListeners = new ArrayList<>();
            // A later setOnPageChangeListener call replaces this dispatcher, so every added
            // listener goes silent. The support library's ViewPager keeps the set listener and the
            // added ones apart and calls both.
            setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    for (OnPageChangeListener l : onPageChangeListeners) {
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    for (OnPageChangeListener l : onPageChangeListeners) {
                        l.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    for (OnPageChangeListener l : onPageChangeListeners) {
                        l.onPageScrollStateChanged(state);
                    }
                }
            });
        }
        onPageChangeListeners.add(listener);
    }
}
