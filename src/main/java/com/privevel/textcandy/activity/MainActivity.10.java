package com.privevel.textcandy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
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
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.utility.SeekBarChangeAdapter;
import com.privevel.textcandy.utility.StorageHelper;
import java.util.ArrayList;

/**
 * Main editing screen; one onClick dispatches every tool, tab and reset button by view id, and
 * onBackPressed closes open UI one layer per press before offering to exit.
 */
public class MainActivity extends BaseAdActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, SelectableColorAdapter.OnSelectableColorListener, TemplateAdapter.OnTemplateClickListener,
        CustomColorAdapter.OnCustomColorDeleteListener, GradientAdapter.OnColorClickListener,
        FilterAdapter.OnFilterClickListener, FontListAdapter.OnFontClickListener, pub.devrel.easypermissions.c.a, GpuFilterEvents.GpuImageSetListener {

    private DrawerLayout drawerLayout;
    private int defaultColor;
    private Animation shakeAnimation;
    private StorageHelper fileHelper;
    private int hueValue;
    private int defaultSaturation;
    private int saturationValue;
    private int brightnessValue;
    private int contrastValue;
    private int defaultBrightness;
    private RecyclerView presetList;
    /**
     * Tool panels that back navigation hides with the slide-down animation.
     */
    private ArrayList<LinearLayout> panelList;
    private ArrayList<TextureItem> colorItemList;
    /**
     * Back navigation hides only the first visible entry per press.
     */
    private ArrayList<View> effectViews;
    private RelativeLayout canvasLayout;
    private FrameLayout canvasContainer;
    private LinearLayout adjustPanel, brushPanel, filterPanel, frameSizePanel, colorPanel, blurPanel;
    private LinearLayout fontPanel, sizePanel, textColorPanel, alignmentPanel, captionPanel, lineSpacingPanel, paddingPanel, shadowPanel, shadowColorPanel;
    private LinearLayout bottomBar, bottomRow, stickerControls, gradientDialog, colorDialog2, backgroundColorPanel;
    private LinearLayout bottomPanel, bottomPanel2, brightnessDialog, filterDialog, effectsDialog;
    private LinearLayout adjustScroll;
    private AppCompatImageView backgroundImage, closeImage, contrastResetIcon;
    private AppCompatButton tabBackgroundButton, tabTextButton, tabEffectsButton, tabStickerButton;
    private AppCompatSeekBar vintageSeekBar, brightnessSeekBar, hueSeekBar, saturationSeekBar, blurSeekBar, contrastSeekBar;
    private int defaultVintage;
    private int seekValueC;
    private int defaultContrast;
    private int activeFilterIndex, defaultBlur;
    private boolean isTextEditing;
    private int colorIndex;
    private HorizontalScrollView toolScroller, adjustScrollView, effectsScroll;
    private boolean confirmSaveSelection = false;
    /**
     * Color.rgb gives an opaque near-black, 0xFF1A1A1A (alpha 255, each channel 26).
     */
    private int selectedColor = Color.rgb(26, 26, 26);
    private boolean isDialogShowing = false;
    private boolean isColorMode = false;
    /**
     * Null until created; onBackPressed checks it before use.
     */
    private Dialog colorDialog3 = null;
    private Dialog colorDialog4 = null;

    /**
     * Canvas touch handler that hides overlays on first contact and forwards the whole gesture.
     */
    private class CanvasTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Action 0 is ACTION_DOWN, so overlays are hidden once when a touch starts, not on
            // every move.
            if (motionEvent.getAction() == 0) {
                hideVisibleViews(view);
            }
            // Every event, including the down, still reaches the gesture detector.
            gestureDetector.onTouchEvent(motionEvent);
            // Returning true claims the gesture, so the later move and up events keep arriving
            // here.
            return true;
        }
    }

    /**
     * Any click routed here only hides the panel.
     */
    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hidePanel();
        }
    }

    /**
     * Applies the seek bar's progress straight to the selected image sticker's alpha.
     */
    private class AlphaSeekListener extends SeekBarChangeAdapter {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            // With no sticker selected the slider moves but nothing changes.
            if (selectedImageSticker != null) {
                selectedImageSticker.setAlpha(progress);
            }
        }
    }

    /**
     * Closes the topmost layer per press, in this order: effect views, colorDialog3, the drawer,
     * the editing panels, and only then the exit prompt.
     */
    @Override
    public void onBackPressed() {
        // Dismissed without returning, so the same press still goes on to close the next layer.
        Dialog dialog = colorDialog4;
        if (dialog != null) {
            dialog.dismiss();
        }

        // Only one effect view closes per press; any other visible ones wait for further presses.
        for (View view : effectViews) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
                return;
            }
        }

        Dialog dialog3 = colorDialog3;
        if (dialog3 != null && dialog3.isShowing()) {
            // The flag is flipped rather than cleared, so it stays correct only if it was flipped
            // when the dialog opened.
            isDialogShowing = !isDialogShowing;
            bottomBar.setVisibility(View.VISIBLE);
            colorDialog3.dismiss();
            return;
        }

        // 8388611 equals Gravity.START, the drawer's edge.
        if (drawerLayout.C(8388611)) {
            drawerLayout.d(8388611);
            return;
        }

        // If any of these six containers is open, one press hides all of them plus every visible
        // tool panel and restores the bottom bar.
        if (adjustScroll.getVisibility() == View.VISIBLE || bottomRow.getVisibility() == View.VISIBLE || effectsDialog.getVisibility() == View.VISIBLE || filterDialog.getVisibility() == View.VISIBLE || stickerControls.getVisibility() == View.VISIBLE || bottomPanel2.getVisibility() == View.VISIBLE) {

            // HIDE all dialogs
            adjustScroll.setVisibility(View.GONE);
            effectsDialog.setVisibility(View.GONE);
            bottomRow.setVisibility(View.GONE);
            stickerControls.setVisibility(View.GONE);
            filterDialog.setVisibility(View.GONE);
            bottomPanel2.setVisibility(View.GONE);

            // Loaded once and shared by every panel hidden in this pass.
            Animation bottomDown = AnimationUtils.loadAnimation(this, com.privevel.textcandy.R.anim.bottom_down);
            for (LinearLayout panel : panelList) {
                if (panel.getVisibility() == View.VISIBLE) {
                    panel.setAnimation(bottomDown);
                    panel.setVisibility(View.GONE);
                }
            }

            // 0x00000000 is fully transparent, clearing the highlight on all four tabs.
            tabBackgroundButton.setBackgroundColor(0x00000000);
            tabTextButton.setBackgroundColor(0x00000000);
            tabEffectsButton.setBackgroundColor(0x00000000);
            tabStickerButton.setBackgroundColor(0x00000000);

            bottomBar.setVisibility(View.VISIBLE);
            return;
        }

        // Normal exit dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        // Yes hands off to onExitConfirmed; No only closes the prompt.
        builder.g("Are you sure to exit app ?");
        builder.j("Yes", (dialogInterface, i) -> onExitConfirmed(dialogInterface, i));
        builder.h("No", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });

        AlertDialog dialogExit = builder.a();
        dialogExit.show();

    }

    /**
     * Exactly one branch runs per click, each ending in return; ids not listed here are ignored.
     * Branches that read the view tag need it set to a decimal integer string: a null tag throws
     * on toString and non-numeric text makes Integer.parseInt throw.
     */
    @Override
    public void onClick(View view) {
        // 1. COLOR PANEL OPEN
        if (view.getId() == com.privevel.textcandy.R.id.imageViewColorList
                || view.getId() == com.privevel.textcandy.R.id.imageViewTextColorList
                || view.getId() == com.privevel.textcandy.R.id.imageViewTextShadowColorList
                || view.getId() == com.privevel.textcandy.R.id.imageViewBackgroundColorList
                || view.getId() == com.privevel.textcandy.R.id.imageViewStickerColorList) {
            showColorPickerDialog();
            return;
        }

        // 2. FONT LIST
        if (view.getId() == com.privevel.textcandy.R.id.imageViewFontList) {
            showFontListDialog();
            return;
        }

        // ======================
        // 3. MAIN TABS
        // ======================

        // BACKGROUND TAB -> open bottomRow panel
        if (view.getId() == com.privevel.textcandy.R.id.tabBackground) {
            // Posted so the scroll runs after showEditTabs has changed visibility in this same
            // click.
            toolScroller.post(() -> scrollToLeft());
            showEditTabs(view, bottomRow);
            return;
        }

        // TEXT TAB -> open adjust panel
        if (view.getId() == com.privevel.textcandy.R.id.tabText) {
            adjustScrollView.post(() -> scrollTopLeft());
            showEditTabs(view, adjustScroll);
            return;
        }

        // EFFECTS TAB -> open effectsDialog
        if (view.getId() == com.privevel.textcandy.R.id.tabEffects) {
            effectsScroll.post(() -> scrollEffectsToLeft());
            showEditTabs(view, effectsDialog);
            return;
        }

        // STICKER TAB
        if (view.getId() == com.privevel.textcandy.R.id.tabSticker) {
            // While the flag is set, further taps do not open a second sticker dialog.
            if (!isColorMode) {
                isColorMode = true;
                showStickerDialog();
            }
            return;
        }

        // ======================
        // 4. SOURCE IMAGE PICKERS (Gallery/Camera)
        // ======================
        if (view.getId() == com.privevel.textcandy.R.id.buttonCamera || view.getId() == com.privevel.textcandy.R.id.buttonGallery) {

            // Camera and gallery pass the tapped view itself as the panel to show.
            scrollFilterToPosition(Integer.parseInt(view.getTag().toString()));
            showImageSourceTabs(view, view);
            return;
        }

        // ======================
        // 5. BACKGROUND OPTIONS (from bottomRow)
        // ======================

        // Template Select
        if (view.getId() == com.privevel.textcandy.R.id.buttonTemplate) {
            scrollFilterToPosition(Integer.parseInt(view.getTag().toString()));
            showImageSourceTabs(bottomPanel, view);
            return;
        }

        // Color Select
        if (view.getId() == com.privevel.textcandy.R.id.buttonColor) {
            scrollFilterToPosition(Integer.parseInt(view.getTag().toString()));
            showImageSourceTabs(colorDialog2, view);
            return;
        }

        // Gradient Select
        if (view.getId() == com.privevel.textcandy.R.id.buttonGradient) {
            scrollFilterToPosition(Integer.parseInt(view.getTag().toString()));
            showImageSourceTabs(gradientDialog, view);
            return;
        }

        // ======================
        // 6. EFFECTS TAB OPTIONS
        // ======================

        // FILTER (Show seekbar & panels)
        if (view.getId() == com.privevel.textcandy.R.id.buttonFilter) {
            // Toggled, not set, and toggled again by buttonFilterSet, so its value depends on how
            // many of those taps have happened.
            confirmSaveSelection = !confirmSaveSelection;
            showEditTabs(view, effectsDialog);
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            showFilterTabs(filterDialog, view);
            applyFilters(true);
            return;
        }

        // Brightness
        if (view.getId() == com.privevel.textcandy.R.id.buttonBrightness) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            // The slider is loaded from the stored value before the panel shows, so it opens where
            // the user left it.
            brightnessSeekBar.setProgress(brightnessValue);
            applyFilters(true);
            showFilterTabs(brightnessDialog, view);
            return;
        }

        // Contrast
        if (view.getId() == com.privevel.textcandy.R.id.buttonContrast) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            contrastSeekBar.setProgress(contrastValue);
            applyFilters(true);
            showFilterTabs(colorPanel, view);
            return;
        }

        // Vintage
        if (view.getId() == com.privevel.textcandy.R.id.buttonVintage) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            // The vintage value is kept in seekValueC.
            vintageSeekBar.setProgress(seekValueC);
            applyFilters(true);
            showFilterTabs(adjustPanel, view);
            return;
        }

        // Hue
        if (view.getId() == com.privevel.textcandy.R.id.buttonHue) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            hueSeekBar.setProgress(hueValue);
            applyFilters(true);
            showFilterTabs(brushPanel, view);
            return;
        }

        // Saturation
        if (view.getId() == com.privevel.textcandy.R.id.buttonSaturation) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            saturationSeekBar.setProgress(saturationValue);
            applyFilters(true);
            showFilterTabs(filterPanel, view);
            return;
        }

        // Blur
        if (view.getId() == com.privevel.textcandy.R.id.buttonBlur) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            // The blur value is kept in activeFilterIndex.
            blurSeekBar.setProgress(activeFilterIndex);
            applyFilters(true);
            showFilterTabs(blurPanel, view);
            return;
        }

        // ======================
        // 7. EFFECTS RESET BUTTONS
        // ======================

        // Brightness Reset
        if (view.getId() == com.privevel.textcandy.R.id.ivBrightnessReset) {
            // Each reset sets the stored field before the seek bar, so both hold the default when
            // applyFilters runs; the shake gives tap feedback.
            brightnessValue = defaultBrightness;
            brightnessSeekBar.setProgress(brightnessValue);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // Contrast Reset
        if (view.getId() == com.privevel.textcandy.R.id.ivContrastReset) {
            contrastValue = defaultContrast;
            contrastSeekBar.setProgress(contrastValue);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // Hue Reset
        if (view.getId() == com.privevel.textcandy.R.id.ivHueReset) {
            // Hue resets to defaultColor.
            hueValue = defaultColor;
            hueSeekBar.setProgress(hueValue);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // Vintage Reset
        if (view.getId() == com.privevel.textcandy.R.id.ivVintageReset) {
            seekValueC = defaultVintage;
            vintageSeekBar.setProgress(seekValueC);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // Saturation Reset
        if (view.getId() == com.privevel.textcandy.R.id.ivSaturationReset) {
            saturationValue = defaultSaturation;
            saturationSeekBar.setProgress(saturationValue);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // Blur Reset
        if (view.getId() == com.privevel.textcandy.R.id.ivBlurReset) {
            activeFilterIndex = defaultBlur;
            blurSeekBar.setProgress(activeFilterIndex);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // ======================
        // 8. EFFECT SET BUTTON
        // ======================
        if (view.getId() == com.privevel.textcandy.R.id.buttonFilterSet) {
            // Toggles the same flag as buttonFilter, then closes the filter view and returns to
            // the effects tab with it highlighted.
            confirmSaveSelection = !confirmSaveSelection;
            applyFilters(true);
            showFilterTabs(filterDialog, view);
            showEditTabs(view, effectsDialog);
            tabEffectsButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
            bottomBar.setVisibility(View.VISIBLE);
            return;
        }

        // ======================
        // 9. TEXT OPTIONS
        // ======================

        if (view.getId() == R.id.buttonTextAdd) {
            // Opens text entry first, then shows the tapped button itself as the options target.
            showTextInputDialog(true);
            showTextOptions(view, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Font
        if (view.getId() == R.id.buttonTextFont) {

            showTextOptions(fontPanel, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Size
        if (view.getId() == R.id.buttonTextSize) {
            showTextOptions(sizePanel, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Color
        if (view.getId() == R.id.buttonTextColor) {
            showTextOptions(textColorPanel, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Caption Style
        if (view.getId() == R.id.buttonTextCaption) {
            showTextOptions(captionPanel, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Alignment
        if (view.getId() == R.id.buttonTextAlignment) {
            showTextOptions(alignmentPanel, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Line Spacing
        if (view.getId() == R.id.buttonTextLineSpacing) {
            showTextOptions(lineSpacingPanel, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Padding
        if (view.getId() == R.id.buttonTextPadding) {
            showTextOptions(paddingPanel, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Shadow
        if (view.getId() == R.id.buttonTextShadow) {
            showTextOptions(shadowPanel, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Shadow Color
        if (view.getId() == R.id.buttonTextShadowColor) {
            showTextOptions(shadowColorPanel, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Background Color
        if (view.getId() == R.id.buttonTextBackgroundColor) {
            showTextOptions(backgroundColorPanel, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Frame Size
        if (view.getId() == R.id.buttonTextFrameSize) {
            showTextOptions(frameSizePanel, view);
            highlightToolButton(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // ALIGNMENT BUTTONS
        if (view.getId() == R.id.imageViewAlignLeft) {
            // START and END follow layout direction, so in right-to-left layouts the left and
            // right buttons swap sides; CENTER_VERTICAL keeps the text vertically centred.
            setStickerAlignment(Gravity.START | Gravity.CENTER_VERTICAL);
            return;
        }
        if (view.getId() == R.id.imageViewAlignCenter) {
            setStickerAlignment(Gravity.CENTER);
            return;
        }
        if (view.getId() == R.id.imageViewAlignRight) {
            setStickerAlignment(Gravity.END | Gravity.CENTER_VERTICAL);
            return;
        }

        // CASE BUTTONS
        if (view.getId() == R.id.imageViewNormal) {
            setStickerCaption("Normal");
            return;
        }
        if (view.getId() == R.id.imageViewUpperCase) {
            setStickerCaption("UpperCase");
            return;
        }
        if (view.getId() == R.id.imageViewLowerCase) {
            setStickerCaption("LowerCase");
            return;
        }
        if (view.getId() == R.id.imageViewCaption) {
            setStickerCaption("Caption");
            return;
        }
    }

}
