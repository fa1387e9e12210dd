/*
 * Holds process-wide state as the app's Application subclass: in-app product ids, sticker and
 * category lists, the currently chosen sticker and template, and shared image display options.
 * onCreate configures the mobile ads SDK, the file downloader's connection timeouts, the Universal
 * Image Loader singleton and the app's storage folders. It then clears the image caches once for
 * one specific app version. stickerNames, displayOptions and placeholderDrawable are only set in
 * onCreate, so they are null before it runs.
 */
package com.privevel.textcandy.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.privevel.textcandy.R;
import com.privevel.textcandy.model.KeyValue;
import com.privevel.textcandy.model.ProductInfo;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationClass extends androidx.multidex.MultiDexApplication {

    /**
     * Product ids handed out by getProductIds. The array itself is returned, so a caller changing
     * an element changes it for everyone.
     */
    public final String[] productIds = {
            "unlock_all_stickers",
            "sticker_botanic",
            "sticker_geometry",
            "sticker_greetings",
            "sticker_halloween",
            "sticker_hipster",
            "sticker_hipster_geometry",
            "sticker_love",
            "sticker_quotes_frame",
            "sticker_sacred_geometry",
            "sticker_summer",
            "sticker_tea_coffee",
            "sticker_typeword",
            "sticker_vintage_label",
            "sticker_birthday",
            "sticker_meme",
            "text_candy_remove_watermak"
    };

    /**
     * Filled by callers through the add methods and shared by reference through the getters.
     */
    ArrayList<KeyValue> categories;
    ArrayList<String> stickerNames;
    ArrayList<ProductInfo> stickerList;
    ArrayList<ProductInfo> paidStickerList;

    /**
     * Current selections, null until a setter is called.
     */
    String currentTemplate = null;
    String currentSticker = null;

    String removeWatermarkKey;
    String baseKey;
    DisplayImageOptions displayOptions;
    ColorDrawable placeholderDrawable = null;

    /**
     * Static so that initImageLoader, also static, can record where the disk cache lives.
     */
    static File imageCacheDir;

    /**
     * stickerNames is created in onCreate rather than here, so calling addStickerName before
     * onCreate throws NullPointerException.
     */
    public ApplicationClass() {
        categories = new ArrayList<>();
        stickerList = new ArrayList<>();
        paidStickerList = new ArrayList<>();
    }

    public ColorDrawable getPlaceholderDrawable() {
        return this.placeholderDrawable;
    }

    public DisplayImageOptions getDisplayOptions() {
        return this.displayOptions;
    }

    public void addStickerName(String str) {
        this.stickerNames.add(str);
    }

    public ArrayList<String> getStickerNames() {
        return this.stickerNames;
    }

    public String[] getProductIds() {
        return this.productIds;
    }

    public String getRemoveWatermarkKey() {
        return this.removeWatermarkKey;
    }

    public void addTopicItem(KeyValue keyValue) {
        this.categories.add(keyValue);
    }

    public ArrayList<KeyValue> getCategories() {
        return this.categories;
    }

    public void addSticker(ProductInfo productInfo) {
        this.stickerList.add(productInfo);
    }

    /**
     * Keeps the caller's list instance, so later addSticker calls append to that same list.
     */
    public void setStickerList(ArrayList<ProductInfo> list) {
        this.stickerList = list;
    }

    public ArrayList<ProductInfo> getStickerList() {
        return this.stickerList;
    }

    public void addPremiumSticker(ProductInfo productInfo) {
        this.paidStickerList.add(productInfo);
    }

    /**
     * Keeps the caller's list instance, so later addPremiumSticker calls append to that same list.
     */
    public void setPaidStickerList(ArrayList<ProductInfo> list) {
        this.paidStickerList = list;
    }

    public ArrayList<ProductInfo> getPaidStickerList() {
        return this.paidStickerList;
    }

    public String getCurrentSticker() {
        return this.currentSticker;
    }

    public void setCurrentSticker(String str) {
        this.currentSticker = str;
    }

    public void setCurrentTemplate(String str) {
        this.currentTemplate = str;
    }

    public String getCurrentTemplate() {
        return this.currentTemplate;
    }

    public void resetSelection(String selection) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialises the ads SDK, then registers the listed ids as test devices for every later
        // ad request.
        MobileAds.initialize(this);
        List<String> testDeviceIds = Arrays.asList("E6F69EAB789557E915359862DB89D554", "B90DE34FFA97B6CB5788FD8A6A9E15DF");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        // set up the file downloader's connection
        DownloadMgrInitialParams.InitCustomMaker global = FileDownloader.setupOnApplicationOnCreate(this);
        // Both timeouts are 15000 ms, or 15 seconds. commit applies the connection creator to the
        // downloader set up on the line above.
        FileDownloadUrlConnection.Configuration connectionConfig = new FileDownloadUrlConnection.Configuration();
        connectionConfig.connectTimeout(15000);
        connectionConfig.readTimeout(15000);
        global.connectionCreator(new FileDownloadUrlConnection.Creator(connectionConfig));
        global.commit();

        // Keys read from string resources; removeWatermarkKey is exposed through
        // getRemoveWatermarkKey.
        this.removeWatermarkKey = getString(R.string.KEY_REMOVE_WATERMARK);
        this.baseKey = getString(R.string.KEY_BASE);
        // Configures the global ImageLoader. The display options built below are kept separately
        // and do not become its defaults.
        initImageLoader(getApplicationContext());
        this.stickerNames = new ArrayList<>();

        int placeholderColor = Color.parseColor("#333333");
        // One drawable serves as the loading, empty-URI and error image in displayOptions.
        this.placeholderDrawable = new ColorDrawable(placeholderColor);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(this.placeholderDrawable);
        builder.showImageForEmptyUri(this.placeholderDrawable);
        builder.showImageOnFail(this.placeholderDrawable);
        // Images are cached in memory and on disk and rotated according to EXIF orientation. They
        // are decoded as RGB_565, which uses 2 bytes per pixel instead of 4 and drops alpha.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        this.displayOptions = builder.build();
        DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
        builder2.showImageOnLoading(this.placeholderDrawable);
        builder2.showImageForEmptyUri(this.placeholderDrawable);
        builder2.showImageOnFail(this.placeholderDrawable);
        builder2.cacheOnDisk(true);
        builder2.considerExifParams(true);
        builder2.bitmapConfig(Bitmap.Config.RGB_565);
        builder2.build();

        // The StorageHelper constructor creates the folders and sets the static templates path
        // that StorageHelper.createThumbnail uses later. The instance itself is discarded.
        Context appContext = getApplicationContext();
        // creates the app's storage folders
        new StorageHelper(appContext);

        // The flag is set only when the installed versionName matches, so on any other version
        // this check repeats on every start and does nothing.
        if (!PurchasePrefs.isCacheCleared(getApplicationContext())) {
            try {
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // clear the image loader caches once when running this version
                if (version.equals("1.45")) {
                    // Runs after initImageLoader above has configured this same ImageLoader
                    // instance.
                    ImageLoader.getInstance().clearDiskCache();
                    ImageLoader.getInstance().clearMemoryCache();
                    PurchasePrefs.setCacheCleared(getApplicationContext(), true);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Configures the ImageLoader singleton with one loading thread at minimum priority, processing
     * tasks first in, first out. It also sets an unlimited disk cache in the app cache directory,
     * keeps one cached size per image in memory and turns library logging off.
     * DisplayImageOptions.createSimple is only the default; callers can pass getDisplayOptions
     * instead.
     */
    public static void initImageLoader(Context context) {
        imageCacheDir = StorageUtils.getCacheDirectory(context);
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.MIN_PRIORITY);
        config.threadPoolSize(1);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCache(new UnlimitedDiskCache(imageCacheDir));
        config.tasksProcessingOrder(QueueProcessingType.FIFO);
        config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        ImageLoaderConfiguration configuration = config.build();
        ImageLoader.getInstance().init(configuration);
        L.writeDebugLogs(false);
        L.writeLogs(false);
    }

}
