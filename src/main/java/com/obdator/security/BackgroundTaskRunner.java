/*
 * Bridges AsyncTask to BackgroundTask by forwarding each AsyncTask callback to the owning task.
 * onPreExecute is routed through loadLog, and publishUpdate exposes the protected publishProgress
 * so the owner can report progress.
 */
package com.obdator.security;

import android.os.AsyncTask;

class BackgroundTaskRunner extends AsyncTask
{
    private final BackgroundTask owner;

    public BackgroundTaskRunner(BackgroundTask t)
    {
        owner = t;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // Runs on the worker thread, and its result reaches onPostExecute on the UI thread.
        return owner.doInBackground(params);
    }

    @Override
    protected void onPreExecute()
    {
        // Goes through loadLog, whose default calls the owner's onPreExecute, so a subclass may
        // override either one.
        owner.loadLog();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Exceptions from the owner's result and progress handlers are logged and dropped here.
        // doInBackground and onCancelled are not wrapped.
        try
        {
            owner.onPostExecute(result);
        }
        catch (Exception ignore)
        {
            Logger.error("WebrootSecurity", "onPostExecute failed", ignore);
        }
    }

    @Override
    protected void onProgressUpdate(Object... progress)
    {
        try
        {
            owner.onProgressUpdate(progress);
        }
        catch (Exception ignore)
        {
            Logger.error("WebrootSecurity", "onProgressUpdate failed", ignore);
        }
    }

    @Override
    protected void onCancelled()
    {
        owner.onCancelled();
    }

    /**
     * publishProgress is protected in AsyncTask, and this public wrapper lets
     * BackgroundTask.publishProgress reach it.
     */
    public final void publishUpdate(Object... progress)
    {
        publishProgress(progress);
    }
}
