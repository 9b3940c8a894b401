package com.obdator.security.browser;

/**
 * Switch case indices for the {@link ConsentResponse} constants.
 */
class ConsentSwitchMap
{
    static final int[] $SwitchMap$com$webroot$security$browser$ConsentResponse = new int[ConsentResponse.values().length];

    static
    {
        // A NoSuchFieldError leaves that slot at 0, which matches no case, instead of failing
        // class setup.
        try
        {
            $SwitchMap$com$webroot$security$browser$ConsentResponse[ConsentResponse.Accepted.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$webroot$security$browser$ConsentResponse[ConsentResponse.Refused.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
