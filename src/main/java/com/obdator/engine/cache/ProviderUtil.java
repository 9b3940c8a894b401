package com.obdator.engine.cache;

import android.net.Uri;

import java.lang.reflect.Field;

public final class ProviderUtil
{
    /**
     * Base URI shared by all table classes; its authority must match the one registered in
     * AppInfoProvider.
     */
    static final Uri baseUri = Uri.parse("content://com.obdator.engine.infoprovider");

    /**
     * Returns each public field's value as a string, in reflection order. A slot stays null when
     * get fails, for example for a null value.
     */
    static String[] readConstantValues(Class clazz)
    {
        Field[] fields = clazz.getFields();
        String[] values = new String[fields.length];
        Field field;
        for (int i=0; i < fields.length; i++)
        {
            field = fields[i];
            try
            {
                values[i] = field.get(null).toString();
            }
            catch (Exception e) { }
        }
        return values;
    }
}
