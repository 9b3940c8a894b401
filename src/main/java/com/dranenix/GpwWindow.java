/*
 * Produces a lowercase string by weighted random choice over the GpwData trigram table, which it
 * builds once on first use.
 */
package com.dranenix;

class GpwWindow {
    static final String alphabet = "abcdefghijklmnopqrstuvwxyz";

    int npw = 1;
    int pwl = 8;

    static GpwData data = null;

    public static String generate(int length) {
        if (data == null)
            data = new GpwData();
        StringBuffer res = new StringBuffer(length);
        long sigma = data.getSigma() - 1;
        long v = LPCommon.instance.get_random(0, (int) sigma);

        // The first three letters come from one draw over all weights. The loop adds weights in
        // order and stops at the first trigram whose running total passes v. With weights 3, 0 and
        // 5, the totals are 3, 3 and 8, so v of 4 picks the third trigram.
        long rolling = 0;
        for (int i = 0; i < 26; i++) {
            for (int j = 0; j < 26; j++) {
                for (int k = 0; k < 26; k++) {
                    rolling += data.get(i, j, k);
                    if (rolling > v) {
                        res.append(alphabet.charAt(i));
                        res.append(alphabet.charAt(j));
                        res.append(alphabet.charAt(k));
                        i = 26;
                        j = 26;
                        k = 26;
                    }
                }
            }
        }

        for (int i = 3; i < length; i++) {
            int a = alphabet.indexOf(res.charAt(i - 2));
            int b = alphabet.indexOf(res.charAt(i - 1));

            sigma = 0;
            for (int j = 0; j < 26; j++)
                sigma += data.get(a, b, j);

            // No trigram continues the last two letters, so generation stops and the result can be
            // shorter than length.
            if (sigma == 0)
                break;

            v = LPCommon.instance.get_random(0, (int) (sigma - 1));

            rolling = 0;
            for (int j = 0; j < 26; j++) {
                rolling += data.get(a, b, j);
                if (rolling > v) {
                    res.append(alphabet.charAt(j));
                    j = 26;
                }
            }
        }

        return res.toString();
    }
}
