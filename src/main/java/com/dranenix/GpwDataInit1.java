package com.dranenix;

/**
 * First half of the trigram counts: the letter triples of a run of plain English words, counted
 * round the joined text as a ring so every pair that occurs has a letter after it.
 */
class GpwDataInit1 {
    static final String words = "about above after again almost along also always among animal answer around "
            + "basket before began begin being below between border bottom bring brother build butter "
            + "candle carry center change children circle clear close color common corner country "
            + "dinner doctor dollar double during early earth easy enough even ever every example "
            + "family father figure finger follow forest garden gather general gentle golden govern "
            + "habit happen harbor hollow honest hunter island kettle kitchen ladder letter listen";

    static void fill(GpwData d) {
        count(d, words);
    }

    /** Adds one to the count of each triple of letters, read round the text as a ring. */
    static void count(GpwData d, String text) {
        String s = text.replace(" ", "");
        int n = s.length();
        for (int i = 0; i < n; i++) {
            int a = s.charAt(i) - 'a', b = s.charAt((i + 1) % n) - 'a', c = s.charAt((i + 2) % n) - 'a';
            d.set(a, b, c, (short) (d.get(a, b, c) + 1));
        }
    }
}
