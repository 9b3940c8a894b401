package com.dranenix;

/**
 * The parts of an account url, kept in LPAccount.parsed_url once reorderOnURL has split it.
 */
public final class LPURL {
    public String scheme = "";
    public String host = "";
    public int port = -1;
    public String path = "/";
}
