// Stand-in for magicindicator's pager title interface (IPagerTitleView), under the app's renamed name:
// one title of a PosterNavigator.
package com.belribex.pins;

public interface IndicatorTitle {

    void onSelected(int index, int count);

    void onDeselected(int index, int count);

    /** While the pager scrolls: how much of this title's page is on screen, 0..1. */
    void onScrolled(float selectedFraction);
}
