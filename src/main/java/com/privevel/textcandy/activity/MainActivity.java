/*
 * Runs the editing screen of a picture-quote editor: a background image drawn through a GPU filter
 * chain, with movable text and image stickers layered above it in stickerLayer. Every background
 * source (gallery, camera, templates, solid colours and gradients) ends the same way: a file path
 * goes into backgroundPath, then to gpuImageView and filterAdapter, and its type and path are
 * recorded in backgroundManager. Seek bars hold 0 to 100 progress values, mapProgressToValue turns
 * them into filter parameters, and applyFilters rebuilds currentFilterGroup from the cached
 * results. Sticker views and layerItems are kept in step by the sticker callbacks, and both feed
 * saveRecentJson; restoreStateFromJson reads that file back on the next start. Sticker packs and
 * template images arrive through two separate download paths, and billing results decide which
 * packs are locked.
 */
package com.privevel.textcandy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.billingclient.api.BillingClient;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.nshmura.snappysmoothscroller.SnapType;
import com.nshmura.snappysmoothscroller.SnappyLinearLayoutManager;
import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.ColorGridAdapter;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.FontOrderAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.RecyclerTouchListener;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.LayerListAdapter;
import com.privevel.textcandy.adapter.StickerAdapter;
import com.privevel.textcandy.adapter.StickerListAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.billing.BillingListener;
import com.privevel.textcandy.billing.BillingManager;
import com.privevel.textcandy.gpu.CurveFilter;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.OffscreenGpuImage;
import com.privevel.textcandy.model.ColorItem;
import com.privevel.textcandy.model.IdNamePair;
import com.privevel.textcandy.model.ProductInfo;
import com.privevel.textcandy.model.SelectableItem;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.stickerview.StickerItem;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.touch.DragSwipeCallback;
import com.privevel.textcandy.touch.StickerActionListener;
import com.privevel.textcandy.unzip.ImageFileHelper;
import com.privevel.textcandy.unzip.UnzipListener;
import com.privevel.textcandy.unzip.UnzipTask;
import com.privevel.textcandy.utility.AppDatabaseHelper;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AssetStore;
import com.privevel.textcandy.utility.AsyncTaskBase;
import com.privevel.textcandy.utility.Constants;
import com.privevel.textcandy.utility.FileHelper;
import com.privevel.textcandy.utility.ImageSaver;
import com.privevel.textcandy.utility.PurchasePrefs;
import com.privevel.textcandy.utility.QuotesLoader;
import com.privevel.textcandy.utility.SeekBarChangeAdapter;
import com.privevel.textcandy.utility.StorageHelper;
import com.privevel.textcandy.utility.TemplateEntry;
import com.privevel.textcandy.views.TextStyler;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity implements the listener interfaces for navigation, clicks, colour, template,
 * gradient, filter and font adapters, runtime permissions and the GPU image callback, so most
 * adapters get this activity as their listener. typeface, adsPurchased, showInterstitialAd and
 * loadInterstitialAd are used below but not declared in this class; they come from the superclass
 * chain.
 */
