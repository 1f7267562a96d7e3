/*
 * Lets the user browse photo albums in a grid, pick photos and hand the chosen paths to the next
 * editing screen, with behaviour switched by the mode field. Mode 0 builds collage layout previews
 * from the picked bitmaps, modes 2 and 3 show a strip of picked photos with a confirm button for
 * the poster and long picture editors, and a set pathListener turns any tap into a single path
 * callback. Every mode shares one insertion-ordered map from Photo to its decoded Bitmap. The map
 * is checked again for deleted files on each resume. mode must be set before the view is created,
 * because initViews picks adapters from it. A poster arrives through setPoster or an EventBus
 * event and sets the photo limit from its url.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;
import com.belribex.pins.api.entity.PinsPosterResult;
import com.belribex.pins.hd.HdCanvasJson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is subscribed to EventBus from onViewCreated until onDestroyView, so poster events
 * only reach it while its views exist.
 */
public class PhotoPickerFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG3 = "avt";
    FrameLayout pickerContainer;
    RecyclerView selectedList;
    RecyclerView photoGrid;
    RecyclerView directoryList;
    Button confirmButton;
    TextView hintText;
    TextView albumTitle;
    ImageView arrowImage;
    ImageView previewImage;
    TextView clearText;
    /**
     * When non-null, picking a photo reports its path at once instead of adding it to the
     * selection.
     */
    public OnPathChosenListener pathListener;
    /**
     * Passed unchanged to CutpasteActivity.startLayout by openLayout; it stays false in this
     * class.
     */
    private boolean isLongPic = false;

    private PhotoPickerAdapter photoAdapter;
    private PhotoDirectoryAdapter directoryAdapter;
    private CanvasPreviewAdapter layoutAdapter;

    /**
     * Insertion order is kept, so paths and bitmaps come out in the order the user picked them.
     * The map is null until the first add or a clearSelection.
     */
    private LinkedHashMap<Photo, Bitmap> selectedPhotos;
    /**
     * Written by LayoutLoadTask on its background thread and read in its onPostExecute step.
     */
    private List<HdCanvasJson> canvasLayouts;
    private SelectedPhotoAdapter selectedAdapter;
    /**
     * 0 is layout mode, 2 poster mode and 3 long picture mode; any other value leaves both
     * selection adapters null, and picks are then ignored.
     */
    public int mode = 0;
    /**
     * Photo limit for poster mode, parsed from the poster url by setPoster; it stays 0 until a
     * poster is set.
     */
    private int maxCount;
    private PinsPosterResult.PosterBean poster;
    private String posterPath;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(com.cameras.pintucam.R.layout.ba, parent, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // Order matters: initViews creates the adapters that initData wires listeners onto, and
        // applyTopMargin needs selectedList.
        initViews(view);
        initData();
        applyTopMargin();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 这里需要检查图片是否存在, 如果不存在需要去掉
        if (null != selectedPhotos && !selectedPhotos.isEmpty()) {
            Set<Photo> all = selectedPhotos.keySet();
            List<Photo> not_exist_list = null;
            for (Photo p : all) {
                if (null == p) {
                    continue;
                }
                String photo_path = p.getPath();
                // The last argument is false here, while the grid listener passes true when a
                // photo is first picked.
                if (!ImageFileValidator.checkAndToast(getActivity(), photo_path, false)) {
                    if(null == not_exist_list) {
                        not_exist_list = new ArrayList<>();
                    }
                    // Missing photos are gathered first and removed after the loop, because
                    // removing keys from the map while iterating its keySet would throw
                    // ConcurrentModificationException.
                    not_exist_list.add(p);
                    continue;
                }
            }

            // now, remove the not exist bitmap
            if(null != not_exist_list) {
                for(Photo p : not_exist_list) {
                    // Each missing photo is dropped from the map, from the grid's marks and, in
                    // modes 2 and 3, from the strip, and the hint is restored once nothing is
                    // left.
                    updateSelectedPhotos(p, true);

                    if (selectedPhotos.size() == 0) {
                        hintText.setVisibility(View.VISIBLE);
                        selectedList.setVisibility(View.INVISIBLE);
                        clearText.setVisibility(View.INVISIBLE);
                    }

                    if (photoAdapter != null) {
                        photoAdapter.removeSelection(p);
                    }
                    if (selectedAdapter != null) {
                        selectedAdapter.removePhoto(p);
                        if (selectedAdapter.getItemCount() == 0) {
                            hintText.setVisibility(View.VISIBLE);
                            selectedList.setVisibility(View.INVISIBLE);
                            confirmButton.setVisibility(View.INVISIBLE);
                            clearText.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Only layout mode rebuilds the previews; refreshLayouts does nothing when every
                // photo has been removed.
                if (mode == 0) {
                    refreshLayouts();
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected final void initViews(View view) {
        pickerContainer = (FrameLayout) view.findViewById(com.cameras.pintucam.R.id.b6);
        photoGrid = (RecyclerView) view.findViewById(com.cameras.pintucam.R.id.g8);
        hintText = (TextView) view.findViewById(com.cameras.pintucam.R.id.c_);
        confirmButton = (Button) view.findViewById(com.cameras.pintucam.R.id.an);
        previewImage = (ImageView) view.findViewById(com.cameras.pintucam.R.id.dt);
        selectedList = (RecyclerView) view.findViewById(com.cameras.pintucam.R.id.g9);
        directoryList = (RecyclerView) view.findViewById(com.cameras.pintucam.R.id.a1);
        albumTitle = (TextView) view.findViewById(com.cameras.pintucam.R.id.a2);
        arrowImage = (ImageView) view.findViewById(com.cameras.pintucam.R.id.fq);
        clearText = (TextView) view.findViewById(com.cameras.pintucam.R.id.ie);
        clearText.setOnClickListener(this);

        view.findViewById(com.cameras.pintucam.R.id.d3).setOnClickListener(this);
        view.findViewById(com.cameras.pintucam.R.id.a3).setOnClickListener(this);
        view.findViewById(com.cameras.pintucam.R.id.an).setOnClickListener(this);

        // Must run before any photo is picked, since screenWidth is the target width for decoding
        // picked bitmaps.
        readScreenSize(getActivity());

        photoAdapter = new PhotoPickerAdapter(getActivity());

        directoryAdapter = new PhotoDirectoryAdapter(getActivity());

        // 初始化 画廊列表部件
        photoGrid.setAdapter(photoAdapter);
        // 初始化 画廊列表样式
        final int numColumns = getResources().getInteger(com.cameras.pintucam.R.integer.q);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), numColumns);

        photoGrid.setLayoutManager(layoutManager);
        final int spacingSize = getResources().getDimensionPixelSize(com.cameras.pintucam.R.dimen.dt);
        // This boolean resource picks both the grid's spacing decoration and where the album list
        // is anchored.
        final boolean reverseLayout = getResources().getBoolean(com.cameras.pintucam.R.bool.f);
        if (reverseLayout) {
            photoGrid.addItemDecoration(new GridSpacingItemDecoration(numColumns, spacingSize));
        } else {
            photoGrid.addItemDecoration(new SpacingItemDecoration(spacingSize, numColumns));
        }

        // 初始化 相册列表部件
        directoryList.setAdapter(directoryAdapter);
        // 初始化 相册列表样式
        directoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
        directoryList.addItemDecoration(new DividerItemDecoration(getContext()));
        // 按屏幕配置决定相册列表的位置
        final ViewGroup.LayoutParams layoutParams = directoryList.getLayoutParams();
        // The cast requires the album list's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        final RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        if (reverseLayout) {
            relativeLayoutParams.addRule(RelativeLayout.BELOW, -1);
        } else {
            relativeLayoutParams.addRule(RelativeLayout.BELOW, pickerContainer.getId());
        }

        // Layout mode gets a horizontal strip of layout previews and leaves selectedAdapter null;
        // modes 2 and 3 get a strip of picked photos and leave layoutAdapter null.
        if (mode == 0) {
            final int canvasHeight = getResources().getDimensionPixelSize(com.cameras.pintucam.R.dimen.dy);
            layoutAdapter = new CanvasPreviewAdapter(getActivity(), canvasHeight);
            selectedList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false));
            selectedList.setAdapter(layoutAdapter);

            final int itemSpacing = getResources().getDimensionPixelSize(com.cameras.pintucam.R.dimen.dx);
            selectedList.addItemDecoration(new SpacingItemDecoration(itemSpacing, 0));
            layoutAdapter.showSelection = false;
        } else if ((mode == 3) || (mode == 2)) {
            selectedAdapter = new SelectedPhotoAdapter(getActivity());
            selectedList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false));
            selectedList.setAdapter(selectedAdapter);
            // Removing a photo from the strip also removes it from the map and unmarks it in the
            // grid, so all three stay in step.
            selectedAdapter.removeListener = new SelectedPhotoAdapter.OnPhotoRemovedListener() {
                @Override
                public void onPhotoRemoved(Photo photo) {
                    updateSelectedPhotos(photo, true);
                    photoAdapter.removeSelection(photo);

                    if (((mode == 3) || (mode == 2)) && selectedAdapter.getItemCount() == 0) {
                        hintText.setVisibility(View.VISIBLE);
                        selectedList.setVisibility(View.INVISIBLE);
                        confirmButton.setVisibility(View.INVISIBLE);
                        clearText.setVisibility(View.INVISIBLE);
                    }
                }
            };
        }
        photoAdapter.listener = new PhotoPickerAdapter.SelectionListener() {
            @Override
            public void onPhotoChecked(Photo photo, boolean selected) {
                String photo_path = photo.getPath();
                // A photo whose file fails validation is not passed on, so it never enters the
                // selection.
                if (!ImageFileValidator.checkAndToast(getActivity(), photo_path, true)) {
                    return;
                }

                PhotoPickerFragment.this.onPhotoChecked(photo, selected);
            }

            @Override
            public void onMaxReached() {
                PhotoPickerFragment.this.showLimitReached();
            }
        };

        directoryAdapter.listener = new PhotoDirectoryAdapter.OnDirectoryClickListener() {
            @Override
            public void onItemClick(PhotoDirectory directory, int position) {
                // Choosing an album replaces the grid contents and closes the album list.
                photoAdapter.setPhotos(directory.getPhotos());
                toggleDirectoryList();
                if (position == 0) {
                    albumTitle.setText(directory.getName());
                } else {
                    albumTitle.setText(directory.getName());
                }
            }
        };

        // Gives the confirm button a rounded left-to-right gradient background with a 48 corner
        // radius.
        DrawableFactory.gradientBuilder()
                .setCornerRadius(getContext(), 48.0f)
                .setGradient(GradientDrawable.Orientation.LEFT_RIGHT, ColorCompat.getColor(getActivity(), com.cameras.pintucam.R.color.b5), ColorCompat.getColor(getActivity(), com.cameras.pintucam.R.color.b6))
                .applyTo(confirmButton);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.cameras.pintucam.R.id.a3) {
            toggleDirectoryList();
        } else if (id == com.cameras.pintucam.R.id.an) {
            finishSelection();
        } else if (id == com.cameras.pintucam.R.id.d3) {
            getActivity().onBackPressed();
        } else if (id == com.cameras.pintucam.R.id.ie) {
            clearSelection();
        }
    }

    /**
     * A set pathListener takes precedence over the mode: the grid mark is undone at once and only
     * the path is reported. isNew is true when the grid marked the photo, false when it unmarked
     * it.
     */
    private void onPhotoChecked(Photo photo, boolean isNew) {
        if (this.pathListener != null) {
            photoAdapter.removeSelection(photo);
            pathListener.onPathChosen(photo.getPath());
        } else {
            if (mode == 0) {
                toggleInLayoutMode(photo, isNew);
            } else if (mode == 3) {
                toggleInLongPicMode(photo, isNew);
            } else if (mode == 2) {
                toggleInPosterMode(photo, isNew);
            }
        }
    }

    /**
     * Does nothing unless selectedAdapter exists, which is only in modes 2 and 3. A new photo is
     * decoded into the map, appended to the strip, and the strip scrolls to its last item.
     */
    private void toggleInLongPicMode(Photo photo, boolean isNew) {
        if (selectedAdapter != null) {
            if (isNew) {
                updateSelectedPhotos(photo, false);
                selectedAdapter.addPhoto(photo);

                hintText.setVisibility(View.INVISIBLE);
                selectedList.setVisibility(View.VISIBLE);
                clearText.setVisibility(View.VISIBLE);
                selectedList.scrollToPosition(selectedAdapter.getItemCount() - 1);
            } else {
                updateSelectedPhotos(photo, true);
                selectedAdapter.removePhoto(photo);

                if (selectedAdapter.getItemCount() == 0) {
                    hintText.setVisibility(View.VISIBLE);
                    selectedList.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    clearText.setVisibility(View.INVISIBLE);
                }
            }
            // The confirm button follows the map size after the change: shown for one or more
            // photos, hidden for none.
            if (null != selectedPhotos && selectedPhotos.size() > 0) {
                confirmButton.setVisibility(View.VISIBLE);

            } else {
                confirmButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Layout mode has no photo strip. Every add or remove reloads the layout previews for the new
     * photo count.
     */
    private void toggleInLayoutMode(Photo photo, boolean isNew) {
        if (isNew) {
            updateSelectedPhotos(photo, false);
            hintText.setVisibility(View.INVISIBLE);
            selectedList.setVisibility(View.VISIBLE);
            clearText.setVisibility(View.VISIBLE);
        } else {
            updateSelectedPhotos(photo, true);
            if (selectedPhotos.size() == 0) {
                hintText.setVisibility(View.VISIBLE);
                selectedList.setVisibility(View.INVISIBLE);
                clearText.setVisibility(View.INVISIBLE);
            }
        }
        refreshLayouts();
    }

    /**
     * Same add and remove steps as long picture mode, followed by a limit check.
     */
    private void toggleInPosterMode(Photo photo, boolean isNew) {
        if (selectedAdapter != null) {
            if (isNew) {
                updateSelectedPhotos(photo, false);
                selectedAdapter.addPhoto(photo);

                hintText.setVisibility(View.INVISIBLE);
                selectedList.setVisibility(View.VISIBLE);
                clearText.setVisibility(View.VISIBLE);
                selectedList.scrollToPosition(selectedAdapter.getItemCount() - 1);
            } else {
                updateSelectedPhotos(photo, true);
                selectedAdapter.removePhoto(photo);

                if (selectedAdapter.getItemCount() == 0) {
                    hintText.setVisibility(View.VISIBLE);
                    selectedList.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    clearText.setVisibility(View.INVISIBLE);
                }
            }
            if (null != selectedPhotos && selectedPhotos.size() > 0) {
                confirmButton.setVisibility(View.VISIBLE);

            } else {
                confirmButton.setVisibility(View.INVISIBLE);
            }
        }

        // The limit is checked after the photo is added, so the newest photo is rolled back from
        // the map, grid and strip. Example: with maxCount 3, a fourth pick makes the size 4, which
        // is above 3, so it is undone and a toast shows the limit. While maxCount is 0 every pick
        // is rolled back this way.
        if (null != selectedPhotos && selectedPhotos.size() > maxCount) {
            updateSelectedPhotos(photo, true);
            photoAdapter.removeSelection(photo);
            selectedAdapter.removePhoto(photo);
            String info = getString(com.cameras.pintucam.R.string.c3) + String.valueOf(maxCount) + getString(com.cameras.pintucam.R.string.c2);
            Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
        }
    }

    private void showLimitReached() {
        Toast.makeText(getActivity(), com.cameras.pintucam.R.string.c4, Toast.LENGTH_SHORT).show();
    }

    private int screenWidth;
    private int screenHeight;

    /**
     * Reads the display size through the deprecated Display getters and falls back to the resource
     * DisplayMetrics if that throws.
     */
    @SuppressWarnings("deprecation")
    private void readScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        try {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }

    /**
     * Adding a photo already in the map and removing one not in it both do nothing, so a photo is
     * never decoded twice. Decoding runs on the calling thread and stores the first bitmap
     * returned for the single path.
     */
    private void updateSelectedPhotos(Photo photo, boolean toRemove) {
        if (selectedPhotos == null) {
            selectedPhotos = new LinkedHashMap<>();
        }
        if (toRemove) {
            if (selectedPhotos.containsKey(photo)) {
                selectedPhotos.remove(photo);
            }
        } else {
            if (!selectedPhotos.containsKey(photo)) {
                List<String> paths = new ArrayList<>();
                paths.add(photo.getPath());
                List<Bitmap> bitmaps = CanvasPreviewAdapter.decodeBitmaps(paths, screenWidth);
                selectedPhotos.put(photo, bitmaps.get(0));
            }
        }
    }

    /**
     * The count is the number of non-null bitmaps, not the map size. Example: three photos with
     * one failed decode asks for layouts of 2.
     */
    private void refreshLayouts() {
        if (null != selectedPhotos && !selectedPhotos.isEmpty()) {
            loadLayouts(getSelectedBitmaps().size());
        }
    }

    private void loadLayouts(int photoCount) {
        // A new task is created each time because an AsyncTask can run only once. Several may be
        // in flight, and each checks the current count when it finishes.
        final LayoutLoadTask task = new LayoutLoadTask();
        task.execute(photoCount);
    }

    private List<HdCanvasJson> loadLayoutJson(String layoutName) {
        // Layouts for N photos come from the asset named "layout_N".
        final String json = AssetLoader.loadLayout(getActivity(), layoutName);
        return parseLayoutJson(json);
    }

    private static List<HdCanvasJson> parseLayoutJson(String json) {
        final Gson gson = new Gson();
        // The TypeToken keeps the generic List type, which erasure would otherwise lose, so Gson
        // builds HdCanvasJson elements. A null json string makes Gson return null.
        final Type type = (new TypeToken<List<HdCanvasJson>>() {
        }).getType();
        return gson.fromJson(json, type);
    }

    /**
     * Returns an empty list when nothing has been picked yet; the paths follow pick order.
     */
    private ArrayList<String> getSelectedPaths() {
        final ArrayList<String> targetPaths = new ArrayList<>();
        if (null != selectedPhotos) {
            Set<Map.Entry<Photo, Bitmap>> all = selectedPhotos.entrySet();
            for (Map.Entry<Photo, Bitmap> e : all) {
                Photo photo = e.getKey();
                if (null != photo) {
                    targetPaths.add(photo.getPath());
                }
            }
        }
        return targetPaths;
    }

    /**
     * Unlike getSelectedPaths, this reads the map without a null check.
     */
    private ArrayList<Photo> getSelectedPhotos() {
        ArrayList<Photo> targetPhotos = new ArrayList<>();
        Set<Map.Entry<Photo, Bitmap>> all = selectedPhotos.entrySet();
        for (Map.Entry<Photo, Bitmap> e : all) {
            Photo photo = e.getKey();
            if (null != photo) {
                targetPhotos.add(photo);
            }
        }
        return targetPhotos;
    }

    /**
     * Photos whose bitmap is null are skipped, so the result can be shorter than the map.
     */
    private List<Bitmap> getSelectedBitmaps() {
        final List<Bitmap> targetBitmaps = new ArrayList<>();
        Set<Map.Entry<Photo, Bitmap>> all = selectedPhotos.entrySet();
        for (Map.Entry<Photo, Bitmap> e : all) {
            Bitmap bitmap = e.getValue();
            if (null != bitmap) {
                targetBitmaps.add(bitmap);
            }
        }
        return targetBitmaps;
    }

    @Override
    protected final void initData() {
        // Only layout mode has layoutAdapter, so the layout click handling exists only there.
        if (layoutAdapter != null) {
            layoutAdapter.listener = new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Unlock state is refreshed before it is read, so a purchase made since the
                    // list was built is taken into account.
                    layoutAdapter.refreshUnlockState();

                    final HdCanvasJson layout = (HdCanvasJson) layoutAdapter.getItem(position);
                    final int cost = layout.getLock();
                    // A layout with a nonzero lock value opens the payment screen unless the
                    // adapter reports it unlocked; otherwise it is opened with the current photos.
                    if (cost != 0 && !layoutAdapter.unlocked) {
                        AnalyticsHelper.reportEvent(getActivity(), "pro_introduction", "从布局");
                        PaymentActivity.launch(getActivity(), "从布局");
                    } else {
                        openLayout(position);
                    }
                }
            };
        }
        PhotoDirectoryLoader.loadPhotoDirectories(getHostActivity(), new PhotoDirectoryLoader.DirectoryCallback() {
            @Override
            public void onDirectoriesLoaded(List<PhotoDirectory> directories) {
                // The first album returned is shown in the grid and named in the title, so the
                // callback expects at least one directory.
                directoryAdapter.setDirectories(directories);
                photoAdapter.setPhotos(directories.get(0).getPhotos());
                albumTitle.setText(directories.get(0).getName());
            }
        });
    }

    /**
     * Both branches cast selectedList's params to FrameLayout.LayoutParams, so its parent must be
     * a FrameLayout.
     */
    private void applyTopMargin() {
        if (mode == 0) {
            pickerContainer.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lyt = (FrameLayout.LayoutParams) selectedList.getLayoutParams();
            lyt.topMargin = getResources().getDimensionPixelSize(com.cameras.pintucam.R.dimen.dz);
            selectedList.setLayoutParams(lyt);
        }
        if ((mode == 3) || (mode == 2)) {
            pickerContainer.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lyt = (FrameLayout.LayoutParams) selectedList.getLayoutParams();
            lyt.topMargin = DensityUtil.dpToPx(getActivity(), 9.0f);
            selectedList.setLayoutParams(lyt);
            if (mode == 3) {
                // The long picture hint puts the fixed text "9" between its strings, while the
                // poster hint uses maxCount.
                String info = getString(com.cameras.pintucam.R.string.c0) + getString(com.cameras.pintucam.R.string.c6) + "9" + getString(com.cameras.pintucam.R.string.c5);
                hintText.setText(info);
            } else if (mode == 2) {
                // maxCount is 0 here unless setPoster ran before the view was created; a later
                // setPoster rewrites this hint.
                String info = getString(com.cameras.pintucam.R.string.c6) + String.valueOf(maxCount) + getString(com.cameras.pintucam.R.string.c5);
                hintText.setText(info);
            }
        }
    }

    /**
     * Lets the host ask the layout previews to re-read the unlock state; it does nothing outside
     * layout mode.
     */
    public final void notifyLayoutChanged() {
        if (layoutAdapter != null) {
            layoutAdapter.refreshUnlockState();
        }
    }

    /**
     * position is the index of the chosen layout in layoutAdapter. The paths are sent in pick
     * order.
     */
    public final void openLayout(int position) {
        final ArrayList<String> paths = getSelectedPaths();
        AnalyticsHelper.reportEvent(getActivity(), "select_album_finish", (paths.size()) + "");
        CutpasteActivity.startLayout(getActivity(), paths, isLongPic, position);
    }

    public void clearSelection() {
        // The grid is cleared from the current map before the map is replaced; doing it afterwards
        // would leave the old marks in place.
        photoAdapter.clearSelections(getSelectedPhotos());
        if (null != selectedAdapter) {
            selectedAdapter.clearPhotos();
        }
        selectedPhotos = new LinkedHashMap<>();
        hintText.setVisibility(View.VISIBLE);
        selectedList.setVisibility(View.INVISIBLE);
        confirmButton.setVisibility(View.INVISIBLE);
        clearText.setVisibility(View.INVISIBLE);

        // The layout preview strip is hidden but its adapter data is left as it was.
        previewImage.setImageResource(0);
        previewImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The list's current visibility decides the direction. The arrow turns 0 to 180 degrees on
     * opening and 180 to 360 on closing, and fillAfter keeps the final angle, so it ends upright
     * again.
     */
    final void toggleDirectoryList() {
        if (directoryList.getVisibility() == View.VISIBLE) {
            Animation anim_out = AnimationUtils.loadAnimation(getActivity(), com.cameras.pintucam.R.anim.x);
            directoryList.startAnimation(anim_out);
            directoryList.setVisibility(View.INVISIBLE);

            RotateAnimation rotateAnimation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(200);
            rotateAnimation.setFillAfter(true);
            arrowImage.startAnimation(rotateAnimation);
        } else {
            directoryList.setVisibility(View.VISIBLE);
            // 动画
            Animation anim_in = AnimationUtils.loadAnimation(getActivity(), com.cameras.pintucam.R.anim.q);
            directoryList.startAnimation(anim_in);

            RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(200);
            rotateAnimation.setFillAfter(true);
            arrowImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * Only modes 2 and 3 go on to an editor. Mode 2 does nothing further without a poster; other
     * modes only report the count.
     */
    private void finishSelection() {
        final ArrayList<String> paths = getSelectedPaths();
        AnalyticsHelper.reportEvent(getActivity(), "select_album_finish", (paths.size()) + "");
        if (mode == 3) {
            AnalyticsHelper.reportEvent(getActivity(), "select_longpic_finish", (paths.size()) + "");
            CutpasteActivity.startLongPic(getActivity(), paths);
        } else if (mode == 2) {
            if (null != poster) {
                CutpasteActivity.startPoster(getActivity(), paths, poster);
            }
        }
    }

    public final void setPoster(PinsPosterResult.PosterBean bean) {
        this.poster = bean;
        // maxCount is reset first, so a url without a usable digit leaves the limit at 0.
        if (null != poster) {
            maxCount = 0;
            String url = poster.getUrl();
            if (null != url) {
                // the first character after the last '/' of the url is the photo count
                int index = url.lastIndexOf("/");
                // At least two characters must follow the last '/'. Example: for "a/3.png" the
                // index is 1, the length is 7 and 1 < 5, so substring(2, 3) gives "3" and maxCount
                // becomes 3. A non-digit character throws NumberFormatException, which is caught
                // and leaves maxCount at 0.
                if (index > 0 && index < url.length() - 2) {
                    String numStr = url.substring(index + 1, index + 2);
                    try {
                        maxCount = Integer.parseInt(numStr);
                        if (mode == 2) {
                            String info = getString(com.cameras.pintucam.R.string.c6) + String.valueOf(maxCount) + getString(com.cameras.pintucam.R.string.c5);
                            hintText.setText(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            posterPath = getPosterLocalPath(bean);
        }
    }

    /**
     * Returns the local file path only if both url and md5 are present, the file exists and its
     * MD5 equals the expected one; otherwise it returns null.
     */
    private static String getPosterLocalPath(PinsPosterResult.PosterBean bean) {
        // check poster is exist, and valid
        String url = bean.getUrl();
        String md5 = bean.getMd5();
        if (null == url || null == md5) {
            return null;
        }
        int index = url.lastIndexOf("/");
        if (index <= 0 || index >= url.length()) {
            return null;
        }
        // The name keeps its leading '/', so it joins straight onto the directory path. Example:
        // "a/b.png" gives "/b.png".
        String fileName = url.substring(index, url.length());
        final String target = AppDirs.getPosterDir(PinsApplication.instance).getAbsolutePath() + fileName;
        File file = new File(target);
        if (file.exists()) {
            String poster_md5 = CryptoHelper.md5(file);
            if (null != poster_md5 && poster_md5.equals(md5)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Delivered on the main thread, because setPoster may update hintText.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PosterHolder ph) {
        setPoster(ph.poster);
    }

    /**
     * Set on pathListener to receive one path per tap instead of building a selection.
     */
    public interface OnPathChosenListener {
        void onPathChosen(String path);
    }

    /**
     * The raw AsyncTask takes the photo count as its first parameter and always returns null; the
     * layouts travel through the canvasLayouts field.
     */
    final class LayoutLoadTask extends AsyncTask {

        int photoCount;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadLayoutsInBackground(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLayoutsLoaded((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private String loadLayoutsInBackground(Object... args) {
            // The Integer parameter is unboxed by the (int) cast and kept for the check when the
            // task finishes.
            photoCount = (int) args[0];
            canvasLayouts = loadLayoutJson("layout_" + photoCount);
            return null;
        }

        /**
         * Runs on the main thread and drops the result if the fragment is detached, if parsing
         * gave null, or if the selection changed meanwhile.
         */
        private void onLayoutsLoaded(String result) {
            super.onPostExecute(result);
            if (null == getActivity()) {
                return;
            }
            if (null == canvasLayouts) {
                return;
            }
            final List<Bitmap> bitmaps = getSelectedBitmaps();
            // Discards a stale task. Example: a task started for 2 photos finishes after a third
            // is added, so 2 is not 3 and the newer task updates the previews instead.
            if (photoCount != bitmaps.size()) {
                return;
            }
            // The first layout must have one shape per bitmap, or the previews are not updated.
            if (bitmaps.size() != canvasLayouts.get(0).getShapes().size()) {
                return;
            }
            selectedList.setVisibility(View.VISIBLE);
            if (null != layoutAdapter) {
                layoutAdapter.setData(bitmaps, canvasLayouts);
            }
        }
    }
}
