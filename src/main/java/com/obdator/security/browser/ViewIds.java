/*
 * Defines public int constants for named views. Some are literal-initialized fields, which are
 * compile-time constants; the rest are blank finals that the single static block fills when the
 * class is first initialized. Related views get adjacent values, such as the six status lines or
 * the toolbar ordering controls. The split matters to callers, because only the literal fields can
 * be switch case labels or be inlined at compile time.
 */
package com.obdator.security.browser;

public final class ViewIds
{
    /**
     * The about-screen views share one run, 2131427382 to 2131427389. aboutProductText
     * (2131427382) and aboutBottomControls (2131427386) are literal constants, while
     * aboutVersionText (2131427383) is assigned in the static block, so a switch over these ids
     * can only use the literal ones as case labels.
     */
    public static final int aboutBottomControls = 2131427386;
    public static final int aboutCopyrightText = 2131427387;
    public static final int aboutEulaLink;
    public static final int aboutForumsLinkText;
    public static final int aboutProductText = 2131427382;
    public static final int aboutVersionText;
    public static final int aboutWebrootLinkText;
	/**
	 * addressBar (2131427392) is immediately followed by button_back, button_forward and
	 * edit_address at 2131427393 to 2131427395.
	 */
	public static final int addressBar;
	public static final int backgroundRect = 2131427893;
	public static final int button_back;
	public static final int button_bookmarks;
	/**
	 * button_cancel and button_save are adjacent (2131427370, 2131427371), and unlike the other
	 * button_ fields, both are literal constants.
	 */
	public static final int button_cancel = 2131427370;
	public static final int button_forward;
	public static final int button_save = 2131427371;
	public static final int button_site_options;
	public static final int button_vault;
	public static final int edit_address;
	public static final int edit_find;
	public static final int edit_username;
	public static final int edit_password;
	public static final int edit_token;
	public static final int edit_search;
	public static final int find_bar;
	public static final int find_close;
	public static final int find_next;
	public static final int find_on_page;
	public static final int find_previous;
	public static final int find_search;
	public static final int gallery_pages;
	public static final int image_close;
	public static final int image_favicon;
	public static final int image_status;
	public static final int image_thumbnail;
	public static final int layout_browser;
	public static final int layout_custom;
	public static final int layout_webview;
	public static final int listview_urls;
	public static final int more;
	public static final int progress_url;
	public static final int row_pages;
    public static final int site_patterns;
	public static final int tab_manager;
    public static final int text_message;
    public static final int text_no_url;
    public static final int text_password;
    public static final int text_site_group;
    public static final int text_site_name;
    public static final int text_site_password;
    public static final int text_site_url;
    public static final int text_site_username;
	public static final int text_status;
	/**
	 * The six status lines take consecutive values 2131427416 to 2131427421, just after
	 * text_status (2131427415).
	 */
	public static final int text_status_line_1;
	public static final int text_status_line_2;
	public static final int text_status_line_3;
	public static final int text_status_line_4;
	public static final int text_status_line_5;
	public static final int text_status_line_6;
	public static final int text_title;
	public static final int text_token;
	public static final int text_url;
	public static final int text_username;
	public static final int text_visits;
	public static final int text_zoom_bar;
	public static final int text_zoom_percent;
	public static final int title_value;
	public static final int trusted;
	public static final int url_source;
	public static final int url_value;
    public static final int view_source;
    public static final int eulaText;
    public static final int openSourceLicenses;

	/**
	 * The body and title banner ids are literal constants declared together, but their values are
	 * not in declaration order; for example, TitleBanner is 2131427381 and TitleBannerLayout is
	 * 2131427380.
	 */
	public static final int BodyLayout = 2131427331;
	public static final int BodyFrame = 2131427332;
	public static final int TitleBanner = 2131427381;
	public static final int TitleBannerLayout = 2131427380;
	public static final int preferences_browser_screen = 2131427885;
	public static final int layout_title_banner = 2131427372;
	public static final int title_banner = 2131427373;
	public static final int layout_body = 2131427374;

