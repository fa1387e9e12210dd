package com.privevel.textcandy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.StickerAdapter;
import com.privevel.textcandy.adapter.StickerListAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.model.ProductInfo;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuBlend;
import com.privevel.textcandy.gpu.GpuEffectHelper;
import com.privevel.textcandy.gpu.GpuFilter;
import com.privevel.textcandy.gpu.GpuFilterCurve;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AssetStore;
import com.privevel.textcandy.utility.FileHelper;
import com.privevel.textcandy.utility.StorageHelper;
import com.yalantis.ucrop.UCrop;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseAdActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, SelectableColorAdapter.OnSelectableColorListener,
        TemplateAdapter.OnTemplateClickListener, CustomColorAdapter.OnCustomColorDeleteListener,
        GradientAdapter.OnColorClickListener, FilterAdapter.OnFilterClickListener, FontListAdapter.OnFontClickListener,
        EasyPermissions.PermissionCallbacks, GpuFilterEvents.GpuImageSetListener {
    private Toolbar toolbar;
    private FileHelper fileHelper;
    private StorageHelper storageHelper;
    private ApplicationClass app;
    private List<View> buttonList;
    private FrameLayout canvasContainer;
    private RelativeLayout canvasLayout;
    private HorizontalScrollView toolScroller;
    private GPUImageView gpuImageView;
    private GpuFilter gpuFilter;
    private GpuEffectHelper filterManager;
    private GpuBlend gpuBlend;
    private GpuFilterCurve filterCurve;
    private StickerTextView selectedTextSticker;
    private StickerView selectedImageSticker;
    private CustomColorAdapter customColorAdapter;
    private ArrayList<TextureItem> colorItemList;
    private ArrayList<View> effectViews;
    private ArrayList<View> layerViews;
    private GestureDetector gestureDetector;
    private String fontPath;
    private int activeFilterIndex, colorIndex, contrastValue, gradientIndex, pickerColor;
    private LinearLayout optionsLayout, filterDialog, brightnessDialog, colorPanel, adjustPanel, brushPanel, filterPanel, effectPanel,
            textFontPanel, textSizePanel, textColorPanel, textAlignmentPanel, captionPanel, lineSpacingPanel, textPaddingPanel,
            textShadowPanel, shadowColorPanel, backgroundColorPanel, frameSizePanel;
    private AppCompatImageView backgroundImage, contrastResetIcon, brightnessResetIcon, blurResetIcon, hueResetIcon, saturationResetIcon,
            filterSetIcon, closeImage, stickerAlphaPreview, addTextIcon, addStickerIcon, backgroundColorListIcon, fontListIcon, layersIcon;
    private AppCompatButton
            cameraButton,
            galleryButton,
            templateButton,
            colorButton,
            gradientButton,
            filterButton,
            brightnessButton,
            contrastButton,
            vintageButton,
            hueButton,
            saturationButton,
            blurButton,
            editTextButton,
            textFontButton,
            textSizeButton,
            textColorButton,
            textAlignmentButton,
            textCaptionButton,
            textLineSpacingButton,
            textPaddingButton,
            textShadowButton,
            textShadowColorButton,
            textBackgroundColorButton,
            textFrameSizeButton,
            alignLeftButton,
            alignCenterButton,
            alignRightButton,
            textStyleButton,
            textCaseButton,
            textEffectButton,
            captionCapsButton,
            lineSpaceUpButton,
            lineSpaceDownButton;
    private AppCompatSeekBar opacitySeekBar, filterBlurBar, filterSaturationBar, embossSeekBar, filterPosterizeBar, filterSmoothBar, filterTemperatureBar;
    /**
     * Screen width in pixels, set in initDefaults and used to size text sticker margins.
     */
    private int buttonWidthOffset = 0;
    private boolean saveSelectionConfirmed = false;
    private StickerListAdapter activeStickerItem = null;
    private StickerAdapter stickerAdapter = null;
    private boolean isDownloading = false;
    /**
     * Raw product id of the opened pack, which is also the name of its folder under the sticker
     * directory.
     */
    private String pendingPath = null;
    /**
     * Index of the sticker folder last opened by showStickerPack.
     */
    private int selectedFontIndex = -1;
    private Dialog downloadDialog = null, customColorDialog = null;
    private Animation slideInAnimation = null, slideOutAnimation = null, fadeInAnimation = null, fadeOutAnimation = null;
    private float imageWidth = 0.0f, imageHeight = 0.0f;
    /**
     * When true, pack lock checks are skipped.
     */
    boolean adsRemovedPurchased = false;

    /**
     * Touch handler that hides visible views and edit panels on the first finger down. It returns
     * true, so the touched view consumes every event and nothing beneath it receives the gesture.
     */
    private class HideViewsTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hideVisibleViews(view);
                hideEditPanels();
            }
            return true;
        }
    }
    private class CanvasLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself so the canvas size is read once, after the first layout
            // pass, when measured sizes are no longer zero.
            canvasFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            canvasWidth = canvasFrame.getMeasuredWidth();
            canvasHeight = canvasFrame.getMeasuredHeight();
            updateImageLayout();
        }
    }
    /**
     * Touch handler for the canvas. It hides open views on finger down and forwards every event to
     * the gesture detector. It returns true so the following move and up events keep arriving,
     * which the detector needs in order to recognise gestures.
     */
    private class CanvasTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hideVisibleViews(view);
            }
            gestureDetector.onTouchEvent(motionEvent);
            return true;
        }
    }
    /**
     * Click handler that only closes the current panel.
     */
    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hidePanel();
        }
    }

    /**
     * Opens a sticker folder: sets the lock and download overlays, formats the title and slides
     * the pack view in. Once the slide ends, it fills the list from disk or starts loading.
     * selectedFontIndex and pendingPath are set here for later use by showDownloadDialog.
     */
    private void showStickerPack(final RecyclerView stickerRecycler, final RelativeLayout downloadLayout, final RelativeLayout lockLayout, final AppCompatButton buyButton, final AppBarLayout appBar, final AppCompatTextView titleView, final RelativeLayout packLayout, final AppCompatButton packButton, final CoordinatorLayout coordinatorLayout, final View overlayView, int folderIndex) {
        // Get the clicked folder item's ID
        String folderId = activeStickerItem.getSticker(folderIndex).getIconUrl();
        // A folder whose icon id equals the first product id does not open as a pack; it goes
        // straight to saveFile with that id (else branch).
        if (!folderId.equals(app.getProductIds()[0])) {
            stickerRecycler.s1(0);
            selectedFontIndex = folderIndex;
            downloadLayout.setVisibility(View.INVISIBLE);
            if (!adsRemovedPurchased) {
                // A price of "1" marks a paid pack. It stays locked unless its icon id is in the
                // owned sticker names. When adsRemovedPurchased is true, neither layout is touched
                // here, so both keep their earlier visibility except downloadLayout, which was set
                // INVISIBLE above.
                if (activeStickerItem.getSticker(folderIndex).getPrice().equals("1")) {
                    if (!app.getStickerNames().contains(activeStickerItem.getSticker(folderIndex).getIconUrl())) {
                        lockLayout.setVisibility(View.VISIBLE);
                    } else {
                        lockLayout.setVisibility(View.GONE);
                    }
                    if (lockLayout.getVisibility() == View.GONE) {
                        downloadLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    lockLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            }
            buyButton.setText(app.getCurrentTemplate() != null ? app.getCurrentTemplate() : getApplication().getApplicationContext().getString(R.string.buy));
            String rawTitle = activeStickerItem.getSticker(selectedFontIndex).getProductId();
            // The raw product id is kept unformatted because the animation callback and
            // showDownloadDialog use it as the pack's folder name.
            pendingPath = rawTitle;
            // Underscores become spaces and each word is capitalised, e.g. "cute_cats" gives "Cute
            // Cats " with a trailing space. Every word must be non-empty, since substring(0, 1)
            // throws on an empty part such as one produced by two adjacent underscores.
            rawTitle = rawTitle.replace('_', ' ').trim();
            String[] parts = rawTitle.split(" ");
            StringBuilder formattedTitle = new StringBuilder();
            for (String part : parts) {
                formattedTitle.append(part.substring(0, 1).toUpperCase())
                        .append(part.substring(1).toLowerCase())
                        .append(" ");
            }
            appBar.setExpanded(true);
            titleView.setText(formattedTitle.toString());
            titleView.setTypeface(typeface);
            stickerRecycler.s1(0);
            packLayout.setAnimation(slideInAnimation);
            slideInAnimation.start();
            // The listener is attached after start(). The end callback still arrives because
            // start() only marks the animation to begin on packLayout's next drawn frame.
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The pack counts as downloaded when a folder named after the product id
                    // exists under the sticker directory.
                    final File folder = new File(AssetStore.getStickerDirectory(getApplicationContext()).getAbsolutePath() + "/" + pendingPath);
                    if (folder.exists()) {
                        // The shared paid sticker list is emptied first so that thumbnails from
                        // the previously opened pack do not stay mixed with this one.
                        app.getPaidStickerList().clear();
                        stickerAdapter.refreshItems();
                        stickerRecycler.invalidate();
                        downloadLayout.setVisibility(View.INVISIBLE);
                        final File[] folderFiles = folder.listFiles();
                        // listFiles() returns null when the path is not a readable directory, so
                        // both null and empty leave the list cleared.
                        if (folderFiles != null && folderFiles.length > 0) {
                            for (final File file : folderFiles) {
                                final String ABSOLUTE_PATH = file.getAbsolutePath();
                                // Only files with "th_" in the path are added, and "contains"
                                // tests the whole absolute path, including parent folder names.
                                if (ABSOLUTE_PATH.contains("th_")) {
                                    app.addSticker(new ProductInfo(activeStickerItem.getSticker(selectedFontIndex).getProductId(), activeStickerItem.getSticker(selectedFontIndex).getQuantity(), activeStickerItem.getSticker(selectedFontIndex).getTitle(), "file://" + ABSOLUTE_PATH, activeStickerItem.getSticker(selectedFontIndex).getPrice(), "0", activeStickerItem.getSticker(selectedFontIndex).getIconUrl()));
                                }
                            }
                            stickerAdapter.refreshItems();
                        }
                    } else {
                        // When the pack is not on disk, the download controls appear only if the
                        // lock overlay is hidden; otherwise the user must unlock first.
                        if (lockLayout.getVisibility() == View.GONE) {
                            downloadLayout.setVisibility(View.VISIBLE);
                            packButton.setVisibility(View.VISIBLE);
                        }
                        loadStickers();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            packLayout.setVisibility(View.VISIBLE);
            coordinatorLayout.setAnimation(fadeOutAnimation);
            fadeOutAnimation.start();
            // The sticker grid is hidden at once, with the fade-out only attached, so the pack
            // view replaces it without waiting.
            coordinatorLayout.setVisibility(View.GONE);
        } else {
            String productId = app.getProductIds()[0];
            saveFile(productId);
        }
    }
    /**
     * Applies a margin derived from the screen width to the selected text sticker; does nothing
     * when none is selected.
     */
    private void updateStickerMargin(final int value) {
        if (selectedTextSticker != null) {
            // Margin equals a quarter of the screen width minus the slider value, using integer
            // division. For example, 1080 / 4 = 270 and a value of 20 gives 250. Values above the
            // quarter give a negative margin.
            selectedTextSticker.setMarginSize(((buttonWidthOffset / 4) - value));
        }
    }
    /**
     * Sets the default font asset path and sizes derived from the screen width.
     */
    private void initDefaults() {
        try {
            fontPath = "fonts/Nexa Bold.ttf";
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // All three values take the screen width in pixels, e.g. 1080 gives buttonWidthOffset 1080
        // and a 1080.0 x 1080.0 image area.
        imageHeight = (imageWidth = (buttonWidthOffset = (getApplicationContext().getResources().getDisplayMetrics().widthPixels)));
    }
    /**
     * Loads the font from assets and applies it to the selected text sticker; does nothing when no
     * text sticker is selected.
     */
    private void applyFontFromAsset(final String assetPath) {
        if (selectedTextSticker != null) {
            selectedTextSticker.applyTypeface(assetPath, Typeface.createFromAsset(getAssets(), assetPath));
        }
    }
    /**
     * Groups the image effect panels into effectViews and the text panels into layerViews, hides
     * the effect seek bars until a matching tool opens, and routes all tool clicks to onClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {

        effectViews = new ArrayList<>();
        effectViews.add(filterDialog);
        effectViews.add(brightnessDialog);
        effectViews.add(colorPanel);
        effectViews.add(adjustPanel);
        effectViews.add(brushPanel);
        effectViews.add(filterPanel);
        effectViews.add(effectPanel);
        filterBlurBar.setVisibility(View.GONE);
        filterBlurBar.setVisibility(View.GONE);
        filterSaturationBar.setVisibility(View.GONE);
        embossSeekBar.setVisibility(View.GONE);
        filterPosterizeBar.setVisibility(View.GONE);
        filterSmoothBar.setVisibility(View.GONE);
        filterTemperatureBar.setVisibility(View.GONE);

        layerViews = new ArrayList<>();
        layerViews.add(textFontPanel);
        layerViews.add(textSizePanel);
        layerViews.add(textColorPanel);
        layerViews.add(textAlignmentPanel);
        layerViews.add(captionPanel);
        layerViews.add(lineSpacingPanel);
        layerViews.add(textPaddingPanel);
        layerViews.add(textShadowPanel);
        layerViews.add(shadowColorPanel);
        layerViews.add(backgroundColorPanel);
        layerViews.add(frameSizePanel);

        addTextIcon.setOnClickListener(this);
        stickerAlphaPreview.setOnClickListener(this);
        layersIcon.setOnClickListener(this);
        addStickerIcon.setOnClickListener(this);
        backgroundColorListIcon.setOnClickListener(this);
        fontListIcon.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        gradientButton.setOnClickListener(this);
        templateButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        brightnessButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        vintageButton.setOnClickListener(this);
        hueButton.setOnClickListener(this);
        saturationButton.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        contrastResetIcon.setOnClickListener(this);
        hueResetIcon.setOnClickListener(this);
        brightnessResetIcon.setOnClickListener(this);
        saturationResetIcon.setOnClickListener(this);
        blurResetIcon.setOnClickListener(this);
        filterSetIcon.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        editTextButton.setOnClickListener(this);
        textFontButton.setOnClickListener(this);
        textSizeButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
        textAlignmentButton.setOnClickListener(this);
        textCaptionButton.setOnClickListener(this);
        textLineSpacingButton.setOnClickListener(this);
        textPaddingButton.setOnClickListener(this);
        textShadowButton.setOnClickListener(this);
        textShadowColorButton.setOnClickListener(this);
        textBackgroundColorButton.setOnClickListener(this);
        textFrameSizeButton.setOnClickListener(this);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        textStyleButton.setOnClickListener(this);
        textCaseButton.setOnClickListener(this);
        textEffectButton.setOnClickListener(this);
        captionCapsButton.setOnClickListener(this);

        // The line spacing buttons react to touches rather than clicks
        lineSpaceUpButton.setOnTouchListener(new LineSpaceTouchListener());
        lineSpaceDownButton.setOnTouchListener(new LineSpaceTouchListener());

        applyFonts();
        applyTitleTypeface();
    }

    /**
     * Passes every event to the gesture detector and consumes it.
     */
    private boolean onGestureTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Handles a tap on a sticker in an opened pack. Locked packs offer a purchase dialog.
     * Downloaded packs add the sticker and close the pack screens. Other packs offer a download
     * dialog.
     */
    private void showDownloadDialog(final RelativeLayout relativeLayout, final CoordinatorLayout coordinatorLayout, final AppCompatButton button, final LinearLayout linearLayout, View view, final int packIndex) {
        // A non-zero loading state means the pack is still loading, so only a toast is shown.
        if (stickerAdapter.getLoadingState(packIndex) == 0) {
            AlertDialog.Builder builder;
            // The locked path applies only when the pack is not original, no purchase removed ads
            // and the pack's icon id is not owned. Locked packs of any type other than "1" return
            // without a dialog.
            if (!stickerAdapter.isOriginal(packIndex) && !adsRemovedPurchased && !app.getStickerNames().contains(activeStickerItem.getSticker(selectedFontIndex).getIconUrl())) {
                if (!stickerAdapter.getStickerType(packIndex).equals("1")) {
                    return;
                }
                String rawTitle = activeStickerItem.getSticker(selectedFontIndex).getProductId();
                // The suffix is appended before splitting, so "cute_cats" becomes "Cute Cats
                // Sticker Pack " in the dialog title.
                rawTitle = rawTitle.replace('_', ' ').trim() + " " + "Sticker Pack";
                String[] parts = rawTitle.split(" ");
                StringBuilder formattedTitle = new StringBuilder();
                for (String part : parts) {
                    formattedTitle.append(part.substring(0, 1).toUpperCase())
                            .append(part.substring(1).toLowerCase())
                            .append(" ");
                }
                builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                builder.l("Unlock " + formattedTitle);
                builder.j("BUY", (dialog1, which) -> confirmSaveSelection(dialog1, which));
                builder.h("Dismiss", (dialog12, which) -> dialog12.dismiss());
            } else {
                File folder = new File(AssetStore.getStickerDirectory(getApplicationContext()).getAbsolutePath() + "/" + pendingPath);
                // An already downloaded pack is added directly and both sticker screens close.
                // downloadDialog must have been created before this point, because it is dismissed
                // unconditionally.
                if (folder.exists()) {
                    addStickerFromFile(packIndex);
                    isDownloading = true;
                    relativeLayout.setAnimation(slideOutAnimation);
                    relativeLayout.setVisibility(View.GONE);
                    coordinatorLayout.setAnimation(slideOutAnimation);
                    coordinatorLayout.setVisibility(View.GONE);
                    downloadDialog.dismiss();
                    return;
                }
                String rawTitle = activeStickerItem.getSticker(selectedFontIndex).getProductId();
                rawTitle = rawTitle.replace('_', ' ').trim() + " " + "Sticker Pack";
                String[] parts = rawTitle.split(" ");
                StringBuilder formattedTitle = new StringBuilder();
                for (String part : parts) {
                    formattedTitle.append(part.substring(0, 1).toUpperCase())
                            .append(part.substring(1).toLowerCase())
                            .append(" ");
                }
                builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                builder.l("Download " + formattedTitle);
                builder.j("Download", (dialog1, which) -> startDownload(button, linearLayout, dialog1, which));
                builder.h("Dismiss", (dialog12, which) -> dialog12.dismiss());
            }
            builder.a().show();
        } else {
            showToast("Please wait for sticker load");
        }
    }

    /**
     * Crop settings: app colours, lossless PNG output and a fixed-ratio frame.
     */
    private UCrop.Options createCropOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.c(getApplicationContext(), R.color.colorPrimary1));
        options.setStatusBarColor(ContextCompat.c(getApplicationContext(), R.color.colorPrimaryDark));
        options.setToolbarWidgetColor(ContextCompat.c(getApplicationContext(), R.color.white));
        options.setLogoColor(ContextCompat.c(getApplicationContext(), R.color.white));
        options.setActiveWidgetColor(ContextCompat.c(getApplicationContext(), R.color.colorPrimary1));
        // PNG keeps transparency in the cropped image. Quality 100 has no effect on this lossless
        // format.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        // Free-style cropping is off, so the crop frame keeps a fixed aspect ratio.
        options.setFreeStyleCropEnabled(false);
        return options;
    }

    private void showRatingDialog() {
        f.a.a.h_2.c ratingBuilder = new f.a.a.h_2.c(this);
        ratingBuilder.E(ContextCompat.e(getApplicationContext(), R.mipmap.ic_launcher));
        ratingBuilder.M(7);
        ratingBuilder.N(4.0f);
        ratingBuilder.O(getString(R.string.rta_dialog_message));
        ratingBuilder.P(R.color.black);
        ratingBuilder.J(getString(R.string.rta_dialog_cancel));
        ratingBuilder.K(R.color.colorPrimary1);
        ratingBuilder.G(R.color.grey_500);
        ratingBuilder.D(getString(R.string.rating_dialog_feedback_title));
        ratingBuilder.B(getString(R.string.rating_dialog_suggestions));
        ratingBuilder.C(getString(R.string.rating_dialog_submit));
        ratingBuilder.A(getString(R.string.rta_dialog_no));
        ratingBuilder.L(R.color.yellow);
        // The store page address is built from the package name, so it follows the installed
        // application id.
        ratingBuilder.I(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()).toString());
        ratingBuilder.Q(typeface);
        ratingBuilder.H((star, feedback) -> onStickerDownloadUpdate(star, feedback));
        ratingBuilder.z().show();
    }

    /**
     * Builds a new full-screen custom colour dialog on each call and replaces the previous
     * customColorDialog reference.
     */
    private void showColorPickerDialog() {
        customColorDialog = new Dialog(this, R.style.FullScreenLayerDialog);
        customColorDialog.setContentView(R.layout.dialog_color_custom_picker);
        // getWindow() can return null, and the full-screen size is applied only when a window
        // exists.
        if (customColorDialog.getWindow() != null) {
            customColorDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        RecyclerView customColorList = (RecyclerView) customColorDialog.findViewById(R.id.recycleViewCustomColorList);
        customColorList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        customColorList.setAdapter(customColorAdapter);
        AppCompatTextView titleView = (AppCompatTextView) customColorDialog.findViewById(R.id.textViewColorListTitle);
        ((AppCompatTextView) customColorDialog.findViewById(R.id.textView_no_colour)).setVisibility(customColorAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        customColorList.setVisibility(customColorAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        SpannableStringBuilder titleText = new SpannableStringBuilder();
        titleText.append("Add Colours\n");
        int titleStart = titleText.length();
        titleText.setSpan(new RelativeSizeSpan(1f), titleStart, titleText.length(), 33);
        int subTitleStart = titleText.length();
        titleText.append("Create your custom colour palette.");
        // The subtitle is drawn at 0.6 of the base size, e.g. 20sp text becomes 12sp.
        titleText.setSpan(new RelativeSizeSpan(0.6f), subTitleStart, titleText.length(), 33);
        titleView.setText(titleText, TextView.BufferType.SPANNABLE);
        AppCompatImageView closeIcon = (AppCompatImageView) customColorDialog.findViewById(R.id.imageViewCloseColorDialog);
        AppCompatImageView addColorIcon = (AppCompatImageView) customColorDialog.findViewById(R.id.imageViewAddNewColor);
        addColorIcon.setOnClickListener(v -> onAddColorClick(v));
        AppCompatImageView editColorIcon = (AppCompatImageView) customColorDialog.findViewById(R.id.imageViewEditColor);
        // The edit, close and dismiss handlers all receive the same views and title text, so
        // whichever runs last determines their final state.
        editColorIcon.setOnClickListener(v -> onEditColorClick(closeIcon, editColorIcon, addColorIcon, titleView, titleText, v));
        closeIcon.setOnClickListener(v -> onCloseColorDialogClick(editColorIcon, addColorIcon, titleView, titleText, v));
        customColorDialog.setOnDismissListener(di -> onColorDialogDismissed(editColorIcon, addColorIcon, titleView, titleText, closeIcon, di));
        customColorDialog.show();
    }
}
