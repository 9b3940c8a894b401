package com.obdator.security;

import android.os.AsyncTask;

/**
 * Base class that can be derived from to perform long-running background operations with
 * user feedback.
 */
public abstract class BackgroundTask<Params, Progress, Result>
{
    /**
     * There is one AsyncTask per instance. Since an AsyncTask runs only once, execute works only
     * once per BackgroundTask.
     */
    private BackgroundTaskRunner asyncTask = new BackgroundTaskRunner(this);

    /**
     * Called when the background task starts.  Show a progress dialog in this function if appropriate.
     */
    protected void loadLog()
    {
        onPreExecute();
    }

    /**
     * The hook some subclasses name for loadLog; it runs when loadLog is not overridden.
     */
    protected void onPreExecute()
    {
    }

    /**
     * Called to complete the task, with the task's result.
     *
     * @param result Task result.
     */
    protected void onPostExecute(Result result)
    {
    }

    /**
     * Called to update progress on the task.
     *
     * @param progress Progress information.
     */
    protected void onProgressUpdate(Progress... progress)
    {
    }

    /**
     * Called when the task is cancelled.  Dismiss a progress dialog in this function
     * if appropriate.
     */
    protected void onCancelled()
    {
    }

    /**
     * Override this to perform an operation on a background thread.
     *
     * @param params Parameters passed to execute.
     *
     * @return Result of the operation.
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Starts the task.
     *
     * @param params Parameters handed to doInBackground.
     *
     * @return AsyncTask object.
     */
    public final AsyncTask execute(Params... params)
    {
        return asyncTask.execute(params);
    }

    /**
     * Starts the task; the name some callers use for execute.
     */
    public final AsyncTask start(Params... params)
    {
        return execute(params);
    }

    /**
     * Call to cause progress state to be transferred to the onProgressUpdate method on the
     * UI thread.
     */
    protected final void publishProgress(Progress... progress)
    {
        // AsyncTask.publishProgress is protected, so the runner exposes it as publishUpdate.
        // onProgressUpdate then runs on the UI thread.
        asyncTask.publishUpdate(progress);
    }

    protected final void cancelTask()
    {
        // Only a running task is cancelled. cancel(true) may interrupt the worker thread, and
        // onCancelled is then called instead of onPostExecute.
        if (asyncTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            asyncTask.cancel(true);
        }
    }
}
