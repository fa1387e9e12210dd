package com.privevel.textcandy.gpu;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Host download service stand-in: Robolectric's DownloadManager only records requests, so this
 * shadow (registered for every test and the app start in robolectric.properties) does what the
 * device's download service does. It fetches the request's address into its destination on a
 * worker thread, reports the bytes so far, the total (-1 until known) and the status through
 * query, and then broadcasts ACTION_DOWNLOAD_COMPLETE with the id, whether it succeeded or failed.
 */
@Implements(DownloadManager.class)
public class ShadowDownloadManager extends org.robolectric.shadows.ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest download = Shadow.extract(request);
        download.setTotalSize(-1);
        download.setStatus(DownloadManager.STATUS_PENDING);
        new Thread(() -> fetch(id, download)).start();
        return id;
    }

    /**
     * A snapshot of the columns the app reads, taken under the lock that report takes, as the
     * service's cursor is: Robolectric's cursor reads the request anew at each call, so a poll
     * could pair a byte count from before a report with the status after it.
     */
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        String[] columns = {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_LOCAL_URI};
        MatrixCursor snapshot = new MatrixCursor(columns);
        synchronized (org.robolectric.shadows.ShadowDownloadManager.class) {
            Cursor live = super.query(query);
            while (live.moveToNext()) {
                snapshot.addRow(new Object[]{live.getInt(live.getColumnIndex(columns[0])), live.getLong(live.getColumnIndex(columns[1])),
                        live.getLong(live.getColumnIndex(columns[2])), live.getString(live.getColumnIndex(columns[3]))});
            }
            live.close();
        }
        return snapshot;
    }

    private static void fetch(long id, ShadowRequest download) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + download.getUri());
            }
            report(download, DownloadManager.STATUS_RUNNING, 0, connection.getContentLengthLong());
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(download.getDestination().getPath())) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    report(download, DownloadManager.STATUS_RUNNING, download.getBytesSoFar() + read, download.getTotalSize());
                }
            }
            report(download, DownloadManager.STATUS_SUCCESSFUL, download.getBytesSoFar(), download.getBytesSoFar());
        } catch (Exception e) {
            e.printStackTrace();
            report(download, DownloadManager.STATUS_FAILED, download.getBytesSoFar(), download.getTotalSize());
        }
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** Under the lock that query takes, so the app's polling thread sees each report whole. */
    private static void report(ShadowRequest download, int status, long bytesSoFar, long total) {
        synchronized (org.robolectric.shadows.ShadowDownloadManager.class) {
            download.setBytesSoFar(bytesSoFar);
            download.setTotalSize(total);
            download.setStatus(status);
        }
    }
}
