/*
 * Builds a 26 by 26 by 26 table of short weights, one per three-letter sequence, by passing this
 * object to GpwDataInit1 and GpwDataInit2. It then sums every weight into sigma. The arrays are
 * static, so each construction replaces them.
 */
package com.dranenix;

import java.lang.reflect.Array;

class GpwData {
    static short tris[][][] = null;

    static long sigma[] = null;

    GpwData() {
        int dims[] = { 26, 26, 26 };
        tris = (short[][][]) Array.newInstance(Short.TYPE, dims);
        sigma = new long[1];

        GpwDataInit1.fill(this);
        GpwDataInit2.fill(this);

        for (int i = 0; i < 26; i++)
            for (int j = 0; j < 26; j++)
                for (int k = 0; k < 26; k++)
                    sigma[0] += tris[i][j][k];
    }

    void set(int i, int j, int k, short val) {
        tris[i][j][k] = val;
    }

    long get(int a, int b, int c) {
        return tris[a][b][c];
    }

    long getSigma() {
        return sigma[0];
    }
}
