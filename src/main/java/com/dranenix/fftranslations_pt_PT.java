package com.dranenix;

/**
 * The Portuguese (pt-PT) strings: the Portuguese table of fftranslations_pt_BR under the pt-PT
 * tag.
 */
class fftranslations_pt_PT
{
	static public String ff_translations = fftranslations_pt_BR.ff_translations.replace("translations['pt-BR']", "translations['pt-PT']");
}
