// Stand-in for magicindicator's pager indicator interface (IPagerIndicator), under the app's renamed name:
// the mark drawn under the selected title of a PosterNavigator.
package com.belribex.pins;

import android.graphics.Rect;

import java.util.List;

public interface IndicatorLine {

    /** The bounds of the titles, in the indicator's coordinates, after each layout. */
    void setTitleBounds(List<Rect> bounds);

    void onPageScrolled(int position, float positionOffset);
}
