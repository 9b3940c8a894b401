package com.obdator.engine.cache;

/**
 * Receives one package name and its pairs string per call.
 */
interface KeyValueCallback 
{
    void onKeyValue(String packageName, String pairs);
}