	/**
	 * button1 to button4, checkbox1 and the five toolbar_order fields form one consecutive run,
	 * 2131427422 to 2131427431, and all of them are assigned in the static block.
	 */
	public static final int button1;
	public static final int button2;
	public static final int button3;
	public static final int button4;
	
	public static final int text_zoom_layout = 2131427483;
	/**
	 * text_zoom (2131427398) is not next to text_zoom_layout, text_zoom_percent and text_zoom_bar,
	 * which run from 2131427483 to 2131427485.
	 */
	public static final int text_zoom;
	public static final int layout_video_loading = 2131427486;
	
	/**
	 * gradient directly follows backgroundRect: 2131427894 after 2131427893.
	 */
	public static final int gradient = 2131427894;
	public static final int toolbar_order_tool_group;
	public static final int toolbar_order_top;
	public static final int toolbar_order_up;
	public static final int toolbar_order_down;
	public static final int toolbar_order_bottom;
	public static final int checkbox1;

	/**
	 * Holds all 76 blank-final assignments, listed by field name rather than by declaration order.
	 * Java only requires each blank final to be assigned exactly once here, so a new field needs
	 * one line added anywhere in this block.
	 */
	static
	{
		aboutEulaLink = 2131427388;
		aboutForumsLinkText = 2131427385;
		aboutVersionText = 2131427383;
		aboutWebrootLinkText = 2131427384;
		addressBar = 2131427392;
		button1 = 2131427422;
		button2 = 2131427423;
		button3 = 2131427424;
		button4 = 2131427425;
		button_back = 2131427393;
		button_bookmarks = 2131427397;
		button_forward = 2131427394;
		button_site_options = 2131427400;
		button_vault = 2131427401;
		checkbox1 = 2131427426;
		edit_address = 2131427395;
		edit_find = 2131427406;
		edit_password = 2131427479;
		edit_search = 2131427836;
		edit_token = 2131427481;
		edit_username = 2131427477;
		eulaText = 2131427474;
		find_bar = 2131427404;
		find_close = 2131427409;
		find_next = 2131427407;
		find_on_page = 2131427399;
		find_previous = 2131427405;
		find_search = 2131427408;
		gallery_pages = 2131427411;
		image_close = 2131427490;
		image_favicon = 2131427488;
		image_status = 2131427414;
		image_thumbnail = 2131427491;
		layout_browser = 2131427391;
		layout_custom = 2131427390;
		layout_webview = 2131427412;
		listview_urls = 2131427838;
		more = 2131427403;
		openSourceLicenses = 2131427389;
		progress_url = 2131427410;
		row_pages = 2131427487;
		site_patterns = 2131427369;
		tab_manager = 2131427396;
		text_message = 2131427475;
		text_no_url = 2131427837;
		text_password = 2131427478;
		text_site_group = 2131427376;
		text_site_name = 2131427375;
		text_site_password = 2131427379;
		text_site_url = 2131427377;
		text_site_username = 2131427378;
		text_status = 2131427415;
		text_status_line_1 = 2131427416;
		text_status_line_2 = 2131427417;
		text_status_line_3 = 2131427418;
		text_status_line_4 = 2131427419;
		text_status_line_5 = 2131427420;
		text_status_line_6 = 2131427421;
		text_title = 2131427489;
		text_token = 2131427480;
		text_url = 2131427492;
		text_username = 2131427476;
		text_visits = 2131427493;
		text_zoom = 2131427398;
		text_zoom_bar = 2131427485;
		text_zoom_percent = 2131427484;
		title_value = 2131427472;
		toolbar_order_bottom = 2131427431;
		toolbar_order_down = 2131427430;
		toolbar_order_tool_group = 2131427427;
		toolbar_order_top = 2131427428;
		toolbar_order_up = 2131427429;
		trusted = 2131427482;
		url_source = 2131427413;
		url_value = 2131427473;
		view_source = 2131427402;
	}
}
