// Stand-in for android.support.v7.widget.GridLayoutManager (support library recyclerview-v7),
// built on the framework's hidden copy com.android.internal.widget.GridLayoutManager
// (SpanSizeLookup is inherited from it).
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends com.android.internal.widget.GridLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
