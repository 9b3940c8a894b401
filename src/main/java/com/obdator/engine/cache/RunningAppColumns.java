package com.obdator.engine.cache;

/**
 * Inherits AppInfoColumns' constants, so runningAppColumns includes them too.
 */
public interface RunningAppColumns extends AppInfoColumns
{
}
