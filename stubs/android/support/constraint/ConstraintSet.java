// Stand-in for android.support.constraint.ConstraintSet (support library constraint-layout).
// A set of constraints for the children of a ConstraintLayout, keyed by child id: clone it from a
// layout, change anchors, margins and sizes, then apply it back. Start and end are the left and
// right of the layout.
package android.support.constraint;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ConstraintSet {
    public static final int TOP = 3;
    public static final int BOTTOM = 4;
    public static final int START = 6;
    public static final int END = 7;

    private final Map<Integer, ConstraintLayout.LayoutParams> constraints = new HashMap<>();

    public ConstraintSet() {
    }

    public void clone(ConstraintLayout layout) {
        constraints.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // A child without an id is skipped here; the library's ConstraintSet throws a
            // RuntimeException for such a child instead.
            if (child.getId() == View.NO_ID) {
                continue;
            }
            constraints.put(child.getId(), new ConstraintLayout.LayoutParams(child.getLayoutParams()));
        }
    }

    public void clone(ConstraintSet set) {
        constraints.clear();
        for (Map.Entry<Integer, ConstraintLayout.LayoutParams> entry : set.constraints.entrySet()) {
            constraints.put(entry.getKey(), new ConstraintLayout.LayoutParams(entry.getValue()));
        }
    }

    private ConstraintLayout.LayoutParams get(int id) {
        ConstraintLayout.LayoutParams params = constraints.get(id);
        if (params == null) {
            params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            constraints.put(id, params);
        }
        return params;
    }

    /** Ties side startSide of view startId to side endSide of view endId (or the parent), with a margin. */
    public void connect(int startId, int startSide, int endId, int endSide, int margin) {
        ConstraintLayout.LayoutParams params = get(startId);
        switch (startSide) {
            case START:
                if (endSide == START) {
                    params.leftToLeft = endId;
                    params.leftToRight = ConstraintLayout.LayoutParams.UNSET;
                } else {
                    params.leftToRight = endId;
                    params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
                }
                break;
            case END:
                if (endSide == END) {
                    params.rightToRight = endId;
                    params.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
                } else {
                    params.rightToLeft = endId;
                    params.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                }
                break;
            case TOP:
                if (endSide == TOP) {
                    params.topToTop = endId;
                    params.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                } else {
                    params.topToBottom = endId;
                    params.topToTop = ConstraintLayout.LayoutParams.UNSET;
                }
                break;
            case BOTTOM:
                if (endSide == BOTTOM) {
                    params.bottomToBottom = endId;
                    params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                } else {
                    params.bottomToTop = endId;
                    params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                }
                break;
        }
        setMargin(startId, startSide, margin);
    }

    public void setMargin(int id, int side, int margin) {
        ConstraintLayout.LayoutParams params = get(id);
        switch (side) {
            case START:
                params.leftMargin = margin;
                break;
            case END:
                params.rightMargin = margin;
                break;
            case TOP:
                params.topMargin = margin;
                break;
            case BOTTOM:
                params.bottomMargin = margin;
                break;
        }
    }

    public void constrainWidth(int id, int width) {
        get(id).width = width;
    }

    public void constrainHeight(int id, int height) {
        get(id).height = height;
    }

    /** Sets the recorded constraints on the children of the layout that have them. */
    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            ConstraintLayout.LayoutParams params = constraints.get(child.getId());
            if (params != null) {
                child.setLayoutParams(new ConstraintLayout.LayoutParams(params));
            }
        }
    }
}
