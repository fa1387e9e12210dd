package com.privevel.textcandy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.ColorGridAdapter;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.FontOrderAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.LayerAdapter;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.StickerAdapter;
import com.privevel.textcandy.adapter.StickerPackAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.billing.BillingManager;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuBlendFilter;
import com.privevel.textcandy.gpu.GpuBlurFilter;
import com.privevel.textcandy.gpu.GpuBrightnessFilter;
import com.privevel.textcandy.gpu.GpuColorBalanceFilter;
import com.privevel.textcandy.gpu.GpuContrastFilter;
import com.privevel.textcandy.gpu.GpuEmbossFilter;
import com.privevel.textcandy.gpu.GpuExposureFilter;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.gpu.GpuGammaFilter;
import com.privevel.textcandy.gpu.GpuGrayscaleFilter;
import com.privevel.textcandy.gpu.GpuHighlightShadowFilter;
import com.privevel.textcandy.gpu.GpuHueFilter;
import com.privevel.textcandy.gpu.GpuImageFilter;
import com.privevel.textcandy.gpu.GpuLookupFilter;
import com.privevel.textcandy.gpu.GpuSaturationFilter;
import com.privevel.textcandy.gpu.GpuSepiaFilter;
import com.privevel.textcandy.gpu.GpuSharpenFilter;
import com.privevel.textcandy.gpu.GpuToneCurveFilter;
import com.privevel.textcandy.gpu.GpuVignetteFilter;
import com.privevel.textcandy.gpu.GpuWhiteBalanceFilter;
import com.privevel.textcandy.helper.ImageFileHelper;
import com.privevel.textcandy.listener.ItemCallback;
import com.privevel.textcandy.model.ColorItem;
import com.privevel.textcandy.model.IdNamePair;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.stickerview.StickerItem;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.utility.AppDatabaseHelper;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AssetStore;
import com.privevel.textcandy.utility.FileHelper;
import com.privevel.textcandy.utility.PreferenceHelper;
import com.privevel.textcandy.utility.SeekBarChangeAdapter;
import com.privevel.textcandy.utility.StorageHelper;
import com.privevel.textcandy.views.TextStyler;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Editor screen that owns the canvas, the sticker layers, the GPU filter chain, the dialogs and
 * the download state, and serves as the listener for its adapters, navigation, permissions and
 * filter events.
 */
