/*
 * Wraps one quarantine record for the threat list adapter, with a selected flag that starts false.
 */
package com.obdator.security;

public class ThreatListItem {
    private boolean selected;
    private com.obdator.engine.QuarantineRecord malwareItem;

    public ThreatListItem(com.obdator.engine.QuarantineRecord malwareItem)
    {
        this.selected = false;
        this.malwareItem = malwareItem;
        return;
    }

    public com.obdator.engine.QuarantineRecord getMalwareItem()
    {
        return this.malwareItem;
    }
}
