/*
 * Stand-in for uCrop's crop screen (com.yalantis.ucrop), which no registry reachable here serves.
 * Own code, written from the app's calls. It shows no crop frame: the output is the whole source
 * image (so the source's own aspect ratio), scaled down so that neither side passes the max result
 * size, written to the destination in the options' format and quality. The result is RESULT_OK with
 * the output Uri, width and height, or UCrop.RESULT_ERROR with the error.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap = decodeScaled(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            String format = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
            try (OutputStream out = getContentResolver().openOutputStream(destination)) {
                if (!bitmap.compress(format != null ? Bitmap.CompressFormat.valueOf(format) : Bitmap.CompressFormat.JPEG,
                        intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), out)) {
                    throw new IOException("Cannot write the image " + destination);
                }
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, destination)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, bitmap.getWidth())
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, bitmap.getHeight()));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    /** A max size of 0 (not set) leaves that side unbounded. */
    private Bitmap decodeScaled(Uri source, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openSource(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot read the image " + source);
        }
        float scale = 1f;
        if (maxWidth > 0) scale = Math.min(scale, (float) maxWidth / bounds.outWidth);
        if (maxHeight > 0) scale = Math.min(scale, (float) maxHeight / bounds.outHeight);
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = openSource(source)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Cannot read the image " + source);
        }
        if (decoded.getWidth() == width && decoded.getHeight() == height) {
            return decoded;
        }
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }

    private InputStream openSource(Uri source) throws FileNotFoundException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + source);
        }
        return in;
    }
}
