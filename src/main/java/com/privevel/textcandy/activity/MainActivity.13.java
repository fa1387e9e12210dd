package com.privevel.textcandy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;
import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.ColorGridAdapter;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.LayerListAdapter;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.StickerListAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.billing.BillingListener;
import com.privevel.textcandy.billing.BillingManager;
import com.privevel.textcandy.gpu.CurveFilter;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.model.ColorItem;
import com.privevel.textcandy.model.IdNamePair;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.stickerview.StickerItem;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.touch.StickerActionListener;
import com.privevel.textcandy.utility.AppDatabaseHelper;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AsyncTaskBase;
import com.privevel.textcandy.utility.FileHelper;
import com.privevel.textcandy.utility.ImageSaver;
import com.privevel.textcandy.utility.PurchasePrefs;
import com.privevel.textcandy.utility.SeekBarChangeAdapter;
import com.privevel.textcandy.utility.StorageHelper;
import com.privevel.textcandy.views.TextStyler;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        SelectableColorAdapter.OnSelectableColorListener, TemplateAdapter.OnTemplateClickListener,
        CustomColorAdapter.OnCustomColorDeleteListener, GradientAdapter.OnColorClickListener,
        FilterAdapter.OnFilterClickListener, FontListAdapter.OnFontClickListener,
        EasyPermissions.PermissionCallbacks, GpuFilterEvents.GpuImageSetListener {

    private LinearLayout layoutImageMenu;
    private LinearLayout layoutBackgroundMenu;
    private LinearLayout layoutEffectMenu;
    private LinearLayout layoutAdjustMenu;
    private LinearLayout layoutFilterMenu;
    private RecyclerView recyclerTextColors;
    private LinearLayout layoutFontPanel;
    private AppCompatSeekBar seekBarMargin;
    private LinearLayout layoutColorPanel;
    private LinearLayout layoutShadowPanel;
    private LinearLayout layoutStrokePanel;
    private LinearLayout layoutProgress;
    private LinearLayout layoutOpacityPanel;
    private AppCompatTextView textViewNoLayers;
    private LinearLayout layoutSpacingPanel;
    private RecyclerView recyclerShadowColors;
    private LinearLayout layoutStickerPanel;
    private LinearLayout layoutAlignPanel;
    private AppCompatSeekBar seekBarFrameWidth;
    private LinearLayout layoutFramePanel;
    private RecyclerView recyclerStrokeColors;
    private LinearLayout layoutRotatePanel;
    private AppCompatSeekBar seekBarOpacity;
    private RecyclerView recyclerBackgroundColors;
    private LinearLayout layoutGradientPanel;
    private GestureDetector gestureDetector;
    private BillingManager billingManager;
    private ArrayList<ColorItem> allColors;
    private ArrayList<ColorItem> customColors;
    private AppCompatSeekBar seekBarBlur;
    private ArrayList<IdNamePair> idNamePairs;
    private int selectedTab;
    private boolean isTextEditing;
    private ArrayList<TextureItem> textures;
    private SelectableColorAdapter selectableColorAdapter;
    private ArrayList<View> menuButtonViews;
    private ColorGridAdapter colorGridAdapter;
    private ArrayList<View> textOptionViews;
    private int imageWidth;
    private CustomColorAdapter customColorAdapter;
    private ArrayList<View> stickerOptionViews;
    private int imageHeight;
    private int screenWidth;
    private RelativeLayout stickerLayer;
    private FileHelper fileHelper;
    private FilterAdapter filterAdapter;
    private StickerTextView selectedTextSticker;
    private AppDatabaseHelper databaseHelper;
    private AppCompatButton buttonAddText;
    private int screenHeight;
    private StickerView selectedImageSticker;
    private AppCompatButton buttonAddSticker;
    private int backgroundColor;
    private int selectedFilterPosition;
    private Toolbar toolbar;
    private AppCompatButton buttonBackground;
    private float imageRatio;
    private GPUImageView gpuImageView;
    private List<View> menuButtons;
    private AppCompatButton buttonEffect;
    private ApplicationClass app;
    private FrameLayout canvasContainer;
    private AppCompatButton buttonSave;
    private FrameLayout imageFrame;
    private LinearLayout layoutAddMenu;
    private RelativeLayout rootLayout;
    private float canvasWidth;
    private AppCompatImageView imageViewUndo;
    private LayerListAdapter layerAdapter;
    private float canvasHeight;
    private AppCompatImageView imageViewRedo;
    private f_2 layerTouchHelper;
    private StorageHelper storageHelper;
    private f_2 colorTouchHelper;
    private HorizontalScrollView menuScrollView;
    private LinearLayout layoutMainMenu;
    private LinearLayout layoutTextMenu;
    private AppCompatImageView imageViewBackground;
    private int maxMargin = 0;
    private final ArrayList<StickerItem> layerItems = new ArrayList<>();
    private int defaultColor = Color.rgb(26, 26, 26);
    private int backgroundAlpha = 255;
    private StickerListAdapter stickerListAdapter = null;
    private int selectedStickerIndex = -1;
    private Dialog stickerDialog = null;
    private Dialog customColorDialog = null;
    private boolean isSaving = false;
    private String applyFont = null;
    boolean adsRemovedPurchased = false;
    ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onGalleryResult(result));


    private class TextStickerCallback implements StickerTextView.StickerListener {
        @Override
        public void onSelected(StickerTextView s) {
            if (MainActivity.this.selectedTextSticker != null) showTextInputDialog(false);
        }

        @Override
        public void onListenerSet(StickerTextView s) {

            MainActivity.this.layerItems.add(new StickerItem(s.getId(), StickerItem.StickerItemType.TEXT, s.getStringText()));
            MainActivity.this.layerAdapter.setItems(MainActivity.this.layerItems);

            MainActivity.this.layoutAddMenu.setVisibility(View.GONE);
            MainActivity.this.layoutTextMenu.setVisibility(View.VISIBLE);

        }

        @Override
        public void onEdited(StickerTextView s) {
            MainActivity.this.hideEditPanels();

            MainActivity.this.selectedTextSticker = s;
            MainActivity.this.layoutAddMenu.setVisibility(View.GONE);
            MainActivity.this.layoutTextMenu.setVisibility(View.VISIBLE);


            updateTabHighlights();


            seekBarFrameWidth.setProgress(s.getFrameWidth());

            final int max4 = maxMargin / 4;
            final int centerMargin4 = max4 - s.getMarginSize();
            seekBarMargin.setProgress(centerMargin4);


        }

        @Override
        public void onRemoved(StickerTextView s) {
            StickerItem st = MainActivity.this.layerAdapter.findById(s.getId());
            if (st != null) MainActivity.this.layerAdapter.removeItem(st);

            MainActivity.this.layoutAddMenu.setVisibility(View.GONE);
            MainActivity.this.layoutTextMenu.setVisibility(View.GONE);
            MainActivity.this.layoutFontPanel.setVisibility(View.GONE);

            MainActivity.this.layoutColorPanel.setVisibility(View.GONE);


            layoutGradientPanel.setVisibility(View.GONE);


            MainActivity.this.layoutShadowPanel.setVisibility(View.GONE);


            layoutStrokePanel.setVisibility(View.GONE);


            MainActivity.this.layoutOpacityPanel.setVisibility(View.GONE);


            layoutSpacingPanel.setVisibility(View.GONE);

            MainActivity.this.layoutAlignPanel.setVisibility(View.GONE);

            MainActivity.this.layoutFramePanel.setVisibility(View.GONE);


            MainActivity.this.layoutRotatePanel.setVisibility(View.GONE);

            MainActivity.this.layerAdapter.j();

            if (MainActivity.this.layerItems.size() == 0) MainActivity.this.textViewNoLayers.setVisibility(View.VISIBLE);

        }

        @Override
        public void onWidthChanged(int w) {
            seekBarFrameWidth.setProgress(w);
        }


    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            showTextInputDialog(true);
            return true;
        }
    }

    private class CanvasTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent m) {
            if (m.getAction() == MotionEvent.ACTION_DOWN) {
                MainActivity.this.hideVisibleViews(v);
            }

            MainActivity.this.gestureDetector.onTouchEvent(m);
            return true;
        }
    }

    // Changes the line space every 50 ms while a line space button is held down.
    private class LineSpaceTouchListener implements View.OnTouchListener {
        private Handler handler;
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(final View v, MotionEvent ev) {

            MainActivity.this.isTextEditing = v.getId() != R.id.imageViewLineSpaceDecrease;

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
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
            return false;
        }
        Runnable lineSpaceRepeater = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 50);
                if (MainActivity.this.selectedTextSticker == null) return;

                float lineSpace  = MainActivity.this.selectedTextSticker.getLineSpace();
                lineSpace = MainActivity.this.isTextEditing ? lineSpace + 1 : lineSpace - 1;
                setStickerLineSpace(lineSpace);
            }
        };

    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            MainActivity.this.hidePanel();
        }

    }

    private class CanvasLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            MainActivity.this.canvasContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);


            MainActivity.this.canvasWidth = MainActivity.this.canvasContainer.getMeasuredWidth();
            MainActivity.this.canvasHeight = MainActivity.this.canvasContainer.getMeasuredHeight();


            updateImageLayout();
        }
    }

    private class OpacitySeekListener extends SeekBarChangeAdapter {
        @Override
        public void onProgressChanged(SeekBar s, int prog, boolean user) {
            super.onProgressChanged(s, prog, user);

            MainActivity.this.backgroundAlpha = 255 - prog;

            MainActivity.this.defaultColor = MainActivity.this.colorWithAlpha(MainActivity.this.defaultColor, MainActivity.this.backgroundAlpha);

            setStickerColor(defaultColor);
        }
    }

    private class StickerItemCallback implements StickerActionListener {
        @Override
        public void onStickerAction(RecyclerView.ViewHolder h, int p, String a) {

        }

        @Override
        public void onStickerSelected(StickerItem s) {

        }

        @Override
        public void onStickerClick(RecyclerView.ViewHolder h, int p) {
            colorTouchHelper.H(h);
        }
    }

    private class StickerItemSelectCallback implements StickerActionListener {
        @Override
        public void onStickerAction(RecyclerView.ViewHolder h, int p, String a) {
            try {
                if (MainActivity.this.layerAdapter.e() == 0) textViewNoLayers.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStickerSelected(StickerItem s) {

            for (int i = 0; i < stickerLayer.getChildCount(); i++) {
                if (stickerLayer.getChildAt(i) instanceof StickerTextView) {
                    StickerTextView textView = (StickerTextView) stickerLayer.getChildAt(i);
                    if (textView.getId() == s.getIndex()) {
                        textView.removeSticker(stickerLayer.getChildAt(i));
                        break;
                    }
                } else if (stickerLayer.getChildAt(i) instanceof StickerView) {
                    StickerView stickerView = (StickerView) stickerLayer.getChildAt(i);
                    if (stickerView.getId() == s.getIndex()) {
                        stickerView.removeFromParent();
                        break;
                    }
                }

            }
        }

        @Override
        public void onStickerClick(RecyclerView.ViewHolder h, int p) {
            layerTouchHelper.H(h);
        }
    }

    private class AlphaSeekListener extends SeekBarChangeAdapter {
        @Override
        public void onProgressChanged(SeekBar s, int prog, boolean user) {
            super.onProgressChanged(s, prog, user);
            if (MainActivity.this.selectedImageSticker != null) MainActivity.this.selectedImageSticker.setAlpha(prog);
        }
    }

    private class CustomColourCallback implements TextStyler.ColourCallback {
        @Override
        public void onColourEntered(String value) {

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

            long id = MainActivity.this.databaseHelper.insertColor(new ColorItem(0, "#" + value, 1, 0));

            MainActivity.this.allColors.add(0, new ColorItem(id, "#" + value, 1, 0));
            MainActivity.this.customColors.add(new ColorItem(id, "#" + value, 1, 0));

            MainActivity.this.selectableColorAdapter.j();
            MainActivity.this.colorGridAdapter.j();
            MainActivity.this.customColorAdapter.j();

            MainActivity.this.recyclerTextColors.s1(0);
            MainActivity.this.recyclerShadowColors.s1(0);
            MainActivity.this.recyclerStrokeColors.s1(0);
            MainActivity.this.recyclerBackgroundColors.s1(0);

            if (MainActivity.this.customColorDialog != null) {
                RecyclerView recyclerCustomColor = MainActivity.this.customColorDialog.findViewById(R.id.recycleViewCustomColorList);
                AppCompatTextView textNoColor = MainActivity.this.customColorDialog.findViewById(R.id.textView_no_colour);
                textNoColor.setVisibility((MainActivity.this.customColorAdapter.e() > 0) ? View.GONE : View.VISIBLE);
                recyclerCustomColor.setVisibility((MainActivity.this.customColorAdapter.e() > 0) ? View.VISIBLE : View.GONE);
            }
        }
    }

    private class SaveImageTask extends AsyncTaskBase<Void, Void, Uri> {
        private Bitmap sourceBitmap = null;
        private Bitmap overlayBitmap = null;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            layoutMainMenu.setVisibility(View.GONE);
            layoutTextMenu.setVisibility(View.GONE);
            MainActivity.this.layoutImageMenu.setVisibility(View.GONE);
            layoutAddMenu.setVisibility(View.GONE);

            sourceBitmap = BitmapFactory.decodeFile(applyFont + "/GPU_Temp.png");
            overlayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(overlayBitmap);
            stickerLayer.draw(canvas);
        }

        @Override
        public Uri doInBackground(Void... params) {
            try {
                Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                canvas.drawBitmap(overlayBitmap, 0, 0, null);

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

            if (result != null) {
                layoutProgress.bringToFront();
                layoutProgress.setVisibility(View.GONE);


                try {
                    Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                    intent.putExtra("is_ads_purchased", adsPurchased);
                    intent.putExtra("image_path", result.toString());

                    galleryLauncher.launch(intent);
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
            if (code == BillingClient.BillingResponseCode.OK) {
                MainActivity.this.billingManager.querySkuDetails();
                MainActivity.this.billingManager.queryPurchases();
            }
        }

        @Override
        public void onSkuDetailsResult(List<String> skuList, String BillingType, boolean isSuccessfull) {

        }

        @Override
        public void onBillingError(String message) {

        }

        @Override
        public void onSkuDetailsReceived(List<? extends com.android.billingclient.api.SkuDetails> skuDetailsList, boolean isPurchaseComplete) {

            if (skuDetailsList != null) {
                for (final com.android.billingclient.api.SkuDetails purchase : skuDetailsList) {

                    if (purchase.c().equals(MainActivity.this.app.getProductIds()[0])) {
                        MainActivity.this.app.setCurrentSticker(purchase.b());
                    }

                    if (purchase.c().equals(MainActivity.this.app.getProductIds()[1])) {
                        MainActivity.this.app.setCurrentTemplate(purchase.b());
                    }

                    if (purchase.c().equals(MainActivity.this.app.getRemoveWatermarkKey())) {
                        MainActivity.this.app.resetSelection(purchase.b());
                    }

                }
            }
        }

        @Override
        public void onPurchasesOwned(ArrayList<String> skuList) {

            for (final String sku : skuList) {
                if (!MainActivity.this.app.getStickerNames().contains(sku)) {
                    MainActivity.this.app.addStickerName(sku);
                }


                MainActivity.this.adsPurchased = sku.contains(MainActivity.this.app.getRemoveWatermarkKey());
                PurchasePrefs.setAdsPurchased(getApplicationContext(), adsPurchased);// Sharedpref


                MainActivity.this.adsRemovedPurchased = sku.contains(MainActivity.this.app.getProductIds()[0]);
                PurchasePrefs.setAllStickersPurchased(getApplicationContext(), adsRemovedPurchased); // Sharedpref


            }

            if (MainActivity.this.stickerListAdapter != null) {
                MainActivity.this.stickerListAdapter.refreshLockState();
            }

            if (stickerDialog != null) {
                stickerDialog.findViewById(R.id.button_buy_view).setVisibility(skuList.contains(MainActivity.this.stickerListAdapter.getSticker(MainActivity.this.selectedStickerIndex).getSku()) ? View.GONE : View.VISIBLE);
                if (MainActivity.this.stickerDialog.findViewById(R.id.button_buy_view).getVisibility() == View.GONE) {
                    MainActivity.this.stickerDialog.findViewById(R.id.layout_download_sticker).setVisibility(View.VISIBLE);
                }
            }

            if (MainActivity.this.isSaving) {
                MainActivity.this.isSaving = false;
                runOnUiThread(() -> showRestoreMessage());
            }
        }

        private void showRestoreMessage() {
            MainActivity.this.showToast("In-App purchase successfully restored.");
        }

        @Override
        public void onPurchasesPending(ArrayList<String> skuList) {
            for (final String sku : skuList) {
                if (!MainActivity.this.app.getStickerNames().contains(sku)) {
                    MainActivity.this.app.addStickerName(sku);
                }
            }

            MainActivity.this.adsPurchased = skuList.contains(MainActivity.this.app.getRemoveWatermarkKey());
            PurchasePrefs.setAdsPurchased(getApplicationContext(), adsPurchased); // Sharedpref


            MainActivity.this.adsRemovedPurchased = skuList.contains(MainActivity.this.app.getProductIds()[0]);
            PurchasePrefs.setAllStickersPurchased(getApplicationContext(), adsRemovedPurchased); // Sharedpref


            if (MainActivity.this.stickerListAdapter != null) {
                MainActivity.this.stickerListAdapter.refreshLockState();
            }

            if (MainActivity.this.stickerDialog != null) {
                MainActivity.this.stickerDialog.findViewById(R.id.button_buy_view).setVisibility(skuList.contains(MainActivity.this.stickerListAdapter.getSticker(MainActivity.this.selectedStickerIndex).getSku()) ? View.GONE : View.VISIBLE);
                if (MainActivity.this.stickerDialog.findViewById(R.id.button_buy_view).getVisibility() == View.GONE) {
                    MainActivity.this.stickerDialog.findViewById(R.id.layout_download_sticker).setVisibility(View.VISIBLE);
                }
            }


        }

        @Override
        public void onFailure(Exception e) {

        }

    }


    // -------------------------------------------------------


    private class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            try {
                final CurveFilter gpu = new CurveFilter(mapProgressToValue(progress, 1f, 0f));
                final InputStream is = getAssets().open("filter/blf45.acv");
                gpu.loadCurve(is);
                MainActivity.this.gpuImageView.setFilter(gpu);
                MainActivity.this.gpuImageView.requestRender();
                is.close();
                gpu.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
