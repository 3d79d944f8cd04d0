package com.syvitia.util;

/**
 * The SDK's AsyncTask: the platform's, so results reach onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
