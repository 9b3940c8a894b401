/*
 * Holds the last of the six pieces of script text that fflib.get_ff_lib appends. It begins
 * mid-expression, so it is valid only when joined after the other pieces.
 */
package com.dranenix;

class fflib5 {
    public static String ff_lib =

"US\'][s]) != \'undefined\') { return translations[\'en-US\'][s]; } } return s;}" +
"function lpdbg(type, string){/*alert(string);*/}" +
"function lpConfirmYesNo(msg, win){return confirm(msg);}" +
"function lpdec(s){return s;}" +
"function lpdec_acct(s){return s;}" +
"function LP_form_fill() { lpformfills = new Array(LP_to_formfill); var lp_win; var lp_doc; try { lp_win = window.top; lp_doc = lp_win.document; } catch (lp_e) { lp_win = window; lp_doc = document; } lpCheckFormFill(null, lp_doc, true, false, LP_to_formfill.ffid, 1, lp_win); }";
}
