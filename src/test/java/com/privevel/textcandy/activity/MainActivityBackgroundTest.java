/*
 * Drives MainActivity under Robolectric with native graphics to check that gallery, camera,
 * bundled-template, downloaded-template, colour and gradient backgrounds reach the GPU canvas. It
 * also checks that saving writes a picture with its stickers and opens the preview, that exiting
 * stores the work for the next start, and that crop errors and denied permissions are reported.
 * Each test begins with start(), which waits until the canvas holds a bitmap, then taps views with
 * click or tapRow and answers started activities through ShadowActivity. Work finished off the
 * main thread is awaited with waitFor, which alternates real sleeps with main-looper idles. The
 * canvas picture is read by reflection from the GPU image's currentBitmap field, and shows()
 * compares its pixels with a small tolerance.
 */
package com.privevel.textcandy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.ColorGridAdapter;
import com.privevel.textcandy.gpu.GPUImageView;
import com.privevel.textcandy.model.SelectableItem;
import com.privevel.textcandy.stickerview.StickerTextView;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stickerserver.StickerServer;

/** The editor's background, save, exit and restore jobs, driven through MainActivity's views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityBackgroundTest {

    /**
     * Polls at most 300 times with a 50 ms sleep between checks, about 15 seconds in all. Each
     * round idles the main looper so callbacks that worker threads post get delivered. The
     * condition is checked before sleeping, so a condition that is already true returns at once.
     * The final assert fails the test if the condition never became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // The paused main looper runs nothing on its own, so without this idle a result posted
            // from a background thread would never arrive and the wait would time out.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the private currentBitmap field of the GPU image behind the canvas view. It is null
     * until a picture has been loaded, and start() and the template test rely on that.
     */
    private static Bitmap canvasImage(Activity activity) {
        GPUImageView view = activity.findViewById(R.id.gpuImageView);
        return ReflectionHelpers.getField(view.getGPUImage(), "currentBitmap");
    }

    /**
     * Runs the activity through setup (create, start, resume), then blocks until the canvas has
     * its first bitmap, so every test begins from a loaded canvas.
     */
    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> canvasImage(activity) != null);
        return activity;
    }

    /**
     * Clicks the view with that id and drains the main looper, so work the click posted has run
     * before the next step.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a 40×30 bitmap of one solid colour as a lossless PNG. Its 4:3 shape is what
     * galleryPickIsCroppedIntoTheCanvas later expects the canvas layout to take.
     */
    private static File picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file name is fixed, so each call overwrites the same cache file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the crop screen the editor asked for and hands its result back. */
    private static void crop(MainActivity activity) {
        // Takes the editor's pending start-for-result, which must exist, and checks that it
        // targets UCropActivity. It then runs that activity with the very same intent and feeds
        // the cropper's result code and result intent back to the editor as if the crop screen had
        // finished.
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), request.getComponent().getClassName());
        // Setting up the cropper is enough for it to set its result. That result may be success or
        // an error, as cropErrorIsToasted relies on.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        shadow.receiveResult(request, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Lays out the panel just shown and taps the first row of its list (or the row's view id). */
    private static void tapFirst(Activity activity, int listId, int rowViewId) {
        tapRow(activity, listId, 0, rowViewId);
    }

    /**
     * Measures and lays out the whole window at 480×800 so the RecyclerView creates and places row
     * views. It then clicks the child at that index, or, when rowViewId is not 0, the view with
     * that id inside it. getChildAt counts laid-out children, which match adapter positions only
     * while the list sits at its start.
     */
    private static void tapRow(Activity activity, int listId, int position, int rowViewId) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View row = ((RecyclerView) activity.findViewById(listId)).getChildAt(position);
        (rowViewId == 0 ? row : row.findViewById(rowViewId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Colour (background panel open) → the first swatch; gives its colour once the canvas shows it. */
    private static int pickColour(MainActivity activity) throws InterruptedException {
        click(activity, R.id.buttonColor);
        tapFirst(activity, R.id.recyclerViewColor, R.id.childRelativeLayout);
        // The expected colour is parsed from the adapter's first colour name, so it comes from the
        // same list that the swatch shows. The canvas is then polled until pixel (5,5) matches
        // within shows()' tolerance.
        int colour = Color.parseColor(((ColorGridAdapter) ReflectionHelpers.getField(activity, "colorGridAdapter")).getColorName(0));
        waitFor(() -> shows(activity, 5, 5, colour));
        return colour;
    }

    /** Background → Gallery, a file picked in the chooser, then the crop screen. */
    private static void pickFromGallery(MainActivity activity, File file) {
        click(activity, R.id.tabBackground);
        click(activity, R.id.buttonGallery);
        ShadowActivity shadow = shadowOf(activity);
        // The chooser must be the editor's pending start-for-result. It is answered with RESULT_OK
        // and the file's Uri as data, which is the shape of a picker's reply, and that in turn
        // makes the editor launch the crop screen.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        crop(activity);
    }

    /** Whether the canvas picture's pixel is the colour (JPEG and RGB_565 round it a little). */
    private static boolean shows(Activity activity, int x, int y, int colour) {
        Bitmap image = canvasImage(activity);
        // A negative y reads the bottom row, so (0,-1) checks the last line of the picture. With
        // no bitmap yet, pixel stays 0 and the method returns false.
        int pixel = image == null ? 0 : image.getPixel(x, y < 0 ? image.getHeight() - 1 : y);
        // Each of red, green and blue must differ by less than 12, and alpha is ignored. For
        // example, a wanted red of 200 accepts 189 to 211, while 188 fails.
        return image != null && Math.abs(Color.red(colour) - Color.red(pixel)) < 12
                && Math.abs(Color.green(colour) - Color.green(pixel)) < 12 && Math.abs(Color.blue(colour) - Color.blue(pixel)) < 12;
    }

    @Test
    public void galleryPickIsCroppedIntoTheCanvas() throws Exception {
        // With storage already granted, the gallery button opens the chooser directly instead of
        // asking, as it does with request code 101 in deniedStoragePermissionIsExplained.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = start();
        pickFromGallery(activity, picture(Color.BLUE));
        // Unlike shows(), this compares the pixel exactly.
        waitFor(() -> canvasImage(activity) != null && canvasImage(activity).getPixel(5, 5) == Color.BLUE);
        ViewGroup.LayoutParams canvas = activity.findViewById(R.id.mainFrameLayout).getLayoutParams();
        assertTrue(canvas.height > 0);
        // A 40×30 picture should make width*3 equal height*4 within 4. For example, a width of 480
        // gives a height of 360, and 1440 equals 1440.
        assertEquals("the canvas takes the 4:3 picture's shape", canvas.width * 3, canvas.height * 4, 4);
    }

    @Test
    public void cameraShotIsCroppedIntoTheCanvas() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so the editor finds a camera to
        // start. The package and class names only have to form a component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        MainActivity activity = start();
        click(activity, R.id.tabBackground);
        click(activity, R.id.buttonCamera);
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The editor names the file it wants in EXTRA_OUTPUT. The test writes a green PNG to that
        // Uri through the content resolver, as a camera would, and then reports RESULT_OK with no
        // data intent, so the editor has to read the shot from its own Uri.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(picture(Color.GREEN).toPath()));
        }
        shadow.receiveResult(request, Activity.RESULT_OK, null);
        crop(activity);
        waitFor(() -> canvasImage(activity) != null && canvasImage(activity).getPixel(5, 5) == Color.GREEN);
    }

    @Test
    public void bundledTemplateColourAndGradientBecomeTheCanvas() throws Exception {
        MainActivity activity = start();
        GPUImageView view = activity.findViewById(R.id.gpuImageView);
        click(activity, R.id.tabBackground);
        click(activity, R.id.buttonTemplate);
        tapFirst(activity, R.id.recyclerViewTemplate, R.id.imageView); // binds the rows; the thumbnail takes no taps
        // a row answers only once its thumbnail has loaded
        waitFor(() -> !((boolean[]) ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "templateAdapter"), "notLoaded"))[0]);
        // Clearing the canvas picture first means the next wait for a non-null bitmap can only
        // pass once the tapped template has been loaded.
        view.getGPUImage().deleteImage();
        tapFirst(activity, R.id.recyclerViewTemplate, 0);
        waitFor(() -> canvasImage(activity) != null);
        // The chosen background is kept in the private backgroundPath field, and the first
        // template row is expected to be the bundled asset ending templates/grunge1_23.jpg.
        assertTrue(ReflectionHelpers.getField(activity, "backgroundPath").toString().endsWith("templates/grunge1_23.jpg"));

        // The background panel is still open, so pickColour's click on Colour works from here.
        pickColour(activity);

        click(activity, R.id.buttonGradient);
        tapFirst(activity, R.id.recyclerViewGradient, 0);
        // The first gradient is expected to start at 0xFFFF512F on the top row and end at
        // 0xFFDD2476 on the bottom row.
        waitFor(() -> shows(activity, 0, 0, 0xFFFF512F) && shows(activity, 0, -1, 0xFFDD2476));
    }

    @Test
    public void templateThatIsNotBundledDownloadsFromTheServerThenLoads() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.tabBackground);
        click(activity, R.id.buttonTemplate);
        tapFirst(activity, R.id.recyclerViewTemplate, R.id.imageView); // binds the rows
        // These are live references to the adapter's per-row thumbnail flags, its selectable
        // template list and the activity's list of file names still downloading. Later reads
        // therefore see updates without fetching the fields again.
        boolean[] loading = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "templateAdapter"), "notLoaded");
        List<SelectableItem> templates = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "templateAdapter"), "templates");
        List<String> pending = ReflectionHelpers.getField(activity, "downloadingFileNames");
        // Row 1 is tapped only after its thumbnail has finished loading.
        waitFor(() -> !loading[1]);
        tapRow(activity, R.id.recyclerViewTemplate, 1, 0); // no server yet: the download fails and is dropped
        // A failed download ends with the row deselected and its file name removed from
        // downloadingFileNames.
        waitFor(() -> !templates.get(1).isSelected() && pending.isEmpty());

        // Starts the local sticker server on its fixed PORT, serving files from a path relative to
        // the working directory.
        HttpServer server = StickerServer.start(StickerServer.PORT, new File("stubs/stickerserver/placeholders"));
        try {
            waitFor(() -> !loading[1]);
            tapRow(activity, R.id.recyclerViewTemplate, 1, 0);
            // This wait checks only that the row ends unselected with nothing pending. The
            // template is expected on the canvas only after the following tap.
            waitFor(() -> !templates.get(1).isSelected() && pending.isEmpty());

            waitFor(() -> !loading[1]);
            tapRow(activity, R.id.recyclerViewTemplate, 1, 0);
            waitFor(() -> shows(activity, 5, 5, 0xFFF2E2B8));
            assertTrue(ReflectionHelpers.getField(activity, "backgroundPath").toString().endsWith("templates/paper1_01.jpg"));
        } finally {
            // Stopping in finally with no delay frees the port even when an assertion fails, so
            // the server never outlives the test.
            server.stop(0);
        }
    }

    /**
     * Opens the Text tab and the add dialog, types the text and presses OK. getLatestDialog is the
     * dialog that the add button just showed.
     */
    private static void addText(MainActivity activity, String text) {
        click(activity, R.id.tabText);
        click(activity, R.id.buttonTextAdd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialog)).setText(text);
        dialog.findViewById(R.id.imageViewDialogOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveWritesThePictureWithItsStickersAndOpensThePreview() throws Exception {
        MainActivity activity = start();
        addText(activity, "Hello");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        ShadowActivity shadow = shadowOf(activity);
        // Saving finishes off the main thread, so the test polls until the preview activity has
        // been started.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent preview = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent carries the saved picture's Uri as a string in its image_path extra.
        Uri saved = Uri.parse(preview.getStringExtra("image_path"));
        Bitmap written;
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            written = BitmapFactory.decodeStream(in);
        }
        // GPU_Temp.png in the activity's cacheDirPath is compared with the saved file. Equal width
        // with different pixels is taken as proof that the sticker was drawn onto the picture.
        Bitmap plain = BitmapFactory.decodeFile(ReflectionHelpers.getField(activity, "cacheDirPath") + "/GPU_Temp.png");
        assertEquals(plain.getWidth(), written.getWidth());
        assertFalse("the text sticker is drawn on the picture", plain.sameAs(written));
        // Finishing the preview with RESULT_OK must bring the tab bar back.
        shadow.receiveResult(preview, Activity.RESULT_OK, null);
        assertEquals("the tab bar is back after the preview", View.VISIBLE, activity.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void backClosesThePanelThenExitSavesTheWorkWhichTheNextStartRestores() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.tabBackground);
        int colour = pickColour(activity);
        // The quote and the newline test that the sticker text survives the exit-and-restore round
        // trip unchanged.
        addText(activity, "Say \"Hello\"\nagain");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogTextPicker).getVisibility());

        // The first back press only hides the open text panel. The second one shows the exit
        // AlertDialog, whose positive button finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.dialogTextPicker).getVisibility());
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A fresh activity in the same test must restore what the first stored on exit: the canvas
        // colour, the first sticker's exact text, and a hidden noTextView.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shows(next, 5, 5, colour));
        RelativeLayout stickers = next.findViewById(R.id.lStickerView);
        assertEquals("Say \"Hello\"\nagain", ((StickerTextView) stickers.getChildAt(0)).getStringText());
        assertEquals(View.GONE, next.findViewById(R.id.noTextView).getVisibility());
    }

    @Test
    public void cropErrorIsToasted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = start();
        File notAPicture = new File(activity.getCacheDir(), "notes.txt");
        // A text file cannot be decoded as a picture, so the crop screen returns an error. The
        // editor is expected to toast "Cannot read the image " followed by the file's Uri.
        Files.write(notAPicture.toPath(), "text".getBytes());
        pickFromGallery(activity, notAPicture);
        assertEquals("Cannot read the image " + Uri.fromFile(notAPicture), ShadowToast.getTextOfLatestToast());
    }

    /** Denies the last permission request, which must carry the code; gives the message shown. */
    private static String deny(MainActivity activity, int code, String firstPermission) {
        // Fails the test unless the last request carries that code and first permission. It then
        // answers every requested permission with DENIED, one result per permission, idles so the
        // editor's reply is shown, and returns the message of the latest dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertEquals(firstPermission, request.requestedPermissions[0]);
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(code, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void deniedStoragePermissionIsExplained() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.tabBackground);
        click(activity, R.id.buttonGallery);
        // Picking from the gallery without storage permission makes the editor ask with request
        // code 101.
        assertEquals("Please allow storage permission to pick image from gallery.",
                deny(activity, 101, Manifest.permission.READ_EXTERNAL_STORAGE));

        // Save asks for storage only below Q (Robolectric runs 35; the app's code reads SDK_INT)
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            shadowOf(activity).clickMenuItem(R.id.action_save);
        } finally {
            // SDK_INT is a static field shared by everything that runs afterwards in this JVM, so
            // it is put back even if the click throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // Saving below Q asks for WRITE_EXTERNAL_STORAGE with request code 103.
        assertEquals("Please allow storage permission to save image.",
                deny(activity, 103, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
