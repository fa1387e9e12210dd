package com.privevel.textcandy.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;
import com.google.android.material.appbar.AppBarLayout;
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
import com.privevel.textcandy.model.ColorItem;
import com.privevel.textcandy.model.ProductInfo;
import com.privevel.textcandy.model.SelectableItem;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.gpu.CurveFilter;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuBlend;
import com.privevel.textcandy.gpu.GpuEffectHelper;
import com.privevel.textcandy.gpu.GpuFilterEffect;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.utility.AppDatabaseHelper;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AssetStore;
import com.privevel.textcandy.utility.FileHelper;
import com.privevel.textcandy.utility.StorageHelper;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, SelectableColorAdapter.OnSelectableColorListener,
        TemplateAdapter.OnTemplateClickListener, CustomColorAdapter.OnCustomColorDeleteListener,
        GradientAdapter.OnColorClickListener, FilterAdapter.OnFilterClickListener,
        FontListAdapter.OnFontClickListener, EasyPermissions.PermissionCallbacks,
        GpuFilterEvents.GpuImageSetListener {


    private ArrayList<ColorItem> stickerItems;
    private AppDatabaseHelper databaseHelper;
    private GpuBlend gpuBlend;
    private GpuEffectHelper filterManager;
    private int contrastValue;
    private int contrastValue2;
    private int buttonWidthOffset = 0;
    boolean adsRemovedPurchased = false;
    private GradientAdapter filterAdapter;

    private int colorIndex, hueValue;
    private ColorGridAdapter colorAdapter;
    private SelectableColorAdapter colorAdapter2;
    private CustomColorAdapter colorAdapter3;
    private FontListAdapter fontAdapter;


    private StorageHelper fileHelper2;

    private f_2 layerTouchHelper;
    private StickerListAdapter activeStickerItem = null;

    private FilterAdapter filterAdapter2;

    private AssetStore assetStore;
    private ApplicationClass app;

    private int activeFilterIndex;

    private DrawerLayout drawerLayout;
    private ArrayList<String> fileNames;
    private ArrayList<TextureItem> colorItemList;
    private FileHelper fileHelper;
    private float canvasHeight, canvasWidth;
    private float imageHeight = 0;
    private float imageWidth = 0;
    private LinearLayout bottomBar;
    private String backgroundPath, pendingPath = null;
    private boolean isSaving = false;
    private FrameLayout canvasContainer;
    private GPUImageView gpuImageView;
    private RecyclerView filterList, fontRecycler;
    private HorizontalScrollView toolScroller;
    private HorizontalScrollView adjustScrollView;
    private LinearLayout stickerControls;

    private GpuFilterEffect currentEffect;
    private RelativeLayout canvasLayout;
    private StickerView selectedImageSticker;
    private float baseFontSize;

    private AppCompatImageView backgroundImage;

    private AppCompatSeekBar filterTemperatureBar, filterPosterizeBar;
    private AppCompatImageView contrastResetIcon;
    private Dialog colorDialog4 = null;


    /**
     * Builds the pack list only on the first call, while activeStickerItem is null. Later calls
     * skip the adds and only refresh lock state, so calling this again does not duplicate
     * products.
     */
    public void loadStickerPacks() {
        if (activeStickerItem == null) {
            // The "Unlock All" entry is added only while adsRemovedPurchased is false. When it is
            // true, the paid packs below also take "0" instead of "1" as their sixth argument.
            if (!adsRemovedPurchased) {
                app.addProductInfo(new ProductInfo("Unlock All", 0, "", "", "1", "1", app.getProductIds()[0]));
            }
            app.addProductInfo(new ProductInfo("botanic", 54, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[1]));
            app.addProductInfo(new ProductInfo("geometry", 50, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[2]));
            app.addProductInfo(new ProductInfo("christmas_special", 58, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[3]));
            app.addProductInfo(new ProductInfo("halloween", 52, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[4]));
            app.addProductInfo(new ProductInfo("hipster_special", 66, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[5]));
            app.addProductInfo(new ProductInfo("hipster_geometry", 46, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[6]));
            // Free packs carry an empty product id and "0" flags, so they never index into
            // getProductIds().
            app.addProductInfo(new ProductInfo("basic_line", 52, "0", "0", "0", "0", ""));
            app.addProductInfo(new ProductInfo("doodle_icon", 77, "0", "0", "0", "0", ""));
            app.addProductInfo(new ProductInfo("love_special", 32, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[7]));
            // Product id indices do not follow list order here (birthday takes 14, meme 15,
            // vintage_label 13), so moving an entry must keep its index. getProductIds() needs at
            // least 16 entries.
            app.addProductInfo(new ProductInfo("birthday", 28, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[14]));
            app.addProductInfo(new ProductInfo("quote_frames", 57, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[8]));
            app.addProductInfo(new ProductInfo("sacred_geometry", 40, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[9]));
            app.addProductInfo(new ProductInfo("basic_shape", 60, "0", "0", "0", "0", ""));
            app.addProductInfo(new ProductInfo("summer", 48, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[10]));
            app.addProductInfo(new ProductInfo("tea_coffee", 50, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[11]));
            app.addProductInfo(new ProductInfo("typework", 36, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[12]));
            app.addProductInfo(new ProductInfo("meme", 85, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[15]));
            app.addProductInfo(new ProductInfo("vintage_label", 68, "0", "0", "1", adsRemovedPurchased ? "0" : "1", app.getProductIds()[13]));
            activeStickerItem = new StickerListAdapter(this, app.getStickerList());
        }

        activeStickerItem.refreshLockState();
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        drawerLayout.d(8388611);
        Intent intent;
        if (menuItem.getItemId() == R.id.nav_contact) {
            intent = new Intent(this, FeedbackActivity.class);
        } else if (menuItem.getItemId() == R.id.nav_remove_watermark) {
            // If the ads purchase is already made, only a notice is shown. Otherwise saveFile
            // starts with the remove-watermark key.
            if (adsPurchased) {
                androidx.appcompat.app.d_2.a builder = new androidx.appcompat.app.d_2.a(this, R.style.AlertDialogCustom);
                builder.g("Remove Ads Functionality is already unlocked!");
                builder.j(getString(R.string.txt_dismiss), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.m();
                return true;
            }
            saveFile(app.getRemoveWatermarkKey());
            return true;
        } else if (menuItem.getItemId() == R.id.nav_restore_watermark) {
            // Guarded by isSaving, so a second tap during a save does not start another one.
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
            androidx.appcompat.app.d_2.a builder2 = new androidx.appcompat.app.d_2.a(this, R.style.AlertDialogCustom);
            // Html.fromHtml renders the <b> and <br> tags in the message.
            builder2.g(Html.fromHtml(message));
            builder2.j(getString(R.string.txt_dismiss), new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder2.m();
            return true;
        } else if (menuItem.getItemId() == R.id.nav_rate) {
            f.a.a.h_2.c ratingDialog = new f.a.a.h_2.c(this);
            ratingDialog.E(androidx.core.content.a.e(getApplicationContext(), R.mipmap.ic_launcher));
            ratingDialog.M(1);
            ratingDialog.N(4.0f);
            ratingDialog.O(getString(R.string.rta_dialog_message));
            ratingDialog.P(R.color.black);
            ratingDialog.J(getString(R.string.rta_dialog_cancel));
            ratingDialog.K(R.color.colorPrimary1);
            ratingDialog.G(R.color.grey_500);
            ratingDialog.D(getString(R.string.rating_dialog_feedback_title));
            ratingDialog.B(getString(R.string.rating_dialog_suggestions));
            ratingDialog.C(getString(R.string.rating_dialog_submit));
            ratingDialog.A(getString(R.string.rta_dialog_no));
            ratingDialog.L(R.color.yellow);
            ratingDialog.I(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()).toString());
            ratingDialog.Q(this.typeface);
            ratingDialog.H((rating, feedback) -> onStickerLoadProgress(rating, feedback));
            ratingDialog.z().show();
            return true;
        } else if (menuItem.getItemId() == R.id.nav_recommend) {
            try {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
                shareIntent.putExtra("android.intent.extra.TEXT", ("\nLet me recommend you \"" + getString(R.string.app_name) + "\" application.\n\n") + "https://play.google.com/store/apps/details?id=" + getPackageName() + ".\n\n");
                startActivity(shareIntent);
                return true;
            } catch (Exception e2) {
                e2.printStackTrace();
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
        // While the image size is still 0, the scale becomes infinite or NaN. Math.round then
        // yields 0, so the layout is 0 by 0.
        float width = this.imageWidth;
        float height = this.imageHeight;
        double scale;
        // Square and landscape images fit the canvas width; portrait ones fit the canvas height. A
        // 2000x1000 image in a 1080-wide canvas gets scale 0.54 and a 1080x540 layout. A 1000x2000
        // image with canvas height 1500 gets scale 0.75 and a 750x1500 layout.
        if (width == height || width > height) {
            scale = this.canvasWidth / width;
        } else {
            scale = this.canvasHeight / height;
        }
        int layoutWidth = (int) (((float) Math.round(((double) width) * scale)) + 0.5f);
        int layoutHeight = (int) (((float) Math.round(((double) this.imageHeight) * scale)) + 0.5f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        // 17 is Gravity.CENTER, so the canvas stays centred in its parent.
        layoutParams.gravity = 17;
        this.canvasContainer.setLayoutParams(layoutParams);
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        String message = "";
        // Request codes 101 (gallery), 102 (camera) and 103 (save) must match those in
        // onPermissionsGranted. Any other code shows the dialog with an empty message.
        if (requestCode != 101) {
            if (requestCode == 102) {
                message = "Please allow camera and storage permission to capture image.";
            } else if (requestCode == 103) {
                message = "Please allow storage permission to save image.";
            }
        } else {
            message = "Please allow storage permission to pick image from gallery.";
        }
        androidx.appcompat.app.d_2.a builder = new androidx.appcompat.app.d_2.a(this, R.style.AlertDialogCustom);
        builder.g(message);
        builder.h("Dismiss", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.a().show();
    }

    @Override
    public void onItemClick(int i) {
        this.fontRecycler.s1(i);
        // Fonts are read from the "fonts/" asset folder, using the adapter's name for that
        // position.
        applyFontFromAsset("fonts/" + fontAdapter.getFontName(i));
        fontAdapter.setSelectedPosition(i);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Codes mirror onPermissionsDenied; an unknown code does nothing.
        if (requestCode == 101) {
            openImagePicker();
        } else if (requestCode == 102) {
            launchCamera();
        } else if (requestCode == 103) {
            hideEditPanels();
        }
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public void onColorDelete(int i) {
        // The item is read before removal, so the database delete and the list removal act on the
        // same entry. The list removal goes by value, not by index.
        this.databaseHelper.deleteColor(this.stickerItems.get(i));
        this.stickerItems.remove(this.stickerItems.get(i));
        this.colorAdapter2.notifyDataSetChanged();
        this.colorAdapter.notifyDataSetChanged();
        Dialog dialog = this.colorDialog4;
        // Only while the custom colour dialog is open: shows either the empty-state text or the
        // list, depending on colorAdapter3's item count.
        if (dialog != null) {
            RecyclerView customColorList = (RecyclerView) dialog.findViewById(R.id.recycleViewCustomColorList);
            ((AppCompatTextView) this.colorDialog4.findViewById(R.id.textView_no_colour)).setVisibility(this.colorAdapter3.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            customColorList.setVisibility(this.colorAdapter3.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * ActionClickListener calls this as well.
     */
    public void hidePanel() {
        stickerControls.setVisibility(View.GONE);
    }


    public void highlightToolButton(int i) {
        // i is 1-based: i = 1 picks the first button inside the scroll view's first child.
        final AppCompatButton button = (AppCompatButton) ((LinearLayout) adjustScrollView.getChildAt(0)).getChildAt(i - 1);
        // Selection runs 150 ms later through the view's message queue, not at once.
        adjustScrollView.postDelayed(new Runnable() {


            @Override
            public void run() {
                selectToolButton(button);
            }
        }, 150L);
    }

    public void hideVisibleViews(View view) {
        // A null view leaves every panel as it is.
        if (view == null) {
            return;
        }
        applyFilters(true);
        showTextOptions(view, view);
        showFilterTabs(view, view);
        showImageSourceTabs(view, view);
        showEditTabs(view, view);
        bottomBar.setVisibility(View.VISIBLE);
        hidePanel();
        stickerControls.setVisibility(View.GONE);
    }

    public void restoreLayoutState(RecyclerView recyclerView, RelativeLayout bottomLayout, RelativeLayout panel1, final AppCompatButton addButton, AppBarLayout appbar, AppCompatTextView title, RelativeLayout panel2, final AppCompatButton confirmButton, CoordinatorLayout parentLayout, View anchorView, int backgroundColor) {
        showStickerPack(recyclerView, bottomLayout, panel1, addButton, appbar, title, panel2, confirmButton, parentLayout, anchorView, backgroundColor);
    }

    public void applyLayoutSettings(LinearLayout contentLayout, AppCompatButton addButton, RelativeLayout overlayLayout, CoordinatorLayout parentLayout, RelativeLayout anchorLayout, View indicatorView) {
        confirmCancelDownload(contentLayout, addButton, overlayLayout, parentLayout, anchorLayout, indicatorView);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is RESULT_OK. Other result codes skip both the crop and the image-path handling.
        if (resultCode == -1) {
            if (requestCode == 69) {
                handleCropResult(intent);
            } else {
                try {
                    // A missing or empty "image_path" extra leaves the current image untouched.
                    // Edit state is reset only once a usable path arrives, and any exception here
                    // is only logged.
                    if (requestCode == 106 && intent != null && intent.hasExtra("image_path") && !intent.getStringExtra("image_path").equals("")) {
                        resetEditState();
                        backgroundPath = new File(intent.getStringExtra("image_path")).getAbsolutePath();
                        gpuImageView.requestRender();
                        gpuImageView.setImage(new File(backgroundPath));
                        filterAdapter2.setImagePath(backgroundPath);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
        // This is checked separately, outside the RESULT_OK branch, so result code 96 with an
        // intent reaches showCropError whatever the request code.
        if (resultCode == 96 && intent != null) {
            showCropError(intent);
        }
    }


    @Override
    public void onColorSelected(final int i) {
        saveGradientImage(i);
        filterAdapter.setSelectedPosition(i);
    }


    @Override
    public void onColorSelected(String str, int i) {
        // Index -1 is ignored. Color.parseColor throws IllegalArgumentException on a string it
        // cannot parse. The selected index changes only when an image sticker is selected, so it
        // never moves without a colour being applied.
        if (i != -1) {
            StickerView stickerView = this.selectedImageSticker;
            if (stickerView != null) {
                stickerView.setColor(Color.parseColor(str));
                this.colorAdapter2.setSelectedIndex(i);
            }
        }
    }


    @Override
    public void onFilterClick(final int i) {
        this.filterList.s1(i);
        selectEffectItem(i);
    }


    @Override
    public void onTemplateClick(SelectableItem item, int i) {
        // Names arrive with a "th_" prefix that is stripped before any lookup. A local file loads
        // at once, a name not yet in fileNames starts a download, and a queued one only shows a
        // toast.
        if (hasFontFile(item.getName().replace("th_", ""))) {
            loadTemplate(item.getName().replace("th_", ""));
        } else if (!this.fileNames.contains(item.getName().replace("th_", ""))) {
            startTemplateDownload(item, i);
        } else {
            // The toast text keeps the "th_" prefix and only drops ".jpg"; 0 is
            // Toast.LENGTH_SHORT.
            Toast.makeText(this.app, "Download image" + item.getName().replace(".jpg", "") + " in queue.", 0).show();
        }
    }

    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            MainActivity.this.hidePanel();
        }
    }

    private class FrameWidthSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            // z is fromUser, so only the user's drags change the frame width; setProgress calls
            // from code do not.
            if (z && MainActivity.this.selectedTextSticker != null) {

                MainActivity.this.selectedTextSticker.setFrameWidth(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While dragging, the sticker background switches to black at alpha 0x33. It is
            // restored to backgroundColor when the drag ends.
            MainActivity.this.setStickerBackground(Color.parseColor("#33000000"));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            MainActivity mainActivity = MainActivity.this;
            mainActivity.setStickerBackground(mainActivity.backgroundColor);
        }
    }

    private class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {


        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            try {
                // This runs on every progress change, so each step reopens the curve asset and
                // builds a new CurveFilter.
                CurveFilter curveFilter = new CurveFilter(MainActivity.this.mapProgressToValue(i, 1.0f, 0.0f));
                InputStream stream = MainActivity.this.getAssets().open("filter/blf45.acv");
                curveFilter.loadCurves(stream);
                MainActivity.this.gpuImageView.setFilter(curveFilter);
                MainActivity.this.gpuImageView.requestRender();
                stream.close();
                curveFilter.destroy();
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
}
