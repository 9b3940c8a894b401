/*
 * Defines seventeen public int constants for named layouts, all of them blank finals assigned once
 * in the static block, so none is a compile-time constant and every read goes through this class
 * at run time.
 */
package com.obdator.security.browser;

public final class LayoutIds
{
    public static final int activity_image_manager;
	public static final int activity_lastpass_site_details;
	public static final int activity_secureweb_about;
	public static final int activity_secureweb_main;
	public static final int activity_secureweb_view_source;
	public static final int activity_sitemanager;
	public static final int activity_swb_alert;
	public static final int activity_toolbar_order;
	public static final int background_body_band;
	public static final int dialog_edit_bookmark;
	public static final int dialog_eula;
	public static final int dialog_lastpass_login;
	public static final int dialog_text_zoom;
	public static final int dialog_video_loading;
	public static final int item_secureweb_switcher;
	public static final int item_sitemanager;
	public static final int tab_sitemanager;

	/**
	 * Values rise in declaration order from 2130903042 to 2130903115, with gaps. Adding a field
	 * means adding its single assignment here as well, or the class will not compile.
	 */
	static
	{
		activity_image_manager = 2130903042;
		activity_lastpass_site_details = 2130903043;
		activity_secureweb_about = 2130903044;
		activity_secureweb_main = 2130903045;
		activity_secureweb_view_source = 2130903046;
		activity_sitemanager = 2130903047;
		activity_swb_alert = 2130903048;
		activity_toolbar_order = 2130903049;
		background_body_band = 2130903051;
		dialog_edit_bookmark = 2130903058;
		dialog_eula = 2130903059;
		dialog_lastpass_login = 2130903060;
		dialog_text_zoom = 2130903061;
		dialog_video_loading = 2130903062;
		item_secureweb_switcher = 2130903064;
		item_sitemanager = 2130903065;
		tab_sitemanager = 2130903115;
	}
}
