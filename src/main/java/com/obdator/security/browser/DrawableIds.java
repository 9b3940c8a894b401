/*
 * Defines a fixed table of public int constants, one per named graphic, with no methods or
 * instance state. Most button graphics come as disabled, normal and pressed variants whose values
 * sit next to each other. Some constants get a literal where they are declared and so are
 * compile-time constants, which the Java compiler copies into any class that uses them. The others
 * are blank finals filled by the three static blocks when the class is first initialized, so
 * callers read them from this class at run time. Changing a literal value therefore means
 * recompiling its callers.
 */
package com.obdator.security.browser;

/**
 * Declared final so it cannot be subclassed; every member is static, so no instance is needed to
 * read a value.
 */
public final class DrawableIds
{
    /**
     * Blank final: it has no value here and gets exactly one assignment in a static block further
     * down, and the class would not compile without that assignment. Because it is not a constant
     * expression, it cannot be used as a switch case label.
     */
    public static final int favicon_blank;
    public static final int tabicon_bookmarks;
    public static final int thumbnail_blank;
    public static final int tabicon_vault;
    public static final int tabicon_history;
    public static final int status_progress;
    public static final int status_red;
    public static final int status_yellow;
    /**
     * Initialized with a literal in its declaration, so unlike the blank finals around it, this
     * field is a compile-time constant and may be used as a switch case label.
     */
    public static final int btn_browser_close_normal = 2130837557;

    public static final int icon_processing;
    public static final int icon_info;

    /**
     * The back and forward normal states are blank finals, while the other normal-state buttons
     * below have literal initializers. Their disabled and pressed variants are literal constants,
     * so only the normal state is resolved at run time.
     */
    public static final int btn_browser_back_normal;
    public static final int btn_browser_forward_normal;
    public static final int btn_browser_refresh_normal = 2130837578;
    public static final int btn_browser_stop_normal = 2130837590;
    public static final int btn_browser_newtab_normal = 2130837572;
    public static final int btn_browser_switchtab_normal = 2130837593;
    public static final int btn_browser_viewsource_normal = 2130837606;
    public static final int btn_browser_findonpage_normal = 2130837563;
    public static final int btn_browser_vault_on_normal = 2130837602;
    public static final int btn_browser_vault_off_normal = 2130837599;
    public static final int btn_browser_settings_normal = 2130837584;
    public static final int btn_browser_textsize_normal = 2130837596;
    public static final int btn_browser_siteoptions_normal = 2130837587;
    public static final int btn_browser_bookmarks_normal = 2130837554;
    public static final int btn_browser_overflow_normal = 2130837575;
    public static final int btn_browser_about_normal = 2130837536;
    public static final int btn_browser_closetab_normal = 2130837560;

    public static final int status_green = 2130837714;
    public static final int ic_menu_moreoverflow = 2130837682;
    public static final int icon_securesite = 2130837698;
    public static final int icon_secureweb = 2130837699;
    public static final int ic_menu_about = 2130837674;
    public static final int ic_menu_help = 2130837680;
    public static final int ic_menu_settings = 2130837688;

    public static final int background_app = 2130837511;
    public static final int dropshadow = 2130837659;

    public static final int box_home = 2130837519;
    public static final int btn_default_transparent_normal = 2130837621;

    public static final int background_gradient_gray;
    public static final int background_gradient_red;
    /**
     * Static initializers and field initializers run once, top to bottom, when the class is
     * initialized, and that happens before any blank final here can be read from outside.
     */
    static
    {
        background_gradient_gray = 2130837513;
        background_gradient_red = 2130837514;
    }

    /**
     * Assigns the twelve blank finals declared at the top of the class. The assignments need not
     * follow the declaration order, but each field must be assigned exactly once.
     */
    static
    {
        favicon_blank = 2130837664;
        tabicon_bookmarks = 2130837757;
        thumbnail_blank = 2130837761;
        tabicon_vault = 2130837759;
        tabicon_history = 2130837758;
        status_yellow = 2130837718;
        status_progress = 2130837715;
        status_red = 2130837716;
        icon_processing = 2130837697;
        icon_info = 2130837696;
        btn_browser_back_normal = 2130837551;
        btn_browser_forward_normal = 2130837566;
    }

