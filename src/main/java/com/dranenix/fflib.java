/*
 * Supplies the form fill script text and its translation text for each language as strings. The
 * script is stored in six pieces, fflib0 to fflib5, which get_ff_lib joins in that order and
 * decodes once, then caches. get_fftranslations picks a translation string by exact language tag.
 */
package com.dranenix;

public class fflib {
    /**
     * Null until the first get_ff_lib call; later calls return this cached string.
     */
    private static String ff_lib = null;

    public static String get_ff_lib() {
        if (ff_lib == null) {
            StringBuffer input = new StringBuffer();
            input.append(fflib0.ff_lib).append(fflib1.ff_lib).append(fflib2.ff_lib)
            .append(fflib3.ff_lib).append(fflib4.ff_lib).append(fflib5.ff_lib);
            // Decoding runs once on the joined text, not on each piece.
            ff_lib = LPCommon.instance.utf8_decode(input.toString());
        }
        return ff_lib;
    }

    /**
     * Matching is exact and case-sensitive over 23 tags, so "en-us", "en" or any unlisted tag
     * yields the empty string. language must not be null, since equals is called on it.
     */
    public static String get_fftranslations(String language) {
        return
        language.equals("da-DK") ? fftranslations_da_DK.ff_translations :
        language.equals("de-DE") ? fftranslations_de_DE.ff_translations :
        language.equals("en-GB") ? fftranslations_en_GB.ff_translations :
        language.equals("en-US") ? fftranslations_en_US.ff_translations :
        language.equals("es-ES") ? fftranslations_es_ES.ff_translations :
        language.equals("es-MX") ? fftranslations_es_MX.ff_translations :
        language.equals("fi-FI") ? fftranslations_fi_FI.ff_translations :
        language.equals("fr-CA") ? fftranslations_fr_CA.ff_translations :
        language.equals("fr-FR") ? fftranslations_fr_FR.ff_translations :
        language.equals("hu-HU") ? fftranslations_hu_HU.ff_translations :
        language.equals("it-IT") ? fftranslations_it_IT.ff_translations :
        language.equals("ja-JP") ? fftranslations_ja_JP.ff_translations :
        language.equals("ko-KR") ? fftranslations_ko_KR.ff_translations :
        language.equals("nb-NO") ? fftranslations_nb_NO.ff_translations :
        language.equals("nl-NL") ? fftranslations_nl_NL.ff_translations :
        language.equals("pl-PL") ? fftranslations_pl_PL.ff_translations :
        language.equals("pt-BR") ? fftranslations_pt_BR.ff_translations :
        language.equals("pt-PT") ? fftranslations_pt_PT.ff_translations :
        language.equals("ru-RU") ? fftranslations_ru_RU.ff_translations :
        language.equals("sk-SK") ? fftranslations_sk_SK.ff_translations :
        language.equals("sv-SE") ? fftranslations_sv_SE.ff_translations :
        language.equals("zh-CN") ? fftranslations_zh_CN.ff_translations :
        language.equals("zh-TW") ? fftranslations_zh_TW.ff_translations :            
        "";
    }

}
