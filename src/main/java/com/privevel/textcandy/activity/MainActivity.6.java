package com.privevel.textcandy.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.gpu.GpuFilterHolder;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.utility.SeekBarChangeAdapter;
import com.privevel.textcandy.utility.StorageHelper;
import java.util.ArrayList;

/**
 * The activity itself is the listener for navigation items, clicks, the adapters' callbacks and
 * GPU image-set events, so views and adapters register this instance.
 */
public class MainActivity extends BaseAdActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        SelectableColorAdapter.OnSelectableColorListener, TemplateAdapter.OnTemplateClickListener, CustomColorAdapter.OnCustomColorDeleteListener,
        GradientAdapter.OnColorClickListener, FilterAdapter.OnFilterClickListener,
        FontListAdapter.OnFontClickListener, pub.devrel.easypermissions.c.a, GpuFilterEvents.GpuImageSetListener {

    private FrameLayout canvasFrame;
    private FrameLayout canvasContainer;
    private RelativeLayout canvasLayout;
    private GPUImageView gpuImageView;
    private GpuFilterHolder gpuFilterHolder;
    private AppCompatSeekBar opacitySeek;
    private HorizontalScrollView toolScroller;
    private HorizontalScrollView textPropertyScroll;
    private HorizontalScrollView effectsScroll;
    private LinearLayout bottomBar;
    private LinearLayout backgroundPickerDialog;
    private LinearLayout effectsDialog;
    private LinearLayout textPickerDialog;
    private LinearLayout filterDialog;
    private LinearLayout brightnessDialog;
    private LinearLayout contrastDialog;
    private LinearLayout vintageDialog;
    private LinearLayout hueDialog;
    private LinearLayout saturationDialog;
    private LinearLayout blurDialog;
    private AppCompatImageView brightnessResetIcon;
    private AppCompatImageView contrastResetIcon;
    private AppCompatImageView hueResetIcon;
    private AppCompatImageView vintageResetIcon;
    private AppCompatImageView saturationResetIcon;
    private AppCompatImageView blurResetIcon;
    private AppCompatImageView filterSetIcon;
    private AppCompatImageView filterCancelIcon;
    private AppCompatSeekBar brightnessSeekBar;
    private AppCompatSeekBar blurSeekBar;
    private AppCompatSeekBar contrastSeekBar;
    private AppCompatSeekBar vintageSeekBar;
    private AppCompatSeekBar hueSeekBar;
    private AppCompatSeekBar saturationSeekBar;
    private AppCompatSeekBar pixelationSeekBar;
    private AppCompatSeekBar sepiaSeekBar;
    private AppCompatSeekBar sharpnessSeekBar;
    private AppCompatSeekBar embossSeekBar;
    private AppCompatSeekBar filterPosterizeBar;
    private AppCompatSeekBar highlightShadowSeekBar;
    private AppCompatSeekBar filterTemperatureBar;
    private RecyclerView templateList;
    private RecyclerView colorList;
    private RecyclerView gradientList;
    private FilterAdapter filterAdapter;
    private RecyclerView filterList;
    private LinearLayout stickerColorDialog;
    private RelativeLayout stickerLayer;
    private LinearLayout templateDialog;
    private LinearLayout colorDialog;
    private LinearLayout gradientDialog;
    private LinearLayout progressLayout;
    private LinearLayout fontGridDialog;
    private LinearLayout textSizeDialog;
    private LinearLayout textColorDialog;
    private LinearLayout textAlignmentDialog;
    private LinearLayout captionPanel;
    private LinearLayout lineSpaceDialog;
    private LinearLayout textPaddingDialog;
    private LinearLayout textShadowDialog;
    private LinearLayout shadowColorDialog;
    private LinearLayout backgroundColorPanel;
    private LinearLayout frameSizePanel;
    private RecyclerView fontRecycler;
    private RecyclerView colorPickerList;
    private RecyclerView shadowColorList;
    private RecyclerView textBackgroundColorList;
    private RecyclerView stickerColorList;
    private AppCompatSeekBar textSizeSeekBar;
    private AppCompatSeekBar textAlphaSeekBar;
    private AppCompatSeekBar shadowXSeekBar;
    private AppCompatSeekBar shadowYSeekBar;
    private AppCompatSeekBar shadowRadiusSeekBar;
    private AppCompatSeekBar shadowAlphaSeekBar;
    private AppCompatSeekBar frameHorizontalSeekBar;
    private AppCompatSeekBar stickerOpacitySeekBar;
    private ArrayList<TextureItem> colorItemList;
    private AppCompatButton galleryButton;
    private AppCompatButton cameraButton;
    private AppCompatButton templateButton;
    private AppCompatButton gradientButton;
    private AppCompatButton colorButton;
    private AppCompatButton filterButton;
    private AppCompatButton brightnessButton;
    private AppCompatButton contrastButton;
    private AppCompatButton vintageButton;
    private AppCompatButton hueButton;
    private AppCompatButton saturationButton;
    private AppCompatButton blurButton;
    private AppCompatButton addTextButton;
    private AppCompatButton textFontButton;
    private AppCompatButton textSizeButton;
    private AppCompatButton textColorButton;
    private AppCompatButton textAlignmentButton;
    private AppCompatButton textCaptionButton;
    private AppCompatButton textLineSpacingButton;
    private AppCompatButton textPaddingButton;
    private AppCompatButton textShadowButton;
    private AppCompatButton textShadowColorButton;
    private AppCompatButton textBackgroundColorButton;
    private AppCompatButton textFrameSizeButton;
    private AppCompatButton alignLeftButton;
    private AppCompatButton alignCenterButton;
    private AppCompatButton alignRightButton;
    private AppCompatButton normalCaseButton;
    private AppCompatButton upperCaseButton;
    private AppCompatButton lowerCaseButton;
    private AppCompatButton captionCapsButton;
    private AppCompatButton lineSpaceDecreaseButton;
    private AppCompatButton lineSpaceIncreaseButton;
    private AppCompatImageView colorListIcon;
    private AppCompatImageView shadowColorListIcon;
    private AppCompatImageView textColorListIcon;
    private AppCompatImageView stickerColorListIcon;
    private AppCompatImageView backgroundColorListIcon;
    private AppCompatImageView fontListIcon;
    private AppCompatTextView emptyHint;
    private StorageHelper storageHelper;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private AppCompatButton tabBackgroundButton;
    private AppCompatButton tabTextButton;
    private AppCompatButton tabEffectsButton;
    private AppCompatButton tabStickerButton;

    /**
     * Touch listener that closes whatever panels are open when the user touches the view it is set
     * on.
     */
    private class HideViewsTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Panels are hidden once per gesture, on the first touch. Move and up events do
            // nothing here.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideVisibleViews(view);
                hideEditPanels();
            }
            // Returning true consumes every event of the gesture, not only ACTION_DOWN. The view
            // then receives the rest of the gesture, and views behind it get no touch from it.
            return true;
        }
    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            handleActionClick();
        }
    }

    /**
     * Applies the seek bar progress as the alpha of the selected image sticker. With no sticker
     * selected, the bar still moves but nothing changes.
     */
    private class AlphaSeekListener extends SeekBarChangeAdapter {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The base adapter's handling runs first, before the alpha is applied.
            super.onProgressChanged(seekBar, progress, fromUser);
            if (selectedImageSticker != null) {
                selectedImageSticker.setAlpha(progress);
            }
        }
    }

    /**
     * Binds every field to its view in the layout. This must run after the content view is set;
     * otherwise findViewById returns null and the first dereference, the listener call on
     * gpuImageView, throws.
     */
    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        bottomBar = findViewById(R.id.tab_layout);
        tabBackgroundButton = findViewById(R.id.tabBackground);
        tabTextButton = findViewById(R.id.tabText);
        tabEffectsButton = findViewById(R.id.tabEffects);
        tabStickerButton = findViewById(R.id.tabSticker);
        stickerLayer = findViewById(R.id.lStickerView);
        gpuImageView = findViewById(R.id.gpuImageView);
        // Registered right after lookup so the activity receives the GPU image-set callbacks.
        gpuImageView.setOnGPUImageSet(MainActivity.this);
        canvasFrame = findViewById(R.id.squareFrameLayout);
        canvasContainer = findViewById(R.id.mainFrameLayout);
        canvasLayout = findViewById(R.id.mainRelativeLayout);
        opacitySeek = findViewById(R.id.seekBarTextBackgroundAlpha);
        toolScroller = (HorizontalScrollView) findViewById(R.id.hvBackgroundPicker);
        textPropertyScroll = findViewById(R.id.hvDialogTextProperty);
        textPropertyScroll = findViewById(R.id.hvDialogTextProperty);
        effectsScroll = (HorizontalScrollView) findViewById(R.id.hvEffectsPicker);
        backgroundPickerDialog = findViewById(R.id.dialogBackgroundPicker);
        effectsDialog = findViewById(R.id.dialogEffects);
        textPickerDialog = findViewById(R.id.dialogTextPicker);
        filterDialog = findViewById(R.id.dialogFilter);
        brightnessDialog = findViewById(R.id.dialogBrightness);
        contrastDialog = findViewById(R.id.dialogContrast);
        vintageDialog = findViewById(R.id.dialogVintage);
        hueDialog = findViewById(R.id.dialogHue);
        saturationDialog = findViewById(R.id.dialogSaturation);
        blurDialog = findViewById(R.id.dialogBlur);
        brightnessResetIcon = findViewById(R.id.ivBrightnessReset);
        contrastResetIcon = findViewById(R.id.ivContrastReset);
        hueResetIcon = findViewById(R.id.ivHueReset);
        vintageResetIcon = findViewById(R.id.ivVintageReset);
        saturationResetIcon = findViewById(R.id.ivSaturationReset);
        blurResetIcon = findViewById(R.id.ivBlurReset);
        filterSetIcon = findViewById(R.id.buttonFilterSet);
        filterCancelIcon = findViewById(R.id.buttonFilterCancel);
        brightnessSeekBar = findViewById(R.id.seekBarBrightness);
        blurSeekBar = findViewById(R.id.seekBarBlur);
        contrastSeekBar = findViewById(R.id.seekBarContrast);
        vintageSeekBar = findViewById(R.id.seekBarVintage);
        hueSeekBar = findViewById(R.id.seekBarHue);
        saturationSeekBar = findViewById(R.id.seekBarSaturation);
        pixelationSeekBar = findViewById(R.id.seekBarPixelation);
        SeekBar seekBarFilteralpha1 = (AppCompatSeekBar) findViewById(R.id.seekBarFilteralpha1);
        // This bar is kept hidden. It starts at 0 and is limited to 0..100.
        seekBarFilteralpha1.setVisibility(View.GONE);
        seekBarFilteralpha1.setProgress(0);
        seekBarFilteralpha1.setMax(100);
        // The listener is attached only after setVisibility, setProgress and setMax, so the setup
        // calls above never reach FilterSeekListener.
        seekBarFilteralpha1.setOnSeekBarChangeListener(new FilterSeekListener());
        sepiaSeekBar = findViewById(R.id.seekBarSepia);
        sharpnessSeekBar = findViewById(R.id.seekBarSharpness);
        embossSeekBar = findViewById(R.id.seekBarEmboss);
        filterPosterizeBar = findViewById(R.id.seekBarPosterize);
        highlightShadowSeekBar = findViewById(R.id.seekBarHighLightShadow);
        filterTemperatureBar = findViewById(R.id.seekBarWhiteBalance);
        templateList = findViewById(R.id.recyclerViewTemplate);
        colorList = findViewById(R.id.recyclerViewColor);
        gradientList = findViewById(R.id.recyclerViewGradient);
        filterList = findViewById(R.id.recyclerViewFilterList);
        emptyHint = findViewById(R.id.noTextView);
        // The hint starts visible.
        emptyHint.setVisibility(View.VISIBLE);
        fontGridDialog = findViewById(R.id.dialogTextFontGrid);
        textSizeDialog = findViewById(R.id.dialogTextSize);
        textColorDialog = findViewById(R.id.dialogTextColor);
        textAlignmentDialog = findViewById(R.id.dialogTextAlignment);
        captionPanel = findViewById(R.id.dialogTextCaption);
        lineSpaceDialog = findViewById(R.id.dialogTextLineSpace);
        textPaddingDialog = findViewById(R.id.dialogTextPadding);
        textShadowDialog = findViewById(R.id.dialogTextShadow);
        shadowColorDialog = findViewById(R.id.dialogTextShadowColor);
        backgroundColorPanel = findViewById(R.id.dialogTextBackgroundColor);
        frameSizePanel = findViewById(R.id.dialogTextFrameSize);
        fontRecycler = findViewById(R.id.recyclerViewFontList);
        textSizeSeekBar = findViewById(R.id.seekBarTextSize);
        colorPickerList = findViewById(R.id.recyclerViewColorPicker);
        galleryButton = findViewById(R.id.buttonGallery);
        cameraButton = findViewById(R.id.buttonCamera);
        templateButton = findViewById(R.id.buttonTemplate);
        gradientButton = findViewById(R.id.buttonGradient);
        colorButton = findViewById(R.id.buttonColor);
        filterButton = findViewById(R.id.buttonFilter);
        brightnessButton = findViewById(R.id.buttonBrightness);
        contrastButton = findViewById(R.id.buttonContrast);
        vintageButton = findViewById(R.id.buttonVintage);
        hueButton = findViewById(R.id.buttonHue);
        saturationButton = findViewById(R.id.buttonSaturation);
        blurButton = findViewById(R.id.buttonBlur);
        addTextButton = findViewById(R.id.buttonTextAdd);
        textFontButton = findViewById(R.id.buttonTextFont);
        textSizeButton = findViewById(R.id.buttonTextSize);
        textColorButton = findViewById(R.id.buttonTextColor);
        textAlignmentButton = findViewById(R.id.buttonTextAlignment);
        textCaptionButton = findViewById(R.id.buttonTextCaption);
        textLineSpacingButton = findViewById(R.id.buttonTextLineSpacing);
        textPaddingButton = findViewById(R.id.buttonTextPadding);
        textShadowButton = findViewById(R.id.buttonTextShadow);
        textShadowColorButton = findViewById(R.id.buttonTextShadowColor);
        textBackgroundColorButton = findViewById(R.id.buttonTextBackgroundColor);
        textFrameSizeButton = findViewById(R.id.buttonTextFrameSize);
        alignLeftButton = findViewById(R.id.imageViewAlignLeft);
        alignCenterButton = findViewById(R.id.imageViewAlignCenter);
        alignRightButton = findViewById(R.id.imageViewAlignRight);
        normalCaseButton = findViewById(R.id.imageViewNormal);
        // getDrawable can return null. In that case the button keeps whatever drawable the layout
        // gave it.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_caps_normal);
        if (drawable != null) {
            // SRC_ATOP with white paints every non-transparent pixel white and keeps the icon's
            // alpha, so the glyph shape is unchanged.
            drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            // The icon goes on top of the button's text at its intrinsic size. Passing null for
            // left, right and bottom clears those positions.
            normalCaseButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        upperCaseButton = findViewById(R.id.imageViewUpperCase);
        Drawable drawable1 = ContextCompat.getDrawable(this, R.drawable.ic_caps_uppercase);
        if (drawable1 != null) {
            drawable1.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            upperCaseButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
        }
        lowerCaseButton = findViewById(R.id.imageViewLowerCase);
        Drawable drawable2 = ContextCompat.getDrawable(this, R.drawable.ic_caps_lowercase);
        if (drawable2 != null) {
            drawable2.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            lowerCaseButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
        }
        captionCapsButton = findViewById(R.id.imageViewCaption);
        Drawable drawable3 = ContextCompat.getDrawable(this, R.drawable.ic_caps_caption);
        if (drawable3 != null) {
            drawable3.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            captionCapsButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);
        }
        lineSpaceDecreaseButton = findViewById(R.id.imageViewLineSpaceDecrease);
        lineSpaceIncreaseButton = findViewById(R.id.imageViewLineSpaceIncrease);
        colorListIcon = findViewById(R.id.imageViewColorList);
        shadowColorListIcon = findViewById(R.id.imageViewTextShadowColorList);
        textColorListIcon = findViewById(R.id.imageViewTextColorList);
        stickerColorListIcon = findViewById(R.id.imageViewStickerColorList);
        backgroundColorListIcon = findViewById(R.id.imageViewBackgroundColorList);
        fontListIcon = findViewById(R.id.imageViewFontList);
        textAlphaSeekBar = findViewById(R.id.seekBarTextAlpha);
        shadowXSeekBar = findViewById(R.id.seekBarShadowX);
        shadowYSeekBar = findViewById(R.id.seekBarShadowY);
        shadowRadiusSeekBar = findViewById(R.id.seekBarShadowRadius);
        shadowAlphaSeekBar = findViewById(R.id.seekBarShadowRadiusAlpha);
        shadowColorList = findViewById(R.id.recyclerViewShadowColor);
        textBackgroundColorList = findViewById(R.id.recyclerViewTextBackgroundColor);
        frameHorizontalSeekBar = findViewById(R.id.seekBarFrameHorizontal);
        templateDialog = findViewById(R.id.dialogTemplate);
        colorDialog = findViewById(R.id.dialogColor);
        gradientDialog = findViewById(R.id.dialogGradient);
        stickerColorList = findViewById(R.id.recyclerViewStickerColor);
        stickerOpacitySeekBar = findViewById(R.id.seekBArStickerOpacity);
        stickerColorDialog = findViewById(R.id.dialogStickerColorList);
        SpannableStringBuilder standard = new SpannableStringBuilder();
        standard.append("STANDARD RESOLUTION (Recommended)\n");
        int start1 = standard.length();
        standard.setSpan(new RelativeSizeSpan(1.3f), start1, standard.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start2 = standard.length();
        standard.append("Suitable for social sharing, like instagram, facebook, twitter, etc.");
        standard.setSpan(new RelativeSizeSpan(0.8f), start2, standard.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder high = new SpannableStringBuilder();
        high.append("HIGH RESOLUTION(2048)\n");
        int start3 = high.length();
        high.setSpan(new RelativeSizeSpan(1.3f), start3, high.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start4 = high.length();
        high.append("High Quality image for templates and poster.");
        high.setSpan(new RelativeSizeSpan(0.8f), start4, high.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressLayout = findViewById(R.id.layout_progress);
        // INVISIBLE rather than GONE, so the overlay keeps its space in the layout while hidden.
        progressLayout.setVisibility(View.INVISIBLE);
        // Calling setOnClickListener, even with null, marks the view clickable, so
        // setClickable(false) has to come after it. If the two were swapped, the progress overlay
        // would end up clickable.
        progressLayout.setOnClickListener(null);
        // With sound effects off, a click on the overlay plays no click sound.
        progressLayout.setSoundEffectsEnabled(false);
        progressLayout.setClickable(false);
    }
}
