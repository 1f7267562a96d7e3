// Stand-in for android.support.constraint.ConstraintLayout (support library constraint-layout).
// Lays children out by their left/right/top/bottom constraints (to the parent or to a sibling),
// margins and sizes: a side tied on both ends is centred between its anchors (or, at size 0,
// stretched between them), a side tied on one end sits at that anchor plus its margin.
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // child frames, index by child, relative to this layout: left, top, right, bottom
    private int[][] frames;
    private boolean[] placed;
    private int layoutWidth;
    private int layoutHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();

        // first pass: children with their own sizes, to know the wrap size
        int maxRight = 0;
        int maxBottom = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(childSpec(lp.width, widthSize, widthMode, lp.leftMargin + lp.rightMargin),
                    childSpec(lp.height, heightSize, heightMode, lp.topMargin + lp.bottomMargin));
            // Wrap size here is the largest single child with its margins; the real
            // ConstraintLayout sizes a wrap layout from the solved constraints, so two views
            // placed side by side would wrap to their sum there but to the wider one here.
            maxRight = Math.max(maxRight, lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin);
            maxBottom = Math.max(maxBottom, lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin);
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(maxRight + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : resolveSize(maxBottom + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // second pass: place every child; children sized 0 (match constraint) take the space between anchors
        layoutWidth = width - getPaddingLeft() - getPaddingRight();
        layoutHeight = height - getPaddingTop() - getPaddingBottom();
        frames = new int[count][4];
        placed = new boolean[count];
        for (int i = 0; i < count; i++) {
            place(i, 0);
        }
    }

    private static int childSpec(int size, int parentSize, int parentMode, int margins) {
        if (size >= 0 && size != LayoutParams.MATCH_CONSTRAINT) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        int available = Math.max(0, parentSize - margins);
        if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(available, parentMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(available, parentMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
    }

    private void place(int index, int depth) {
        if (placed[index]) {
            return;
        }
        placed[index] = true;
        View child = getChildAt(index);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // A GONE child keeps an all-zero frame here, so siblings tied to it anchor at the layout's
        // edge 0; the real layout resolves a gone view to a point and applies goneMargin
        // attributes.
        if (child.getVisibility() == GONE || depth > getChildCount()) {
            return;
        }
        int leftAnchor = anchor(lp.leftToLeft, 0, lp.leftToRight, 2, depth);
        int rightAnchor = anchor(lp.rightToRight, 2, lp.rightToLeft, 0, depth);
        int topAnchor = anchor(lp.topToTop, 1, lp.topToBottom, 3, depth);
        int bottomAnchor = anchor(lp.bottomToBottom, 3, lp.bottomToTop, 1, depth);
        // match_parent spans the parent inside its margins
        if (lp.width == LayoutParams.MATCH_PARENT) { leftAnchor = 0; rightAnchor = layoutWidth; }
        if (lp.height == LayoutParams.MATCH_PARENT) { topAnchor = 0; bottomAnchor = layoutHeight; }

        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        boolean remeasure = false;
        if (lp.width == LayoutParams.MATCH_CONSTRAINT && leftAnchor != Integer.MIN_VALUE && rightAnchor != Integer.MIN_VALUE) {
            w = Math.max(0, rightAnchor - lp.rightMargin - leftAnchor - lp.leftMargin);
            remeasure = true;
        }
        if (lp.height == LayoutParams.MATCH_CONSTRAINT && topAnchor != Integer.MIN_VALUE && bottomAnchor != Integer.MIN_VALUE) {
            h = Math.max(0, bottomAnchor - lp.bottomMargin - topAnchor - lp.topMargin);
            remeasure = true;
        }
        if (remeasure) {
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        int[] frame = frames[index];
        frame[0] = position(leftAnchor, rightAnchor, lp.leftMargin, lp.rightMargin, w);
        frame[1] = position(topAnchor, bottomAnchor, lp.topMargin, lp.bottomMargin, h);
        frame[2] = frame[0] + w;
        frame[3] = frame[1] + h;
    }

    private static int position(int start, int end, int startMargin, int endMargin, int size) {
        if (start != Integer.MIN_VALUE && end != Integer.MIN_VALUE) {
            int from = start + startMargin;
            int to = end - endMargin;
            // A side tied at both ends always sits in the middle here; the real layout places it
            // by its bias attribute, 0.5 only by default.
            return from + (to - from - size) / 2;
        }
        if (start != Integer.MIN_VALUE) {
            return start + startMargin;
        }
        if (end != Integer.MIN_VALUE) {
            return end - endMargin - size;
        }
        return 0;
    }

    // the edge (0 left, 1 top, 2 right, 3 bottom) of the target of the first set constraint, or MIN_VALUE
    private int anchor(int sameSideTarget, int sameSide, int otherSideTarget, int otherSide, int depth) {
        if (sameSideTarget != LayoutParams.UNSET) {
            return edge(sameSideTarget, sameSide, depth);
        }
        if (otherSideTarget != LayoutParams.UNSET) {
            return edge(otherSideTarget, otherSide, depth);
        }
        return Integer.MIN_VALUE;
    }

    private int edge(int targetId, int side, int depth) {
        if (targetId == LayoutParams.PARENT_ID || targetId == getId()) {
            switch (side) {
                case 2:
                    return layoutWidth;
                case 3:
                    return layoutHeight;
                default:
                    return 0;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == targetId) {
                place(i, depth + 1);
                return frames[i][side];
            }
        }
        return Integer.MIN_VALUE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = Math.min(getChildCount(), frames == null ? 0 : frames.length);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int[] frame = frames[i];
            child.layout(getPaddingLeft() + frame[0], getPaddingTop() + frame[1],
                    getPaddingLeft() + frame[2], getPaddingTop() + frame[3]);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public static final int MATCH_CONSTRAINT = 0;

        public int leftToLeft = UNSET;
        public int leftToRight = UNSET;
        public int rightToLeft = UNSET;
        public int rightToRight = UNSET;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int bottomToTop = UNSET;
        public int bottomToBottom = UNSET;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                LayoutParams c = (LayoutParams) source;
                leftToLeft = c.leftToLeft;
                leftToRight = c.leftToRight;
                rightToLeft = c.rightToLeft;
                rightToRight = c.rightToRight;
                topToTop = c.topToTop;
                topToBottom = c.topToBottom;
                bottomToTop = c.bottomToTop;
                bottomToBottom = c.bottomToBottom;
            }
        }

        // app:layout_constraintX_toYOf="@id/..." or "parent" in layout files (start/end read as left/right)
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if (name == null || !name.startsWith("layout_constraint")) {
                    continue;
                }
                int target = attrs.getAttributeResourceValue(i, PARENT_ID);
                // Only these eight attributes are read, so bias, chains, dimension ratio, baseline
                // and goneMargin attributes have no effect in this stub; start and end are also
                // fixed to left and right, where the real layout swaps them in right-to-left
                // layouts.
                switch (name) {
                    case "layout_constraintLeft_toLeftOf":
                    case "layout_constraintStart_toStartOf":
                        leftToLeft = target;
                        break;
                    case "layout_constraintLeft_toRightOf":
                    case "layout_constraintStart_toEndOf":
                        leftToRight = target;
                        break;
                    case "layout_constraintRight_toLeftOf":
                    case "layout_constraintEnd_toStartOf":
                        rightToLeft = target;
                        break;
                    case "layout_constraintRight_toRightOf":
                    case "layout_constraintEnd_toEndOf":
                        rightToRight = target;
                        break;
                    case "layout_constraintTop_toTopOf":
                        topToTop = target;
                        break;
                    case "layout_constraintTop_toBottomOf":
                        topToBottom = target;
                        break;
                    case "layout_constraintBottom_toTopOf":
                        bottomToTop = target;
                        break;
                    case "layout_constraintBottom_toBottomOf":
                        bottomToBottom = target;
                        break;
                }
            }
        }
    }
}
