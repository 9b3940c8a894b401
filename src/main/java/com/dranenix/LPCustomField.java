package com.dranenix;

/**
 * One custom field of a form fill profile; text, value and alttext are held encrypted. A cfid of
 * "0" marks a field the server has not assigned an id to yet.
 */
public final class LPCustomField {
    public String cfid;
    public String text;
    public String value;
    public String alttext;
}
