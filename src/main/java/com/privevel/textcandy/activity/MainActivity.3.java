package com.privevel.textcandy.activity;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.navigation.NavigationView;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.StickerAdapter;
import com.privevel.textcandy.adapter.StickerListAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.model.StickerItem;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.unzip.ImageFileHelper;
import com.privevel.textcandy.unzip.UnzipListener;
import com.privevel.textcandy.unzip.UnzipTask;
import com.privevel.textcandy.gpu.CurveFilter;
import com.privevel.textcandy.gpu.EmbossFilter;
import com.privevel.textcandy.gpu.FilterGroup;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuBlend;
import com.privevel.textcandy.gpu.GpuColor;
import com.privevel.textcandy.gpu.GpuEffectHelper;
import com.privevel.textcandy.gpu.GpuFilter;
import com.privevel.textcandy.gpu.GpuFilterAdapter;
import com.privevel.textcandy.gpu.GpuFilterCurve;
import com.privevel.textcandy.gpu.GpuFilterEffect;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.gpu.GpuFilterHolder;
import com.privevel.textcandy.gpu.PngLookupFilter;
import com.privevel.textcandy.gpu.PosterizeFilter;
import com.privevel.textcandy.gpu.PresetFilter;
import com.privevel.textcandy.gpu.SaturationFilter;
import com.privevel.textcandy.gpu.SharpenFilter;
import com.privevel.textcandy.gpu.SimpleFilter;
import com.privevel.textcandy.gpu.ToneFilter;
import com.privevel.textcandy.gpu.VintageFilter;
import com.privevel.textcandy.gpu.WhiteBalanceFilter;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.DirectoryHelper;
import com.privevel.textcandy.utility.FileHelper;
import com.privevel.textcandy.utility.StorageHelper;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Editor screen. It applies GPU adjustment and look filters to the canvas image, tracks the
 * selected text or image sticker, and downloads and unpacks sticker packs.
 */
