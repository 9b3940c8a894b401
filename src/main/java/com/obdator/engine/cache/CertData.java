/*
 * Holds one certificate's name, raw bytes and optional checksum, and uses Gson to convert lists of
 * them to and from JSON for the certs column. The SerializedName keys name, data and checksum fix
 * the stored JSON shape.
 */
package com.obdator.engine.cache;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Certificate data
 */
public final class CertData {
    @SerializedName("name")
    private String name;
    @SerializedName("data")
    private byte bytes[];
    @SerializedName("checksum")
    private String checksum;

    CertData(String name, byte bytes[]) {
        this.name = name;
        this.bytes = bytes;
        this.checksum = null;
    }

    void setChecksum(String value) {
        checksum = value;
    }

    public byte[] getData() {
        return bytes;
    }

    public String getBase64Data() {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public String getChecksum() {
        return checksum;
    }

    /**
     * A null list gives an empty string rather than a JSON value.
     */
    public static String toJson2(List<CertData> certs) {
        String output = "";
        if (certs != null) {
            int nSize = certs.size();
            CertData array[] = new CertData[nSize];
            Gson gson = new Gson();
            output = gson.toJson(certs.toArray(array));
        }
        return output;
    }

    public static List<CertData> fromJson2(String val) {
        List<CertData> list;
        // Null or empty input gives a new empty list; otherwise the result is a fixed-size list
        // backed by the parsed array.
        if (val != null && val.length() > 0) {
            Gson gson = new Gson();
            CertData[] certs = gson.fromJson(val, CertData[].class);
            list = Arrays.asList(certs);
        } else {
            list = new ArrayList<CertData>();
        }
        return list;
    }
}
