package com.privevel.textcandy.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * Works like android.os.AsyncTask: onPreExecute runs on the calling thread, doInBackground on a
 * new worker thread, and onPostExecute on the main thread with its result.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        onPreExecute();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Result result = doInBackground(params);
            mainHandler.post(() -> onPostExecute(result));
        }).start();
    }
}
