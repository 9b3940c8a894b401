package com.dranenix;

import java.util.Vector;

/**
 * Plain holder for one saved application login. name and group are the decrypted encname and
 * encgroup.
 */
public final class LPAppAccount {
    public String appaid;
    public String name;
    public String encname;
    public String group;
    public String encgroup;
    public String sharedfolderid;
    public Vector fields; // of LPField
}