public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, SelectableColorAdapter.OnSelectableColorListener,
        TemplateAdapter.OnTemplateClickListener, CustomColorAdapter.OnCustomColorDeleteListener,
        GradientAdapter.OnColorClickListener, FilterAdapter.OnFilterClickListener,
        FontListAdapter.OnFontClickListener, EasyPermissions.PermissionCallbacks,
        OffscreenGpuImage.GpuImageSetListener {

    private LinearLayout effectsDialog;
    private GPUImageEmbossFilter embossFilter;
    private TemplateAdapter templateAdapter;
    private Animation shakeAnimation;
    private NavigationView navigationView;
    private LinearLayout progressLayout;
    private AppCompatTextView titleTextView;
    private RecyclerView fontRecycler;
    /**
     * Id returned when the current sticker pack FileDownloader task is started. Every pause call
     * uses this value, so only the most recently started task can be paused.
     */
    private int downloadId;
    private ImageFileHelper imageFileHelper;
    private GestureDetector gestureDetector;
    /**
     * Every bottom panel that hideEditPanels and onBackPressed close in one sweep. initManagers
     * fills it, and it stores the view fields as they are at that moment, so initViews must have
     * bound them all before then.
     */
    private ArrayList<LinearLayout> panelList;
    private FontListAdapter fontListAdapter;
    private BillingManager billingManager;
    /**
     * Ids of template downloads queued with the system DownloadManager. An entry leaves through
     * the completion receiver when the download succeeds, or through removeFailedDownload when it
     * fails.
     */
    private ArrayList<Long> downloadIds;
    private FontOrderAdapter fontOrderAdapter;
    private ArrayList<ColorItem> colorItems;
    private ArrayList<ColorItem> backgroundColorItems;
    private ArrayList<IdNamePair> idNamePairs;
    private AssetStore assetStore;
    private boolean isPanelOpen;
    private ArrayList<TextureItem> textureItems;
    private SelectableColorAdapter selectableColorAdapter;
    private ArrayList<View> effectViews;
    private ColorGridAdapter colorGridAdapter;
    private ArrayList<View> textOptionPanels;
    private CustomColorAdapter customColorAdapter;
    private ArrayList<View> imageSourcePanels;
    private GradientAdapter gradientAdapter;
    /**
     * Template file names, without the "th_" prefix, that are currently downloading.
     * onTemplateClick checks this list so the same file is never queued twice.
     */
    private ArrayList<String> downloadingFileNames;
    private RelativeLayout stickerLayer;
    private AppDatabaseHelper databaseHelper;
    private FilterAdapter filterAdapter;
    /**
     * The text sticker that the text panels act on. While it is null, each setStickerX helper and
     * updateStickerShadow does nothing, so panel controls are harmless with no selection.
     */
    private StickerTextView selectedTextSticker;
    private FileHelper fileHelper;
    private AppCompatButton tabBackgroundButton;
    /**
     * The image sticker that the opacity bar and sticker colour swatches act on. It is null when
     * no image sticker is selected.
     */
    private StickerView selectedImageSticker;
    private StorageHelper storageHelper;
    private AppCompatButton tabTextButton;
    /**
     * Frame colour for the selected text sticker, built from a swatch colour and backgroundAlpha.
     * onCreate starts it as fully transparent white. The drag handlers show a temporary dim frame
     * and then restore this value, so it must always hold the real frame colour.
     */
    private int backgroundColor;
    private DrawerLayout drawerLayout;
    private AppCompatButton tabEffectsButton;
    private Toolbar toolbar;
    private AppCompatButton tabStickerButton;
    private GPUImageView gpuImageView;
    /**
     * The three main tab panels (text, background, effects) that showEditTabs switches between.
     */
    private List<View> editTabPanels;
    private GPUImageBrightnessFilter brightnessFilter;
    private ApplicationClass application;
    private GPUImageContrastFilter contrastFilter;
    private FrameLayout canvasFrame;
    private GPUImageSaturationFilter saturationFilter;
    private FrameLayout canvasContainer;
    private LinearLayout stickerColorDialog;
    private RelativeLayout canvasLayout;
    private GPUImageHueFilter hueFilter;
    /**
     * Measured size of canvasFrame, written once by CanvasLayoutListener. updateImageLayout scales
     * by these values, so until the first layout pass they are 0 and the canvas gets a zero size.
     */
    private float canvasWidth;
    private GPUImageSharpenFilter sharpenFilter;
    private LayerListAdapter layerListAdapter;
    private float canvasHeight;
    private GPUImageVignetteFilter vignetteFilter;
    private ItemTouchHelper fontTouchHelper;
    private GPUImageHighlightShadowFilter highlightShadowFilter;
    private ItemTouchHelper layerTouchHelper;
    private HorizontalScrollView toolScroller;
    private GPUImageWhiteBalanceFilter whiteBalanceFilter;
    private HorizontalScrollView textPropertyScroll;
    private HorizontalScrollView effectsScroll;
    private GPUImageSepiaToneFilter sepiaFilter;
    private GPUImageGrayscaleFilter grayscaleFilter;
    private LinearLayout backgroundPickerDialog;
    private GPUImageToneCurveFilter toneCurveFilter;
    private LinearLayout textPickerDialog;
    private GPUImageGaussianBlurFilter blurFilter;
    private int displayMode = 2;
    private DownloadManager downloadManager = null;
    private int currentTabIndex = 0;
    /**
     * One entry per sticker, in stacking order, matched to canvas views by id. It is handed to
     * layerListAdapter when the adapter is built and again through setStickers. applyLayerOrder
     * and saveRecentJson walk it in order.
     */
    private final ArrayList<StickerItem> layerItems = new ArrayList<>();
    /**
     * Source of the view id for every sticker created or restored. It only counts up, so ids are
     * unique within one activity instance, and layer items refer to stickers by these ids.
     */
    private int nextStickerId = 0;
    private boolean adjustmentsChanged = false;
    private boolean isEditing = false;
    /**
     * Position in filterAdapter of the chosen look, or -1 for none. selectFilter compares the
     * tapped index with it so it can skip reconfiguring the same look.
     */
    private int selectedFilterIndex = -1;
    /**
     * Once true, applyFilters appends the look at selectedFilterIndex after the six base filters.
     * selectFilter and restoreStateFromJson set it, and resetEditState clears it.
     */
    private boolean hasFilterSelection = false;
    /**
     * Colour last applied to the selected text sticker. Its alpha is replaced whenever the text
     * opacity bar moves, while its RGB comes from the last swatch.
     */
    private int selectedColor = Color.rgb(26, 26, 26);
    /**
     * Text alpha from 0 to 255, kept as 255 minus the textAlphaSeekBar progress, so a bar at 0
     * means opaque.
     */
    private int selectedAlpha = 255;
    private StickerListAdapter stickerListAdapter = null;
    private StickerAdapter stickerAdapter = null;
    /**
     * When true, reopening the sticker dialog shows the sticker list instead of the categories. It
     * is set after a sticker from a pack on disk is placed, and cleared whenever the list slides
     * away.
     */
    private boolean isDownloading = false;
    /**
     * Subfolder of the sticker directory that the download callback lists after unzipping. It must
     * be set before a download finishes.
     * Raw product id of the opened pack, which is also the name of its folder under the sticker
     * directory.
     */
    private String stickerPackName = null;
    /**
     * Index into stickerListAdapter of the pack that is open, -1 until a pack is opened. Download
     * callbacks, purchase buttons and billing callbacks read it later, so it has to describe the
     * open pack.
     */
    private int selectedStickerPackIndex = -1;
    private Dialog textInputDialog = null;
    private boolean isDialogShowing = false;
    private boolean isTemplateMode = false;
    private Dialog downloadDialog = null;
    private Dialog exitDialog = null;
    private Dialog customColorDialog = null;
    private Dialog fontDialog = null;
    private Animation panelEnterAnimation = null;
    private Animation slideOutAnimation = null;
    private Animation panelExitAnimation = null;
    private Animation slideInAnimation = null;
    private Animation fadeAnimation = null;
    private TextStyler textStyler = null;
    /**
     * Marks a purchase restore started from the drawer. BillingCallback clears it and shows a
     * toast once the owned purchases arrive, and the drawer handler will not start a second
     * restore while it is set.
     */
    private boolean isSaving = false;
    /**
     * Directory that saveGpuTempImage writes GPU_Temp.png to and SaveImageTask reads back from.
     */
    private String cacheDirPath = null;
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    /**
     * Temporary file the camera writes into. onCameraResult crops it, and startCropOfPickedImage
     * derives the crop output name from it, so it must be set before any camera result is handled.
     */
    private File cameraImageFile = null;
    private int selectedLayerPosition = -1;
    boolean isRestoring = false;
    /**
     * Set to "running" by each progress report and cleared after a successful unzip.
     * An empty string means no download is in progress; the back key handler asks for confirmation
     * whenever it is non-empty.
     */
    private String downloadState = "";
    /**
     * Result launchers have to be registered before the activity reaches the started state, which
     * is why these are field initialisers rather than being created when a button is clicked.
     */
    ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(result));
    ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onGalleryResult(result));
    // Drops finished sticker downloads from the pending lists
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only completion broadcasts whose id is in downloadIds are handled; any other
            // finished download is ignored.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                if (downloadIds.contains(completedId)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(completedId);
                    Cursor cursor = downloadManager.query(query);
                    // Only a successful status removes the entry. A failed or unknown download
                    // leaves both lists as they are here, and pollDownloadProgress deals with
                    // failures on its own.
                    if (cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL
                            == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        File file = new File(uri.getPath());
                        // The boxed id removes by value, so the entry for this download goes, not
                        // the element at some index.
                        downloadIds.remove(Long.valueOf(completedId));
                        // The name removed is the last path segment of the local file the system
                        // wrote.
                        downloadingFileNames.remove(file.getName());
                    }
                    cursor.close();
                }
            }
        }
    };
    /**
     * Returns from the quote list. onQuoteResult copies the chosen quote into the text dialog if
     * it is still open.
     */
    ActivityResultLauncher<Intent> quoteLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onQuoteResult(result));
    private AppCompatButton textSizeButton;
    private AppCompatButton textColorButton;
    private AppCompatButton textAlignmentButton;
    private AppCompatButton textCaptionButton;
    private int pixelateValue;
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
    private AppCompatTextView emptyHint;
    /**
     * Absolute path of the current background image, or the URI text when a crop result has no
     * resolvable path. It is always handed to gpuImageView, filterAdapter and backgroundManager
     * together, and saved in recent.json.
     */
    private String backgroundPath;
    private AppCompatButton captionCapsButton;
    private AppCompatButton lineSpaceIncreaseButton;
    private RecyclerView filterList;
    private AppCompatButton lineSpaceDecreaseButton;
    private AppCompatSeekBar frameHorizontalSeekBar;
    private AppCompatSeekBar pixelationSeekBar;
    private RecyclerView textBackgroundColorList;
    private AppCompatSeekBar filterTemperatureBar;
    private int blurProgress;
    private int defaultBrightness;
    /**
     * Records the background's content type and path. saveRecentJson writes both, and
     * restoreStateFromJson puts them back through ContentType.valueOf.
     */
    private TemplateEntry backgroundManager;
    private int defaultSaturation;
    private AppCompatButton cameraButton;
    private AppCompatButton galleryButton;
    private AppCompatButton templateButton;
    private AppCompatButton colorButton;
    private AppCompatButton gradientButton;
    /**
     * Asset path of the default font, set in initDefaults. Every new text sticker starts with it.
     */
    private String fontPath;
    private AppCompatButton filterButton;
    private AppCompatImageView vintageResetIcon;
    private AppCompatButton brightnessButton;
    private GPUImagePixelationFilter pixelationFilter;
    private AppCompatButton contrastButton;
    private AppCompatButton vintageButton;
    private AppCompatButton hueButton;
    private AppCompatButton saturationButton;
    private LinearLayout bottomBar;
    private AppCompatButton blurButton;
    private AppCompatButton addTextButton;
    private AppCompatButton textFontButton;
    /**
     * Display width in pixels from initDefaults. Many sizes derive from it, among them the text
     * size bar, the frame width bar, solid colour images and the grid column counts.
     */
    private int screenWidth = 0;
    private int screenHeight;
    private boolean downloadCancelled = false;
    /**
     * Pixel size of the current background. updateImageLayout scales the canvas to its aspect
     * ratio; crop results set it from the output size, templates reset it to a screenWidth square.
     */
    private float imageHeight = 0;
    private float imageWidth = 0;
    /**
     * Mirrors PurchasePrefs.isAllStickersPurchased. When true, the "Unlock All" entry is left out
     * of the pack list, the category grid gives every cell one span and pack lock checks are
     * skipped.
     */
    boolean adsRemovedPurchased = false;
    private LinearLayout saturationDialog;
    private GPUImageFalseColorFilter tintFilter;
    private int toneValue;
    private int sharpenValue;
    private int embossValue;
    private int posterizeValue;
    private int rangeValue;
    private LinearLayout vintageDialog;
    private int temperatureValue;
    private LinearLayout templateDialog;
    /**
     * The chain currently given to gpuImageView. The bar listeners change filters inside it and
     * set it again, while applyFilters replaces it with a newly built group.
     */
    private GPUImageFilterGroup currentFilterGroup;
    private LinearLayout categoryLayout;
    private AppCompatSeekBar brightnessSeekBar;
    private AppCompatSeekBar contrastSeekBar;
    private AppCompatSeekBar sepiaSeekBar;
    private AppCompatSeekBar vintageSeekBar;
    private AppCompatSeekBar sharpnessSeekBar;
    private AppCompatSeekBar hueSeekBar;
    private AppCompatSeekBar embossSeekBar;
    private AppCompatSeekBar saturationSeekBar;
    private AppCompatSeekBar filterPosterizeBar;
    private AppCompatSeekBar blurSeekBar;
    private AppCompatSeekBar highlightShadowSeekBar;
    /**
     * Bar progress values from 0 to 100, remembered so a reopened panel can restore its bar and
     * the reset icons can return to the defaults.
     */
    private int brightnessValue;
    private int contrastValue;
    private int vintageValue;
    private int hueValue;
    private int saturationValue;
    /**
     * Filter parameters derived from the progress values. applyFilters(false) uses these instead
     * of reading the bars, and saveRecentJson stores them rather than the progress.
     */
    private float brightnessLevel;
    private float contrastLevel;
    private float vignetteStart;
    private float hueDegrees;
    private float saturationAmount;
    private float blurValue;
    private AppCompatImageView contrastResetIcon;
    private AppCompatImageView hueResetIcon;
    private GPUImagePosterizeFilter posterizeFilter;
    private LinearLayout toolLayout;
    private GPUImageMonochromeFilter monochromeFilter;
    private AppCompatImageView shadowColorListIcon;
    /**
     * Set by whichever line space button was last touched; the repeating runnable reads it to
     * decide the direction of each step.
     */
    private boolean increaseLineSpace;
    /**
     * Stops the sticker tab from opening the sticker dialog a second time while it is open. It is
     * cleared when the dialog is dismissed or closed from its toolbar or back key.
     */
    private boolean stickerDialogOpen = false;
    /**
     * Shadow offsets and radius sent to the text sticker by updateStickerShadow. Through their
     * bars the offsets range from -10 to 10 and the radius from 0 to 20.
     */
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;
    private RelativeLayout editorLayout;
    private int defaultHue;
    private int fontColor;
    private int fontIndex;
    private int textureIndex;
    private int textStyleIndex;
    private Animation bottomUpAnimation = null;
    private Animation fadeInAnimation = null;
    private Animation fadeOutAnimation = null;
    private LinearLayout colorDialog, gradientDialog;
    private AppCompatSeekBar adjustSeekBar;
    private AppCompatSeekBar effectSeekBar;
    /**
     * The alpha of textShadowColor is rewritten by shadowAlphaSeekBar, so its RGB comes from
     * elsewhere but its transparency tracks that bar.
     */
    private int textShadowColor;
    /**
     * Holds the background alpha taken from opacitySeek (0 to 255). It is combined with the
     * selected swatch colour into backgroundColor.
     */
    private int backgroundAlpha;
    private int shadowOpacity;
    private int gradientIndex, pickerColor;
    private LinearLayout optionsLayout, filterDialog, brightnessDialog, contrastDialog, hueDialog, blurDialog,
            fontGridDialog, textSizeDialog, textColorDialog, textAlignmentDialog, captionPanel, lineSpaceDialog, textPaddingDialog,
            textShadowDialog, shadowColorDialog, backgroundColorPanel, frameSizePanel;
    private AppCompatImageView brightnessResetIcon, blurResetIcon, saturationResetIcon,
            filterSetIcon, filterCancelIcon, colorListIcon, stickerColorListIcon, backgroundColorListIcon, fontListIcon, textColorListIcon;
    private AppCompatSeekBar opacitySeek;
    private boolean saveSelectionConfirmed = false;
    private RecyclerView templateList;
    private RecyclerView colorList;
    private RecyclerView gradientList;
    private RecyclerView colorPickerList;
    private RecyclerView shadowColorList;
    private RecyclerView stickerColorList;
    private AppCompatSeekBar textSizeSeekBar;
    private AppCompatSeekBar textAlphaSeekBar;
    private AppCompatSeekBar shadowXSeekBar;
    private AppCompatSeekBar shadowYSeekBar;
    private AppCompatSeekBar shadowRadiusSeekBar;
    private AppCompatSeekBar shadowAlphaSeekBar;
    private AppCompatSeekBar stickerOpacitySeekBar;
    private LinearLayout toolRow;
    private AppCompatButton actionButton;
    /**
     * Each dialog is created on first use and then reused, except textInputDialog, which is rebuilt
     * on every call.
     */
    private Dialog layersDialog = null;
    private Animation animationC=null;
    private RecyclerView filterList2;
    private AppCompatImageView previewImage;
    /**
     * Category grid span count, copied from the local value in showStickerDialog so the span
     * lookup there can read it.
     */
    private int columnCount = 2;
    private AppCompatImageView filterResetIcon;
    private AppCompatSeekBar spacingSeekBar;
    private float filterIntensity;
    private int frameHeight;
    /**
     * Custom colours from the database. CustomColourCallback adds each new colour at the front of
     * both this list and colorItems, and customColorAdapter shows this list.
     */
    private ArrayList<ColorItem> customColors;
    private int defaultVintage;
    private int defaultContrast;
    private int defaultBlur;
    private boolean confirmSaveSelection = false;
    private LinearLayout overlayPanel;
    private AppCompatButton applyButton;
    private AppCompatSeekBar seekBarSaturation;
    private int shadowXProgress;
    private int shadowYProgress;
    /**
     * Index of the background swatch last picked for text frames, -1 until the first pick. While
     * it is -1 the frame opacity bar tints black.
     */
    private int selectedColorIndex = -1;
    private Animation animationA = null;
    private LinearLayout layoutBackgroundMenu;
    private LinearLayout layoutEffectMenu;
    private LinearLayout layoutAdjustMenu;
    private LinearLayout layoutFilterMenu;
    private LinearLayout layoutStickerPanel;
    private AppCompatSeekBar seekBarBlur;
    private int selectedTab;
    private ArrayList<View> menuButtonViews;
    private ArrayList<View> textOptionViews;
    private ArrayList<View> stickerOptionViews;
    private AppCompatButton buttonAddText;
    private AppCompatButton buttonAddSticker;
    private int selectedFilterPosition;
    private AppCompatButton buttonBackground;
    private float imageRatio;
    private List<View> menuButtons;
    private AppCompatButton buttonEffect;
    private AppCompatButton buttonSave;
    private AppCompatImageView imageViewUndo;
    private AppCompatImageView imageViewRedo;
    private HorizontalScrollView menuScrollView;
    private AppCompatImageView imageViewBackground;
    /**
     * Opens PreviewActivity after a save. Whatever comes back only refreshes the tab bar and
     * canvas.
     */
    ActivityResultLauncher<Intent> previewLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPreviewResult(result));

    /**
     * Drives the selected text sticker's frame width from frameHorizontalSeekBar. Only user drags
     * change the sticker, so the setProgress calls in onEdited and onWidthChanged do not feed back
     * into the sticker.
     */
    private class FrameWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && selectedTextSticker != null) {
                selectedTextSticker.setFrameWidth(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dim the frame while the width is being dragged
            setStickerBackground(Color.parseColor("#33000000"));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Restores to backgroundColor, so backgroundColor must already hold the sticker's current frame
            // color when a drag starts, or releasing the bar replaces it.
            setStickerBackground(backgroundColor);
        }
    }

    /**
     * Double tapping the canvas layout or the empty hint opens the text dialog to add a new
     * sticker; both touch paths feed gestureDetector, which uses this listener.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            showTextInputDialog(true);
            return true;
        }
    }

    /**
     * Closes the open panels on each touch down, then feeds every event to the double tap
     * detector. Returning true keeps the rest of the gesture coming to this listener.
     */
    private class CanvasTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideVisibleViews(view);
            }
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }

    /**
     * Runs once: the listener removes itself before reading sizes, so later layout passes do not
     * resize the canvas again through it.
     */
    private class CanvasLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            canvasFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            canvasWidth = canvasFrame.getMeasuredWidth();
            canvasHeight = canvasFrame.getMeasuredHeight();
            updateImageLayout();
        }
    }

    /**
     * Passes stickerOpacitySeekBar progress to the selected image sticker whether or not a user
     * moved the bar, so the setProgress calls in the image sticker callbacks also reapply it to
     * the sticker.
     */
    private class AlphaSeekListener extends SeekBarChangeAdapter {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            if (selectedImageSticker != null) {
                selectedImageSticker.setAlpha(progress);
            }
        }
    }

    /**
     * Runs when the text dialog closes and sets its keyboard state to hidden. It reads the field
     * rather than the dialog passed in, so it acts on whichever dialog textInputDialog holds at
     * that point.
     */
    private void setDialogSoftInputMode(DialogInterface dialog) {
        textInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    // Highlights the tab button whose panel is currently shown
    private void updateTabButtonBackgrounds() {
        // Color.TRANSPARENT clears the highlight on tabs whose panel is hidden.
        tabBackgroundButton.setBackgroundColor(backgroundPickerDialog.getVisibility() == View.VISIBLE
                ? getResources().getColor(R.color.colorPrimaryLight) : Color.TRANSPARENT);
        tabTextButton.setBackgroundColor(textPickerDialog.getVisibility() == View.VISIBLE
                ? getResources().getColor(R.color.colorPrimaryLight) : Color.TRANSPARENT);
        tabEffectsButton.setBackgroundColor(effectsDialog.getVisibility() == View.VISIBLE
                ? getResources().getColor(R.color.colorPrimaryLight) : Color.TRANSPARENT);
        tabStickerButton.setBackgroundColor(stickerColorDialog.getVisibility() == View.VISIBLE
                ? getResources().getColor(R.color.colorPrimaryLight) : Color.TRANSPARENT);
    }

    /**
     * The quote is only copied while the text dialog is still showing; a result that arrives after
     * it closed is dropped.
     */
    private void onQuoteResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().hasExtra("quote")) {
            if (this.textInputDialog != null && this.textInputDialog.isShowing()) {
                String quote = result.getData().getStringExtra("quote");
                EditText editText = this.textInputDialog.findViewById(R.id.editTextDialog);
                editText.setText(quote);
                editText.requestFocus();
            }
        }
    }

    private void showTextStyler(View view) {
        textStyler.show();
    }

    /**
     * Concatenating with "" turns a null message into the text "null" rather than failing.
     */
    private void showToast(String message) {
        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
    }

    private void refreshFontLists() {
        fontOrderAdapter.notifyDataSetChanged();
        fontListAdapter.notifyDataSetChanged();
    }

    /**
     * Flips the custom colour list between browsing and delete mode. In delete mode the close and
     * add icons hide, the edit icon shows a done mark, the title reads "Delete Color" and is
     * indented; leaving the mode reverses all of it.
     */
    private void toggleColorEditMode(AppCompatImageView closeIcon, AppCompatImageView editIcon,
            AppCompatImageView addIcon, AppCompatTextView titleView, SpannableStringBuilder title, View view) {
        this.customColorAdapter.setEditable(!this.customColorAdapter.isEditable());
        closeIcon.setVisibility(this.customColorAdapter.isEditable() ? View.GONE : View.VISIBLE);
        editIcon.setImageResource(this.customColorAdapter.isEditable() ? R.drawable.ic_done_all
                : R.drawable.ic_edit_white);
        addIcon.setVisibility(!this.customColorAdapter.isEditable() ? View.VISIBLE : View.GONE);
        titleView.setText(this.customColorAdapter.isEditable() ? "Delete Color" : title, TextView.BufferType.SPANNABLE);
        titleView.setPadding(this.customColorAdapter.isEditable()
                ? getApplicationContext().getResources()
                .getDimensionPixelSize(R.dimen.activity_horizontal_margin) : 0, 0, 0, 0);
        this.customColorAdapter.notifyDataSetChanged();
    }

    /**
     * With permission, opens a chooser for any openable image whose result reaches
     * onGalleryResult. Without it, asks with request code 101, which onPermissionsGranted sends
     * back here once granted.
     */
    private void openImagePicker() {
        if (hasStoragePermission()) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryLauncher.launch(Intent.createChooser(intent, getString(R.string.label_select_picture)));
        } else {
            // The requested pair is the same pair that hasStoragePermission checks, so a grant
            // here makes that check pass.
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_read_storage_rationale),
                    101,
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            ? Manifest.permission.READ_EXTERNAL_STORAGE
                            : Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Starts the billing purchase flow for the given id. Callers pass a pack's icon URL field, the
     * first product id or the remove-watermark key.
     */
    private void saveFile(String fileUrl) {
        billingManager.launchPurchaseFlow(this, fileUrl);
    }

    /**
     * Runs when the user confirms cancelling a download: pauses the task, shows the download
     * button and strip again, resets the bar, empties downloadState so the next back press no
     * longer asks, and swaps the sticker list for the categories.
     */
    private void hideDownloadDialog(LinearLayout progressLayout, AppCompatButton downloadButton, RelativeLayout downloadLayout,
            CoordinatorLayout categoryLayout, RelativeLayout stickerListLayout, DialogInterface dialog, int which) {
        FileDownloader.getImpl().pause(downloadId);
        progressLayout.setVisibility(View.INVISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        ((ProgressBar) downloadDialog.findViewById(R.id.progressBar_donwload)).setProgress(0);
        downloadState = "";
        categoryLayout.setAnimation(slideInAnimation);
        slideInAnimation.start();
        categoryLayout.setVisibility(View.VISIBLE);
        stickerListLayout.setAnimation(slideOutAnimation);
        slideOutAnimation.start();
        stickerListLayout.setVisibility(View.GONE);
        isDownloading = false;
    }

    /**
     * Outside delete mode the close icon dismisses the dialog. In delete mode it only leaves
     * delete mode and restores the title.
     */
    private void closeColorEditor(AppCompatImageView editIcon, AppCompatImageView addIcon, AppCompatTextView titleView,
            SpannableStringBuilder title, View view) {
        if (!customColorAdapter.isEditable()) {
            customColorDialog.dismiss();
            return;
        }
        editIcon.setImageResource(R.drawable.ic_edit_white);
        addIcon.setVisibility(View.VISIBLE);
        customColorAdapter.setEditable(false);
        customColorAdapter.notifyDataSetChanged();
        titleView.setText(title, TextView.BufferType.SPANNABLE);
    }

    /**
     * Marks a restore as running before asking billing for owned purchases;
     * BillingCallback.onPurchasesOwned ends it and shows the toast.
     */
    private void beginSaving() {
        isSaving = true;
        billingManager.queryPurchases();
    }

    /**
     * Runs on dismiss, so the next opening starts out of delete mode, with the close icon visible
     * and the title unpadded.
     */
    private void resetColorEditor(AppCompatImageView editIcon, AppCompatImageView addIcon, AppCompatTextView titleView,
            SpannableStringBuilder title, AppCompatImageView closeIcon, DialogInterface dialog) {
        editIcon.setImageResource(R.drawable.ic_edit_white);
        addIcon.setVisibility(View.VISIBLE);
        customColorAdapter.setEditable(false);
        customColorAdapter.notifyDataSetChanged();
        titleView.setText(title, TextView.BufferType.SPANNABLE);
        closeIcon.setVisibility(View.VISIBLE);
        titleView.setPadding(0, 0, 0, 0);
    }

    // Maps value within [min, max] to a percentage
    public static int getPercentage(float value, float min, float max) {
        // Inverse of mapProgressToValue, truncated toward zero. For brightness 0.5 on -1 to 1: 1.5
        // * 100 / 2 gives 75. A value outside min and max gives a progress below 0 or above 100.
        return (int) ((value - min) * 100.0F / (max - min));
    }

    /**
     * Confirmation path from the download prompt. The archive is written to stickerPackName +
     * ".zip" in the sticker directory, and the URL is the R.string.sticker base plus the same
     * name.
     */
    private void confirmDownload(AppCompatButton button, LinearLayout progressLayout, DialogInterface dialog, int which) {
        String url = getResources().getString(R.string.sticker) + stickerPackName + ".zip";
        String absolutePath = new File(AssetStore.getStickerDirectory(getApplicationContext()), stickerPackName + ".zip")
                .getAbsolutePath();
        ((ProgressBar) downloadDialog.findViewById(R.id.progressBar_donwload)).setProgress(0);
        button.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        downloadState = "Running";
        downloadId = createStickerDownloadTask(url, absolutePath).start();
    }

    /**
     * Keeps the layer list text in step with the sticker. This needs layerListAdapter to hold an item
     * with the sticker's id.
     */
    private void updateStickerText(String text) {
        if (this.selectedTextSticker != null) {
            this.selectedTextSticker.setStringText(text);
            layerListAdapter.getStickerById(this.selectedTextSticker.getId()).setText(text);
            layerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A tap in the font order dialog applies the font to the selected text sticker and closes the
     * dialog. While drag mode is on, the tap is refused, so starting a drag is not taken as a
     * pick.
     */
    private void applyFont(View view, int position) {
        if (!fontOrderAdapter.isDragEnabled()) {
            try {
                fontRecycler.smoothScrollToPosition(position);
                applyFontFromAsset("fonts/" + fontListAdapter.getFontName(position));
                fontListAdapter.setSelectedPosition(position);
                fontDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast("Cannot use on edit mode!");
        }
    }

    /**
     * Returns the editor to no filter selected and no pending adjustments. The seek bars are reset
     * and the controls are rebuilt around a plain GPUImageFilter with index -1.
     */
    private void resetEditState() {
        selectedFilterIndex = -1;
        hasFilterSelection = false;
        adjustmentsChanged = false;
        clearFilterSelection();
        resetAdjustmentSeekBars();
        // applyFilters(false) uses the cached levels rather than the bars just reset; with
        // hasFilterSelection cleared, it is the look that leaves the chain here.
        applyFilters(false);
        updateEditorControls(new GPUImageFilter(), selectedFilterIndex);
    }

    /**
     * Scrolls the filter strip back to its first entry, "Original".
     */
    private void clearFilterSelection() {
        filterList.smoothScrollToPosition(0);
    }

    /**
     * Renders the filtered background to GPU_Temp.png in the cache directory. Only once that file
     * is saved does SaveImageTask combine it with the stickers; onSaveStarted shows the progress
     * cover first.
     */
    private void saveGpuTempImage() {
        gpuImageView.saveImage(cacheDirPath + "/GPU_Temp.png", new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onSaved(String path) {
                new SaveImageTask().execute(new Void[0]);
            }

            @Override
            public void onSaveStarted() {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.bringToFront();
            }
        });
    }

    /**
     * BUY action of the unlock prompt: it buys the pack that is open, not the single sticker that
     * was tapped.
     */
    private void saveSelectedSticker(DialogInterface dialog, int which) {
        saveFile(stickerListAdapter.getSticker(selectedStickerPackIndex).getIconUrl());
    }

    /**
     * The add button in the font dialog only shows a toast reading "add".
     */
    private void onAddClicked(View view) {
        showToast("add");
    }

    /**
     * Empty feedback shows a toast instead of opening mail. When storageHelper finds the mail
     * package installed, a send intent is aimed at a matching activity; otherwise a chooser lets
     * the user pick an application.
     */
    private void sendFeedbackEmail(String result) {
        if (result.length() > 0) {
            String subject = getString(R.string.app_name) + " - Rating Feedback";
            if (storageHelper.isPackageInstalled("com.google.android.gm")) {
                Intent tmpIntent = new Intent(Intent.ACTION_SEND);
                tmpIntent.setType("text/plain");

                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(tmpIntent, 0);

                ResolveInfo best = null; // prefer the Gmail activity
                // best is overwritten on each match, so the last matching activity in the
                // resolver's list is the one used.
                for (ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                        best = info;

                if (best != null)
                    tmpIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

                tmpIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@textapp.example"});
                tmpIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                tmpIntent.putExtra(Intent.EXTRA_TEXT, result);

                startActivity(tmpIntent);
            } else {
                // no Gmail: let the user pick a mail application
                Intent tmpIntent = new Intent(Intent.ACTION_SEND);
                tmpIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@textapp.example"});
                tmpIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                tmpIntent.putExtra(Intent.EXTRA_TEXT, result);
                tmpIntent.setType("text/plain");
                startActivity(Intent.createChooser(tmpIntent, "Send mail"));
            }
        } else
            Toast.makeText(getApplicationContext(), "Please enter valid message", Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies the shared typeface to the tab bar and every tool button. The applyFontFromAsset
     * call here only changes a text sticker if one is already selected.
     */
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
        addTextButton.setTypeface(typeface);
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
        normalCaseButton.setTypeface(typeface);
        upperCaseButton.setTypeface(typeface);
        lowerCaseButton.setTypeface(typeface);
        captionCapsButton.setTypeface(typeface);
        lineSpaceDecreaseButton.setTypeface(typeface);
        lineSpaceIncreaseButton.setTypeface(typeface);
    }

    /**
     * Writes a solid colour square of screenWidth pixels to the private template directory and
     * makes it the background. The colour string is taken again from colorGridAdapter at the
     * tapped index.
     */
    private void saveSolidColorImage(int index) {
        try {
            // The bitmap is a square of screenWidth pixels; a width of 0 makes createBitmap
            // throw, which the catch swallows and leaves the background unchanged.
            Rect rect = new Rect(0, 0, screenWidth, screenWidth);
            Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // Color.parseColor throws on a string it cannot read; the catch below then leaves the
            // background unchanged.
            paint.setColor(Color.parseColor(colorGridAdapter.getColorName(index)));
            canvas.drawRect(rect, paint);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            File file = new File(getTemplateDirectory() + File.separator + "TextCandyColoredImage.png");

            if ((file.getParentFile() != null))
                file.getParentFile().mkdirs();

            byte[] byteArray = stream.toByteArray();
            try (FileOutputStream fileOutput = new FileOutputStream(file)) {
                fileOutput.write(byteArray);
            }
            // The path is installed as the background only after the file is written, so a write
            // failure keeps the previous background.
            backgroundPath = file.getAbsolutePath();
            gpuImageView.refresh();
            gpuImageView.setImage(new File(backgroundPath));
            filterAdapter.setImagePath(backgroundPath);
            backgroundManager.setType(Constants.ContentType.COLOR);
            backgroundManager.setText(backgroundPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeFontDialog(View view) {
        if (fontOrderAdapter.isDragEnabled())
            fontOrderAdapter.setDragEnabled(false);

        fontDialog.dismiss();
    }

    /**
     * Builds a 2000 by 2000 vertical gradient from a comma-separated colour list. For example
     * "#FF0000,#0000FF" runs from red at the top to blue at the bottom; null positions spread the
     * stops evenly.
     */
    private void saveGradientImage(int index) {
        try {
            String gradient = gradientAdapter.getColor(index);
            String[] colorStrings = gradient.split(",");
            int[] gradientColors = new int[colorStrings.length];

            for (int i = 0; i < colorStrings.length; i++)
                gradientColors[i] = Color.parseColor(colorStrings[i]);

            Bitmap bitmap = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);

            // LinearGradient needs at least two colours. A list with a single colour throws, and
            // the catch leaves the background as it was.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, bitmap.getHeight(), gradientColors, null, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(linearGradient);

            new Canvas(bitmap).drawPaint(paint);
            // This is the same file name that saveSolidColorImage writes, so a gradient replaces a
            // saved solid colour and the other way round.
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
            filterAdapter.setImagePath(backgroundPath);
            backgroundManager.setType(Constants.ContentType.GRADIENT);
            backgroundManager.setText(backgroundPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back-key variant of cancelling: the same reset as hideDownloadDialog, except that the views
     * are looked up in downloadDialog instead of being passed in.
     */
    private void resetDownloadDialog(CoordinatorLayout categoryLayout, RelativeLayout stickerListLayout, DialogInterface dialog, int which) {
        FileDownloader.getImpl().pause(downloadId);
        // The progress row is made INVISIBLE, so it keeps its space while the download button and
        // sticker layout become visible again.
        downloadDialog.findViewById(R.id.layout_download_progress).setVisibility(View.INVISIBLE);
        downloadDialog.findViewById(R.id.button_download_sticker).setVisibility(View.VISIBLE);
        downloadDialog.findViewById(R.id.layout_download_sticker).setVisibility(View.VISIBLE);
        ((ProgressBar) downloadDialog.findViewById(R.id.progressBar_donwload)).setProgress(0);
        downloadState = "";
        categoryLayout.setAnimation(slideInAnimation);
        slideInAnimation.start();
        categoryLayout.setVisibility(View.VISIBLE);
        // The incoming layout animates in while the sticker list layout animates out and is removed
        // from layout.
        stickerListLayout.setAnimation(slideOutAnimation);
        slideOutAnimation.start();
        stickerListLayout.setVisibility(View.GONE);
        isDownloading = false;
    }

    /**
     * item is the template file name without "th_". The canvas is set back to a square and the
     * edit state is reset before the image loads, so a template never inherits earlier filters.
     */
    private void loadTemplate(String item) {
        File file;
        // The image area is reset to a screenWidth square before the template loads.
        imageHeight = imageWidth = screenWidth;
        updateImageLayout();
        resetEditState();
        String path = StorageHelper.getTemplatesPath();
        file = new File(path, item);
        backgroundPath = file.getAbsolutePath();
        gpuImageView.refresh();
        gpuImageView.setImage(new File(backgroundPath));
        filterAdapter.setImagePath(backgroundPath);
        backgroundManager.setType(Constants.ContentType.TEMPLATE);
        backgroundManager.setText(backgroundPath);
    }

    /**
     * Toggles drag-to-reorder in the font order list and brings the close icon, title padding and
     * edit icon in line with the new mode.
     */
    private void toggleEditMode(AppCompatImageView closeButton, AppCompatTextView title, AppCompatImageView editButton, View view) {
        fontOrderAdapter.setDragEnabled(!fontOrderAdapter.isDragEnabled());

        // The leading icon is hidden while drag mode is on.
        closeButton.setVisibility(fontOrderAdapter.isDragEnabled() ? View.GONE : View.VISIBLE);
        title.setPadding(fontOrderAdapter.isDragEnabled() ? getApplicationContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) : 0, 0, 0, 0);
        editButton.setImageResource(fontOrderAdapter.isDragEnabled() ? R.drawable.ic_done_all : R.drawable.ic_edit_white);

        fontOrderAdapter.notifyDataSetChanged();
    }

    private void onTemplateDownloadProgress(int progress, SelectableItem item, int position) {
        // Only a progress of 100 or more reaches the adapter; smaller values are ignored.
        if (progress > 0 && progress >= 100) {
            item.setSelected(false);
            templateAdapter.setTemplate(item, position);
        }
    }

    /**
     * Runs whenever the font dialog closes: leaves drag mode and saves the order shown. For
     * example rows holding font ids 5, 2 and 9 store positions 0, 1 and 2 for those ids.
     */
    private void onEditModeDismissed(AppCompatImageView closeButton, AppCompatTextView title, AppCompatImageView editButton, DialogInterface dialog) {
        fontOrderAdapter.setDragEnabled(false);

        closeButton.setVisibility(fontOrderAdapter.isDragEnabled() ? View.GONE : View.VISIBLE);
        title.setPadding(fontOrderAdapter.isDragEnabled() ? getApplicationContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) : 0, 0, 0, 0);
        editButton.setImageResource(fontOrderAdapter.isDragEnabled() ? R.drawable.ic_done_all : R.drawable.ic_edit_white);

        if ((!fontOrderAdapter.isDragEnabled())) {
            int[] fontIds = new int[fontOrderAdapter.getItemCount()];
            int[] positions = new int[fontOrderAdapter.getItemCount()];

            for (int j = 0; j < fontOrderAdapter.getItemCount(); j++) {
                fontIds[j] = fontOrderAdapter.getFont(j).getId();
                positions[j] = j;
            }

            databaseHelper.updateFontOrder(fontIds, positions);
        }

        // Posted, so both font lists refresh after the dismiss callback has returned.
        fontRecycler.post(() -> refreshFontLists());
    }

    /**
     * Places a sticker from a pack that is already unzipped on disk. When the pack folder is gone
     * nothing is placed, but the empty hint is hidden in either case.
     */
    private void addStickerFromFile(int index) {
        File file = new File(AssetStore.getStickerDirectory(getApplicationContext()).getAbsolutePath() + "/" + stickerPackName);

        if ((file.exists())) {
            // The adapter's path is a "file://" address; the prefix is dropped to name the file.
            File asset = new File(stickerAdapter.getImagePath(index).replace("file://", ""));

            try (FileInputStream in = new FileInputStream(asset)) {
                Drawable drawable = Drawable.createFromStream(in, asset.getAbsolutePath());
                hideEditPanels();
                StickerView imageSticker = new StickerView(getApplicationContext());
                imageSticker.setSticker(drawable, asset.getAbsolutePath());
                // The id from nextStickerId is what the layer list and recent.json use to find
                // this view again.
                imageSticker.setId(nextStickerId++);
                imageSticker.setColor(-1);
                imageSticker.setImageStickerListener(new ImageStickerCallback());
                // The new sticker becomes the selected image sticker and its colour panel is
                // brought up.
                selectedImageSticker = imageSticker;
                stickerLayer.addView(imageSticker);
                stickerColorDialog.setVisibility(View.VISIBLE);
                stickerColorDialog.bringToFront();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The hint is hidden even when no sticker could be added.
        emptyHint.setVisibility(View.GONE);
    }

    /**
     * Creates and selects a text sticker in the default font, black, centred, with the current
     * frame colour and a frame height of screenWidth.
     */
    private void addTextSticker(String textQuote) {
        // The frame starts at 80% of screenWidth; with 1000 that is 800, and this progress
        // value is then reused as the frame width.
        frameHorizontalSeekBar.setProgress((int) (screenWidth * 0.8f));
        Typeface w = Typeface.createFromAsset(getAssets(), fontPath);
        hideEditPanels();
        StickerTextView textSticker = new StickerTextView(getApplicationContext());
        textSticker.setId(nextStickerId++);
        textSticker.setStringText(textQuote);
        textSticker.applyTypeface(fontPath, w);
        textSticker.setColor(Color.BLACK);
        textSticker.setAlignment((Gravity.CENTER));
        textSticker.setBackgroundColor(backgroundColor);
        textSticker.setFrameWidth(frameHorizontalSeekBar.getProgress());
        textSticker.setFrameHeight(screenWidth);
        textSticker.setTextViewStickerListener(new TextStickerCallback());
        selectedTextSticker = textSticker;
        stickerLayer.addView(selectedTextSticker);
        // setDefaultHeight is called only after the sticker has been added to stickerLayer.
        selectedTextSticker.setDefaultHeight();
        emptyHint.setVisibility(View.GONE);
    }

    /**
     * Rolls back a template download: clears the item's selected mark and drops it from both
     * pending lists, so a later tap can start it again.
     */
    private void removeFailedDownload(SelectableItem item, int position, long downloadId, String path) {
        item.setSelected(false);
        templateAdapter.setTemplate(item, position);
        // The cast boxes the id so remove(Object) is chosen; without it, a number could be read as
        // a list index.
        downloadIds.remove((Long) downloadId);
        downloadingFileNames.remove((path.replace("th_", "")));
    }

    /**
     * isDialogShowing is toggled here, matching the toggle in the layers menu action that opened
     * the dialog.
     */
    private void closeLayersDialog(View view) {
        isDialogShowing = !isDialogShowing;

        bottomBar.setVisibility(View.VISIBLE);
        layersDialog.dismiss();
    }

    /**
     * Only onCreate calls this, before the shadow bar listeners are attached, so the setProgress
     * calls leave the fields exactly as set here: offsets and radius 0.2, opacity 255, grey
     * shadow.
     */
    private void resetColorSeekBars() {
        shadowYProgress = 1;
        shadowXProgress = 1;
        shadowOpacity = 255;
        shadowRadius = 0.2f;
        shadowDy = 0.2f;
        shadowDx = 0.2f;
        textShadowColor = Color.GRAY;
        shadowXSeekBar.setMax(200);
        shadowYSeekBar.setMax(200);
        shadowRadiusSeekBar.setMax(200);
        shadowAlphaSeekBar.setMax(255);
        // Progress 100 on a 0 to 200 bar is the midpoint, which the offset listeners map to 100 /
        // 10 - 10 = 0.
        shadowXSeekBar.setProgress(100);
        shadowYSeekBar.setProgress(100);
        shadowRadiusSeekBar.setProgress(1);
        // Alpha progress 1 corresponds to an opacity of 254 through the listener's 255 minus
        // progress.
        shadowAlphaSeekBar.setProgress(1);
    }

    private void resetSizeSeekBar() {
        // Max and progress are both a quarter of screenWidth; with 1000 the slider starts
        // full at 250.
        textSizeSeekBar.setMax(screenWidth / 4);
        textSizeSeekBar.setProgress(screenWidth / 4);
    }

    /**
     * The scene is saved to recent.json before finishing, so the next start restores it.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        hideEditPanels();
        saveRecentJson(storageHelper);
        setResult(RESULT_OK, new Intent().putExtra("extra", -1));
        finish();
    }

    private void refreshLayers(SwipeRefreshLayout swipeRefreshLayout) {
        layerListAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Defaults are chosen so each maps to a neutral parameter: brightness 50 gives 0, contrast 25
     * gives 1, vintage 100 gives 0.75, hue 0 gives 0, saturation 50 gives 1 and blur 0 gives 0,
     * the same values initGpuFilters starts with.
     */
    private void resetAdjustmentSeekBars() {
        brightnessSeekBar.setMax(100);
        brightnessValue = 50;
        defaultBrightness = 50;
        brightnessSeekBar.setProgress(50);

        blurSeekBar.setMax(100);
        blurProgress = 0;
        defaultBlur = 0;
        blurSeekBar.setProgress(0);

        contrastSeekBar.setMax(100);
        contrastValue = 25;
        defaultContrast = 25;
        contrastSeekBar.setProgress(25);

        vintageSeekBar.setMax(100);
        vintageValue = 100;
        defaultVintage = 100;
        vintageSeekBar.setProgress(100);

        hueSeekBar.setMax(100);
        hueValue = 0;
        defaultHue = 0;
        hueSeekBar.setProgress(0);

        saturationSeekBar.setMax(100);
        saturationValue = 50;
        defaultSaturation = 50;
        saturationSeekBar.setProgress(50);

        // Look defaults through mapProgressToValue: pixelation 9 gives 5.41, sepia 50 gives 0.5,
        // sharpness 68 gives 1.44, emboss 20 gives 0.8, posterize 30 gives 77 levels, highlight
        // and shadow 20 give 0.2, white balance 70 gives 6200.
        pixelationSeekBar.setMax(100);
        pixelateValue = 9;
        pixelationSeekBar.setProgress(9);

        sepiaSeekBar.setMax(100);
        toneValue = 50;
        sepiaSeekBar.setProgress(50);

        sharpnessSeekBar.setMax(100);
        sharpenValue = 68;
        sharpnessSeekBar.setProgress(68);

        embossSeekBar.setMax(100);
        embossValue = 20;
        embossSeekBar.setProgress(20);

        filterPosterizeBar.setMax(100);
        posterizeValue = 30;
        filterPosterizeBar.setProgress(30);

        highlightShadowSeekBar.setMax(100);
        rangeValue = 20;
        highlightShadowSeekBar.setProgress(20);

        filterTemperatureBar.setMax(100);
        temperatureValue = 70;
        filterTemperatureBar.setProgress(70);
    }

    /**
     * Rebuilds the item title as a spanned string in the activity typeface, and in the primary
     * colour as well when colored is true.
     */
    private void styleMenuItem(MenuItem item, boolean colored) {
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new com.privevel.textcandy.utility.CustomTypefaceSpan("", typeface), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (colored)
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary1)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(s);
    }

    /**
     * A click on the GPU canvas only closes the sticker colour panel.
     */
    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hideStickerColorPanel();
        }
    }

    /**
     * Runs when the layers dialog closes. Raising each sticker to the top in list order leaves the
     * last layer item uppermost: items A, B, C raise A, then B, then C, so C ends on top.
     */
    private void applyLayerOrder(DialogInterface dialog) {
        for (int index = 0; index < layerItems.size(); index++) {
            for (int j = 0; j < stickerLayer.getChildCount(); j++) {
                if (stickerLayer.getChildAt(j) instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) stickerLayer.getChildAt(j);

                    // Sticker ids come from nextStickerId++ and are unique, so the first match is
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

        // Both invalidations ask for a redraw of the canvas after the stacking change.
        canvasFrame.invalidate();
        canvasFrame.postInvalidate();

        // Deleting layers in the dialog can remove every sticker, so the hint is shown again when
        // none are left.
        if (layerItems.size() == 0) emptyHint.setVisibility(View.VISIBLE);

        bottomBar.setVisibility(View.VISIBLE);
    }

    // Each adjustment bar stores its progress, updates its filter and re-applies the filter group
    private void setupAdjustSeekBars() {
        // Brightness reacts only to user drags. The other bars also react to setProgress calls
        // made by code, such as the resets in resetEditState and the values set by
        // restoreStateFromJson.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    MainActivity.this.brightnessValue = progress;
                    // Brightness -1 to 1: progress 50 gives 2 * 50 / 100 - 1 = 0, an unchanged
                    // image.
                    float value = MainActivity.this.mapProgressToValue(progress, -1.0f, 1.0f);
                    MainActivity.this.brightnessFilter.setBrightness(value);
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
        // applyFilters(true) also fills blurProgress from this bar.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.blurProgress = progress;
                // Blur size 0 to 2: progress 25 gives 0.5.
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
                // Contrast 0 to 4: the default 25 gives 1.0, which leaves contrast unchanged.
                float value = MainActivity.this.mapProgressToValue(progress, 0.0f, 4.0f);
                MainActivity.this.contrastFilter.setContrast(value);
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
                // Vignette start from -1 to 0.75: progress 100 gives 0.75 and 0 gives -1.
                float value = MainActivity.this.mapProgressToValue(progress, -1.0f, 0.75f);
                MainActivity.this.vignetteFilter.setVignetteStart(value);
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
                // Hue in degrees from 0 to 360: progress 50 gives 180.
                float value = MainActivity.this.mapProgressToValue(progress, 0.0f, 360.0f);
                MainActivity.this.hueFilter.setHue(value);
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
                MainActivity.this.saturationFilter.setSaturation(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // This bar and the look bars below change filters that are only part of the chain once the
        // matching look is selected; setFilter is still called on every change.
        pixelationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.pixelateValue = progress;
                // Pixel size 1 to 50: progress 9 gives 49 * 9 / 100 + 1 = 5.41.
                float value = MainActivity.this.mapProgressToValue(progress, 1.0f, 50.0f);
                MainActivity.this.pixelationFilter.setPixel(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sepiaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.toneValue = progress;
                float value = MainActivity.this.mapProgressToValue(progress, 0.0f, 1.0f);
                MainActivity.this.sepiaFilter.setIntensity(value);
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.currentFilterGroup);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sharpnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.sharpenValue = progress;
                // Sharpness -4 to 4: progress 50 gives 0 and the default 68 gives 1.44.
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
                // Emboss intensity 0 to 4: the default 20 gives 0.8.
                float value = MainActivity.this.mapProgressToValue(MainActivity.this.embossValue, 0.0f, 4.0f);
                MainActivity.this.embossFilter.setIntensity(value);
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
                // Colour levels 1 to 256, truncated to int: progress 30 gives 255 * 0.3 + 1 =
                // 77.5, so 77.
                float value = MainActivity.this.mapProgressToValue(MainActivity.this.posterizeValue, 1.0f, 256.0f);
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
        highlightShadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.this.rangeValue = progress;
                float value = MainActivity.this.mapProgressToValue(MainActivity.this.rangeValue, 0.0f, 1.0f);
                // One value drives both shadows and highlights: progress 20 gives 0.2.
                MainActivity.this.highlightShadowFilter.setShadows(value);
                MainActivity.this.highlightShadowFilter.setHighlights(value);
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
                // Colour temperature 2000 to 8000: progress 70 gives 6200.
                float value = MainActivity.this.mapProgressToValue(MainActivity.this.temperatureValue, 2000.0f, 8000.0f);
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
     * progress bar is looked up here. The callbacks read stickerPackName and
     * selectedStickerPackIndex when they run; the values are not captured. Both must therefore still
     * describe this pack when the download ends. Only zipPath is fixed when the task is built.
     */
    private BaseDownloadTask createStickerDownloadTask(String url, String zipPath) {
        // Only creates and configures the task; the caller starts it and keeps the returned id in
        // downloadId.
        BaseDownloadTask downloadTask = FileDownloader.getImpl().create(url);
        // false means zipPath names the archive file itself, not a directory to put it in.
        downloadTask.setPath(zipPath, false);
        // Caps the number of progress callbacks for the whole download at 300; the next call sets
        // the minimum interval, in milliseconds, between speed updates.
        downloadTask.setCallbackProgressTimes(300);
        downloadTask.setMinIntervalUpdateSpeed(400);
        // The progress bar is kept as the task's tag so the callbacks can update it
        downloadTask.setTag(downloadDialog.findViewById(R.id.progressBar_donwload));
        downloadTask.setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask completedTask) {
                // Once the archive is on disk it is extracted into the sticker directory, under
                // the folder named by stickerPackName as read at this moment.
                super.completed(completedTask);
                // Unpack the downloaded archive into the sticker directory
                MainActivity.this.imageFileHelper.extract(new UnzipTask(MainActivity.this.stickerPackName, zipPath,
                        AssetStore.getStickerDirectory(MainActivity.this.getApplicationContext()).getAbsolutePath(),
                        "ZIP_PASSWORD_PLACEHOLDER", false, new UnzipListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure() {
                        // An extraction failure shows a toast and offers the download button
                        // again.
                        Toast.makeText(MainActivity.this.getApplicationContext(),
                                "There is problem to download sticker, please retry after some time.", Toast.LENGTH_SHORT).show();
                        MainActivity.this.downloadDialog.findViewById(R.id.button_download_sticker)
                                .setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(UnzipTask task) {
                        // The shared paid sticker list is cleared before the folder is read. After
                        // success it holds only this pack's thumbnails. If the folder is missing
                        // or cannot be listed, the list stays empty and the adapter shows nothing.
                        MainActivity.this.application.getPaidStickerList().clear();
                        MainActivity.this.stickerAdapter.notifyDataSetChanged();
                        File folder = new File(AssetStore.getStickerDirectory(MainActivity.this.getApplicationContext())
                                .getAbsolutePath() + "/" + MainActivity.this.stickerPackName);
                        File[] files = folder.listFiles();
                        if (files != null && folder.exists()) {
                            for (File file : files) {
                                // Only thumbnails are listed as sticker items
                                if (file.getAbsolutePath().contains("th_")) {
                                    MainActivity.this.application.addPremiumSticker(new ProductInfo(
                                            MainActivity.this.stickerListAdapter.getSticker(MainActivity.this.selectedStickerPackIndex).getProductId(),
                                            MainActivity.this.stickerListAdapter.getSticker(MainActivity.this.selectedStickerPackIndex).getQuantity(),
                                            MainActivity.this.stickerListAdapter.getSticker(MainActivity.this.selectedStickerPackIndex).getTitle(),
                                            "file://" + file.getAbsolutePath(),
                                            MainActivity.this.stickerListAdapter.getSticker(MainActivity.this.selectedStickerPackIndex).getPrice(), "0",
                                            MainActivity.this.stickerListAdapter.getSticker(MainActivity.this.selectedStickerPackIndex).getIconUrl()));
                                }
                            }
                            MainActivity.this.stickerAdapter.notifyDataSetChanged();
                        }
                        ((ProgressBar) completedTask.getTag()).setProgress(((ProgressBar) completedTask.getTag()).getMax());
                        // After success the progress row and the download strip hide, because the
                        // pack is now on disk and its stickers can be placed directly.
                        MainActivity.this.downloadDialog.findViewById(R.id.layout_download_progress)
                                .setVisibility(View.INVISIBLE);
                        MainActivity.this.downloadDialog.findViewById(R.id.layout_download_sticker)
                                .setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, "Download Successfully.", Toast.LENGTH_SHORT).show();
                        MainActivity.this.downloadState = "";
                    }
                }));
            }

            @Override
            protected void error(BaseDownloadTask failedTask, Throwable e) {
                // A download error shows the same toast as an extraction failure and offers the
                // download button again.
                super.error(failedTask, e);
                Toast.makeText(MainActivity.this.getApplicationContext(),
                        "There is problem to download sticker, please retry after some time.", Toast.LENGTH_SHORT).show();
                MainActivity.this.downloadDialog.findViewById(R.id.button_download_sticker)
                        .setVisibility(View.VISIBLE);
            }

            @Override
            protected void progress(BaseDownloadTask runningTask, int soFarBytes, int totalBytes) {
                // Both bounds of the bar are in bytes, so it fills in proportion without a
                // percentage step: 300000 of 1200000 bytes fills a quarter.
                super.progress(runningTask, soFarBytes, totalBytes);
                ((ProgressBar) runningTask.getTag()).setMax(totalBytes);
                ((ProgressBar) runningTask.getTag()).setProgress(soFarBytes);
                MainActivity.this.downloadState = "running";
            }
        });
        return downloadTask;
    }

    private void scrollBackgroundToolsLeft() {
        toolScroller.fullScroll(View.FOCUS_LEFT);
    }

    /**
     * Rebuilds the whole chain: the six base filters every time, then at most one look. With flag
     * true the six cached levels are re-read from their bars first; with false the cached values
     * are used as they stand.
     */
    private void applyFilters(boolean flag) {
        this.currentFilterGroup = new GPUImageFilterGroup();
        this.currentFilterGroup.addFilter(this.brightnessFilter);
        this.currentFilterGroup.addFilter(this.blurFilter);
        this.currentFilterGroup.addFilter(this.contrastFilter);
        this.currentFilterGroup.addFilter(this.hueFilter);
        this.currentFilterGroup.addFilter(this.saturationFilter);
        this.currentFilterGroup.addFilter(this.vignetteFilter);
        // Re-read the adjustment values from the seek bars
        if (flag) {
            this.brightnessValue = this.brightnessSeekBar.getProgress();
            this.brightnessLevel = mapProgressToValue(this.brightnessValue, -1.0f, 1.0f);
            this.contrastValue = this.contrastSeekBar.getProgress();
            this.contrastLevel = mapProgressToValue(this.contrastValue, 0.0f, 4.0f);
            this.vintageValue = this.vintageSeekBar.getProgress();
            // The vintage amount is cached in vignetteStart and applied to vignetteFilter below.
            this.vignetteStart = mapProgressToValue(this.vintageValue, -1.0f, 0.75f);
            this.hueValue = this.hueSeekBar.getProgress();
            this.hueDegrees = mapProgressToValue(this.hueValue, 0.0f, 360.0f);
            this.saturationValue = this.saturationSeekBar.getProgress();
            this.saturationAmount = mapProgressToValue(this.saturationValue, 0.0f, 2.0f);
            // blurProgress is the same field the blur listener writes.
            this.blurProgress = this.blurSeekBar.getProgress();
            this.blurValue = mapProgressToValue(this.blurProgress, 0.0f, 2.0f);
        }

        // The cached levels are pushed even when flag is false, which is how a reset or restored
        // state reaches the base filters.
        this.brightnessFilter.setBrightness(this.brightnessLevel);
        this.blurFilter.setBlurSize(this.blurValue);
        this.contrastFilter.setContrast(this.contrastLevel);
        this.vignetteFilter.setVignetteStart(this.vignetteStart);
        this.hueFilter.setHue(this.hueDegrees);
        this.saturationFilter.setSaturation(this.saturationAmount);
        // Looks are added only once hasFilterSelection is set. Until then the group holds just the six base
        // filters.
        if (this.hasFilterSelection) {
            // A look is matched by the class of its texture, and the activity's own configured
            // instance is added, so the parameters set by the look bars are the ones rendered.
            TextureItem currentLook = this.filterAdapter.getFilter(this.selectedFilterIndex);
            if (currentLook != null) {
                if (currentLook.getTexture() instanceof GPUImageSepiaToneFilter) {
                    this.currentFilterGroup.addFilter(this.sepiaFilter);
                }
                else {
                    if (currentLook.getTexture() instanceof GPUImagePixelationFilter) {
                        this.currentFilterGroup.addFilter(this.pixelationFilter);
                    } else if (currentLook.getTexture() instanceof GPUImageGrayscaleFilter) {
                        this.currentFilterGroup.addFilter(this.grayscaleFilter);
                    }
                    else if (currentLook.getTexture() instanceof GPUImageSharpenFilter) {
                        this.currentFilterGroup.addFilter(this.sharpenFilter);
                    }
                    else if (currentLook.getTexture() instanceof GPUImageEmbossFilter) {
                        this.currentFilterGroup.addFilter(this.embossFilter);
                    }
                    else if (currentLook.getTexture() instanceof GPUImagePosterizeFilter) {
                        this.currentFilterGroup.addFilter(this.posterizeFilter);
                    }
                    else if (currentLook.getTexture() instanceof GPUImageHighlightShadowFilter) {
                        this.currentFilterGroup.addFilter(this.highlightShadowFilter);
                    }
                    else if (currentLook.getTexture() instanceof GPUImageMonochromeFilter) {
                        this.currentFilterGroup.addFilter(this.monochromeFilter);
                    }
                    else if (currentLook.getTexture() instanceof GPUImageWhiteBalanceFilter) {
                        this.currentFilterGroup.addFilter(this.whiteBalanceFilter);
                    }
                    else if (currentLook.getTexture() instanceof GPUImageToneCurveFilter) {
                        this.currentFilterGroup.addFilter(this.toneCurveFilter);
                    }
                    else if (currentLook.getTexture() instanceof GPUImageFalseColorFilter) {
                        this.currentFilterGroup.addFilter(this.tintFilter);
                    }
                    else {
                        // Asset based looks: curve files (.acv) or lookup images (.png)
                        if (!currentLook.getName().equals("Original")) {
                            // The look name is its asset path; "filter/blf45.acv" gives ".acv",
                            // and the extension selects curve or lookup handling.
                            String extension = currentLook.getName().substring(currentLook.getName().lastIndexOf("."));
                            GPUImageLookupFilter lookupFilter;
                            InputStream ims;
                            if (extension.equalsIgnoreCase(".acv")) {
                                try {
                                    CurveFilter filter = new CurveFilter();
                                    // Curve looks loaded from assets are applied at half
                                    // intensity.
                                    filter.setIntensity(0.5f);
                                    ims = getAssets().open(currentLook.getName());
                                    filter.loadCurve(ims);
                                    this.currentFilterGroup.addFilter(filter);
                                    ims.close();
                                    filter.destroy();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (extension.equalsIgnoreCase(".png")) {
                                try {
                                    lookupFilter = new GPUImageLookupFilter();
                                    ims = getAssets().open(currentLook.getName());
                                    // A .png look is a colour lookup image decoded from assets.
                                    lookupFilter.setBitmap(BitmapFactory.decodeStream(ims));
                                    this.currentFilterGroup.addFilter(lookupFilter);
                                    ims.close();
                                    lookupFilter.destroy();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        // Setting the new group replaces whatever chain gpuImageView had, including a single curve
        // set by FilterSeekListener.
        this.gpuImageView.setFilter(this.currentFilterGroup);
    }

    /**
     * Clears the sticker selection and hides the edit panels. hideControls is called while the
     * references are still held, and a null field is skipped. Only visible panels in panelList are
     * changed. The effects, adjust, sticker and bottom rows are hidden unconditionally.
     */
    private void hideEditPanels() {
        if (this.selectedTextSticker != null) {
            this.selectedTextSticker.hideControls();
        }
        if (this.selectedImageSticker != null) {
            this.selectedImageSticker.hideControls();
        }
        this.selectedTextSticker = null;
        this.selectedImageSticker = null;
        for (LinearLayout panel : this.panelList) {
            if (panel.getVisibility() == View.VISIBLE) {
                panel.setVisibility(View.GONE);
            }
        }
        this.effectsDialog.setVisibility(View.GONE);
        this.textPickerDialog.setVisibility(View.GONE);
        this.stickerColorDialog.setVisibility(View.GONE);
        this.backgroundPickerDialog.setVisibility(View.GONE);
    }

    /**
     * Opened from the no-internet dialog. A device without that settings screen throws, and the
     * catch keeps the activity running.
     */
    private void openWifiSettings(DialogInterface dialog, int which) {
        try {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the filter at the given index. Each filter type gets its own stored slider progress,
     * converted with its own bounds: level 0 to 1, GPUImagePixelationFilter 1 to 50, sharpness -4 to 4,
     * overlay 0 to 4, posterize 1 to 256, shadow/highlight 0 to 1, white balance 2000 to 8000. A
     * null entry at that index does nothing at all.
     */
    private void selectFilter(int index) {
        if (filterAdapter.getFilter(index) != null) {
            TextureItem filterItem = filterAdapter.getFilter(index);
            // Re-selecting the current look skips the parameter setup but still rebuilds the chain
            // and refreshes the bars below.
            if (index != selectedFilterIndex && !downloadCancelled) {
                selectedFilterIndex = index;
                // Each look is configured from its remembered progress before the chain is
                // rebuilt, so switching between looks keeps each one's last bar setting.
                if (filterItem.getTexture() instanceof GPUImageSepiaToneFilter) {
                    float value = mapProgressToValue(toneValue, 0, 1);
                    sepiaFilter.setIntensity(value);
                } else if (filterItem.getTexture() instanceof GPUImagePixelationFilter) {
                    float value = mapProgressToValue(pixelateValue, 1, 50);
                    pixelationFilter.setPixel(value);
                } else if (filterItem.getTexture() instanceof GPUImageSharpenFilter) {
                    float value = mapProgressToValue(sharpenValue, -4, 4);
                    sharpenFilter.setSharpness(value);
                } else if (filterItem.getTexture() instanceof GPUImageEmbossFilter) {
                    float value = mapProgressToValue(embossValue, 0, 4);
                    embossFilter.setIntensity(value);
                } else if (filterItem.getTexture() instanceof GPUImagePosterizeFilter) {
                    float value = mapProgressToValue(posterizeValue, 1, 256);
                    posterizeFilter.setColorLevels((int) value);
                } else if (filterItem.getTexture() instanceof GPUImageHighlightShadowFilter) {
                    float value = mapProgressToValue(rangeValue, 0, 1);
                    highlightShadowFilter.setShadows(value);
                    highlightShadowFilter.setHighlights(value);
                } else if (filterItem.getTexture() instanceof GPUImageWhiteBalanceFilter) {
                    float value = mapProgressToValue(temperatureValue, 2000, 8000);
                    whiteBalanceFilter.setTemperature(value);
                }
                hasFilterSelection = true;
            }
            applyFilters(true);
            updateEditorControls(filterItem.getTexture(), index);
        }
    }

    /**
     * Queues a template download with the system DownloadManager. The name fetched drops "th_", so
     * item "th_abc.jpg" downloads "abc.jpg" from the R.string.template base.
     */
    private void startTemplateDownload(SelectableItem item, int position) {
        String fileName = item.getName().replace("th_", "");
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(getResources().getString(R.string.template) + fileName);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi and mobile data are allowed; roaming is not.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle("Downloading template image");
        try {
            // The file goes to the app's external files directory under "templates". If setting
            // that destination throws, the request is still queued without it.
            request.setDestinationInExternalFilesDir(this, "templates", fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The item is marked selected and handed to the adapter before the download is queued.
        item.setSelected(true);
        templateAdapter.setTemplate(item, position);
        // The id from enqueue is polled on a separate thread so the UI thread never blocks.
        // downloadIds and downloadingFileNames are appended together, so entries at the same index belong to
        // the same download.
        final long requestId = downloadManager.enqueue(request);
        new Thread(() -> pollDownloadProgress(requestId, item, position, fileName)).start();
        downloadIds.add(requestId);
        downloadingFileNames.add(fileName.replace("th_", ""));
    }

    private void scrollTextOptionsLeft() {
        textPropertyScroll.fullScroll(View.FOCUS_LEFT);
    }

    /**
     * A private app directory named by R.string.dir_saved_template; getDir creates it when it does
     * not exist yet.
     */
    private String getTemplateDirectory() {
        return new ContextWrapper(getApplicationContext()).getDir(getString(R.string.dir_saved_template), Context.MODE_PRIVATE).getAbsolutePath();
    }

    private void resetNavigation() {
        navigationView.getHeaderView(0);
    }

    /**
     * Shows the crop library's own error message when there is one, otherwise a generic toast.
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

    private void scrollEffectsLeft() {
        effectsScroll.fullScroll(View.FOCUS_LEFT);
    }

    /**
     * stickerPackName must be set beforehand; the same value names both the download title and the
     * .zip file in the AssetStore directory. The progress bar is reset to 0 before the new task
     * starts. downloadState becomes "Running", which confirmCancelDownload checks.
     */
    private void startStickerDownload(AppCompatButton button, LinearLayout layout, View view) {
        String title = getResources().getString(R.string.sticker) + stickerPackName + ".zip";
        String absolutePath = new File(AssetStore.getStickerDirectory(getApplicationContext()), stickerPackName + ".zip").getAbsolutePath();
        ((ProgressBar) downloadDialog.findViewById(R.id.progressBar_donwload)).setProgress(0);
        button.setVisibility(View.INVISIBLE);
        layout.setVisibility(View.VISIBLE);
        downloadState = "Running";
        downloadId = createStickerDownloadTask(title, absolutePath).start();
    }

    /**
     * Gives every drawer item the activity typeface; top-level items also get the primary colour,
     * sub-menu items do not.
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
     * Handles a finished crop: the output size feeds updateImageLayout, the file becomes the
     * background, and the edit state is reset. An interstitial ad is requested before anything
     * else.
     */
    private void handleCropResult(Intent intent) {
        showInterstitialAd();
        Uri output = UCrop.getOutput(intent);
        if (output != null) {
            // The crop library reports the output width and height in these extras, and they set
            // the canvas aspect ratio.
            imageWidth = intent.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 0);
            imageHeight = intent.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 0);
            updateImageLayout();
            String absolutePath;
            // A real file path is preferred; when FileUtils cannot resolve one, the URI text
            // itself becomes backgroundPath.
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
            filterAdapter.setImagePath(backgroundPath);
            backgroundManager.setType(Constants.ContentType.GALLERY);
            backgroundManager.setText(backgroundPath);
            galleryButton.setBackgroundColor(Color.TRANSPARENT);
            // The reset comes after setImage, so the new picture starts with no look and default
            // bars.
            resetEditState();
            return;
        }
        Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the same permission pair as the requests in openImagePicker and the save action, so a
     * grant there makes this true.
     */
    private boolean hasStoragePermission() {
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        } else {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        return EasyPermissions.hasPermissions(this, permission, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * colorName is not used; the index looks the colour up again in colorGridAdapter.
     */
    private void onColorGridClick(String colorName, int index) {
        saveSolidColorImage(index);
    }

    /**
     * The buy button in the pack view buys the pack that is currently open.
     */
    private void showCurrentTitle(View view) {
        saveFile(stickerListAdapter.getSticker(selectedStickerPackIndex).getIconUrl());
    }

    private void setStickerBackground(int color) {
        if (selectedTextSticker != null) {
            selectedTextSticker.setBackgroundColor(color);
        }
    }

    private void setStickerCaption(String caption) {
        if (selectedTextSticker != null) {
            selectedTextSticker.setCaption(caption);
        }
    }

    /**
     * shakeAnimation plays on the reset icons. The slide and fade animations are single shared
     * objects used by all of the sticker dialog's layout switches.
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
     * The swatch colour takes the current selectedAlpha, which is 255 (opaque) until changed.
     */
    private void applyColorSwatch(View view, int position) {
        selectedColor = Color.parseColor(selectableColorAdapter.getColorName(position));
        // For example swatch "#FF0000" with selectedAlpha 128 becomes 0x80FF0000.
        selectedColor = colorWithAlpha(selectedColor, selectedAlpha);
        setStickerColor(selectedColor);
        selectableColorAdapter.setSelectedIndex(position);
    }

    /**
     * A visible panel slides out and the coordinator slides back in. Otherwise stickerDialogOpen is
     * cleared, the bottom bar is shown and the download dialog is dismissed.
     */
    private void toggleBottomPanel(RelativeLayout stickerListLayout, CoordinatorLayout categoryLayout, View view) {
        if (stickerListLayout.getVisibility() == View.VISIBLE) {
            stickerListLayout.setAnimation(slideOutAnimation);
            slideOutAnimation.start();
            stickerListLayout.setVisibility(View.GONE);
            isDownloading = false;
            categoryLayout.setAnimation(slideInAnimation);
            slideInAnimation.start();
            categoryLayout.setVisibility(View.VISIBLE);
        } else {
            stickerDialogOpen = false;
            bottomBar.setVisibility(View.VISIBLE);
            downloadDialog.dismiss();
        }
    }

    private void setStickerColor(int color) {
        if (selectedTextSticker != null) {
            selectedTextSticker.setColor(color);
        }
    }

    /**
     * application must already be assigned; its product ids are passed to billing as the SKUs.
     */
    private void initBilling() {
        billingManager = BillingManager.create(this.application, this.application.getProductIds(), new BillingCallback());
    }

    private void setStickerAlignment(int gravity) {
        if (selectedTextSticker != null) {
            selectedTextSticker.setAlignment(gravity);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadCompleteReceiver, intentFilter);
    }

    /**
     * The shadow colour takes the current shadowOpacity as alpha. updateStickerShadow pushes it
     * together with the stored shadow radius and offsets.
     */
    private void applyShadowSwatch(View view, int position) {
        textShadowColor = Color.parseColor(selectableColorAdapter.getColorName(position));
        textShadowColor = colorWithAlpha(textShadowColor, shadowOpacity);
        updateStickerShadow();
        selectableColorAdapter.setSelectedIndex(position);
    }

    /**
     * Back arrow of the pack view. While downloadState is non-empty it asks before cancelling;
     * otherwise it pauses any task and returns to the categories with a fade.
     */
    private void confirmCancelDownload(LinearLayout progressLayout, AppCompatButton downloadButton, RelativeLayout downloadLayout, CoordinatorLayout categoryLayout, RelativeLayout stickerListLayout, View view) {
        if (!downloadState.equals("")) {
            new AlertDialog.Builder(this).setMessage("Cancel Download!").setPositiveButton("OK", (dialog, which) -> hideDownloadDialog(progressLayout, downloadButton, downloadLayout, categoryLayout, stickerListLayout, dialog, which)).setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss()).show();
            return;
        }
        FileDownloader.getImpl().pause(downloadId);
        categoryLayout.setAnimation(fadeInAnimation);
        fadeInAnimation.start();
        categoryLayout.setVisibility(View.VISIBLE);
        stickerListLayout.setAnimation(slideOutAnimation);
        slideOutAnimation.start();
        stickerListLayout.setVisibility(View.GONE);
        isDownloading = false;
    }

    /**
     * Negative values are ignored, so holding the decrease button stops the spacing at 0 instead
     * of going below it.
     */
    private void setStickerLineSpace(float lineSpace) {
        if (lineSpace < 0.0f) {
            return;
        }
        if (selectedTextSticker != null) {
            selectedTextSticker.setLineSpace(lineSpace);
        }
    }

    /**
     * Builds the GPU filter chain. The first six filters are always added; the rest join only when
     * hasFilterSelection is true, so this has to run again after selectFilter sets that flag before the
     * longer chain exists. Filters enter the group in the order of the addFilter calls.
     */
    private void initGpuFilters() {
        // Creates every filter object once. Later code only changes their parameters and adds the
        // same objects to newly built groups, so all chains share these instances.
        brightnessFilter = new GPUImageBrightnessFilter();
        brightnessLevel = 0;

        blurFilter = new GPUImageGaussianBlurFilter();
        blurValue = 0;

        contrastFilter = new GPUImageContrastFilter();
        contrastLevel = 1;

        vignetteFilter = new GPUImageVignetteFilter();
        PointF center = new PointF();
        center.x = 0.5f;
        center.y = 0.5f;
        // The vignette is centred in the image, and its start of 0.75 matches the vintage bar
        // default of 100.
        vignetteFilter.setVignetteCenter(center);
        vignetteFilter.setVignetteStart(0.75f);

        vignetteStart = 0.75f;

        hueFilter = new GPUImageHueFilter();
        hueFilter.setHue(0);
        hueDegrees = 0;

        saturationFilter = new GPUImageSaturationFilter();
        saturationAmount = 1;

        sepiaFilter = new GPUImageSepiaToneFilter();
        sepiaFilter.setIntensity(0.5f);

        pixelationFilter = new GPUImagePixelationFilter();
        pixelationFilter.setPixel(5.5f);

        grayscaleFilter = new GPUImageGrayscaleFilter();

        sharpenFilter = new GPUImageSharpenFilter();
        sharpenFilter.setSharpness(1.44f);

        embossFilter = new GPUImageEmbossFilter();
        embossFilter.setIntensity(0.8f);

        posterizeFilter = new GPUImagePosterizeFilter();
        // Posterize starts at 77 levels, the value the default posterize progress of 30 maps to.
        posterizeFilter.setColorLevels(77);

        highlightShadowFilter = new GPUImageHighlightShadowFilter();
        highlightShadowFilter.setShadows(20);
        highlightShadowFilter.setHighlights(20);

        monochromeFilter = new GPUImageMonochromeFilter();

        whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        whiteBalanceFilter.setTemperature(6200.0f);

        toneCurveFilter = new GPUImageToneCurveFilter();
        tintFilter = new GPUImageFalseColorFilter();

        currentFilterGroup = new GPUImageFilterGroup();
        currentFilterGroup.addFilter(brightnessFilter);
        currentFilterGroup.addFilter(blurFilter);
        currentFilterGroup.addFilter(contrastFilter);
        currentFilterGroup.addFilter(vignetteFilter);
        currentFilterGroup.addFilter(hueFilter);
        currentFilterGroup.addFilter(saturationFilter);

        // The remaining filters join the chain only once a filter has been selected
        if (hasFilterSelection) {
            currentFilterGroup.addFilter(sepiaFilter);
            currentFilterGroup.addFilter(pixelationFilter);
            currentFilterGroup.addFilter(grayscaleFilter);
            currentFilterGroup.addFilter(sharpenFilter);
            currentFilterGroup.addFilter(embossFilter);
            currentFilterGroup.addFilter(posterizeFilter);
            currentFilterGroup.addFilter(highlightShadowFilter);
            currentFilterGroup.addFilter(monochromeFilter);
            currentFilterGroup.addFilter(whiteBalanceFilter);
            currentFilterGroup.addFilter(toneCurveFilter);
            currentFilterGroup.addFilter(tintFilter);
        }
    }

    /**
     * All four shadow values are sent together, so a change on any one bar re-sends the other
     * three as stored.
     */
    private void updateStickerShadow() {
        if (selectedTextSticker != null) {
            selectedTextSticker.setTextShadow(shadowRadius, shadowDx, shadowDy, textShadowColor);
        }
    }

    /**
     * Every panel view must already be bound before this runs, because the lists store whatever
     * references the fields hold at this moment. panelList keeps all panels; editTabPanels takes the
     * first three and imageSourcePanels the next three.
     */
    private void initManagers() {
        fileHelper = new FileHelper(getApplicationContext());
        databaseHelper = new AppDatabaseHelper(getApplicationContext());

        backgroundManager = new TemplateEntry();
        imageFileHelper = new ImageFileHelper(this);
        QuotesLoader quotesLoader = new QuotesLoader(getApplicationContext());
        storageHelper = new StorageHelper(getApplicationContext());
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        assetStore = new AssetStore();
        textureItems = new ArrayList<>();

        downloadIds = new ArrayList<>();
        downloadingFileNames = new ArrayList<>();
        colorItems = new ArrayList<>();
        idNamePairs = new ArrayList<>();

        panelList = new ArrayList<>();
        panelList.add(textPickerDialog);
        panelList.add(backgroundPickerDialog);
        panelList.add(effectsDialog);
        panelList.add(templateDialog);
        panelList.add(colorDialog);
        panelList.add(gradientDialog);
        panelList.add(filterDialog);
        panelList.add(brightnessDialog);
        panelList.add(contrastDialog);
        panelList.add(vintageDialog);
        panelList.add(hueDialog);
        panelList.add(saturationDialog);
        panelList.add(blurDialog);
        panelList.add(fontGridDialog);
        panelList.add(textShadowDialog);
        panelList.add(lineSpaceDialog);
        panelList.add(textAlignmentDialog);
        panelList.add(captionPanel);
        panelList.add(shadowColorDialog);
        panelList.add(textColorDialog);
        panelList.add(textSizeDialog);
        panelList.add(textPaddingDialog);
        panelList.add(backgroundColorPanel);
        panelList.add(frameSizePanel);

        editTabPanels = new ArrayList<>();
        imageSourcePanels = new ArrayList<>();

        editTabPanels.add(textPickerDialog);
        editTabPanels.add(backgroundPickerDialog);
        editTabPanels.add(effectsDialog);

        imageSourcePanels.add(templateDialog);
        imageSourcePanels.add(colorDialog);
        imageSourcePanels.add(gradientDialog);

        // Colours and fonts come from the database once it has rows, otherwise from QuotesLoader's
        // defaults; onStart writes those defaults into the database when it is empty.
        colorItems = databaseHelper.countColors() != 0 ? databaseHelper.getColors() : quotesLoader.getDefaultColors();
        idNamePairs = databaseHelper.countFonts() != 0 ? databaseHelper.getFonts() : quotesLoader.getDefaultFonts();

        // The detector fires DoubleTapListener; CanvasTouchListener and the empty hint's touch
        // handler feed it events.
        gestureDetector = new GestureDetector(getApplicationContext(), new DoubleTapListener());
    }

    /**
     * Picking the swatch that is already selected does nothing. The first pick ever (index -1)
     * starts backgroundAlpha and the opacity slider at 100. backgroundAlpha is then used as the
     * alpha of the background colour.
     */
    private void selectBackgroundSwatch(View view, int index) {
        if (selectedColorIndex != index) {
            selectableColorAdapter.setSelectedIndex(index);
            if (selectedColorIndex == -1) {
                backgroundAlpha = 100;
                opacitySeek.setProgress(100);
            }
            selectedColorIndex = index;
            backgroundColor = Color.parseColor(selectableColorAdapter.getColorName(index));
            backgroundColor = colorWithAlpha(backgroundColor, backgroundAlpha);
            setStickerBackground(backgroundColor);
        }
    }

    /**
     * Listener of the hidden alpha bar. Each change replaces the whole chain with a single curve
     * from filter/blf45.acv. The mapping runs backwards: progress 0 gives 1.0 and 100 gives 0.0.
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
                InputStream curveStream = getAssets().open("filter/blf45.acv");
                curveFilter.loadCurve(curveStream);
                gpuImageView.setFilter(curveFilter);
                gpuImageView.requestRender();
                curveStream.close();
                curveFilter.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A touch down on the GPU canvas closes every panel group and clears the sticker selection;
     * the event is always consumed.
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

    /**
     * Opens a sticker folder: sets the lock and download overlays, formats the title and slides
     * the pack view in. Once the slide ends, it fills the list from disk or starts loading.
     * selectedStickerPackIndex and stickerPackName are set here for later use by showDownloadDialog.
     */
    private void showStickerPack(final RecyclerView stickerRecycler, final RelativeLayout downloadLayout, final RelativeLayout lockLayout, final AppCompatButton buyButton, final AppBarLayout appBar, final AppCompatTextView titleView, final RelativeLayout packLayout, final AppCompatButton packButton, final CoordinatorLayout coordinatorLayout, final View overlayView, int folderIndex) {
        // Get the clicked folder item's ID
        String folderId = stickerListAdapter.getSticker(folderIndex).getIconUrl();
        // The first product id is the buy-everything entry; tapping it starts that purchase
        // instead of opening a pack.
        if (!folderId.equals(application.getProductIds()[0])) {
            stickerRecycler.smoothScrollToPosition(0);
            selectedStickerPackIndex = folderIndex;
            downloadLayout.setVisibility(View.INVISIBLE);
            // Lock state is only worked out for users without the all-stickers purchase. A paid
            // pack ("1") is locked unless its id is among the owned sticker names; a free one
            // never is.
            if (!adsRemovedPurchased) {
                if (stickerListAdapter.getSticker(folderIndex).getPrice().equals("1")) {
                    if (!application.getStickerNames().contains(stickerListAdapter.getSticker(folderIndex).getIconUrl())) {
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
            // Shows the price that BillingCallback stored for the second product id, or the plain
            // buy label before any price has arrived.
            buyButton.setText(application.getCurrentTemplate() != null ? application.getCurrentTemplate() : getApplication().getApplicationContext().getString(R.string.buy));
            // The product id doubles as the folder name. The title is built from it word by word:
            // "tea_coffee" becomes "Tea Coffee " with a trailing space.
            String rawTitle = stickerListAdapter.getSticker(selectedStickerPackIndex).getProductId();
            stickerPackName = rawTitle;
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
            stickerRecycler.smoothScrollToPosition(0);
            packLayout.setAnimation(slideInAnimation);
            slideInAnimation.start();
            // Disk access waits until the slide-in ends. slideInAnimation is one shared object, so
            // this listener replaces any earlier one and also runs when later code plays the same
            // animation on the category layout.
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    final File folder = new File(AssetStore.getStickerDirectory(getApplicationContext()).getAbsolutePath() + "/" + stickerPackName);
                    if (folder.exists()) {
                        application.getPaidStickerList().clear();
                        stickerAdapter.notifyDataSetChanged();
                        stickerRecycler.invalidate();
                        downloadLayout.setVisibility(View.INVISIBLE);
                        final File[] folderFiles = folder.listFiles();
                        if (folderFiles != null && folderFiles.length > 0) {
                            for (final File file : folderFiles) {
                                final String ABSOLUTE_PATH = file.getAbsolutePath();
                                if (ABSOLUTE_PATH.contains("th_")) {
                                    application.addPremiumSticker(new ProductInfo(stickerListAdapter.getSticker(selectedStickerPackIndex).getProductId(), stickerListAdapter.getSticker(selectedStickerPackIndex).getQuantity(), stickerListAdapter.getSticker(selectedStickerPackIndex).getTitle(), "file://" + ABSOLUTE_PATH, stickerListAdapter.getSticker(selectedStickerPackIndex).getPrice(), "0", stickerListAdapter.getSticker(selectedStickerPackIndex).getIconUrl()));
                                }
                            }
                            stickerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Not on disk: the download strip shows when the pack is not locked, and
                        // loadStickers lists the thumbnails from the server.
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
            // The pack view slides in while the categories fade out and leave the layout.
            packLayout.setVisibility(View.VISIBLE);
            coordinatorLayout.setAnimation(fadeOutAnimation);
            fadeOutAnimation.start();
            coordinatorLayout.setVisibility(View.GONE);
        } else {
            // Buying the first product id unlocks every pack.
            String productId = application.getProductIds()[0];
            saveFile(productId);
        }
    }

    /**
     * The margin shrinks as the bar grows. With screenWidth 1080 the bar tops out at 270, so
     * progress 200 gives a margin of 70 and 270 gives 0.
     */
    private void updateStickerMargin(final int value) {
        if (selectedTextSticker != null) {
            selectedTextSticker.setMarginSize(((screenWidth / 4) - value));
        }
    }

    private void initDefaults() {
        try {
            fontPath = "fonts/Nexa Bold.ttf";
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // All three values take the screen width in pixels, e.g. 1080 gives screenWidth 1080
        // and a 1080.0 x 1080.0 image area.
        imageHeight = (imageWidth = (screenWidth = (getApplicationContext().getResources().getDisplayMetrics().widthPixels)));
    }

    /**
     * Loads the font from assets and applies it to the selected text sticker only; with no
     * selection nothing happens.
     */
    private void applyFontFromAsset(final String assetPath) {
        if (selectedTextSticker != null) {
            selectedTextSticker.applyTypeface(assetPath, Typeface.createFromAsset(getAssets(), assetPath));
        }
    }

    /**
     * Groups the image effect panels into effectViews and the text panels into textOptionPanels, hides
     * the effect seek bars until a matching tool opens, and routes all tool clicks to onClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {

        effectViews = new ArrayList<>();
        effectViews.add(filterDialog);
        effectViews.add(brightnessDialog);
        effectViews.add(contrastDialog);
        effectViews.add(vintageDialog);
        effectViews.add(hueDialog);
        effectViews.add(saturationDialog);
        effectViews.add(blurDialog);
        // The look bars start hidden; updateEditorControls shows the one that matches the selected
        // look.
        pixelationSeekBar.setVisibility(View.GONE);
        sharpnessSeekBar.setVisibility(View.GONE);
        embossSeekBar.setVisibility(View.GONE);
        filterPosterizeBar.setVisibility(View.GONE);
        highlightShadowSeekBar.setVisibility(View.GONE);
        filterTemperatureBar.setVisibility(View.GONE);

        textOptionPanels = new ArrayList<>();
        textOptionPanels.add(fontGridDialog);
        textOptionPanels.add(textSizeDialog);
        textOptionPanels.add(textColorDialog);
        textOptionPanels.add(textAlignmentDialog);
        textOptionPanels.add(captionPanel);
        textOptionPanels.add(lineSpaceDialog);
        textOptionPanels.add(textPaddingDialog);
        textOptionPanels.add(textShadowDialog);
        textOptionPanels.add(shadowColorDialog);
        textOptionPanels.add(backgroundColorPanel);
        textOptionPanels.add(frameSizePanel);

        // Every handler here is this activity, so onClick dispatches them all by view id.
        colorListIcon.setOnClickListener(this);
        shadowColorListIcon.setOnClickListener(this);
        textColorListIcon.setOnClickListener(this);
        stickerColorListIcon.setOnClickListener(this);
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
        vintageResetIcon.setOnClickListener(this);
        contrastResetIcon.setOnClickListener(this);
        hueResetIcon.setOnClickListener(this);
        brightnessResetIcon.setOnClickListener(this);
        saturationResetIcon.setOnClickListener(this);
        blurResetIcon.setOnClickListener(this);
        filterSetIcon.setOnClickListener(this);
        filterCancelIcon.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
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
        normalCaseButton.setOnClickListener(this);
        upperCaseButton.setOnClickListener(this);
        lowerCaseButton.setOnClickListener(this);
        captionCapsButton.setOnClickListener(this);

        // The line spacing buttons react to touches rather than clicks
        lineSpaceIncreaseButton.setOnTouchListener(new LineSpaceTouchListener());
        lineSpaceDecreaseButton.setOnTouchListener(new LineSpaceTouchListener());

        // Typefaces are applied last; applyTitleTypeface needs the toolbar assigned in onCreate.
        applyFonts();
        applyTitleTypeface();
    }

    /**
     * Lets the empty hint receive double taps, which open the text dialog; the touch is always
     * consumed.
     */
    private boolean onGestureTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Runs on a tap in a pack's sticker grid. Nothing happens, apart from a toast, until the
     * tapped item has finished loading, which the adapter reports as state 0.
     */
    private void showDownloadDialog(final RelativeLayout stickerListLayout, final CoordinatorLayout categoryLayout, final AppCompatButton button, final LinearLayout progressLayout, View view, final int packIndex) {
        if (stickerAdapter.getLoadingState(packIndex) == 0) {
            AlertDialog.Builder builder;
            // Locked means the sticker is not a free one, the all-stickers purchase is absent and
            // the open pack is not owned.
            if (!stickerAdapter.isOriginal(packIndex) && !adsRemovedPurchased && !application.getStickerNames().contains(stickerListAdapter.getSticker(selectedStickerPackIndex).getIconUrl())) {
                // A locked sticker of any type other than "1" is ignored without any feedback.
                if (!stickerAdapter.getStickerType(packIndex).equals("1")) {
                    return;
                }
                // Title example: "sacred_geometry" becomes "Sacred Geometry Sticker Pack " before
                // "Unlock " is put in front.
                String rawTitle = stickerListAdapter.getSticker(selectedStickerPackIndex).getProductId();
                rawTitle = rawTitle.replace('_', ' ').trim() + " " + "Sticker Pack";
                String[] parts = rawTitle.split(" ");
                StringBuilder formattedTitle = new StringBuilder();
                for (String part : parts) {
                    formattedTitle.append(part.substring(0, 1).toUpperCase())
                            .append(part.substring(1).toLowerCase())
                            .append(" ");
                }
                builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                builder.setTitle("Unlock " + formattedTitle);
                builder.setPositiveButton("BUY", (dialog, which) -> saveSelectedSticker(dialog, which));
                builder.setNegativeButton("Dismiss", (dialog, which) -> dialog.dismiss());
            } else {
                // Unlocked: if the pack is already on disk, the sticker is placed at once and the
                // dialog closes; otherwise a prompt offers to download the pack.
                File folder = new File(AssetStore.getStickerDirectory(getApplicationContext()).getAbsolutePath() + "/" + stickerPackName);
                if (folder.exists()) {
                    addStickerFromFile(packIndex);
                    // Setting isDownloading here makes the next opening of the dialog show this
                    // pack's list again.
                    isDownloading = true;
                    stickerListLayout.setAnimation(slideOutAnimation);
                    stickerListLayout.setVisibility(View.GONE);
                    categoryLayout.setAnimation(slideOutAnimation);
                    categoryLayout.setVisibility(View.GONE);
                    downloadDialog.dismiss();
                    return;
                }
                String rawTitle = stickerListAdapter.getSticker(selectedStickerPackIndex).getProductId();
                rawTitle = rawTitle.replace('_', ' ').trim() + " " + "Sticker Pack";
                String[] parts = rawTitle.split(" ");
                StringBuilder formattedTitle = new StringBuilder();
                for (String part : parts) {
                    formattedTitle.append(part.substring(0, 1).toUpperCase())
                            .append(part.substring(1).toLowerCase())
                            .append(" ");
                }
                builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                builder.setTitle("Download " + formattedTitle);
                builder.setPositiveButton("Download", (dialog, which) -> confirmDownload(button, progressLayout, dialog, which));
                builder.setNegativeButton("Dismiss", (dialog, which) -> dialog.dismiss());
            }
            builder.create().show();
        } else {
            showToast("Please wait for sticker load");
        }
    }

    /**
     * Crop settings: application colours, lossless PNG output and a fixed-ratio frame.
     */
    private UCrop.Options createCropOptions() {
        // Freestyle cropping is off, so the frame keeps the ratio it starts with. Output is PNG at
        // full quality.
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary1));
        options.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        options.setToolbarWidgetColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        options.setLogoColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        options.setActiveWidgetColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary1));
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(false);
        return options;
    }

    /**
     * Rating prompt shown on every start. The session and threshold values are handed to the
     * rating library, and text typed into its feedback form goes to sendFeedbackEmail.
     */
    private void showRatingDialog() {
        RatingDialog.Builder ratingBuilder = new RatingDialog.Builder(this);
        ratingBuilder.icon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher));
        ratingBuilder.session(7);
        ratingBuilder.threshold(4.0f);
        ratingBuilder.title(getString(R.string.rta_dialog_message));
        ratingBuilder.titleTextColor(R.color.black);
        ratingBuilder.positiveButtonText(getString(R.string.rta_dialog_cancel));
        ratingBuilder.positiveButtonTextColor(R.color.colorPrimary1);
        ratingBuilder.negativeButtonTextColor(R.color.grey_500);
        ratingBuilder.formTitle(getString(R.string.rating_dialog_feedback_title));
        ratingBuilder.formHint(getString(R.string.rating_dialog_suggestions));
        ratingBuilder.formSubmitText(getString(R.string.rating_dialog_submit));
        ratingBuilder.formCancelText(getString(R.string.rta_dialog_no));
        ratingBuilder.ratingBarColor(R.color.yellow);
        ratingBuilder.playstoreUrl(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()).toString());
        ratingBuilder.typeface(typeface);
        ratingBuilder.onRatingBarFormSumbit((star, feedback) -> onRatingFeedbackSubmitted(star, feedback));
        ratingBuilder.build().show();
    }

    /**
     * A fresh dialog is built on every call, but customColorAdapter is shared, so its edit mode is
     * reset in the dismiss listener.
     */
    private void showCustomColorDialog() {
        customColorDialog = new Dialog(this, R.style.FullScreenLayerDialog);
        customColorDialog.setContentView(R.layout.dialog_color_custom_picker);
        if (customColorDialog.getWindow() != null) {
            customColorDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        RecyclerView customColorList = customColorDialog.findViewById(R.id.recycleViewCustomColorList);
        customColorList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        customColorList.setAdapter(customColorAdapter);
        AppCompatTextView titleView = customColorDialog.findViewById(R.id.textViewColorListTitle);
        // The empty text and the list exclude each other: one is shown and the other hidden,
        // depending on the item count.
        customColorDialog.findViewById(R.id.textView_no_colour).setVisibility(customColorAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        customColorList.setVisibility(customColorAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        // The title has a full size first row and a second row at 0.6 size.
        SpannableStringBuilder titleText = new SpannableStringBuilder();
        titleText.append("Add Colours\n");
        int titleStart = titleText.length();
        titleText.setSpan(new RelativeSizeSpan(1f), titleStart, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int subTitleStart = titleText.length();
        titleText.append("Create your custom colour palette.");
        titleText.setSpan(new RelativeSizeSpan(0.6f), subTitleStart, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(titleText, TextView.BufferType.SPANNABLE);
        AppCompatImageView closeIcon = customColorDialog.findViewById(R.id.imageViewCloseColorDialog);
        AppCompatImageView addColorIcon = customColorDialog.findViewById(R.id.imageViewAddNewColor);
        // The add icon opens TextStyler; its colour callback inserts the new colour into the
        // lists.
        addColorIcon.setOnClickListener(v -> showTextStyler(v));
        AppCompatImageView editColorIcon = customColorDialog.findViewById(R.id.imageViewEditColor);
        editColorIcon.setOnClickListener(v -> toggleColorEditMode(closeIcon, editColorIcon, addColorIcon, titleView, titleText, v));
        closeIcon.setOnClickListener(v -> closeColorEditor(editColorIcon, addColorIcon, titleView, titleText, v));
        customColorDialog.setOnDismissListener(dialog -> resetColorEditor(editColorIcon, addColorIcon, titleView, titleText, closeIcon, dialog));
        customColorDialog.show();
    }

    /**
     * Binds every view the activity uses and styles a few of them. Nothing is connected to data
     * yet, and many later methods rely on these fields being set.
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
        // The activity is told through onImageSet when the GPU view has an image.
        gpuImageView.setOnGPUImageSet(MainActivity.this);
        canvasFrame = findViewById(R.id.squareFrameLayout);
        canvasContainer = findViewById(R.id.mainFrameLayout);
        canvasLayout = findViewById(R.id.mainRelativeLayout);
        opacitySeek = findViewById(R.id.seekBarTextBackgroundAlpha);
        toolScroller = findViewById(R.id.hvBackgroundPicker);
        textPropertyScroll = findViewById(R.id.hvDialogTextProperty);
        effectsScroll = findViewById(R.id.hvEffectsPicker);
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
        // This alpha bar starts hidden; its listener swaps the chain for a single curve look.
        SeekBar seekBarFilteralpha1 = findViewById(R.id.seekBarFilteralpha1);
        seekBarFilteralpha1.setVisibility(View.GONE);
        seekBarFilteralpha1.setProgress(0);
        seekBarFilteralpha1.setMax(100);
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
        // The case buttons get their icons tinted white; when a drawable is missing, its button
        // keeps no top icon.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_caps_normal);
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            normalCaseButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        upperCaseButton = findViewById(R.id.imageViewUpperCase);
        Drawable upperCaseIcon = ContextCompat.getDrawable(this, R.drawable.ic_caps_uppercase);
        if (upperCaseIcon != null) {
            upperCaseIcon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            upperCaseButton.setCompoundDrawablesWithIntrinsicBounds(null, upperCaseIcon, null, null);
        }
        lowerCaseButton = findViewById(R.id.imageViewLowerCase);
        Drawable lowerCaseIcon = ContextCompat.getDrawable(this, R.drawable.ic_caps_lowercase);
        if (lowerCaseIcon != null) {
            lowerCaseIcon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            lowerCaseButton.setCompoundDrawablesWithIntrinsicBounds(null, lowerCaseIcon, null, null);
        }
        captionCapsButton = findViewById(R.id.imageViewCaption);
        Drawable captionIcon = ContextCompat.getDrawable(this, R.drawable.ic_caps_caption);
        if (captionIcon != null) {
            captionIcon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            captionCapsButton.setCompoundDrawablesWithIntrinsicBounds(null, captionIcon, null, null);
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
        int start1 = standard.length();
        standard.append("STANDARD RESOLUTION (Recommended)\n");
        standard.setSpan(new RelativeSizeSpan(1.3f), start1, standard.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start2 = standard.length();
        standard.append("Suitable for social sharing, like instagram, facebook, twitter, etc.");
        standard.setSpan(new RelativeSizeSpan(0.8f), start2, standard.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder high = new SpannableStringBuilder();
        int start3 = high.length();
        high.append("HIGH RESOLUTION(2048)\n");
        high.setSpan(new RelativeSizeSpan(1.3f), start3, high.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start4 = high.length();
        high.append("High Quality image for templates and poster.");
        high.setSpan(new RelativeSizeSpan(0.8f), start4, high.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressLayout = findViewById(R.id.layout_progress);
        progressLayout.setVisibility(View.INVISIBLE);
        // With no click listener, no click sound and clickable off, the progress cover does not
        // consume taps itself.
        progressLayout.setOnClickListener(null);
        progressLayout.setSoundEffectsEnabled(false);
        progressLayout.setClickable(false);
    }

    /**
     * The result content is not read; any return from the preview screen only refreshes the state.
     */
    private void onPreviewResult(ActivityResult result) {
        refreshState();
    }

    /**
     * Shows the tab bar that the save hid and draws the canvas again, since the GL surface may have
     * been dropped while the preview was open.
     */
    private void refreshState() {
        bottomBar.setVisibility(View.VISIBLE);
        gpuImageView.requestRender();
    }

    /**
     * A missing recent.json leaves the current state as it is; progressLayout is hidden in both
     * cases.
     */
    private void loadRecentFile() {
        File file = new File(storageHelper.getTemplateDir(), "recent.json");
        if (file.exists()) {
            String jsonData = storageHelper.readFileAsString(file);
            restoreStateFromJson(jsonData);
        }
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Dismissing the sticker dialog lets the sticker tab open it again and scrolls the categories
     * back to the top.
     */
    private void onStickerDialogDismissed(RecyclerView categoryRecycleView, DialogInterface dialog) {
        stickerDialogOpen = false;
        categoryRecycleView.smoothScrollToPosition(0);
    }

    /**
     * Shows at most one look bar, the one whose class matches filter; a level of -1 hides them
     * all.
     */
    private void updateEditorControls(GPUImageFilter filter, int level) {
        if (filter == null) return;
        sepiaSeekBar.setVisibility(filter instanceof GPUImageSepiaToneFilter && level != -1 ? View.VISIBLE : View.GONE);
        pixelationSeekBar.setVisibility(filter instanceof GPUImagePixelationFilter && level != -1 ? View.VISIBLE : View.GONE);
        sharpnessSeekBar.setVisibility(filter instanceof GPUImageSharpenFilter && level != -1 ? View.VISIBLE : View.GONE);
        embossSeekBar.setVisibility(filter instanceof GPUImageEmbossFilter && level != -1 ? View.VISIBLE : View.GONE);
        filterPosterizeBar.setVisibility(filter instanceof GPUImagePosterizeFilter && level != -1 ? View.VISIBLE : View.GONE);
        highlightShadowSeekBar.setVisibility(filter instanceof GPUImageHighlightShadowFilter && level != -1 ? View.VISIBLE : View.GONE);
        filterTemperatureBar.setVisibility(filter instanceof GPUImageWhiteBalanceFilter && level != -1 ? View.VISIBLE : View.GONE);
    }

    private void loadDeviceInfo() {
        // adsPurchased is declared outside this class. Both flags hold the stored purchase state
        // until BillingCallback reports.
        adsPurchased = PurchasePrefs.isAdsPurchased(getApplicationContext());
        adsRemovedPurchased = PurchasePrefs.isAllStickersPurchased(getApplicationContext());
    }

    /**
     * The dialog is built once and kept in fontDialog. Later calls skip the setup and notify
     * fontListAdapter, then show the same dialog again.
     */
    private void showFontListDialog() {
        // Ensure only one instance of the dialog is shown at a time
        if (fontDialog != null) {
            fontListAdapter.notifyDataSetChanged(); // Notify the adapter of data changes if the dialog already exists
        } else {
            fontDialog = new Dialog(this, R.style.FullScreenLayerDialog);
            fontDialog.setContentView(R.layout.dialog_text_font_order_list);

            // Ensure the window is full screen
            if (fontDialog.getWindow() != null) {
                fontDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }

            // Setup the RecyclerView
            RecyclerView recyclerView = fontDialog.findViewById(R.id.recycleViewFontList);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(fontOrderAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            // Drags start from FontOrderCallback.onStickerClick, because long-press drag is turned
            // off.
            fontTouchHelper.attachToRecyclerView(recyclerView);

            AppCompatTextView title = fontDialog.findViewById(R.id.textView15);

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                    (view, position) -> applyFont(view, position)));

            AppCompatImageView addButton = fontDialog.findViewById(R.id.imageViewAddFont);
            AppCompatImageView closeButton = fontDialog.findViewById(R.id.imageViewCloseFontList);
            AppCompatImageView editButton = fontDialog.findViewById(R.id.imageViewEditFontList);

            addButton.setOnClickListener(this::onAddClicked);
            closeButton.setOnClickListener(this::closeFontDialog);
            editButton.setOnClickListener(view -> toggleEditMode(closeButton, title, editButton, view));

            // Handle dismissal logic
            fontDialog.setOnDismissListener(dialog ->
                    onEditModeDismissed(closeButton, title, editButton, dialog));
        }

        // Back and outside taps cannot close the dialog, so it always closes through a font pick
        // or the close button, and its dismissal saves the order.
        fontDialog.setCancelable(false);
        fontDialog.setCanceledOnTouchOutside(false);
        fontDialog.show();
    }

    /**
     * Looks in the templates path.
     */
    private boolean hasTemplateFile(String fileName) {
        return new File(StorageHelper.getTemplatesPath(), fileName).exists();
    }

    /**
     * Back key handling for the sticker dialog. It acts only on key up, and it returns true for
     * every key event, so the dialog never handles a key itself.
     */
    private boolean onStickerDialogKey(CoordinatorLayout categoryLayout, RelativeLayout stickerListLayout, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!downloadState.equals("")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage("Cancel Download!");
                alertDialog.setPositiveButton("OK", (confirmDialog, which) -> resetDownloadDialog(categoryLayout, stickerListLayout, confirmDialog, which));
                alertDialog.setNegativeButton("CANCEL", (confirmDialog, which) -> confirmDialog.dismiss());
                alertDialog.show();
            } else {
                if (stickerListLayout.getVisibility() == View.VISIBLE) {
                    categoryLayout.setAnimation(slideInAnimation);
                    slideInAnimation.start();
                    categoryLayout.setVisibility(View.VISIBLE);
                    stickerListLayout.setAnimation(slideOutAnimation);
                    slideOutAnimation.start();
                    stickerListLayout.setVisibility(View.GONE);
                    isDownloading = false;
                } else {
                    stickerDialogOpen = false;
                    bottomBar.setVisibility(View.VISIBLE);
                    downloadDialog.dismiss();
                }
            }
        }
        return true; // Return true to prevent the event from propagating further
    }

    // Show Layers dialog to change layers index position
    private void showLayersDialog() {
        // Built once and kept in layersDialog; later calls only refresh the layer adapter before
        // showing it.
        if (layersDialog != null) {
            layerListAdapter.notifyDataSetChanged(); // Notify the adapter of data changes if the dialog already exists
        } else {
            layersDialog = new Dialog(this, R.style.FullScreenLayerDialog);
            layersDialog.setContentView(R.layout.dialog_layers);

            // Set full screen layout
            if (layersDialog.getWindow() != null) {
                layersDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }

            // Setup close button
            AppCompatImageView closeButton = layersDialog.findViewById(R.id.imageViewCloseLayer);
            closeButton.setOnClickListener(view -> closeLayersDialog(view));

            // Setup swipe refresh layout
            SwipeRefreshLayout swipeRefreshLayout = layersDialog.findViewById(R.id.swipeRefreshLayout);
            RecyclerView recyclerView = layersDialog.findViewById(R.id.recycleViewLayers);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(layerListAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            // Reverse layout puts the first layer item at the bottom, so the list reads from top
            // to bottom in stacking order, uppermost sticker first.
            layoutManager.setReverseLayout(true);
            layoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(layoutManager);
            // Drags start from LayerListCallback.onStickerClick, because long-press drag is turned
            // off.
            layerTouchHelper.attachToRecyclerView(recyclerView);

            // Set up the swipe refresh layout listener
            swipeRefreshLayout.setOnRefreshListener(() -> refreshLayers(swipeRefreshLayout));

            // Handle dismissal logic
            layersDialog.setOnDismissListener(dialog -> applyLayerOrder(dialog));
        }
        layersDialog.show();
    }

    /**
     * Blocks in a loop until the download succeeds or fails or an exception ends it, so this must
     * run off the main thread; each progress value is handed to the UI thread through
     * runOnUiThread.
     */
    private void pollDownloadProgress(long enqueueId, SelectableItem currentItem, int position, String itemTag) {
        boolean isDownloading = true;

        while (isDownloading) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(enqueueId);

            Cursor cursor = downloadManager.query(query);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // A failed download ends polling and removes the item, as an exception does
                    if (status == DownloadManager.STATUS_FAILED) {
                        isDownloading = false;
                        runOnUiThread(() -> removeFailedDownload(currentItem, position, enqueueId, itemTag));
                    } else {
                        int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        // A successful status ends the loop; the progress for that last pass is
                        // still posted below.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            isDownloading = false;
                        }

                        // Percent from bytes, computed in long so large sizes do not overflow: 512
                        // of 2048 bytes gives 25.
                        final int progress = (int) ((bytesDownloaded * 100L) / bytesTotal);
                        runOnUiThread(() -> onTemplateDownloadProgress(progress, currentItem, position));
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                cursor.close();
                runOnUiThread(() -> removeFailedDownload(currentItem, position, enqueueId, itemTag));
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Shown by loadStickers when no sticker could be listed.
     */
    private void showNoInternetDialog() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setMessage("Internet Connection Down. \n\n\n" + "There is problem to get data from server, please check internet connection");
        builder.setPositiveButton("SETTING", (dialog, which) -> openWifiSettings(dialog, which));
        builder.setNegativeButton("DISMISS", (dialog, which) -> dialog.dismiss());

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The rating value is ignored; only the feedback text is passed on.
     */
    private void onRatingFeedbackSubmitted(float rating, String feedback) {
        sendFeedbackEmail(feedback);
    }

    /**
     * Pull to refresh on the categories only redraws the current data; nothing is fetched.
     */
    private void onCategoryRefresh(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        stickerListAdapter.notifyDataSetChanged();
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @SuppressLint("SetTextI18n")
    private void showStickerDialog() {
        // The pack list is prepared before the dialog is shown, so its lock state is current every
        // time it opens.
        loadStickerPacks();
        // The first call builds and wires the dialog; later calls reuse it and only choose which
        // layout is showing.
        if (downloadDialog == null) {
            downloadDialog = new Dialog(this, R.style.FullScreenLayerDialog);
            downloadDialog.setContentView(R.layout.dialog_sticker_list);

            if (downloadDialog.getWindow() != null) {
                downloadDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }

            RelativeLayout stickerListLayout = downloadDialog.findViewById(R.id.relativeLayoutStickerList);
            CoordinatorLayout categoryLayout = downloadDialog.findViewById(R.id.coordinatorLayoutStickerCategory);
            SwipeRefreshLayout swipeRefreshLayout = downloadDialog.findViewById(R.id.swipeRefreshLayoutCategory);
            RecyclerView recyclerView = downloadDialog.findViewById(R.id.recyclerViewStickerCategory);
            RecyclerView stickerRecyclerView = downloadDialog.findViewById(R.id.recyclerViewSickerList);
            // stickerAdapter is created here, so the methods that use it assume the dialog has
            // been opened at least once.
            stickerAdapter = new StickerAdapter(this);
            AppCompatButton buyButton = downloadDialog.findViewById(R.id.buttonBuy);
            Toolbar categoryToolbar = downloadDialog.findViewById(R.id.toolbarDialogStickerCategory);
            Toolbar stickerToolbar = downloadDialog.findViewById(R.id.toolbarDialogStickerItem);
            AppCompatTextView toolbarTitle = downloadDialog.findViewById(R.id.toolbar_title);

            // Set typeface for category toolbar
            int childCount = categoryToolbar.getChildCount();
            // Finds the toolbar's title view by matching its text and gives it the typeface.
            for (int index = 0; index < childCount; index++) {
                final View child = categoryToolbar.getChildAt(index);
                if (child instanceof AppCompatTextView) {
                    final AppCompatTextView titleTextView = (AppCompatTextView) child;
                    if (titleTextView.getText().equals(categoryToolbar.getTitle())) {
                        titleTextView.setTypeface(typeface);
                        break;
                    }
                }
            }

            AppBarLayout appBarLayout = downloadDialog.findViewById(R.id.app_bat_layout_sticker_item);
            RelativeLayout buyLayout = downloadDialog.findViewById(R.id.button_buy_view);
            RelativeLayout downloadLayout = downloadDialog.findViewById(R.id.layout_download_sticker);
            downloadLayout.setVisibility(View.INVISIBLE);
            LinearLayout downloadProgressLayout = downloadDialog.findViewById(R.id.layout_download_progress);
            downloadProgressLayout.setVisibility(View.INVISIBLE);
            AppCompatButton downloadButton = downloadDialog.findViewById(R.id.button_download_sticker);
            downloadButton.setOnClickListener(view -> startStickerDownload(downloadButton, downloadProgressLayout, view));
            // Users with the all-stickers purchase never see the buy strip.
            if (adsRemovedPurchased) {
                buyLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
            }
            buyButton.setOnClickListener(this::showCurrentTitle);
            categoryToolbar.setNavigationOnClickListener(view -> toggleBottomPanel(stickerListLayout, categoryLayout, view));
            // Two category columns by default, three when screenWidth is above 700. The
            // value is copied to columnCount so the span lookup below can read it.
            int spanCount = 2;
            if (screenWidth > 700) {
                spanCount = 3;
            }
            columnCount = spanCount;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    stickerListAdapter.getItemViewType(position);
                    // Position 0 is the "Unlock All" entry when present and takes a whole row;
                    // when it is absent every cell takes one span.
                    if (position == 0) {
                        return !adsRemovedPurchased ? columnCount : 1;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(stickerListAdapter);
            recyclerView.invalidate();

            stickerToolbar.setNavigationOnClickListener(new ToolbarBackListener(MainActivity.this,
                    downloadProgressLayout, downloadButton, downloadLayout, categoryLayout, stickerListLayout));

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                    new MainItemClickListener(MainActivity.this, stickerRecyclerView,
                            downloadLayout, buyLayout, buyButton, appBarLayout, toolbarTitle,
                            stickerListLayout, downloadButton, categoryLayout)
            ));

            stickerRecyclerView.setAdapter(stickerAdapter);
            int gridSpanCount = 2;
            // Sticker grid columns: 2 up to 700 pixels wide, 3 up to 1200, 4 above that; 1080
            // gives 3.
            if (screenWidth > 1200) {
                gridSpanCount = 4;
            } else if (screenWidth > 700) {
                gridSpanCount = 3;
            }
            stickerRecyclerView.setLayoutManager(new GridLayoutManager(this, gridSpanCount, RecyclerView.VERTICAL, false));
            stickerRecyclerView.setAdapter(stickerAdapter);
            stickerRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), (view, position) -> showDownloadDialog(stickerListLayout, categoryLayout, downloadButton, downloadProgressLayout, view, position)));

            downloadDialog.setOnDismissListener(dialog -> onStickerDialogDismissed(recyclerView, dialog));

            downloadDialog.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> onStickerDialogKey(categoryLayout, stickerListLayout, dialog, keyCode, event));

            swipeRefreshLayout.setOnRefreshListener(() -> onCategoryRefresh(recyclerView, swipeRefreshLayout));

            // Not cancelable, so the back key reaches onStickerDialogKey instead of closing the
            // dialog.
            downloadDialog.setCancelable(false);
            downloadDialog.setCanceledOnTouchOutside(false);
        } else {
            RelativeLayout stickerListLayout = downloadDialog.findViewById(R.id.relativeLayoutStickerList);
            CoordinatorLayout categoryLayout = downloadDialog.findViewById(R.id.coordinatorLayoutStickerCategory);
            RecyclerView recyclerView = downloadDialog.findViewById(R.id.recyclerViewStickerCategory);
            recyclerView.smoothScrollToPosition(0);
            // Reopening shows the sticker list if a sticker was last taken from it, otherwise the
            // categories.
            if (isDownloading) {
                stickerListLayout.setAnimation(animationC); // load the animation
                stickerListLayout.setVisibility(View.VISIBLE);
            } else {
                stickerListLayout.setAnimation(slideOutAnimation); // load the animation
                stickerListLayout.setVisibility(View.GONE);
                categoryLayout.setAnimation(animationC); // load the animation
                categoryLayout.setVisibility(View.VISIBLE);
            }
        }
        // Load the modal
        downloadDialog.show();
    }

    /**
     * Fills the sticker grid with thumbnail URLs for a pack that is not on disk. Offline, or after
     * any exception, the list stays empty and the no-internet dialog appears.
     */
    private void loadStickers() {
        int listSize;
        application.getPaidStickerList().clear();
        stickerAdapter.notifyDataSetChanged();
        try {
            if (fileHelper.isConnected()) {
                int paidStickerCount = stickerListAdapter.getSticker(selectedStickerPackIndex).getQuantity();
                String productId = stickerListAdapter.getSticker(selectedStickerPackIndex).getProductId();

                // Indexes run from 1 to the pack quantity: productId "summer" and index 3 give
                // "th_summer/th_summer_03.png" after the R.string.sticker base.
                for (int stickerIndex = 1; stickerIndex <= paidStickerCount; stickerIndex++) {
                    application.addPremiumSticker(new ProductInfo(
                            stickerListAdapter.getSticker(selectedStickerPackIndex).getProductId(),
                            stickerListAdapter.getSticker(selectedStickerPackIndex).getQuantity(),
                            stickerListAdapter.getSticker(selectedStickerPackIndex).getTitle(),
                            getResources().getString(R.string.sticker) + "th_" + productId + "/th_" + productId + "_" + String.format(Locale.getDefault(), "%02d", stickerIndex) + ".png",
                            stickerListAdapter.getSticker(selectedStickerPackIndex).getPrice(), "0",
                            stickerListAdapter.getSticker(selectedStickerPackIndex).getIconUrl()));
                }
            }
            listSize = application.getPaidStickerList().size();
        } catch (Exception e) {
            listSize = -1;
            e.printStackTrace();
        }
        stickerAdapter.notifyDataSetChanged();
        if (listSize == -1 || listSize == 0) {
            showNoInternetDialog();
        }
    }

    /**
     * isNewText true adds a new sticker on confirm; false edits the selected one and prefills its
     * text.
     */
    private void showTextInputDialog(boolean isNewText) {
        try {
            // Create the dialog and set its theme and layout parameters
            textInputDialog = new Dialog(this, R.style.FullScreenDialog);
            textInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            textInputDialog.setContentView(R.layout.dialog_text_picker);

            if (textInputDialog.getWindow() != null) {
                textInputDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // The keyboard opens together with the dialog.
                textInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

            // Get references to UI elements and set up event listeners
            AppCompatEditText editText = textInputDialog.findViewById(R.id.editTextDialog);
            editText.setTypeface(typeface);
            editText.requestFocus();

            AppCompatImageView quoteButton = textInputDialog.findViewById(R.id.imageViewQuoteList);
            quoteButton.setOnClickListener(view -> openQuotesList(view));

            // Prefill the current text when editing an existing sticker
            if (!isNewText && selectedTextSticker != null) {
                editText.setText(selectedTextSticker.getStringText());
            }

            AppCompatImageView okButton = textInputDialog.findViewById(R.id.imageViewDialogOk);
            okButton.setOnClickListener(view -> onTextInputConfirmed(editText, isNewText, view));

            AppCompatImageView cancelButton = textInputDialog.findViewById(R.id.imageViewDialogCancel);
            cancelButton.setOnClickListener(view -> dismissDialog(view));

            textInputDialog.setOnDismissListener(dialog -> setDialogSoftInputMode(dialog));

            // Show the dialog
            textInputDialog.show();
            // The image sticker panel closes whenever the text dialog opens.
            hideStickerColorPanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openQuotesList(View view) {
        quoteLauncher.launch(new Intent(MainActivity.this, QuotesListActivity.class));
    }

    private void centerToolButton(AppCompatButton button) {
        // Scrolls so the button's centre sits half of screenWidth from the scroller's left
        // edge. For example, left 300, width 120 and offset 720 give 300 - 360 + 60 = 0. Integer
        // division drops odd halves.
        int scrollX = (button.getLeft() - screenWidth / 2) + button.getWidth() / 2;
        toolScroller.smoothScrollTo(scrollX, 0);
        toolScroller.refreshDrawableState();
        toolScroller.requestLayout();
    }

    /**
     * Whitespace-only input is ignored, but accepted text is kept untrimmed. The dialog closes in
     * every case.
     */
    private void onTextInputConfirmed(AppCompatEditText textInput, boolean isNew, View dialogView) {
        if (textInput.getText() != null && textInput.getText().toString().trim().length() > 0) {
            final String enteredText = textInput.getText().toString();
            if (isNew) {
                addTextSticker(enteredText);
            } else {
                updateStickerText(enteredText);
            }
        }
        textInputDialog.dismiss();
    }

    // On gallery result
    private void onGalleryResult(ActivityResult result) {
        // A cancelled pick does nothing; a result without a URI shows a toast.
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null && result.getData().getData() != null) {
                startCropOfSampleImage(result.getData().getData());
            } else {
                Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void centerEffectButton(AppCompatButton button) {
        int scrollX = (button.getLeft() - screenWidth / 2) + button.getWidth() / 2;
        effectsScroll.smoothScrollTo(scrollX, 0);
        effectsScroll.refreshDrawableState();
        effectsScroll.requestLayout();
    }

    private void dismissDialog(View dialogView) {
        textInputDialog.dismiss();
    }

    // Start crop activity for a picked image
    private void startCropOfPickedImage(Uri cropImageUri) {
        // The output goes to the external cache as "Crop_" plus the camera file name, so
        // cameraImageFile must be set. The result keeps the source ratio and is capped at 2048 by
        // 2048.
        final UCrop crop = UCrop.of(cropImageUri, Uri.fromFile(new File(getApplicationContext().getExternalCacheDir(),
                        "Crop_" + cameraImageFile.getName())))
                .useSourceImageAspectRatio()
                .withMaxResultSize(2048, 2048);
        crop.withOptions(createCropOptions());
        crop.start(this);
    }

    // On camera result
    private void onCameraResult(ActivityResult result) {
        // The photo is cropped only if the camera actually wrote the file.
        if (result.getResultCode() == RESULT_OK) {
            if (cameraImageFile != null && cameraImageFile.exists()) {
                startCropOfPickedImage(Uri.fromFile(cameraImageFile));
            } else {
                Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void centerTextOptionButton(AppCompatButton button) {
        int scrollX = (button.getLeft() - screenWidth / 2) + button.getWidth() / 2;
        textPropertyScroll.smoothScrollTo(scrollX, 0);
        textPropertyScroll.refreshDrawableState();
        textPropertyScroll.requestLayout();
    }

    // Start crop activity for a sample
    private void startCropOfSampleImage(Uri cropImageUri) {
        // Gallery and shared images always crop to the same file, SampleCropImage100.png in the
        // templates path, so each crop overwrites the previous one.
        String cropFileName = "SampleCropImage" + 100 + ".png";
        File fileDir = new File(StorageHelper.getTemplatesPath(), cropFileName);
        final UCrop crop = UCrop.of(cropImageUri, Uri.fromFile(fileDir))
                .useSourceImageAspectRatio()
                .withMaxResultSize(2048, 2048);
        crop.withOptions(createCropOptions());
        crop.start(this);
    }

    // Takes a photo with the camera into a temporary file, asking for the permission first
    public void openCamera() {
        // Without camera permission, asks with request code 102; onPermissionsGranted calls back
        // here once it is granted.
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When no application can handle the capture intent, nothing happens and no message is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                String filePrefix = "PNG_" + System.currentTimeMillis() + "_";
                File externalCacheDir = getApplicationContext().getExternalCacheDir();
                if (externalCacheDir != null && !externalCacheDir.exists()) {
                    externalCacheDir.mkdirs();
                }
                try {
                    // A new temporary file per shot, named "PNG_", the current time in
                    // milliseconds, an underscore and a random part, ending in ".png".
                    cameraImageFile = File.createTempFile(filePrefix, ".png", externalCacheDir);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // From API level N a FileProvider content URI, with the package name as
                    // authority, is passed; before that a plain file URI.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getApplicationContext(), getPackageName(), cameraImageFile)
                            : Uri.fromFile(cameraImageFile));
                    cameraLauncher.launch(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_camera_rationale), 102,
                    perms);
        }
    }

    protected float mapProgressToValue(int progress, float min, float max) {
        // Linear map from 0 to 100 progress onto min to max: with min -1 and max 1, progress 75
        // gives 2 * 75 / 100 - 1 = 0.5. Progress above 100 goes past max.
        return ((max - min) * progress) / 100 + min;
    }

    /**
     * Serialises the scene to recent.json in the template directory: background type and path, the
     * look and six base levels, then one object per layer item in layerItems order. Only the
     * sticker text is escaped, through JSONObject.quote; the other strings are written as they
     * are.
     */
    public void saveRecentJson(StorageHelper fileHelper) {
        // Save the background, filter and sticker state
        StringBuilder json = new StringBuilder();
        json.append(" {");

        json.append("\"background_type\"");
        json.append(":");
        json.append("\"");
        json.append(backgroundManager.getType());
        json.append("\"");
        json.append(",");

        json.append("\"background\"");
        json.append(":");
        json.append("\"");
        json.append(backgroundManager.getText());
        json.append("\"");
        json.append(",");

        json.append("\"filter\"");
        json.append(":{");
        {
            // When no filter exists at selectedFilterIndex (it starts at -1), the name is saved as
            // "Original".
            String filterName = filterAdapter.getFilter(selectedFilterIndex) != null && filterAdapter.getFilter(selectedFilterIndex).getName() != null ? filterAdapter.getFilter(selectedFilterIndex).getName() : "Original";

            json.append("\"filter\"");
            json.append(":");
            json.append("\"");
            json.append(filterName);
            json.append("\"");
            json.append(",");

            json.append("\"filter_position\"");
            json.append(":");
            // The raw index is saved, and restoreStateFromJson puts it back as
            // selectedFilterIndex.
            json.append(selectedFilterIndex);
            json.append(",");

            json.append("\"brightness\"");
            json.append(":");
            // Levels are saved as mapped values, not bar progress; the restore converts them back
            // with getPercentage.
            json.append(brightnessLevel);
            json.append(",");

            json.append("\"contrast\"");
            json.append(":");
            json.append(contrastLevel);
            json.append(",");

            json.append("\"vintage\"");
            json.append(":");
            json.append(vignetteStart);
            json.append(",");

            json.append("\"hue\"");
            json.append(":");
            json.append(hueDegrees);
            json.append(",");

            json.append("\"saturation\"");
            json.append(":");
            json.append(saturationAmount);
            json.append(",");

            json.append("\"blur\"");
            json.append(":");
            json.append(blurValue);
        }
        json.append("},");

        json.append("\"stickers\"");
        json.append(":[");
        {
            String text = "", typeface = "", caps = "", type = "", matrix = "";
            int alig = 0, stickerWidth = 0, textColor = 0, marginSize = 0, shadowColor = 0, backColor = 0;
            float lineSpace = 0, shadowRadius = 0, shadowDx = 0, shadowDy = 0, colorAlpha = 0;
            String prefix = "";
            for (int i = 0; i < layerItems.size(); i++) {
                // Views are matched to the layer item by id, and the inner scan stops at the first
                // match.
                for (int index = 0; index < stickerLayer.getChildCount(); index++) {
                    if (stickerLayer.getChildAt(index) instanceof StickerTextView) {
                        StickerTextView lv = (StickerTextView) stickerLayer.getChildAt(index);
                        if (lv.getId() == layerItems.get(i).getIndex()) {
                            type = layerItems.get(i).getType().toString();
                            text = lv.getStringText();
                            typeface = lv.getTypeface();
                            caps = lv.getCaps();
                            stickerWidth = lv.getFrameWidth();
                            textColor = lv.getTextColor();
                            alig = lv.getAlignment();
                            shadowColor = lv.getShadowColor();
                            backColor = lv.getBackgroundColor();
                            lineSpace = lv.getLineSpace();
                            shadowRadius = lv.getShadowRadius();
                            shadowDx = lv.getShadowDx();
                            shadowDy = lv.getShadowDy();
                            marginSize = lv.getMarginSize();
                            matrix = lv.getTMatrix();
                            break;
                        }
                    } else if (stickerLayer.getChildAt(index) instanceof StickerView) {
                        StickerView sv = (StickerView) stickerLayer.getChildAt(index);
                        if (sv.getId() == layerItems.get(i).getIndex()) {
                            type = layerItems.get(i).getType().toString();
                            text = sv.getImagePath();
                            textColor = sv.getColor();
                            colorAlpha = sv.getColorAlpha();
                            matrix = sv.getTMatrix();
                            break;
                        }
                    }
                }

                json.append(prefix);
                json.append("{");

                json.append("\"type\"");
                json.append(":");
                json.append("\"");
                json.append(type);
                json.append("\"");
                json.append(",");

                json.append("\"image_text\"");
                json.append(":");
                // JSONObject.quote adds the surrounding quotes and escapes the text.
                json.append(JSONObject.quote(text));
                json.append(",");

                json.append("\"font\"");
                json.append(":");
                json.append("\"");
                json.append(typeface);
                json.append("\"");
                json.append(",");

                json.append("\"alignment\"");
                json.append(":");
                json.append(alig);
                json.append(",");

                json.append("\"text_caps\"");
                json.append(":");
                json.append("\"");
                json.append(caps);
                json.append("\"");
                json.append(",");

                json.append("\"line_spacing\"");
                json.append(":");
                json.append(lineSpace);
                json.append(",");

                json.append("\"shadow_color\"");
                json.append(":");
                json.append(shadowColor);
                json.append(",");

                json.append("\"shadow_radius\"");
                json.append(":");
                json.append(shadowRadius);
                json.append(",");

                json.append("\"shadow_dx\"");
                json.append(":");
                json.append(shadowDx);
                json.append(",");

                json.append("\"shadow_dy\"");
                json.append(":");
                json.append(shadowDy);
                json.append(",");

                json.append("\"back_color\"");
                json.append(":");
                json.append(backColor);
                json.append(",");

                json.append("\"color\"");
                json.append(":");
                json.append(textColor);
                json.append(",");

                json.append("\"alpha\"");
                json.append(":");
                json.append(colorAlpha);
                json.append(",");

                json.append("\"width\"");
                json.append(":");
                json.append(stickerWidth);
                json.append(",");

                json.append("\"margin\"");
                json.append(":");
                json.append(marginSize);
                json.append(",");

                json.append("\"matrix\"");
                json.append(":");
                json.append("\"");
                json.append(matrix);
                json.append("\"");

                json.append("}");
                // The comma is written before every object except the first.
                prefix = ",";
            }
        }
        json.append("]");
        json.append("}");

        String jsonState = json.toString();

        // Save json
        File jsonFile = new File(fileHelper.getTemplateDir(), "recent.json");
        // Any old file is deleted first, then the new content is written in the platform default
        // charset.
        if (jsonFile.exists())
            jsonFile.delete();
        try {
            FileOutputStream fos = new FileOutputStream(jsonFile);
            byte[] data = jsonState.getBytes();
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void scrollFilterToPosition(final int position) {
        // Background tool buttons carry tags from 19 on, so tag 19 picks the first child of the
        // scroller's row; the centring runs 150 ms later.
        final AppCompatButton button = (AppCompatButton)((LinearLayout)toolScroller.getChildAt(0)).getChildAt(position - 19);
        toolScroller.postDelayed(new Runnable() {
            public void run() {
                MainActivity.this.centerToolButton(button);
            }
        }, 150L);
    }

    public void restoreStateFromJson(String json) {
        // Rebuilds background, filters and stickers from the saved text. A missing key throws
        // JSONException, which abandons the rest, and any stickers already added stay.
        if(json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                String backgroundType = jsonObj.getString("background_type");
                backgroundPath = jsonObj.getString("background");

                int filterPosition = jsonObj.getJSONObject("filter").getInt("filter_position");
                float brightness = (float) jsonObj.getJSONObject("filter").getDouble("brightness");
                float contrast = (float) jsonObj.getJSONObject("filter").getDouble("contrast");
                float vintage = (float) jsonObj.getJSONObject("filter").getDouble("vintage");
                float hue = (float) jsonObj.getJSONObject("filter").getDouble("hue");
                float saturation = (float) jsonObj.getJSONObject("filter").getDouble("saturation");
                float blur = (float) jsonObj.getJSONObject("filter").getDouble("blur");

                gpuImageView.requestRender();
                gpuImageView.setImage(new File(backgroundPath));

                filterAdapter.setImagePath(backgroundPath);
                // backgroundType must be the exact name of an Constants.ContentType constant.
                // valueOf throws IllegalArgumentException for anything else, and only
                // JSONException is caught here.
                backgroundManager.setType(Constants.ContentType.valueOf(backgroundType));
                backgroundManager.setText(backgroundPath);

                // A restored state always counts as having a look, so applyFilters appends
                // whatever sits at the saved index; "Original" appends nothing.
                hasFilterSelection = true;
                selectedFilterIndex = filterPosition;

                // Bars are set from the saved levels: brightness 0.5 gives progress 75.
                // applyFilters(true) below re-reads the bars, so a level between whole percents
                // comes back rounded toward the range minimum.
                int nextFloatProgress = getPercentage(brightness, -1.0F, 1.0F);
                brightnessSeekBar.setProgress(nextFloatProgress);
                brightnessLevel = brightness;

                nextFloatProgress = getPercentage(contrast, 0.0F, 4.0F);
                contrastSeekBar.setProgress(nextFloatProgress);
                contrastLevel = contrast;

                nextFloatProgress = getPercentage(vintage, -1.0F, 0.75F);
                vintageSeekBar.setProgress(nextFloatProgress);
                vignetteStart = vintage;

                nextFloatProgress = getPercentage(hue, 0.0F, 360.0F);
                hueSeekBar.setProgress(nextFloatProgress);
                hueDegrees = hue;

                nextFloatProgress = getPercentage(saturation, 0.0F, 2.0F);
                saturationSeekBar.setProgress(nextFloatProgress);
                saturationAmount = saturation;

                nextFloatProgress = getPercentage(blur, 0.0F, 2.0F);
                blurSeekBar.setProgress(nextFloatProgress);
                blurValue = blur;

                applyFilters(true);

                JSONArray jsonArray = jsonObj.getJSONArray("stickers");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String type = object.getString("type");
                    String text = object.getString("image_text");
                    String typeface = object.getString("font");
                    int alig = object.getInt("alignment");
                    String caps = object.getString("text_caps");
                    // Line spacing is read as text and parsed, which also accepts the number
                    // written by saveRecentJson.
                    float lineSpace = Float.parseFloat(object.getString("line_spacing"));
                    int shadowColor = object.getInt("shadow_color");
                    float shadowRadius = (float) object.getDouble("shadow_radius");
                    float shadowDx = (float) object.getDouble("shadow_dx");
                    float shadowDy = (float) object.getDouble("shadow_dy");
                    int backColor = object.getInt("back_color");
                    int textColor = object.getInt("color");
                    int alpha = object.getInt("alpha");
                    int margin = object.getInt("margin");
                    String matrix = object.getString("matrix");

                    // Only the "TEXT" and "STICKER" types are rebuilt; any other type is skipped.
                    if (type.equals("TEXT")) {
                        Typeface fontTypeface = Typeface.createFromAsset(getAssets(), typeface);
                        StickerTextView tv = new StickerTextView(getApplicationContext());
                        // Restored stickers get new ids from nextStickerId, not their saved ids. The
                        // last sticker created becomes the selected one.
                        tv.setId(nextStickerId++);
                        tv.setStringText(text);
                        tv.applyTypeface(typeface, fontTypeface);
                        tv.setColor(textColor);
                        tv.setAlignment(alig);
                        tv.setCaption(caps);
                        tv.setLineSpace(lineSpace);
                        tv.setTextShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
                        tv.setBackgroundColor(backColor);
                        tv.setMarginSize(margin);
                        tv.setMatrix(matrix);
                        tv.setTextViewStickerListener(new MainActivity.TextStickerCallback());
                        selectedTextSticker = tv;
                        stickerLayer.addView(tv);

                    } else if (type.equals("STICKER")) {
                        // The saved path is opened after removing "/file:/"; a file that cannot be
                        // read skips only that sticker.
                        try (FileInputStream in = new FileInputStream(text.replace("/file:/",""))) {
                            final Drawable drawable = Drawable.createFromStream(in, text);
                            final StickerView sv = new StickerView(getApplicationContext());
                            sv.setSticker(drawable, text);
                            sv.setId(nextStickerId++);
                            sv.setColor(textColor);
                            sv.setAlpha(alpha);
                            sv.setTMatrix(matrix);
                            sv.setImageStickerListener(new ImageStickerCallback());
                            selectedImageSticker = sv;
                            stickerLayer.addView(sv);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    emptyHint.setVisibility(View.GONE);
                    // hideEditPanels runs after each sticker, which also clears the selection this
                    // loop has just set.
                    hideEditPanels();
                }
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //투명도 적용하는 함수
    public int colorWithAlpha(int color, float alpha) {
        // Replaces the alpha of an ARGB colour. alpha is truncated to int and should lie in 0 to
        // 255; 0xFF00FF00 with 128 gives 0x8000FF00.
        return Color.argb((int)alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public void applyTitleTypeface() {
        // Finds the toolbar's title view by matching its text and sets the typeface; the title
        // must be an AppCompatTextView child of the toolbar.
        for (int index = 0; index < toolbar.getChildCount(); index++) {
            final View child = toolbar.getChildAt(index);
            if (child instanceof AppCompatTextView) {
                final AppCompatTextView title = (AppCompatTextView) child;
                if (title.getText().equals(toolbar.getTitle())) {
                    title.setTypeface(typeface);
                    break;
                }
            }
        }
    }

    public void scrollEffectToPosition(final int position) {
        // Effect buttons carry tags from 12 on, so tag 12 is the first child of the effects row.
        final AppCompatButton button = (AppCompatButton)((LinearLayout)effectsScroll.getChildAt(0)).getChildAt(position - 12);
        effectsScroll.postDelayed(new Runnable() {
            public void run() {
                MainActivity.this.centerEffectButton(button);
            }
        }, 150L);
    }

    /**
     * Builds the pack list only on the first call, while stickerListAdapter is null. Later calls
     * skip the adds and only refresh lock state, so calling this again does not duplicate
     * products.
     */
    public void loadStickerPacks() {
        if (stickerListAdapter == null) {
            if (!adsRemovedPurchased) {
                // Entry 0 only exists for users without the all-stickers purchase; the category
                // grid gives position 0 a full row for that case.
                application.addSticker(new ProductInfo("Unlock All", 0, "", "", "1", "1", application.getProductIds()[0]));
            }
            // Paid packs carry "1" in the fifth argument and their own product id last, and the
            // second-to-last flag becomes "0" for all-stickers buyers. Product ids up to index 15
            // are read, so the array needs at least 16 entries.
            application.addSticker(new ProductInfo("botanic", 54, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[1]));
            application.addSticker(new ProductInfo("geometry", 50, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[2]));
            application.addSticker(new ProductInfo("christmas_special", 58, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[3]));
            application.addSticker(new ProductInfo("halloween", 52, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[4]));
            application.addSticker(new ProductInfo("hipster_special", 66, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[5]));
            application.addSticker(new ProductInfo("hipster_geometry", 46, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[6]));
            // Free packs carry "0" in both flags and an empty product id.
            application.addSticker(new ProductInfo("basic_line", 52, "0", "0", "0", "0", ""));
            application.addSticker(new ProductInfo("doodle_icon", 77, "0", "0", "0", "0", ""));
            application.addSticker(new ProductInfo("love_special", 32, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[7]));
            application.addSticker(new ProductInfo("birthday", 28, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[14]));
            application.addSticker(new ProductInfo("quote_frames", 57, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[8]));
            application.addSticker(new ProductInfo("sacred_geometry", 40, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[9]));
            application.addSticker(new ProductInfo("basic_shape", 60, "0", "0", "0", "0", ""));
            application.addSticker(new ProductInfo("summer", 48, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[10]));
            application.addSticker(new ProductInfo("tea_coffee", 50, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[11]));
            application.addSticker(new ProductInfo("typework", 36, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[12]));
            application.addSticker(new ProductInfo("meme", 85, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[15]));
            application.addSticker(new ProductInfo("vintage_label", 68, "0", "0", "1", adsRemovedPurchased ? "0" : "1", application.getProductIds()[13]));
            stickerListAdapter = new StickerListAdapter(this, application.getStickerList());
        }

        // Lock state is refreshed on every call, because purchases may have changed since the list
        // was built.
        stickerListAdapter.refreshLockState();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer closes first, whatever item was chosen.
        drawerLayout.closeDrawer(Gravity.START);
        Intent intent;
        if (menuItem.getItemId() == R.id.nav_contact) {
            intent = new Intent(this, FeedbackActivity.class);
        } else if (menuItem.getItemId() == R.id.nav_remove_watermark) {
            // When ad removal is already owned, the user is told so instead of being sent to buy
            // it again.
            if (adsPurchased) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                builder.setMessage("Remove Ads Functionality is already unlocked!");
                builder.setPositiveButton(getString(R.string.txt_dismiss), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return true;
            }
            saveFile(application.getRemoveWatermarkKey());
            return true;
        } else if (menuItem.getItemId() == R.id.nav_restore_watermark) {
            // Restores purchases; a restore that is already running is not started twice.
            if (!isSaving) {
                beginSaving();
            }
            return true;
        } else if (menuItem.getItemId() == R.id.nav_about) {
            String versionName;
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "1.0";
            }
            String message = "Thank you for downloading <b>" + getString(R.string.app_name) + "</b>" + ".<br>We hope you are enjoying it so far to creating awesome picture quotes.<br><br><b>Version</b>: " + versionName;
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setMessage(Html.fromHtml(message));
            builder.setPositiveButton(getString(R.string.txt_dismiss), new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return true;
        } else if (menuItem.getItemId() == R.id.nav_rate) {
            RatingDialog.Builder ratingDialog = new RatingDialog.Builder(this);
            ratingDialog.icon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher));
            // The same rating setup as showRatingDialog, except for a session value of 1.
            ratingDialog.session(1);
            ratingDialog.threshold(4.0f);
            ratingDialog.title(getString(R.string.rta_dialog_message));
            ratingDialog.titleTextColor(R.color.black);
            ratingDialog.positiveButtonText(getString(R.string.rta_dialog_cancel));
            ratingDialog.positiveButtonTextColor(R.color.colorPrimary1);
            ratingDialog.negativeButtonTextColor(R.color.grey_500);
            ratingDialog.formTitle(getString(R.string.rating_dialog_feedback_title));
            ratingDialog.formHint(getString(R.string.rating_dialog_suggestions));
            ratingDialog.formSubmitText(getString(R.string.rating_dialog_submit));
            ratingDialog.formCancelText(getString(R.string.rta_dialog_no));
            ratingDialog.ratingBarColor(R.color.yellow);
            ratingDialog.playstoreUrl(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()).toString());
            ratingDialog.typeface(this.typeface);
            ratingDialog.onRatingBarFormSumbit((rating, feedback) -> onRatingFeedbackSubmitted(rating, feedback));
            ratingDialog.build().show();
            return true;
        } else if (menuItem.getItemId() == R.id.nav_recommend) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, ("\nLet me recommend you \"" + getString(R.string.app_name) + "\" application.\n\n") + "https://play.google.com/store/apps/details?id=" + getPackageName() + ".\n\n");
                startActivity(shareIntent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } else if (menuItem.getItemId() != R.id.nav_privacy) {
            return true;
        } else {
            intent = new Intent(this, PrivacyActivity.class);
        }
        startActivity(intent);
        return true;
    }

    // Resizes the canvas so the image keeps its aspect ratio inside the available area.
    public void updateImageLayout() {
        float width = this.imageWidth;
        float height = this.imageHeight;
        double scale;
        // Landscape or square images fit the canvas width, portrait ones its height. A 2000 by
        // 1000 image on a 1080 wide canvas scales by 0.54 to 1080 by 540; a 1000 by 2000 image on
        // a 1500 high canvas scales by 0.75 to 750 by 1500.
        if (width == height || width > height) {
            scale = this.canvasWidth / width;
        } else {
            scale = this.canvasHeight / height;
        }
        // Math.round already yields a whole number, so adding 0.5 and truncating leaves it
        // unchanged.
        int layoutWidth = (int) (Math.round(width * scale) + 0.5f);
        int layoutHeight = (int) (Math.round(this.imageHeight * scale) + 0.5f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        // The canvas stays centred in its parent.
        layoutParams.gravity = Gravity.CENTER;
        this.canvasContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // The message follows the request code: 101 gallery, 102 camera, 103 save. Any other code
        // shows an empty message.
        String message = "";
        if (requestCode != 101) {
            if (requestCode == 102) {
                message = "Please allow camera and storage permission to capture image.";
            } else if (requestCode == 103) {
                message = "Please allow storage permission to save image.";
            }
        } else {
            message = "Please allow storage permission to pick image from gallery.";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setMessage(message);
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onItemClick(int position) {
        // A tap in the horizontal font strip applies the font to the selected text sticker and
        // moves the highlight, without opening a dialog.
        this.fontRecycler.smoothScrollToPosition(position);
        applyFontFromAsset("fonts/" + fontListAdapter.getFontName(position));
        fontListAdapter.setSelectedPosition(position);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Each grant repeats the action that asked for it, except the save code 103, which only
        // closes the panels; the save itself is not started here.
        if (requestCode == 101) {
            openImagePicker();
        } else if (requestCode == 102) {
            openCamera();
        } else if (requestCode == 103) {
            hideEditPanels();
        }
    }

    @Override
    public void onImageSet() {
    }

    @Override
    public void onColorDelete(int position) {
        // The item is read before removal, so the database delete and the list removal act on the
        // same entry. The list removal goes by value, not by index. The adapter has already taken
        // the colour out of customColors; colorItems lists the custom colours first, in the same order.
        this.databaseHelper.deleteColor(this.colorItems.get(position));
        this.colorItems.remove(this.colorItems.get(position));
        this.selectableColorAdapter.notifyDataSetChanged();
        this.colorGridAdapter.notifyDataSetChanged();
        // Only while the custom colour dialog is open: shows either the empty-state text or the
        // list, depending on customColorAdapter's item count.
        if (this.customColorDialog != null) {
            RecyclerView customColorList = this.customColorDialog.findViewById(R.id.recycleViewCustomColorList);
            this.customColorDialog.findViewById(R.id.textView_no_colour).setVisibility(this.customColorAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            customColorList.setVisibility(this.customColorAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void hideStickerColorPanel() {
        stickerColorDialog.setVisibility(View.GONE);
    }

    public void scrollTextOptionToPosition(int position) {
        // position is 1-based: position 1 picks the first button inside the scroll view's first
        // child.
        final AppCompatButton button = (AppCompatButton) ((LinearLayout) textPropertyScroll.getChildAt(0)).getChildAt(position - 1);
        textPropertyScroll.postDelayed(new Runnable() {


            @Override
            public void run() {
                centerTextOptionButton(button);
            }
        }, 150L);
    }

    /**
     * Closes every panel group by passing the touched view, which belongs to none of them, so each
     * toggle method hides its whole group and resets its highlights. A null view returns at once,
     * which is what a menu item without an action view passes.
     */
    public void hideVisibleViews(View view) {
        if (view == null) {
            return;
        }
        // The bars are re-read first, so the last slider positions are in the chain before the
        // panels close.
        applyFilters(true);
        showTextOptions(view, view);
        showFilterTabs(view, view);
        showImageSourceTabs(view, view);
        showEditTabs(view, view);
        bottomBar.setVisibility(View.VISIBLE);
        hideStickerColorPanel();
        stickerColorDialog.setVisibility(View.GONE);
    }

    /**
     * Public entry to showStickerPack. The arguments are passed on in a different role: buyLayout
     * fills lockLayout, stickerListLayout fills packLayout, downloadButton fills packButton and
     * categoryLayout fills coordinatorLayout.
     */
    public void onStickerCategoryClick(RecyclerView recyclerView, RelativeLayout downloadLayout, RelativeLayout buyLayout, final AppCompatButton buyButton, AppBarLayout appBarLayout, AppCompatTextView titleView, RelativeLayout stickerListLayout, final AppCompatButton downloadButton, CoordinatorLayout categoryLayout, View view, int position) {
        showStickerPack(recyclerView, downloadLayout, buyLayout, buyButton, appBarLayout, titleView, stickerListLayout, downloadButton, categoryLayout, view, position);
    }

    /**
     * Public entry to confirmCancelDownload, with the same arguments.
     */
    public void onStickerListBack(LinearLayout progressLayout, AppCompatButton downloadButton, RelativeLayout downloadLayout, CoordinatorLayout categoryLayout, RelativeLayout stickerListLayout, View view) {
        confirmCancelDownload(progressLayout, downloadButton, downloadLayout, categoryLayout, stickerListLayout, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result codes other than RESULT_OK skip both the crop and the image-path handling.
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(intent);
            } else {
                try {
                    // Request 106 carries an image path extra, and an empty path is ignored. The
                    // edit state is reset before the new image is set.
                    if (requestCode == 106 && intent != null && intent.hasExtra("image_path") && !intent.getStringExtra("image_path").equals("")) {
                        resetEditState();
                        backgroundPath = new File(intent.getStringExtra("image_path")).getAbsolutePath();
                        gpuImageView.requestRender();
                        gpuImageView.setImage(new File(backgroundPath));
                        filterAdapter.setImagePath(backgroundPath);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
        // This is checked separately, outside the RESULT_OK branch, so UCrop.RESULT_ERROR with an
        // intent reaches showCropError whatever the request code.
        if (resultCode == UCrop.RESULT_ERROR && intent != null) {
            showCropError(intent);
        }
    }

    @Override
    public void onColorSelected(final int position) {
        // A gradient tap renders that gradient as the background and moves the highlight.
        saveGradientImage(position);
        gradientAdapter.setSelectedPosition(position);
    }

    @Override
    public void onColorSelected(String colorName, int index) {
        // Sticker colour swatches tint only an image sticker; with none selected, the highlight
        // does not move either.
        if (index != -1) {
            if (this.selectedImageSticker != null) {
                this.selectedImageSticker.setColor(Color.parseColor(colorName));
                this.selectableColorAdapter.setSelectedIndex(index);
            }
        }
    }

    @Override
    public void onFilterClick(final int position) {
        // The tapped look is centred in the strip before it is applied.
        this.filterList.smoothScrollToPosition(position);
        selectFilter(position);
    }

    @Override
    public void onTemplateClick(SelectableItem item, int position) {
        // Names arrive with a "th_" prefix that is stripped before any lookup. A local file loads
        // at once, a name not yet in downloadingFileNames starts a download, and a queued one only shows a
        // toast.
        if (hasTemplateFile(item.getName().replace("th_", ""))) {
            loadTemplate(item.getName().replace("th_", ""));
        } else if (!this.downloadingFileNames.contains(item.getName().replace("th_", ""))) {
            startTemplateDownload(item, position);
        } else {
            // The toast text keeps the "th_" prefix and only drops ".jpg".
            Toast.makeText(this.application, "Download image" + item.getName().replace(".jpg", "") + " in queue.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the topmost layer per press, in this order: effect views, layersDialog, the drawer,
     * the editing panels, and only then the exit prompt.
     */
    @Override
    public void onBackPressed() {
        // The custom colour dialog is dismissed without leaving the handler, so the same press
        // also closes the next layer below it.
        if (customColorDialog != null) {
            customColorDialog.dismiss();
        }

        for (View view : effectViews) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
                return;
            }
        }

        if (layersDialog != null && layersDialog.isShowing()) {
            isDialogShowing = !isDialogShowing;
            bottomBar.setVisibility(View.VISIBLE);
            layersDialog.dismiss();
            return;
        }

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        // Any open main panel, the filter panel, the sticker panel or the progress cover: hide
        // them all, clear the tab highlights and stop.
        if (textPickerDialog.getVisibility() == View.VISIBLE || backgroundPickerDialog.getVisibility() == View.VISIBLE || effectsDialog.getVisibility() == View.VISIBLE || filterDialog.getVisibility() == View.VISIBLE || stickerColorDialog.getVisibility() == View.VISIBLE || progressLayout.getVisibility() == View.VISIBLE) {

            // HIDE all dialogs
            textPickerDialog.setVisibility(View.GONE);
            effectsDialog.setVisibility(View.GONE);
            backgroundPickerDialog.setVisibility(View.GONE);
            stickerColorDialog.setVisibility(View.GONE);
            filterDialog.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            // Visible panels from panelList slide down as they hide.
            Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
            for (LinearLayout panel : panelList) {
                if (panel.getVisibility() == View.VISIBLE) {
                    panel.setAnimation(bottomDown);
                    panel.setVisibility(View.GONE);
                }
            }

            // Clears the highlight on all four tabs.
            tabBackgroundButton.setBackgroundColor(Color.TRANSPARENT);
            tabTextButton.setBackgroundColor(Color.TRANSPARENT);
            tabEffectsButton.setBackgroundColor(Color.TRANSPARENT);
            tabStickerButton.setBackgroundColor(Color.TRANSPARENT);

            bottomBar.setVisibility(View.VISIBLE);
            return;
        }

        // Normal exit dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setMessage("Are you sure to exit app ?");
        builder.setPositiveButton("Yes", (dialog, which) -> onExitConfirmed(dialog, which));
        builder.setNegativeButton("No", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialogExit = builder.create();
        dialogExit.show();

    }

    /**
     * Single dispatcher for every tool button, by view id. Each branch returns, so one click runs
     * one action. Tool buttons carry their position in their tag, which the scroll helpers turn
     * into a child index.
     */
    @Override
    public void onClick(View view) {
        // 1. COLOR PANEL OPEN
        if (view.getId() == R.id.imageViewColorList
                || view.getId() == R.id.imageViewTextColorList
                || view.getId() == R.id.imageViewTextShadowColorList
                || view.getId() == R.id.imageViewBackgroundColorList
                || view.getId() == R.id.imageViewStickerColorList) {
            showCustomColorDialog();
            return;
        }

        // 2. FONT LIST
        if (view.getId() == R.id.imageViewFontList) {
            showFontListDialog();
            return;
        }

        // ======================
        // 3. MAIN TABS
        // ======================

        // BACKGROUND TAB -> open backgroundPickerDialog panel
        if (view.getId() == R.id.tabBackground) {
            // Posted, so the scroller moves back to its start after this click has been handled.
            toolScroller.post(() -> scrollBackgroundToolsLeft());
            showEditTabs(view, backgroundPickerDialog);
            return;
        }

        // TEXT TAB -> open adjust panel
        if (view.getId() == R.id.tabText) {
            textPropertyScroll.post(() -> scrollTextOptionsLeft());
            showEditTabs(view, textPickerDialog);
            return;
        }

        // EFFECTS TAB -> open effectsDialog
        if (view.getId() == R.id.tabEffects) {
            effectsScroll.post(() -> scrollEffectsLeft());
            showEditTabs(view, effectsDialog);
            return;
        }

        // STICKER TAB
        if (view.getId() == R.id.tabSticker) {
            if (!stickerDialogOpen) {
                stickerDialogOpen = true;
                showStickerDialog();
            }
            return;
        }

        // ======================
        // 4. SOURCE IMAGE PICKERS (Gallery/Camera)
        // ======================
        if (view.getId() == R.id.buttonCamera || view.getId() == R.id.buttonGallery) {

            // Camera and gallery pass themselves as the panel, which is what makes
            // showImageSourceTabs launch the camera or the picker.
            scrollFilterToPosition(Integer.parseInt(view.getTag().toString()));
            showImageSourceTabs(view, view);
            return;
        }

        // ======================
        // 5. BACKGROUND OPTIONS (from backgroundPickerDialog)
        // ======================

        // Template Select
        if (view.getId() == R.id.buttonTemplate) {
            scrollFilterToPosition(Integer.parseInt(view.getTag().toString()));
            showImageSourceTabs(templateDialog, view);
            return;
        }

        // Color Select
        if (view.getId() == R.id.buttonColor) {
            scrollFilterToPosition(Integer.parseInt(view.getTag().toString()));
            showImageSourceTabs(colorDialog, view);
            return;
        }

        // Gradient Select
        if (view.getId() == R.id.buttonGradient) {
            scrollFilterToPosition(Integer.parseInt(view.getTag().toString()));
            showImageSourceTabs(gradientDialog, view);
            return;
        }

        // ======================
        // 6. EFFECTS TAB OPTIONS
        // ======================

        // FILTER (Show seekbar & panels)
        if (view.getId() == R.id.buttonFilter) {
            // The filter button toggles the effects row through showEditTabs, moves the effects
            // scroller, toggles the filter panel, and re-reads the bars so the chain matches them.
            confirmSaveSelection = !confirmSaveSelection;
            showEditTabs(view, effectsDialog);
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            showFilterTabs(filterDialog, view);
            applyFilters(true);
            return;
        }

        // Brightness
        if (view.getId() == R.id.buttonBrightness) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            // The bar is set back to the remembered progress before the chain is rebuilt, so
            // reopening a panel shows the value last chosen.
            brightnessSeekBar.setProgress(brightnessValue);
            applyFilters(true);
            showFilterTabs(brightnessDialog, view);
            return;
        }

        // Contrast
        if (view.getId() == R.id.buttonContrast) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            contrastSeekBar.setProgress(contrastValue);
            applyFilters(true);
            showFilterTabs(contrastDialog, view);
            return;
        }

        // Vintage
        if (view.getId() == R.id.buttonVintage) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            vintageSeekBar.setProgress(vintageValue);
            applyFilters(true);
            showFilterTabs(vintageDialog, view);
            return;
        }

        // Hue
        if (view.getId() == R.id.buttonHue) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            hueSeekBar.setProgress(hueValue);
            applyFilters(true);
            showFilterTabs(hueDialog, view);
            return;
        }

        // Saturation
        if (view.getId() == R.id.buttonSaturation) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            saturationSeekBar.setProgress(saturationValue);
            applyFilters(true);
            showFilterTabs(saturationDialog, view);
            return;
        }

        // Blur
        if (view.getId() == R.id.buttonBlur) {
            scrollEffectToPosition(Integer.parseInt(view.getTag().toString()));
            blurSeekBar.setProgress(blurProgress);
            applyFilters(true);
            showFilterTabs(blurDialog, view);
            return;
        }

        // ======================
        // 7. EFFECTS RESET BUTTONS
        // ======================

        // Brightness Reset
        if (view.getId() == R.id.ivBrightnessReset) {
            // Reset restores the default progress, such as brightness 50, which maps to 0, and
            // shakes the icon.
            brightnessValue = defaultBrightness;
            brightnessSeekBar.setProgress(brightnessValue);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // Contrast Reset
        if (view.getId() == R.id.ivContrastReset) {
            contrastValue = defaultContrast;
            contrastSeekBar.setProgress(contrastValue);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // Hue Reset
        if (view.getId() == R.id.ivHueReset) {
            hueValue = defaultHue;
            hueSeekBar.setProgress(hueValue);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // Vintage Reset
        if (view.getId() == R.id.ivVintageReset) {
            vintageValue = defaultVintage;
            vintageSeekBar.setProgress(vintageValue);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // Saturation Reset
        if (view.getId() == R.id.ivSaturationReset) {
            saturationValue = defaultSaturation;
            saturationSeekBar.setProgress(saturationValue);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // Blur Reset
        if (view.getId() == R.id.ivBlurReset) {
            blurProgress = defaultBlur;
            blurSeekBar.setProgress(blurProgress);
            applyFilters(true);
            view.startAnimation(shakeAnimation);
            return;
        }

        // ======================
        // 8. EFFECT SET BUTTON
        // ======================
        // The cancel icon has no handler of its own; it closes the panel the same way.
        if (view.getId() == R.id.buttonFilterSet || view.getId() == R.id.buttonFilterCancel) {
            // Done and cancel behave alike: both keep the current chain, and neither puts back
            // earlier bar values.
            confirmSaveSelection = !confirmSaveSelection;
            applyFilters(true);
            showFilterTabs(filterDialog, view);
            showEditTabs(view, effectsDialog);
            // The effects tab highlight is set directly, since showEditTabs clears all four tabs
            // when the view passed is not a tab.
            tabEffectsButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
            bottomBar.setVisibility(View.VISIBLE);
            return;
        }

        // ======================
        // 9. TEXT OPTIONS
        // ======================

        if (view.getId() == R.id.buttonTextAdd) {
            // Adding text opens the dialog for a new sticker and closes the option panels, since
            // the add button has no panel of its own.
            showTextInputDialog(true);
            showTextOptions(view, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Font
        if (view.getId() == R.id.buttonTextFont) {

            showTextOptions(fontGridDialog, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Size
        if (view.getId() == R.id.buttonTextSize) {
            showTextOptions(textSizeDialog, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Color
        if (view.getId() == R.id.buttonTextColor) {
            showTextOptions(textColorDialog, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Caption Style
        if (view.getId() == R.id.buttonTextCaption) {
            showTextOptions(captionPanel, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Alignment
        if (view.getId() == R.id.buttonTextAlignment) {
            showTextOptions(textAlignmentDialog, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Line Spacing
        if (view.getId() == R.id.buttonTextLineSpacing) {
            showTextOptions(lineSpaceDialog, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Padding
        if (view.getId() == R.id.buttonTextPadding) {
            showTextOptions(textPaddingDialog, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Shadow
        if (view.getId() == R.id.buttonTextShadow) {
            showTextOptions(textShadowDialog, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Shadow Color
        if (view.getId() == R.id.buttonTextShadowColor) {
            showTextOptions(shadowColorDialog, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Background Color
        if (view.getId() == R.id.buttonTextBackgroundColor) {
            showTextOptions(backgroundColorPanel, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // Frame Size
        if (view.getId() == R.id.buttonTextFrameSize) {
            showTextOptions(frameSizePanel, view);
            scrollTextOptionToPosition(Integer.parseInt(view.getTag().toString()));
            return;
        }

        // ALIGNMENT BUTTONS
        if (view.getId() == R.id.imageViewAlignLeft) {
            // Left and right alignment also centre the text vertically.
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
            // These case strings go to the sticker as they are and are saved in recent.json under
            // text_caps.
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

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with it.
        this.setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        application = (ApplicationClass) getApplication();
        // initBilling needs application, assigned just above.
        initBilling();


        loadDeviceInfo();
        // initViews must run before initManagers, whose panel lists store the view fields as they
        // are at that moment.
        initViews();

        initManagers();

        // The interstitial ad is loaded only when ad removal is not owned.
        if (!adsPurchased) {
            loadInterstitialAd();
        }
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // The receiver uses downloadIds, which initManagers created.
        registerDownloadReceiver();

        // initDefaults sets screenWidth, which the size bar, frame bar and grids below rely on.
        initDefaults();



        loadAnimations();

        tabBackgroundButton.setOnClickListener(this);
        tabTextButton.setOnClickListener(this);
        tabEffectsButton.setOnClickListener(this);
        tabStickerButton.setOnClickListener(this);

        canvasLayout.setOnTouchListener(new CanvasTouchListener());

        cacheDirPath = storageHelper.getCacheDir();

        try {

            //load filters from assets
            String[] files = getAssets().list("filter");
            // backgroundPath is still unset here, so the items are created with null and the
            // adapter gets the real path later through setImagePath.
            textureItems.add(new TextureItem("Original", null, backgroundPath));
            if (files != null && files.length > 0) {
                for (String file : files) {
                    if (file.contains(".acv") || file.contains(".png")) {
                        // Every file in assets/filter whose name contains ".acv" or ".png" becomes
                        // a look named by its asset path.
                        textureItems.add(new TextureItem("filter/" + file, null, backgroundPath));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The looks that have a bar of their own; selectFilter, applyFilters and
        // updateEditorControls pick them out by their texture's class.
        textureItems.add(new TextureItem("Sepia", new GPUImageSepiaToneFilter(), backgroundPath));
        textureItems.add(new TextureItem("Pixelation", new GPUImagePixelationFilter(), backgroundPath));
        textureItems.add(new TextureItem("Sharpen", new GPUImageSharpenFilter(), backgroundPath));
        textureItems.add(new TextureItem("Emboss", new GPUImageEmbossFilter(), backgroundPath));
        textureItems.add(new TextureItem("Posterize", new GPUImagePosterizeFilter(), backgroundPath));
        textureItems.add(new TextureItem("Highlight Shadow", new GPUImageHighlightShadowFilter(), backgroundPath));
        textureItems.add(new TextureItem("White Balance", new GPUImageWhiteBalanceFilter(), backgroundPath));

        filterAdapter = new FilterAdapter(getApplicationContext(), textureItems);
        filterAdapter.setOnFilterClickListener(this);
        SnappyLinearLayoutManager filterLayoutManager = new SnappyLinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        filterLayoutManager.setSnapType(SnapType.CENTER);
        filterList.setLayoutManager(filterLayoutManager);
        filterList.setAdapter(filterAdapter);

        // An image shared into the app goes straight to cropping.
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
            // A default template already on disk becomes the background at once.
            backgroundPath = new File(StorageHelper.getTemplatesPath(), "grunge1_23.jpg").getAbsolutePath();
            gpuImageView.setImage(new File(backgroundPath));
            filterAdapter.setImagePath(backgroundPath);
            backgroundManager.setType(Constants.ContentType.TEMPLATE);
            backgroundManager.setText(backgroundPath);
        } else {
            // Otherwise TemplateLoadTask first writes the bundled template to the templates path
            // and loads it when done.
            TemplateLoadTask task=new TemplateLoadTask();
            task.execute(new Void[0]);
        }

        gpuImageView.setVisibility(View.VISIBLE);

        gpuImageView.setOnTouchListener(new HideViewsTouchListener());

        setupListeners();

        templateAdapter = new TemplateAdapter(getApplicationContext(), assetStore.getTemplates());
        templateAdapter.setOnItemClickListener(this);
        templateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        templateList.setAdapter(templateAdapter);

        customColors = databaseHelper.getCustomColors();
        customColorAdapter = new CustomColorAdapter(getApplicationContext(), customColors);
        customColorAdapter.setOnDeleteListener(this);

        textStyler=new TextStyler(this, 3, 3, 3);
        textStyler.setCallback(new CustomColourCallback());
        colorGridAdapter = new ColorGridAdapter(getApplicationContext(), colorItems);
        // colorGridAdapter and selectableColorAdapter are built over the same colorItems list. A change to that
        // list shows in both once they are notified.
        colorGridAdapter.setOnColorClickListener((colorName, index) -> {
            onColorGridClick(colorName, index);
        });
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorGridAdapter);

        selectableColorAdapter = new SelectableColorAdapter(getApplicationContext(), colorItems);
        selectableColorAdapter.setOnColorClickListener(this);
        //set gradients

        ArrayList<String> strings = assetStore.getGradients();
        gradientAdapter = new GradientAdapter(getApplicationContext(), strings);
        gradientAdapter.setOnColorClickListener(this);
        gradientList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        gradientList.setAdapter(gradientAdapter);
        // Bars get their defaults before their listeners are attached, so these setProgress calls
        // run no listener; initGpuFilters creates the filters the listeners use only afterwards.
        resetAdjustmentSeekBars();
        setupAdjustSeekBars();

        initGpuFilters();

        fontListAdapter = new FontListAdapter(getApplicationContext(), idNamePairs);
        fontListAdapter.setOnFontClickListener(this);
        SnappyLinearLayoutManager fontLayoutManager = new SnappyLinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        fontLayoutManager.setSnapType(SnapType.CENTER);
        fontRecycler.setLayoutManager(fontLayoutManager);
        fontRecycler.setAdapter(fontListAdapter);
        // The size bar starts full; at full progress updateStickerMargin gives a margin of 0.
        resetSizeSeekBar();
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is ignored, so the margin never reaches the full quarter of the
                // width.
                if (progress > 0.0f) {
                    updateStickerMargin(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the frame is dimmed to show its extent; release restores
                // backgroundColor.
                setStickerBackground(Color.parseColor("#33000000"));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setStickerBackground(backgroundColor);
            }
        });

        colorPickerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // One adapter instance, selectableColorAdapter, backs colorPickerList, textBackgroundColorList, shadowColorList and
        // stickerColorList. Each list's own touch listener decides what a tap does.
        colorPickerList.setAdapter(selectableColorAdapter);
        // A tap on a text colour swatch.
        colorPickerList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), (view, index) -> applyColorSwatch(view, index)));

        gpuImageView.setVisibility(View.VISIBLE);

        resetColorSeekBars();
        shadowXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowXProgress = progress;
                // Offsets run from -10 at progress 0 to 10 at 200; 150 gives 5.
                shadowDx = (shadowXProgress / 10.0f) - 10.0f;
                updateStickerShadow();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        shadowYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowYProgress = progress;
                // This uses the same mapping as shadowXSeekBar: progress 100 gives 0.0 and 40 gives
                // -6.0.
                shadowDy = (shadowYProgress / 10.0f) - 10.0f;
                updateStickerShadow();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        shadowRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The radius is progress / 10, so the 0 to 200 bar gives 0 to 20.
                shadowRadius = progress / 10.0f;
                updateStickerShadow();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        shadowAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the bar up makes the shadow more transparent: 0 is opaque and 255 fully
                // clear.
                shadowOpacity = 255 - progress;
                textShadowColor = colorWithAlpha(textShadowColor, shadowOpacity);
                updateStickerShadow();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        textBackgroundColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textBackgroundColorList.setAdapter(selectableColorAdapter);
        textBackgroundColorList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), (view, index) -> selectBackgroundSwatch(view, index)));

        // Text frames start fully transparent, with the opacity bar at 0.
        backgroundAlpha = 0;
        backgroundColor = Color.parseColor("#00FFFFFF");
        opacitySeek.setMax(255);
        opacitySeek.setProgress(0);
        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                backgroundAlpha = progress;
                String colorCode = "#000000";
                // Until a swatch has been picked, the opacity bar tints black.
                if (selectedColorIndex != -1) {
                    colorCode = selectableColorAdapter.getColorName(selectedColorIndex);

                }

                backgroundColor = colorWithAlpha(Color.parseColor(colorCode), backgroundAlpha);
                setStickerBackground(backgroundColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shadowColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shadowColorList.setAdapter(selectableColorAdapter);
        shadowColorList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), (view, index) -> applyShadowSwatch(view, index)));
        setStickerBackground(backgroundColor);

        // The frame bar spans the screen width and starts at two thirds of it: 1080 gives 720.
        frameHorizontalSeekBar.setMax(screenWidth);
        frameHorizontalSeekBar.setProgress((int) (screenWidth / 1.5));
        frameHorizontalSeekBar.setOnSeekBarChangeListener(new FrameWidthSeekListener());

        // Categories from the database are cleared straight away, leaving loadStickerPacks to fill
        // the list.
        application.setStickerList(databaseHelper.getStickerCategories());
        application.setPaidStickerList(databaseHelper.getStickers("Design"));
        if (application.getStickerList() != null && application.getStickerList().size() > 0) {
            application.getStickerList().clear();
        }
        stickerColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerColorList.setAdapter(selectableColorAdapter);

        // Progress is set to 0 before the max of 255, and the listener is attached after both.
        stickerOpacitySeekBar.setProgress(0);
        stickerOpacitySeekBar.setMax(255);
        stickerOpacitySeekBar.setOnSeekBarChangeListener(new AlphaSeekListener());

        // Double taps on the empty hint open the text dialog as well.
        emptyHint.setOnTouchListener((view, event) -> onGestureTouch(view, event));

        LayerListCallback layerListCallback = new LayerListCallback();
        FontOrderCallback fontOrderCallback = new FontOrderCallback();
        layerListAdapter = new LayerListAdapter(this, layerItems, layerListCallback);
        DragSwipeCallback layerTouchCallback = new DragSwipeCallback(layerListAdapter);
        // Automatic drags and swipes are off; drags start only from the adapters' callbacks.
        layerTouchCallback.setLongPressDragEnabled(false);
        layerTouchCallback.setSwipeEnabled(false);
        layerTouchHelper = new ItemTouchHelper(layerTouchCallback);
        fontOrderAdapter = new FontOrderAdapter(this, idNamePairs, fontOrderCallback);
        DragSwipeCallback fontTouchCallback = new DragSwipeCallback(fontOrderAdapter);
        fontTouchCallback.setLongPressDragEnabled(false);
        fontTouchCallback.setSwipeEnabled(false);
        fontTouchHelper = new ItemTouchHelper(fontTouchCallback);
        layerListAdapter.notifyDataSetChanged();

        // The text alpha bar starts at 0, which means opaque text through 255 minus progress.
        textAlphaSeekBar.setMax(255);
        textAlphaSeekBar.setProgress(0);
        textAlphaSeekBar.setOnSeekBarChangeListener(new OpacitySeekListener());

        gpuImageView.setOnClickListener(new ActionClickListener());

        // The canvas size is read after the first layout pass.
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

        // The progress cover stays up until the posted loadRecentFile finishes.
        progressLayout.setVisibility(View.VISIBLE);

        // Posted, so the restore runs after onCreate has returned.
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

            // The layers dialog only opens when stickers exist; otherwise a toast asks for some.
            if (layerItems.size() > 0) {
                /*Hide Sticker control if any*/
                canvasFrame.invalidate();
                canvasFrame.postInvalidate();
                stickerColorDialog.setVisibility(View.GONE);

                hideVisibleViews(item.getActionView());

                showLayersDialog();

                isDialogShowing ^= true;

            } else {

                if (isDialogShowing) {
                    isDialogShowing = false;
                }

                showToast("Please add Text or Sticker.");
            }


            layerListAdapter.notifyDataSetChanged();
            if (layerItems.size() == 0) {
                emptyHint.setVisibility(View.VISIBLE);
            }

            return true;

        } else if (id == R.id.action_save) {
            boolean readyToProceed = true;
            // From API level Q saving needs no storage permission; older versions ask first with
            // request code 103.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Do not need storage permission anymore.
            } else if (!hasStoragePermission()) {
                readyToProceed = false;
            }

            if (readyToProceed) {

                // Panels close and sticker controls are hidden before the GPU image is saved and
                // the sticker layer is drawn into the result.
                hideVisibleViews(item.getActionView());

                hideEditPanels();
                saveGpuTempImage();
            } else {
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
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        long colorCount = databaseHelper.countColors();
        // With at most one colour stored, the loaded colours are written to the database together
        // with white, and every colour adapter is refreshed.
        if (colorCount <= 1) {
            databaseHelper.insertColors(colorItems);
            databaseHelper.insertColor(new ColorItem(0L, "#FFFFFF", 0, 1));
            selectableColorAdapter.notifyDataSetChanged();
            colorGridAdapter.notifyDataSetChanged();
            customColorAdapter.notifyDataSetChanged();
        }
        // Fonts are written to the database once, when the table is empty.
        long fontCount = databaseHelper.countFonts();
        if (fontCount == 0) {
            databaseHelper.insertFonts(idNamePairs);

        }

    }

    /**
     * Toggles one background source panel and highlights the button that opened it.
     * Sticker controls always close first.
     */
    public void showImageSourceTabs(View panel, View button) {
        this.stickerColorDialog.setVisibility(View.GONE);
        for (View groupPanel : this.imageSourcePanels) {
            // A panel is shown only when it is the one requested and currently hidden, so a second
            // tap on an open panel hides it.
            if (groupPanel != panel || panel.getVisibility() != View.GONE) {
                groupPanel.setVisibility(View.GONE);
            } else {
                groupPanel.setAnimation(this.animationA);
                groupPanel.setVisibility(View.VISIBLE);
                groupPanel.bringToFront();
            }
        }
        // The picker and the camera start only when the first argument itself is the gallery or
        // camera button. Passing a panel from imageSourcePanels never starts them.
        if ((panel instanceof AppCompatButton) && panel.getId() == R.id.buttonGallery) {
            openImagePicker();
        } else if ((panel instanceof AppCompatButton) && panel.getId() == R.id.buttonCamera) {
            openCamera();
        }
        // A button is highlighted only when it is the button argument and the panel is still visible
        // after the loop above. Closing a panel with a second tap leaves every button at
        // Color.TRANSPARENT.
        this.cameraButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonCamera || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.galleryButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonGallery || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.templateButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTemplate || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.colorButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonColor || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.gradientButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonGradient || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
    }

    /**
     * Toggles one effect panel and highlights its button. Unlike the sibling methods, it rebuilds
     * the chain from the cached levels once for each panel it hides.
     */
    public void showFilterTabs(View panel, View button) {
        this.stickerColorDialog.setVisibility(View.GONE);
        for (View groupPanel : this.effectViews) {
            if (groupPanel != panel) {
                applyFilters(false);
                groupPanel.setVisibility(View.GONE);
            } else if (panel.getVisibility() != View.GONE) {
                groupPanel.setVisibility(View.GONE);
            } else {
                groupPanel.setAnimation(this.animationA);
                groupPanel.setVisibility(View.VISIBLE);
                groupPanel.bringToFront();
            }
        }
        this.filterButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonFilter || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.brightnessButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonBrightness || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.contrastButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonContrast || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.vintageButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonVintage || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.hueButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonHue || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.saturationButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonSaturation || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.blurButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonBlur || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
    }

    /**
     * The arguments are the other way round from the sibling methods: the tab button comes first,
     * then the panel. Panels shown here are not brought to the front.
     */
    public void showEditTabs(View button, View panel) {
        this.stickerColorDialog.setVisibility(View.GONE);
        for (View groupPanel : this.editTabPanels) {
            if (groupPanel != panel || panel.getVisibility() != View.GONE) {
                groupPanel.setVisibility(View.GONE);
            } else {
                groupPanel.setAnimation(this.animationA);
                groupPanel.setVisibility(View.VISIBLE);
            }
        }

        // Only a tab button can be highlighted; any other view passed in leaves all four tabs
        // clear.
        this.tabBackgroundButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.tabBackground || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.tabTextButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.tabText || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.tabEffectsButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.tabEffects || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
        this.tabStickerButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.tabSticker || panel.getVisibility() != View.VISIBLE) ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryLight));
    }

    /**
     * Toggles one text option panel and highlights the button that opened it.
     */
    public void showTextOptions(View panel, View button) {
        this.stickerColorDialog.setVisibility(View.GONE);
        for (View groupPanel : this.textOptionPanels) {
            if (groupPanel != panel || panel.getVisibility() != View.GONE) {
                groupPanel.setVisibility(View.GONE);
            } else {
                groupPanel.setAnimation(this.animationA);
                groupPanel.setVisibility(View.VISIBLE);
                groupPanel.bringToFront();
            }
        }
        // Unselected option buttons return to the primary colour, not to transparent as in the
        // other groups.
        this.textFontButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTextFont || panel.getVisibility() != View.VISIBLE) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryLight));
        this.textSizeButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTextSize || panel.getVisibility() != View.VISIBLE) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryLight));
        this.textColorButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTextColor || panel.getVisibility() != View.VISIBLE) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryLight));
        this.textAlignmentButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTextAlignment || panel.getVisibility() != View.VISIBLE) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryLight));
        this.textCaptionButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTextCaption || panel.getVisibility() != View.VISIBLE) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryLight));
        this.textLineSpacingButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTextLineSpacing || panel.getVisibility() != View.VISIBLE) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryLight));
        this.textPaddingButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTextPadding || panel.getVisibility() != View.VISIBLE) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryLight));
        this.textShadowButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTextShadow || panel.getVisibility() != View.VISIBLE) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryLight));
        this.textShadowColorButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTextShadowColor || panel.getVisibility() != View.VISIBLE) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryLight));
        this.textBackgroundColorButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTextBackgroundColor || panel.getVisibility() != View.VISIBLE) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryLight));
        this.textFrameSizeButton.setBackgroundColor((!(button instanceof AppCompatButton) || button.getId() != R.id.buttonTextFrameSize || panel.getVisibility() != View.VISIBLE) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryLight));
    }

    /**
     * Writes the bundled default template and its thumbnail to the templates path, then loads the
     * template as the background.
     */
    private class TemplateLoadTask extends AsyncTaskBase<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            // The thumbnail is saved as "th_grunge1_23.jpg" next to the full image, following the
            // "th_" naming of the template list.
            Bitmap thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.th_grunge1_23);
            File file = new File(StorageHelper.getTemplatesPath(), "th_grunge1_23.jpg");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.grunge1_23);
            File imageFile = new File(StorageHelper.getTemplatesPath(), "grunge1_23.jpg");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Void voidValue) {
            super.onPostExecute(voidValue);
            backgroundPath = new File(StorageHelper.getTemplatesPath(), "grunge1_23.jpg").getAbsolutePath();
            gpuImageView.setImage(new File(backgroundPath));
            filterAdapter.setImagePath(backgroundPath);
            backgroundManager.setType(Constants.ContentType.TEMPLATE);
            backgroundManager.setText(backgroundPath);
        }
    }

    /**
     * Keeps layerItems and the sticker colour panel in step with image sticker events.
     */
    private class ImageStickerCallback implements StickerView.StickerListener {
        @Override
        public void onAttached(StickerView stickerView) {
            // Each attach appends a STICKER layer item holding the image path, so the new sticker
            // ends last in the layer list.
            MainActivity.this.layerItems.add(new StickerItem(stickerView.getId(), StickerItem.StickerItemType.STICKER, stickerView.getImagePath()));
            MainActivity.this.layerListAdapter.setStickers(MainActivity.this.layerItems);
            MainActivity.this.backgroundPickerDialog.setVisibility(View.GONE);
            MainActivity.this.stickerColorDialog.setVisibility(View.VISIBLE);
            MainActivity.this.stickerColorDialog.bringToFront();
            // The opacity bar mirrors the sticker, and its listener applies the value back to the
            // selected sticker.
            MainActivity.this.stickerOpacitySeekBar.setProgress(stickerView.getColorAlpha());
        }

        @Override
        public void onDoubleTap(StickerView stickerView) {
        }

        @Override
        public void onDelete(StickerView stickerView) {
            // A sticker unknown to the layer list is still handled; only the removal is skipped.
            StickerItem findItem = MainActivity.this.layerListAdapter.getStickerById(stickerView.getId());
            if (findItem != null) {
                MainActivity.this.layerListAdapter.removeSticker(findItem);
            }
            MainActivity.this.stickerColorDialog.setVisibility(View.GONE);
            MainActivity.this.backgroundPickerDialog.setVisibility(View.GONE);
            MainActivity.this.fontGridDialog.setVisibility(View.GONE);
            MainActivity.this.textSizeDialog.setVisibility(View.GONE);
            MainActivity.this.frameSizePanel.setVisibility(View.GONE);
            MainActivity.this.textColorDialog.setVisibility(View.GONE);
            MainActivity.this.textAlignmentDialog.setVisibility(View.GONE);
            MainActivity.this.captionPanel.setVisibility(View.GONE);
            MainActivity.this.lineSpaceDialog.setVisibility(View.GONE);
            MainActivity.this.textShadowDialog.setVisibility(View.GONE);
            MainActivity.this.shadowColorDialog.setVisibility(View.GONE);
            MainActivity.this.backgroundColorPanel.setVisibility(View.GONE);
            // The adapter's list is layerItems itself, so the removal above also counts for the
            // empty hint.
            MainActivity.this.layerListAdapter.notifyDataSetChanged();
            if (MainActivity.this.layerItems.size() == 0) {
                MainActivity.this.emptyHint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSingleTap(StickerView stickerView) {
            // A single tap selects this sticker after hideEditPanels has cleared both selections.
            MainActivity.this.hideEditPanels();
            MainActivity.this.selectedImageSticker = stickerView;
            MainActivity.this.backgroundPickerDialog.setVisibility(View.GONE);
            MainActivity.this.stickerColorDialog.setVisibility(View.VISIBLE);
            MainActivity.this.stickerColorDialog.bringToFront();
            MainActivity.this.stickerOpacitySeekBar.setProgress(stickerView.getColorAlpha());
            MainActivity.this.updateTabButtonBackgrounds();
        }
    }

    /**
     * Keeps layerItems, the text panels and the bars in step with text sticker events.
     */
    private class TextStickerCallback implements StickerTextView.StickerListener {
        @Override
        public void onSelected(StickerTextView sticker) {
            // Opens the edit dialog for the current selection, which need not be the sticker
            // passed in.
            if (MainActivity.this.selectedTextSticker != null) showTextInputDialog(false);
        }

        @Override
        public void onListenerSet(StickerTextView sticker) {

            // Adds a TEXT layer item holding the sticker's text; updateStickerText keeps it
            // current later.
            MainActivity.this.layerItems.add(new StickerItem(sticker.getId(), StickerItem.StickerItemType.TEXT, sticker.getStringText()));
            MainActivity.this.layerListAdapter.setStickers(MainActivity.this.layerItems);

            MainActivity.this.backgroundPickerDialog.setVisibility(View.GONE);
            MainActivity.this.textPickerDialog.setVisibility(View.VISIBLE);

        }

        @Override
        public void onEdited(StickerTextView sticker) {
            MainActivity.this.hideEditPanels();

            MainActivity.this.selectedTextSticker = sticker;
            MainActivity.this.backgroundPickerDialog.setVisibility(View.GONE);
            MainActivity.this.textPickerDialog.setVisibility(View.VISIBLE);


            updateTabButtonBackgrounds();


            // The bars follow the edited sticker; the frame bar listener ignores this change
            // because no user made it.
            frameHorizontalSeekBar.setProgress(sticker.getFrameWidth());

            // Inverse of updateStickerMargin: with 1080, a margin of 70 sets the size bar to 200,
            // and that bar's listener then sets the same margin again.
            final int maxProgress = screenWidth / 4;
            final int sizeProgress = maxProgress - sticker.getMarginSize();
            textSizeSeekBar.setProgress(sizeProgress);


        }

        @Override
        public void onRemoved(StickerTextView sticker) {
            StickerItem layerItem = MainActivity.this.layerListAdapter.getStickerById(sticker.getId());
            if (layerItem != null) MainActivity.this.layerListAdapter.removeSticker(layerItem);

            MainActivity.this.backgroundPickerDialog.setVisibility(View.GONE);
            MainActivity.this.textPickerDialog.setVisibility(View.GONE);
            MainActivity.this.fontGridDialog.setVisibility(View.GONE);

            MainActivity.this.textColorDialog.setVisibility(View.GONE);


            captionPanel.setVisibility(View.GONE);


            MainActivity.this.textShadowDialog.setVisibility(View.GONE);


            shadowColorDialog.setVisibility(View.GONE);


            MainActivity.this.backgroundColorPanel.setVisibility(View.GONE);


            lineSpaceDialog.setVisibility(View.GONE);

            MainActivity.this.textAlignmentDialog.setVisibility(View.GONE);

            MainActivity.this.frameSizePanel.setVisibility(View.GONE);


            MainActivity.this.textSizeDialog.setVisibility(View.GONE);

            MainActivity.this.layerListAdapter.notifyDataSetChanged();

            if (MainActivity.this.layerItems.size() == 0) MainActivity.this.emptyHint.setVisibility(View.VISIBLE);

        }

        @Override
        public void onWidthChanged(int width) {
            frameHorizontalSeekBar.setProgress(width);
        }


    }

    // Changes the line space every 50 ms while a line space button is held down.
    private class LineSpaceTouchListener implements View.OnTouchListener {
        /**
         * Non-null only while a button is held, so it also serves as the flag that a repeat is
         * running.
         */
        private Handler handler;
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(final View view, MotionEvent event) {

            // The direction is set on every event, so the runnable follows the last button
            // touched.
            MainActivity.this.increaseLineSpace = view.getId() != R.id.imageViewLineSpaceDecrease;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A second touch down while repeating is ignored, so each listener runs at
                    // most one repeat.
                    if (handler != null) return true;
                    handler = new Handler();
                    handler.postDelayed(lineSpaceRepeater, 50);
                    setStickerBackground(Color.parseColor("#33000000"));
                    break;

                case MotionEvent.ACTION_UP:
                    if (handler == null) return true;

                    handler.removeCallbacks(lineSpaceRepeater);
                    handler = null;
                    setStickerBackground(MainActivity.this.backgroundColor);
                    break;

            }
            // Returning false leaves the button's own touch handling in place.
            return false;
        }
        Runnable lineSpaceRepeater = new Runnable() {
            @Override
            public void run() {
                // The next run is scheduled before the checks, so the repeat keeps going, even
                // with no sticker selected, until the finger lifts.
                handler.postDelayed(this, 50);
                if (MainActivity.this.selectedTextSticker == null) return;

                float lineSpace  = MainActivity.this.selectedTextSticker.getLineSpace();
                // One step per tick: holding for one second changes the spacing by about 20.
                lineSpace = MainActivity.this.increaseLineSpace ? lineSpace + 1 : lineSpace - 1;
                setStickerLineSpace(lineSpace);
            }
        };

    }

    private class OpacitySeekListener extends SeekBarChangeAdapter {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);

            // Progress 0 gives 255 - 0, opaque text; 255 makes the text fully transparent.
            MainActivity.this.selectedAlpha = 255 - progress;

            MainActivity.this.selectedColor = MainActivity.this.colorWithAlpha(MainActivity.this.selectedColor, MainActivity.this.selectedAlpha);

            setStickerColor(selectedColor);
        }
    }

    private class FontOrderCallback implements StickerActionListener {
        @Override
        public void onStickerAction(RecyclerView.ViewHolder viewHolder, int position, String value) {

        }

        @Override
        public void onStickerSelected(StickerItem item) {

        }

        @Override
        public void onStickerClick(RecyclerView.ViewHolder viewHolder, int position) {
            // A tap on a drag handle starts the drag, since long-press drag is off.
            fontTouchHelper.startDrag(viewHolder);
        }
    }

    /**
     * Connects layer list actions to the canvas views.
     */
    private class LayerListCallback implements StickerActionListener {
        @Override
        public void onStickerAction(RecyclerView.ViewHolder viewHolder, int position, String value) {
            try {
                if (MainActivity.this.layerListAdapter.getItemCount() == 0) emptyHint.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStickerSelected(StickerItem item) {

            // Removes the canvas view whose id matches the layer item, and stops at the first
            // match.
            for (int i = 0; i < stickerLayer.getChildCount(); i++) {
                if (stickerLayer.getChildAt(i) instanceof StickerTextView) {
                    StickerTextView textView = (StickerTextView) stickerLayer.getChildAt(i);
                    if (textView.getId() == item.getIndex()) {
                        textView.removeSticker(stickerLayer.getChildAt(i));
                        break;
                    }
                } else if (stickerLayer.getChildAt(i) instanceof StickerView) {
                    StickerView stickerView = (StickerView) stickerLayer.getChildAt(i);
                    if (stickerView.getId() == item.getIndex()) {
                        stickerView.removeFromParent();
                        break;
                    }
                }

            }
        }

        @Override
        public void onStickerClick(RecyclerView.ViewHolder viewHolder, int position) {
            layerTouchHelper.startDrag(viewHolder);
        }
    }

    private class CustomColourCallback implements TextStyler.ColourCallback {
        @Override
        public void onColourEntered(String value) {

            // value arrives without "#": "FF8800" is stored as "#FF8800". Duplicates are only
            // checked against the custom list.
            boolean isAlreadyExist = false;
            for (ColorItem colorItem : MainActivity.this.customColors) {
                if (colorItem.getColorCode().equals("#" + value)) {
                    isAlreadyExist = true;
                    break;
                }
            }

            if (isAlreadyExist) {
                MainActivity.this.showToast("Colour already in list!");
                return;
            }

            // The database id is reused for both new list entries, so a later delete matches the
            // stored row.
            long id = MainActivity.this.databaseHelper.insertColor(new ColorItem(0, "#" + value, 1, 0));

            MainActivity.this.colorItems.add(0, new ColorItem(id, "#" + value, 1, 0));
            MainActivity.this.customColors.add(0, new ColorItem(id, "#" + value, 1, 0));

            MainActivity.this.selectableColorAdapter.notifyDataSetChanged();
            MainActivity.this.colorGridAdapter.notifyDataSetChanged();
            MainActivity.this.customColorAdapter.notifyDataSetChanged();

            // Every colour strip scrolls to its start, where the new colour now sits.
            MainActivity.this.colorPickerList.smoothScrollToPosition(0);
            MainActivity.this.shadowColorList.smoothScrollToPosition(0);
            MainActivity.this.stickerColorList.smoothScrollToPosition(0);
            MainActivity.this.textBackgroundColorList.smoothScrollToPosition(0);

            if (MainActivity.this.customColorDialog != null) {
                RecyclerView recyclerCustomColor = MainActivity.this.customColorDialog.findViewById(R.id.recycleViewCustomColorList);
                AppCompatTextView textNoColor = MainActivity.this.customColorDialog.findViewById(R.id.textView_no_colour);
                textNoColor.setVisibility((MainActivity.this.customColorAdapter.getItemCount() > 0) ? View.GONE : View.VISIBLE);
                recyclerCustomColor.setVisibility((MainActivity.this.customColorAdapter.getItemCount() > 0) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Combines the saved GPU_Temp.png with a drawing of stickerLayer and saves the result through
     * ImageSaver.
     */
    private class SaveImageTask extends AsyncTaskBase<Void, Void, Uri> {
        private Bitmap sourceBitmap = null;
        private Bitmap overlayBitmap = null;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            bottomBar.setVisibility(View.GONE);
            textPickerDialog.setVisibility(View.GONE);
            MainActivity.this.effectsDialog.setVisibility(View.GONE);
            backgroundPickerDialog.setVisibility(View.GONE);

            // The overlay has the pixel size of the rendered background; stickerLayer is drawn at
            // its own size into it, from the top left corner.
            sourceBitmap = BitmapFactory.decodeFile(cacheDirPath + "/GPU_Temp.png");
            overlayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(overlayBitmap);
            stickerLayer.draw(canvas);
        }

        @Override
        public Uri doInBackground(Void... params) {
            try {
                // Background first, stickers on top.
                Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                canvas.drawBitmap(overlayBitmap, 0, 0, null);

                // File name: the app name, an underscore and the current time in milliseconds,
                // ending in ".png".
                final String fileName = MainActivity.this.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".png";

                return ImageSaver.saveBitmap(MainActivity.this, result, MainActivity.this.getString(R.string.app_name), fileName);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Uri result) {
            super.onPostExecute(result);

            // Without a saved result no preview opens.
            if (result != null) {
                progressLayout.bringToFront();
                progressLayout.setVisibility(View.GONE);


                try {
                    Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                    // The preview gets the purchase flag and the saved image URI as text.
                    intent.putExtra("is_ads_purchased", adsPurchased);
                    intent.putExtra("image_path", result.toString());

                    previewLauncher.launch(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //  ------------- Purchase events ------------------

    private class BillingCallback implements BillingListener {
        @Override
        public void onBillingResponse(int code) {
            // Once billing is connected, both prices and owned purchases are requested.
            if (code == BillingClient.BillingResponseCode.OK) {
                MainActivity.this.billingManager.querySkuDetails();
                MainActivity.this.billingManager.queryPurchases();
            }
        }

        @Override
        public void onSkuDetailsResult(List<String> skuList, String BillingType, boolean isSuccessfull) {

        }

        @Override
        public void onPurchaseError(String message) {

        }

        @Override
        public void onSkuDetailsReceived(List<? extends com.android.billingclient.api.SkuDetails> skuDetailsList, boolean isPurchaseComplete) {

            if (skuDetailsList != null) {
                for (final com.android.billingclient.api.SkuDetails purchase : skuDetailsList) {

                    // Prices are stored on the application: the first product id's price, the
                    // second's, and the remove-watermark key's.
                    if (purchase.getSku().equals(MainActivity.this.application.getProductIds()[0])) {
                        MainActivity.this.application.setCurrentSticker(purchase.getPrice());
                    }

                    if (purchase.getSku().equals(MainActivity.this.application.getProductIds()[1])) {
                        MainActivity.this.application.setCurrentTemplate(purchase.getPrice());
                    }

                    if (purchase.getSku().equals(MainActivity.this.application.getRemoveWatermarkKey())) {
                        MainActivity.this.application.resetSelection(purchase.getPrice());
                    }

                }
            }
        }

        @Override
        public void onPurchasesOwned(ArrayList<String> skuList) {

            // Owned SKUs are added to the sticker names once each; the unlock checks look them up
            // there.
            for (final String sku : skuList) {
                if (!MainActivity.this.application.getStickerNames().contains(sku)) {
                    MainActivity.this.application.addStickerName(sku);
                }


                MainActivity.this.adsPurchased = sku.contains(MainActivity.this.application.getRemoveWatermarkKey());
                PurchasePrefs.setAdsPurchased(getApplicationContext(), adsPurchased);// Sharedpref


                MainActivity.this.adsRemovedPurchased = sku.contains(MainActivity.this.application.getProductIds()[0]);
                PurchasePrefs.setAllStickersPurchased(getApplicationContext(), adsRemovedPurchased); // Sharedpref


            }

            if (MainActivity.this.stickerListAdapter != null) {
                MainActivity.this.stickerListAdapter.refreshLockState();
            }

            // With the sticker dialog built, the buy strip hides when the open pack is owned, and
            // the download strip then shows.
            if (downloadDialog != null) {
                downloadDialog.findViewById(R.id.button_buy_view).setVisibility(skuList.contains(MainActivity.this.stickerListAdapter.getSticker(MainActivity.this.selectedStickerPackIndex).getIconUrl()) ? View.GONE : View.VISIBLE);
                if (MainActivity.this.downloadDialog.findViewById(R.id.button_buy_view).getVisibility() == View.GONE) {
                    MainActivity.this.downloadDialog.findViewById(R.id.layout_download_sticker).setVisibility(View.VISIBLE);
                }
            }

            // Only a restore started from the drawer shows the confirmation toast.
            if (MainActivity.this.isSaving) {
                MainActivity.this.isSaving = false;
                runOnUiThread(() -> showRestoreMessage());
            }
        }

        private void showRestoreMessage() {
            MainActivity.this.showToast("In-App purchase successfully restored.");
        }

        /**
         * Pending purchases are treated like owned ones for unlocking.
         */
        @Override
        public void onPurchasesPending(ArrayList<String> skuList) {
            for (final String sku : skuList) {
                if (!MainActivity.this.application.getStickerNames().contains(sku)) {
                    MainActivity.this.application.addStickerName(sku);
                }
            }

            // Each flag is true when the list contains the remove-watermark key or the first
            // product id.
            MainActivity.this.adsPurchased = skuList.contains(MainActivity.this.application.getRemoveWatermarkKey());
            PurchasePrefs.setAdsPurchased(getApplicationContext(), adsPurchased); // Sharedpref


            MainActivity.this.adsRemovedPurchased = skuList.contains(MainActivity.this.application.getProductIds()[0]);
            PurchasePrefs.setAllStickersPurchased(getApplicationContext(), adsRemovedPurchased); // Sharedpref


            if (MainActivity.this.stickerListAdapter != null) {
                MainActivity.this.stickerListAdapter.refreshLockState();
            }

            if (MainActivity.this.downloadDialog != null) {
                MainActivity.this.downloadDialog.findViewById(R.id.button_buy_view).setVisibility(skuList.contains(MainActivity.this.stickerListAdapter.getSticker(MainActivity.this.selectedStickerPackIndex).getIconUrl()) ? View.GONE : View.VISIBLE);
                if (MainActivity.this.downloadDialog.findViewById(R.id.button_buy_view).getVisibility() == View.GONE) {
                    MainActivity.this.downloadDialog.findViewById(R.id.layout_download_sticker).setVisibility(View.VISIBLE);
                }
            }


        }

        @Override
        public void onFailure(Exception e) {

        }

    }
}
