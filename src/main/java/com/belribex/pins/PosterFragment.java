/*
 * Displays a poster template inside a ConstraintLayout and turns the shown result into a layered
 * export description. Once the container has its first layout size, the arguments give the photo
 * paths and template entry. A template file on disk is accepted only if its MD5 matches.
 * renderPoster then clears the dynamic views and rebuilds them from the file's JSON chunk in
 * stacking order: background, photo masks, fixed images, text layer and watermark. One fit scale
 * maps template coordinates to view pixels. applyPattern and applyFilter change an already
 * rendered poster, and buildHdCanvas reads the child views back in the same order.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cameras.pintucam.R;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;
import com.belribex.pins.api.entity.PinsPosterResult;
import com.belribex.pins.entity.Pattern;
import com.belribex.pins.entity.Poster;
import com.belribex.pins.ui.activity.WatermarkDialogActivity;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PosterFragment extends BaseFragment {

  private static final String TAG = "axe";

  /**
   * Root of the poster; its layout params must be FrameLayout params, because fitCanvas resizes
   * and centres it through them.
   */
  public ConstraintLayout container;
  /**
   * Snapshot of the container's constraints. addShapes re-clones it after adding a mask and edits
   * and applies it when a mask is reused, so it must stay in step with the container's children.
   */
  private ConstraintSet layoutConstraints;
  private PosterTextView textLayer;
  private ImageView backgroundView;
  /**
   * Asset name of the tiled pattern image, kept so buildHdCanvas can reload the same bytes; null
   * when no pattern image is set.
   */
  private String backgroundImgPath;
  private ImageView watermarkView;

  /**
   * Text bean whose editor is open; onActivityResult writes the edited text into this same object.
   */
  private Poster.PosterTextBean selectedText;
  private Poster poster = null;
  private PinsPosterResult.PosterBean posterBean;
  private FilterData filterData = null;
  /**
   * Decoded photos keyed by file path and kept across renders, so a re-render skips decoding and
   * applyFilter always starts from unfiltered copies.
   */
  private HashMap<String, Bitmap> bitmapCache;
  /**
   * Raw chunk bytes of each fixed image view added by addImages; cleared or dropped at the start
   * of every render.
   */
  private HashMap<ImageView, byte[]> imageBytesMap;
  /**
   * Reusable photo pieces and their masks; index i of both lists belongs to the i-th template
   * shape and the i-th user photo.
   */
  private List<View> pieceViews;
  private List<View> maskLayouts;
  private List<String> imagePaths;
  private String posterPath;
  /**
   * Container size measured at first layout; it stays fixed for later renders even after fitCanvas
   * shrinks the container.
   */
  private int containerWidth;
  private int containerHeight;
  /**
   * Current background colours and gradient style, recorded so buildHdCanvas can reproduce the
   * background; style 1 is left-to-right, 2 top-to-bottom, 3 radial and 0 a plain colour.
   */
  private int[] backgroundColors;
  private int colorStyle;

  /**
   * Template-to-view factor from fitCanvas; the text touch handler reads it after loading.
   */
  private float scale = 1;
  private float gradientRadius;

  /**
   * Packs the photo paths and template bean into the arguments; both are read back only after the
   * container's first layout.
   */
  public static PosterFragment newInstance(ArrayList<String> images, PinsPosterResult.PosterBean data) {
    PosterFragment fragment = new PosterFragment();
    Bundle args = new Bundle();
    args.putSerializable("img", images);
    args.putParcelable("data", data);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.b8, container, false);
    ButterKnife.bind(this, view);
    this.initViews(view);
    this.initData();
    return view;
  }

  @Override
  protected final void initViews(View view) {
    container = view.findViewById(R.id.ei);
    layoutConstraints = new ConstraintSet();
    // Cloning now means later applyTo calls start from the inflated constraints.
    layoutConstraints.clone(container);
  }

  @Override
  protected final void initData() {
    pieceViews = new ArrayList<>();
    maskLayouts = new ArrayList<>();

    // The container size is zero until it is laid out, so reading it and rendering are deferred to
    // the first layout pass.
    container.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Removing the listener first makes this run once; the relayout caused by fitCanvas
            // would otherwise trigger another render.
            container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            containerWidth = container.getWidth();
            containerHeight = container.getHeight();
            Bundle args = PosterFragment.this.getArguments();
            if (args == null) {
              return;
            }
            imagePaths = (List<String>) args.getSerializable("img");
            posterBean = args.getParcelable("data");
            if (imagePaths == null || posterBean == null) {
              return;
            }

            // A missing or mismatched file gives null, and renderPoster then records the null path
            // and draws nothing.
            String posterFile = findCachedImage(posterBean);
            renderPoster(posterFile);
          }
        });
  }

  /**
   * Rebuilds the poster from a template file. Photo masks survive from a previous render so
   * addShapes can reuse and animate them. Every other child is removed, the background view
   * included, and the background is re-added at full container size beneath the rest.
   */
  public final void renderPoster(String posterPath) {
    this.posterPath = posterPath;

    if (posterPath == null) {
      return;
    }
    if (imageBytesMap != null) {
      imageBytesMap.clear();
    }

    // 移除所有动态添加的View
    // 文字图层
    container.removeView(textLayer);
    textLayer = null;
    // 水印图层
    container.removeView(watermarkView);
    watermarkView = null;

    // Walking backwards keeps each removal from shifting the children still to be visited.
    for (int i = container.getChildCount() - 1; i >= 0; i--) {
      View child = container.getChildAt(i);
      if (child == null || child instanceof PathMaskLayout) {
        continue;
      }
      container.removeView(child);
    }

    // 添加背景图层
    if (backgroundView == null) {
      backgroundView = new ImageView(getActivity());
    }
    if (backgroundView.getParent() == null) {
      ConstraintLayout.LayoutParams bgParams =
          new ConstraintLayout.LayoutParams(containerWidth, containerHeight);
      container.addView(backgroundView, bgParams);
    }
    // Clears any tiled pattern image left over from applyPattern.
    backgroundView.setBackgroundResource(0);

    loadPosterData();

    // The last chosen filter is re-applied, so switching templates keeps it.
    if (filterData != null) {
      applyFilter(filterData);
    }
  }

  /**
   * Looks for the template in the poster directory under the URL's last segment, slash included; a
   * URL ending in packs/p1.bin gives posterDir + /p1.bin. The path is returned only if that file
   * exists and its MD5 equals the expected value; otherwise the result is null.
   */
  private String findCachedImage(PinsPosterResult.PosterBean posterBean) {
    String posterUrl = posterBean.getUrl();
    String posterMd5 = posterBean.getMd5();
    if (posterUrl == null || posterMd5 == null) {
      return null;
    }
    int lastIndexOf = posterUrl.lastIndexOf("/");
    if (lastIndexOf > 0 && lastIndexOf < posterUrl.length()) {
      String subPath = posterUrl.substring(lastIndexOf, posterUrl.length());
      File posterDir = AppDirs.getPosterDir(getActivity());
      String filePath = posterDir.getAbsolutePath() + subPath;
      File file = new File(filePath);
      if (file.exists()) {
        String md5 = CryptoHelper.md5(file);
        if (md5 != null && md5.equals(posterMd5)) {
          return filePath;
        }
      }
    }
    return null;
  }

  /**
   * Reads the template JSON from the file chunk looked up with 1 and the photo count, so the
   * layout depends on how many photos were passed. Parsing and each build step run in order. An
   * IOException stops the remaining steps and leaves the layers already added.
   */
  private void loadPosterData() {
    imageBytesMap = null;
    int imageCount = imagePaths.size();
    try {
      WfFileReader.Chunk chunk = WfFileReader.findChunk(posterPath, 1, imageCount);
      if (chunk == null || chunk.data == null) {
        return;
      }

      String json = new String(chunk.data);
      // An empty watermark array becomes an empty object so it maps onto the watermark bean. A 0
      // is put in front of every colour style string, so an empty one parses as 0; a set value
      // such as "2" becomes "02", still 2.
      json =
          json.replace("poster_watermark\":[]", "poster_watermark\":{}");
      json =
          json.replace("color_style\":\"", "color_style\":\"0");
      Gson converter = new Gson();
      Poster poster = converter.fromJson(json, Poster.class);
      this.poster = poster;

      if (poster != null) {
        // 颜色格式清洗
        normalizePoster(poster);

        // 居中对齐
        float scale = fitCanvas(poster);
        this.scale = scale;

        // 背景
        applyBackground(poster);

        // 叠层图
        addShapes(poster, scale);

        // 分层照片
        addImages(poster, scale);

        // 文字信息
        addTexts(poster, scale);

        // 水印
        addWatermark(poster, scale);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Fits the template canvas inside the measured container while keeping its aspect ratio, then
   * sizes and centres the container and returns the smaller of the two axis scales. Example: a
   * 1080x1600 container and a 750x1000 canvas give a width scale of 1.44 and a height scale of
   * 1.6. Width wins, so the display is 1080x1440 with a top margin of 80 and a scale of 1.44.
   */
  private float fitCanvas(Poster poster) {
    float canvasWidth = poster.getCanvas_width();
    float canvasHeight = poster.getCanvas_height();
    float ratio = canvasHeight / canvasWidth;
    float widthScale = containerWidth / canvasWidth;
    float heightScale = containerHeight / canvasHeight;
    int displayWidth;
    int displayHeight;
    float scale;
    if (widthScale < heightScale) {
      displayWidth = containerWidth;
      displayHeight = (int) (ratio * displayWidth);
      scale = widthScale;
    } else {
      displayHeight = containerHeight;
      displayWidth = (int) (displayHeight / ratio);
      scale = heightScale;
    }
    int leftMargin = (int) ((containerWidth - displayWidth) / 2.f);
    int topMargin = (int) ((containerHeight - displayHeight) / 2.f);
    // This cast requires the container's parent to be a FrameLayout.
    FrameLayout.LayoutParams layoutParams =
        (FrameLayout.LayoutParams) container.getLayoutParams();
    layoutParams.width = displayWidth;
    layoutParams.height = displayHeight;
    layoutParams.leftMargin = leftMargin;
    layoutParams.topMargin = topMargin;
    container.setLayoutParams(layoutParams);
    return scale;
  }

  /**
   * Sets the container background from the template colours. Two or more colours make a gradient
   * chosen by colour style, one colour makes a plain fill, and none leaves the background
   * unchanged. The colours and style are saved for export; a style other than 1 to 3 falls back to
   * the first colour with style 0.
   */
  private void applyBackground(Poster poster) {
    // 重置背景渐变颜色
    backgroundColors = null;
    colorStyle = 0;
    gradientRadius = 0;

    List<String> colorStrings = poster.getBackground_color();
    if (colorStrings == null || colorStrings.size() <= 0) {
      return;
    }
    if (colorStrings.size() >= 2) {
      int len = colorStrings.size();
      GradientDrawable drawable;
      int[] colors = new int[len];
      for (int i = 0; i < colorStrings.size(); i++) {
        // Color.parseColor throws on a malformed string; normalizePoster has already added any
        // missing #.
        colors[i] = Color.parseColor(colorStrings.get(i));
      }
      backgroundColors = colors;

      // 背景渐变模式
      colorStyle = poster.getColor_style();
      if (colorStyle == 1) {
        drawable = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, colors);
        container.setBackgroundDrawable(drawable);
      } else if (colorStyle == 2) {
        drawable = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, colors);
        container.setBackgroundDrawable(drawable);
      } else if (colorStyle == 3) {
        float radius;
        // The radius is half the longer side, computed in int first; 1080x1600 gives 800.
        if (containerHeight > containerWidth) {
          radius = containerHeight / 2;
        } else {
          radius = containerWidth / 2;
        }
        gradientRadius = radius;
        drawable = new GradientDrawable(
            GradientDrawable.Orientation.TL_BR, colors);
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawable.setGradientRadius(radius);
        container.setBackgroundDrawable(drawable);
      } else {
        container.setBackgroundColor(colors[0]);
        colorStyle = 0;
      }
      return;
    }

    String colorString = colorStrings.get(0);
    if (colorString != null) {
      container.setBackgroundColor(Color.parseColor(colorString));
      backgroundColors = new int[1];
      backgroundColors[0] = Color.parseColor(colorString);
    }
  }

  /**
   * Builds one masked photo per template shape. Shape i takes photo i. Its first two points give
   * the top-left and bottom-right corners in template units, and its SVG path becomes the clip of
   * a PathMaskLayout. The piece and mask at index i are reused when present; otherwise they are
   * created and appended.
   */
  private void addShapes(Poster poster, float scale) {
    List<Poster.PosterShapesBean> shapeBeans = poster.getPoster_shapes();
    if (shapeBeans == null || shapeBeans.size() <= 0) {
      return;
    }
    for (int i = 0; i < shapeBeans.size(); i++) {
      Poster.PosterShapesBean bean = shapeBeans.get(i);
      if (bean == null) {
        continue;
      }
      List<Poster.PosterShapesBean.PointsBean> points = bean.getPoints();
      if (points == null || points.size() < 2) {
        continue;
      }
      Poster.PosterShapesBean.PointsBean pointL = points.get(0);
      Poster.PosterShapesBean.PointsBean pointR = points.get(1);
      if (pointL == null || pointR == null) {
        continue;
      }
      String svgPath = bean.getSvg();
      if (svgPath == null) {
        continue;
      }
      Path maskerPath = SvgPathParser.parsePath(svgPath);

      // 根据坐标和照片id，填充照片蒙层
      int left = (int) (pointL.getX() * scale);
      int top = (int) (pointL.getY() * scale);
      int right = (int) (pointR.getX() * scale);
      int bottom = (int) (pointR.getY() * scale);
      // Size in view pixels. Points (100,200) and (400,600) at scale 1.44 give left 144, top 288
      // and a 432x576 box.
      int imageWidth = right - left;
      int imageHeight = bottom - top;

      // 添加蒙层内的图片
      PuzzlePieceView piece = null;
      if (pieceViews != null && pieceViews.size() > i) {
        piece = (PuzzlePieceView) pieceViews.get(i);
      }
      if (piece == null) {
        piece = new PuzzlePieceView(getActivity());
        pieceViews.add(piece);
      }
      piece.setScaleType(ImageView.ScaleType.MATRIX);
      piece.setBackgroundColor(Color.parseColor("#ffffff"));

      piece.setNeedBitmapTrans(true);
      // Shapes beyond the photo count keep a white piece with no bitmap.
      if ((i < imagePaths.size())) {
        String imagePath = imagePaths.get(i);
        if (imagePath != null) {
          Bitmap bitmap = null;
          if (bitmapCache != null) {
            bitmap = bitmapCache.get(imagePath);
          }
          if (bitmap == null) {
            // Decoding targets about half the container width, or the full width for a single
            // photo; the cache is checked first so a re-render does not decode again.
            float targetWidth = containerWidth / 2.0F;
            if (imagePaths.size() == 1) {
              targetWidth = containerWidth;
            }
            bitmap = decodeSampled(imagePath, null, targetWidth);
          }
          if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
          }
          bitmapCache.put(imagePath, bitmap);
          // The path tag links the piece back to bitmapCache for filtering, and it becomes the
          // image path in the export.
          piece.setTag(imagePath);
          if (bitmap != null) {
            // A detached piece is new and gets a full setBitmap; a piece still inside its mask
            // from the previous render is updated in place.
            if (piece.getParent() == null) {
              piece.setBitmap(bitmap);
            } else {
              // 预加载的图片，已经添加到容器
              piece.setInitLayout(true);
              piece.setBitmapWithoutReset(bitmap);
            }
          }
        }
      }

      PathMaskLayout imageLayout = null;
      if (maskLayouts != null && maskLayouts.size() > i) {
        imageLayout = (PathMaskLayout) maskLayouts.get(i);
      }
      if (imageLayout == null) {
        imageLayout = new PathMaskLayout(getActivity());
        // A generated id is needed because ConstraintSet addresses views by id.
        imageLayout.setId(IdGenerator.nextId());
        maskLayouts.add(imageLayout);
      }
      imageLayout.setPath(maskerPath);
      // The SVG string is kept as the tag so buildHdCanvas can export the mask shape.
      imageLayout.setTag(svgPath);
      if (piece.getParent() == null) {
        imageLayout.addView(piece, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      }

      if (imageLayout.getParent() == null) {
        // 1、填充容器
        ConstraintLayout.LayoutParams imageParams =
            new ConstraintLayout.LayoutParams(imageWidth, imageHeight);
        imageParams.topToTop = container.getId();
        imageParams.leftToLeft = container.getId();
        imageParams.leftMargin = left;
        imageParams.topMargin = top;
        container.addView(imageLayout, imageParams);
        // Re-cloning records the new child's constraints, so later edits to this set include it.
        layoutConstraints.clone(container);
      } else {
        // 2、指定位置
        imageLayout.bringToFront();
        // Animates the reused mask from its old size and margins to the new ones when the template
        // changes.
        TransitionManager.beginDelayedTransition(container);
        layoutConstraints.constrainWidth(imageLayout.getId(), imageWidth);
        layoutConstraints.constrainHeight(imageLayout.getId(), imageHeight);
        layoutConstraints.setMargin(imageLayout.getId(),
            ConstraintSet.START, left);
        layoutConstraints.setMargin(imageLayout.getId(),
            ConstraintSet.TOP, top);
        layoutConstraints.applyTo(container);
      }
    }
  }

  /**
   * Adds fixed template images that are not user photos. Each bean's data id selects a chunk
   * looked up with 3; the chunk is decoded near the image's display width and placed at its scaled
   * corners. Beans without two corners or without chunk data are skipped. These views sit above
   * the masks and are exported as stickers by buildHdCanvas.
   */
  private void addImages(Poster poster, float scale) throws IOException {
    List<Poster.PosterImageBean> imageBeans = poster.getPoster_image();
    if (imageBeans == null || imageBeans.size() <= 0) {
      return;
    }

    for (int i = 0; i < imageBeans.size(); i++) {
      Poster.PosterImageBean bean = imageBeans.get(i);
      if (bean == null) {
        continue;
      }
      List<Poster.PosterImageBean.PointsBean> points = bean.getPoints();
      if (points == null || points.size() < 2) {
        continue;
      }
      Poster.PosterImageBean.PointsBean pointL = points.get(0);
      Poster.PosterImageBean.PointsBean pointR = points.get(1);
      if (pointL == null || pointR == null) {
        continue;
      }

      int imageId = bean.getData_id();
      WfFileReader.Chunk chunk =
          WfFileReader.findChunk(posterPath, 3, imageId);
      if (chunk == null || chunk.data == null) {
        continue;
      }

      // 根据坐标和照片id，添加指定图片
      int left = (int) (pointL.getX() * scale);
      int top = (int) (pointL.getY() * scale);
      int right = (int) (pointR.getX() * scale);
      int bottom = (int) (pointR.getY() * scale);
      int imageWidth = right - left;
      int imageHeight = bottom - top;

      ImageView imageView = new ImageView(getActivity());
      ConstraintLayout.LayoutParams imageParams =
          new ConstraintLayout.LayoutParams(imageWidth, imageHeight);
      imageParams.topToTop = container.getId();
      imageParams.leftToLeft = container.getId();
      imageParams.leftMargin = left;
      imageParams.topMargin = top;
      container.addView(imageView, imageParams);

      Bitmap bitmap =
          decodeSampled(null, chunk.data, (float) imageWidth);

      if (imageBytesMap == null) {
        imageBytesMap = new HashMap<>();
      }
      imageBytesMap.put(imageView, chunk.data);

      // buildHdCanvas saves this bitmap tag to a file for export.
      imageView.setTag(bitmap);
      imageView.setImageBitmap(bitmap);
    }
  }

  /**
   * Adds one full-size text layer holding every bean that has two corners and non-null text. With
   * no beans no layer is created, and textLayer stays null from renderPoster.
   */
  private void addTexts(Poster poster, float scale) {
    List<Poster.PosterTextBean> textBeans = poster.getPoster_text();

    if (textBeans == null || textBeans.size() <= 0) {
      return;
    }

    textLayer = new PosterTextView(getActivity());
    ConstraintLayout.LayoutParams textParams = new ConstraintLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    container.addView(textLayer, textParams);
    textLayer.setScale(scale);

    // Only ACTION_DOWN is acted on, and false is returned, so the touch is not consumed.
    textLayer.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (PosterFragment.this.poster != null) {
            handleTouch(PosterFragment.this.scale,
                event.getX(), event.getY());
          }
        }
        return false;
      }
    });

    for (Poster.PosterTextBean bean : textBeans) {
      List<Poster.PosterTextBean.PointsBean> points = bean.getPoints();
      if (points == null || points.size() < 2) {
        continue;
      }
      Poster.PosterTextBean.PointsBean lt = points.get(0);
      Poster.PosterTextBean.PointsBean rb = points.get(1);
      if (lt == null || rb == null) {
        continue;
      }
      // 沒有文本信息，则忽略
      String text = bean.getText();
      if (text == null) {
        continue;
      }
      textLayer.addTextBean(bean);
    }
  }

  /**
   * Places the watermark image at its scaled corners, using the chunk found by its data id. The
   * image is decoded at full size and fitted inside the box. Its bitmap tag is turned into PNG
   * bytes on export.
   */
  private void addWatermark(Poster poster, float scale) throws IOException {
    Poster.PosterWatermarkBean watermarkBean =
        poster.getPoster_watermark();
    if (watermarkBean == null) {
      return;
    }
    List<Poster.PosterWatermarkBean.PointsBean> points =
        watermarkBean.getPoints();
    if (points == null || points.size() < 2) {
      return;
    }
    Poster.PosterWatermarkBean.PointsBean pointL = points.get(0);
    Poster.PosterWatermarkBean.PointsBean pointR = points.get(1);
    if (pointL == null || pointR == null) {
      return;
    }

    int imageId = watermarkBean.getData_id();
    WfFileReader.Chunk chunk =
        WfFileReader.findChunk(posterPath, 3, imageId);
    if (chunk == null || chunk.data == null) {
      return;
    }

    // 根据坐标和照片id，添加指定图片
    int left = (int) (pointL.getX() * scale);
    int top = (int) (pointL.getY() * scale);
    int right = (int) (pointR.getX() * scale);
    int bottom = (int) (pointR.getY() * scale);
    int imageWidth = right - left;
    int imageHeight = bottom - top;

    watermarkView = new ImageView(getActivity());
    ConstraintLayout.LayoutParams imageParams =
        new ConstraintLayout.LayoutParams(imageWidth, imageHeight);
    imageParams.topToTop = container.getId();
    imageParams.leftToLeft = container.getId();
    imageParams.leftMargin = left;
    imageParams.topMargin = top;
    container.addView(watermarkView, imageParams);

    // 添加水印图片
    Bitmap bitmap = BitmapFactory.decodeByteArray(chunk.data, 0,
        chunk.data.length);
    watermarkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    watermarkView.setTag(bitmap);
    watermarkView.setImageBitmap(bitmap);
  }

  /**
   * Hit-tests the touch against each text box, with template units multiplied by scale; boundaries
   * count as inside. The first box containing the point ends the search, and only a text_type of 1
   * opens the editor, so a non-editable box earlier in the list hides an overlapping one behind
   * it.
   */
  private void handleTouch(float scale, float x, float y) {
    if (textLayer == null) {
      return;
    }
    List<Poster.PosterTextBean> textBeans = textLayer.getTextBeanList();
    if (textBeans == null || textBeans.size() <= 0) {
      return;
    }

    for (int i = 0; i < textBeans.size(); i++) {
      Poster.PosterTextBean bean = textBeans.get(i);
      if (bean == null) {
        continue;
      }
      List<Poster.PosterTextBean.PointsBean> points = bean.getPoints();
      if (points == null || points.size() < 2) {
        continue;
      }
      Poster.PosterTextBean.PointsBean pointL = points.get(0);
      Poster.PosterTextBean.PointsBean pointR = points.get(1);
      if (pointL == null || pointR == null) {
        continue;
      }

      int left = (int) (pointL.getX() * scale);
      int top = (int) (pointL.getY() * scale);
      int right = (int) (pointR.getX() * scale);
      int bottom = (int) (pointR.getY() * scale);

      if ((x >= left && x <= right) && (y >= top && y <= bottom)) {
        int textType = bean.getText_type();
        if (textType == 1) {
          selectedText = bean;
          // 点击文本信息，调出编辑窗口
          openTextEditor(bean.getText(), bean.getMax_length());
        }
        break;
      }
    }
  }

  /**
   * onActivityResult matches request code 100; the editor receives the current text and its
   * maximum length.
   */
  private void openTextEditor(String text, int maxLength) {
    Intent intent = new Intent(getActivity(), WatermarkDialogActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("type", 0);
    bundle.putString("text", text);
    bundle.putInt("max_length", maxLength);
    intent.putExtras(bundle);
    startActivityForResult(intent, 100);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Other request codes and cancelled results are ignored.
    if (resultCode == Activity.RESULT_OK && requestCode == 100) {
      Bundle bundle = data.getExtras();
      if (bundle != null) {
        String text = bundle.getString("text");
        if (selectedText != null && textLayer != null) {
          List<Poster.PosterTextBean> textBeans =
              textLayer.getTextBeanList();
          if (textBeans == null || textBeans.size() <= 0) {
            return;
          }
          // The index is taken before setText changes the bean. The bean is the same object held
          // in the list, and setTextBean plus invalidate make the layer redraw it.
          int index = textBeans.indexOf(selectedText);
          selectedText.setText(text);
          textLayer.setTextBean(index, selectedText);
          textLayer.invalidate();
        }
      }
    }
  }

  /**
   * Applies a colour pattern over the current poster. Concatenating with "" turns a null colour
   * into the text null, which has no #. Only a start colour gives a plain fill. Both colours give
   * a gradient in the poster's colour style, or a plain start colour when no poster is loaded
   * (style -1). Neither colour leaves the background colours unchanged. A non-empty image name is
   * loaded and tiled on the background view; if loading fails the method returns and keeps the
   * previous image and path.
   */
  public final void applyPattern(Pattern pattern) {

    GradientDrawable.Orientation orientation;
    String colorA = "" + pattern.getStartColor();
    String colorB = "" + pattern.getEndColor();
    if (colorA.contains("#") && !colorB.contains("#")) {
      container.setBackgroundColor(Color.parseColor(colorA));
      backgroundColors = new int[1];
      backgroundColors[0] = Color.parseColor(colorA);
    }

    if (colorA.contains("#") && colorB.contains("#")) {
      colorStyle = poster != null ? poster.getColor_style() : -1;
      if (colorStyle == 1) { // linear horizontal
        orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        DrawableFactory.gradientBuilder().setGradient(orientation,
            Color.parseColor(colorA), Color.parseColor(colorB))
            .applyTo(container);
      } else if (colorStyle == 2) { // linear vertical
        orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        DrawableFactory.gradientBuilder().setGradient(orientation,
            Color.parseColor(colorA), Color.parseColor(colorB))
            .applyTo(container);
      } else if (colorStyle == 3) { // radial
        float radius;
        if (containerHeight > containerWidth) {
          radius = containerHeight / 2;
        } else {
          radius = containerWidth / 2;
        }
        orientation = GradientDrawable.Orientation.TL_BR;
        int[] drawColors = new int[2];
        drawColors[0] = Color.parseColor(colorA);
        drawColors[1] = Color.parseColor(colorB);
        GradientDrawable drawable =
            new GradientDrawable(orientation, drawColors);
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawable.setGradientRadius(radius);
        container.setBackgroundDrawable(drawable);
      } else {
        container.setBackgroundColor(Color.parseColor(colorA));
      }
      // Both colours are recorded even for a plain fill; export then uses only the first when the
      // style is not 1 to 3.
      backgroundColors = new int[2];
      backgroundColors[0] = Color.parseColor(colorA);
      backgroundColors[1] = Color.parseColor(colorB);
    }
    // 背景图片
    if (pattern.getBackgroundImg() == null ||
        "".equals(pattern.getBackgroundImg())) {
      backgroundView.setBackgroundResource(0);
      backgroundImgPath = null;
    } else {
      byte[] data = AssetLoader.loadPatternImage(getActivity(),
          pattern.getBackgroundImg());
      if (data == null) {
        return;
      }
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      DrawableFactory.bitmapBuilder().setBitmap(getResources(), bitmap)
          .tiled().applyTo(backgroundView);
      backgroundImgPath = pattern.getBackgroundImg();
    }

  }

  /**
   * Replaces each piece's bitmap with a filtered copy of its cached photo. Each call starts from
   * the unfiltered cache, so filters do not stack, and id 1 restores the originals. The chosen
   * filter is kept for renderPoster. The i-th returned bitmap goes to the i-th piece, so the
   * result needs one bitmap per piece.
   */
  public final void applyFilter(FilterData data) {
    List<Bitmap> bitmapList;
    filterData = data;
    if (data.getId() == 1) {
      bitmapList = collectBitmaps();
    } else {
      bitmapList =
          FilterLoader.applyToBitmaps(getActivity(), data, collectBitmaps(),
              "filter");
    }
    for (int i = 0; i < pieceViews.size(); i++) {
      PuzzlePieceView imageView = (PuzzlePieceView) pieceViews.get(i);
      Bitmap bitmap = bitmapList.get(i);
      imageView.setBitmapWithoutReset(bitmap);
    }
  }

  /**
   * Looks up each piece's original bitmap by its path tag; a piece with no photo yields null.
   */
  private List<Bitmap> collectBitmaps() {
    List<Bitmap> resultList = new ArrayList<>();
    for (View imageView : pieceViews) {
      resultList.add(bitmapCache.get(imageView.getTag()));
    }
    return resultList;
  }

  /**
   * Describes the poster as an ordered list of layers for a separate high-resolution renderer:
   * background, masked photos, fixed images, text, then watermark. Returns null until a template
   * has loaded. The maximum dimension is 2000 when the image quality preference is 1 and 1000
   * otherwise, and the output is a JPEG under DCIM named by the current time in milliseconds.
   */
  public final HdCanvas buildHdCanvas() {
    if (poster == null || container == null) {
      return null;
    }

    HdCanvas hdCanvas = new HdCanvas();
    hdCanvas.setMargins(new Rect(0, 0, 0, 0));
    int imageQuality = UserPrefs.getImageQuality(getActivity());
    if (imageQuality == 1) {
      hdCanvas.setMaxDimension(2000);
    } else {
      hdCanvas.setMaxDimension(1000);
    }

    int canvasWidth = container.getWidth();
    int canvasHeight = container.getHeight();

    hdCanvas.setWidth(canvasWidth);
    hdCanvas.setHeight(canvasHeight);
    hdCanvas.setOutputPath(StorageUtil.getRootPath(
        PinsApplication.instance) + "/DCIM/" +
        System.currentTimeMillis() + ".jpg");

    List<SubHdCanvas> subHdList = new ArrayList<>();

    // 背景图
    SubHdCanvas backgroundCanvas = new SubHdCanvas();
    backgroundCanvas.setCanvasLTRB(new Rect(0, 0, canvasWidth,
        canvasHeight));
    backgroundCanvas.setCanvasPaddings(new Rect(0, 0, 0, 0));
    backgroundCanvas.setImageLTRB(new RectF(0, 0, canvasWidth,
        canvasHeight));
    backgroundCanvas.setImageAngle(0);
    backgroundCanvas.setImageAlpha(1f);
    backgroundCanvas.setPostProcess(0);
    backgroundCanvas.setFullHdCanvas(true);
    // 背景渐变色
    if (backgroundColors == null) {
      backgroundCanvas.setImageBgColor(new int[]{Color.parseColor("#ffffff")});
    } else {
      backgroundCanvas.setImageBgColor(backgroundColors);
      if (colorStyle == 1) {
        backgroundCanvas.setGradientMode(SubHdCanvas.GradientMode.LINEAR_GRADIENT);
        backgroundCanvas.setOrientation(SubHdCanvas.Orientation.LEFT_RIGHT);
      } else if (colorStyle == 2) {
        backgroundCanvas.setGradientMode(SubHdCanvas.GradientMode.LINEAR_GRADIENT);
        backgroundCanvas.setOrientation(SubHdCanvas.Orientation.TOP_BOTTOM);
      } else if (colorStyle == 3) {
        backgroundCanvas.setGradientMode(SubHdCanvas.GradientMode.RADIAL_GRADIENT);
      } else {
        backgroundCanvas.setImageBgColor(new int[]{backgroundColors[0]});
        backgroundCanvas.setGradientMode(SubHdCanvas.GradientMode.LINEAR_GRADIENT);
        backgroundCanvas.setOrientation(SubHdCanvas.Orientation.TOP_BOTTOM);
      }
    }
    // 背景图片
    if (backgroundImgPath != null && !backgroundImgPath.equals("")) {
      byte[] backgroundBytes = AssetLoader.loadPatternImage(getActivity(), backgroundImgPath);
      backgroundCanvas.setImageByte(backgroundBytes);
      backgroundCanvas.setImageTileMode(Shader.TileMode.REPEAT);
    }

    subHdList.add(backgroundCanvas);

    List<PathMaskLayout> pathMasks = new ArrayList<>();
    List<ImageView> stickers = new ArrayList<>();
    ImageView watermarkImage = null;

    // Sorts children by type. The watermark and the background view are matched by identity before
    // the type checks because both are also ImageViews. Image views without a drawable are
    // dropped.
    for (int i = 0; i < container.getChildCount(); i++) {
      View child = container.getChildAt(i);
      if (child == null) {
        continue;
      }

      if (watermarkView != null && child.equals(watermarkView)) {
        watermarkImage = watermarkView;
        continue;
      }

      if (backgroundView != null && child.equals(backgroundView)) {
        continue;
      }

      if (child instanceof PathMaskLayout) {
        pathMasks.add((PathMaskLayout) child);
        continue;
      }

      if (child instanceof ImageView) {
        ImageView imageView = (ImageView) child;
        if (imageView.getDrawable() != null) {
          stickers.add(imageView);
        }
        continue;
      }
    }

    // 蒙层图
    int pathMaskSize = pathMasks.size();
    // Each mask exports its view box and padding, the piece's displayed image rect, rotation and
    // alpha, and the photo path. It also exports the SVG in template units with DST_IN as the
    // blend mode.
    for (int i = 0; i < pathMaskSize; i++) {
      PathMaskLayout pathMaskLayout = pathMasks.get(i);
      PuzzlePieceView pieceView =
          (PuzzlePieceView) pathMaskLayout.getChildAt(0);
      if (pathMaskLayout == null) {
        continue;
      }

      SubHdCanvas subHdCanvas = new SubHdCanvas();
      // 视图容器的位置和大小
      subHdCanvas.setCanvasLTRB(new Rect(pathMaskLayout.getLeft(),
          pathMaskLayout.getTop(), pathMaskLayout.getRight(),
          pathMaskLayout.getBottom()));
      // 视图容器间距
      subHdCanvas.setCanvasPaddings(new Rect(
          pathMaskLayout.getPaddingLeft(), pathMaskLayout.getPaddingTop(),
          pathMaskLayout.getPaddingRight(), pathMaskLayout.getPaddingBottom()));
      // 图片的位置和大小
      subHdCanvas.setImageLTRB(SubHdCanvas.getImageDisplayRect(pieceView));
      // 图片旋转角度
      subHdCanvas.setImageAngle(SubHdCanvas.getImageRotationAngle(pieceView));
      // 图片透明度
      subHdCanvas.setImageAlpha(pieceView.getAlpha());
      // 图片路径
      subHdCanvas.setImagePath((String) pieceView.getTag());
      // 图片后期处理
      subHdCanvas.setPostProcess(1);
      // 蒙层路径
      subHdCanvas.setSvgString((String) pathMaskLayout.getTag());
      // 矢量图位置
      subHdCanvas.setSvgLTRB(new RectF(0, 0, canvasWidth,
          canvasHeight));
      // 矢量图画布宽度
      subHdCanvas.setSvgCanvasWidth(poster.getCanvas_width());
      // 矢量图画布高度
      subHdCanvas.setSvgCanvasHeight(poster.getCanvas_height());
      // 混合模式
      subHdCanvas.setPorterDuffMode(PorterDuff.Mode.DST_IN);

      subHdList.add(subHdCanvas);
    }

    // 贴纸
    for (int i = 0; i < stickers.size(); i++) {
      ImageView sticker = stickers.get(i);
      if (sticker == null) {
        continue;
      }

      SubHdCanvas subHdCanvas = new SubHdCanvas();
      // 视图容器的位置和大小
      subHdCanvas.setCanvasLTRB(new Rect(sticker.getLeft(),
          sticker.getTop(), sticker.getRight(),
          sticker.getBottom()));
      // 视图容器间距
      subHdCanvas.setCanvasPaddings(new Rect(
          sticker.getPaddingLeft(), sticker.getPaddingTop(),
          sticker.getPaddingRight(), sticker.getPaddingBottom()));
      // 图片的位置和大小
      subHdCanvas.setImageLTRB(SubHdCanvas.getImageDisplayRect(sticker));
      // 图片旋转角度
      subHdCanvas.setImageAngle(0);
      // 图片透明度
      subHdCanvas.setImageAlpha(1);
      // 图片路径
      String stickerPath = saveBitmapToFile((Bitmap) sticker.getTag());
      subHdCanvas.setImagePath(stickerPath);
      // 图片后期处理
      subHdCanvas.setPostProcess(0);
      subHdList.add(subHdCanvas);
    }

    // 文字
    if (textLayer != null && textLayer.getTextBeanList() != null &&
        !textLayer.getTextBeanList().isEmpty()) {
      SubHdCanvas textCanvas = new SubHdCanvas();
      textCanvas.setCanvasLTRB(new Rect(0, 0,
          (int) poster.getCanvas_width(),
          (int) poster.getCanvas_height()));
      textCanvas.setCanvasPaddings(new Rect(0, 0, 0, 0));
      textCanvas.setImageLTRB(new RectF(0, 0, 0, 0));
      textCanvas.setImageAngle(0);
      textCanvas.setImageAlpha(1);
      textCanvas.setPostProcess(0);
      textCanvas.setHdTextInfos(PosterTextRenderer.toHdTextInfoList(
          textLayer.getTextBeanList()));
      subHdList.add(textCanvas);
    }

    // 水印
    if (watermarkImage != null) {
      Bitmap watermarkBitmap = (Bitmap) watermarkImage.getTag();
      if (watermarkBitmap != null) {
        SubHdCanvas subHdCanvas = new SubHdCanvas();
        subHdCanvas.setCanvasLTRB(new Rect(watermarkImage.getLeft(),
            watermarkImage.getTop(), watermarkImage.getRight(),
            watermarkImage.getBottom()));
        subHdCanvas.setCanvasPaddings(new Rect(
            watermarkImage.getPaddingLeft(), watermarkImage.getPaddingTop(),
            watermarkImage.getPaddingRight(),
            watermarkImage.getPaddingBottom()));
        subHdCanvas.setImageLTRB(new RectF(0, 0, watermarkImage.getWidth(),
            watermarkImage.getHeight()));
        subHdCanvas.setImageAngle(0);
        subHdCanvas.setImageAlpha(1);
        byte[] imageData = bitmapToBytes(watermarkBitmap);
        subHdCanvas.setImageByte(imageData);
        subHdCanvas.setPostProcess(0);
        subHdList.add(subHdCanvas);
      }
    }
    hdCanvas.setSubHdList(subHdList);

    return hdCanvas;
  }

  /**
   * PNG is lossless, so the quality value of 100 has no effect on the bytes.
   */
  private static byte[] bitmapToBytes(Bitmap bitmap) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    return baos.toByteArray();
  }

  /**
   * Writes a bitmap into the poster cache folder under a name built from its hash code, so the
   * same bitmap object maps to the same file across exports. A write failure is ignored and the
   * path is still returned; clearPosterCache removes this folder.
   */
  private String saveBitmapToFile(Bitmap bitmap) {
    String cacheDir = StorageUtil.getCachePath(getActivity());
    cacheDir += "/poster";
    File folder = new File(cacheDir);
    folder.mkdirs();
    String finalFilePath = cacheDir + "/" + bitmap.hashCode() + ".png";
    try {
      FileOutputStream fileOutputStream = new FileOutputStream(finalFilePath);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
      fileOutputStream.close();
    } catch (IOException ignored) {
    }
    return finalFilePath;
  }

  /**
   * Deletes the folder that saveBitmapToFile writes to; any error is swallowed.
   */
  public final void clearPosterCache() {
    try {
      FileUtil.deleteRecursive(StorageUtil.getCachePath(getActivity())
          + "/poster");
    } catch (Exception ignored) {
    }
  }

  /**
   * Decodes from the file path if one is given, otherwise from the bytes, subsampled so the longer
   * side lands near minEdge; with neither it returns null.
   */
  private static Bitmap decodeSampled(final String pathName, final byte[] data,
      float minEdge) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = calcInSampleSize(pathName, data, minEdge);
    if (pathName != null) {
      return BitmapFactory.decodeFile(pathName, options);
    } else if (data != null) {
      return BitmapFactory.decodeByteArray(data, 0, data.length,
          options);
    } else {
      return null;
    }
  }

  /**
   * Reads only the image bounds and divides the longer side by minEdge, truncating the result. A
   * 4000x3000 photo with minEdge 540 gives 7. BitmapFactory rounds a sample size down to a power
   * of two, so the photo decodes at 1/4, which is 1000x750. A result of 0 or 1 decodes at full
   * size.
   */
  private static int calcInSampleSize(String pathName, byte[] rawData,
      float minEdge) {
    BitmapFactory.Options options;
    try {
      options = new BitmapFactory.Options();
    } catch (OutOfMemoryError ignored) {
      return 1;
    } catch (Exception e) {
      return 1;
    }
    options.inJustDecodeBounds = true;
    if (pathName != null) {
      BitmapFactory.decodeFile(pathName, options);
    } else if (rawData != null) {
      BitmapFactory.decodeByteArray(rawData, 0, rawData.length,
          options);
    }
    int width = options.outWidth;
    int height = options.outHeight;
    int sampledSize;
    if (width >= height) {
      sampledSize = (int) (width / minEdge);
    } else {
      sampledSize = (int) (height / minEdge);
    }

    return sampledSize;
  }

  /**
   * Adds a missing # to the background colours and to each text bean's colours, background
   * colours, stroke colour and shadow colour, editing the lists in place. With no text list it
   * stops after the background colours.
   */
  private static void normalizePoster(Poster poster) {
    if (poster == null) {
      return;
    }

    List<String> backgroundColor = poster.getBackground_color();
    if (backgroundColor != null) {
      int length = backgroundColor.size();
      for (int i = 0; i < length; i++) {
        String originColor = backgroundColor.get(i);
        String targetColor = normalizeColor(originColor);
        backgroundColor.set(i, targetColor);
      }
      poster.setBackground_color(backgroundColor);
    }

    List<Poster.PosterTextBean> posterTextBeans = poster.getPoster_text();
    if (posterTextBeans == null) {
      return;
    }
    int length = posterTextBeans.size();
    for (int i = 0; i < length; i++) {
      Poster.PosterTextBean textBean = posterTextBeans.get(i);
      if (textBean == null) {
        continue;
      }
      List<String> color = textBean.getColor();
      if (color != null) {
        int colorSize = color.size();
        for (int j = 0; j < colorSize; j++) {
          String originColor = color.get(j);
          String targetColor = normalizeColor(originColor);
          color.set(j, targetColor);
        }
      }
      textBean.setColor(color);

      List<String> textBackgroundColor = textBean.getBackground_color();
      if (textBackgroundColor != null) {
        int backgroundColorSize = textBackgroundColor.size();
        for (int j = 0; j < backgroundColorSize; j++) {
          String originColor = textBackgroundColor.get(j);
          String targetColor = normalizeColor(originColor);
          textBackgroundColor.set(j, targetColor);
        }
      }
      textBean.setBackground_color(textBackgroundColor);

      String strokeColor = textBean.getStroke_color();
      if (strokeColor != null) {
        String targetColor = normalizeColor(strokeColor);
        textBean.setStroke_color(targetColor);
      }
      String shadowColor = textBean.getShadow_color();
      if (shadowColor != null) {
        String targetColor = normalizeColor(shadowColor);
        textBean.setShadow_color(targetColor);
      }
      posterTextBeans.set(i, textBean);
    }
    poster.setPoster_text(posterTextBeans);
  }

  /**
   * Prefixes # when it is absent, so ff8800 becomes #ff8800. Null, empty and any string already
   * containing # are returned unchanged.
   */
  private static String normalizeColor(String color) {
    if (TextUtils.isEmpty(color)) {
      return color;
    }
    if (color.contains("#")) {
      return color;
    }
    return "#" + color;
  }
}
