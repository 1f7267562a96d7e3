// Stand-in for magicindicator's colour-transition pager title (ColorTransitionPagerTitleView), under the app's
// renamed name: a TitleView whose colour blends from normal to selected while the pager scrolls.
package com.belribex.pins;

import android.animation.ArgbEvaluator;
import android.content.Context;

public class ColorTitleView extends TitleView {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public ColorTitleView(Context context) {
        super(context);
    }

    @Override
    public void onScrolled(float selectedFraction) {
        setTextColor((Integer) evaluator.evaluate(selectedFraction, normalColor, selectedColor));
    }
}
