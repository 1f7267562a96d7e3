/*
 * An ImageView that shows one bitmap of a multi-piece layout through a matrix the user can pan and
 * pinch-zoom, snapping the image back on release so it covers the view again. When the layout
 * holds more than one piece, a 500 ms long press, or a drag that pulls an image edge a third of
 * the way into the view, lifts a translucent, enlarged copy into a WindowManager window that
 * follows the finger. Sibling pieces are found in the grandparent group, either directly or as the
 * first child of each container. The sibling under the finger gets a border, and releasing over it
 * swaps bitmaps and tags. imageMatrix is the live transform, savedMatrix is the snapshot that
 * gestures and animations rebuild from, and one shared ValueAnimator drives every snap-back.
 */
package com.belribex.pins;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.cameras.pintucam.R;

@SuppressLint({"NewApi", "AppCompatCustomView"})
public class PuzzlePieceView extends ImageView {
    private static final String TAG = "aya";

    private boolean debug = true;
    // When false, set through setFreedomMode(true), the touch listener passes events on, onDraw
    // skips the border, and size changes refit with a border inset instead of a cover fit.
    private boolean touchEnabled = true;    // 是否允许触摸移动

    // The piece currently shown; it is also copied into the floating window and exchanged with
    // another piece in swapWithIndex.
    public Bitmap bitmap;
    // View size captured 100 ms after setBitmap and after each finger release, by
    // recordActionUpSize.
    private int actionUpWidth = 0;
    private int actionUpHeight = 0;

    // Every gesture, fit and animation writes the live transform here; savedMatrix below holds the
    // state at gesture or animation start, so each move rebuilds from it instead of piling up
    // deltas.
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    // Position of the first finger in view coordinates at ACTION_DOWN; zoomToPoint also reuses it
    // for its own pivot.
    private PointF downPoint = new PointF();
    // Scaling pivot: the two-finger midpoint during a pinch, the image centre after
    // updateMidPoint, or the point passed to zoomToPoint.
    private PointF midPoint = new PointF();
    private float startAngle = 0f;
    private float totalRotation = 0f;

    // Finger distance at the second pointer down; during the pinch, the current spacing divided by
    // this gives the scale factor.
    private float pinchStartDistance;

    private boolean pendingDrag = false;
    // Scratch buffer shared by every instance; getMatrixValue fills it and reads it back
    // immediately.
    private static final float[] matrixValues = new float[9];

    private int animationDuration = 250;
    // A single animator reused by both animate methods; while it runs, touch events are swallowed
    // so a gesture cannot fight a matrix that is being rebuilt from savedMatrix.
    private ValueAnimator animator;

    private WindowManager windowManager;
    private WindowManager.LayoutParams floatLayoutParams;
    private ImageView floatingView;
    private int floatingWidth, floatingHeight;
    private boolean isFloating = false;
    // Screen coordinates of ACTION_DOWN; the floating window first appears centred here, and the
    // small-move check measures from here.
    private int downRawX, downRawY;

