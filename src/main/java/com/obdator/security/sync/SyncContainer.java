/*
 * Wraps one sync container read from JSON, classifying it by its Type string and ordering
 * containers for display. The constructor copies id, root id and name with empty-string defaults,
 * resolves the type, and for backups appends the first non-empty Hostname attribute to the name.
 * setMyMobile re-resolves the type, so a mobile container can become MYMOBILE afterwards.
 * compareItems puts CLOUDBOX first, then orders by display type, then by case-insensitive name.
 */
package com.obdator.security.sync;

import com.obdator.security.complete.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncContainer implements Comparable {
    private String id;
    private String rootId;
    private String name;
    private String containerTypeName;
    private ContainerType type = ContainerType.UNKNOWN;
    private boolean myMobile;

    @Override
    public int compareTo(Object o) {
        SyncContainer other = (SyncContainer) o;
        return compareItems(other);
    }

    public SyncContainer(JSONObject json) {
        id = json.optString("ID", "");
        rootId = json.optString("RootID", "");
        name = json.optString("Name", "");

        containerTypeName = json.optString("Type", "");
        // myMobile is still false here, so a MobileContainer starts as MOBILE until
        // setMyMobile(true) is called.
        type = resolveType();

        if (type == ContainerType.BACKUP) {
            try {
                JSONObject attributesJson = json.getJSONObject("Attributes");

                JSONArray results = attributesJson.getJSONArray("results");

                for (int i = 0; i < results.length(); i++) {
                    JSONObject attributeJson = results.getJSONObject(i);
                    String key = attributeJson.getString("Name");
                    if ("Hostname".equals(key)) {
                        String value = attributeJson.getString("Value");
                        if (value != null && value.length() > 0) {
                            // A name "Laptop" with Hostname "home-pc" becomes "Laptop (home-pc)";
                            // an empty Hostname value lets the search continue.
                            name += " (" + value + ")";
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ContainerType resolveType() {
        // Matching ignores case, and both type names map to CLOUDBOX.
        if ("CloudboxContainer".equalsIgnoreCase(containerTypeName) || "AnywhereContainer".equalsIgnoreCase(containerTypeName))
        {
            return ContainerType.CLOUDBOX;
        } else if ("BackupContainer".equalsIgnoreCase(containerTypeName)) {
            return ContainerType.BACKUP;
        } else if ("SynchronizedContainer".equalsIgnoreCase(containerTypeName)) {
            return ContainerType.SYNCHRONIZED;
        } else if ("MobileContainer".equalsIgnoreCase(containerTypeName)) {
            if (myMobile) {
                return ContainerType.MYMOBILE;
            } else {
                return ContainerType.MOBILE;
            }
        }
        return ContainerType.UNKNOWN;
    }

    public void setMyMobile(boolean myMobile) {
        this.myMobile = myMobile;
        this.type = resolveType();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRootId() {
        return rootId;
    }

    public ContainerType getType() {
        return type;
    }

    /**
     * MYMOBILE sorts as MOBILE, so the user's own device is interleaved by name with other mobile
     * containers.
     */
    private ContainerType getDisplayType() {
        if (type == ContainerType.MYMOBILE) {
            return ContainerType.MOBILE;
        }
        return type;
    }

    public int getIconResId() {
        // UNKNOWN keeps 0, meaning no icon resource.
        int resid = 0;
        switch (type) {
            case CLOUDBOX:
                resid = R.drawable.sync_cont_cloudbox;
                break;
            case SYNCHRONIZED:
                resid = R.drawable.sync_cont_synced;
                break;
            case MYMOBILE:
                resid = R.drawable.sync_cont_mymobile;
                break;
            case MOBILE:
                resid = R.drawable.sync_cont_mobile;
                break;
            case BACKUP:
                resid = R.drawable.sync_cont_backup;
                break;
        }
        return resid;
    }


    public int compareItems(SyncContainer other) {

        //Special case - the CloudBox container should sort ahead of everything
        if (getType() == ContainerType.CLOUDBOX && other.getType() != ContainerType.CLOUDBOX) {
            return -1;
        } else if (other.getType() == ContainerType.CLOUDBOX && getType() != ContainerType.CLOUDBOX) {
            return 1;
        }

        // Enum compareTo uses declaration order, so SYNCHRONIZED precedes MOBILE, then BACKUP,
        // then UNKNOWN; a synchronized "zeta" sorts before a mobile "alpha".
        int compareResult = getDisplayType().compareTo(other.getDisplayType());

        if (compareResult == 0) {
            // Lowercasing puts "alpha" before "Beta", where raw compareTo would put "Beta" first.
            String name = this.name == null ? "" : this.name.toLowerCase();
            String otherName = other.name == null ? "" : other.name.toLowerCase();
            compareResult = name.compareTo(otherName);
        }
        return compareResult;
    }
}
