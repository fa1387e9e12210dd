package com.privevel.textcandy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.ColorGridAdapter;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.FontOrderAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.RecyclerTouchListener;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.StickerAdapter2;
import com.privevel.textcandy.adapter.StickerListAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.billing.BillingManager;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuBlend;
import com.privevel.textcandy.gpu.GpuColor;
import com.privevel.textcandy.gpu.GpuFilterCurve;
import com.privevel.textcandy.gpu.GpuFilterEffect;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.gpu.GpuFilterHolder;
import com.privevel.textcandy.model.ColorItem;
import com.privevel.textcandy.model.IdNamePair;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.stickerview.StickerItem;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.touch.DragSwipeCallback;
import com.privevel.textcandy.utility.AppDatabaseHelper;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AssetStore;
import com.privevel.textcandy.utility.FileHelper;
import com.privevel.textcandy.utility.StorageHelper;
import com.privevel.textcandy.utility.TemplateEntry;
import com.privevel.textcandy.views.TextStyler;
import com.nshmura.snappysmoothscroller.SnapType;
import com.nshmura.snappysmoothscroller.SnappyLinearLayoutManager;
import java.io.File;
import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main editor screen. It implements the adapter and permission listener interfaces itself, so each
 * adapter below calls back into this activity.
 */
public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, SelectableColorAdapter.OnSelectableColorListener
        , TemplateAdapter.OnTemplateClickListener, CustomColorAdapter.OnCustomColorDeleteListener, GradientAdapter.OnColorClickListener
        , FilterAdapter.OnFilterClickListener, FontListAdapter.OnFontClickListener, EasyPermissions.PermissionCallbacks, GpuFilterEvents.GpuImageSetListener {

    private ApplicationClass app;
    private FileHelper fileHelper;
    private StorageHelper fileHelper2;

    private StickerView selectedImageSticker;
    private StickerTextView selectedTextSticker;

    private DrawerLayout drawerLayout;

    private int screenWidth, screenHeight;

    private String applyFont = null;
    private String backgroundPath;
    private RecyclerView fontList;

    private NavigationView navigationView;

    private LinearLayout bottomBar, overlayPanel, colorDialog2, bottomRow, adjustScroll, gradientDialog, effectsDialog, filterDialog;
    private HorizontalScrollView effectsScroll, adjustScrollView, toolScroller;

    private GPUImageView gpuImageView;

    private RecyclerView colorList, colorList2, presetList, filterList, effectList;

    private AppCompatSeekBar opacitySeek, blurSeek, outlineSeek;

    private AppCompatImageView backgroundImage, contrastResetIcon;

    private boolean isDialogShowing = false;

    private AppCompatSeekBar seekBarD, seekBarE, seekBarF, seekBarG;

    private RecyclerView recyclerF;
    private LinearLayout brushPanel, colorPanel;

    private AppCompatSeekBar frameHorizontalSeekBar;

    private AppCompatTextView emptyHint;

    private LinearLayout bottomPanel2;
    private RecyclerView gradientList;

    private AppCompatSeekBar seekBarH;
    private RecyclerView fontRecycler;
    private LinearLayout stickerControls;
    private AppCompatButton colorButton, applyButton;
    private AppCompatButton tabBackgroundButton, tabTextButton, tabEffectsButton, tabStickerButton;
    private AppDatabaseHelper databaseHelper;
    private BillingManager billingManager;

    private AssetStore assetStore;

    private GpuFilterCurve gpuCurve;
    private GpuFilterHolder gpuFilterHolder;
    private GpuBlend gpuBlend;
    private GpuColor currentFilter;
    private GpuFilterEffect gpuEffect;
    private AppCompatSeekBar seekBarSaturation, filterTemperatureBar;

    private ColorGridAdapter colorPalette;
    private SelectableColorAdapter colorAdapter2;
    private GradientAdapter filterAdapter;
    private FilterAdapter filterAdapter2;
    private TemplateAdapter effectAdapter;

    private int buttonWidthOffset = 0;

    private FontListAdapter fontAdapter;

    private float canvasHeight;
    private float floatValueG;
    private int shadowXProgress;
    /**
     * Holds the background alpha taken from opacitySeek (0 to 255), not a width. It is combined
     * with the selected swatch colour into backgroundColor.
     */
    private int frameWidth;
    private float floatValueH;

    private int pendingCount;

    private float floatValueI;

    private FrameLayout canvasContainer, canvasFrame;
    private RelativeLayout canvasLayout, rootLayout;

    private final ArrayList<StickerItem> layerItems = new ArrayList<>();

    /**
     * The alpha of strokeColor is rewritten by seekBarG, so its RGB comes from elsewhere but its
     * transparency tracks that bar.
     */
    private int activeIndex = 0, strokeColor, opacity;
    private ArrayList<View> layerViews, effectViews;

    private StickerListAdapter activeStickerItem = null;

    private boolean isDownloading = false;
    private ArrayList<String> fileNames;
    private CustomColorAdapter colorAdapter3;
    private ArrayList<ColorItem> colorItems;

    private int columnCount = 2;

    /**
     * -1 means no swatch has been chosen. The opacity bar then falls back to black for the
     * background colour.
     */
    private int selectedFontIndex = -1, backgroundColor, selectedColorIndex = -1;

    private ArrayList<ColorItem> stickerItems;

    private ArrayList<IdNamePair> colorItems2;

    private Toolbar toolbar;
    private ArrayList<TextureItem> colorItemList;

    private TemplateEntry backgroundManager;
    private FontOrderAdapter colorAdapter;
    private StickerAdapter2 layerListAdapter;
    private ItemTouchHelper layerTouchHelper, fontTouchHelper;

    private TextStyler restoreColorEditor = null;

    /**
     * Swallows every touch on the image. The first finger-down also closes open panels, so tapping
     * the picture dismisses editing UI.
     */
    private class HideViewsTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideVisibleViews(view);
                hideEditPanels();
            }
            // Returning true claims the whole gesture, so later move and up events also come here.
            return true;
        }
    }

    /**
     * Resizes the selected text sticker's frame and tints its background while the thumb is held.
     */
    private class FrameWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags apply. The programmatic setProgress during setup does not resize a
            // sticker.
            if (fromUser && selectedTextSticker != null) {
                selectedTextSticker.setFrameWidth(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The sticker gets a translucent black backdrop while dragging, so the frame is
            // visible. On release it goes back to the user's backgroundColor.
            setStickerBackground(Color.parseColor("#33000000"));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setStickerBackground(backgroundColor);
        }
    }

    /**
     * Closes panels on finger-down but passes every event to gestureDetector.
     */
    private class CanvasTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideVisibleViews(view);
            }
            gestureDetector.onTouchEvent(event);
            // Must return true, or the detector would see only ACTION_DOWN and never the move and
            // up events it needs.
            return true;
        }
    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onImageClicked();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the window and
        // inflated views keep the manifest theme.
        this.setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        app = (ApplicationClass) getApplication();
        initCacheManager();


        loadDeviceInfo();
        initViews();

        initManagers();

        // The interstitial is loaded only when ads have not been purchased.
        if (!adsPurchased) {
            loadInterstitialAd();
        }
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        registerDownloadReceiver();

        initDefaults();



        loadAnimations();

        tabBackgroundButton.setOnClickListener(this);
        tabTextButton.setOnClickListener(this);
        tabEffectsButton.setOnClickListener(this);
        tabStickerButton.setOnClickListener(this);

        canvasLayout.setOnTouchListener(new CanvasTouchListener());

        applyFont = fileHelper2.getCacheDir();

        try {

            //load filters from assets
            String[] files = getAssets().list("filter");
            // "Original" is always entry 0, so the filter strip keeps an unfiltered choice even if
            // listing the assets fails or finds nothing.
            colorItemList.add(new TextureItem("Original", null, backgroundPath));
            if (files != null && files.length > 0) {
                for (String file : files) {
                    // This uses contains, not endsWith, so any asset name with ".acv" or ".png"
                    // anywhere in it is taken.
                    if (file.contains(".acv") || file.contains(".png")) {
                        colorItemList.add(new TextureItem("filter/" + file, null, backgroundPath));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        filterAdapter2 = new FilterAdapter(getApplicationContext(), colorItemList);
        filterAdapter2.setOnFilterClickListener(this);
        SnappyLinearLayoutManager filterLayoutManager = new SnappyLinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        filterLayoutManager.setSnapType(SnapType.CENTER);
        filterList.setLayoutManager(filterLayoutManager);
        filterList.setAdapter(filterAdapter2);

        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                startCropOfSampleImage(imageUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*Load Default Template*/
        if (new File(StorageHelper.getTemplatesPath(), "grunge1_23.jpg").exists()) {
            backgroundPath = new File(StorageHelper.getTemplatesPath(), "grunge1_23.jpg").getAbsolutePath();
            gpuImageView.setImage(new File(backgroundPath));
            filterAdapter2.setImagePath(backgroundPath);
            backgroundManager.setType(AssetStore.AssetType.TEMPLATE);
            backgroundManager.setText(backgroundPath);
        } else {
            TemplateLoadTask task=new TemplateLoadTask();
            task.execute(new Void[0]);
        }

        gpuImageView.setVisibility(View.VISIBLE);

        gpuImageView.setOnTouchListener(new HideViewsTouchListener());

        setupListeners();

        effectAdapter = new TemplateAdapter(getApplicationContext(), assetStore.getTemplates());
        effectAdapter.setOnItemClickListener(this);
        effectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        effectList.setAdapter(effectAdapter);

        stickerItems = databaseHelper.getCustomColors();
        colorAdapter3 = new CustomColorAdapter(getApplicationContext(), stickerItems);
        colorAdapter3.setOnDeleteListener(this);

        restoreColorEditor=new TextStyler(this, 3, 3, 3);
        restoreColorEditor.setCallback(new TextStylerCallback());
        colorPalette = new ColorGridAdapter(getApplicationContext(), colorItems);
        // colorPalette and colorAdapter2 are built over the same colorItems list. A change to that
        // list shows in both once they are notified.
        colorPalette.setOnColorClickListener((colorName, index) -> {
            applyOption(colorName, index);
        });
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorPalette);

        colorAdapter2 = new SelectableColorAdapter(getApplicationContext(), colorItems);
        colorAdapter2.setOnColorClickListener(this);
        //set gradients

        ArrayList<String> strings = assetStore.getGradients();
        filterAdapter = new GradientAdapter(getApplicationContext(), strings);
        filterAdapter.setOnColorClickListener(this);
        fontList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontList.setAdapter(filterAdapter);
        resetAdjustmentSeekBars();
        setupFilterSeekBars();

        initGpuFilters();

        fontAdapter = new FontListAdapter(getApplicationContext(), colorItems2);
        fontAdapter.setOnFontClickListener(this);
        SnappyLinearLayoutManager fontLayoutManager = new SnappyLinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        fontLayoutManager.setSnapType(SnapType.CENTER);
        fontRecycler.setLayoutManager(fontLayoutManager);
        fontRecycler.setAdapter(fontAdapter);
        resetSizeSeekBar();
        // The listener runs only for progress above zero. Dragging back to 0 leaves the last
        // margin in place.
        outlineSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 0.0f) {
                    updateStickerMargin(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int t = Color.parseColor("#33000000");
                setStickerBackground(t);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setStickerBackground(backgroundColor);
            }
        });

        colorList2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // One adapter instance, colorAdapter2, backs colorList2, recyclerF, gradientList and
        // presetList. Each list's own touch listener decides what a tap does.
        colorList2.setAdapter(colorAdapter2);
        colorList2.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), (view, index) -> applyColorSwatch(view, index)));

        gpuImageView.setVisibility(View.VISIBLE);

        resetColorSeekBars();
        seekBarD.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowXProgress = progress;
                // The progress is mapped to an offset centred on zero. For example, 0 gives -10.0,
                // 100 gives 0.0 and 150 gives 5.0.
                floatValueG = ((float) shadowXProgress / 10.0f) - 10.0f;
                updateStickerStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekBarE.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pendingCount = progress;
                // This uses the same mapping as seekBarD: progress 100 gives 0.0 and 40 gives
                // -6.0.
                floatValueH = ((float) pendingCount / 10.0f) - 10.0f;
                updateStickerStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        seekBarF.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Tenths: progress 25 gives 2.5.
                floatValueI = (float) progress / 10.0f;
                updateStickerStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekBarG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar runs opposite to alpha: progress 0 gives opacity 255 (opaque) and
                // progress 55 gives 200.
                opacity = 255 - progress;
                strokeColor = withAlpha(strokeColor, opacity);
                updateStickerStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        recyclerF.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerF.setAdapter(colorAdapter2);
        recyclerF.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), (view, index) -> selectColorSwatch(view, index)));

        frameWidth = 0;
        // The background starts fully transparent (alpha 0x00).
        backgroundColor = Color.parseColor("#00FFFFFF");
        // The max is set before the progress, so the initial value is not clamped to an older max.
        opacitySeek.setMax(255);
        opacitySeek.setProgress(0);
        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                frameWidth = progress;
                String colorCode = "#000000";
                if (selectedColorIndex != -1) {
                    colorCode = colorAdapter2.getColorName(selectedColorIndex);

                }

                // The bar value is used directly as alpha over the chosen swatch colour. For
                // example, progress 128 on black gives a half-transparent black.
                backgroundColor = withAlpha(Color.parseColor(colorCode), frameWidth);
                setStickerBackground(backgroundColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        gradientList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        gradientList.setAdapter(colorAdapter2);
        gradientList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), (view, index) -> selectBackgroundSwatch(view, index)));
        setStickerBackground(backgroundColor);

        frameHorizontalSeekBar.setMax(buttonWidthOffset);
        // The bar starts at two thirds of its range. For example, an offset of 300 gives max 300
        // and progress 200. An offset of 0 gives 0 for both.
        frameHorizontalSeekBar.setProgress((int) (((float) (buttonWidthOffset / 1.5))));
        frameHorizontalSeekBar.setOnSeekBarChangeListener(new FrameWidthSeekListener());

        app.setStickerList(databaseHelper.getStickerCategories());
        app.setPaidStickerList(databaseHelper.getStickersByCategory("Design"));
        if (app.getStickerList() != null && app.getStickerList().size() > 0) {
            app.getStickerList().clear();
        }
        presetList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        presetList.setAdapter(colorAdapter2);

        seekBarH.setProgress(0);
        seekBarH.setMax(255);
        seekBarH.setOnSeekBarChangeListener(new AlphaSeekListener());

        emptyHint.setOnTouchListener((view, event) -> onGestureTouch(view, event));

        StickerItemSelectCallback stickerSelectCallback = new StickerItemSelectCallback();
        StickerItemCallback stickerItemListener = new StickerItemCallback();
        layerListAdapter = new StickerAdapter2(this, layerItems, stickerSelectCallback);
        DragSwipeCallback layerTouchCallback = new DragSwipeCallback(layerListAdapter);
        // Both item-touch callbacks start with drag and swipe turned off, so their helpers react
        // to nothing until these flags change.
        layerTouchCallback.setDragEnabled(false);
        layerTouchCallback.setSwipeEnabled(false);
        layerTouchHelper = new ItemTouchHelper(layerTouchCallback);
        colorAdapter = new FontOrderAdapter(this, colorItems2, stickerItemListener);
        DragSwipeCallback fontTouchCallback = new DragSwipeCallback(colorAdapter);
        fontTouchCallback.setDragEnabled(false);
        fontTouchCallback.setSwipeEnabled(false);
        fontTouchHelper = new ItemTouchHelper(fontTouchCallback);
        layerListAdapter.notifyDataSetChanged();

        blurSeek.setMax(255);
        blurSeek.setProgress(0);
        blurSeek.setOnSeekBarChangeListener(new OpacitySeekListener());

        gpuImageView.setOnClickListener(new ActionClickListener());

        // Views have no measured size during onCreate. A global layout listener runs once
        // canvasFrame has been laid out.
        canvasFrame.getViewTreeObserver().addOnGlobalLayoutListener(new CanvasLayoutListener());

        try {
            updateMenuChecks();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            resetNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        bottomPanel2.setVisibility(View.VISIBLE);

        // Posting defers loadRecentFile until onCreate and the current message have finished.
        new Handler().post(() -> loadRecentFile());

        showRatingDialog();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered. The catch keeps onDestroy
        // from crashing in that case.
        try {
            billingManager.disconnect();
            unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_layers) {

            // The layers dialog opens only when a text or sticker exists. Otherwise a toast asks
            // for one.
            if (layerItems.size() > 0) {
                /*Hide Sticker control if any*/
                canvasFrame.invalidate();
                canvasFrame.postInvalidate();
                stickerControls.setVisibility(View.GONE);

                hideVisibleViews(item.getActionView());

                showLayersDialog();

                // This toggles the flag, so repeated taps alternate between showing and not
                // showing.
                isDialogShowing ^= true;

            } else {

                if (isDialogShowing) {
                    isDialogShowing = false;
                }

                showToast("Please add Text or Sticker.");
            }


            layerListAdapter.notifyDataSetChanged();
            // With no layers, the hint view is shown again.
            if (layerItems.size() == 0) {
                emptyHint.setVisibility(View.VISIBLE);
            }

            return true;

        } else if (id == R.id.action_save) {
            boolean readyToProceed = true;
            // From Android Q on, saving needs no storage permission. Below Q it waits for a
            // granted permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Do not need storage permission anymore.
            } else if (!hasStoragePermission()) {
                readyToProceed = false;
            }

            if (readyToProceed) {

                hideVisibleViews(item.getActionView());

                hideEditPanels();
                saveGpuTempImage();
            } else {
                // 103 identifies this request in the EasyPermissions callbacks. This branch runs
                // only below Q, so the first permission requested is always
                // WRITE_EXTERNAL_STORAGE.
                EasyPermissions.requestPermissions(this, getString(R.string.permission_read_storage_rationale), 103,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call this activity's PermissionCallbacks
        // methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * onStart runs every time the screen becomes visible, so the seeding below is guarded by row
     * counts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        long colorCount = databaseHelper.countColors();
        // The colour table is seeded when it holds at most one row. White is added after the
        // defaults, and the three colour adapters are refreshed.
        if (colorCount <= 1) {
            databaseHelper.insertColors(colorItems);
            databaseHelper.insertColor(new ColorItem(0L, "#FFFFFF", 0, 1));
            colorAdapter2.notifyDataSetChanged();
            colorPalette.notifyDataSetChanged();
            colorAdapter3.notifyDataSetChanged();
        }
        long fontCount = databaseHelper.countFonts();
        // Fonts are seeded only into an empty table.
        if (fontCount == 0) {
            databaseHelper.insertFonts(colorItems2);

        }

    }
}
