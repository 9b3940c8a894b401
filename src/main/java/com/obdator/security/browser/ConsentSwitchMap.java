/*
 * Gives each EulaStatus constant a fixed case number for switch statements: the array is indexed
 * by ordinal, Accepted maps to 1, Refused to 2, and any other constant stays 0.
 */
package com.obdator.security.browser;

/**
 * Switch case indices for the {@link EulaStatus} constants.
 */
class ConsentSwitchMap
{
    static final int[] $SwitchMap$com$webroot$security$browser$EulaStatus = new int[EulaStatus.values().length];

    static
    {
        try
        {
            $SwitchMap$com$webroot$security$browser$EulaStatus[EulaStatus.Accepted.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$webroot$security$browser$EulaStatus[EulaStatus.Refused.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
