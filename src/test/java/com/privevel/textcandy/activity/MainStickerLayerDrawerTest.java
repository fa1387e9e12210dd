/*
 * Drives MainActivity under Robolectric with native graphics the way a user would: it opens the
 * sticker dialog from its tab and taps packs and stickers with real touch events. Results are read
 * from the dialog, the canvas, toasts and the application object. The helpers share the activity
 * and the latest sticker dialog through fields, so openStickerTab must run before view, addSticker
 * or canvas are used. FileDownloader's service is only recorded as started, so runDownloads builds
 * and runs it by hand while polling a condition. One test starts a local sticker server from
 * placeholder files, and stopServer shuts it down after each test.
 */
package com.privevel.textcandy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.navigation.NavigationView;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.privevel.textcandy.R;
import com.privevel.textcandy.billing.BillingManager;
import com.privevel.textcandy.model.ProductInfo;
import com.privevel.textcandy.stickerview.StickerView;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AssetStore;
import com.privevel.textcandy.utility.PurchasePrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stickerserver.StickerServer;

/** Sticker tab, layers and drawer of the editor, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStickerLayerDrawerTest {
    /**
     * Adapter positions in the pack list. The tests assert that the free pack hides the buy button
     * and the paid pack shows it.
     */
    private static final int FREE_PACK = 7, PAID_PACK = 1; // basic_line, botanic
    /**
     * Stays null in tests that never start a server, which is why stopServer checks it.
     */
    private HttpServer server;
    private MainActivity activity;
    /**
     * The dialog the sticker tab opens; view() looks up ids inside it, not in the activity.
     */
    private Dialog stickers;

    @After
    public void stopServer() {
        // A delay of zero stops the server without waiting for open exchanges to finish.
        if (server != null) server.stop(0);
    }

    private void openStickerTab() {
        // setup() takes the activity through create, start, resume and visible, so the tab can be
        // clicked at once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tabSticker).performClick();
        // Runs the work the click posted, so the dialog is shown before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        stickers = ShadowDialog.getLatestDialog();
    }

    private <T extends View> T view(int id) {
        return stickers.findViewById(id);
    }

    private static void tap(RecyclerView list, int position) {
        // findViewByPosition returns null for rows that are not attached, so the row is scrolled
        // in and laid out first.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View child = list.getLayoutManager().findViewByPosition(position);
        // Touches the row's centre, not its edge. For example, a child at left 200 with width 100
        // gets x = 250.
        touch(list, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0);
        // Moves the clock on one second so the pack's slide-in animation is over before the caller
        // reads the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // pack slide-in
    }

    /**
     * Sends a down event, then ten moves that spread dy evenly, then an up event at y + dy. For dy
     * = 40 the moves land at y+4, y+8 and so on up to y+40, 20 ms apart. With dy = 0 there are no
     * moves, so the gesture is a plain tap.
     */
    private static void touch(View view, float x, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; dy != 0 && i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            // Re-measures and lays out between moves, so that margin changes made by one move take
            // effect before the next event is handled.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()); // the frame between moves
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs FileDownloader's service when the app starts it (Robolectric only records the start). */
    private void runDownloads(BooleanSupplier done) throws InterruptedException {
        // Makes up to 100 rounds of 100 ms real sleep plus 100 ms of looper time, so it gives up
        // after about ten seconds. It returns without failing, so callers assert the outcome
        // themselves.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // Each recorded start is taken once. The service is then created and its start command
            // run in this process.
            Intent start = shadowOf(activity.getApplication()).getNextStartedService();
            if (start != null) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, start).create().startCommand(0, 1);
            }
            // The real sleep lets the download threads progress, and idling the looper runs the
            // callbacks they post to the main thread.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String message() {
        // Reads the message text of the latest dialog, found under android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a sticker of the open pack; its thumbnail loads off the main thread, taps before say "wait". */
    private void addSticker(int position) throws InterruptedException {
        // The target count is fixed before the first tap. The condition taps again on every poll
        // until one tap lands after the thumbnail has loaded and exactly one sticker has been
        // added.
        int count = canvas().getChildCount() + 1;
        runDownloads(() -> {
            tap(view(R.id.recyclerViewSickerList), position);
            return canvas().getChildCount() == count;
        });
    }

    private ApplicationClass app() {
        return (ApplicationClass) activity.getApplication();
    }

    private ViewGroup canvas() {
        return activity.findViewById(R.id.lStickerView);
    }

    @Test
    public void freePackDownloadsAndItsStickerIsMovedColouredFadedAndDeleted() throws Exception {
        // Serves the placeholder files on a fixed port, which matches the host and port in the
        // pack's thumbnail addresses asserted below.
        server = StickerServer.start(StickerServer.PORT, new File("stubs/stickerserver/placeholders"));
        openStickerTab();
        RecyclerView packs = view(R.id.recyclerViewStickerCategory);
        // 19 packs are listed. Before the download, the free pack lists 52 remote thumbnails.
        assertEquals(19, packs.getAdapter().getItemCount());
        tap(packs, FREE_PACK);
        // The trailing space is part of the title the activity builds.
        assertEquals("Basic Line ", ((TextView) view(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, view(R.id.button_buy_view).getVisibility());
        assertEquals(52, app().getPaidStickerList().size());
        assertEquals("http://127.0.0.1:8765/th_basic_line/th_basic_line_01.png", app().getPaidStickerList().get(0).getDescription());

        view(R.id.button_download_sticker).performClick();
        // Waits for the success toast rather than a fixed time, because the download runs on other
        // threads.
        runDownloads(() -> "Download Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Download Successfully.", ShadowToast.getTextOfLatestToast());
        // After the download, the list is replaced by the three entries whose paths lie in the
        // pack's basic_line folder.
        assertEquals(3, app().getPaidStickerList().size());
        for (ProductInfo sticker : app().getPaidStickerList()) assertTrue(sticker.getDescription().contains("/basic_line/th_basic_line_0"));

        // Position 1 is the second sticker, so the canvas image is basic_line_02.
        addSticker(1);
        assertFalse(stickers.isShowing());
        StickerView sticker = (StickerView) canvas().getChildAt(0);
        assertTrue(sticker.getImagePath().endsWith("/basic_line/basic_line_02.png"));
        View image = sticker.findViewById(R.id.view);
        int top = ((FrameLayout.LayoutParams) image.getLayoutParams()).topMargin;
        // Drags the sticker's image 40 px down from (10, 10); its top margin should grow by the
        // same 40.
        touch(image, 10, 10, 40);
        assertEquals(top + 40, ((FrameLayout.LayoutParams) image.getLayoutParams()).topMargin);
        RecyclerView colours = activity.findViewById(R.id.recyclerViewStickerColor);
        // The colour list is measured and laid out by hand so that a holder exists at position 2.
        // Plain ints passed as specs carry the UNSPECIFIED mode.
        colours.measure(1000, 200);
        colours.layout(0, 0, 1000, 200);
        colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.childRelativeLayout).performClick();
        // Only checks that picking a colour moved the sticker's colour away from -1.
        assertNotEquals(-1, sticker.getColor());
        ((SeekBar) activity.findViewById(R.id.seekBArStickerOpacity)).setProgress(90);
        // The opacity bar's progress is read back unchanged as the sticker's colour alpha.
        assertEquals(90, sticker.getColorAlpha());
        sticker.findViewById(R.id.delete).performClick();
        assertEquals(0, canvas().getChildCount());
        // With the canvas empty, the layers menu item shows a toast instead of the layers dialog.
        shadowOf(activity).clickMenuItem(R.id.action_layers);
        assertEquals("Please add Text or Sticker.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadReshowsTheButtonAndCancelAndBackReturnToThePacks() throws Exception {
        openStickerTab(); // no sticker server
        tap(view(R.id.recyclerViewStickerCategory), FREE_PACK);
        View button = view(R.id.button_download_sticker);
        button.performClick();
        // The button is hidden while the download runs and must come back once the download fails.
        assertEquals(View.INVISIBLE, button.getVisibility());
        runDownloads(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("There is problem to download sticker, please retry after some time.", ShadowToast.getTextOfLatestToast());

        button.performClick(); // running again: back asks first, OK returns to the packs
        Toolbar bar = view(R.id.toolbarDialogStickerItem);
        // The toolbar's navigation icon is an ImageButton child, so clicking every ImageButton
        // child presses back.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // OK hides the pack's sticker list, shows the pack list again and leaves the download
        // button visible.
        assertEquals(View.GONE, view(R.id.relativeLayoutStickerList).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.coordinatorLayoutStickerCategory).getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        // Back on the pack list closes the whole dialog.
        stickers.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(stickers.isShowing());
    }

    @Test
    public void paidPackStaysLockedAndOfflinePackShowsTheConnectionDialog() throws Exception {
        openStickerTab();
        tap(view(R.id.recyclerViewStickerCategory), PAID_PACK);
        assertEquals(View.VISIBLE, view(R.id.button_buy_view).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.layout_download_sticker).getVisibility());
        view(R.id.buttonBuy).performClick(); // launchPurchaseFlow: no store here
        // The private billingManager field is read by reflection so that a purchase callback can
        // be fed in directly.
        BillingManager billing = ReflectionHelpers.getField(activity, "billingManager");
        // A purchased state for the paid pack's product, with the signature string as given.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"sticker_botanic\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "c2ln")));
        ShadowLooper.idleMainLooper();
        // The test requires the callback to unlock no sticker pack, so the buy view stays visible.
        assertTrue(app().getStickerNames().isEmpty());
        assertEquals(View.VISIBLE, view(R.id.button_buy_view).getVisibility());

        // Back leaves the paid pack and shows the pack list, which the next tap uses.
        stickers.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A null active network makes the device read as offline.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(view(R.id.recyclerViewStickerCategory), FREE_PACK);
        assertTrue(message().startsWith("Internet Connection Down."));
    }

    @Test
    public void layersListTheStickersAndADragReordersTheCanvas() throws Exception {
        // Seeds the pack folder with two stickers and their thumbnails copied from the
        // placeholders, so stickers can be added with no server running.
        File pack = new File(AssetStore.getStickerDirectory(RuntimeEnvironment.getApplication()), "basic_line");
        pack.mkdirs();
        for (int i = 1; i <= 2; i++) {
            for (String name : new String[]{"basic_line_0" + i + ".png", "th_basic_line_0" + i + ".png"}) {
                Files.copy(new File("stubs/stickerserver/placeholders/sticker" + i + ".png").toPath(), new File(pack, name).toPath());
            }
        }
        openStickerTab();
        tap(view(R.id.recyclerViewStickerCategory), FREE_PACK);
        addSticker(0);
        // Adding a sticker closes the dialog, so the tab is clicked again before the second add.
        activity.findViewById(R.id.tabSticker).performClick(); // shows the pack again
        addSticker(1);
        View first = canvas().getChildAt(0), second = canvas().getChildAt(1);

        shadowOf(activity).clickMenuItem(R.id.action_layers);
        Dialog layers = ShadowDialog.getLatestDialog();
        RecyclerView rows = layers.findViewById(R.id.recycleViewLayers);
        // Lets the layers list lay out its rows before they are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows.getChildCount());
        View row = rows.getLayoutManager().findViewByPosition(0), handle = row.findViewById(R.id.handle);
        // Drag the first layer's handle over the second (the list is drawn bottom-up).
        touch(rows, row.getLeft() + handle.getLeft() + handle.getWidth() / 2f, row.getTop() + handle.getTop() + handle.getHeight() / 2f, -row.getHeight() * 1.2f);
        layers.findViewById(R.id.imageViewCloseLayer).performClick();
        ShadowLooper.idleMainLooper();
        // After the drag and close, the two stickers have swapped places in the canvas's child
        // order.
        assertEquals(second, canvas().getChildAt(0));
        assertEquals(first, canvas().getChildAt(1));
        shadowOf(activity).clickMenuItem(R.id.action_layers); // a row's delete removes its sticker
        ShadowLooper.idleMainLooper();
        // rows comes from the first opening, so the assertions rely on the layers dialog reusing
        // the same list when it is reopened.
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageViewDelete).performClick();
        assertEquals(1, canvas().getChildCount());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void drawerItemsDoTheirJobs() {
        // Needs no server; only the navigation drawer's items are exercised.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item as if the user had selected it in the drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_recommend, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry the app's listing address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.privevel.textcandy"));
        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertTrue(message().contains("Version: 1.0"));
        drawer.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        // Kept so the test can check that the two watermark items open no further dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        // No store: the purchase flow and the restore query unlock nothing and show nothing.
        drawer.getMenu().performIdentifierAction(R.id.nav_remove_watermark, 0);
        drawer.getMenu().performIdentifierAction(R.id.nav_restore_watermark, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertTrue(app().getStickerNames().isEmpty());

        // The flag is saved in preferences, and a freshly built activity reads it, so the same
        // item now answers with a dialog.
        PurchasePrefs.setAdsPurchased(activity, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_remove_watermark, 0);
        assertEquals("Remove Ads Functionality is already unlocked!", message());
    }
}
