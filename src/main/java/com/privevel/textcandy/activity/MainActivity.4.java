package com.privevel.textcandy.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.navigation.NavigationView;
import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.ColorGridAdapter;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.StickerListAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.billing.BillingManager;
import com.privevel.textcandy.gpu.BlurFilter;
import com.privevel.textcandy.gpu.CurveFilter;
import com.privevel.textcandy.gpu.FilterGroup;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuBlend;
import com.privevel.textcandy.gpu.GpuColor;
import com.privevel.textcandy.gpu.GpuEffectHelper;
import com.privevel.textcandy.gpu.GpuFilter;
import com.privevel.textcandy.gpu.GpuFilterAdapter;
import com.privevel.textcandy.gpu.GpuFilterCurve;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.gpu.GpuFilterHolder;
import com.privevel.textcandy.gpu.IntensityFilter;
import com.privevel.textcandy.gpu.LevelFilter;
import com.privevel.textcandy.gpu.OverlayFilter;
import com.privevel.textcandy.gpu.PosterizeFilter;
import com.privevel.textcandy.gpu.ShadowHighlightFilter;
import com.privevel.textcandy.gpu.SharpnessFilter;
import com.privevel.textcandy.gpu.StyleFilter;
import com.privevel.textcandy.gpu.TintFilter;
import com.privevel.textcandy.gpu.WhiteBalanceFilter;
import com.privevel.textcandy.helper.ImageFileHelper;
import com.privevel.textcandy.model.SelectableItem;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.stickerview.StickerItem;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.utility.AppDatabaseHelper;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AssetStore;
import com.privevel.textcandy.utility.FileHelper;
import com.privevel.textcandy.utility.QuotesLoader;
import com.privevel.textcandy.utility.StorageHelper;
import com.privevel.textcandy.utility.TemplateEntry;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseAdActivity implements NavigationView.c, View.OnClickListener,
        SelectableColorAdapter.OnSelectableColorListener, TemplateAdapter.OnTemplateClickListener,
        CustomColorAdapter.OnCustomColorDeleteListener, GradientAdapter.OnColorClickListener,
        FilterAdapter.OnFilterClickListener, FontListAdapter.OnFontClickListener,
        EasyPermissions.PermissionCallbacks,
        GpuFilterEvents.GpuImageSetListener {

    private ArrayList<TextureItem> colorItemList;
    private ColorGridAdapter colorPalette;
    private CustomColorAdapter colorAdapter3;
    private List<View> buttonList;
    private GradientAdapter filterAdapter;
    private FilterAdapter filterAdapter2;
    private SelectableColorAdapter colorAdapter2;
    private TemplateAdapter effectAdapter;
    private ArrayList<String> fileNames;
    private ArrayList<Long> deletedIds;
    private BillingManager billingManager;
    private Animation shakeAnimation;
    private StorageHelper fileHelper2;
    private AssetStore assetStore;

    private boolean isDownloading = false;
    private boolean isTextEditing;
    private boolean isColorMode = false;

    private float brightnessValue2;
    private float blurValue;
    private float contrastValue3;
    private float colorValue;
    private float intensityValue;
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;
    private float baseFontSize;

    private ApplicationClass app;
    private DownloadManager downloadManager = null;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private HorizontalScrollView toolScroller;
    private HorizontalScrollView adjustScrollView;
    private HorizontalScrollView effectsScroll;
    private RelativeLayout stickerLayer;
    private RelativeLayout editorLayout;
    private AppCompatImageView backgroundImage;
    private FrameLayout canvasContainer;
    private AppCompatButton galleryButton, templateButton;
    private TemplateEntry backgroundManager;
    private final ArrayList<StickerItem> layerItems = new ArrayList<>();

    private String backgroundPath;
    private int colorIndex;
    private int fontColor;
    private int fontIndex;
    private int textureIndex;
    private int textStyleIndex;

    private boolean hasImage = false;
    private boolean downloadCancelled = false;

    private float canvasHeight;
    private float imageHeight = 0.0F;
    private float imageWidth = 0.0F;
    private int downloadId;
    private String downloadState = "";

    private Dialog downloadDialog = null;
    private Animation bottomUpAnimation = null;
    private Animation slideOutAnimation = null;
    private Animation slideInAnimation = null;
    private Animation fadeInAnimation = null;
    private Animation fadeOutAnimation = null;

    private GPUImageView gpuImageView;

    private int activeStickerIndex = -1;

    private StickerView selectedImageSticker;
    private StickerTextView selectedTextSticker;
    private LinearLayout effectsDialog;
    private LinearLayout bottomPanel;
    private LinearLayout colorDialog2, gradientDialog;
    private LinearLayout bottomBar;

    private AppCompatSeekBar filterSmoothBar;
    private AppCompatSeekBar adjustSeekBar;
    private AppCompatSeekBar effectSeekBar;

    private int backgroundColor;
    private int strokeColor;
    private int frameWidth;
    private int opacity;

    private String pendingPath = null;
    private int defaultColor = Color.rgb(26, 26, 26);
    private int selectedFontIndex = -1;
    private StickerListAdapter activeStickerItem = null;
    private int backgroundAlpha = 255;

    private GpuFilter gpuFilter;
    private BlurFilter blurFilter;
    private GpuBlend gpuBlend;
    private GpuFilterHolder centerFilter;
    private GpuColor currentFilter;
    private IntensityFilter currentEffect;
    private LevelFilter currentTextFilter;
    private GpuEffectHelper filterManager;
    private StyleFilter activeFilter;
    private SharpnessFilter sharpnessFilter;
    private OverlayFilter activeOverlay;
    private PosterizeFilter posterizeFilter;
    private ShadowHighlightFilter gpuFilterHolder;
    private GpuFilterAdapter adapterFilter;
    private WhiteBalanceFilter whiteBalanceFilter;
    private GpuFilterCurve gpuCurveFilter;
    private TintFilter tintFilter;

    private FilterGroup currentFilterGroup;

    private int effectProgress;
    private int levelProgress;
    private int sharpnessProgress;
    private int overlayProgress;
    private int posterizeProgress;
    private int shadowHighlightProgress;
    private int whiteBalanceProgress;

    /**
     * registerForActivityResult must run before the activity is started, so the launcher is
     * created as a field initializer instead of in a click handler.
     */
    ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(result));

    /**
     * Only user drags resize the frame (b is true), so calling setProgress from code leaves the
     * sticker alone. While the thumb is held, the background is swapped for #33000000 (alpha 0x33,
     * which is 51 of 255) so the frame edge stays visible. On release the chosen backgroundColor
     * is restored.
     */
    private class FrameWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (b && selectedTextSticker != null) {
                selectedTextSticker.setFrameWidth(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            setStickerBackground(Color.parseColor("#33000000"));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setStickerBackground(backgroundColor);
        }
    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hidePanel();
        }
    }

    /**
     * The signature matches DialogInterface.OnClickListener so it can serve as a dialog button
     * handler. startActivity throws when no activity handles the Wi-Fi settings intent, so the
     * failure is caught and logged.
     */
    private void openWifiSettings(DialogInterface dialogInterface, int i) {
        try {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the filter at index i. Each filter type gets its own stored slider progress,
     * converted with its own bounds: level 0 to 1, GpuEffectHelper 1 to 50, sharpness -4 to 4,
     * overlay 0 to 4, posterize 1 to 256, shadow/highlight 0 to 1, white balance 2000 to 8000. A
     * null entry at i does nothing at all.
     */
    private void selectFilter(int i) {
        if (filterAdapter2.getFilter(i) != null) {
            TextureItem filterItem = filterAdapter2.getFilter(i);
            // Tapping the already active index, or any index after downloadCancelled is set, skips
            // the value update. The filters are still reapplied and the controls still refreshed
            // below.
            if (i != activeStickerIndex && !downloadCancelled) {
                activeStickerIndex = i;
                if (filterItem.getTexture() instanceof LevelFilter) {
                    float value = mapProgressToValue(levelProgress, 0, 1);
                    currentTextFilter.setValue(value);
                } else if (filterItem.getTexture() instanceof GpuEffectHelper) {
                    float value = mapProgressToValue(effectProgress, 1, 50);
                    filterManager.setValue(value);
                } else if (filterItem.getTexture() instanceof SharpnessFilter) {
                    float value = mapProgressToValue(sharpnessProgress, -4, 4);
                    sharpnessFilter.setValue(value);
                } else if (filterItem.getTexture() instanceof OverlayFilter) {
                    float value = mapProgressToValue(overlayProgress, 0, 4);
                    activeOverlay.setValue(value);
                } else if (filterItem.getTexture() instanceof PosterizeFilter) {
                    float value = mapProgressToValue(posterizeProgress, 1, 256);
                    // The cast truncates toward zero, so a mapped 77.9 becomes 77 levels.
                    posterizeFilter.setValue((int) value);
                } else if (filterItem.getTexture() instanceof ShadowHighlightFilter) {
                    float value = mapProgressToValue(shadowHighlightProgress, 0, 1);
                    gpuFilterHolder.setStrength(value);
                    gpuFilterHolder.setValue(value);
                } else if (filterItem.getTexture() instanceof WhiteBalanceFilter) {
                    float value = mapProgressToValue(whiteBalanceProgress, 2000, 8000);
                    whiteBalanceFilter.setValue(value);
                }
                // Setting this flag is what lets initGpuFilters add the second half of the chain.
                hasImage = true;
            }
            applyFilters(true);
            updateEditorControls(filterItem.getTexture(), i);
        }
    }

    /**
     * The "th_" thumbnail prefix is removed to get the remote and local file name, so
     * "th_rose.jpg" becomes "rose.jpg". String.replace removes every occurrence, not just the
     * leading one.
     */
    private void startTemplateDownload(SelectableItem item, int i) {
        String replace = item.getName().replace("th_", "");
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri parse = Uri.parse("http://files.example/templates/" + replace);
        DownloadManager.Request request = new DownloadManager.Request(parse);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle("Downloading template image");
        // If the destination cannot be set, the failure is only logged and the request is still
        // enqueued.
        try {
            request.setDestinationInExternalFilesDir(this, "templates", replace);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The thumbnail is marked selected and pushed to the adapter before the download is
        // enqueued.
        item.setSelected(true);
        effectAdapter.setTemplate(item, i);
        // The id from enqueue is polled on a separate thread so the UI thread never blocks.
        // deletedIds and fileNames are appended together, so entries at the same index belong to
        // the same download.
        final long enqueue = downloadManager.enqueue(request);
        new Thread(() -> pollDownloadProgress(enqueue, item, i, replace)).start();
        deletedIds.add(enqueue);
        fileNames.add(replace.replace("th_", ""));
    }

    private void scrollTopLeft() {
        adjustScrollView.fullScroll(View.FOCUS_LEFT);
    }

    /**
     * getDir creates the private directory if it is missing, so callers always get an existing
     * path.
     */
    private String getTemplateDirectory() {
        return new ContextWrapper(getApplicationContext()).getDir(getString(R.string.dir_saved_template), Context.MODE_PRIVATE).getAbsolutePath();
    }

    private void resetNavigation() {
        navigationView.f(0);
    }

    /**
     * UCrop's own error message is shown for longer; with no error attached, a generic short toast
     * is used instead.
     */
    private void showCropError(Intent intent) {
        Throwable error = UCrop.getError(intent);
        Toast toast;
        if (error != null) {
            toast = Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    private void scrollBottomLeft() {
        effectsScroll.fullScroll(View.FOCUS_LEFT);
    }

    /**
     * pendingPath must be set beforehand; the same value names both the download title and the
     * .zip file in the AssetStore directory. The progress bar is reset to 0 before the new task
     * starts. downloadState becomes "Running", which confirmCancelDownload checks.
     */
    private void startStickerDownload(AppCompatButton button, LinearLayout layout, View view) {
        String title = getResources().getString(R.string.sticker) + pendingPath + ".zip";
        String absolutePath = new File(AssetStore.getDirectory(getApplicationContext()), pendingPath + ".zip").getAbsolutePath();
        ((ProgressBar) downloadDialog.findViewById(R.id.progressBar_donwload)).setProgress(0);
        // INVISIBLE keeps the button's space in the layout, so the progress row does not shift the
        // surrounding views.
        button.setVisibility(View.INVISIBLE);
        layout.setVisibility(View.VISIBLE);
        downloadState = "Running";
        downloadId = createDownloadTask(title, absolutePath).start();
    }

    /**
     * Submenu items are styled with false before their parent is styled with true, for every
     * top-level entry.
     */
    private void updateMenuChecks() {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subItem = subMenu.getItem(j);
                    styleMenuItem(subItem, false);
                }
            }
            styleMenuItem(item, true);
        }
    }

    /**
     * On success, the UCrop output dimensions are read first (0 when the extra is absent) so the
     * layout can be resized before the image loads. The previous GPU image is deleted before the
     * new file is set. The filter thumbnails, background source and gallery button are then
     * updated to match.
     */
    private void handleCropResult(Intent intent) {
        showInterstitialAd();
        Uri output = UCrop.getOutput(intent);
        if (output != null) {
            imageWidth = intent.getIntExtra("com.yalantis.ucrop.ImageWidth", 0);
            imageHeight = intent.getIntExtra("com.yalantis.ucrop.ImageHeight", 0);
            updateImageLayout();
            String absolutePath;
            // A URI that FileUtils cannot resolve to a file path falls back to its string form.
            if (FileUtils.getPath(getApplicationContext(), output) != null) {
                String path = FileUtils.getPath(getApplicationContext(), output);
                if (path != null) {
                    absolutePath = new File(path).getAbsolutePath();
                    backgroundPath = absolutePath;
                }
            } else {
                absolutePath = output.toString();
                backgroundPath = absolutePath;
            }
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(new File(backgroundPath));
            filterAdapter2.setImagePath(backgroundPath);
            backgroundManager.setType(AssetStore.SourceType.GALLERY);
            backgroundManager.setText(backgroundPath);
            galleryButton.setBackgroundColor(0);
            resetEditState();
            return;
        }
        // Reached only when UCrop returned no output URI.
        Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
    }

    /**
     * From API 29 READ_EXTERNAL_STORAGE is checked, below that WRITE_EXTERNAL_STORAGE.
     * READ_EXTERNAL_STORAGE is required in both cases.
     */
    private boolean hasStoragePermission() {
        String permission;
        if (Build.VERSION.SDK_INT >= 29) {
            permission = "android.permission.READ_EXTERNAL_STORAGE";
        } else {
            permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        }
        return EasyPermissions.hasPermissions(this, permission, "android.permission.READ_EXTERNAL_STORAGE");
    }

    private void applyOption(String str, int i) {
        saveSolidColorImage(i);
    }

    private void showCurrentTitle(View view) {
        saveFile(activeStickerItem.getSticker(selectedFontIndex).getName());
    }

    /**
     * Like the other sticker setters here, this does nothing when no text sticker is selected.
     */
    private void setStickerBackground(int i) {
        StickerTextView stickerTextView = selectedTextSticker;
        if (stickerTextView != null) {
            stickerTextView.setBackgroundColor(i);
        }
    }

    private void setStickerCaption(String str) {
        StickerTextView stickerTextView = selectedTextSticker;
        if (stickerTextView != null) {
            stickerTextView.setCaption(str);
        }
    }

    /**
     * The animation fields start as null and are used by toggleBottomPanel and
     * confirmCancelDownload, so this must run first.
     */
    private void loadAnimations() {
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_around_center_point);
        bottomUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
    }

    /**
     * The swatch colour takes the current backgroundAlpha, which is 255 (opaque) until changed.
     */
    private void applyColorSwatch(View view, int i) {
        defaultColor = Color.parseColor(colorAdapter2.getColorName(i));
        defaultColor = colorWithAlpha(defaultColor, backgroundAlpha);
        setStickerColor(defaultColor);
        colorAdapter2.setSelectedIndex(i);
    }

    /**
     * A visible panel slides out and the coordinator slides back in. Otherwise colour mode is
     * left, the bottom bar is shown and the download dialog is dismissed.
     */
    private void toggleBottomPanel(RelativeLayout relativeLayout, CoordinatorLayout coordinatorLayout, View view) {
        if (relativeLayout.getVisibility() == View.VISIBLE) {
            relativeLayout.setAnimation(slideOutAnimation);
            slideOutAnimation.start();
            relativeLayout.setVisibility(View.GONE);
            isDownloading = false;
            coordinatorLayout.setAnimation(slideInAnimation);
            slideInAnimation.start();
            coordinatorLayout.setVisibility(View.VISIBLE);
        } else {
            isColorMode = false;
            bottomBar.setVisibility(View.VISIBLE);
            downloadDialog.dismiss();
        }
    }

    private void setStickerColor(int i) {
        StickerTextView stickerTextView = selectedTextSticker;
        if (stickerTextView != null) {
            stickerTextView.setColor(i);
        }
    }

    /**
     * app must already be assigned; the billing key is read from it.
     */
    private void initBilling() {
        ApplicationClass application = app;
        billingManager = BillingManager.create(application, application.billingKey, new BillingCallback());
    }

    private void setStickerAlignment(int i) {
        StickerTextView stickerTextView = selectedTextSticker;
        if (stickerTextView != null) {
            stickerTextView.setAlignment(i);
        }
    }

    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        registerReceiver(downloadCompleteReceiver, intentFilter);
    }

    /**
     * The shadow colour takes the current opacity as alpha. updateStickerStyle pushes it together
     * with the stored shadow radius and offsets.
     */
    private void applyBackgroundSwatch(View view, int i) {
        strokeColor = Color.parseColor(colorAdapter2.getColorName(i));
        strokeColor = colorWithAlpha(strokeColor, opacity);
        updateStickerStyle();
        colorAdapter2.setSelectedIndex(i);
    }

    /**
     * While downloadState is non-empty, the user must confirm before cancelling. Otherwise the
     * panel is swapped back immediately.
     */
    private void confirmCancelDownload(LinearLayout linearLayout, AppCompatButton button, RelativeLayout relativeLayout, CoordinatorLayout coordinatorLayout, RelativeLayout relativeLayout2, View view) {
        if (!downloadState.equals("")) {
            new AlertDialog.Builder(this).setMessage("Cancel Download!").setPositiveButton("OK", (dialog, which) -> cancelDownload(linearLayout, button, relativeLayout, coordinatorLayout, relativeLayout2, dialog, which)).setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss()).show();
            return;
        }
        f.c.a.r.d().h(downloadId);
        coordinatorLayout.setAnimation(fadeInAnimation);
        fadeInAnimation.start();
        coordinatorLayout.setVisibility(View.VISIBLE);
        relativeLayout2.setAnimation(slideOutAnimation);
        slideOutAnimation.start();
        relativeLayout2.setVisibility(View.GONE);
        isDownloading = false;
    }

    /**
     * A negative spacing is ignored, and the sticker keeps its current value.
     */
    private void setStickerLineSpace(float f) {
        if (f < 0.0f) {
            return;
        }
        StickerTextView stickerTextView = selectedTextSticker;
        if (stickerTextView != null) {
            stickerTextView.setLineSpace(f);
        }
    }

    /**
     * Builds the GPU filter chain. The first six filters are always added; the rest join only when
     * hasImage is true, so this has to run again after selectFilter sets that flag before the
     * longer chain exists. Filters enter the group in the order of the addFilter calls.
     */
    private void initGpuFilters() {
        gpuFilter = new GpuFilter();
        brightnessValue2 = 0;

        blurFilter = new BlurFilter();
        blurValue = 0;

        gpuBlend = new GpuBlend();
        contrastValue3 = 1;

        centerFilter = new GpuFilterHolder();
        PointF center = new PointF();
        center.x = 0.5f;
        center.y = 0.5f;
        // 0.5, 0.5 is the middle of the image in normalised coordinates, and the radius 0.75 is on
        // the same scale.
        centerFilter.setCenter(center);
        centerFilter.setRadius(0.75f);

        baseFontSize = 0.75f;

        currentFilter = new GpuColor();
        currentFilter.setValue(0);
        colorValue = 0;

        currentEffect = new IntensityFilter();
        intensityValue = 1;

        currentTextFilter = new LevelFilter();
        currentTextFilter.setValue(0.5f);

        filterManager = new GpuEffectHelper();
        filterManager.setValue(5.5f);

        activeFilter = new StyleFilter();

        sharpnessFilter = new SharpnessFilter();
        sharpnessFilter.setValue(1.44f);

        activeOverlay = new OverlayFilter();
        activeOverlay.setValue(0.8f);

        posterizeFilter = new PosterizeFilter();
        posterizeFilter.setValue(77);

        gpuFilterHolder = new ShadowHighlightFilter();
        gpuFilterHolder.setStrength(20);
        gpuFilterHolder.setValue(20);

        adapterFilter = new GpuFilterAdapter();

        whiteBalanceFilter = new WhiteBalanceFilter();
        whiteBalanceFilter.setValue(6200.0f);

        gpuCurveFilter = new GpuFilterCurve();
        tintFilter = new TintFilter();

        currentFilterGroup = new FilterGroup();
        currentFilterGroup.addFilter(gpuFilter);
        currentFilterGroup.addFilter(blurFilter);
        currentFilterGroup.addFilter(gpuBlend);
        currentFilterGroup.addFilter(centerFilter);
        currentFilterGroup.addFilter(currentFilter);
        currentFilterGroup.addFilter(currentEffect);

        // The remaining filters join the chain only once a filter has been selected
        if (hasImage) {
            currentFilterGroup.addFilter(currentTextFilter);
            currentFilterGroup.addFilter(filterManager);
            currentFilterGroup.addFilter(activeFilter);
            currentFilterGroup.addFilter(sharpnessFilter);
            currentFilterGroup.addFilter(activeOverlay);
            currentFilterGroup.addFilter(posterizeFilter);
            currentFilterGroup.addFilter(gpuFilterHolder);
            currentFilterGroup.addFilter(adapterFilter);
            currentFilterGroup.addFilter(whiteBalanceFilter);
            currentFilterGroup.addFilter(gpuCurveFilter);
            currentFilterGroup.addFilter(tintFilter);
        }
    }

    private void updateStickerStyle() {
        StickerTextView stickerTextView = selectedTextSticker;
        if (stickerTextView != null) {
            stickerTextView.setTextShadow(shadowRadius, shadowDx, shadowDy, strokeColor);
        }
    }

    /**
     * Every panel view must already be bound before this runs, because the lists store whatever
     * references the fields hold at this moment. panelList keeps all panels; buttonList takes the
     * first three and colourViews the next three.
     */
    private void initManagers() {
        fileHelper = new FileHelper(getApplicationContext());
        databaseHelper = new AppDatabaseHelper(getApplicationContext());

        backgroundManager = new TemplateEntry();
        downloader = new ImageFileHelper(this);
        QuotesLoader quotesLoader = new QuotesLoader(getApplicationContext());
        fileHelper2 = new StorageHelper(getApplicationContext());
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        assetStore = new AssetStore();
        colorItemList = new ArrayList<>();

        deletedIds = new ArrayList<>();
        fileNames = new ArrayList<>();
        stickerItems = new ArrayList<>();
        colorItems2 = new ArrayList<>();

        panelList = new ArrayList<>();
        panelList.add(adjustScroll);
        panelList.add(bottomRow);
        panelList.add(effectsDialog);
        panelList.add(bottomPanel);
        panelList.add(colorDialog2);
        panelList.add(gradientDialog);
        panelList.add(filterDialog);
        panelList.add(brightnessDialog);
        panelList.add(colorPanel);
        panelList.add(adjustPanel);
        panelList.add(brushPanel);
        panelList.add(filterPanel);
        panelList.add(adjustPanel2);
        panelList.add(fontPanel);
        panelList.add(shadowPanel);
        panelList.add(spacingPanel);
        panelList.add(alignPanel);
        panelList.add(captionPanel);
        panelList.add(strokePanel);
        panelList.add(opacityPanel);
        panelList.add(texturePanel);
        panelList.add(layerPanel);
        panelList.add(backgroundColorPanel);
        panelList.add(frameSizePanel);

        buttonList = new ArrayList<>();
        colourViews = new ArrayList<>();

        buttonList.add(adjustScroll);
        buttonList.add(bottomRow);
        buttonList.add(effectsDialog);

        colourViews.add(bottomPanel);
        colourViews.add(colorDialog2);
        colourViews.add(gradientDialog);

        // Colours and fonts come from the database once it holds any, otherwise from the defaults
        // in QuotesLoader.
        stickerItems = databaseHelper.countColors() != 0 ? databaseHelper.getColors() : quotesLoader.getDefaultColors();
        colorItems2 = databaseHelper.countFonts() != 0 ? databaseHelper.getFonts() : quotesLoader.getDefaultFonts();

        gestureDetector = new GestureDetector(getApplicationContext(), new DoubleTapListener());
    }

    /**
     * Picking the swatch that is already selected does nothing. The first pick ever (index -1)
     * starts frameWidth and the opacity slider at 100. frameWidth is then used as the alpha of the
     * background colour.
     */
    private void selectColorSwatch(View view, int i) {
        if (selectedColorIndex != i) {
            colorAdapter2.setSelectedIndex(i);
            if (selectedColorIndex == -1) {
                frameWidth = 100;
                opacitySeek.setProgress(100);
            }
            selectedColorIndex = i;
            backgroundColor = Color.parseColor(colorAdapter2.getColorName(i));
            backgroundColor = colorWithAlpha(backgroundColor, frameWidth);
            setStickerBackground(backgroundColor);
        }
    }

    /**
     * Each progress change builds a new curve filter from the bundled .acv asset, renders it, then
     * closes the stream and releases the filter. An IOException is only logged, and the image
     * keeps its previous filter.
     */
    private class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                CurveFilter curveFilter = new CurveFilter(mapProgressToValue(progress, 1.0F, 0.0F));
                InputStream open = getAssets().open("filter/blf45.acv");
                curveFilter.loadCurve(open);
                gpuImageView.setFilter(curveFilter);
                gpuImageView.requestRender();
                open.close();
                curveFilter.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
