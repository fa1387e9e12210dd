package com.privevel.textcandy.unzip;

/**
 * Progress of one extraction, reported on the main thread.
 */
public interface UnzipListener {
    void onStart();

    void onFailure();

    void onSuccess(UnzipTask task);
}
