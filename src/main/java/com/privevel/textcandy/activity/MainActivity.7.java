package com.privevel.textcandy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.FontOrderAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.RecyclerTouchListener;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.StickerAdapter;
import com.privevel.textcandy.adapter.StickerAdapter2;
import com.privevel.textcandy.adapter.StickerListAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuColor;
import com.privevel.textcandy.gpu.GpuEffect;
import com.privevel.textcandy.gpu.GpuEffectHelper;
import com.privevel.textcandy.gpu.GpuEmbossFilter;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.gpu.GpuFilterSetting;
import com.privevel.textcandy.gpu.GpuPosterizeFilter;
import com.privevel.textcandy.gpu.GpuSaturationFilter;
import com.privevel.textcandy.gpu.GpuSmoothFilter;
import com.privevel.textcandy.gpu.GpuTemperatureFilter;
import com.privevel.textcandy.gpu.GpuTextFilter;
import com.privevel.textcandy.gpu.GpuTexture;
import com.privevel.textcandy.model.IdNamePair;
import com.privevel.textcandy.model.ProductInfo;
import com.privevel.textcandy.model.SelectableItem;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.stickerview.StickerItem;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.touch.StickerActionListener;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.FileHelper;
import com.privevel.textcandy.utility.PurchasePrefs;
import com.privevel.textcandy.utility.StorageHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends BaseAdActivity
        implements NavigationView.c,
        View.OnClickListener,
        SelectableColorAdapter.OnSelectableColorListener,
        TemplateAdapter.OnTemplateClickListener,
        CustomColorAdapter.OnCustomColorDeleteListener,
        GradientAdapter.OnColorClickListener,
        FilterAdapter.OnFilterClickListener,
        FontListAdapter.OnFontClickListener,
        pub.devrel.easypermissions.c.a,
        GpuFilterEvents.GpuImageSetListener {


    /**
     * The result content is not read; any return from the gallery only refreshes the state.
     */
    private void onGalleryResult(androidx.activity.result.a result) {
        refreshState();
    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hidePanel();
        }
    }
    //Gallery
    androidx.activity.result.c<Intent> galleryLauncher = registerForActivityResult(new
            androidx.activity.result.f.c(), result -> {
        onGalleryResult(result);
    });
    //Camera
    androidx.activity.result.c<Intent> cameraLauncher = registerForActivityResult(new
            androidx.activity.result.f.c(), result -> {
        onCameraResult(result);
    });
    //Quote Activity
    androidx.activity.result.c<Intent> quoteLauncher = registerForActivityResult(new
            androidx.activity.result.f.c(), result -> {
        onQuoteResult(result);
    });

    /**
     * A missing recent.json leaves the current state as it is; bottomPanel2 is hidden in both
     * cases.
     */
    private void loadRecentFile() {
        File file = new File(storageHelper.getTemplateDir(), "recent.json");
        if (file.exists()) {
            String jsonData = storageHelper.readFileAsString(file);
            restoreStateFromJson(jsonData);
        }
        bottomPanel2.setVisibility(View.GONE);
    }

    private void onStickerDialogDismissed(RecyclerView categoryRecycleView, DialogInterface dialog) {
        isColorMode = false;
        categoryRecycleView.s1(0);
    }

    /**
     * A level of -1 hides every bar; otherwise only the bar that matches the filter's class is
     * shown and all others are hidden. A null filter leaves every bar as it was.
     */
    private void updateEditorControls(GpuTexture filter, int level) {
        if (filter == null) return;
        colorWithAlpha.setVisibility(filter instanceof GpuTextFilter && level != -1 ? View.VISIBLE : View.GONE);
        filterBlurBar.setVisibility(filter instanceof GpuEffectHelper && level != -1 ? View.VISIBLE : View.GONE);
        applyTitleTypeface.setVisibility(filter instanceof GpuSaturationFilter && level != -1 ? View.VISIBLE : View.GONE);
        embossSeekBar.setVisibility(filter instanceof GpuEmbossFilter && level != -1 ? View.VISIBLE : View.GONE);
        filterPosterizeBar.setVisibility(filter instanceof GpuPosterizeFilter && level != -1 ? View.VISIBLE : View.GONE);
        filterSmoothBar.setVisibility(filter instanceof GpuSmoothFilter && level != -1 ? View.VISIBLE : View.GONE);
        filterTemperatureBar.setVisibility(filter instanceof GpuTemperatureFilter && level != -1 ? View.VISIBLE : View.GONE);
    }

    /**
     * adsRemovedPurchased takes the all-stickers purchase flag. The sticker dialog checks that
     * flag to swap the buy button for the download button.
     */
    private void loadDeviceInfo() {
        adsPurchased = PurchasePrefs.isAdsPurchased(getApplicationContext());
        adsRemovedPurchased = PurchasePrefs.isAllStickersPurchased(getApplicationContext());
    }

    /**
     * The dialog is built once and kept in colorDialog. Later calls skip the setup and notify
     * fontAdapter, then show the same dialog again.
     */
    private void showFontListDialog() {
        // Ensure only one instance of the dialog is shown at a time
        if (colorDialog != null) {
            fontAdapter.j(); // Notify the adapter of data changes if the dialog already exists
        } else {
            colorDialog = new Dialog(this, R.style.FullScreenLayerDialog);
            colorDialog.setContentView(R.layout.dialog_text_font_order_list);

            // Ensure the window is full screen
            if (colorDialog.getWindow() != null) {
                colorDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }

            // Setup the RecyclerView
            RecyclerView recyclerView = colorDialog.findViewById(R.id.recycleViewFontList);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(colorAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            fontTouchHelper.m(recyclerView);

            AppCompatTextView title = colorDialog.findViewById(R.id.textView15);

            recyclerView.k(new RecyclerTouchListener(getApplicationContext(),
                    (view, position) -> onFontItemClick(view, position)));

            AppCompatImageView addButton = colorDialog.findViewById(R.id.imageViewAddFont);
            AppCompatImageView closeButton = colorDialog.findViewById(R.id.imageViewCloseFontList);
            AppCompatImageView editButton = colorDialog.findViewById(R.id.imageViewEditFontList);

            addButton.setOnClickListener(this::onAddFontClick);
            closeButton.setOnClickListener(this::closeColorPicker);
            editButton.setOnClickListener(view -> toggleEditMode(closeButton, title, editButton, view));

            // Handle dismissal logic
            colorDialog.setOnDismissListener(dialogInterface ->
                    onEditModeDismissed(closeButton, title, editButton, dialogInterface));
        }

        // Applied on every call, not only on first creation, so the dialog can be closed only
        // through its own buttons.
        colorDialog.setCancelable(false);
        colorDialog.setCanceledOnTouchOutside(false);
        colorDialog.show();
    }

    /**
     * Looks in the templates path, not in a separate font folder.
     */
    private boolean hasFontFile(String fontName) {
        return new File(StorageHelper.getTemplatesPath(), fontName).exists();
    }

    /**
     * Acts only on the release of the back key. While downloadState is non-empty a download counts
     * as running, so the user is asked before it is reset. Otherwise back first returns from the
     * sticker list to the categories and only closes the dialog from the category view.
     */
    private boolean onStickerDialogKey(CoordinatorLayout categoryLayout, RelativeLayout stickerListLayout, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!downloadState.equals("")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage("Cancel Download!");
                alertDialog.setPositiveButton("OK", (dialog1, which) -> resetDownloadDialog(categoryLayout, stickerListLayout, dialog1, which));
                alertDialog.setNegativeButton("CANCEL", (dialog1, which) -> dialog1.dismiss());
                alertDialog.show();
            } else {
                if (stickerListLayout.getVisibility() == View.VISIBLE) {
                    categoryLayout.setAnimation(animationD);
                    animationD.start();
                    categoryLayout.setVisibility(View.VISIBLE);
                    stickerListLayout.setAnimation(slideOutAnimation);
                    slideOutAnimation.start();
                    stickerListLayout.setVisibility(View.GONE);
                    isDownloading = false;
                } else {
                    isColorMode = false;
                    bottomBar.setVisibility(View.VISIBLE);
                    downloadDialog.dismiss();
                }
            }
        }
        return true; // Return true to prevent the event from propagating further
    }

    // Show Layers dialog to change layers index position
    private void showLayersDialog() {
        // Built once and kept in colorDialog3; later calls only refresh the layer adapter before
        // showing it.
        if (colorDialog3 != null) {
            layerListAdapter.j(); // Notify the adapter of data changes if the dialog already exists
        } else {
            colorDialog3 = new Dialog(this, R.style.FullScreenLayerDialog);
            colorDialog3.setContentView(R.layout.dialog_layers);

            // Set full screen layout
            if (colorDialog3.getWindow() != null) {
                colorDialog3.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }

            // Setup close button
            AppCompatImageView closeButton = colorDialog3.findViewById(R.id.imageViewCloseLayer);
            closeButton.setOnClickListener(view -> toggleSettingsPanel(view));

            // Setup swipe refresh layout
            SwipeRefreshLayout swipeRefreshLayout = colorDialog3.findViewById(R.id.swipeRefreshLayout);
            RecyclerView recyclerView = colorDialog3.findViewById(R.id.recycleViewLayers);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(layerListAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            layoutManager.F2(true);
            layoutManager.G2(true);
            recyclerView.setLayoutManager(layoutManager);
            layerTouchHelper.m(recyclerView);

            // Set up the swipe refresh layout listener
            swipeRefreshLayout.setOnRefreshListener(() -> refreshEffects(swipeRefreshLayout));

            // Handle dismissal logic
            colorDialog3.setOnDismissListener(dialogInterface -> refreshStickerVisibility(dialogInterface));
        }
        colorDialog3.show();
    }

    /**
     * Blocks in a loop until the download reports success or an exception ends it, so this must
     * run off the main thread; each progress value is handed to the UI thread through
     * runOnUiThread.
     */
    private void pollDownloadProgress(long enqueueId, SelectableItem currentItem, int position, String itemTag) {
        // This local shadows the field of the same name; the field is not changed by this loop.
        boolean isDownloading = true;

        while (isDownloading) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(enqueueId);

            Cursor cursor = downloadManager.query(query);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // A failed download is polled again
                    if (status != DownloadManager.STATUS_FAILED) {
                        int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        // Only a successful status ends the loop normally; the progress for that
                        // last pass is still posted below.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            isDownloading = false;
                        }

                        // Multiplying by 100L keeps the product in long: 30,000,000 bytes * 100
                        // would overflow an int. Example: 512,000 of 2,048,000 bytes gives 25. A
                        // total of 0 makes this division throw, which lands in the catch below and
                        // ends polling.
                        final int progress = (int) ((bytesDownloaded * 100L) / bytesTotal);
                        runOnUiThread(() -> applyEffectItem(progress, currentItem, position));
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // Any exception closes the cursor, removes the item on the UI thread and stops
                // polling, so a failing query is not retried.
                cursor.close();
                runOnUiThread(() -> removeDownloadedItem(currentItem, position, enqueueId, itemTag));
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * SETTING opens the Wi-Fi settings, and DISMISS only closes the dialog.
     */
    private void showNoInternetDialog() {
        // setup the alert builder
        androidx.appcompat.app.d_2.a builder = new androidx.appcompat.app.d_2.a(this, R.style.AlertDialogCustom);
        builder.g("Internet Connection Down. \n\n\n" + "There is problem to get data from server, please check internet connection");
        builder.j("SETTING", (dialog1, which) -> openWifiSettings(dialog1, which));
        builder.h("DISMISS", (dialog1, which) -> dialog1.dismiss());

        // create and show the alert dialog
        androidx.appcompat.app.d_2 dialog = builder.a();
        dialog.show();
    }

    /**
     * The progress value is ignored; only the sticker name is passed on.
     */
    private void onStickerLoadProgress(float progress, String stickerName) {
        sendFeedbackEmail(stickerName);
    }

    /**
     * The swipe indicator is stopped after the refresh; a missing adapter on the category list is
     * skipped.
     */
    private void onCategoryRefresh(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        activeStickerItem.j();
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().j();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @SuppressLint("SetTextI18n")
    private void showStickerDialog() {
        // Sticker packs are loaded on every call, before the dialog is built or reused.
        loadStickerPacks();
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
            stickerAdapter = new StickerAdapter(this);
            AppCompatButton buyButton = downloadDialog.findViewById(R.id.buttonBuy);
            Toolbar categoryToolbar = downloadDialog.findViewById(R.id.toolbarDialogStickerCategory);
            Toolbar stickerToolbar = downloadDialog.findViewById(R.id.toolbarDialogStickerItem);
            AppCompatTextView toolbarTitle = downloadDialog.findViewById(R.id.toolbar_title);

            // Set typeface for category toolbar
            int childCount = categoryToolbar.getChildCount();
            // Applies the typeface only to the first text child whose text equals the toolbar
            // title.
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
            // Checked only when the dialog is first built; the reuse branch below does not look at
            // this flag again.
            if (adsRemovedPurchased) {
                buyLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
            }
            buyButton.setOnClickListener(this::showCurrentTitle);
            categoryToolbar.setNavigationOnClickListener(view -> toggleBottomPanel(stickerListLayout, categoryLayout, view));
            // Two category columns by default, three when buttonWidthOffset is above 700. The
            // value is copied to columnCount so the span lookup below can read it.
            int spanCount = 2;
            if (buttonWidthOffset > 700) {
                spanCount = 3;
            }
            columnCount = spanCount;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
            gridLayoutManager.h3(new GridLayoutManager.c() {
                @Override
                public int f(int position) {
                    activeStickerItem.g(position);
                    // The first cell spans the whole row while stickers are not purchased; every
                    // other cell takes one column.
                    if (position == 0) {
                        return !adsRemovedPurchased ? columnCount : 1;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(activeStickerItem);
            recyclerView.invalidate();

            stickerToolbar.setNavigationOnClickListener(new ToolbarBackListener(MainActivity.this,
                    downloadProgressLayout, downloadButton, downloadLayout, categoryLayout, stickerListLayout));

            recyclerView.k(new RecyclerTouchListener(getApplicationContext(),
                    new MainItemClickListener(MainActivity.this, stickerRecyclerView,
                            downloadLayout, buyLayout, buyButton, appBarLayout, toolbarTitle,
                            stickerListLayout, downloadButton, categoryLayout)
            ));

            stickerRecyclerView.setAdapter(stickerAdapter);
            // The sticker grid uses up to four columns. Example: an offset of 800 gives 3 columns
            // here and in the category grid; 1300 gives 4 here but 3 there.
            int gridSpanCount = 2;
            if (buttonWidthOffset > 1200) {
                gridSpanCount = 4;
            } else if (buttonWidthOffset > 700) {
                gridSpanCount = 3;
            }
            stickerRecyclerView.setLayoutManager(new GridLayoutManager(this, gridSpanCount, RecyclerView.VERTICAL, false));
            stickerRecyclerView.setAdapter(stickerAdapter);
            stickerRecyclerView.k(new RecyclerTouchListener(getApplicationContext(), (view, position) -> showDownloadDialog(stickerListLayout, categoryLayout, downloadButton, downloadProgressLayout, view, position)));

            downloadDialog.setOnDismissListener(dialogInterface -> onStickerDialogDismissed(recyclerView, dialogInterface));

            downloadDialog.setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent event) -> onStickerDialogKey(categoryLayout, stickerListLayout, dialogInterface, keyCode, event));

            swipeRefreshLayout.setOnRefreshListener(() -> onCategoryRefresh(recyclerView, swipeRefreshLayout));

            // Cancel and outside-touch are disabled, so back is handled only by the key listener
            // above.
            downloadDialog.setCancelable(false);
            downloadDialog.setCanceledOnTouchOutside(false);
        } else {
            // On reuse the dialog keeps its views; only which layout is visible depends on
            // isDownloading.
            RelativeLayout stickerListLayout = downloadDialog.findViewById(R.id.relativeLayoutStickerList);
            CoordinatorLayout categoryLayout = downloadDialog.findViewById(R.id.coordinatorLayoutStickerCategory);
            RecyclerView recyclerView = downloadDialog.findViewById(R.id.recyclerViewStickerCategory);
            recyclerView.s1(0);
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

    private void loadStickers() {
        int listSize;
        // The list is cleared before rebuilding, so while offline it stays empty and the
        // no-internet dialog is shown.
        application.getPaidStickerList().clear();
        stickerAdapter.j();
        try {
            if (fileHelper.isConnected()) {
                int paidStickerCount = activeStickerItem.getSticker(selectedFontIndex).getQuantity();
                String productId = activeStickerItem.getSticker(selectedFontIndex).getProductId();

                for (int stickerIndex = 1; stickerIndex <= paidStickerCount; stickerIndex++) {
                    application.addProductInfo(new ProductInfo(
                            activeStickerItem.getSticker(selectedFontIndex).getProductId(),
                            activeStickerItem.getSticker(selectedFontIndex).getQuantity(),
                            activeStickerItem.getSticker(selectedFontIndex).getTitle(),
                            getResources().getString(R.string.sticker) + "th_" + productId + "/th_" + productId + "_" + String.format(Locale.getDefault(), "%02d", stickerIndex) + ".png",
                            activeStickerItem.getSticker(selectedFontIndex).getPrice(), "0",
                            activeStickerItem.getSticker(selectedFontIndex).getIconUrl()));
                }
            }
            listSize = application.getPaidStickerList().size();
        } catch (Exception e) {
            // -1 marks a failure while building the list; both it and an empty list lead to the
            // no-internet dialog.
            listSize = -1;
            e.printStackTrace();
        }
        stickerAdapter.j();
        if (listSize == -1 || listSize == 0) {
            showNoInternetDialog();
        }
    }

    /**
     * The progress value is ignored; only the tag is passed on.
     */
    private void onStickerDownloadUpdate(float progressPercent, String itemTag) {
        sendFeedbackEmail(itemTag);
    }

    /**
     * A new dialog is built on every call. isNewText decides whether the current sticker text is
     * prefilled and is passed on to the OK handler. Any exception while building or showing it is
     * printed and swallowed.
     */
    private void showTextInputDialog(boolean isNewText) {
        try {
            // Create the dialog and set its theme and layout parameters
            editTextDialog = new Dialog(this, R.style.FullScreenDialog);
            editTextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            editTextDialog.setContentView(R.layout.dialog_text_picker);

            if (editTextDialog.getWindow() != null) {
                editTextDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // Asks for the soft keyboard to be visible as soon as the dialog opens, together
                // with the focus request below.
                editTextDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

            // Get references to UI elements and set up event listeners
            AppCompatEditText editText = editTextDialog.findViewById(R.id.editTextDialog);
            editText.setTypeface(typeface);
            editText.requestFocus();

            AppCompatImageView quoteButton = editTextDialog.findViewById(R.id.imageViewQuoteList);
            quoteButton.setOnClickListener(view -> openQuotesList(view));

            // Prefill the current text when editing an existing sticker
            if (!isNewText && selectedTextSticker != null) {
                editText.setText(selectedTextSticker.getStringText());
            }

            AppCompatImageView okButton = editTextDialog.findViewById(R.id.imageViewDialogOk);
            okButton.setOnClickListener(view -> onTextInputConfirmed(editText, isNewText, view));

            AppCompatImageView cancelButton = editTextDialog.findViewById(R.id.imageViewDialogCancel);
            cancelButton.setOnClickListener(view -> dismissDialog(view));

            editTextDialog.setOnDismissListener(dialog -> setDialogSoftInputMode(dialog));

            // Show the dialog
            editTextDialog.show();
            hidePanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openQuotesList(View view) {
        quoteLauncher.a(new Intent(MainActivity.this, QuotesListActivity.class));
    }


    /**
     * Only a click acts: it passes the view holder to fontTouchHelper. Selection and action events
     * are ignored.
     */
    private class StickerItemCallback implements StickerActionListener {
        @Override
        public void onStickerSelected(StickerItem sticker) {}

        @Override
        public void onStickerClick(RecyclerView.d0 viewHolder, int viewType) {
            fontTouchHelper.H(viewHolder);
        }

        @Override
        public void onStickerAction(RecyclerView.d0 viewHolder, int position, String operation) {}
    }

    private ArrayList<TextureItem> colorItemList;
    private ArrayList<IdNamePair> colorItems2;
    private FontOrderAdapter colorAdapter;
    private f_2 fontTouchHelper;
    private FileHelper fileHelper;
    private StorageHelper storageHelper;
    private FontListAdapter fontAdapter; //Font List Adapter
    private GradientAdapter gradientAdapter;
    private int frameWidth;

    private float imageWidth = 0;
    private int buttonWidthOffset = 0;
    private FrameLayout canvasContainer;
    /**
     * -1 means no sticker pack is selected yet.
     */
    private int selectedFontIndex = -1;
    private f_2 layerTouchHelper;
    private StickerAdapter stickerAdapter = null;
    private String backgroundPath;

    private GPUImageView gpuImageView;

    private float floatValueI;

    private String applyFont = null;
    private AppCompatSeekBar filterBlurBar,
            filterTemperatureBar,
            filterPosterizeBar,
            embossSeekBar,
            filterSmoothBar,
            applyTitleTypeface,
            colorWithAlpha;
    private LinearLayout adjustScroll,
            toolRow;
    private HorizontalScrollView toolScroller;


    private RecyclerView filterList;
    private LinearLayout bottomPanel2;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private GestureDetector gestureDetector;
    private DownloadManager downloadManager = null;
    private AppCompatButton actionButton;


    boolean adsRemovedPurchased = false;

    private ApplicationClass application;

    /**
     * Each dialog is created on first use and then reused, except editTextDialog, which is rebuilt
     * on every call.
     */
    private Dialog downloadDialog = null, colorDialog = null, colorDialog3 = null, editTextDialog = null;

    private Animation slideOutAnimation = null,animationC=null, animationD=null;
    private int seekValueC;
    private boolean isColorMode = false;
    /**
     * An empty string means no download is in progress; the back key handler asks for confirmation
     * whenever it is non-empty.
     */
    private String downloadState = "";
    private GpuFilterSetting activeFilter;
    private int activeFilterIndex;
    private StickerListAdapter activeStickerItem = null;
    private GpuColor currentFilter;
    private GpuEmbossFilter activeOverlay;
    private GpuEffect currentEffect;
    private GpuTextFilter currentTextFilter;
    private StickerAdapter2 layerListAdapter; //Layer Adapter
    private RelativeLayout canvasLayout;
    private StickerTextView selectedTextSticker;
    private StickerView selectedImageSticker;

    private int colorIndex;
    private AppCompatImageView backgroundImage;
    private LinearLayout bottomBar;
    private RecyclerView filterList2;
    private AppCompatImageView stickerAlphaPreview;
    private AppCompatImageView previewImage;

    /**
     * Matches the default span count used when the sticker dialog is built.
     */
    private int columnCount = 2;
    private boolean isDownloading = false;
    private boolean downloadCancelled = false;

}
