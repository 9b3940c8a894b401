package com.dranenix;

/**
 * Second half of the trigram counts, from another run of plain English words.
 */
class GpwDataInit2 {
    static final String words = "market master matter member middle minute mirror moment mother number "
            + "object open orange other paper parent pencil people planet pocket polite powder "
            + "rabbit rather record remember river rocket salad season second silver simple sister "
            + "spider summer sunset table talent tender timber today together travel under until "
            + "valley velvet village visit water weather window winter wonder yellow";

    static void fill(GpwData d) {
        GpwDataInit1.count(d, words);
    }
}