    // Posted 500 ms after ACTION_DOWN when there is another piece; a second finger, a move over 8
    // px, or exitFloatMode removes it.
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            enterFloatMode();
        }
    };
    // Set by another piece's findHoveredIndex while its floating copy hovers over this view;
    // onDraw picks the border colour from it.
    private boolean needDrawBorder = false;

    // Kept equal to the view bounds in onSizeChanged; onDraw strokes the border along it.
    private RectF viewRect;
    private Paint borderPaint;
    private float cornerRadius;
    // When true, a size change refits with cover scaling and centring; when false, the image
    // scales with the width ratio.
    private boolean initLayout = false;
    private boolean needBitmapTrans = false;
    // False makes the next size change do a one-shot zoomToFit and alignToBounds, then resets the
    // flag to true.
    private boolean autoScaleEnable = true;
    // Centring reads the final bounds, so a size change that arrives before the first onLayout
    // sets pendingLayoutFit and leaves the centring to onLayout.
    private boolean laidOut = false;
    private boolean pendingLayoutFit = false;

    private int screenWidth, screenHeight;
    private Context context;
    private int bitmapWidth;
    private int bitmapHeight;
    // Inset applied on each side by fitWithBorder in freedom mode.
    private float borderWidth;

    public PuzzlePieceView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initialize();
    }

    // The border stroke is 4 dp converted to pixels, e.g. density 2.75 gives 11 px. The animator
    // is created once here with a 0 to 1 range and a decelerating curve.
    private void initialize() {
        WindowManager windowManagerInst = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = windowManagerInst.getDefaultDisplay().getWidth();
        this.screenHeight = windowManagerInst.getDefaultDisplay().getHeight();

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(metrics.density * 4);
        borderPaint.setStyle(Paint.Style.STROKE);

        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setInterpolator(new DecelerateInterpolator());
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    // Starts the new bitmap from an identity matrix, installs a fresh touch listener, optionally
    // schedules the cover fit, and records the size. applyBitmap must run first because the fit
    // reads the cached bitmap size.
    public void setBitmap(Bitmap bitmap) {
        if (imageMatrix != null) {
            imageMatrix.reset();
        }

        applyBitmap(bitmap);
        setupTouchListener();

        // Posted instead of run at once because the fit reads the view bounds, which can still be
        // zero before layout.
        if (needBitmapTrans) {
            scaleToFitDelayed();
        }

        recordActionUpSize();
    }

    private void applyBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // These cached dimensions feed every fit-scale computation; a null bitmap throws here.
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmapHeight = this.bitmap.getHeight();
        setImageBitmap(this.bitmap);
    }

    // Keeps the current matrix and reapplies it to the new bitmap; swapWithIndex calls this and
    // then refits.
    public void setBitmapWithoutReset(Bitmap bitmap) {
        applyBitmap(bitmap);
        setupTouchListener();
        setImageMatrix(imageMatrix);
    }

    // After 100 ms, scales by the cover scale about the bitmap centre and moves that centre to the
    // view centre. For a 400x300 bitmap in a 200x200 view at identity, the scale is 0.667, the
    // centre (200,150) shifts by (-100,-50), and the image spans x -33..233, y 0..200.
    private void scaleToFitDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                float initBitmapScale = getInitBitmapScale();
                zoomToPoint(initBitmapScale, bitmapWidth / 2, bitmapHeight / 2);
            }
        }, 100);
    }

    // Cover scale: the larger of the two axis ratios, so the image fills both dimensions and
    // overflows the other. For 400x300 in 200x200, max(0.5, 0.667) gives 0.667.
    private float getInitBitmapScale() {
        int viewWidth = getRight() - getLeft();
        int viewHeight = getBottom() - getTop();
        float xScale = (float) viewWidth / (float) bitmapWidth;
        float yScale = (float) viewHeight / (float) bitmapHeight;
        float initBitmapScale = Math.max(xScale, yScale);

        return initBitmapScale;
    }

    private void recordActionUpSize() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actionUpWidth = getRight() - getLeft();
                actionUpHeight = getBottom() - getTop();

            }
        }, 100);
    }

    // Returns the live field itself, so changing it changes this view's transform.
    public Matrix getBgImageMatrix() {
        return this.imageMatrix;
    }

    // Image rectangle in view coordinates. The top-left is the matrix translation, and width and
    // height are the drawable bounds times the length of the first matrix column. With scale
    // 0.667, translation (-33,0) and bounds 400x300, this gives (-33,0,233,200). Rotation is not
    // reflected in the rectangle.
    public RectF getLTRB() {
        Rect bounds = getDrawable().getBounds();
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float scale = (float) Math.sqrt(values[0] * values[0] + values[3] * values[3]);
        float transX = values[2];
        float transY = values[5];
        float bLeft = transX;
        float bTop = transY;
        float bRight = bounds.width() * scale + transX;
        float bBottom = bounds.height() * scale + transY;

        return new RectF(bLeft, bTop, bRight, bBottom);
    }

    // Reads the rotation from atan2(MSKEW_X, MSCALE_X), rounded to whole degrees and negated. A 90
    // degree postRotate gives MSKEW_X -1 and MSCALE_X 0, so atan2 yields -90 and this returns 90.
    public float getAngle() {
        Rect bounds = getDrawable().getBounds();
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float scale = (float) Math.sqrt(values[0] * values[0] + values[3] * values[3]);
        float angle = (float) Math.round(Math.atan2(values[1], values[0]) * (180 / Math.PI));

        return -angle;
    }

    // Returns only MSCALE_X, which equals the scale only while the matrix has no rotation.
    private float getScale() {
        Rect bounds = getDrawable().getBounds();
        float[] values = new float[9];
        imageMatrix.getValues(values);

        return values[0];
    }

    // A new listener is installed per bitmap, so touchMode starts at 0 each time: 0 is idle, 1 is
    // a one-finger drag, 2 is a pinch.
    private void setupTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            int touchMode = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the event go on to other handlers in freedom mode.
                if (!touchEnabled) {
                    return false;
                }

                if (touchEnabled && animator.isRunning()) {
                    return true;
                }

                ImageView view = (ImageView) v;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(imageMatrix);
                        downPoint.set(event.getX(), event.getY());
                        touchMode = 1;

                        // The long press is armed only when there is another piece to swap with;
                        // raw coordinates are stored because the floating window is placed in
                        // screen space.
                        if (touchEnabled && getPieceCount() > 1) {
                            downRawX = (int) event.getRawX();
                            downRawY = (int) event.getRawY();
                            postDelayed(longPressRunnable, 500);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // 双指缩放时不再长按
                        removeCallbacks(longPressRunnable);
                        startAngle = 0;
                        pinchStartDistance = getFingerSpacing(event);
                        // Below 10 px the spacing ratio would swing wildly, so the snapshot and
                        // pivot are taken only for wider spacing.
                        if (pinchStartDistance > 10.0F) {
                            savedMatrix.set(imageMatrix);
                            computeMidpoint(midPoint, event);
                            touchMode = 2;
                        }
                        touchMode = 2;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // exitFloatMode runs on every release, which also removes a pending long
                        // press; after any swap, every sibling border is cleared.
                        if (touchEnabled) {
                            // 松手时交换图片
                            if (isFloating && floatingView != null) {
                                int releaseRawX = (int) event.getRawX();
                                int releaseRawY = (int) event.getRawY();
                                int targetIndex = findHoveredIndex(releaseRawX, releaseRawY);
                                if (targetIndex >= 0) {
                                    swapWithIndex(targetIndex);
                                }
                            }
                            exitFloatMode();
                            clearAllBorders();
                        }

                        // After a pinch, the image is scaled back up to at least cover scale and
                        // pushed back over the view. After a drag, it is moved only if an edge
                        // leaves a gap.
                        if (touchMode == 2) {
                            if (touchEnabled) {
                                zoomToFit(true);
                            }
                        } else if (touchMode == 1) {
                            if (touchEnabled && !isWithinView()) {
                                keepInView(true);
                            }
                        }
                        touchMode = 0;
                        recordActionUpSize();
                        break;

                    // Cancel tears down the floating window but leaves the matrix where the
                    // gesture left it.
                    case MotionEvent.ACTION_CANCEL:
                        if (touchEnabled) {
                            exitFloatMode();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchEnabled) {
                            // 长按未激活时，一旦有小幅位移就取消长按
                            if (!isFloating || floatingView == null) {
                                int moveX = (int) (event.getRawX() - downRawX);
                                int moveY = (int) (event.getRawY() - downRawY);
                                if (moveX * moveX + moveY * moveY > 64) {
                                    exitFloatMode();
                                }
                            }

                            // Once floating, the image itself stays put: the window follows the
                            // finger and hover borders refresh. The early return skips
                            // setImageMatrix.
                            if (isFloating && floatingView != null) {
                                int rawX = (int) event.getRawX();
                                int rawY = (int) event.getRawY();
                                moveFloatingView(rawX, rawY);

                                // 更新悬停目标的边框
                                findHoveredIndex(rawX, rawY);
                                return true;
                            }
                        }

                        if (touchMode == 2) {  // 双指拖动时
                            // Rebuilds from the snapshot and scales about the midpoint by the
                            // spacing ratio; fingers that start 200 px apart and now sit 300 px
                            // apart give 1.5.
                            float spacing = getFingerSpacing(event);
                            if (spacing > 10.0F) {
                                imageMatrix.set(savedMatrix);
                                float scaleFactor = spacing / pinchStartDistance;
                                imageMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                            }
                            float rotation = 0.0F - startAngle;
                            totalRotation = totalRotation + rotation;
                            imageMatrix.postRotate(rotation, midPoint.x, midPoint.y);
                        } else {
                            if (touchMode == 1) {  // 单指拖动时
                                // Rebuilding from the snapshot and adding the total finger offset
                                // keeps the image locked to the finger without drift.
                                imageMatrix.set(savedMatrix);
                                imageMatrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);

                                // 拖动触发判断
                                if (touchEnabled && getPieceCount() > 1) {
                                    boolean outsideThreshold = isOutsideThreshold();

                                    if (outsideThreshold) {
                                        alignToBounds(false);
                                        enterFloatMode();
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }

                // 更新图片矩阵并显示
                view.setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    // 缩放至某个点的大小
    public void zoomToPoint(float scale, float x, float y) {
        // Scales about (x,y), then translates that point to the view centre; the result is centred
        // only when (x,y) is where that image point sits before scaling.
        savedMatrix.set(imageMatrix);
        midPoint.set(x, y);
        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

        downPoint.set(x, y);
        int viewWidth = getRight() - getLeft();
        int viewHeight = getBottom() - getTop();
        imageMatrix.postTranslate(viewWidth / 2 - downPoint.x, viewHeight / 2 - downPoint.y);

        setImageMatrix(imageMatrix);
    }

    // 计算两个输入事件的中点
    private static void computeMidpoint(PointF point, MotionEvent event) {
        // Only pointers 0 and 1 count; any further finger is ignored.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // 计算两个手指之间的距离
    private static float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // True only when the image covers the whole view, with each image edge at or beyond the
    // matching view edge.
    private boolean isWithinView() {
        RectF bgLTRB = getLTRB();
        float currLeft = bgLTRB.left;
        float currTop = bgLTRB.top;
        float currRight = bgLTRB.right;
        float currBottom = bgLTRB.bottom;

        boolean isWithinView = true;
        if (currLeft > 0.0F) {
            isWithinView = false;
        }
        if (currTop > 0.0F) {
            isWithinView = false;
        }
        if (currRight < getWidth()) {
            isWithinView = false;
        }
        if (currBottom < getHeight()) {
            isWithinView = false;
        }
        return isWithinView;
    }

    // 获取视图内偏移的x和y值
    private PointF getTranslateOffset() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        RectF bgLTRB = getLTRB();
        float currLeft = bgLTRB.left;
        float currTop = bgLTRB.top;
        float currRight = bgLTRB.right;
        float currBottom = bgLTRB.bottom;

        float transX = 0.0F;
        float transY = 0.0F;
        // Per axis, a gap on the right or bottom is closed first; otherwise a gap on the left or
        // top is closed. An image spanning x 50..250 in a 200 px view gets -50; one spanning
        // 20..170 gets +30 and ends at 50..200, aligned right.
        if (currRight < viewWidth) {
            transX = viewWidth - currRight;
        } else if (currLeft > 0.0F) {
            transX = 0.0F - currLeft;
        }

        if (currBottom < viewHeight) {
            transY = viewHeight - currBottom;
        } else if (currTop > 0.0F) {
            transY = 0.0F - currTop;
        }
        return new PointF(transX, transY);
    }

    private void keepInView(boolean animated) {
        PointF translateOffset = getTranslateOffset();
        float transX = translateOffset.x;
        float transY = translateOffset.y;

        if (animated) {
            animateTranslate(transX, transY);
        } else {
            imageMatrix.postTranslate(transX, transY);
            setImageMatrix(imageMatrix);
        }
    }

    // Moves the image rectangle's centre onto the view centre without scaling. A 267 px wide image
    // at left 0 in a 200 px view has target left (200-267)/2 = -33.5, so it shifts by -33.5.
    private void centerInView() {
        RectF bgLTRB = getLTRB();
        float bgLeft = bgLTRB.left;
        float bgTop = bgLTRB.top;
        float bgWidth = bgLTRB.right - bgLTRB.left;
        float bgHeight = bgLTRB.bottom - bgLTRB.top;

        float viewCenterX = (getWidth() - bgWidth) / 2;
        float viewCenterY = (getHeight() - bgHeight) / 2;

        imageMatrix.postTranslate(viewCenterX - bgLeft, viewCenterY - bgTop);
        setImageMatrix(imageMatrix);
    }

    // 动画-偏移
    private void animateTranslate(final float dx, final float dy) {
        // Each frame restores the snapshot and adds the animated fraction of the full offset, so
        // the last frame lands exactly at +dx, +dy. Old listeners are stripped so only this offset
        // drives the run.
        savedMatrix.set(imageMatrix);
        animator.removeAllListeners();
        animator.cancel();
        animator.removeAllUpdateListeners();
        // Resets the range to 0..1; animateScaleTranslate relies on that range without setting it.
        animator.setFloatValues(0.0F, 1.0F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float deltaX = dx * (Float) animation.getAnimatedValue();
                float deltaY = dy * (Float) animation.getAnimatedValue();
                imageMatrix.set(savedMatrix);
                imageMatrix.postTranslate(deltaX, deltaY);
                setImageMatrix(imageMatrix);
            }
        });
        animator.setDuration(animationDuration);
        animator.start();
    }

    // 动画-缩放&偏移
    private void animateScaleTranslate(final float dx, final float dy, final float targetScale, final float px, final float py) {
        // Scale is interpolated linearly from startScale to targetScale and applied to the
        // snapshot as a ratio about the pivot, with the translation interpolated alongside. From
        // 0.5 to 0.667, at fraction 0.5 the scale is 0.583 and the factor is 1.167.
        final float startScale = getMatrixScale(imageMatrix);
        savedMatrix.set(imageMatrix);
        animator.removeAllListeners();
        animator.cancel();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float anim = (Float) animation.getAnimatedValue();
                float v = startScale + (targetScale - startScale) * anim;
                float currentScaleFactor = v / startScale;
                float deltaX = anim * dx;
                float deltaY = anim * dy;
                imageMatrix.set(savedMatrix);
                imageMatrix.postScale(currentScaleFactor, currentScaleFactor, px, py);
                imageMatrix.postTranslate(deltaX, deltaY);
                setImageMatrix(imageMatrix);
            }
        });
        animator.setDuration(animationDuration);
        animator.start();
    }

    private static float getMatrixScale(Matrix matrix) {
        // Length of the first matrix column, which stays the uniform scale under rotation; scale 2
        // rotated 90 degrees gives MSCALE_X 0 and MSKEW_Y 2, hence 2.
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2.0D) + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2.0D));
    }

    private static float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    private void updateMidPoint() {
        RectF bgLTRB = getLTRB();
        float left = bgLTRB.left;
        float top = bgLTRB.top;
        float right = bgLTRB.right;
        float bottom = bgLTRB.bottom;
        // Centre of the current image rectangle, used as the pivot for every fit.
        midPoint.set((left + right) / 2, (top + bottom) / 2);
    }


    // If the scale is below cover scale, it grows to it about the image centre, otherwise the
    // image is only realigned. The animated path applies the final scale briefly to measure the
    // offset needed, undoes it, then animates scale and offset together. Cover 0.667 from 0.5
    // gives a factor of 1.333.
    public void zoomToFit(boolean animated) {
        float initBitmapScale = getInitBitmapScale();
        float imageMatrixScale = getMatrixScale(imageMatrix);
        if (imageMatrixScale < initBitmapScale) {
            float scale = initBitmapScale / imageMatrixScale;
            updateMidPoint();

            if (animated) {
                imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                setImageMatrix(this.imageMatrix);
                PointF translateOffset = getTranslateOffset();
                float dx = translateOffset.x;
                float dy = translateOffset.y;
                imageMatrix.postScale(1.0F / scale, 1.0F / scale, midPoint.x, midPoint.y);
                setImageMatrix(this.imageMatrix);
                // 动画缩放到初始比例并偏移回视图内
                animateScaleTranslate(dx, dy, initBitmapScale, midPoint.x, midPoint.y);
            } else {
                imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                setImageMatrix(this.imageMatrix);
            }
        } else {
            alignToBounds(animated);
        }
    }

    // Pushes the matrix first so getLTRB and the offset checks see the latest transform.
    public void alignToBounds(boolean animated) {
        setImageMatrix(this.imageMatrix);
        if (!isWithinView()) {
            keepInView(animated);
        }
    }

    // Counts the grandparent's children, or the parent's when there is no grandparent; a detached
    // view counts 0, which disables both the long press and the drag-lift.
    private int getPieceCount() {
        int counts = 0;
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            ViewGroup blockLayout = (ViewGroup) parent.getParent();
            if (blockLayout != null) {
                counts = blockLayout.getChildCount();
            } else {
                counts = parent.getChildCount();
            }
        }

        return counts;
    }

    // True when any image edge has moved more than a third of the view size inward. In a 300 px
    // wide view the threshold is 100, so left 120 or right 190 (below 200) triggers it.
    private boolean isOutsideThreshold() {
        RectF bgLTRB = getLTRB();
        float currLeft = bgLTRB.left;
        float currTop = bgLTRB.top;
        float currRight = bgLTRB.right;
        float currBottom = bgLTRB.bottom;

        // 触发距离：视图宽高的三分之一
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int xThreshold = viewWidth / 3;
        int yThreshold = viewHeight / 3;
        int rightThreshold = viewWidth - xThreshold;
        int bottomThreshold = viewHeight - yThreshold;

        return currLeft > (float) xThreshold || currTop > (float) yThreshold || currRight < (float) rightThreshold || currBottom < (float) bottomThreshold;
    }

    // The window opens at the down position, not the current finger; the next move recentres it.
    private void enterFloatMode() {
        isFloating = true;
        showFloatingView(bitmap, downRawX, downRawY);
    }

    // Can run when nothing floats: hideFloatingView skips removal when there is no window and
    // always restores visibility.
    private void exitFloatMode() {
        isFloating = false;
        hideFloatingView();
        removeCallbacks(longPressRunnable);
    }

    // The original view is hidden so only the translucent copy shows. FLAG_NOT_TOUCHABLE keeps the
    // ongoing gesture flowing to this view instead of the new window.
    private void showFloatingView(Bitmap bitmap, int x, int y) {
        hideFloatingView();

        // 创建一个浮动窗口，显示当前块的图片

        // 隐藏原view
        setVisibility(INVISIBLE);


        floatLayoutParams = new WindowManager.LayoutParams();
        floatLayoutParams.gravity = Gravity.TOP | Gravity.START;
        // The window is 1.2 times the view; a 300x200 view gives 360x240, and a finger at raw x
        // 500 puts its left edge at 320.
        floatingWidth = (int) (this.getWidth() * 1.2F);   // 额外宽度
        floatingHeight = (int) (this.getHeight() * 1.2F);   // 额外高度
        floatLayoutParams.width = floatingWidth;
        floatLayoutParams.height = floatingHeight;

        int windowX = (x - floatingWidth / 2);
        int windowY = (y - floatingHeight / 2);
        floatLayoutParams.x = windowX;
        floatLayoutParams.y = windowY;
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE    // 不获取焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE    // 不接收触摸事件
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        floatLayoutParams.format = PixelFormat.TRANSLUCENT; // 确保背景透明
        floatLayoutParams.windowAnimations = 0; // 关闭动画

        ImageView floatingView = new ImageView(context);
        floatingView.setScaleType(ScaleType.MATRIX);
        floatingView.setImageBitmap(bitmap);

        // 设置图片放大一点点
        Matrix m = new Matrix();
        m.set(imageMatrix);
        // Scaling the copy's matrix by the same 1.2 about the origin makes the image fill the
        // larger window the way it fills this view.
        m.postScale(1.2F, 1.2F);
        floatingView.setImageMatrix(m);
        floatingView.setAlpha(0.6f);

        // 显示浮动窗口
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(floatingView, floatLayoutParams);

        this.floatingView = floatingView;
    }

    private void hideFloatingView() {
        setVisibility(VISIBLE);

        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }

    // Callers check that a floating view exists before calling.
    private void moveFloatingView(int rawX, int rawY) {
        // 居中放置
        int x = (rawX - floatingWidth / 2);
        int y = (rawY - floatingHeight / 2);
        floatLayoutParams.x = x;
        floatLayoutParams.y = y;
        windowManager.updateViewLayout(floatingView, floatLayoutParams);
    }

    // Borders the sibling whose screen rectangle contains the raw point, clears all the others,
    // and returns that child's index or -1. This piece is skipped by hashCode. If rectangles
    // overlap, the later hit wins and the earlier one is cleared.
    private int findHoveredIndex(int rawX, int rawY) {
        int hoveredIndex = -1;

        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return hoveredIndex;
        }

        ViewGroup blockLayout = (ViewGroup) parent.getParent();
        if (blockLayout == null) {
            return hoveredIndex;
        }

        int childCount = blockLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = blockLayout.getChildAt(i);
            if (child == null) {
                continue;
            }

            PuzzlePieceView matrixView = null;
            if (child instanceof PuzzlePieceView) {
                matrixView = (PuzzlePieceView) child;
            } else if (child instanceof ViewGroup) {
                // A container's first child is cast as the piece view it holds.
                matrixView = (PuzzlePieceView) ((ViewGroup) child).getChildAt(0);
            }

            if (matrixView == null || matrixView.hashCode() == hashCode()) {
                continue;
            }

            int[] pos = new int[2];
            matrixView.getLocationOnScreen(pos);
            int itemLeft = pos[0];
            int itemTop = pos[1];
            int itemRight = itemLeft + matrixView.getWidth();
            int itemBottom = itemTop + matrixView.getHeight();

            Rect rect = new Rect(itemLeft, itemTop, itemRight, itemBottom);
            boolean hit = rect.contains(rawX, rawY);
            if (hit) {
                // 如果命中这个目标，则强制其边框
                matrixView.setNeedDrawBorder(true);
                matrixView.invalidate();
                if (child instanceof PathMaskLayout) {
                    ((PathMaskLayout) child).setNeedDrawBorder(true);
                    child.invalidate();
                }

                // 如果之前命中过另一个，则清掉那次的边框
                if (hoveredIndex >= 0) {
                    ViewGroup prevChild = (ViewGroup) blockLayout.getChildAt(hoveredIndex);
                    if (prevChild != null) {
                        PuzzlePieceView prevMatrixView = (PuzzlePieceView) prevChild.getChildAt(0);
                        if (prevMatrixView != null) {
                            prevMatrixView.setNeedDrawBorder(false);
                            prevMatrixView.invalidate();
                        }
                        if (prevChild instanceof PathMaskLayout) {
                            ((PathMaskLayout) prevChild).setNeedDrawBorder(false);
                            prevChild.invalidate();
                        }
                    }
                }

                hoveredIndex = i;

            } else {
                // 如果不命中，立即清除本次可能之前被强制的边框
                matrixView.setNeedDrawBorder(false);
                matrixView.invalidate();
                if (child instanceof PathMaskLayout) {
                    ((PathMaskLayout) child).setNeedDrawBorder(false);
                    child.invalidate();
                }
            }
        }

        return hoveredIndex;
    }

    // Exchanges bitmaps and tags with the target. Each side keeps its own matrix, then is refitted
    // to cover scale and centred; the target's bitmap is read before it is overwritten.
    private void swapWithIndex(int targetIndex) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }

        ViewGroup blockLayout = (ViewGroup) parent.getParent();
        if (blockLayout == null) {
            return;
        }

        ViewGroup targetContainer = (ViewGroup) blockLayout.getChildAt(targetIndex);
        if (targetContainer == null) {
            return;
        }

        PuzzlePieceView targetView = (PuzzlePieceView) targetContainer.getChildAt(0);
        if (targetView == null) {
            return;
        }

        Bitmap sourceBitmap = targetView.getBitmap();
        Object sourceTag = targetView.getTag();

        targetView.setBitmapWithoutReset(bitmap);
        targetView.fitBitmapToView();
        targetView.centerInView();

        setBitmapWithoutReset(sourceBitmap);
        fitBitmapToView();
        centerInView();

        // 交换tag
        targetView.setTag(getTag());
        setTag(sourceTag);
    }

    // Takes effect on the next draw; no invalidate is issued here.
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
    }

    private void setNeedDrawBorder(boolean need) {
        needDrawBorder = need;
    }

    private void clearAllBorders() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }

        ViewGroup blockLayout = (ViewGroup) parent.getParent();
        if (blockLayout == null) {
            return;
        }

        int childCount = blockLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = blockLayout.getChildAt(i);
            if (child == null) {
                continue;
            }

            if (child instanceof PuzzlePieceView) {
                PuzzlePieceView pieceView = (PuzzlePieceView) child;
                pieceView.setNeedDrawBorder(false);
                pieceView.invalidate();
            } else if (child instanceof ViewGroup) {
                PuzzlePieceView childPiece = (PuzzlePieceView) ((ViewGroup) child).getChildAt(0);
                if (childPiece != null) {
                    childPiece.setNeedDrawBorder(false);
                    childPiece.invalidate();
                }
                if (child instanceof PathMaskLayout) {
                    ((PathMaskLayout) child).setNeedDrawBorder(false);
                    child.invalidate();
                }
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!touchEnabled) {
            return;
        }

        if (needDrawBorder) {
            borderPaint.setColor(context.getResources().getColor(R.color.a3));
        } else {
            borderPaint.setColor(Color.TRANSPARENT);
        }
        canvas.drawRoundRect(viewRect, cornerRadius, cornerRadius, borderPaint);
    }

    public void setInitLayout(boolean initLayout) {
        this.initLayout = initLayout;
    }

    public void setNeedBitmapTrans(boolean needBitmapTrans) {
        this.needBitmapTrans = needBitmapTrans;
    }

    public void setAutoScaleEnable(boolean autoScaleEnable) {
        this.autoScaleEnable = autoScaleEnable;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Marks the bounds as final so later size changes can centre at once; a deferred centring
        // runs here.
        laidOut = true;

        if (pendingLayoutFit) {
            pendingLayoutFit = false;
            centerInView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (touchEnabled) {
            fitOnSizeChanged(w, oldw);
        } else {
            reapplyBorderWidth();
        }

        if (viewRect == null) {
            viewRect = new RectF();
        }
        viewRect.set(0.0F, 0.0F, getWidth(), getHeight());
    }

    private void fitOnSizeChanged(int w, int oldw) {
        if (!autoScaleEnable) {
            zoomToFit(false);
            alignToBounds(false);
            // 恢复自动缩放
            autoScaleEnable = true;
            return;
        } else {
            // Cover fit, then centring, deferred to onLayout if the view has not been laid out
            // yet.
            if (initLayout) {
                fitBitmapToView();
                if (laidOut) {
                    centerInView();
                } else {
                    pendingLayoutFit = true;
                }
            } else {
                scaleToAspect(w, oldw);
            }
        }
    }

    private void reapplyBorderWidth() {
        fitWithBorder(borderWidth);
        centerInView();
    }

    // Applies the inset fit and centring immediately, whatever the touch mode.
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        fitWithBorder(this.borderWidth);
        centerInView();
    }

    // Scales about the origin by the width ratio, e.g. 300 to 450 gives 1.5; skipped on first
    // sizing, when oldw is 0.
    private void scaleToAspect(int w, int oldw) {
        if (oldw != 0) {
            float scale = (float) w / (float) oldw;
            imageMatrix.postScale(scale, scale);
            setImageMatrix(imageMatrix);
        }
    }

    // Converts cover scale into a ratio against the current scale and applies it about the image
    // centre; current 0.5 with cover 0.667 gives 1.333.
    private void fitBitmapToView() {
        float initBitmapScale = computeFitScale(true, 0.0F);
        float imageMatrixScale = getMatrixScale(imageMatrix);
        float scale = initBitmapScale / imageMatrixScale;

        updateMidPoint();
        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        setImageMatrix(imageMatrix);
    }

    // Fits within the view shrunk by the border on each side: true picks cover (max), false picks
    // contain (min). A 200x200 view with border 10 and a 400x300 bitmap gives 0.45 and 0.6, so
    // contain is 0.45.
    private float computeFitScale(boolean anyScale, float border) {
        float viewWidth = getRight() - getLeft();
        float viewHeight = getBottom() - getTop();
        float xScale = (viewWidth - 2.0F * border) / (float) bitmapWidth;
        float yScale = (viewHeight - 2.0F * border) / (float) bitmapHeight;
        if (anyScale) {
            return Math.max(xScale, yScale);
        } else {
            return Math.min(xScale, yScale);
        }
    }

    // True turns touch handling off, which also changes border drawing and how size changes refit.
    public void setFreedomMode(boolean value) {
        touchEnabled = !value;
    }

    // Contain fit inside the border inset, applied as a ratio about the image centre; callers
    // centre afterwards.
    private void fitWithBorder(float border) {
        float initBitmapScale = computeFitScale(false, border);
        float imageMatrixScale = getMatrixScale(imageMatrix);
        float scale = initBitmapScale / imageMatrixScale;

        updateMidPoint();
        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        setImageMatrix(imageMatrix);
    }
}
