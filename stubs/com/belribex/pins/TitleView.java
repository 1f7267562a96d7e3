// Stand-in for magicindicator's simple pager title (SimplePagerTitleView), under the app's renamed name:
// a centred one-line text drawn in the normal colour, or the selected colour when its page is selected.
package com.belribex.pins;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class TitleView extends TextView implements IndicatorTitle {

    protected int normalColor;

    protected int selectedColor;

    public TitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    @Override
    public void onSelected(int index, int count) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int count) {
        setTextColor(normalColor);
    }

    @Override
    public void onScrolled(float selectedFraction) {
        setTextColor(selectedFraction >= 0.5f ? selectedColor : normalColor);
    }
}
