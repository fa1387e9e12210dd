/*
 * Resolves and creates the app's storage folders and offers small file helpers. The constructor
 * computes a template folder under internal storage and templates and cache folders under
 * app-specific external storage, creating any that are missing. It stores the templates path in a
 * static field. createThumbnail is static and writes into that path, so a StorageHelper must have
 * been constructed first. The other methods read files or query installed packages.
 */
package com.privevel.textcandy.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageHelper {
    private final Context context;
    private String templateDir = null;
    private String cacheDir = null;
    /**
     * Static so that createThumbnail can use it without an instance; each construction overwrites
     * it.
     */
    private static String templatesPath;

    public StorageHelper(Context context) {
        this.context = context;
        // Everything runs inside one try, so an exception part way through leaves the later fields
        // unset and cacheDir null.
        try {
            // An internal files/template/ folder, separate from the external templates folder set
            // next.
            this.templateDir = getTemplateDirectory(this.context);

            templatesPath = new File(this.context.getExternalFilesDir(null), "templates").getAbsolutePath();
            this.cacheDir = new File(this.context.getExternalFilesDir(null)
                    + "/cache/").getAbsolutePath();
            if (!new File(getTemplateDir()).exists()) {
                new File(getTemplateDir()).mkdirs();
            }

            if (!new File(templatesPath).exists()) {
                new File(templatesPath).mkdirs();
            }
            if (!new File(this.cacheDir).exists()) {
                new File(this.cacheDir).mkdirs();
            }

            StorageHelper.templatesPath = new File(this.context.getExternalFilesDir(null), "templates").getAbsolutePath();
            this.cacheDir = new File(this.context.getExternalFilesDir(null)
                    + "/cache/").getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the internal files directory, creating it if missing.
     */
    private File getFilesDirectory(Context context) {
        File filesDir = context.getFilesDir();
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return filesDir;
    }

    /**
     * Returns the internal files path with a trailing slash. If that throws, it falls back to an
     * external files subfolder. If that is unavailable too, it shows a toast and returns an empty
     * string, which turns the template folder into a relative path.
     */
    private String getBaseDirectory(Context context) {

        String baseDir = "";

        try {
            File filesDir = getFilesDirectory(context);
            String filesDirPath = filesDir.getAbsolutePath();
            baseDir = filesDirPath + "/";
        } catch (Exception e1) {
            baseDir = "";

            File extFilesDir = context.getExternalFilesDir("files");
            if (extFilesDir != null) {
                if (!extFilesDir.exists()) {
                    extFilesDir.mkdirs();
                }

                baseDir = extFilesDir.getAbsolutePath() + "/";
            } else {
                Toast.makeText(context, "Sorry, not able to create directory!",
                        Toast.LENGTH_SHORT).show();
            }

        }
        return baseDir;
    }

    /**
     * Appends template/ to the base path and creates the folder; returns null if an exception
     * occurs.
     */
    private String getTemplateDirectory(Context context) {

        String templateDir = null;

        try {
            String baseDir = getBaseDirectory(context);
            templateDir = baseDir + "template/";
            if (!new File(templateDir).exists()) {
                new File(templateDir).mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            templateDir = null;
        }

        return templateDir;

    }

    public String getTemplateDir() {
        return templateDir;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public static String getTemplatesPath() {
        return templatesPath;
    }

    // Returns the file itself if it is square, otherwise a 150x150 center-cropped thumbnail, or null on failure.
    public static File createThumbnail(String imagePath) {
        File thumbFile = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels. An undecodable file
        // reports -1 for both sides, so it is treated like a square image and its own path is
        // returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth != options.outHeight) {
            Bitmap userImage = null;

            try {
                userImage = BitmapFactory.decodeFile(imagePath);

                Bitmap croppedBitmap;

                // Crops the largest centred square. Example: 400x300 gives x = 200 - 150 = 50 and
                // a 300x300 square; 300x400 gives y = 50 instead.
                if (userImage.getWidth() >= userImage.getHeight()) {

                    croppedBitmap = Bitmap.createBitmap(
                            userImage,
                            userImage.getWidth() / 2 - userImage.getHeight() / 2,
                            0,
                            userImage.getHeight(),
                            userImage.getHeight()
                    );

                } else {

                    croppedBitmap = Bitmap.createBitmap(
                            userImage,
                            0,
                            userImage.getHeight() / 2 - userImage.getWidth() / 2,
                            userImage.getWidth(),
                            userImage.getWidth()
                    );
                }

                // Scales to 150x150 without filtering.
                Bitmap thumbBitmap = Bitmap.createScaledBitmap(croppedBitmap, 150, 150, false);

                // The name uses the current time in milliseconds, so each call writes a new file
                // into the templates folder, at JPEG quality 80.
                thumbFile = new File(getTemplatesPath(), "Thumb_" + System.currentTimeMillis() + ".jpg");

                FileOutputStream thumbFileOutputStream = null;
                try {
                    thumbFileOutputStream = new FileOutputStream(thumbFile);
                    thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
                            thumbFileOutputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed write returns null rather than a file that may be partial.
                    thumbFile = null;
                } finally {
                    try {
                        // thumbBitmap is recycled after compress, so it must not be used past this
                        // point.
                        thumbBitmap.recycle();
                        if (thumbFileOutputStream != null) {
                            thumbFileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                // Decoding or cropping failures land here and leave thumbFile null.
                e.printStackTrace();
            }
        } else {
            // Square images are used as they are, with no copy.
            thumbFile = new File(imagePath);
        }

        return thumbFile;
    }

    /**
     * Returns true when the package manager knows the given package; NameNotFoundException means
     * it does not.
     */
    public boolean isPackageInstalled(String packageName) {
        PackageManager pm = this.context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String readFileAsString(File file) {
        // Reading the contents of the file
        InputStream is = null;
        try {
            is = new FileInputStream(file);

            // Sizes the buffer from available(), which for a file stream is the number of bytes
            // left to read.
            int size = is.available();

            // Read the entire file into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decodes the bytes as UTF-8; an IOException at any step returns null.
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
