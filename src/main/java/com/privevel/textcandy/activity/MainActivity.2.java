package com.privevel.textcandy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.navigation.NavigationView;
import com.privevel.textcandy.adapter.ColorGridAdapter;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.FontOrderAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.StickerAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuEffectHelper;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.utility.SeekBarChangeAdapter;
import com.privevel.textcandy.utility.TemplateEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, SelectableColorAdapter.OnSelectableColorListener, TemplateAdapter.OnTemplateClickListener, CustomColorAdapter.OnCustomColorDeleteListener, GradientAdapter.OnColorClickListener, FilterAdapter.OnFilterClickListener, FontListAdapter.OnFontClickListener, EasyPermissions.PermissionCallbacks, GpuFilterEvents.GpuImageSetListener {
    private AppCompatButton textSizeButton;
    private AppCompatButton textColorButton;
    private AppCompatButton textAlignmentButton;
    private AppCompatButton textCaptionButton;
    private int gpuParamA;
    private AppCompatButton textLineSpacingButton;
    private AppCompatButton textPaddingButton;
    private TemplateAdapter effectAdapter;
    private AppCompatButton textShadowButton;
    private AppCompatButton textShadowColorButton;
    private AppCompatButton textBackgroundColorButton;
    private AppCompatButton textFrameSizeButton;
    private AppCompatButton alignLeftButton;
    private AppCompatButton alignCenterButton;
    private AppCompatButton alignRightButton;
    private AppCompatButton fontButton14;
    private NavigationView navigationView;
    private AppCompatButton fontButton16;
    private AppCompatButton fontButton17;
    private AppCompatTextView emptyHint;
    private String backgroundPath;
    private AppCompatButton captionCapsButton;
    private AppCompatButton fontButton19;
    private RecyclerView filterList;
    private AppCompatButton fontButton20;
    private AppCompatSeekBar frameHorizontalSeekBar;
    private RecyclerView fontRecycler;
    private int downloadId;
    private AppCompatSeekBar filterBlurBar;
    private RecyclerView recyclerF;
    private ArrayList<Long> deletedIds;
    private FontOrderAdapter colorAdapter;
    private AppCompatSeekBar filterTemperatureBar;
    private ArrayList<com.privevel.textcandy.model.TextureItem> colorItemList;
    private SelectableColorAdapter colorAdapter2;
    private ColorGridAdapter colorPalette;
    private int activeFilterIndex;
    private GradientAdapter filterAdapter;
    private ArrayList<String> fileNames;
    private int contrastValue2;
    private RelativeLayout stickerLayer;
    private FilterAdapter filterAdapter2;
    private StickerTextView selectedTextSticker;
    private com.privevel.textcandy.utility.AppDatabaseHelper databaseHelper;
    private AppCompatButton tabBackgroundButton;
    private StickerView selectedImageSticker;
    private TemplateEntry backgroundManager;
    private AppCompatButton tabTextButton;
    private int defaultSaturation;
    private int backgroundColor;
    private AppCompatButton tabEffectsButton;
    private Toolbar toolbar;
    private AppCompatButton tabStickerButton;
    private GPUImageView gpuImageView;
    private AppCompatButton cameraButton;
    private AppCompatButton galleryButton;
    private AppCompatButton templateButton;
    private FrameLayout canvasContainer;
    private AppCompatButton colorButton;
    private LinearLayout stickerControls;
    private RelativeLayout canvasLayout;
    private AppCompatButton gradientButton;
    private String fontPath;
    private AppCompatButton filterButton;
    private AppCompatImageView backgroundImage;
    private float canvasHeight;
    private AppCompatButton brightnessButton;
    private GpuEffectHelper filterManager;
    private com.privevel.textcandy.utility.StorageHelper fileHelper2;
    private AppCompatButton contrastButton;
    private HorizontalScrollView toolScroller;
    private AppCompatButton vintageButton;
    private AppCompatButton hueButton;
    private AppCompatButton saturationButton;
    private LinearLayout bottomBar;
    private AppCompatButton blurButton;
    private AppCompatButton fontButton37;
    private AppCompatButton textFontButton;
    private int buttonWidthOffset = 0;
    private int activeIndex = 0;
    private String downloadState = "";
    private boolean downloadCancelled = false;
    private StickerAdapter stickerAdapter = null;
    private boolean isDownloading = false;
    private String pendingPath = null;
    private Dialog downloadDialog = null;
    private Dialog colorDialog = null;
    private Animation slideOutAnimation = null;
    private Animation animationD = null;
    private float imageHeight = 0;
    private float imageWidth = 0;
    boolean adsRemovedPurchased = false;

    private void sendFeedbackEmail(String result) {
        // An empty message only shows a toast and sends nothing.
        if (result.length() > 0) {
            String subject = getString(com.privevel.textcandy.R.string.app_name) + " - Rating Feedback";
            if (fileHelper2.isPackageInstalled("com.google.android.gm")) {
                Intent tmpIntent = new Intent(android.content.Intent.ACTION_SEND);
                tmpIntent.setType("text/plain");

                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(tmpIntent, 0);

                ResolveInfo best = null; // prefer the Gmail activity
                // The loop keeps the last match, so with several mail activities the final one in
                // the list is used.
                for (ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                        best = info;

                // With no match the intent has no explicit class and the system resolves it.
                if (best != null)
                    tmpIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

                tmpIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@textapp.example"});
                tmpIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                tmpIntent.putExtra(android.content.Intent.EXTRA_TEXT, result);

                startActivity(tmpIntent);
            } else {
                // no Gmail: let the user pick a mail app
                Intent tmpIntent = new Intent(android.content.Intent.ACTION_SEND);
                tmpIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@textapp.example"});
                tmpIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                tmpIntent.putExtra(android.content.Intent.EXTRA_TEXT, result);
                tmpIntent.setType("text/plain");
                // Without Gmail the user always gets a chooser.
                startActivity(Intent.createChooser(tmpIntent, "Send mail"));
            }
        } else
            Toast.makeText(getApplicationContext(), "Please enter valid message", Toast.LENGTH_SHORT).show();
    }

    private void applyFonts() {
        tabBackgroundButton.setTypeface(typeface);
        tabTextButton.setTypeface(typeface);
        tabEffectsButton.setTypeface(typeface);
        tabStickerButton.setTypeface(typeface);
        applyFontFromAsset(fontPath);
        emptyHint.setTypeface(typeface);
        galleryButton.setTypeface(typeface);
        cameraButton.setTypeface(typeface);
        templateButton.setTypeface(typeface);
        gradientButton.setTypeface(typeface);
        colorButton.setTypeface(typeface);
        filterButton.setTypeface(typeface);
        brightnessButton.setTypeface(typeface);
        contrastButton.setTypeface(typeface);
        blurButton.setTypeface(typeface);
        vintageButton.setTypeface(typeface);
        hueButton.setTypeface(typeface);
        saturationButton.setTypeface(typeface);
        fontButton37.setTypeface(typeface);
        textFontButton.setTypeface(typeface);
        textSizeButton.setTypeface(typeface);
        textColorButton.setTypeface(typeface);
        textAlignmentButton.setTypeface(typeface);
        textCaptionButton.setTypeface(typeface);
        textLineSpacingButton.setTypeface(typeface);
        textPaddingButton.setTypeface(typeface);
        textShadowButton.setTypeface(typeface);
        textShadowColorButton.setTypeface(typeface);
        textBackgroundColorButton.setTypeface(typeface);
        textFrameSizeButton.setTypeface(typeface);
        alignLeftButton.setTypeface(typeface);
        alignCenterButton.setTypeface(typeface);
        alignRightButton.setTypeface(typeface);
        fontButton14.setTypeface(typeface);
        fontButton16.setTypeface(typeface);
        fontButton17.setTypeface(typeface);
        captionCapsButton.setTypeface(typeface);
        fontButton20.setTypeface(typeface);
        fontButton19.setTypeface(typeface);
    }

    private void saveSolidColorImage(int index) {
        try {
            // The bitmap is a square of buttonWidthOffset pixels; a width of 0 makes createBitmap
            // throw, which the catch swallows and leaves the background unchanged.
            Rect rect = new Rect(0, 0, buttonWidthOffset, buttonWidthOffset);
            Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // An unparsable colour name throws IllegalArgumentException, is caught, and no file or
            // path changes.
            paint.setColor(Color.parseColor(colorPalette.getColorName(index)));
            canvas.drawRect(rect, paint);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            File file = new File(getTemplateDirectory() + File.separator + "TextCandyColoredImage.png");

            if ((file.getParentFile() != null))
                file.getParentFile().mkdirs();

            FileOutputStream fileOutput = new FileOutputStream(file);
            byte[] byteArray = stream.toByteArray();
            fileOutput.write(byteArray);
            fileOutput.close();
            // backgroundPath is updated first because the view, filter adapter and background
            // manager below all take the new path from it.
            backgroundPath = file.getAbsolutePath();
            gpuImageView.refresh();
            gpuImageView.setImage(new File(backgroundPath));
            filterAdapter2.setImagePath(backgroundPath);
            // Recording the type lets later code tell a solid-colour background from a gradient or
            // template that uses the same file name.
            backgroundManager.setType(com.privevel.textcandy.utility.AssetStore.AssetType.COLOR);
            backgroundManager.setText(backgroundPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeColorPicker(View view) {
        // Drag mode is switched off before the dialog closes.
        if (colorAdapter.isDragEnabled())
            colorAdapter.setDragEnabled(false);

        colorDialog.dismiss();
    }

    private void saveGradientImage(int index) {
        try {
            String string = filterAdapter.getColor(index);
            // The adapter entry is a comma-separated list of colour strings, one gradient stop per
            // entry.
            String[] split = string.split(",");
            int[] gradientColors = new int[split.length];

            for (float i = 0; i < split.length; i++)
                gradientColors[(int) i] = Color.parseColor(split[(int) i]);

            // A fixed 2000 x 2000 canvas is used whatever the screen size.
            Bitmap bitmap = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);

            // The positions array is null, so the colours are spread evenly from top to bottom;
            // three colours sit at 0, 1000 and 2000 pixels.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, bitmap.getHeight(), gradientColors, null, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(linearGradient);

            new Canvas(bitmap).drawPaint(paint);
            // Gradient and solid backgrounds write the same file name, so each choice overwrites
            // the previous coloured background.
            File file = new File(getTemplateDirectory() + "/TextCandyColoredImage.png");

            if ((file.getParentFile() != null))
                file.getParentFile().mkdirs();

            FileOutputStream fos = new FileOutputStream(file.getAbsoluteFile());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
            backgroundPath = file.getAbsolutePath();
            gpuImageView.refresh();
            gpuImageView.setImage(new File(backgroundPath));
            filterAdapter2.setImagePath(backgroundPath);
            backgroundManager.setType(com.privevel.textcandy.utility.AssetStore.AssetType.GRADIENT);
            backgroundManager.setText(backgroundPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetDownloadDialog(CoordinatorLayout coordinatorLayout, RelativeLayout relativeLayout, DialogInterface dialogInterface, int i) {
        f.c.a.r.d().h(downloadId);
        // 4 is INVISIBLE, so the progress row keeps its space while the download button and
        // sticker layout become visible again.
        downloadDialog.findViewById(com.privevel.textcandy.R.id.layout_download_progress).setVisibility(4);
        downloadDialog.findViewById(com.privevel.textcandy.R.id.button_download_sticker).setVisibility(0);
        downloadDialog.findViewById(com.privevel.textcandy.R.id.layout_download_sticker).setVisibility(0);
        ((ProgressBar) downloadDialog.findViewById(com.privevel.textcandy.R.id.progressBar_donwload)).setProgress(0);
        // Clearing the state and the isDownloading flag lets a new download start from this
        // dialog.
        downloadState = "";
        coordinatorLayout.setAnimation(animationD);
        animationD.start();
        coordinatorLayout.setVisibility(View.VISIBLE);
        // The incoming layout animates in while the progress layout animates out and is removed
        // from layout.
        relativeLayout.setAnimation(slideOutAnimation);
        slideOutAnimation.start();
        relativeLayout.setVisibility(View.GONE);
        isDownloading = false;
    }

    private void loadTemplate(String item) {
        File file;
        // The image area is reset to a buttonWidthOffset square before the template loads.
        imageHeight = imageWidth = buttonWidthOffset;
        updateImageLayout();
        resetEditState();
        String path = com.privevel.textcandy.utility.StorageHelper.getTemplatesPath();
        file = new File(path, item);
        backgroundPath = file.getAbsolutePath();
        gpuImageView.refresh();
        gpuImageView.setImage(new File(backgroundPath));
        filterAdapter2.setImagePath(backgroundPath);
        backgroundManager.setType(com.privevel.textcandy.utility.AssetStore.AssetType.TEMPLATE);
        backgroundManager.setText(backgroundPath);
    }

    private void toggleEditMode(AppCompatImageView appCompatImageView, AppCompatTextView appCompatTextView, AppCompatImageView appCompatImageView2, View view) {
        // One tap toggles drag mode; the three views below are updated from the new state.
        colorAdapter.setDragEnabled(!colorAdapter.isDragEnabled());

        // 8 is GONE and 0 is VISIBLE: the leading icon is hidden while drag mode is on.
        appCompatImageView.setVisibility(colorAdapter.isDragEnabled() ? 8 : 0);
        // In drag mode the title gets a left inset equal to the horizontal activity margin;
        // otherwise it has none.
        appCompatTextView.setPadding(colorAdapter.isDragEnabled() ? getApplicationContext().getResources().getDimensionPixelSize(com.privevel.textcandy.R.dimen.activity_horizontal_margin) : 0, 0, 0, 0);
        appCompatImageView2.setImageResource(colorAdapter.isDragEnabled() ? com.privevel.textcandy.R.drawable.ic_done_all : com.privevel.textcandy.R.drawable.ic_edit_white);

        colorAdapter.notifyDataSetChanged();
    }

    private void applyEffectItem(int index, com.privevel.textcandy.model.SelectableItem item, int progress) {
        // Only indices of 100 or more reach the adapter; smaller ones are ignored.
        if (index > 0 && index >= 100) {
            item.setSelected(false);
            effectAdapter.setTemplate(item, progress);
        }
    }

    private void onEditModeDismissed(AppCompatImageView appCompatImageView, AppCompatTextView appCompatTextView, AppCompatImageView appCompatImageView2, DialogInterface dialogInterface) {
        // Closing the dialog always leaves drag mode, whatever state it was in.
        colorAdapter.setDragEnabled(false);

        appCompatImageView.setVisibility(colorAdapter.isDragEnabled() ? 8 : 0);
        appCompatTextView.setPadding(colorAdapter.isDragEnabled() ? getApplicationContext().getResources().getDimensionPixelSize(com.privevel.textcandy.R.dimen.activity_horizontal_margin) : 0, 0, 0, 0);
        appCompatImageView2.setImageResource(colorAdapter.isDragEnabled() ? com.privevel.textcandy.R.drawable.ic_done_all : com.privevel.textcandy.R.drawable.ic_edit_white);

        if ((!colorAdapter.isDragEnabled())) {
            // Each font's id is paired with its current list position, so the new drag order is
            // saved.
            int[] iArr = new int[colorAdapter.getItemCount()];
            int[] array = new int[colorAdapter.getItemCount()];

            for (int j = 0; j < colorAdapter.getItemCount(); j++) {
                iArr[j] = colorAdapter.getFont(j).getId();
                array[j] = j;
            }

            databaseHelper.updateFontOrder(iArr, array);
        }

        // The list refresh is posted so it runs after the current UI pass instead of during dialog
        // dismissal.
        fontRecycler.post(() -> refreshFontList());
    }

    private void addStickerFromFile(int index) {
        // Existence is checked for the pending download path, while the drawable is read from the
        // adapter's path for the same index.
        File file = new File(com.privevel.textcandy.utility.AssetStore.getStickerDirectory(getApplicationContext()).getAbsolutePath() + "/" + pendingPath);

        if ((file.exists())) {
            File asset = new File(stickerAdapter.getImagePath(index));

            try {
                // Any "/file:/" prefix in the absolute path is stripped before the file is opened.
                Drawable d = Drawable.createFromStream(new FileInputStream(asset.getAbsolutePath().replace("/file:/", "")), asset.getAbsolutePath());
                hideEditPanels();
                StickerView imageSticker = new StickerView(getApplicationContext());
                imageSticker.setSticker(d, asset.getAbsolutePath());
                // The id must stay unique per sticker because layer ordering finds views by
                // matching this id against the layer list.
                imageSticker.setId(activeIndex++);
                imageSticker.setColor(-1);
                imageSticker.setImageStickerListener(new ImageStickerCallback());
                selectedImageSticker = imageSticker;
                stickerLayer.addView(imageSticker);
                stickerControls.setVisibility(View.VISIBLE);
                stickerControls.bringToFront();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The hint is hidden even when the file is missing or loading throws, so the canvas can
        // show no hint and no new sticker.
        emptyHint.setVisibility(View.GONE);
    }

    private void addTextSticker(String textQuote) {
        // The frame starts at 80% of buttonWidthOffset; with 1000 that is 800, and this progress
        // value is then reused as the frame width.
        frameHorizontalSeekBar.setProgress((int) (buttonWidthOffset * 0.8f));
        // createFromAsset throws if fontPath does not name an asset, and this happens before any
        // sticker is created.
        Typeface w = Typeface.createFromAsset(getAssets(), fontPath);
        hideEditPanels();
        StickerTextView textSticker = new StickerTextView(getApplicationContext());
        // Same id scheme as image stickers; both kinds share one counter.
        textSticker.setId(activeIndex++);
        textSticker.setStringText(textQuote);
        textSticker.applyTypeface(fontPath, w);
        textSticker.setColor(Color.BLACK);
        textSticker.setAlignment((Gravity.CENTER));
        textSticker.setBackgroundColor(backgroundColor);
        textSticker.setFrameWidth(frameHorizontalSeekBar.getProgress());
        textSticker.setFrameHeight(buttonWidthOffset);
        textSticker.setTextViewStickerListener(new TextStickerCallback());
        selectedTextSticker = textSticker;
        stickerLayer.addView(selectedTextSticker);
        // Default height is set only after the view is added to the layer.
        selectedTextSticker.setDefaultHeight();
        emptyHint.setVisibility(View.GONE);
    }

    private void removeDownloadedItem(com.privevel.textcandy.model.SelectableItem item, int position, long downloadId, String path) {
        item.setSelected(false);
        effectAdapter.setTemplate(item, position);
        // The cast to Long makes this remove the matching id by value; without it the int overload
        // would remove by position.
        deletedIds.remove((Long) downloadId);
        // Stored names lack the thumbnail prefix, so "th_rose.png" is removed from the list as
        // "rose.png".
        fileNames.remove((path.replace("th_", "")));
    }

    private void toggleSettingsPanel(View view) {
        // The flag flips on every call, while the bottom bar is always shown and the dialog always
        // dismissed.
        isDialogShowing = !isDialogShowing;

        bottomBar.setVisibility(View.VISIBLE);
        colorDialog3.dismiss();
    }

    private void resetColorSeekBars() {
        pendingCount = 1;
        shadowXProgress = 1;
        opacity = 255;
        floatValueI = 0.2f;
        floatValueH = 0.2f;
        floatValueG = 0.2f;
        strokeColor = Color.GRAY;
        // Range 0 to 200 with progress 100 puts these two sliders at their midpoint.
        seekBarD.setMax(200);
        seekBarE.setMax(200);
        seekBarF.setMax(200);
        seekBarG.setMax(255);
        seekBarD.setProgress(100);
        seekBarE.setProgress(100);
        seekBarF.setProgress(1);
        seekBarG.setProgress(1);
    }

    private void resetSizeSeekBar() {
        // Max and progress are both a quarter of buttonWidthOffset; with 1000 the slider starts
        // full at 250.
        outlineSeek.setMax(buttonWidthOffset / 4);
        outlineSeek.setProgress(buttonWidthOffset / 4);
    }

    private class OpacitySeekListener extends SeekBarChangeAdapter {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            // Progress is inverted: progress 0 gives alpha 255 and progress 255 gives alpha 0.
            backgroundAlpha = 255 - progress;
            defaultColor = applyAlpha(defaultColor, backgroundAlpha);
            setStickerColor(defaultColor);
        }
    }

    private class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            try {
                // Every progress change builds a new curve filter and reloads the curve asset from
                // disk.
                float f = mapProgressToValue(progress, 1, 0);

                com.privevel.textcandy.gpu.CurveFilter filter = new com.privevel.textcandy.gpu.CurveFilter(f);
                InputStream inputStream = getAssets().open("filter/blf45.acv");
                filter.loadCurve(inputStream);
                gpuImageView.setFilter(filter);
                gpuImageView.refresh();
                // The stream and filter are released only after the filter is set; an IOException
                // skips both calls.
                inputStream.close();
                filter.release();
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

    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        hideEditPanels();
        saveWork(fileHelper2);
        new Intent().putExtra("extra", -1);
        finish();
    }

    private void refreshEffects(SwipeRefreshLayout swipeRefreshLayout) {
        layerListAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Every slider here uses a 0 to 100 range; each default progress matches the value stored next
     * to it.
     */
    private void resetAdjustmentSeekBars() {
        brightnessSeekBar.setMax(100);
        brightnessValue = 50;
        contrastValue2 = 50;
        brightnessSeekBar.setProgress(50);

        blurSeekBar.setMax(100);
        activeFilterIndex = 0;
        defaultBlur = 0;
        blurSeekBar.setProgress(0);

        contrastSeekBar.setMax(100);
        contrastValue = 25;
        defaultContrast = 25;
        contrastSeekBar.setProgress(25);

        vintageSeekBar.setMax(100);
        seekValueC = 100;
        defaultVintage = 100;
        vintageSeekBar.setProgress(100);

        hueSeekBar.setMax(100);
        hueValue = 0;
        colorIndex = 0;
        hueSeekBar.setProgress(0);

        saturationSeekBar.setMax(100);
        saturationValue = 50;
        defaultSaturation = 50;
        saturationSeekBar.setProgress(50);

        filterBlurBar.setMax(100);
        gpuParamA = 9;
        filterBlurBar.setProgress(9);

        colorWithAlpha.setMax(100);
        gpuParamB = 50;
        colorWithAlpha.setProgress(50);

        applyTitleTypeface.setMax(100);
        gpuParamC = 68;
        applyTitleTypeface.setProgress(68);

        embossSeekBar.setMax(100);
        glFlagA = 20;
        embossSeekBar.setProgress(20);

        filterPosterizeBar.setMax(100);
        posterizeLevel = 30;
        filterPosterizeBar.setProgress(30);

        filterSmoothBar.setMax(100);
        startDownload = 20;
        filterSmoothBar.setProgress(20);

        filterTemperatureBar.setMax(100);
        temperatureValue = 70;
        filterTemperatureBar.setProgress(70);
    }

    private void styleMenuItem(MenuItem item, boolean colored) {
        SpannableString s = new SpannableString(item.getTitle());
        // The custom typeface span covers the whole title; the colour span is added only when
        // requested.
        s.setSpan(new com.privevel.textcandy.utility.CustomTypefaceSpan("", typeface), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (colored)
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), com.privevel.textcandy.R.color.colorPrimary1)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(s);
    }

    private class AlphaSeekListener extends SeekBarChangeAdapter {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            if (selectedImageSticker != null) selectedImageSticker.setAlpha(progress);
        }
    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hidePanel();
        }
    }

    private class HideViewsTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN hides views, but returning true consumes every touch event on this
            // view.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                hideVisibleViews(v);
                hideEditPanels();
            }
            return true;
        }
    }

    private void refreshStickerVisibility(DialogInterface dialogInterface) {
        // Each layer item in turn is raised to the top, so the last entry of layerItems ends up in
        // front and the first ends up at the back.
        for (int index = 0; index < layerItems.size(); index++) {
            for (int j = 0; j < stickerLayer.getChildCount(); j++) {
                if (stickerLayer.getChildAt(j) instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) stickerLayer.getChildAt(j);

                    // Sticker ids come from activeIndex++ and are unique, so the first match is
                    // the only one and the inner scan can stop there.
                    if (stickerTextView.getId() == layerItems.get(index).getIndex()) {
                        stickerTextView.raiseToTop();
                        break;
                    }
                } else if (stickerLayer.getChildAt(j) instanceof StickerView) {
                    StickerView stickerView = (StickerView) stickerLayer.getChildAt(j);

                    if (stickerView.getId() == layerItems.get(index).getIndex()) {
                        stickerView.moveToFront();
                        break;
                    }
                }
            }
        }

        // Children were reordered above, so the frame is redrawn both now and on the next frame.
        canvasFrame.invalidate();
        canvasFrame.postInvalidate();

        // With no layers left the empty hint is shown again.
        if (layerItems.size() == 0) emptyHint.setVisibility(View.VISIBLE);

        bottomBar.setVisibility(View.VISIBLE);
    }
}