    /**
     * Each state set uses adjacent values in the order disabled, normal, pressed; for back these
     * are 2130837550, 2130837551 (set in the static block) and 2130837552.
     */
    public static final int btn_browser_back_disabled = 2130837550;
    public static final int btn_browser_back_pressed = 2130837552;

    public static final int btn_browser_forward_disabled = 2130837565;
    public static final int btn_browser_forward_pressed = 2130837567;

    public static final int btn_browser_refresh_disabled = 2130837577;
    public static final int btn_browser_refresh_pressed = 2130837579;

    public static final int btn_browser_stop_disabled = 2130837589;
    public static final int btn_browser_stop_pressed = 2130837591;

    public static final int btn_browser_newtab_disabled = 2130837571;
    public static final int btn_browser_newtab_pressed = 2130837573;

    public static final int btn_browser_switchtab_disabled = 2130837592;
    public static final int btn_browser_switchtab_pressed = 2130837594;

    public static final int btn_browser_viewsource_disabled = 2130837605;
    public static final int btn_browser_viewsource_pressed = 2130837607;

    public static final int btn_browser_findonpage_disabled = 2130837562;
    public static final int btn_browser_findonpage_pressed = 2130837564;

    /**
     * The vault-on set has a fourth, selected state: disabled 2130837601, normal 2130837602,
     * pressed 2130837603, selected 2130837604.
     */
    public static final int btn_browser_vault_on_disabled = 2130837601;
    public static final int btn_browser_vault_on_selected = 2130837604;
    public static final int btn_browser_vault_on_pressed = 2130837603;

    public static final int btn_browser_vault_off_disabled = 2130837598;
    public static final int btn_browser_vault_off_pressed = 2130837600;

    public static final int btn_browser_settings_disabled = 2130837583;
    public static final int btn_browser_settings_pressed = 2130837585;

    public static final int btn_browser_textsize_disabled = 2130837595;
    public static final int btn_browser_textsize_pressed = 2130837597;

    public static final int btn_browser_siteoptions_disabled = 2130837586;
    public static final int btn_browser_siteoptions_pressed = 2130837588;

    public static final int btn_browser_bookmarks_disabled = 2130837553;
    public static final int btn_browser_bookmarks_pressed = 2130837555;

    public static final int btn_browser_overflow_disabled = 2130837574;
    public static final int btn_browser_overflow_pressed = 2130837576;

    /**
     * Declared pressed-first here, but the values still follow disabled 2130837535, normal
     * 2130837536, pressed 2130837537.
     */
    public static final int btn_browser_about_pressed = 2130837537;
    public static final int btn_browser_about_disabled = 2130837535;

    public static final int btn_browser_closetab_disabled = 2130837559;
    public static final int btn_browser_closetab_pressed = 2130837561;

    public static final int btn_browser_close_disabled = 2130837556;
    public static final int btn_browser_close_pressed = 2130837558;

    public static final int btn_browser_help_disabled = 2130837568;
    public static final int btn_browser_help_normal = 2130837569;
    public static final int btn_browser_help_pressed = 2130837570;

    /**
     * The four arrange sets fill one run, 2130837538 to 2130837549, with three values each in the
     * order bottom, down, top, up.
     */
    public static final int btn_browser_arrangebottom_disabled = 2130837538;
    public static final int btn_browser_arrangebottom_normal = 2130837539;
    public static final int btn_browser_arrangebottom_pressed = 2130837540;
    public static final int btn_browser_arrangedown_disabled = 2130837541;
    public static final int btn_browser_arrangedown_normal = 2130837542;
    public static final int btn_browser_arrangedown_pressed = 2130837543;
    public static final int btn_browser_arrangetop_disabled = 2130837544;
    public static final int btn_browser_arrangetop_normal = 2130837545;
    public static final int btn_browser_arrangetop_pressed = 2130837546;
    public static final int btn_browser_arrangeup_disabled = 2130837547;
    public static final int btn_browser_arrangeup_normal = 2130837548;
    public static final int btn_browser_arrangeup_pressed = 2130837549;

