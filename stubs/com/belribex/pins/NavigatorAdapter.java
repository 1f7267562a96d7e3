// Stand-in for magicindicator's navigator adapter (CommonNavigatorAdapter), under the app's renamed name:
// makes the titles and the indicator of a PosterNavigator; notifyDataSetChanged makes it build them again.
package com.belribex.pins;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class NavigatorAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract IndicatorTitle getTitleView(Context context, int index);

    public abstract IndicatorLine getIndicator(Context context);

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
