/*
 * Builds an editable photo collage on screen and turns it into a description for a high-resolution
 * render. Photos passed in the arguments are decoded on a background thread and then wrapped one
 * by one in frame views inside a constraint layout. showCanvas then sizes the canvas and places
 * each frame from a template's shape points, scaled to the screen. The public setters change the
 * pattern, filter, margins, corners, border, shadow and watermark on the same frames and on one
 * shared ConstraintSet. createHdCanvas reads the resulting view bounds and styles back into an
 * HdCanvas of stacked layers. Layout works only after loading has finished, because template shape
 * i is paired with the i-th loaded photo view.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;
import com.belribex.pins.api.entity.ApiResult;
import com.belribex.pins.api.entity.PinsWeatherResult;
import com.belribex.pins.entity.Pattern;
import com.belribex.pins.entity.Watermark;
import com.belribex.pins.hd.HdCanvasJson;
import com.belribex.pins.hd.SubHdCanvasJson;
import com.belribex.pins.widget.ConstraintStickerLayout;
import com.belribex.pins.widget.RoundFrameLayout;
import com.belribex.pins.widget.WatermarkLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CanvasFragment extends BaseFragment {

  private static final String logTag = "avr";

  /**
   * Template from the last showCanvas call; setCanvasScale and applyMargins only store their
   * values and skip relayout while this is null.
   */
  private HdCanvasJson canvasJson;

  /**
   * Passed to the sticker layout only in freedom mode, and to every frame in updateFrameBorder.
   */
  private boolean debug = false;

  /**
   * Screen size in pixels: the width gives the first square canvas and the decode sample target,
   * and the height minus 175dp limits the canvas height in layoutCanvas.
   */
  private int screenWidth;
  private int screenHeight;

  /**
   * Watermark mode; createHdCanvas adds a watermark layer only when this is above 0, 6 anchors the
   * watermark to the sticker layout, 8 and 9 need location, 9 also needs weather.
   */
  private int watermarkMode;

  /**
   * 存放选中照片的地址
   */
  private ArrayList<String> photoPaths;
  /**
   * Pixel sizes of 20dp and 10dp. The border length used throughout is borderPercent/100 * dp20Px
   * + dp10Px/4, where the last term is integer division.
   */
  private int dp20Px;
  private int dp10Px;

  /**
   * Last applied filter; id 1 means the cached originals are shown unchanged.
   */
  private FilterData filterData;

  /**
   * Non-null only while a location lookup runs, which keeps fetchLocation from starting a second
   * one.
   */
  private LocationHelper locationHelper;

  /**
   * The list is stored under "photoListPath", the key that initData and refreshPhotoPaths read
   * back.
   */
  public static CanvasFragment newInstance(ArrayList<String> photoList) {
    CanvasFragment fragment = new CanvasFragment();
    Bundle args = new Bundle();
    args.putStringArrayList("photoListPath", photoList);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Views must be found before initData, because the background load ends by adding frames into
   * stickerLayout.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.b5, container, false);
    initViews(view);
    initData();
    return view;
  }

  /**
   * Outer container sized to the canvas; applyPattern paints its colour or gradient on it.
   */
  ConstraintLayout canvasRoot;
  /**
   * Holds one RoundFrameLayout per photo and is inset inside canvasRoot by canvasMargin.
   */
  private ConstraintStickerLayout stickerLayout;
  private ImageView backgroundView;
  private WatermarkLayout watermarkLayout;

  @Override protected void initViews(View rootView) {
    initScreenSize();
    canvasRoot = (ConstraintLayout) rootView.findViewById(R.id.g3);
    // Kept hidden until showCanvas has a template to lay out.
    canvasRoot.setVisibility(View.GONE);
    stickerLayout = (ConstraintStickerLayout) rootView.findViewById(R.id.g4);
    backgroundView = (ImageView) rootView.findViewById(R.id.ci);
    watermarkLayout = (WatermarkLayout) rootView.findViewById(R.id.ej);

    // Until a template is shown, the canvas is a square as wide as the screen.
    ViewGroup.LayoutParams layoutParams = canvasRoot.getLayoutParams();
    layoutParams.width = screenWidth;
    layoutParams.height = screenWidth;
    canvasRoot.setLayoutParams(layoutParams);
    // Seeds the shared constraint set with the sticker layout's current constraints.
    constraintSet.clone(stickerLayout);
    stickerLayout.setChildOrderChangeListener(new ConstraintStickerLayout.ChildOrderChangeListener() {
      @Override
      public void onChildSelected(View view) {
      }
    });
  }

  /**
   * Falls back to DisplayMetrics if reading the window's display throws.
   */
  private void initScreenSize() {
    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    try {
      screenWidth = wm.getDefaultDisplay().getWidth();
      screenHeight = wm.getDefaultDisplay().getHeight();
    }
    catch(Exception e) {
      DisplayMetrics dm = getResources().getDisplayMetrics();
      screenWidth = dm.widthPixels;
      screenHeight = dm.heightPixels;
    }

    dp20Px = DensityUtil.dpToPx(getActivity(), 20f);
    dp10Px = DensityUtil.dpToPx(getActivity(), 10f);
    // Replaces the 1f field default, so the shadow starts at 10dp, e.g. 30 px at density 3.
    shadowRadius = dp10Px;
  }

  @Override protected void initData() {
    // loadPhotos returns without decoding when this list is null or holds more than nine paths.
    photoPaths = getArguments().getStringArrayList("photoListPath");
    loadPhotos();
  }

  /**
   * Layers are listed as the background first, then one per frame in the sticker layout's child
   * order, then the watermark. Returns null when no frame exists, for example before loading
   * finishes.
   */
  public HdCanvas createHdCanvas() {
    refreshPhotoPaths();

    HdCanvas hdCanvas = new HdCanvas();

    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) stickerLayout.getLayoutParams();
    // These margins are canvasMargin, or 0 after a freedom-mode layout.
    hdCanvas.setMargins(new Rect(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
    // Image quality preference 1 allows a 2000 px maximum dimension; any other value gives 1000.
    if (UserPrefs.getImageQuality(getActivity()) == 1) {
      hdCanvas.setMaxDimension(2000);
    } else {
      hdCanvas.setMaxDimension(1000);
    }
    // canvasWidth and canvasHeight are set only by a full layoutCanvas pass and stay 0 before
    // showCanvas.
    hdCanvas.setWidth(canvasWidth);
    hdCanvas.setHeight(canvasHeight);
    // The file name is the current time in milliseconds, so two exports in the same millisecond
    // get the same path.
    hdCanvas.setOutputPath(StorageUtil.getRootPath(PinsApplication.instance)
        + "/DCIM/"
        + System.currentTimeMillis()
        + ".jpg");

    List<SubHdCanvas> shapeList = new ArrayList<>();

    // background canvas
    SubHdCanvas subHdCanvas = new SubHdCanvas();
    // The background layer covers the whole canvas with no padding, rotation or transparency, and
    // uses post-process 0 like the watermark.
    subHdCanvas.setCanvasLTRB(new Rect(0, 0, canvasWidth, canvasHeight));
    subHdCanvas.setCanvasPaddings(new Rect(0, 0, 0, 0));
    subHdCanvas.setImageLTRB(new RectF(0, 0, canvasWidth, canvasHeight));
    subHdCanvas.setImageAngle(0);
    subHdCanvas.setImageAlpha(1);
    subHdCanvas.setPostProcess(0);
    subHdCanvas.setFullHdCanvas(true);

    // canvas color
    if (startColor.contains("#") && !endColor.contains("#")) {
      // Follows the rules in applyPattern: solid when only startColor has "#", a top-to-bottom
      // gradient when both have "#", and white otherwise. The " " defaults contain no "#", so the
      // background is white until a pattern is applied.
      subHdCanvas.setImageBgColor(new int[] { Color.parseColor(startColor) });
    } else if (startColor.contains("#") && endColor.contains("#")) {
      subHdCanvas.setImageBgColor(
          new int[] { Color.parseColor(startColor), Color.parseColor(endColor) });
      subHdCanvas.setGradientMode(SubHdCanvas.GradientMode.LINEAR_GRADIENT);
      subHdCanvas.setOrientation(SubHdCanvas.Orientation.TOP_BOTTOM);
    } else {
      subHdCanvas.setImageBgColor(new int[] { Color.parseColor("#ffffff") });
    }

    // canvas image
    if (backgroundImagePath != null && !backgroundImagePath.equals("")) {
      // Loads the asset again by the stored path and repeats it as a tile, matching the tiled
      // preview in applyPattern.
      subHdCanvas.setImageByte(AssetLoader.loadPatternImage(getActivity(), backgroundImagePath));
      subHdCanvas.setImageTileMode(Shader.TileMode.REPEAT);
    }
    shapeList.add(subHdCanvas);

    // Only RoundFrameLayout children become photo layers; any other child of the sticker layout is
    // skipped.
    List<RoundFrameLayout> validFrames = new ArrayList<>();
    // photo canvas
    if (stickerLayout.getChildCount() != 0) {
      for (int i = 0; i < stickerLayout.getChildCount(); i++) {
        View child = stickerLayout.getChildAt(i);
        if (child != null && child instanceof RoundFrameLayout) {
          validFrames.add(((RoundFrameLayout) child));
        }
      }
    }
    if (validFrames.isEmpty()) return null;

    for (int i = 0; i < validFrames.size(); i++) {
      // Each frame's first child is the PuzzlePieceView that addFrames placed in it.
      PuzzlePieceView child = (PuzzlePieceView) validFrames.get(i).getChildAt(0);
      RoundFrameLayout frame = validFrames.get(i);
      SubHdCanvas s = new SubHdCanvas();
      s.setRoundCorners(frame.getRoundCorners());

      // Layer bounds are the frame's position inside the sticker layout, and its padding is copied
      // as is.
      s.setCanvasLTRB(
          new Rect(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom()));
      s.setCanvasPaddings(new Rect(frame.getPaddingLeft(), frame.getPaddingTop(),
          frame.getPaddingRight(), frame.getPaddingBottom()));

      s.setImageLTRB(SubHdCanvas.getImageDisplayRect(child));
      s.setImageAngle(SubHdCanvas.getImageRotationAngle(child));
      s.setImageAlpha(child.getAlpha());
      // For a rotated frame, the pivot is the centre of the image rect and the frame's rotation
      // replaces the angle read from the image. Example: an image rect of (10,20,110,220) gives
      // the pivot (60,120).
      if (frame.getCurrentRotate() != 0.0f) {
        s.setRotationPoint(new PointF((s.getImageLTRB().right + s.getImageLTRB().left) / 2,
            (s.getImageLTRB().bottom + s.getImageLTRB().top) / 2));
        s.setImageAngle(frame.getCurrentRotate());
      }
      // updateFrameBorder sets the frame border to the border length plus the shadow radius, so
      // this subtraction leaves borderPercent/100 * dp20Px. Example: 33% with dp20Px 60 gives
      // 19.8. It is exported only for rotated frames.
      float borderWidth = frame.getBorderWidth() - frame.getShadowRadius() - dp10Px / 4;
      if (borderWidth != 0 && frame.getCurrentRotate() != 0.0f) {
        s.setBorderWidth(borderWidth);
        s.setBorderColor(frame.getBorderColor());
      }
      // Packed as radius, dx, dy, colour. A frame whose borders were hidden has shadow colour 0
      // and gets no shadow layer.
      float shadowRadius = frame.getShadowRadius();
      if (shadowRadius != 0 && frame.getShadowColor() != 0) {
        s.setShadowLayer(new float[] {
            shadowRadius, frame.getShadowDx(), frame.getShadowDy(), frame.getShadowColor() });
      }

      // The tag is the source photo path from createStickerViews; photo layers alone use
      // post-process 1.
      s.setImagePath((String) child.getTag());
      s.setPostProcess(1);
      shapeList.add(s);
    }

    if (watermarkMode > 0) {
      Bitmap bitmap = watermarkLayout.getWatermarkAsBitmap();
      if (bitmap != null) {
        SubHdCanvas watermarkBitmap = new SubHdCanvas();
        // The layer rect is the watermark view's bounds moved 10dp up and left, with its size
        // unchanged; the image fills the whole view.
        int offset = DensityUtil.dpToPx(getActivity(), 10f);
        View sv = watermarkLayout;
        watermarkBitmap.setCanvasLTRB(new Rect(sv.getLeft() - offset, sv.getTop() - offset,
            sv.getRight() - offset, sv.getBottom() - offset));
        watermarkBitmap.setCanvasPaddings(
            new Rect(sv.getPaddingLeft(), sv.getPaddingTop(), sv.getPaddingRight(),
                sv.getPaddingBottom()));
        watermarkBitmap.setImageLTRB(new RectF(0, 0, sv.getWidth(), sv.getHeight()));
        watermarkBitmap.setImageAngle(0);
        watermarkBitmap.setImageAlpha(1);
        // PNG keeps the bitmap's alpha channel and is lossless, so the quality argument has no
        // effect.
        watermarkBitmap.setImageByte(toPngBytes(bitmap));
        watermarkBitmap.setPostProcess(0);

        shapeList.add(watermarkBitmap);
      }
    }

    hdCanvas.setSubHdList(shapeList);
    return hdCanvas;
  }

  private static byte[] toPngBytes(Bitmap b) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    b.compress(Bitmap.CompressFormat.PNG, 100, bos);
    return bos.toByteArray();
  }

  /**
   * Undecoded originals keyed by photo path, filled on the background thread; collectBitmaps reads
   * them so each filter starts from the originals.
   */
  private HashMap<String, Bitmap> bitmapCache;

  private void loadPhotos() {
    // nothing is loaded without photos or when more than nine photos are selected
    if (photoPaths == null || photoPaths.size() > 9) return;

    // Decoding happens off the main thread; views are built in onPostExecute.
    new BitmapLoadTask().execute();
  }

  /**
   * Scale is the width-to-height ratio, e.g. 0.75 for 3:4. Each change triggers a full, animated
   * layout rather than an update.
   */
  public void setCanvasScale(float scale) {
    canvasScale = scale;
    if (canvasJson == null) return;
    layoutCanvas(canvasJson, canvasScale, canvasMargin, subCanvasMargin, false, canvasRoot,
        stickerLayout);
  }

  /**
   * Colour strings of the last applied pattern; createHdCanvas repeats the "#" tests on them. A
   * null backgroundImagePath means no tiled image.
   */
  private String startColor = " ";
  private String endColor = " ";
  private String backgroundImagePath;

  public void applyPattern(Pattern canvasPattern) {
    // Concatenating with "" turns a null colour into "null", which contains no "#". When start has
    // no "#", neither branch runs and the previous background and stored colours stay.
    String start = canvasPattern.getStartColor() + "";
    String end = canvasPattern.getEndColor() + "";
    if (start.contains("#") && !end.contains("#")) {
      DrawableFactory.gradientBuilder().setSolidColor(start).applyTo(canvasRoot);
      startColor = canvasPattern.getStartColor() + "";
      endColor = "";
    }

    if (start.contains("#") && end.contains("#")) {
      DrawableFactory.gradientBuilder().setGradient(GradientDrawable.Orientation.TOP_BOTTOM,
          Color.parseColor(start), Color.parseColor(end)).applyTo(canvasRoot);
      startColor = canvasPattern.getStartColor() + "";
      endColor = canvasPattern.getEndColor() + "";
    }

    // If the asset cannot be loaded, the method returns and leaves the old image and path in
    // place. A null or empty image clears both.
    if (canvasPattern.getBackgroundImg() != null
        && !"".equals(canvasPattern.getBackgroundImg())) {
      byte[] data = AssetLoader.loadPatternImage(getActivity(), canvasPattern.getBackgroundImg());
      if (data == null) return;
      Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
      DrawableFactory.bitmapBuilder().setBitmap(getResources(), b).tiled().applyTo(backgroundView);
      backgroundImagePath = canvasPattern.getBackgroundImg();
    } else {
      backgroundView.setBackgroundResource(0);
      backgroundImagePath = null;
    }
  }

  /**
   * Does nothing until photos are loaded. Results are assigned by index, so the filtered list must
   * hold one bitmap per sticker in the same order. This holds because every view from
   * createStickerViews carries a path tag that collectBitmaps keeps.
   */
  public void applyFilter(FilterData data) {
    if (stickerViews == null) return;
    if (stickerViews.isEmpty()) return;

    refreshPhotoPaths();

    filterData = data;

    List<Bitmap> photoList = (filterData.getId() == 1) ? collectBitmaps()
        : FilterLoader.applyToBitmaps(getActivity(), filterData, collectBitmaps(), "filter");
    for (int i = 0; i < stickerViews.size(); i++) {
      PuzzlePieceView puzzlePieceView = (PuzzlePieceView) stickerViews.get(i);
      puzzlePieceView.setBitmapWithoutReset(photoList.get(i));
    }
  }

  /**
   * Each photo gets its own sample size. A repeated path is decoded again and overwrites its
   * single map entry. A file that fails to decode is stored as null.
   */
  private HashMap<String, Bitmap> decodeBitmaps(List<String> photoPaths) {
    HashMap<String, Bitmap> cache = new HashMap<>();
    for (int i = 0; i < photoPaths.size(); i++) {
      String photo = photoPaths.get(i);
      BitmapFactory.Options factory = new BitmapFactory.Options();
      factory.inSampleSize = calcSampleSize(photo, photoPaths.size());
      Bitmap bitmap = BitmapFactory.decodeFile(photo, factory);
      cache.put(photo, bitmap);
    }
    return cache;
  }

  /**
   * Outer inset of the sticker layout and gap around each piece, in pixels; layoutCanvas uses 0
   * for both in freedom mode but leaves these fields unchanged.
   */
  private int canvasMargin = 0;
  private int subCanvasMargin = 0;

  /**
   * needsInitX and needsInitY are cleared by the first setter call that repeats the current value,
   * or by the first update layouts. Until both are clear and layoutPending is false, update
   * layouts do not flag pieces for bitmap transforms. layoutPending lasts from a full layout until
   * its transition ends. yAxisChanged records whether the last margin change came from the sub
   * margin.
   */
  private boolean needsInitX = true;
  private boolean needsInitY = true;
  private boolean widthChanged = false;
  private boolean heightChanged = false;
  private boolean yAxisChanged = false;
  private boolean layoutPending = false;

  public void setCanvasMargin(int newCanvasMargin) {
    // Repeating the current value only ends the initial phase; it does not relayout.
    if (canvasMargin == newCanvasMargin) {
      if (needsInitX) needsInitX = false;
      return;
    }

    if (!needsInitX) widthChanged = true;

    yAxisChanged = false;
    applyMargins(newCanvasMargin, subCanvasMargin);
  }

  public void setSubCanvasMargin(int newSubCanvasMargin) {
    if (subCanvasMargin == newSubCanvasMargin) {
      if (needsInitY) needsInitY = false;
      return;
    }

    if (!needsInitY) heightChanged = true;

    yAxisChanged = true;
    applyMargins(canvasMargin, newSubCanvasMargin);
  }

  /**
   * Both values are stored even when no template exists yet, so showCanvas... is not needed for
   * them to take effect later; showCanvas itself overwrites them with its defaults.
   */
  private void applyMargins(int newMargin, int newSubMargin) {
    canvasMargin = newMargin;
    subCanvasMargin = newSubMargin;

    if (canvasJson == null) return;
    layoutCanvas(canvasJson, canvasScale, canvasMargin, subCanvasMargin, true, canvasRoot,
        stickerLayout);
  }

  /**
   * Constraints for frames with ids 1 to n, written by layoutCanvas, syncFrameConstraints and
   * updateFrameBorder. Each applyTo pushes every stored constraint to the sticker layout.
   */
  private ConstraintSet constraintSet = new ConstraintSet();

  /**
   * Mode of the previous layout; used to spot a switch between modes and read by
   * setCornerRadiusPercent before layoutCanvas updates it.
   */
  private boolean lastFreedom = false;
  private float canvasScale = 1;

  /**
   * Default margins at density 3: 36dp is 108 px, times 0.26 gives 28; 16dp is 48 px, times 0.2
   * gives 9. These replace any values set earlier through the setters.
   */
  public void showCanvas(HdCanvasJson canvasJson) {
    canvasRoot.setVisibility(View.VISIBLE);
    this.canvasJson = canvasJson;
    canvasMargin = (int) (dpToPx(getActivity(), 36) * 0.26);
    subCanvasMargin = (int) (dpToPx(getActivity(), 16) * 0.2);
    layoutCanvas(canvasJson, canvasScale, canvasMargin, subCanvasMargin, false, canvasRoot,
        stickerLayout);
  }

  /**
   * With update false, it resets the sticker layout, resizes canvasRoot and writes frame
   * constraints that animate in through a transition. With update true, the canvas size stays and,
   * in grid mode, frame layout params are edited directly. Every sizing variable named Dp holds
   * pixels.
   */
  private void layoutCanvas(HdCanvasJson canvasJson, float scale, int canvasMargin,
      int subCanvasMargin, boolean update, ConstraintLayout canvasRoot,
      ConstraintLayout stickerLayout) {
    boolean freedom = canvasJson.getFreedom() == 1;

    bringFramesToFront();

    // Freedom mode squares the corners on the views but restores cornerRadiusPercent, so a later
    // grid layout rounds them again.
    if (freedom) {
      float lastCornerRadiusPercent = cornerRadiusPercent;
      setCornerRadiusPercent(0);
      cornerRadiusPercent = lastCornerRadiusPercent;
      if (!update) setShadowAlpha(shadowAlphaPercent);
      canvasMargin = 0;
      subCanvasMargin = 0;
    } else {
      setCornerRadiusPercent(cornerRadiusPercent);
    }

    // Available area: full screen width by screen height minus 175dp, e.g. 1080 by 1395 at density
    // 3 on a 1920 px screen.
    float canvasWidthDp = screenWidth;
    float canvasHeightDp = screenHeight - dpToPx(getActivity(), 175);

    // A scale of 1 or more derives the height from the width; a smaller scale derives the width
    // from the height. Example: scale 0.75 with height 1395 gives width 1046.
    if (scale >= 1) {
      canvasHeightDp = (int) (canvasWidthDp / scale);
    } else {
      canvasWidthDp = (int) (canvasHeightDp * scale);
    }

    // Template height is divided by the scale, and the shorter side is then fitted to the template
    // ratio. Example: a 1000x1000 template at 0.75 gives jsonHeight 1333, so the width becomes
    // 1395*1000/1333, about 1046.
    float jsonWidth = canvasJson.getCanvas_width();
    float jsonHeight = (int) (canvasJson.getCanvas_height() / scale);
    if (jsonWidth >= jsonHeight) {
      canvasHeightDp = canvasWidthDp * jsonHeight / jsonWidth;
    } else {
      canvasWidthDp = canvasHeightDp * jsonWidth / jsonHeight;
    }
    // Re-cloning first makes the constraint set match the current children before frame
    // constraints are written over it.
    if (!update) {
      layoutPending = true;
      ConstraintStickerLayout constraintStickerLayout = (ConstraintStickerLayout) stickerLayout;
      constraintStickerLayout.reset();
      constraintStickerLayout.setFreedomMode(freedom);
      if (freedom) constraintStickerLayout.setApplyConstraintSet(constraintSet);
      constraintStickerLayout.setDebug(freedom && debug);
      constraintSet.clone(stickerLayout);

      if ((!lastFreedom && freedom) || (lastFreedom && !freedom)) {
        setFrameBorderVisible(false);
      }

      ViewGroup.LayoutParams containerLayoutParams = canvasRoot.getLayoutParams();
      containerLayoutParams.width = (int) canvasWidthDp;
      containerLayoutParams.height = (int) canvasHeightDp;
      // The only place the exported canvas size is set.
      canvasWidth = (int) canvasWidthDp;
      canvasHeight = (int) canvasHeightDp;
      canvasRoot.setLayoutParams(containerLayoutParams);
    }

    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) stickerLayout.getLayoutParams();
    layoutParams.leftMargin = canvasMargin;
    layoutParams.topMargin = canvasMargin;
    layoutParams.rightMargin = canvasMargin;
    layoutParams.bottomMargin = canvasMargin;
    stickerLayout.setLayoutParams(layoutParams);

    // Template units to pixels inside the inset area. Example: width 1080 with margin 28 gives
    // (1080-56)/1000 = 1.024.
    float widthScale = (canvasWidthDp - (canvasMargin << 1)) / jsonWidth;
    float heightScale = (canvasHeightDp - (canvasMargin << 1)) / jsonHeight;

    float originWidth = canvasJson.getCanvas_width();
    float originHeight = canvasJson.getCanvas_height();
    if (canvasJson != null && canvasJson.getShapes() != null) {
      List<SubHdCanvasJson> subCanvasJson = canvasJson.getShapes();
      // Shape i drives sticker view i, so the template must not have more shapes than loaded
      // photos. Points 0 and 1 are the rectangle's opposite corners.
      for (int i = 0; i < subCanvasJson.size(); i++) {
        SubHdCanvasJson subJson = subCanvasJson.get(i);
        PuzzlePieceView child = (PuzzlePieceView) stickerViews.get(i);
        float startX = subJson.getPoints().get(0).getX();
        float endX = subJson.getPoints().get(1).getX();
        float startY = subJson.getPoints().get(0).getY();
        float endY = subJson.getPoints().get(1).getY();
        float scaledStartY = startY / scale;
        float scaledEndY = endY / scale;
        // Each piece is first inset by the sub margin on every side, and edges lying on the
        // template border are then pushed back out. Example with sub 9 and a 1000-unit template
        // split at 500 (scale 1.024): the left piece is x 0, width 503, and the right piece is x
        // 521, width 503. Inner pieces are thus 18 px apart, and outer edges sit flush against the
        // inset layout.
        float width = (endX - startX) * widthScale - (subCanvasMargin << 1);
        float height = (scaledEndY - scaledStartY) * heightScale - (subCanvasMargin << 1);
        float x = startX * widthScale + subCanvasMargin;
        float y = scaledStartY * heightScale + subCanvasMargin;
        if (startX == 0 && endX != originWidth) {
          width += +subCanvasMargin;
          x -= subCanvasMargin;
        }
        if (startX != 0 && endX == originWidth) width += +subCanvasMargin;
        if (startX == 0 && endX == originWidth) {
          width += (subCanvasMargin << 1);
          x -= subCanvasMargin;
        }
        if (startY == 0 && endY != originHeight) {
          height += +subCanvasMargin;
          y -= subCanvasMargin;
        }
        if (startY != 0 && endY == originHeight) height += +subCanvasMargin;
        if (startY == 0 && endY == originHeight) {
          height += (subCanvasMargin << 1);
          y -= subCanvasMargin;
        }

        // Later casts truncate, so a fraction of .5 or more pushes the end out by one pixel and
        // rounds the start up. Example: an end at 503.6 becomes width+1, so the cast end reaches
        // 504.
        if ((x + width) - (int) (x + width) >= 0.5f) width += 1;
        if ((y + height) - (int) (y + height) >= 0.5f) height += 1;
        if (x - (int) x >= 0.5f) x = (int) Math.ceil(x);
        if (y - (int) y >= 0.5f) y = (int) Math.ceil(y);

        // Auto-scale is turned off when the sub margin caused the change. Freedom-mode frames are
        // left as they are by update layouts.
        if (update) {
          if (!needsInitX && !needsInitY && !layoutPending) {
            child.setNeedBitmapTrans(true);
            child.setInitLayout(false);
            child.setAutoScaleEnable(!yAxisChanged);
          }
          if (!freedom && frameViews != null && frameViews.size() > i) {
            RoundFrameLayout frame = (RoundFrameLayout) frameViews.get(i);
            if (frame != null) {
              ConstraintLayout.LayoutParams frameLayoutParams =
                  (ConstraintLayout.LayoutParams) frame.getLayoutParams();
              frameLayoutParams.width = (int) width;
              frameLayoutParams.height = (int) height;
              frameLayoutParams.leftMargin = (int) x;
              frameLayoutParams.topMargin = (int) y;
              frame.setLayoutParams(frameLayoutParams);
              frame.setOriginWidth(width);
              frame.setOriginHeight(height);
            }
          }
        } else {
          // Frame ids are i+1, matching addFrames.
          int id = i + 1;
          if (freedom) {
            // Freedom frames grow by 2*(borderPercent + dp10Px) px, e.g. 2*(33+30) = 126. They are
            // then shifted left and up by any overflow past the canvas's right and bottom edges.
            width = width + (borderPercent + dp10Px) * 2;
            height = height + (borderPercent + dp10Px) * 2;

            float offsetX = x + width > canvasWidthDp ? x + width - canvasWidthDp : 0;
            float offsetY = y + height > canvasHeightDp ? y + height - canvasHeightDp : 0;
            x -= offsetX;
            y -= offsetY;
          }
          constraintSet.setMargin(id, ConstraintSet.START, (int) x);
          constraintSet.setMargin(id, ConstraintSet.TOP, (int) y);
          constraintSet.constrainWidth(id, (int) width);
          constraintSet.constrainHeight(id, (int) height);
          // Grid frames remember their unpadded size, which updateFrameBorder scales and then
          // pads.
          if (!freedom) {
            ((RoundFrameLayout) frameViews.get(i)).setOriginWidth(width);
            ((RoundFrameLayout) frameViews.get(i)).setOriginHeight(height);
          }

          // Re-setting the same bitmap with the init flag set makes the piece refit to its new
          // size.
          child.setInitLayout(true);
          child.setFreedomMode(freedom);
          child.setBitmap(child.bitmap);
        }
      }

      // Update layouts end the initial phase in two steps: the first clears needsInitX, and a
      // later one clears needsInitY and layoutPending.
      if (update) {
        if (needsInitX) {
          needsInitX = false;
        } else {
          if (needsInitY) {
            needsInitY = false;
            layoutPending = false;
          }
        }
      }
      // The 300 ms transition hides borders and resets rotation when it starts. When it ends,
      // resetLayout runs with the mode captured for this call.
      if (!update) {
        AutoTransition transition = new AutoTransition();
        transition.setDuration(300L);
        final boolean freedomSnapshot = freedom;
        transition.addListener(new TransitionListenerAdapter() {
          @Override public void onTransitionPause(Transition transition) {
          }

          @Override public void onTransitionStart(Transition transition) {
            setFrameBorderVisible(false);
            ((ConstraintStickerLayout) stickerLayout).resetRotationAnimated();
          }

          @Override public void onTransitionEnd(Transition transition) {
            resetLayout(freedomSnapshot);
          }

          @Override public void onTransitionCancel(Transition transition) {
          }
        });
        ((ConstraintStickerLayout) stickerLayout).setKeepRotation(false);
        TransitionManager.beginDelayedTransition(stickerLayout, transition);
        constraintSet.applyTo(stickerLayout);
      }
    }

    // Keeps photoPaths in step with the tags of the current pieces.
    refreshPhotoPaths();

    lastFreedom = freedom;
  }

  /**
   * Raises frames in list order, so the last frame ends on top and createHdCanvas emits photos in
   * frameViews order.
   */
  private void bringFramesToFront() {
    if (frameViews == null || frameViews.size() <= 0) return;

    for (int i = 0; i < frameViews.size(); i++) {
      RoundFrameLayout frame = ((RoundFrameLayout) frameViews.get(i));
      frame.bringToFront();
    }
  }

  /**
   * Ends the pending full layout. In freedom mode it rebuilds frame constraints from each piece's
   * actual position before it shows borders and shadows again.
   */
  private void resetLayout(boolean freedom) {
    layoutPending = false;

    clearInitLayout();
    ((ConstraintStickerLayout) stickerLayout).setKeepRotation(true);

    if (freedom) {
      syncFrameConstraints();
      setShadowAlpha(shadowAlphaPercent);
      setFrameBorderVisible(true);
      ((ConstraintStickerLayout) stickerLayout).shakeRotation();
    }
  }

  private void clearInitLayout() {
    for (int i = 0; i < stickerViews.size(); i++) {
      PuzzlePieceView child = (PuzzlePieceView) stickerViews.get(i);
      child.setInitLayout(false);
    }
  }

  /**
   * Padding is 2*(border length + shadow radius). Example: 33%, dp20Px 60, dp10Px 30 and shadow 30
   * give (19.8+7+30)*2 = 113.6. Position is the image's offset plus the frame's current margin.
   * The stored origin size leaves out the padding so updateFrameBorder can add it again.
   */
  private void syncFrameConstraints() {
    for (int i = 0; i < frameViews.size(); i++) {
      RoundFrameLayout parent = (RoundFrameLayout) frameViews.get(i);
      if (parent == null) continue;
      PuzzlePieceView child = (PuzzlePieceView) parent.getChildAt(0);
      if (child == null) continue;
      RectF lrtb = child.getLTRB();
      ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) parent.getLayoutParams();
      int id = parent.getId();
      float pad = ((borderPercent / 100f) * dp20Px + (dp10Px / 4) + shadowRadius) * 2;
      int w = (int) (lrtb.width() + pad);
      int h = (int) (lrtb.height() + pad);
      int x = ((int) lrtb.left + lp.leftMargin);
      int y = ((int) lrtb.top + lp.topMargin);
      constraintSet.setMargin(id, ConstraintSet.START, x);
      constraintSet.setMargin(id, ConstraintSet.TOP, y);
      constraintSet.constrainWidth(id, w);
      constraintSet.constrainHeight(id, h);
      constraintSet.applyTo(stickerLayout);

      parent.setOriginWidth(w - pad);
      parent.setOriginHeight(h - pad);
    }
    ((ConstraintStickerLayout) stickerLayout).applyConstraints();
  }

  /**
   * Hidden borders set the border to transparent and the shadow colour to 0, which also keeps
   * createHdCanvas from exporting a shadow.
   */
  private void setFrameBorderVisible(boolean visible) {
    if (frameViews == null || frameViews.size() <= 0) return;
    for (int i = 0; i < frameViews.size(); i++) {
      RoundFrameLayout frame = (RoundFrameLayout) frameViews.get(i);
      if (frame == null) continue;
      if (visible) {
        frame.setBorderColor(0xFFFFFFFF);
        frame.setShadowColor(shadowColor);
      } else {
        frame.setBorderColor(0x00000000);
        frame.setShadowColor(0);
      }
    }
  }

  /**
   * Photo views in argument order; null until the background load finishes.
   */
  private List<View> stickerViews;
  /**
   * Frame wrappers in the same order; the frame at index i has id i+1.
   */
  private List<View> frameViews;
  private int canvasWidth;
  private int canvasHeight;

  /**
   * The path tag is the key used for bitmapCache, photoPaths and each exported layer's image path.
   */
  private List<View> createStickerViews(ArrayList<String> photoList,
      HashMap<String, Bitmap> cache) {
    List<View> views = new ArrayList<>();
    for (int i = 0; i < photoList.size(); i++) {
      String photo = photoList.get(i);
      PuzzlePieceView child = new PuzzlePieceView(getActivity());
      child.setScaleType(ImageView.ScaleType.MATRIX);
      child.setBackgroundColor(Color.parseColor("#ffffff"));
      child.setBitmap(cache.get(photo));
      child.setTag(photo);
      views.add(child);
    }
    return views;
  }

  /**
   * Clears every child of the sticker layout before rebuilding, so calling this again replaces all
   * frames. Frames are pinned to the sticker layout's left and top, which makes their margins act
   * as x and y.
   */
  private void addFrames(List<View> stickers, ConstraintLayout layout) {
    layout.removeAllViews();
    if (frameViews == null) {
      frameViews = new ArrayList<>();
    } else {
      frameViews.clear();
    }
    for (int i = 0; i < stickers.size(); i++) {
      PuzzlePieceView child = (PuzzlePieceView) stickers.get(i);
      RoundFrameLayout parent = new RoundFrameLayout(getActivity());
      parent.setId(i + 1);
      parent.setBackgroundColor(Color.TRANSPARENT);
      parent.setTag(child.getTag());
      frameViews.add(parent);
      layout.addView(parent);
      ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) parent.getLayoutParams();
      params.leftToLeft = R.id.g4;
      params.topToTop = R.id.g4;
      parent.setLayoutParams(params);
      child.setBackgroundColor(Color.TRANSPARENT);
      parent.addView(child);
    }
  }

  /**
   * Only bounds are read. The factor is the longer side divided by half the screen width,
   * truncated. Example: 4000x3000 on a 1080 px screen gives 4000/540 = 7. Images smaller than 540
   * px give 0, which BitmapFactory treats as 1.
   */
  private int calcSampleSize(String path, int size) {
    BitmapFactory.Options factory = null;
    try {
      factory = new BitmapFactory.Options();
    }
    catch(OutOfMemoryError | Exception ignore) {
    }
    if (factory == null) return 1;
    factory.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, factory);
    int srcWidth = factory.outWidth;
    int srcHeight = factory.outHeight;
    int inSampleSize = 1;
    if (srcWidth >= srcHeight) {
      inSampleSize = (int) (srcWidth / (screenWidth / 2.0f));
    } else {
      inSampleSize = (int) (srcHeight / (screenWidth / 2.0f));
    }

    return inSampleSize;
  }

  /**
   * Rounds to the nearest pixel; 175dp at density 3 gives 525.
   */
  private static int dpToPx(Context context, float dpValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * Rebuilds the list from the piece tags and falls back to the argument list when no piece has a
   * tag.
   */
  private void refreshPhotoPaths() {
    if (stickerViews == null || stickerViews.isEmpty()) return;
    photoPaths = new ArrayList<>();
    for (View view : stickerViews) {
      PuzzlePieceView p = (PuzzlePieceView) view;
      if (p.getTag() != null) {
        photoPaths.add(((String) p.getTag()));
      }
    }

    if (photoPaths == null || photoPaths.isEmpty()) {
      photoPaths = getArguments().getStringArrayList("photoListPath");
    }
  }

  /**
   * Returns cached originals rather than the bitmaps now shown, so a filter never stacks on an
   * earlier one.
   */
  private List<Bitmap> collectBitmaps() {
    List<Bitmap> b = new ArrayList<>();
    if (stickerViews == null || stickerViews.isEmpty()) return b;
    for (View view : stickerViews) {
      PuzzlePieceView puzzlePieceView = (PuzzlePieceView) view;
      if (puzzlePieceView.getTag() != null) {
        String path = (String) puzzlePieceView.getTag();
        b.add(bitmapCache.get(path));
      }
    }
    return b;
  }

  final class BitmapLoadTask extends AsyncTask {
    private BitmapLoadTask() {
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    /**
     * Runs on a worker thread and writes bitmapCache before onPostExecute reads it on the main
     * thread.
     */
    @Override protected Object doInBackground(Object[] objects) {
      bitmapCache = decodeBitmaps(photoPaths);
      return null;
    }

    @Override protected void onPostExecute(Object result) {
      super.onPostExecute(result);
      // If the fragment is detached by then, no views are built.
      if (getActivity() == null) return;
      stickerViews = createStickerViews(photoPaths, bitmapCache);
      addFrames(stickerViews, stickerLayout);
    }

  }

  /**
   * Percent of half the frame's shorter side.
   */
  private float cornerRadiusPercent;

  /**
   * Radius = shorter side/2 * percent/100; a 500x400 frame at 50% gives 100. Frames not yet
   * measured get 0. The shadow radius is zeroed unless the previous layout was in freedom mode.
   */
  public void setCornerRadiusPercent(float percent) {
    cornerRadiusPercent = percent;

    if (frameViews == null || frameViews.size() <= 0) return;

    for (int i = 0; i < frameViews.size(); i++) {
      RoundFrameLayout frame = (RoundFrameLayout) frameViews.get(i);
      if (frame == null) continue;

      float length;
      float width = frame.getWidth();
      float height = frame.getHeight();
      if (width > height) {
        length = (height / 2) * (percent / 100f);
      } else {
        length = (width / 2) * (percent / 100f);
      }

      if (!lastFreedom) frame.setShadowRadius(0);

      frame.setRoundCornerRadius(length);
      PuzzlePieceView child = (PuzzlePieceView) frame.getChildAt(0);
      if (child == null) continue;

      child.setCornerRadius(length);
    }
  }

  /**
   * Shared frame style: borderPercent feeds the border length, shadowRadius is in pixels, and
   * shadowColor is ARGB that setShadowAlpha rebuilds.
   */
  private float borderPercent = 33.0f;
  private float shadowRadius = 1f;
  private int shadowColor = 0x4C2A3140;
  private int shadowAlphaPercent = 50;

  /**
   * Every frame also gets the current shadow again, because the frame border width includes the
   * shadow radius.
   */
  public void setBorderPercent(float percent) {
    borderPercent = percent;

    float length = (percent / 100f) * dp20Px + (dp10Px / 4);

    if (frameViews == null || frameViews.size() <= 0) return;

    for (int i = 0; i < frameViews.size(); i++) {
      RoundFrameLayout frame = (RoundFrameLayout) frameViews.get(i);
      if (frame == null) continue;
      frame.setShadowColor(shadowColor);
      frame.setShadowRadius(shadowRadius);
      updateFrameBorder(frame, length, shadowRadius);
    }
  }

  public void setShadowAlpha(int percent) {
    shadowAlphaPercent = percent;

    // Alpha = percent*128/100, truncated: 50% gives 64 and 100% gives 128. The colour channels
    // stay 42, 49, 64.
    shadowColor = Color.argb((int) (percent * 128.0f / 100.0f), 42, 49, 64);

    float length =
        (borderPercent / 100f) * dp20Px + (dp10Px / 4);

    if (frameViews == null || frameViews.size() <= 0) return;

    for (int i = 0; i < frameViews.size(); i++) {
      RoundFrameLayout frame = (RoundFrameLayout) frameViews.get(i);
      if (frame == null) continue;
      frame.setShadowColor(shadowColor);
      frame.setShadowRadius(shadowRadius);
      updateFrameBorder(frame, length, shadowRadius);
    }
  }

  public void setShadowSize(float percent) {
    // Radius is a percent of 10dp; 50% with dp10Px 30 gives 15 px.
    shadowRadius = (percent / 100f) * dp10Px;

    float length =
        (borderPercent / 100f) * dp20Px + (dp10Px / 4);

    if (frameViews == null || frameViews.size() <= 0) return;

    for (int i = 0; i < frameViews.size(); i++) {
      RoundFrameLayout frame = (RoundFrameLayout) frameViews.get(i);
      if (frame == null) continue;
      frame.setShadowColor(shadowColor);
      frame.setShadowRadius(shadowRadius);
      updateFrameBorder(frame, length, shadowRadius);
    }
  }

  /**
   * The child border and the frame border both get length + radius. The frame is then sized to its
   * origin size times its current scale, plus twice that. Example: a 400x300 origin at scale 1
   * with 26.8 + 30 gives 513 by 413.
   */
  private void updateFrameBorder(RoundFrameLayout frame, float length, float radius) {
    PuzzlePieceView child = (PuzzlePieceView) frame.getChildAt(0);
    if (child == null) return;

    child.setBorderWidth(length + radius);

    frame.setDebug(debug);
    float radiusWidth = length + radius;
    frame.setBorderWidth(radiusWidth);

    int id = frame.getId();
    float originWidth = frame.getOriginWidth();
    float originHeight = frame.getOriginHeight();
    float currentScale = frame.getCurrentScale();
    float pad = (length + radius) * 2;
    constraintSet.constrainWidth(id, (int) (originWidth * currentScale + pad));
    constraintSet.constrainHeight(id, (int) (originHeight * currentScale + pad));
    constraintSet.applyTo(stickerLayout);
  }

  /**
   * The location and weather lookups finish later and rebuild the watermark through their
   * callbacks. The rebuild here uses whatever is stored at this moment.
   */
  public void setWatermarkMode(int mode) {
    watermarkMode = mode;

    updateWatermarkAnchor(mode);

    if (needsLocationInfo(mode)) fetchLocation();
    if (isWeatherMode(mode)) fetchWeather();

    String text = watermarkLayout.getText();
    String imagePath = watermarkLayout.getImagePath();
    int color = watermarkLayout.getBgColor();
    List<Watermark> data = WatermarkFactory.buildWatermarks(getActivity(), mode, text, imagePath, color);
    watermarkLayout.setWatermarkData(data);
  }

  /**
   * Rebuilds through setWatermarkMode, which may start a lookup again.
   */
  public void setWatermarkText(String text) {
    watermarkLayout.setText(text);
    setWatermarkMode(watermarkMode);
  }

  /**
   * Only stores the path; the watermark is rebuilt from it on the next setWatermarkMode call.
   */
  public void setWatermarkImagePath(String path) {
    watermarkLayout.setImagePath(path);
  }

  public void setWatermarkBgColor(int color) {
    watermarkLayout.setBgColor(color);
    setWatermarkMode(watermarkMode);
  }

  private void updateWatermarkAnchor(int mode) {
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) watermarkLayout.getLayoutParams();
    // mode 6 ties the watermark to the sticker layout, other modes clear that constraint
    if (mode == 6) {
      layoutParams.leftToLeft = stickerLayout.getId();
    } else {
      layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
    }
    // Layout params are reassigned so the constraint change takes effect.
    watermarkLayout.setLayoutParams(layoutParams);
  }

  private void fetchLocation() {
    // A stored "UNKNOWN" is looked up again on every location-mode change; a known location is
    // reused.
    String location = AppSettings.getInstance(getActivity()).getLocation();
    if (location == null || location.contains("UNKNOWN")) {
      if (locationHelper == null) {
        locationHelper = new LocationHelper(getActivity());
        locationHelper.setLocationCallback(new LocationCallback() {
          @Override public void onLocated(LocationInfo locationInfo) {
            // A failed lookup stores "UNKNOWN". A valid one stores "country city", or "UNKNOWN"
            // when either is empty, along with latitude and longitude. If any field is null,
            // nothing is stored.
            if (locationInfo == null || locationInfo.isInvalid()) {
              AppSettings.getInstance(getActivity()).setLocation("UNKNOWN");

              if (needsLocationInfo(watermarkMode)) setWatermarkMode(watermarkMode);
            } else {
              String country = locationInfo.country;
              String city = locationInfo.city;
              String LAT = locationInfo.lat;
              String LNG = locationInfo.lng;
              if (country != null && city != null && LAT != null && LNG != null) {
                String loc;
                if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(city)) {
                  loc = country + " " + city;
                } else {
                  loc = "UNKNOWN";
                }
                AppSettings.getInstance(getActivity()).setLocation(loc);
                AppSettings.getInstance(getActivity()).setLatitude(LAT);
                AppSettings.getInstance(getActivity()).setLongitude(LNG);

                if (needsLocationInfo(watermarkMode)) setWatermarkMode(watermarkMode);
              }
            }
            // Cleared in every outcome so a later call can start a new lookup.
            locationHelper.destroy();
            locationHelper = null;
          }
        });
        locationHelper.start();
      }
    }
  }

  private void fetchWeather() {
    String weather = AppSettings.getInstance(getActivity()).getTemperature();
    // A stored non-empty temperature is reused. Without stored coordinates nothing is requested;
    // the location callback's setWatermarkMode call retries once coordinates exist.
    if (weather != null && !TextUtils.isEmpty(weather)) return;
    String lat = AppSettings.getInstance(getActivity()).getLatitude();
    String lng = AppSettings.getInstance(getActivity()).getLongitude();
    if (lat == null
        || TextUtils.isEmpty(lat)
        || lng == null
        || TextUtils.isEmpty(lng)) {
      return;
    }

    Map<String, String> keyValues = new HashMap<>();
    keyValues.put("lat", lat);
    keyValues.put("lng", lng);
    keyValues.put("city", "");
    // Request is tagged with this fragment.
    CameraApi.request(getActivity(), "getWeather.php")
        .params(keyValues)
        .tag(this)
        .execute(new ApiResultCallback<ApiResult<PinsWeatherResult>>(ApiResult.class, this) {
          @Override public void onDataLoaded(ApiResult data) {
            handleResult(data);
          }

          void handleResult(ApiResult<PinsWeatherResult> result) {
            PinsWeatherResult data = result.getData();
            applyWeather(data);
          }
        });
  }

  private void applyWeather(PinsWeatherResult weatherResult) {
    boolean onResult = false;
    if (weatherResult != null) {
      String weather = weatherResult.getTemperature();
      if (weather != null) {
        AppSettings.getInstance(getActivity()).setTemperature(weather);
        onResult = true;
      }
    }
    // An empty temperature means no data, and it lets the next fetchWeather call request again.
    if (!onResult) {
      AppSettings.getInstance(getActivity()).setTemperature("");
    }

    // The watermark is rebuilt only if the current mode still shows weather.
    if (isWeatherMode(watermarkMode)) {
      String text = watermarkLayout.getText();
      String imagePath = watermarkLayout.getImagePath();
      int color = watermarkLayout.getBgColor();
      List<Watermark> data = WatermarkFactory.buildWatermarks(getActivity(), watermarkMode, text, imagePath, color);
      watermarkLayout.setWatermarkData(data);
    }
  }

  // watermark modes 8 and 9 show the location
  private static boolean needsLocationInfo(int mode) {
    // Mode 9 needs both, and its weather request depends on the coordinates that the location
    // lookup stores.
    switch (mode) {
      case 8:
      case 9:
        return true;
    }
    return false;
  }

  // watermark mode 9 also shows the temperature
  private static boolean isWeatherMode(int mode) {
    return mode == 9;
  }

}
