package com.dranenix;

/**
 * One saved form field of a site or app. Values of text-like types are held encrypted.
 */
public final class LPField {
    public String name;
    public String type;
    public String value;
    public String formname;
    public boolean checked;
    public boolean otherfield;
}