    public static final int btn_browser_securesite_normal = 2130837581;
    public static final int btn_browser_securesite_pressed = 2130837582;
    public static final int btn_browser_securesite_disabled = 2130837580;
    
    /**
     * Eighteen more blank finals, assigned in the static block below. These values are separate
     * from the btn_browser_ sets; for example, btn_back is 2130837528 while
     * btn_browser_back_normal is 2130837551.
     */
    public static final int btn_about;
    public static final int btn_back;
    public static final int btn_bookmarks;
    public static final int btn_close;
    public static final int btn_find_on_page;
    public static final int btn_forward;
    public static final int btn_help;
    public static final int btn_newtab;
    public static final int btn_refresh;
    public static final int btn_securesite;
    public static final int btn_settings;
    public static final int btn_siteoptions;
    public static final int btn_stop;
    public static final int btn_switch;
    public static final int btn_text_size;
    public static final int btn_view_source;
    public static final int btn_vault_off;
    public static final int btn_vault_on;

    /**
     * Runs after the earlier static blocks, in textual order. Nothing in the class reads these
     * fields during initialization, so the order has no effect on the values.
     */
    static
    {
        btn_about = 2130837520;
        btn_back = 2130837528;
        btn_bookmarks = 2130837533;
        btn_close = 2130837608;
        btn_find_on_page = 2130837623;
        btn_forward = 2130837624;
        btn_help = 2130837625;
        btn_newtab = 2130837635;
        btn_refresh = 2130837640;
        btn_securesite = 2130837641;
        btn_settings = 2130837642;
        btn_siteoptions = 2130837643;
        btn_stop = 2130837644;
        btn_switch = 2130837645;
        btn_text_size = 2130837646;
        btn_view_source = 2130837655;
        btn_vault_off = 2130837653;
        btn_vault_on = 2130837654;
    }
    
	/**
	 * Every field in this tab-indented group has a literal initializer, so all of them are
	 * compile-time constants.
	 */
	public static final int title_banner_background = 2130837762;
	public static final int text_zoom_border = 2130837760;
	/**
	 * The list selector set occupies six adjacent values, 2130837703 to 2130837708.
	 */
	public static final int list_selector_background = 2130837703;
	public static final int list_selector_background_disabled = 2130837704;
	public static final int list_selector_background_focus = 2130837705;
	public static final int list_selector_background_longpress = 2130837706;
	public static final int list_selector_background_pressed = 2130837707;
	public static final int list_selector_background_transition = 2130837708;
	/**
	 * btn_default and its state variants run from 2130837609 to 2130837614, and the small variants
	 * run from 2130837616 to 2130837620.
	 */
	public static final int btn_default = 2130837609;
	public static final int btn_default_normal = 2130837610;
	public static final int btn_default_normal_disable = 2130837611;
	public static final int btn_default_normal_disable_focused = 2130837612;
	public static final int btn_default_pressed = 2130837613;
	public static final int btn_default_selected = 2130837614;
	public static final int btn_default_small_normal = 2130837616;
	public static final int btn_default_small_normal_disable = 2130837617;
	public static final int btn_default_small_normal_disable_focused = 2130837618;
	public static final int btn_default_small_pressed = 2130837619;
	public static final int btn_default_small_selected = 2130837620;
	public static final int btn_overflow = 2130837636;
	public static final int btn_highlighted_small = 2130837626;
	public static final int btn_highlighted_small_normal = 2130837627;
	public static final int btn_highlighted_small_pressed = 2130837628;
	/**
	 * Single values for top, bottom, up and down, separate from the three-state arrange sets
	 * above.
	 */
	public static final int btn_top = 2130837651;
	public static final int btn_bottom = 2130837534;
	public static final int btn_up = 2130837652;
	public static final int btn_down = 2130837622;
	public static final int title_banner_secure_anywhere = 2130837763;
	public static final int arrow_down = 2130837509;
}
