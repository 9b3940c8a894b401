/*
 * Holds one remote file entry's id, parent, name, type, size and hash as strings plus a
 * last-modified date, built directly or from JSON, and sorts entries by case-insensitive name.
 */
package com.obdator.security.sync;

import java.util.Date;

import org.json.JSONObject;

public class SyncFile implements Comparable {
    private String id;
    private String parentId;
    private String name;
    private String type;
    private String size;
    private String hash;
    private Date lastModified;


    @Override
    public int compareTo(Object o) {
        return compareByName((SyncFile) o);
    }

    public SyncFile(String id, String parentId, String name, String type, String size, String hash, Date lastModified) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.type = type;
        this.size = size;
        this.hash = hash;
        this.lastModified = lastModified;
    }

    public SyncFile(JSONObject json) {
        this(json.optString("ID", ""), json.optString("ParentID", ""), json.optString("Name", ""),
                json.optString("Type", ""), json.optString("Size", ""), json.optString("Hash", ""), null);
        // Read with a null default, so a missing LastModifiedUtc reaches parseJsonDate as null.
        lastModified = FileUtils.parseJsonDate(json.optString("LastModifiedUtc", null));
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Returns 0 when no date is set, as when the direct constructor got null.
     */
    public long getLastModified() {
        return lastModified == null ? 0 : lastModified.getTime();
    }

    /**
     * A null own name raises IllegalArgumentException; otherwise names compare lowercased, so
     * "b.txt" sorts after "A.txt".
     */
    public int compareByName(SyncFile other) {
        if (name == null) {
            throw new IllegalArgumentException();
        }
        return name.toLowerCase().compareTo(other.getName().toLowerCase());
    }
}
