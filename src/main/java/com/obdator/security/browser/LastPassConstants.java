/*
 * Menu group ids that let onAutofillItemSelected tell account, form-fill and HTTP auth items
 * apart.
 */
package com.obdator.security.browser;

public final class LastPassConstants {
	public final static int LP_MENUGROUP_ACCOUNT = 1001;
	public final static int LP_MENUGROUP_FORMFILL = 1002;
	public final static int LP_MENUGROUP_BASICAUTH = 1003;
}
