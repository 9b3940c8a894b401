package com.dranenix;

/**
 * The second piece of the joined script: the start of the function that builds the post data for
 * sharing a site (its sharers, then each one's re-encrypted values). The text stops inside the
 * string literal that fflib2 continues ("&numsharers=").
 */
class fflib1 {
	public static String ff_lib =
"function lpsharepostdata(a,b,c,d,k,l){var e,f,r,j,g,h=\"\",q,s,n,p;if(d){h+=\"&nums";
}
