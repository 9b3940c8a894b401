/*
 * Runs updateFromServer once on the given manager and discards any exception, letting IMMEDIATE
 * mode update on a background thread.
 */
package com.obdator.engine.local;

class DefinitionUpdateTask implements Runnable
{
    final DefinitionManager manager;

    DefinitionUpdateTask(DefinitionManager mgr) {
        manager = mgr;
    }

    @Override
    public void run()
    {
        try {
            manager.updateFromServer();
        }
        catch (Exception e) {
            // Ignore all exceptions
        }
    }
}
