/*
 * Holds one attachment as four public strings: id, parent, mimetype and data.
 */
package com.dranenix;

public final class LPAttach {
    public String id;
    public String parent;
    public String mimetype;
    public String data;
}