public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, SelectableColorAdapter.OnSelectableColorListener, TemplateAdapter.OnTemplateClickListener, CustomColorAdapter.OnCustomColorDeleteListener, GradientAdapter.OnColorClickListener, FilterAdapter.OnFilterClickListener, FontListAdapter.OnFontClickListener, EasyPermissions.PermissionCallbacks, GpuFilterEvents.GpuImageSetListener {

    private LinearLayout effectsDialog;
    private GpuFilterCurve gpuCurveFilter;
    private LinearLayout filterPanel;
    private SimpleFilter simpleFilter;
    private GpuFilterEffect blurFilter;
    private int pixelateValue;
    private int toneValue;
    private int sharpenValue;
    private int embossValue;
    private int posterizeValue;
    private int rangeValue;
    private LinearLayout adjustPanel;
    private int temperatureValue;
    private LinearLayout bottomPanel;
    private FilterGroup currentFilterGroup;
    private LinearLayout bottomBar;
    private LinearLayout categoryLayout;
    private AppCompatSeekBar brightnessSeekBar;
    private AppCompatSeekBar pixelateSeekBar;
    private AppCompatSeekBar contrastSeekBar;
    private AppCompatSeekBar toneSeekBar;
    private ImageFileHelper downloader;
    private AppCompatSeekBar vintageSeekBar;
    private AppCompatSeekBar sharpenSeekBar;
    private ArrayList<LinearLayout> panelList;
    private AppCompatSeekBar hueSeekBar;
    private AppCompatSeekBar embossSeekBar;
    private AppCompatSeekBar saturationSeekBar;
    private AppCompatSeekBar filterPosterizeBar;
    private AppCompatSeekBar blurSeekBar;
    private AppCompatSeekBar rangeSeekBar;
    private int brightnessValue;
    private AppCompatSeekBar filterTemperatureBar;
    private int contrastValue;
    private ArrayList<TextureItem> textureItems;
    private int vintageValue;
    private int hueValue;
    private int saturationValue;
    private int activeFilterIndex;
    private int selectedColor;
    private FileHelper fileHelper;
    private FilterAdapter filterAdapter2;
    private StickerTextView selectedTextSticker;
    private int selectedFontIndex;
    private StickerView selectedImageSticker;
    private Toolbar toolbar;
    private float brightnessValue2;
    private GPUImageView gpuImageView;
    private List<View> buttonList;
    private float contrastValue3;
    private GpuFilterAdapter gpuFilter;
    private ApplicationClass app;
    private float baseFontSize;
    private GpuBlend gpuBlend;
    private float hueDegrees;
    private VintageFilter vintageFilter;
    private FrameLayout canvasContainer;
    private float saturationAmount;
    private GpuColor currentFilter;
    private LinearLayout stickerControls;
    private RelativeLayout canvasLayout;
    private float blurValue;
    private SaturationFilter currentEffect;
    private AppCompatImageView contrastResetIcon;
    private ToneFilter currentTextFilter;
    private AppCompatImageView hueResetIcon;
    private GpuEffectHelper filterManager;
    private StorageHelper storageHelper;
    private PresetFilter activeFilter3;
    private HorizontalScrollView toolScroller;
    private SharpenFilter sharpenFilter;
    private HorizontalScrollView adjustScrollView;
    private AppCompatImageView backgroundImage;
    private EmbossFilter activeOverlay;
    private HorizontalScrollView effectsScroll;
    private PosterizeFilter posterizeFilter;
    private LinearLayout toolLayout;
    private GpuFilterHolder gpuFilterHolder;
    private LinearLayout adjustScroll;
    private GpuFilter plainFilter;
    private LinearLayout bottomRow;
    private AppCompatImageView stickerAlphaPreview;
    private WhiteBalanceFilter whiteBalanceFilter;
    /**
     * Gates the look filters in applyFilters. While this is false, only the six base filters are
     * applied.
     */
    private boolean hasImage = false;
    /**
     * Position passed to filterAdapter2.getFilter in applyFilters. It starts at -1.
     */
    private int activeStickerIndex = -1;
    private int defaultColor = Color.rgb(26, 26, 26);
    private StickerListAdapter stickerListAdapter = null;
    private StickerAdapter stickerAdapter = null;
    /**
     * Subfolder of the sticker directory that the download callback lists after unzipping. It must
     * be set before a download finishes.
     */
    private String stickerFolderName = null;
    /**
     * The download callback reads this as a position in stickerListAdapter, so it must be set
     * before a download finishes.
     */
    private int selectedCategoryIndex = -1;
    private Dialog downloadDialog = null;
    /**
     * Set to "running" by each progress report and cleared after a successful unzip.
     */
    private String downloadState = "";

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MainActivity.this.hidePanel();
        }
    }

    /**
     * Every change builds a new CurveFilter, reloads the asset curve and sets it as the view's
     * only filter. This replaces currentFilterGroup until something sets the group again. The
     * bounds are passed as 1 then 0, the reverse of the low-to-high order the other bars use. If
     * the asset cannot be opened or read, the error is only logged and the view keeps its previous
     * filter.
     */
    private class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                CurveFilter curveFilter = new CurveFilter(MainActivity.this.mapProgressToValue(progress, 1f, 0f));
                InputStream stream = MainActivity.this.getAssets().open("filter/blf45.acv");
                curveFilter.loadCurves(stream);
                MainActivity.this.gpuImageView.setFilter(curveFilter);
                MainActivity.this.gpuImageView.requestRender();
                stream.close();
                curveFilter.init();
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

    // Each adjustment bar stores its progress, updates its filter and re-applies the filter group
    private void setupAdjustSeekBars() {
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the brightness bar ignores progress set from code. The other bars also
                // react to programmatic setProgress. A brightness value set from code reaches the
                // filter only through applyFilters(true).
                if (fromUser) {
                    MainActivity.this.brightnessValue = progress;
                    float value = MainActivity.this.mapProgressToValue(progress, -1.0f, 1.0f);
                    MainActivity.this.gpuFilter.setBrightness(value);
                    // No listener rebuilds the group. A changed filter shows only if applyFilters
                    // last put it into currentFilterGroup.
                    MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Blur progress is stored in activeFilterIndex, the field applyFilters(true) also fills
        // from this bar.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.activeFilterIndex = progress;
                float value = MainActivity.this.mapProgressToValue(progress, 0.0f, 2.0f);
                MainActivity.this.blurFilter.setBlurSize(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.contrastValue = progress;
                float value = MainActivity.this.mapProgressToValue(progress, 0.0f, 4.0f);
                MainActivity.this.gpuBlend.setContrast(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        vintageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.vintageValue = progress;
                float value = MainActivity.this.mapProgressToValue(progress, -1.0f, 0.75f);
                MainActivity.this.vintageFilter.setAmount(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.hueValue = progress;
                float value = MainActivity.this.mapProgressToValue(progress, 0.0f, 360.0f);
                MainActivity.this.currentFilter.setHue(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.saturationValue = progress;
                float value = MainActivity.this.mapProgressToValue(progress, 0.0f, 2.0f);
                MainActivity.this.currentEffect.setSaturation(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // From here on the bars drive look filters. These are in currentFilterGroup only while the
        // matching look is selected. Otherwise the new value is stored on the filter but not
        // rendered until that look is applied.
        pixelateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.pixelateValue = progress;
                float value = MainActivity.this.mapProgressToValue(progress, 1.0f, 50.0f);
                MainActivity.this.filterManager.setPixelSize(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        toneSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.toneValue = progress;
                float value = MainActivity.this.mapProgressToValue(progress, 0.0f, 1.0f);
                MainActivity.this.currentTextFilter.setIntensity(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sharpenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.sharpenValue = progress;
                float value = MainActivity.this.mapProgressToValue(progress, -4.0f, 4.0f);
                MainActivity.this.sharpenFilter.setSharpness(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        embossSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.embossValue = progress;
                MainActivity activity = MainActivity.this;
                // This reads the field just assigned, so it equals progress.
                float value = activity.mapProgressToValue(activity.embossValue, 0.0f, 4.0f);
                MainActivity.this.activeOverlay.setIntensity(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        filterPosterizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.posterizeValue = progress;
                MainActivity activity = MainActivity.this;
                float value = activity.mapProgressToValue(activity.posterizeValue, 1.0f, 256.0f);
                // The cast truncates toward zero, so a mapped 12.9 becomes 12 colour levels.
                MainActivity.this.posterizeFilter.setColorLevels((int) value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.rangeValue = progress;
                MainActivity activity = MainActivity.this;
                float value = activity.mapProgressToValue(activity.rangeValue, 0.0f, 1.0f);
                // Start and end get the same value, so this bar always moves both ends together.
                MainActivity.this.gpuFilterHolder.setStart(value);
                MainActivity.this.gpuFilterHolder.setEnd(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        filterTemperatureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.temperatureValue = progress;
                MainActivity activity = MainActivity.this;
                float value = activity.mapProgressToValue(activity.temperatureValue, 2000.0f, 8000.0f);
                MainActivity.this.whiteBalanceFilter.setTemperature(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Builds a download task for one sticker pack. downloadDialog must already exist, because its
     * progress bar is looked up here. The callbacks read stickerFolderName and
     * selectedCategoryIndex when they run; the values are not captured. Both must therefore still
     * describe this pack when the download ends. Only zipPath is fixed when the task is built.
     */
    private f.c.a.a createStickerDownloadTask(String url, String zipPath) {
        f.c.a.a downloadTask = f.c.a.r.d().c(url);
        downloadTask.p(zipPath, false);
        downloadTask.J(300);
        downloadTask.g(400);
        // The progress bar is kept as the task's tag so the callbacks can update it
        downloadTask.K(downloadDialog.findViewById(com.privevel.textcandy.R.id.progressBar_donwload));
        downloadTask.S(new f.c.a.m() {
            @Override
            protected void b(f.c.a.a completedTask) {
                super.b(completedTask);
                // Unpack the downloaded archive into the sticker directory
                MainActivity.this.downloader.extract(new UnzipTask(MainActivity.this.stickerFolderName, zipPath,
                        DirectoryHelper.getStickerDirectory(MainActivity.this.getApplicationContext()).getAbsolutePath(),
                        "ZIP_PASSWORD_PLACEHOLDER", false, new UnzipListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure() {
                        // An unzip failure re-shows the download button so the pack can be fetched
                        // again.
                        Toast.makeText(MainActivity.this.getApplicationContext(),
                                "There is problem to download sticker, please retry after some time.", Toast.LENGTH_SHORT).show();
                        MainActivity.this.downloadDialog.findViewById(com.privevel.textcandy.R.id.button_download_sticker)
                                .setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(UnzipTask task) {
                        // The shared sticker list is cleared before the folder is read. After
                        // success it holds only this pack's thumbnails. If the folder is missing
                        // or cannot be listed, the list stays empty and the adapter shows nothing.
                        MainActivity.this.app.getStickerList().clear();
                        MainActivity.this.stickerAdapter.notifyDataSetChanged();
                        File folder = new File(DirectoryHelper.getStickerDirectory(MainActivity.this.getApplicationContext())
                                .getAbsolutePath() + "/" + MainActivity.this.stickerFolderName);
                        // File.listFiles returns null when the path is not a readable directory.
                        // That check comes first, so exists() is reached only with a listing.
                        File[] files = folder.listFiles();
                        if (files != null && folder.exists()) {
                            // The thumbnail test looks at the whole absolute path, so "th_"
                            // anywhere in the folder path also matches every file.
                            for (File file : files) {
                                // Only thumbnails are listed as sticker items
                                if (file.getAbsolutePath().contains("th_")) {
                                    MainActivity.this.app.addSticker(new StickerItem(
                                            MainActivity.this.stickerListAdapter.getItem(MainActivity.this.selectedCategoryIndex).getId(),
                                            MainActivity.this.stickerListAdapter.getItem(MainActivity.this.selectedCategoryIndex).getName(),
                                            MainActivity.this.stickerListAdapter.getItem(MainActivity.this.selectedCategoryIndex).getCategory(),
                                            "file://" + file.getAbsolutePath(),
                                            MainActivity.this.stickerListAdapter.getItem(MainActivity.this.selectedCategoryIndex).getType(), "0",
                                            MainActivity.this.stickerListAdapter.getItem(MainActivity.this.selectedCategoryIndex).getLabel()));
                                }
                            }
                            MainActivity.this.stickerAdapter.notifyDataSetChanged();
                        }
                        ((ProgressBar) completedTask.k()).setProgress(((ProgressBar) completedTask.k()).getMax());
                        // The progress and download layouts are made INVISIBLE rather than GONE,
                        // so the dialog keeps its size.
                        MainActivity.this.downloadDialog.findViewById(com.privevel.textcandy.R.id.layout_download_progress)
                                .setVisibility(View.INVISIBLE);
                        MainActivity.this.downloadDialog.findViewById(com.privevel.textcandy.R.id.layout_download_sticker)
                                .setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, "Download Successfully.", Toast.LENGTH_SHORT).show();
                        MainActivity.this.downloadState = "";
                    }
                }));
            }

            @Override
            protected void d(f.c.a.a failedTask, Throwable e) {
                super.d(failedTask, e);
                // A download failure gets the same toast and re-shown button as an unzip failure,
                // so both paths leave the dialog ready for a retry.
                Toast.makeText(MainActivity.this.getApplicationContext(),
                        "There is problem to download sticker, please retry after some time.", Toast.LENGTH_SHORT).show();
                MainActivity.this.downloadDialog.findViewById(com.privevel.textcandy.R.id.button_download_sticker)
                        .setVisibility(View.VISIBLE);
            }

            @Override
            protected void h(f.c.a.a runningTask, int soFarBytes, int totalBytes) {
                // The maximum is reset from totalBytes on every report, so the bar always follows
                // the size most recently reported.
                super.h(runningTask, soFarBytes, totalBytes);
                ((ProgressBar) runningTask.k()).setMax(totalBytes);
                ((ProgressBar) runningTask.k()).setProgress(soFarBytes);
                MainActivity.this.downloadState = "running";
            }
        });
        return downloadTask;
    }

    private void scrollToLeft() {
        toolScroller.fullScroll(View.FOCUS_LEFT);
    }

    /**
     * Rebuilds the filter group on every call. The filters driven by the brightness, blur,
     * contrast, hue, saturation and vintage bars are always added, in that order, and at most one
     * look is appended after them. With flag false the base filters get the floats cached at the
     * last flag-true call, so bar moves made since then through the listeners are overwritten.
     * Float fields that were never set stay at 0.
     */
    private void applyFilters(boolean flag) {
        this.currentFilterGroup = new FilterGroup();
        this.currentFilterGroup.addFilter(this.gpuFilter);
        this.currentFilterGroup.addFilter(this.blurFilter);
        this.currentFilterGroup.addFilter(this.gpuBlend);
        this.currentFilterGroup.addFilter(this.currentFilter);
        this.currentFilterGroup.addFilter(this.currentEffect);
        this.currentFilterGroup.addFilter(this.vintageFilter);
        // Re-read the adjustment values from the seek bars
        if (flag) {
            this.brightnessValue = this.brightnessSeekBar.getProgress();
            this.brightnessValue2 = mapProgressToValue(this.brightnessValue, -1.0f, 1.0f);
            this.contrastValue = this.contrastSeekBar.getProgress();
            this.contrastValue3 = mapProgressToValue(this.contrastValue, 0.0f, 4.0f);
            this.vintageValue = this.vintageSeekBar.getProgress();
            // The vintage amount is cached in baseFontSize and applied to vintageFilter below.
            this.baseFontSize = mapProgressToValue(this.vintageValue, -1.0f, 0.75f);
            this.hueValue = this.hueSeekBar.getProgress();
            this.hueDegrees = mapProgressToValue(this.hueValue, 0.0f, 360.0f);
            this.saturationValue = this.saturationSeekBar.getProgress();
            this.saturationAmount = mapProgressToValue(this.saturationValue, 0.0f, 2.0f);
            // Blur progress is kept in activeFilterIndex, the same field the blur listener writes.
            this.activeFilterIndex = this.blurSeekBar.getProgress();
            this.blurValue = mapProgressToValue(this.activeFilterIndex, 0.0f, 2.0f);
        }

        this.gpuFilter.setBrightness(this.brightnessValue2);
        this.blurFilter.setBlurSize(this.blurValue);
        this.gpuBlend.setContrast(this.contrastValue3);
        this.vintageFilter.setAmount(this.baseFontSize);
        this.currentFilter.setHue(this.hueDegrees);
        this.currentEffect.setSaturation(this.saturationAmount);
        // Looks are added only once hasImage is set. Until then the group holds just the six base
        // filters.
        if (this.hasImage) {
            // A null look adds nothing, and the base group is applied as it is.
            TextureItem currentLook = this.filterAdapter2.getFilter(this.activeStickerIndex);
            if (currentLook != null) {
                // The activity's own filter instances are added, not the look's texture object, so
                // values set by the look bars carry over when a look is picked again. The first
                // matching instanceof wins, so a subclass must be tested before its superclass.
                if (currentLook.getTexture() instanceof ToneFilter) {
                    this.currentFilterGroup.addFilter(this.currentTextFilter);
                }
                else {
                    if (currentLook.getTexture() instanceof GpuEffectHelper) {
                        this.currentFilterGroup.addFilter(this.filterManager);
                    } else if (currentLook.getTexture() instanceof PresetFilter) {
                        this.currentFilterGroup.addFilter(this.activeFilter3);
                    }
                    else if (currentLook.getTexture() instanceof SharpenFilter) {
                        this.currentFilterGroup.addFilter(this.sharpenFilter);
                    }
                    else if (currentLook.getTexture() instanceof EmbossFilter) {
                        this.currentFilterGroup.addFilter(this.activeOverlay);
                    }
                    else if (currentLook.getTexture() instanceof PosterizeFilter) {
                        this.currentFilterGroup.addFilter(this.posterizeFilter);
                    }
                    else if (currentLook.getTexture() instanceof GpuFilterHolder) {
                        this.currentFilterGroup.addFilter(this.gpuFilterHolder);
                    }
                    else if (currentLook.getTexture() instanceof GpuFilter) {
                        this.currentFilterGroup.addFilter(this.plainFilter);
                    }
                    else if (currentLook.getTexture() instanceof WhiteBalanceFilter) {
                        this.currentFilterGroup.addFilter(this.whiteBalanceFilter);
                    }
                    else if (currentLook.getTexture() instanceof GpuFilterCurve) {
                        this.currentFilterGroup.addFilter(this.gpuCurveFilter);
                    }
                    else if (currentLook.getTexture() instanceof SimpleFilter) {
                        this.currentFilterGroup.addFilter(this.simpleFilter);
                    }
                    else {
                        // Asset based looks: curve files (.acv) or lookup images (.png)
                        if (!currentLook.getName().equals("Original")) {
                            String extension = currentLook.getName().substring(currentLook.getName().lastIndexOf("."));
                            PngLookupFilter lookupFilter;
                            InputStream ims;
                            if (extension.equalsIgnoreCase(".acv")) {
                                try {
                                    CurveFilter filter = new CurveFilter();
                                    // Curve looks loaded from assets use a fixed half intensity,
                                    // unlike FilterSeekListener, which builds its curve from the
                                    // bar position.
                                    filter.setIntensity(0.5f);
                                    ims = getAssets().open(currentLook.getName());
                                    filter.loadCurves(ims);
                                    this.currentFilterGroup.addFilter(filter);
                                    ims.close();
                                    filter.init();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (extension.equalsIgnoreCase(".png")) {
                                try {
                                    lookupFilter = new PngLookupFilter();
                                    ims = getAssets().open(currentLook.getName());
                                    // BitmapFactory.decodeStream returns null for data it cannot
                                    // decode, and that null is passed straight to setBitmap.
                                    lookupFilter.setBitmap(BitmapFactory.decodeStream(ims));
                                    this.currentFilterGroup.addFilter(lookupFilter);
                                    ims.close();
                                    lookupFilter.init();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        // The new group is handed to the view only once it is fully built, so the view never
        // renders a partly filled group.
        this.gpuImageView.setFilter(this.currentFilterGroup);
    }

    /**
     * Clears the sticker selection and hides the edit panels. deselect is called while the
     * references are still held, and a null field is skipped. Only visible panels in panelList are
     * changed. The effects, adjust, sticker and bottom rows are hidden unconditionally.
     */
    private void hideEditPanels() {
        if (this.selectedTextSticker != null) {
            this.selectedTextSticker.deselect();
        }
        if (this.selectedImageSticker != null) {
            this.selectedImageSticker.deselect();
        }
        this.selectedTextSticker = null;
        this.selectedImageSticker = null;
        for (LinearLayout panel : this.panelList) {
            if (panel.getVisibility() == View.VISIBLE) {
                panel.setVisibility(View.GONE);
            }
        }
        this.effectsDialog.setVisibility(View.GONE);
        this.adjustScroll.setVisibility(View.GONE);
        this.stickerControls.setVisibility(View.GONE);
        this.bottomRow.setVisibility(View.GONE);
    }
}
