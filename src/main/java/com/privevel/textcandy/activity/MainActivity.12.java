package com.privevel.textcandy.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import com.google.android.material.navigation.NavigationView;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.gpu.CurveFilter;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.stickerview.StickerItem;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.utility.AppDatabaseHelper;
import com.privevel.textcandy.utility.AssetStore;
import com.privevel.textcandy.utility.AsyncTaskBase;
import com.privevel.textcandy.utility.SeekBarChangeAdapter;
import com.privevel.textcandy.utility.StorageHelper;
import com.privevel.textcandy.utility.TemplateEntry;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main editor screen. It is itself the listener for navigation, clicks, colour, template,
 * gradient, filter and font pickers, permissions and GPU image events, so all those callbacks
 * share the fields below.
 */
public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        SelectableColorAdapter.OnSelectableColorListener,
        TemplateAdapter.OnTemplateClickListener,
        CustomColorAdapter.OnCustomColorDeleteListener,
        GradientAdapter.OnColorClickListener,
        FilterAdapter.OnFilterClickListener,
        FontListAdapter.OnFontClickListener,
        EasyPermissions.PermissionCallbacks,
        GpuFilterEvents.GpuImageSetListener {
    private int columnCount = 2;

    /**
     * While this is null, setAnimation(null) makes panels appear without an animation.
     */
    private Animation animationA = null;

    /**
     * Panel groups for the text, effect and image-source tabs. Each show method leaves at most one
     * panel of its group visible.
     */
    private ArrayList<View> layerViews;
    private ArrayList<View> effectViews;
    private ArrayList<View> colourViews;
    private AppDatabaseHelper databaseHelper;
    private ArrayList<String> fileNames;
    private ArrayList<TextureItem> colorItemList;

    private String backgroundPath;
    private StorageHelper fileHelper2;
    private TemplateEntry backgroundManager;

    private int activeFilterIndex;
    private int colorIndex;
    private int backgroundColor;
    private GPUImageView gpuImageView;
    private FilterAdapter filterAdapter2;

    private StickerTextView selectedTextSticker;

    /**
     * Panel group for the main edit tabs, toggled by showEditTabs.
     */
    private List<View> buttonList;
    private AppCompatImageView backgroundImage;
    private FrameLayout canvasContainer;
    private RelativeLayout canvasLayout;
    private AppCompatImageView stickerAlphaPreview;
    private HorizontalScrollView toolScroller;
    private LinearLayout adjustPanel;
    private LinearLayout layoutPanelR;
    private LinearLayout brushPanel;
    private LinearLayout stickerControls;
    private LinearLayout effectsDialog;
    private AppCompatImageView hueResetIcon;
    private AppCompatSeekBar filterTemperatureBar;

    private AppCompatButton filterButton;
    private AppCompatButton brightnessButton;
    private AppCompatButton contrastButton;
    private AppCompatButton vintageButton;
    private AppCompatButton hueButton;
    private AppCompatButton saturationButton;
    private AppCompatButton blurButton;

    private AppCompatButton tabEffectsButton;
    private AppCompatButton tabStickerButton;
    private AppCompatButton tabBackgroundButton;
    private AppCompatButton tabTextButton;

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

    private AppCompatButton cameraButton;
    private AppCompatButton galleryButton;
    private AppCompatButton templateButton;
    private AppCompatButton colorButton;
    private AppCompatButton gradientButton;

    /**
     * Toggles one background source panel: view is the panel and view2 the button that opened it.
     * Sticker controls always close first.
     */
    public void showImageSourceTabs(View view, View view2) {
        this.stickerControls.setVisibility(View.GONE);
        for (View view3 : this.colourViews) {
            // Toggle rule: the requested panel is shown only if it was hidden. Every other panel
            // is hidden, and so is the requested one if it was already showing. A second tap on
            // the same button therefore closes its panel, and at most one panel of the group stays
            // visible.
            if (view3 != view || view.getVisibility() != View.GONE) {
                view3.setVisibility(View.GONE);
            } else {
                view3.setAnimation(this.animationA);
                view3.setVisibility(View.VISIBLE);
                view3.bringToFront();
            }
        }
        // The picker and the camera start only when the first argument itself is the gallery or
        // camera button. Passing a panel from colourViews never starts them.
        if ((view instanceof AppCompatButton) && view.getId() == com.privevel.textcandy.R.id.buttonGallery) {
            openImagePicker();
        } else if ((view instanceof AppCompatButton) && view.getId() == com.privevel.textcandy.R.id.buttonCamera) {
            launchCamera();
        }
        AppCompatButton appCompatButton = this.cameraButton;
        int i = 0;
        // A button is highlighted only when view2 is that button and the panel is still visible
        // after the loop above. Closing a panel with a second tap leaves every button at colour 0,
        // which is transparent. The visibility test compares against 0, which is View.VISIBLE.
        appCompatButton.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonCamera || view.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton2 = this.galleryButton;
        appCompatButton2.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonGallery || view.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton3 = this.templateButton;
        appCompatButton3.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTemplate || view.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton4 = this.colorButton;
        appCompatButton4.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonColor || view.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton5 = this.gradientButton;
        if ((view2 instanceof AppCompatButton) && view2.getId() == com.privevel.textcandy.R.id.buttonGradient && view.getVisibility() == 0) {
            i = getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight);
        }
        appCompatButton5.setBackgroundColor(i);
    }


    /**
     * Toggles one effect panel and highlights its button, with the same rule as
     * showImageSourceTabs.
     */
    public void showFilterTabs(View view, View view2) {
        this.stickerControls.setVisibility(View.GONE);
        for (View view3 : this.effectViews) {
            // applyFilters(false) runs once for every other panel in effectViews, before it is
            // hidden and whether or not it was showing. With five panels, one call makes four of
            // these calls.
            if (view3 != view) {
                applyFilters(false);
                view3.setVisibility(View.GONE);
            } else if (view.getVisibility() != View.GONE) {
                view3.setVisibility(View.GONE);
            } else {
                view3.setAnimation(this.animationA);
                view3.setVisibility(View.VISIBLE);
                view3.bringToFront();
            }
        }
        AppCompatButton appCompatButton = this.filterButton;
        int i = 0;
        appCompatButton.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonFilter || view.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton2 = this.brightnessButton;
        appCompatButton2.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonBrightness || view.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton3 = this.contrastButton;
        appCompatButton3.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonContrast || view.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton4 = this.vintageButton;
        appCompatButton4.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonVintage || view.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton5 = this.hueButton;
        appCompatButton5.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonHue || view.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton6 = this.saturationButton;
        appCompatButton6.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonSaturation || view.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton7 = this.blurButton;
        if ((view2 instanceof AppCompatButton) && view2.getId() == com.privevel.textcandy.R.id.buttonBlur && view.getVisibility() == 0) {
            i = getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight);
        }
        appCompatButton7.setBackgroundColor(i);
    }


    /**
     * The arguments are the other way round from the sibling methods: view is the tab button and
     * view2 is the panel. Panels shown here are not brought to the front.
     */
    public void showEditTabs(View view, View view2) {
        this.stickerControls.setVisibility(View.GONE);
        for (View view3 : this.buttonList) {
            if (view3 != view2 || view2.getVisibility() != View.GONE) {
                view3.setVisibility(View.GONE);
            } else {
                view3.setAnimation(this.animationA);
                view3.setVisibility(View.VISIBLE);
            }
        }

        AppCompatButton appCompatButton = this.tabBackgroundButton;
        int i = 0;
        appCompatButton.setBackgroundColor((!(view instanceof AppCompatButton) || view.getId() != com.privevel.textcandy.R.id.tabBackground || view2.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton2 = this.tabTextButton;
        appCompatButton2.setBackgroundColor((!(view instanceof AppCompatButton) || view.getId() != com.privevel.textcandy.R.id.tabText || view2.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton3 = this.tabEffectsButton;
        appCompatButton3.setBackgroundColor((!(view instanceof AppCompatButton) || view.getId() != com.privevel.textcandy.R.id.tabEffects || view2.getVisibility() != 0) ? 0 : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton4 = this.tabStickerButton;
        if ((view instanceof AppCompatButton) && view.getId() == com.privevel.textcandy.R.id.tabSticker && view2.getVisibility() == 0) {
            i = getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight);
        }
        appCompatButton4.setBackgroundColor(i);
    }

    /**
     * Toggles one text option panel: view is the panel and view2 the button that opened it.
     */
    public void showTextOptions(View view, View view2) {
        this.stickerControls.setVisibility(View.GONE);
        for (View view3 : this.layerViews) {
            if (view3 != view || view.getVisibility() != View.GONE) {
                view3.setVisibility(View.GONE);
            } else {
                view3.setAnimation(this.animationA);
                view3.setVisibility(View.VISIBLE);
                view3.bringToFront();
            }
        }
        AppCompatButton appCompatButton = this.textFontButton;
        // Unlike the other tab groups, unselected text buttons fall back to colorPrimary rather
        // than transparent.
        appCompatButton.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTextFont || view.getVisibility() != 0) ? getResources().getColor(com.privevel.textcandy.R.color.colorPrimary) : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton2 = this.textSizeButton;
        appCompatButton2.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTextSize || view.getVisibility() != 0) ? getResources().getColor(com.privevel.textcandy.R.color.colorPrimary) : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton3 = this.textColorButton;
        appCompatButton3.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTextColor || view.getVisibility() != 0) ? getResources().getColor(com.privevel.textcandy.R.color.colorPrimary) : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton4 = this.textAlignmentButton;
        appCompatButton4.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTextAlignment || view.getVisibility() != 0) ? getResources().getColor(com.privevel.textcandy.R.color.colorPrimary) : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton5 = this.textCaptionButton;
        appCompatButton5.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTextCaption || view.getVisibility() != 0) ? getResources().getColor(com.privevel.textcandy.R.color.colorPrimary) : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton6 = this.textLineSpacingButton;
        appCompatButton6.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTextLineSpacing || view.getVisibility() != 0) ? getResources().getColor(com.privevel.textcandy.R.color.colorPrimary) : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton7 = this.textPaddingButton;
        appCompatButton7.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTextPadding || view.getVisibility() != 0) ? getResources().getColor(com.privevel.textcandy.R.color.colorPrimary) : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton8 = this.textShadowButton;
        appCompatButton8.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTextShadow || view.getVisibility() != 0) ? getResources().getColor(com.privevel.textcandy.R.color.colorPrimary) : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton9 = this.textShadowColorButton;
        appCompatButton9.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTextShadowColor || view.getVisibility() != 0) ? getResources().getColor(com.privevel.textcandy.R.color.colorPrimary) : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton10 = this.textBackgroundColorButton;
        appCompatButton10.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTextBackgroundColor || view.getVisibility() != 0) ? getResources().getColor(com.privevel.textcandy.R.color.colorPrimary) : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
        AppCompatButton appCompatButton11 = this.textFrameSizeButton;
        appCompatButton11.setBackgroundColor((!(view2 instanceof AppCompatButton) || view2.getId() != com.privevel.textcandy.R.id.buttonTextFrameSize || view.getVisibility() != 0) ? getResources().getColor(com.privevel.textcandy.R.color.colorPrimary) : getResources().getColor(com.privevel.textcandy.R.color.colorPrimaryLight));
    }

    /**
     * Copies two drawable resources into the templates folder, then makes the second one the
     * current background.
     */
    private class TemplateLoadTask extends AsyncTaskBase<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voidArr) {
            // Both resources are written as JPEG at quality 100 into the templates folder. Each
            // write has its own try, so a failure on the first still lets the second run.
            Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), com.privevel.textcandy.R.drawable.th_grunge1_23);
            File file = new File(StorageHelper.getTemplatesPath(), "th_grunge1_23.jpg");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                decodeResource.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap decodeResource2 = BitmapFactory.decodeResource(getResources(), com.privevel.textcandy.R.drawable.grunge1_23);
            File file2 = new File(StorageHelper.getTemplatesPath(), "grunge1_23.jpg");
            try {
                FileOutputStream fileOutputStream2 = new FileOutputStream(file2);
                decodeResource2.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream2);
                fileOutputStream2.flush();
                fileOutputStream2.close();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Void voidValue) {
            super.onPostExecute(voidValue);
            // The path points at the second file whether or not its write succeeded. It must be
            // assigned before the image view, the filter adapter and the background manager read
            // it.
            backgroundPath = new File(StorageHelper.getTemplatesPath(), "grunge1_23.jpg").getAbsolutePath();
            gpuImageView.setImage(new File(backgroundPath));
            filterAdapter2.setImagePath(backgroundPath);
            backgroundManager.setType(AssetStore.AssetType.TEMPLATE);
            backgroundManager.setText(backgroundPath);
        }
    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // A double tap on the canvas opens the text input dialog, passing true.
            MainActivity.this.showTextInputDialog(true);
            return true;
        }
    }

    private class CanvasTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Panels close on the down event only, but every event, moves and ups included, goes
            // to the gesture detector so it can recognise a double tap. Returning true keeps the
            // rest of the gesture coming to this listener.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                MainActivity.this.hideVisibleViews(view);
            }
            MainActivity.this.gestureDetector.onTouchEvent(motionEvent);
            return true;
        }
    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity.this.hidePanel();
        }
    }

    private class CanvasLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first so the size is read only once. Measured width and
            // height are only known after a layout pass, which is why updateImageLayout waits for
            // this callback.
            MainActivity.this.canvasFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            MainActivity.this.canvasWidth = MainActivity.this.canvasFrame.getMeasuredWidth();
            MainActivity.this.canvasHeight = MainActivity.this.canvasFrame.getMeasuredHeight();
            MainActivity.this.updateImageLayout();
        }
    }

    private class OpacitySeekListener extends SeekBarChangeAdapter {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            super.onProgressChanged(seekBar, i, z);
            // The seek bar runs opposite to the alpha value
            MainActivity.this.backgroundAlpha = 255 - i;
            // With a bar maximum of 255, progress 200 gives backgroundAlpha 55 and progress 0
            // gives 255. The new alpha goes into defaultColor before that colour is sent to the
            // text background.
            MainActivity.this.defaultColor = MainActivity.this.colorWithAlpha(MainActivity.this.defaultColor, MainActivity.this.backgroundAlpha);
            MainActivity.this.setTextBackgroundColor(MainActivity.this.defaultColor);
        }
    }

    private class AlphaSeekListener extends SeekBarChangeAdapter {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            super.onProgressChanged(seekBar, i, z);
            // Progress is used directly as the sticker alpha. With no image sticker selected,
            // moves are ignored.
            if (MainActivity.this.selectedImageSticker != null) {
                MainActivity.this.selectedImageSticker.setAlpha(i);
            }
        }
    }

    private class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            try {
                // A new CurveFilter is built and the curve asset reopened on every progress
                // change, including changes not made by the user. Progress is mapped using the
                // bounds 1.0 and 0.0 before the filter is built.
                CurveFilter curveFilter = new CurveFilter(mapProgressToValue(i, 1.0f, 0.0f));
                InputStream open = getAssets().open("filter/blf45.acv");
                curveFilter.loadCurve(open);
                gpuImageView.setFilter(curveFilter);
                gpuImageView.requestRender();
                open.close();
                curveFilter.apply();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private class FrameWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            // Only drags by the user resize the frame; setProgress calls made in code are ignored
            // here, as is any change while no text sticker is selected.
            if (z && MainActivity.this.selectedTextSticker != null) {
                MainActivity.this.selectedTextSticker.setFrameWidth(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Translucent shade while dragging, restored when the touch ends
            MainActivity.this.setStickerBackground(Color.parseColor("#33000000"));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // backgroundColor must hold the sticker's own background, because it replaces the drag
            // shade #33000000 (alpha 0x33, about 20%) when the touch ends.
            MainActivity.this.setStickerBackground(MainActivity.this.backgroundColor);
        }
    }

    private class HideViewsTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Down events close open views and edit panels. Returning true for every event keeps
            // touches from reaching the views underneath.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                MainActivity.this.hideVisibleViews(view);
                MainActivity.this.hideEditPanels();
            }
            return true;
        }
    }

    private class ImageStickerCallback implements StickerView.StickerListener {
        @Override
        public void onAttached(StickerView stickerView) {
            // Each attached sticker is listed under its view id, which onDelete later uses to find
            // it. The full list is handed to the adapter again after every add.
            MainActivity.this.layerItems.add(new StickerItem(stickerView.getId(), StickerItem.StickerItemType.STICKER, stickerView.getImagePath()));
            MainActivity.this.layerListAdapter.setItems(MainActivity.this.layerItems);
            MainActivity.this.bottomRow.setVisibility(View.GONE);
            MainActivity.this.stickerControls.setVisibility(View.VISIBLE);
            MainActivity.this.stickerControls.bringToFront();
            // The alpha bar is set to the new sticker's own alpha.
            MainActivity.this.seekBarH.setProgress(stickerView.getColorAlpha());
        }

        @Override
        public void onDoubleTap2(StickerView stickerView) {
        }

        @Override
        public void onDelete(StickerView stickerView) {
            // If no list item has this id, only the panel changes below take effect.
            StickerItem findItem = MainActivity.this.layerListAdapter.findItem(stickerView.getId());
            if (findItem != null) {
                MainActivity.this.layerListAdapter.removeItem(findItem);
            }
            MainActivity.this.stickerControls.setVisibility(View.GONE);
            MainActivity.this.bottomRow.setVisibility(View.GONE);
            MainActivity.this.layoutPanelL.setVisibility(View.GONE);
            MainActivity.this.layoutPanelM.setVisibility(View.GONE);
            MainActivity.this.frameSizePanel.setVisibility(View.GONE);
            MainActivity.this.layoutPanelN.setVisibility(View.GONE);
            MainActivity.this.layoutPanelO.setVisibility(View.GONE);
            MainActivity.this.captionPanel.setVisibility(View.GONE);
            MainActivity.this.layoutPanelQ.setVisibility(View.GONE);
            MainActivity.this.layoutPanelS.setVisibility(View.GONE);
            MainActivity.this.layoutPanelT.setVisibility(View.GONE);
            MainActivity.this.backgroundColorPanel.setVisibility(View.GONE);
            // The adapter is cleared after the removal above, and the empty hint depends on
            // layerItems, not on the adapter.
            MainActivity.this.layerListAdapter.clear();
            if (MainActivity.this.layerItems.size() == 0) {
                MainActivity.this.emptyHint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSingleTap(StickerView stickerView) {
            // Open edit panels close before the selection changes. The tapped sticker then becomes
            // the target of the alpha bar, and the bar moves to its stored alpha.
            MainActivity.this.hideEditPanels();
            MainActivity.this.selectedImageSticker = stickerView;
            MainActivity.this.bottomRow.setVisibility(View.GONE);
            MainActivity.this.stickerControls.setVisibility(View.VISIBLE);
            MainActivity.this.stickerControls.bringToFront();
            MainActivity.this.seekBarH.setProgress(stickerView.getColorAlpha());
            MainActivity.this.updateTabHighlights();
        }
    }

}
