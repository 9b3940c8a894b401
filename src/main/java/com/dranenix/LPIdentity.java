package com.dranenix;

/**
 * One identity: a named subset of the vault. aids, ffids and appaids are comma-separated id lists
 * with a comma at each end, e.g. ",12,57,".
 */
public final class LPIdentity {
    public String iid;
    public String encname;
    public String name;
    public String aids = ",";
    public String ffids = ",";
    public String appaids = ",";
}
