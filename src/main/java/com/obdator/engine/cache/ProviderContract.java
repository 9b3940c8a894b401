package com.obdator.engine.cache;

/**
 * Has no members; the table classes carry the URIs and MIME types.
 */
public final class ProviderContract
{
}