public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, SelectableColorAdapter.OnSelectableColorListener,
        TemplateAdapter.OnTemplateClickListener, CustomColorAdapter.OnCustomColorDeleteListener,
        GradientAdapter.OnColorClickListener, FilterAdapter.OnFilterClickListener,
        FontListAdapter.OnFontClickListener, EasyPermissions.PermissionCallbacks,
        GpuFilterEvents.GpuImageSetListener {

    /**
     * Frame width follows only user drags, so setting the progress from code does not resize the
     * sticker's frame. The background is dimmed while dragging and restored on release.
     */
    private class FrameWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && textSticker != null) {
                textSticker.setFrameWidth(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dim the frame while the width is being dragged
            setStickerBackground(Color.parseColor("#33000000"));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Restores to frameColor, so frameColor must already hold the sticker's current frame
            // color when a drag starts, or releasing the bar replaces it.
            setStickerBackground(frameColor);
        }
    }

    /**
     * A double tap on the canvas opens the text input dialog with true. Returning true marks the
     * gesture as consumed.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            showTextInputDialog(true);
            return true;
        }
    }

    /**
     * Hides the visible views on touch-down before the detector sees the event. It always returns
     * true because a view that declines ACTION_DOWN gets none of the later events, and the
     * detector needs them to recognise a double tap.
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

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            handleBackClick();
        }
    }

    /**
     * Runs once: onGlobalLayout fires on every layout pass, and updateImageLayout can cause
     * another pass. The measured size is only valid after the first layout, so the canvas
     * dimensions are read here rather than in setup.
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
     * Only dragging is handled for the layer list. Text edits and selections from the list are
     * ignored here.
     */
    private class StickerItemCallback implements ItemCallback {
        @Override
        public void onItemTextChanged(RecyclerView.ViewHolder holder, int position, String text) {}

        @Override
        public void onItemSelected(StickerItem sticker) {}

        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder, int position) {
            // Starts the reorder drag from the holder's handle instead of waiting for a long
            // press.
            layerTouchHelper.startDrag(holder);
        }
    }

    /**
     * Unlike the frame width listener, alpha is applied whether or not the change came from the
     * user. So setting the bar from code also updates the image sticker.
     */
    private class AlphaSeekListener extends SeekBarChangeAdapter {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            if (imageSticker != null) {
                imageSticker.setAlpha(progress);
            }
        }
    }
    private LinearLayout tabPanel3;
    private AppCompatButton toolButton15;
    private AppCompatImageView iconView10;
    private GpuColorBalanceFilter colorBalanceFilter;
    private LinearLayout optionPanel1;
    private AppCompatButton toolButton16;
    private AppCompatImageView iconView11;
    private GpuEmbossFilter embossFilter;
    private LinearLayout optionPanel2;
    private AppCompatButton toolButton17;
    private AppCompatImageView iconView12;
    private GpuBlendFilter blendFilter;
    private LinearLayout optionPanel3;
    private AppCompatButton toolButton18;
    private AppCompatImageView iconView13;
    private int adjustValue1;
    private LinearLayout optionPanel4;
    private AppCompatButton toolButton19;
    private AppCompatImageView iconView14;
    private int adjustValue2;
    private LinearLayout optionPanel5;
    private AppCompatButton toolButton20;
    private TemplateAdapter templateAdapter;
    private int adjustValue3;
    private LinearLayout optionPanel6;
    private AppCompatButton toolButton21;
    private int adjustValue4;
    private Animation shakeAnimation;
    private LinearLayout optionPanel7;
    private AppCompatButton toolButton22;
    private RecyclerView recyclerView1;
    private int adjustValue5;
    private LinearLayout optionPanel8;
    private AppCompatButton toolButton23;
    private RecyclerView recyclerView2;
    private int adjustValue6;
    private LinearLayout optionPanel9;
    private AppCompatButton toolButton24;
    private RecyclerView recyclerView3;
    private int adjustValue7;
    private LinearLayout optionPanel10;
    private AppCompatButton toolButton25;
    private AppCompatSeekBar seekBar7;
    private LinearLayout optionPanel11;
    private AppCompatButton toolButton26;
    private AppCompatSeekBar seekBar8;
    private LinearLayout optionPanel12;
    private AppCompatButton toolButton27;
    private AppCompatSeekBar seekBar9;
    private GpuLookupFilter lookupFilter;
    private LinearLayout optionPanel13;
    private AppCompatButton toolButton28;
    private AppCompatSeekBar seekBar10;
    private NavigationView navigationView;
    private LinearLayout optionPanel14;
    private AppCompatButton toolButton29;
    private AppCompatSeekBar seekBar11;
    private LinearLayout progressLayout;
    private LinearLayout optionPanel15;
    private AppCompatButton toolButton30;
    private AppCompatSeekBar seekBar12;
    private AppCompatTextView titleTextView;
    private String currentImagePath;
    private LinearLayout optionPanel16;
    private AppCompatButton toolButton31;
    private AppCompatSeekBar seekBar13;
    private RecyclerView recyclerView4;
    private LinearLayout optionPanel17;
    private AppCompatButton toolButton32;
    private AppCompatSeekBar seekBar14;
    private RecyclerView recyclerView5;
    private LinearLayout optionPanel18;
    private AppCompatButton toolButton33;
    private AppCompatSeekBar seekBar15;
    private RecyclerView fontRecyclerView;
    private int downloadId;
    private LinearLayout optionPanel19;
    private AppCompatSeekBar seekBar1;
    private AppCompatSeekBar seekBar16;
    private RecyclerView recyclerView6;
    private LinearLayout optionPanel20;
    private AppCompatSeekBar seekBar2;
    private AppCompatSeekBar seekBar17;
    private RecyclerView recyclerView7;
    private ImageFileHelper imageFileHelper;
    private LinearLayout optionPanel21;
    private AppCompatSeekBar seekBar3;
    private AppCompatSeekBar seekBar18;
    private RecyclerView recyclerView8;
    private GestureDetector gestureDetector;
    private ArrayList<LinearLayout> panelList;
    private AppCompatSeekBar seekBar4;
    private AppCompatSeekBar seekBar19;
    private FontListAdapter fontListAdapter;
    private BillingManager billingManager;
    private ArrayList<Long> downloadIds;
    private AppCompatSeekBar seekBar5;
    private AppCompatSeekBar seekBar20;
    private FontOrderAdapter fontOrderAdapter;
    private ArrayList<ColorItem> colorItems;
    private AppCompatSeekBar seekBar6;
    private AppCompatSeekBar seekBar21;
    private ArrayList<ColorItem> backgroundColorItems;
    private int settingValue1;
    private AppCompatSeekBar seekBar22;
    private ArrayList<IdNamePair> idNamePairs;
    private int settingValue2;
    private AssetStore assetStore;
    private boolean isPanelOpen;
    private ArrayList<TextureItem> textureItems;
    private int settingValue3;
    private SelectableColorAdapter selectableColorAdapter;
    private int storedValue1;
    private ArrayList<View> effectViews;
    private int settingValue4;
    private ColorGridAdapter colorGridAdapter;
    private int storedValue2;
    private ArrayList<View> layerViews;
    private int settingValue5;
    private CustomColorAdapter customColorAdapter;
    private int storedValue3;
    private ArrayList<View> colourViews;
    private int settingValue6;
    private GradientAdapter gradientAdapter;
    private int storedValue4;
    private ArrayList<String> downloadingFileNames;
    private int settingValue7;
    private float storedFactor1;
    private int settingValue8;
    private RelativeLayout stickerLayer;
    private float storedFactor2;
    private AppDatabaseHelper databaseHelper;
    private FilterAdapter filterAdapter;
    private int settingValue9;
    private StickerTextView textSticker;
    private float storedFactor3;
    private FileHelper fileHelper;
    private AppCompatButton tabButton1;
    private int settingValue10;
    private StickerView imageSticker;
    private int storedValue5;
    private StorageHelper storageHelper;
    private AppCompatButton tabButton2;
    private int settingValue11;
    private int frameColor;
    private DrawerLayout drawerLayout;
    private AppCompatButton tabButton3;
    private int settingValue12;
    private Toolbar toolbar;
    private AppCompatButton tabButton4;
    private float settingFactor1;
    private GPUImageView gpuImageView;
    private List<View> buttonList;
    private AppCompatButton toolButton1;
    private float settingFactor2;
    private GpuBrightnessFilter brightnessFilter;
    private ApplicationClass application;
    private AppCompatButton toolButton2;
    private float settingFactor3;
    private GpuContrastFilter contrastFilter;
    private FrameLayout canvasFrame;
    private AppCompatButton toolButton3;
    private float settingFactor4;
    private GpuSaturationFilter saturationFilter;
    private FrameLayout canvasContainer;
    private AppCompatButton toolButton4;
    private float settingFactor5;
    private GpuExposureFilter exposureFilter;
    private LinearLayout tabPanel4;
    private RelativeLayout canvasLayout;
    private AppCompatButton toolButton5;
    private float settingFactor6;
    private GpuHueFilter hueFilter;
    private String selectedFontName;
    private float canvasWidth;
    private AppCompatButton toolButton6;
    private AppCompatImageView iconView1;
    private GpuSharpenFilter sharpenFilter;
    private LayerAdapter layerAdapter;
    private float canvasHeight;
    private AppCompatButton toolButton7;
    private AppCompatImageView iconView2;
    private GpuVignetteFilter vignetteFilter;
    private ItemTouchHelper fontTouchHelper;
    private PreferenceHelper preferenceHelper;
    private AppCompatButton toolButton8;
    private AppCompatImageView iconView3;
    private GpuHighlightShadowFilter highlightShadowFilter;
    private ItemTouchHelper layerTouchHelper;
    private HorizontalScrollView toolScroller;
    private AppCompatButton toolButton9;
    private AppCompatImageView iconView4;
    private GpuWhiteBalanceFilter whiteBalanceFilter;
    private HorizontalScrollView adjustScrollView;
    private AppCompatButton toolButton10;
    private AppCompatImageView iconView5;
    private GpuGammaFilter gammaFilter;
    private HorizontalScrollView effectsScroll;
    private AppCompatButton toolButton11;
    private AppCompatImageView iconView6;
    private GpuSepiaFilter sepiaFilter;
    private LinearLayout toolPanel;
    private AppCompatButton toolButton12;
    private AppCompatImageView iconView7;
    private GpuGrayscaleFilter grayscaleFilter;
    private LinearLayout tabPanel1;
    private AppCompatButton toolButton13;
    private AppCompatImageView iconView8;
    private GpuToneCurveFilter toneCurveFilter;
    private LinearLayout tabPanel2;
    private AppCompatButton toolButton14;
    private AppCompatImageView iconView9;
    private GpuBlurFilter blurFilter;
    private int displayMode = 2;
    private DownloadManager downloadManager = null;
    private int currentTabIndex = 0;
    private final ArrayList<StickerItem> layerItems = new ArrayList<>();
    private int activeIndex = 0;
    private boolean adjustmentsChanged = false;
    private boolean isEditing = false;
    /**
     * -1 means no filter is selected. resetEditState returns it to this value.
     */
    private int selectedFilterIndex = -1;
    private boolean hasFilterSelection = false;
    /**
     * The default text color is a near-black gray, and the alpha 255 is fully opaque.
     */
    private int selectedColor = Color.rgb(26, 26, 26);
    private int selectedAlpha = 255;
    private StickerPackAdapter stickerPackAdapter = null;
    private StickerAdapter stickerAdapter = null;
    private boolean isDownloading = false;
    private String stickerPackName = null;
    /**
     * Stays -1 until a sticker pack is chosen. saveSelectedSticker uses it directly as an adapter
     * index.
     */
    private int selectedStickerPackIndex = -1;
    private Dialog textInputDialog = null;
    private boolean isDialogShowing = false;
    private boolean isTemplateMode = false;
    private Dialog downloadDialog = null;
    private Dialog exitDialog = null;
    private Dialog colorDialog = null;
    private Dialog fontDialog = null;
    private Animation panelEnterAnimation = null;
    private Animation exitAnimation = null;
    private Animation panelExitAnimation = null;
    private Animation enterAnimation = null;
    private Animation fadeAnimation = null;
    private TextStyler textStyler = null;
    private boolean isSaving = false;
    private String cacheDirPath = null;
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    private File cameraImageFile = null;
    private int selectedLayerPosition = -1;
    boolean isRestoring = false;
    private String downloadState = "";
    /**
     * Result launchers are registered as field initializers because registration must happen
     * before the activity is started.
     */
    ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(result));
    ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onGalleryResult(result));
    ActivityResultLauncher<Intent> fontLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onFontPicked(result));
    // Drops finished sticker downloads from the pending lists
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // Defaults to 0 when the broadcast carries no id.
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                // Only downloads this activity queued are handled. The primitive id is boxed to
                // Long for the lookup.
                if (downloadIds.contains(completedId)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(completedId);
                    Cursor cursor = downloadManager.query(query);
                    // Downloads that failed or are not found stay in both pending lists.
                    if (cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL
                            == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        // The file name taken from the local URI is the key stored in
                        // downloadingFileNames.
                        Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        File file = new File(uri.getPath());
                        // Boxed explicitly so the value-based remove(Object) runs, not the
                        // index-based remove(int).
                        downloadIds.remove(Long.valueOf(completedId));
                        downloadingFileNames.remove(file.getName());
                    }
                    // The cursor is closed whether or not the download succeeded.
                    cursor.close();
                }
            }
        }
    };
    ActivityResultLauncher<Intent> quoteLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onQuoteResult(result));

    /**
     * The dialog parameter is ignored and textInputDialog is always the one adjusted, so it must
     * be non-null here. The keyboard starts hidden.
     */
    private void setDialogSoftInputMode(DialogInterface dialogInterface) {
        textInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    // Highlights the tab button whose panel is currently shown
    private void updateTabButtonBackgrounds() {
        // 0 is a fully transparent color, which clears the highlight on tabs whose panel is
        // hidden.
        tabButton1.setBackgroundColor(tabPanel1.getVisibility() == View.VISIBLE
                ? getResources().getColor(R.color.colorPrimaryLight) : 0);
        tabButton2.setBackgroundColor(tabPanel2.getVisibility() == View.VISIBLE
                ? getResources().getColor(R.color.colorPrimaryLight) : 0);
        tabButton3.setBackgroundColor(tabPanel3.getVisibility() == View.VISIBLE
                ? getResources().getColor(R.color.colorPrimaryLight) : 0);
        tabButton4.setBackgroundColor(tabPanel4.getVisibility() == View.VISIBLE
                ? getResources().getColor(R.color.colorPrimaryLight) : 0);
    }

    /**
     * A picked quote replaces the dialog's text only while the text input dialog is still showing.
     * Otherwise the result is dropped.
     */
    private void onQuoteResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().hasExtra("quote")) {
            Dialog dialog = this.textInputDialog;
            if (dialog != null && dialog.isShowing()) {
                String quote = result.getData().getStringExtra("quote");
                EditText editText = (AppCompatEditText) this.textInputDialog.findViewById(R.id.editTextDialog);
                editText.setText(quote);
                editText.requestFocus();
            }
        }
    }

    private void showTextStyler(View view) {
        textStyler.show();
    }

    private void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" rather than failing.
        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
    }

    private void refreshFontLists() {
        fontOrderAdapter.notifyDataSetChanged();
        fontListAdapter.notifyDataSetChanged();
    }

    /**
     * Flips edit mode, then derives every widget state from the new value. In edit mode the close
     * and add icons hide, the edit icon becomes a done icon, and the title reads "Delete Color",
     * indented by the horizontal margin.
     */
    private void toggleColorEditMode(AppCompatImageView closeIcon, AppCompatImageView editIcon,
            AppCompatImageView addIcon, AppCompatTextView titleView, SpannableStringBuilder title, View view) {
        CustomColorAdapter adapter = this.customColorAdapter;
        adapter.setEditable(!adapter.isEditable());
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
     * The picker opens only once storage permission is held. Otherwise permission is requested
     * with code 101 and the permission callbacks handle the answer. From Q onward
     * READ_EXTERNAL_STORAGE is requested; below Q, WRITE_EXTERNAL_STORAGE is requested together
     * with READ.
     */
    private void openImagePicker() {
        if (hasStoragePermission()) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryLauncher.launch(Intent.createChooser(intent, getString(R.string.label_select_picture)));
        } else {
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
     * Starts the billing purchase flow and passes the given URL to it.
     */
    private void saveFile(String fileUrl) {
        billingManager.launchPurchaseFlow(this, fileUrl);
    }

    /**
     * Returns the download dialog to its start state: progress reset and hidden, button and layout
     * shown, state text cleared, the main layout animated out and the coordinator layout animated
     * back in. isDownloading is cleared last.
     */
    private void hideDownloadDialog(LinearLayout progressLayout, AppCompatButton button, RelativeLayout relativeLayout,
            CoordinatorLayout coordinatorLayout, RelativeLayout relativeLayoutMain, DialogInterface dialogInterface, int which) {
        f.c.a.r.d().h(downloadId);
        progressLayout.setVisibility(View.INVISIBLE);
        button.setVisibility(View.VISIBLE);
        relativeLayout.setVisibility(View.VISIBLE);
        ((ProgressBar) downloadDialog.findViewById(R.id.progressBar_donwload)).setProgress(0);
        downloadState = "";
        coordinatorLayout.setAnimation(enterAnimation);
        enterAnimation.start();
        coordinatorLayout.setVisibility(View.VISIBLE);
        relativeLayoutMain.setAnimation(exitAnimation);
        exitAnimation.start();
        relativeLayoutMain.setVisibility(View.GONE);
        isDownloading = false;
    }

    /**
     * While colors are in edit mode, the first close only leaves edit mode. The dialog is
     * dismissed only when edit mode is already off.
     */
    private void closeColorEditor(AppCompatImageView editIcon, AppCompatImageView addIcon, AppCompatTextView titleView,
            SpannableStringBuilder title, View view) {
        if (!customColorAdapter.isEditable()) {
            colorDialog.dismiss();
            return;
        }
        editIcon.setImageResource(R.drawable.ic_edit_white);
        addIcon.setVisibility(View.VISIBLE);
        customColorAdapter.setEditable(false);
        customColorAdapter.notifyDataSetChanged();
        titleView.setText(title, TextView.BufferType.SPANNABLE);
    }

    /**
     * The flag is set before the purchase query so it is already true when the purchase results
     * come back.
     */
    private void beginSaving() {
        isSaving = true;
        billingManager.queryPurchases();
    }

    /**
     * Resets the color editor when the dialog closes, so the next open starts outside edit mode
     * with no title padding.
     */
    private void closeDialog(AppCompatImageView editIcon, AppCompatImageView addIcon, AppCompatTextView titleView,
            SpannableStringBuilder title, AppCompatImageView closeIcon, DialogInterface dialogInterface) {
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
        // Truncates toward zero. For example, value -50 in [-100, 100] gives 50 * 100 / 200 = 25.
        // Values outside the range give results below 0 or above 100. With max == min the float
        // division yields Infinity, cast to Integer.MAX_VALUE, or NaN, cast to 0.
        return (int) ((value - min) * 100.0F / (max - min));
    }

    /**
     * Downloads the selected pack: the URL is the sticker base string plus stickerPackName plus
     * ".zip", saved under the same name in the sticker directory. The returned id is kept so
     * hideDownloadDialog can pass it on. The progress bar is zeroed before the task starts.
     */
    private void confirmDownload(AppCompatButton button, LinearLayout progressLayout, DialogInterface dialogInterface, int which) {
        String url = getResources().getString(R.string.sticker) + stickerPackName + ".zip";
        String absolutePath = new File(AssetStore.getStickerDirectory(getApplicationContext()), stickerPackName + ".zip")
                .getAbsolutePath();
        ((ProgressBar) downloadDialog.findViewById(R.id.progressBar_donwload)).setProgress(0);
        button.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        downloadState = "Running";
        downloadId = createDownloadTask(url, absolutePath).start();
    }

    /**
     * Keeps the layer list text in step with the sticker. This needs layerAdapter to hold an item
     * with the sticker's id.
     */
    private void updateStickerText(String text) {
        StickerTextView sticker = this.textSticker;
        if (sticker != null) {
            sticker.setStringText(text);
            layerAdapter.getItemById(this.textSticker.getId()).setText(text);
            layerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refused while the font order list is in edit mode. Fonts are loaded from the assets "fonts/"
     * folder. On any exception the trace is printed and the font dialog stays open.
     */
    private void applyFont(View view, int position) {
        if (!fontOrderAdapter.isEditMode()) {
            try {
                fontRecyclerView.s1(position);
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
     * and the controls are rebuilt around a plain GpuImageFilter with index -1.
     */
    private void resetEditState() {
        selectedFilterIndex = -1;
        hasFilterSelection = false;
        adjustmentsChanged = false;
        clearFilterSelection();
        resetAdjustmentSeekBars();
        applyFilters(false);
        updateEditorControls(new GpuImageFilter(), selectedFilterIndex);
    }

    private void saveGpuTempImage() {
        // The temporary file has a fixed name in the cache directory and is overwritten by every
        // save.
        gpuImageView.saveImage(cacheDirPath + "/GPU_Temp.png", new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onSaved(String path) {
                // The save task starts only after the GPU image has been written to the temporary
                // file.
                new SaveImageTask().execute(new Void[0]);
            }

            @Override
            public void onSaveStarted() {
                progressLayout.setVisibility(View.VISIBLE);
                // Brought to front so the progress overlay sits above the canvas while saving.
                progressLayout.bringToFront();
            }
        });
    }

    /**
     * Expects selectedStickerPackIndex to point at a pack in the adapter.
     */
    private void saveSelectedSticker(DialogInterface dialogInterface, int which) {
        saveFile(stickerPackAdapter.getItem(selectedStickerPackIndex).getUrl());
    }

    private void onAddClicked(View view) {
        showToast("add");
    }
}
