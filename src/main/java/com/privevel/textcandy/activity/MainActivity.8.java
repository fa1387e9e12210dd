package com.privevel.textcandy.activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import androidx.core.content.FileProvider;
import com.google.android.material.navigation.NavigationView;
import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.CustomColorAdapter;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.GradientAdapter;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.adapter.StickerAdapter;
import com.privevel.textcandy.adapter.TemplateAdapter;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.gpu.CurveFilter;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.gpu.GpuFilterEvents;
import com.privevel.textcandy.gpu.GpuFilterProcessor;
import com.privevel.textcandy.gpu.GpuFilterWrapper;
import com.privevel.textcandy.stickerview.StickerItem;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.utility.AssetStore;
import com.privevel.textcandy.utility.StorageHelper;
import com.privevel.textcandy.utility.TemplateEntry;
import com.yalantis.ucrop.UCrop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, SelectableColorAdapter.OnSelectableColorListener,
        TemplateAdapter.OnTemplateClickListener,
        CustomColorAdapter.OnCustomColorDeleteListener,
        GradientAdapter.OnColorClickListener,FilterAdapter.OnFilterClickListener, FontListAdapter.OnFontClickListener, EasyPermissions.PermissionCallbacks, GpuFilterEvents.GpuImageSetListener {

    private Toolbar toolbar;
    private AppCompatButton tabEffectsButton; //효과버튼
    private AppCompatButton tabStickerButton; //스티커버튼
    private GPUImageView gpuImageView;
    private RelativeLayout canvasLayout;
    private RelativeLayout stickerLayer;
    private StickerView selectedImageSticker;
    private StickerTextView selectedTextSticker;

    private StorageHelper fileHelper2; //스토리지 헬퍼
    private GpuFilterProcessor gpuFilterHolder; //gpu필터 처리
    private ArrayList<TextureItem> colorItemList;
    private TemplateEntry backgroundManager;

    private FilterAdapter filterAdapter; //필터 어댑터
    private GradientAdapter gradientAdapter;
    private GpuFilterWrapper gpuFilterWrapper;

    private HorizontalScrollView toolScroller;
    private HorizontalScrollView effectsScroll;
    private HorizontalScrollView adjustScrollView;

    private AppCompatSeekBar brightnessSeekBar; //밝기
    private AppCompatSeekBar contrastSeekBar; //대비
    private AppCompatImageView contrastResetIcon;
    private AppCompatImageView filterResetIcon;
    private AppCompatSeekBar vintageSeekBar; //빈티지
    private AppCompatSeekBar hueSeekBar; //색조
    private AppCompatSeekBar saturationSeekBar; //채도
    private AppCompatSeekBar blurSeekBar; //블러

    private AppCompatTextView emptyHint;
    private AppCompatSeekBar filterTemperatureBar;
    private AppCompatSeekBar filterBlurBar;
    private AppCompatSeekBar opacitySeekBar;
    private AppCompatSeekBar spacingSeekBar;

    private float filterIntensity;
    private float brightnessValue; //조절밝기
    private float contrastValue; //조절대비
    private float vintageValue; //조절빈티지
    private float hueValue; //조절색조
    private float saturationValue; //조절채도
    private float blurValue; //조절블러

    private int buttonWidthOffset=0;
    private final ArrayList<StickerItem> layerItems = new ArrayList<>(); //스티커 아이템 리스트
    /**
     * Next id given to a new sticker view. It only increases, so ids stay unique within this
     * activity.
     */
    private int activeIndex=0; //다음 스티커 id
    private boolean hasImage = false; //이미지 여부
    private FrameLayout canvasContainer; //이미지 컨테이너
    private int frameWidth;
    private int frameHeight;
    private int defaultSaturation;
    private int selectedColor;
    /**
     * -1 means no filter is selected, and it is saved as "Original".
     */
    private int activeFilterIndex = -1;
    private StickerAdapter stickerAdapter = null;
    private Dialog editTextDialog = null;
    private boolean isDialogShowing = false;
    private Dialog downloadDialog = null;
    private Dialog colorDialog = null;
    private File cameraImageFile = null; //카메라 촬영 파일

    private String backgroundPath;
    private int opacity;
    private int colorIndex;

    /**
     * Registered as a field initializer, so it happens before the activity is started. The
     * Activity Result API requires registration at that stage.
     */
    ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(result));

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Any click on this listener closes the open panel.
            MainActivity.this.hidePanel();
        }
    }

    private class CurveFilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isDragging) {
            try {
                // mapProgressToValue(progress, 1, 0) runs backwards: progress 0 gives 1, 50 gives
                // 0.5 and 100 gives 0. A new curve filter is built and its asset curve reloaded on
                // every progress change.
                CurveFilter f = new CurveFilter(MainActivity.this.mapProgressToValue(progress, 1, 0));
                InputStream ins = MainActivity.this.getAssets().open("filter/blf45.acv");
                f.loadCurve(ins);
                MainActivity.this.gpuImageView.setFilter(f);
                MainActivity.this.gpuImageView.requestRender();
                ins.close();
                f.release();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private void centerToolButton(AppCompatButton button) {
        // Scrolls so the button's centre sits half of buttonWidthOffset from the scroller's left
        // edge. For example, left 300, width 120 and offset 720 give 300 - 360 + 60 = 0. Integer
        // division drops odd halves.
        int scrollX = (button.getLeft() - buttonWidthOffset / 2) + button.getWidth() / 2;
        toolScroller.smoothScrollTo(scrollX, 0);
        toolScroller.refreshDrawableState();
        toolScroller.requestLayout();
    }

    private void onTextInputConfirmed(AppCompatEditText textInput, boolean isNew, View dialogView) {
        // Input that is empty or only whitespace creates and changes nothing, but the dialog is
        // still dismissed. Accepted text is stored untrimmed. isNew chooses between adding a new
        // sticker and updating the selected one.
        if (textInput.getText() != null && textInput.getText().toString().trim().length() > 0) {
            final String enteredText = textInput.getText().toString();
            if (isNew) {
                addTextSticker(enteredText);
            } else {
                updateStickerText(enteredText);
            }
        }
        editTextDialog.dismiss();
    }

    // On gallery result
    private void onGalleryResult(ActivityResult result) {
        // A cancelled pick is ignored silently. A toast appears only when the result is OK but
        // carries no image URI.
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null && result.getData().getData() != null) {
                startCropOfSampleImage(result.getData().getData());
            } else {
                Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void centerEffectButton(AppCompatButton button) {
        int scrollX = (button.getLeft() - buttonWidthOffset / 2) + button.getWidth() / 2;
        effectsScroll.smoothScrollTo(scrollX, 0);
        effectsScroll.refreshDrawableState();
        effectsScroll.requestLayout();
    }

    /**
     * dialogView is not used. This only closes the text dialog.
     */
    private void dismissDialog(View dialogView) {
        editTextDialog.dismiss();
    }

    // Start crop activity for a picked image
    private void startCropOfPickedImage(Uri cropImageUri) {
        // Builds the crop output name from cameraImageFile, so this method relies on a camera file
        // existing. Its only caller here checks that first. Output is capped at 2048 x 2048 and
        // keeps the source aspect ratio.
        final UCrop crop = UCrop.of(cropImageUri, Uri.fromFile(new File(getApplicationContext().getExternalCacheDir(),
                        "Crop_" + cameraImageFile.getName())))
                .useSourceImageAspectRatio()
                .withMaxResultSize(2048, 2048);
        crop.withOptions(createCropOptions());
        crop.start(this);
    }

    // On camera result
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // The existence check matters because the capture can return OK without writing the
            // file.
            if (cameraImageFile != null && cameraImageFile.exists()) {
                startCropOfPickedImage(Uri.fromFile(cameraImageFile));
            } else {
                Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void centerAdjustButton(AppCompatButton button) {
        int scrollX = (button.getLeft() - buttonWidthOffset / 2) + button.getWidth() / 2;
        adjustScrollView.smoothScrollTo(scrollX, 0);
        adjustScrollView.refreshDrawableState();
        adjustScrollView.requestLayout();
    }

    // Start crop activity for a sample
    private void startCropOfSampleImage(Uri cropImageUri) {
        // Always yields "SampleCropImage100.png", so each sample crop overwrites the previous one
        // in the templates path.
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
        String[] perms = {"android.permission.CAMERA"};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // When no app can handle the capture intent, nothing happens and no message is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                String filePrefix = "PNG_" + System.currentTimeMillis() + "_";
                File externalCacheDir = getApplicationContext().getExternalCacheDir();
                if (externalCacheDir != null && !externalCacheDir.exists()) {
                    externalCacheDir.mkdirs();
                }
                try {
                    // The temp file is stored in cameraImageFile before launch, because
                    // onCameraResult and startCropOfPickedImage read it later. If externalCacheDir
                    // is null, createTempFile falls back to the system temp directory.
                    cameraImageFile = File.createTempFile(filePrefix, ".png", externalCacheDir);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("output",
                            Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getApplicationContext(), getPackageName(), cameraImageFile)
                            : Uri.fromFile(cameraImageFile));
                    cameraLauncher.launch(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Request code 102 identifies this camera permission request in the EasyPermissions
            // callbacks.
            EasyPermissions.requestPermissions(this, getString(R.string.permission_camera_rationale), 102,
                    perms);
        }
    }

    /**
     * Linear map from a 0–100 progress onto [min, max]. For example, progress 25 with min -1 and
     * max 1 gives (2 * 25) / 100 - 1 = -0.5. If min is greater than max, the direction is
     * reversed.
     */
    protected float mapProgressToValue(int progress, float min, float max) {
        return ((max - min) * progress) / 100 + min;
    }

    /**
     * Writes recent.json in the shape restoreStateFromJson reads. Key names and the "TEXT" and
     * "STICKER" type strings must stay in step between the two methods.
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
            // When no filter exists at activeFilterIndex (it starts at -1), the name is saved as
            // "Original".
            String filterName = filterAdapter.getFilter(activeFilterIndex) != null && filterAdapter.getFilter(activeFilterIndex).getName() != null ? filterAdapter.getFilter(activeFilterIndex).getName() : "Original";

            json.append("\"filter\"");
            json.append(":");
            json.append("\"");
            json.append(filterName);
            json.append("\"");
            json.append(",");

            json.append("\"filter_position\"");
            json.append(":");
            json.append(activeFilterIndex);
            json.append(",");

            json.append("\"brightness\"");
            json.append(":");
            json.append(brightnessValue);
            json.append(",");

            json.append("\"contrast\"");
            json.append(":");
            json.append(contrastValue);
            json.append(",");

            json.append("\"vintage\"");
            json.append(":");
            json.append(vintageValue);
            json.append(",");

            json.append("\"hue\"");
            json.append(":");
            json.append(hueValue);
            json.append(",");

            json.append("\"saturation\"");
            json.append(":");
            json.append(saturationValue);
            json.append(",");

            json.append("\"blur\"");
            json.append(":");
            json.append(blurValue);
        }
        json.append("},");

        json.append("\"stickers\"");
        json.append(":[");
        {
            // Declared outside the loop, so these values carry over from one sticker to the next
            // unless a matching view overwrites them.
            String text = "", typeface = "", caps = "", type = "", matrix = "";
            int alig = 0, stickerWidth = 0, textColor = 0, marginSize = 0, shadowColor = 0, backColor = 0;
            float lineSpace = 0, shadowRadius = 0, shadowDx = 0, shadowDy = 0, colorAlpha = 0;
            String prefix = "";
            // Stickers are written in layerItems order. Each item is matched to a view in
            // stickerLayer through the view id, which equals the item's index.
            for (int i = 0; i < layerItems.size(); i++) {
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
                json.append("\"");
                json.append(text);
                json.append("\"");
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
                prefix = ",";
            }
        }
        json.append("]");
        json.append("}");

        String jsonState = json.toString();

        // Save json
        File jsonFile = new File(fileHelper.getTemplateDir(), "recent.json");
        // The old file is deleted before writing, so a failed write leaves no recent.json. Write
        // errors are only printed.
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
        // Tool positions are numbered from 19, so position 19 is the first button in the strip. A
        // position below 19 gives a negative child index. The button is looked up now, but
        // centring waits 150 ms, so it uses the layout as it is then.
        final AppCompatButton button = (AppCompatButton)((LinearLayout)toolScroller.getChildAt(0)).getChildAt(position - 19);
        toolScroller.postDelayed(new Runnable() {
            public void run() {
                MainActivity.this.centerToolButton(button);
            }
        }, 150L);
    }

    public void restoreStateFromJson(String str) {
        // A null string restores nothing. On a JSONException, whatever was applied before the
        // failing key stays applied.
        if(str != null) {
            try {
                JSONObject jsonObj = new JSONObject(str);

                String background_type = jsonObj.getString("background_type");
                backgroundPath = jsonObj.getString("background");

                int filter_position = jsonObj.getJSONObject("filter").getInt("filter_position");
                float brightness = (float) jsonObj.getJSONObject("filter").getDouble("brightness");
                float contrast = (float) jsonObj.getJSONObject("filter").getDouble("contrast");
                float vintage = (float) jsonObj.getJSONObject("filter").getDouble("vintage");
                float hue = (float) jsonObj.getJSONObject("filter").getDouble("hue");
                float saturation = (float) jsonObj.getJSONObject("filter").getDouble("saturation");
                float blur = (float) jsonObj.getJSONObject("filter").getDouble("blur");

                gpuImageView.requestRender();
                gpuImageView.setImage(new File(backgroundPath));

                filterAdapter.setImagePath(backgroundPath);
                // background_type must be the exact name of an AssetStore.BackgroundType constant.
                // valueOf throws IllegalArgumentException for anything else, and only
                // JSONException is caught here.
                backgroundManager.setType(AssetStore.BackgroundType.valueOf(background_type));
                backgroundManager.setText(backgroundPath);

                hasImage = true;
                activeFilterIndex = filter_position;

                // Each stored value is turned back into a bar position within its own range:
                // brightness -1 to 1, contrast 0 to 4, vintage -1 to 0.75, hue 0 to 360,
                // saturation 0 to 2 and blur 0 to 2.
                int nextFloatProgress = percentOf(brightness, -1.0F, 1.0F);
                brightnessSeekBar.setProgress(nextFloatProgress);
                brightnessValue = brightness;

                nextFloatProgress = percentOf(contrast, 0.0F, 4.0F);
                contrastSeekBar.setProgress(nextFloatProgress);
                contrastValue = contrast;

                nextFloatProgress = percentOf(vintage, -1.0F, 0.75F);
                vintageSeekBar.setProgress(nextFloatProgress);
                vintageValue = vintage;

                nextFloatProgress = percentOf(hue, 0.0F, 360.0F);
                hueSeekBar.setProgress(nextFloatProgress);
                hueValue = hue;

                nextFloatProgress = percentOf(saturation, 0.0F, 2.0F);
                saturationSeekBar.setProgress(nextFloatProgress);
                saturationValue = saturation;

                nextFloatProgress = percentOf(blur, 0.0F, 2.0F);
                blurSeekBar.setProgress(nextFloatProgress);
                blurValue = blur;

                // Called only after all six adjustment values are restored, so the filter chain is
                // built from the saved state.
                applyFilters(true);

                JSONArray jsonArray = jsonObj.getJSONArray("stickers");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String type = object.getString("type");
                    String text = object.getString("image_text");
                    String typeface = object.getString("font");
                    int alig = object.getInt("alignment");
                    String caps = object.getString("text_caps");
                    // line_spacing is read as a string and parsed. getString also returns the text
                    // form of a stored number.
                    float lineSpace = Float.parseFloat(object.getString("line_spacing"));
                    int shadowColor = object.getInt("shadow_color");
                    float shadowRadius = (float) object.getDouble("shadow_radius");
                    float shadowDx = (float) object.getDouble("shadow_dx");
                    float shadowDy = (float) object.getDouble("shadow_dy");
                    int backColor = object.getInt("back_color");
                    int textColor = object.getInt("color");
                    // alpha was saved as a float, and getInt truncates it to an int.
                    int alpha = object.getInt("alpha");
                    int margin = object.getInt("margin");
                    String matrix = object.getString("matrix");

                    if (type.equals("TEXT")) {
                        // The saved font string is treated as an asset path. A path that does not
                        // resolve makes createFromAsset throw, and that is not caught here.
                        Typeface fontTypeface = Typeface.createFromAsset(getAssets(), typeface);
                        StickerTextView tv = new StickerTextView(getApplicationContext());
                        // Restored stickers get new ids from activeIndex, not their saved ids. The
                        // last sticker created becomes the selected one.
                        tv.setId(activeIndex++);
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
                        try {
                            // Removes a "/file:/" prefix so the saved path can be opened directly.
                            // A missing or unreadable image skips only that sticker.
                            final Drawable drawable = Drawable.createFromStream(new FileInputStream(text.replace("/file:/","")),
                                    text);
                            final StickerView sv = new StickerView(getApplicationContext());
                            sv.setSticker(drawable, text);
                            sv.setId(activeIndex++);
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

                    // Runs once per sticker, so with an empty sticker array the hint and edit
                    // panels are left as they were.
                    emptyHint.setVisibility(View.GONE);
                    hideEditPanels();
                }
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //투명도 적용하는 함수
    public int colorWithAlpha(int color, float alpha) {
        // alpha is cast to int and is expected in 0–255, so 127.9 becomes 127. Red, green and blue
        // are taken from color and its own alpha is dropped.
        return Color.argb((int)alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public void applyTitleTypeface() {
        for (int index = 0; index < toolbar.getChildCount(); index++) {
            final View child = toolbar.getChildAt(index);
            if (child instanceof AppCompatTextView) {
                final AppCompatTextView title = (AppCompatTextView) child;
                // The title view is found by matching its text to the toolbar title, and only the
                // first match gets the typeface.
                if (title.getText().equals(toolbar.getTitle())) {
                    title.setTypeface(typeface);
                    break;
                }
            }
        }
    }

    public void scrollEffectToPosition(final int position) {
        // Effect positions are numbered from 12, so position 12 maps to child 0 of the effects
        // strip. As with the tool strip, centring runs 150 ms later on the UI thread.
        final AppCompatButton button = (AppCompatButton)((LinearLayout)effectsScroll.getChildAt(0)).getChildAt(position - 12);
        effectsScroll.postDelayed(new Runnable() {
            public void run() {
                MainActivity.this.centerEffectButton(button);
            }
        }, 150L);
    }
}
