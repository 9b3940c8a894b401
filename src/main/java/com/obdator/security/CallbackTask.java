/*
 * Runs a PackageAuditTask and, once its results are saved, closes the supplied ActivityCloser one
 * time.
 */
package com.obdator.security;

import android.content.Context;

class CallbackTask extends PackageAuditTask
{

    @Override
    protected void onPostExecute(Object obj)
    {
        saveResults((Void)obj);
    }

    CallbackTask(Context context, ActivityCloser callback)
    {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void saveResults(Void void1)
    {
        super.saveResults(void1);
        if(callback != null)
            callback.close();
        // Cleared so that a later saveResults call does not close again.
        callback = null;
    }

    ActivityCloser callback = null;

}
