/*
 * Binds names to fixed int ids, grouped mainly by name prefix: about screen, alerts, browser
 * actions and preferences, certificates, find-on-page, key codes, site categories and source
 * viewing. The class has no methods and no state; other code reads the constants by name instead
 * of writing the numbers out. Names are listed almost alphabetically, but the ids form several
 * separate numeric runs, so neighbouring lines can be far apart in value.
 */
package com.obdator.security.browser;

/**
 * Every field is a static final int set from a literal, which makes it a compile-time constant. A
 * class that reads one stores the number itself, not a link to the field, so a changed value
 * reaches that class only when it is recompiled too. The fields are plain int, so the compiler
 * accepts any of them wherever an int id is expected; only the name separates one kind of id from
 * another.
 */
public final class BrowserStrings {
	
	/**
	 * The about_* ids lie between 2131099648 and 2131099668 but have gaps: 2131099649, 2131099652
	 * to 2131099654 and 2131099659 to 2131099660 have no name here. Code must therefore not step
	 * from one about_* id to the next by adding one.
	 */
	public final static int about = 2131099648;
	public final static int about_company_url = 2131099650;
	public final static int about_copyright_label = 2131099651;
	public final static int about_eula_label = 2131099655;
	public final static int about_eula_link_target = 2131099656;
	public final static int about_feedback_label = 2131099657;
	public final static int about_feedback_link_text = 2131099658;
	public final static int about_open_source_licenses = 2131099661;

	/**
	 * The blank line marks no numeric boundary: the ids continue unbroken from 2131099661 through
	 * 2131099668, one per line.
	 */
	public final static int about_open_source_target = 2131099662;
	public final static int about_support_label = 2131099663;
	public final static int about_support_link_target = 2131099664;
	public final static int about_support_link_text = 2131099665;
	public final static int about_version_label = 2131099666;
	public final static int about_webroot_link_text = 2131099667;
	public final static int about_website_label = 2131099668;

	/**
	 * This id starts a run of ten consecutive values, 2131100968 to 2131100977, whose members are
	 * spread across the alphabetical list: activating, the four browser_license_key_* ids,
	 * checking, disabled_key_code, expired_key_code, invalid_key_code and network_error. Its place
	 * here follows the name, not the number.
	 */
	public final static int activating = 2131100968;

    /**
     * The six alert_safe_browsing_* ids are consecutive, 2131099793 to 2131099798, and allow
     * continues the count at 2131099799.
     */
    public final static int alert_safe_browsing_button1 = 2131099793;
    public final static int alert_safe_browsing_button2 = 2131099794;
    public final static int alert_safe_browsing_button3 = 2131099795;
    public final static int alert_safe_browsing_line1_bad = 2131099796;
    public final static int alert_safe_browsing_line1_suspicious = 2131099797;
    public final static int alert_safe_browsing_status = 2131099798;
	public final static int allow = 2131099799;
	public final static int app_browser_icon_title = 2131099803;
	public final static int block = 2131099912;
	public final static int block_images = 2131099916;
	/**
	 * This id opens the longest run in the class: every browser_* name from here to browser_visits
	 * takes the next value, from 2131099950 up to 2131100090, and cache continues with 2131100091.
	 * The exceptions are the browser_* ids that belong to other runs: browser_app_name, the
	 * browser_license_key_* ids, and the provider-name and base-URL search ids.
	 */
	public final static int browser_activity_title_swb_alert = 2131099950;
	public final static int browser_add_bookmark = 2131099951;
	public final static int browser_app_cache = 2131099952;
	public final static int browser_app_cache_summary = 2131099953;
	/**
	 * browser_app_name belongs to the late run 2131101009 to 2131101014, which it shares with the
	 * five search-provider name and base-URL ids. Its position in the list comes from the alphabet
	 * only.
	 */
	public final static int browser_app_name = 2131101009;
	public final static int browser_autofill = 2131099954;
	public final static int browser_autofill_prefix = 2131099955;
	public final static int browser_back = 2131099956;
	public final static int browser_bookmark_added = 2131099957;
	public final static int browser_bookmarks = 2131099958;
	public final static int browser_bookmarks_menu = 2131099959;
	public final static int browser_clear_history = 2131099960;
	public final static int browser_clearpin = 2131099961;
	public final static int browser_close_all_tabs = 2131099962;
	public final static int browser_close_current_tab = 2131099963;
	public final static int browser_default_homescreen = 2131099964;
	public final static int browser_delete_bookmark = 2131099965;
	public final static int browser_delete_from_history = 2131099966;
	public final static int browser_download = 2131099967;
	public final static int browser_download_body = 2131099968;
	public final static int browser_download_body_complete = 2131099969;
	public final static int browser_download_body_failed = 2131099970;
	public final static int browser_download_image = 2131099971;
	public final static int browser_download_title = 2131099972;
	public final static int browser_download_title_complete = 2131099973;
	public final static int browser_download_title_failed = 2131099974;
	public final static int browser_downloadfailed = 2131099975;
	public final static int browser_downloadstart = 2131099976;
	public final static int browser_downloadsuccess = 2131099977;
	public final static int browser_edit_bookmark = 2131099978;
	public final static int browser_email = 2131099979;
	public final static int browser_enable_geolocation = 2131099980;
	public final static int browser_enable_geolocation_summary = 2131099981;
	public final static int browser_enable_javascript = 2131099982;
	public final static int browser_enable_javascript_summary = 2131099983;
	public final static int browser_enter_google_auth_token = 2131099984;
	public final static int browser_enter_your_username = 2131099985;
	public final static int browser_enterpin = 2131099986;
	public final static int browser_fillforms = 2131099987;
	public final static int browser_fillforms_prefix = 2131099988;
	public final static int browser_forward = 2131099989;
	public final static int browser_full_screen = 2131099990;
	public final static int browser_go = 2131099991;
	public final static int browser_google_auth_trusted_device = 2131099992;
	public final static int browser_group = 2131099993;
	public final static int browser_history = 2131099994;
	public final static int browser_import_stock_bookmarks = 2131099995;
	public final static int browser_invalidpassword = 2131099996;
	public final static int browser_invalidpin = 2131099997;
	public final static int browser_javascript_windows = 2131099998;
	public final static int browser_javascript_windows_summary = 2131099999;
	public final static int browser_last_visited = 2131100000;
	/**
	 * These four ids, 2131100969 to 2131100972, fall outside the surrounding browser_* run:
	 * 2131100000 for browser_last_visited is followed directly by 2131100001 for browser_login.
	 */
	public final static int browser_license_key_button_text = 2131100969;
	public final static int browser_license_key_detail = 2131100970;
	public final static int browser_license_key_hint = 2131100971;
	public final static int browser_license_key_title = 2131100972;
	public final static int browser_login = 2131100001;
	public final static int browser_login_dialog_password = 2131100002;
	public final static int browser_login_dialog_title = 2131100003;
	public final static int browser_login_dialog_username = 2131100004;
	public final static int browser_login_password_mgmt = 2131100005;
	public final static int browser_login_secureweb = 2131100006;
	public final static int browser_login_successful = 2131100007;
	public final static int browser_login_to_continue = 2131100008;
	public final static int browser_logout = 2131100009;
	public final static int browser_manage_tabs = 2131100010;
	public final static int browser_menu_refresh_sites = 2131100011;
	public final static int browser_name = 2131100012;
	public final static int browser_never = 2131100013;
	public final static int browser_no_viewer = 2131100014;
	public final static int browser_notes = 2131100015;
	public final static int browser_open_in_new_tab = 2131100016;
	public final static int browser_open_new_tab = 2131100017;
	public final static int browser_password = 2131100018;
	public final static int browser_passwordreprompt = 2131100019;
	public final static int browser_popup_window_attempt = 2131100020;
	public final static int browser_postdataconfirm = 2131100021;
	/**
	 * The user-agent ids come in six _entry/_value pairs, each _value one higher than its _entry,
	 * for example 2131100022 and 2131100023 for the android mobile pair. The run covers 2131100022
	 * to 2131100033, so a new pair added in the middle would not fit without renumbering.
	 */
	public final static int browser_preference_useragent_android_mobile_entry = 2131100022;
	public final static int browser_preference_useragent_android_mobile_value = 2131100023;
	public final static int browser_preference_useragent_android_tablet_entry = 2131100024;
	public final static int browser_preference_useragent_android_tablet_value = 2131100025;
	public final static int browser_preference_useragent_default_entry = 2131100026;
	public final static int browser_preference_useragent_default_value = 2131100027;
	public final static int browser_preference_useragent_desktop_entry = 2131100028;
	public final static int browser_preference_useragent_desktop_value = 2131100029;
	public final static int browser_preference_useragent_ipad_entry = 2131100030;
	public final static int browser_preference_useragent_ipad_value = 2131100031;
	public final static int browser_preference_useragent_iphone_entry = 2131100032;
	public final static int browser_preference_useragent_iphone_value = 2131100033;
	public final static int browser_preferences_clear_cache_summary = 2131100034;
	public final static int browser_preferences_clear_cache_title = 2131100035;
	public final static int browser_preferences_clear_data_summary = 2131100036;
	public final static int browser_preferences_clear_data_summary_sdk = 2131100037;
	public final static int browser_preferences_clear_data_title = 2131100038;
	public final static int browser_preferences_clear_ignore_summary = 2131100039;
	public final static int browser_preferences_clear_ignore_title = 2131100040;
	public final static int browser_preferences_safesearch_summary = 2131100041;
	public final static int browser_preferences_safesearch_title = 2131100042;
	public final static int browser_preferences_search_summary = 2131100043;
	public final static int browser_preferences_search_title = 2131100044;
	public final static int browser_preferences_start_page_summary = 2131100045;
	public final static int browser_preferences_start_page_title = 2131100046;
	public final static int browser_preferences_title = 2131100047;
	public final static int browser_preferences_toolbar_choices_summary = 2131100048;
	public final static int browser_preferences_toolbar_choices_title = 2131100049;
	public final static int browser_preferences_toolbar_order_summary = 2131100050;
	public final static int browser_preferences_toolbar_order_title = 2131100051;
	public final static int browser_preferences_useragent_summary = 2131100052;
	public final static int browser_preferences_useragent_title = 2131100053;
	public final static int browser_refresh = 2131100054;
	public final static int browser_retry = 2131100055;
	public final static int browser_save_as_bookmark = 2131100056;
	public final static int browser_save_form_data = 2131100057;
	public final static int browser_save_form_data_summary = 2131100058;
	/**
	 * The search-provider ids are split between two runs. The three *_url ids are 2131100059 to
	 * 2131100061, inside the main browser_* run. The three provider names and the two base_*_url
	 * ids are 2131101010 to 2131101014. Only two base URL ids exist against three provider names,
	 * so not every provider has a base_* counterpart.
	 */
	public final static int browser_search_provider_base_bing_url = 2131101010;
	public final static int browser_search_provider_base_yahoo_url = 2131101011;
	public final static int browser_search_provider_bing = 2131101012;
	public final static int browser_search_provider_bing_url = 2131100059;
	public final static int browser_search_provider_google = 2131101013;
	public final static int browser_search_provider_google_url = 2131100060;
	public final static int browser_search_provider_yahoo = 2131101014;
	public final static int browser_search_provider_yahoo_url = 2131100061;
	public final static int browser_set_start_page = 2131100062;
	public final static int browser_setpin = 2131100063;
	public final static int browser_share_page = 2131100064;
	public final static int browser_site_click_here_for_password = 2131100065;
	public final static int browser_site_group_label = 2131100066;
	public final static int browser_site_name_label = 2131100067;
	public final static int browser_site_options = 2131100068;
	public final static int browser_site_password_label = 2131100069;
	public final static int browser_site_url_label = 2131100070;
	public final static int browser_site_username_label = 2131100071;
	public final static int browser_sitemanager_history = 2131100072;
	public final static int browser_sitemanager_vault = 2131100073;
	public final static int browser_sort_by_last_visit = 2131100074;
	public final static int browser_sort_by_title = 2131100075;
	public final static int browser_sort_by_visits = 2131100076;
	public final static int browser_sslerrorconfirm = 2131100077;
	public final static int browser_switch_tabs = 2131100078;
	public final static int browser_tab_management = 2131100079;
	public final static int browser_task_title = 2131100080;
	public final static int browser_text_zoom = 2131100081;
	public final static int browser_typewebaddress = 2131100082;
	public final static int browser_url = 2131100083;
	public final static int browser_username = 2131100084;
	public final static int browser_vault = 2131100085;
	public final static int browser_vault_menu = 2131100086;
	public final static int browser_video_loading = 2131100087;
	public final static int browser_view_source = 2131100088;
	public final static int browser_viewsite = 2131100089;
	public final static int browser_visits = 2131100090;
	public final static int cache = 2131100091;
	public final static int certificate_issued_by = 2131100097;
	public final static int certificate_issued_to = 2131100098;
	public final static int certificate_title = 2131100099;
	public final static int certificate_valid_from = 2131100100;
	public final static int certificate_valid_to = 2131100101;
	/**
	 * checking takes 2131100973 from the late run. The certificate_* ids before it stop at
	 * 2131100101, and 2131100102 to 2131100109 have no name before choose_tools at 2131100110.
	 */
	public final static int checking = 2131100973;
	public final static int choose_tools = 2131100110;
	/**
	 * The name configure_toolbar is also declared in BrowserConfigResources, with the value
	 * 2130968577. The two are separate constants, so a caller must keep the class prefix. Using
	 * the wrong one still compiles, because both are plain int.
	 */
	public final static int configure_toolbar = 2131100135;
	public final static int copyright_label = 2131100137;
    /**
     * disabled_key_code, expired_key_code and invalid_key_code are consecutive, 2131100974 to
     * 2131100976, even though the alphabet places them far apart in the list. Their different
     * indentation has no effect on the values.
     */
    public final static int disabled_key_code = 2131100974;
	public final static int download_complete = 2131100150;
	public final static int download_started = 2131100151;
	public final static int enter_password_to_continue = 2131100156;
	public final static int enter_your_password = 2131100158;
	public final static int error_browser_not_found = 2131100161;
	public final static int eula_accept = 2131100163;
	public final static int eula_refuse = 2131100165;
	public final static int eula_title = 2131100166;
    public final static int expired_key_code = 2131100975;
	public final static int find = 2131100168;
	public final static int find_close = 2131100169;
	public final static int find_matches = 2131100170;
	public final static int find_next = 2131100171;
	public final static int find_none = 2131100172;
	public final static int find_on_page = 2131100173;
	public final static int find_previous = 2131100174;
	public final static int find_search = 2131100175;
	/**
	 * These two ids stand apart at 2131101018 and 2131101021. The values 2131101015 to 2131101017,
	 * 2131101019 and 2131101020 have no name in this class.
	 */
	public final static int flurry_key_browser = 2131101018;
	public final static int flurry_product_version = 2131101021;
	public final static int forgot_password = 2131100179;
	public final static int forgot_password_url = 2131100180;
	public final static int help = 2131100185;
	public final static int help_base_url = 2131100186;
	public final static int hide_images = 2131100187;
    public final static int invalid_key_code = 2131100976;
	public final static int invalid_sites = 2131100217;
	public final static int lockdown_forgot_password_body = 2131100255;
	public final static int lockdown_forgot_password_title = 2131100256;
	public final static int login = 2131100265;
	public final static int logout = 2131100266;
	public final static int more = 2131100292;
    /**
     * network_error, at 2131100977, closes the run that activating starts.
     */
    public final static int network_error = 2131100977;
	public final static int no = 2131100303;
	public final static int no_items = 2131100304;
	public final static int not_all_secure = 2131100307;
	public final static int ok = 2131100310;
	public final static int options_menu = 2131100312;
	public final static int percent = 2131100323;
	public final static int please_wait = 2131100336;
	public final static int preference_description_block_url = 2131100337;
	public final static int preference_history_log_enabled = 2131100338;
	public final static int refresh = 2131100424;
	public final static int safe_search_off = 2131100499;
	public final static int safe_search_on = 2131100500;
	public final static int save = 2131100501;
	public final static int security = 2131100542;
	public final static int settings = 2131100543;
	public final static int sites_pattern_label = 2131100567;
	public final static int sites_title = 2131100568;
	public final static int text_zoom = 2131100777;
	public final static int tool_order = 2131100797;
	public final static int tool_order_bottom = 2131100798;
	public final static int tool_order_down = 2131100799;
	public final static int tool_order_top = 2131100800;
	public final static int tool_order_up = 2131100801;
	public final static int toolbar = 2131100802;
	public final static int toolbar_order_description = 2131100803;
    /**
     * unexpected_error, at 2131100989, has no neighbour in this class: no id here lies between
     * 2131100978 and 2131100988.
     */
    public final static int unexpected_error = 2131100989;

	/**
	 * The url_category_* ids rise by exactly one per line, from 2131100827 to 2131100909, so each
	 * category's position in the alphabetical list equals its offset from url_category_abortion.
	 * For example, url_category_auctions is the seventh line and has 2131100827 + 6 = 2131100833.
	 * Inserting a category in the middle would break this match unless the later values are
	 * shifted as well.
	 */
	public final static int url_category_abortion = 2131100827;
	public final static int url_category_abortion_pro_choice = 2131100828;
	public final static int url_category_abortion_pro_life = 2131100829;
	public final static int url_category_abused_drugs = 2131100830;
	public final static int url_category_adult_and_pornography = 2131100831;
	public final static int url_category_alcohol_and_tobacco = 2131100832;
	public final static int url_category_auctions = 2131100833;
	public final static int url_category_botnets = 2131100834;
	public final static int url_category_business_and_economy = 2131100835;
	public final static int url_category_computer_and_internet_info = 2131100836;
	public final static int url_category_computer_and_internet_security = 2131100837;
	public final static int url_category_computer_news = 2131100838;
	public final static int url_category_confirmed_spam_sources = 2131100839;
	public final static int url_category_content_delivery_networks = 2131100840;
	public final static int url_category_cult_and_occult = 2131100841;
	public final static int url_category_dating = 2131100842;
	public final static int url_category_dead_sites = 2131100843;
	public final static int url_category_dynamically_generated_content = 2131100844;
	public final static int url_category_educational_institutions = 2131100845;
	public final static int url_category_entertainment_and_arts = 2131100846;
	public final static int url_category_fashion_and_beauty = 2131100847;
	public final static int url_category_financial_services = 2131100848;
	public final static int url_category_gambling = 2131100849;
	public final static int url_category_games = 2131100850;
	public final static int url_category_government = 2131100851;
	public final static int url_category_hacking = 2131100852;
	public final static int url_category_health_and_medicine = 2131100853;
	public final static int url_category_home_and_garden = 2131100854;
	public final static int url_category_hunting_and_fishing = 2131100855;
	public final static int url_category_im_client = 2131100856;
	public final static int url_category_image_and_video_search = 2131100857;
	public final static int url_category_individual_stock_advice_and_tools = 2131100858;
	public final static int url_category_internet_communications = 2131100859;
	public final static int url_category_internet_portals = 2131100860;
	public final static int url_category_internet_telephony_client = 2131100861;
	public final static int url_category_job_search = 2131100862;
	public final static int url_category_keyloggers_and_monitoring = 2131100863;
	public final static int url_category_kids = 2131100864;
	public final static int url_category_legal = 2131100865;
	public final static int url_category_local_information = 2131100866;
	public final static int url_category_malware_sites = 2131100867;
	public final static int url_category_marijuana = 2131100868;
	public final static int url_category_military = 2131100869;
	public final static int url_category_motor_vehicles = 2131100870;
	public final static int url_category_music = 2131100871;
	public final static int url_category_news_and_media = 2131100872;
	public final static int url_category_nudity = 2131100873;
	public final static int url_category_online_greeting_cards = 2131100874;
	public final static int url_category_open_http_proxies = 2131100875;
	public final static int url_category_parked_domains = 2131100876;
	public final static int url_category_pay_to_surf = 2131100877;
	public final static int url_category_peer_to_peer = 2131100878;
	public final static int url_category_personal_sits_and_blogs = 2131100879;
	public final static int url_category_personal_storage = 2131100880;
	public final static int url_category_philosophy_and_political_advocacy = 2131100881;
	public final static int url_category_phishing_and_other_frauds = 2131100882;
	public final static int url_category_private_ip_addresses = 2131100883;
	public final static int url_category_proxy_avoidance_and_anonymizers = 2131100884;
	public final static int url_category_questionable = 2131100885;
	public final static int url_category_real_estate = 2131100886;
	public final static int url_category_recreation_and_hobbies = 2131100887;
	public final static int url_category_reference_and_research = 2131100888;
	public final static int url_category_religion = 2131100889;
	public final static int url_category_search_engines = 2131100890;
	public final static int url_category_sex_education = 2131100891;
	public final static int url_category_shareware_and_freeware = 2131100892;
	public final static int url_category_shopping = 2131100893;
	public final static int url_category_social_networking = 2131100894;
	public final static int url_category_society = 2131100895;
	public final static int url_category_spam_urls = 2131100896;
	public final static int url_category_sports = 2131100897;
	public final static int url_category_spyware_and_adware = 2131100898;
	public final static int url_category_streaming_media = 2131100899;
	public final static int url_category_swimsuits_and_intimate_apparel = 2131100900;
	public final static int url_category_training_and_tools = 2131100901;
	public final static int url_category_translation = 2131100902;
	public final static int url_category_travel = 2131100903;
	public final static int url_category_uncategorized = 2131100904;
	public final static int url_category_unconfirmed_spam_sources = 2131100905;
	public final static int url_category_weapons = 2131100906;
	public final static int url_category_web_advertisements = 2131100907;
	public final static int url_category_web_based_email = 2131100908;
	public final static int url_category_web_hosting = 2131100909;

	/**
	 * The eight view_source* ids are consecutive, 2131100913 to 2131100920. The values 2131100910
	 * to 2131100912, between the last category id and this group, are unnamed.
	 */
	public final static int view_source = 2131100913;
    public final static int view_source_copy = 2131100914;
	public final static int view_source_encoding_problem = 2131100915;
	public final static int view_source_insufficient_memory = 2131100916;
	public final static int view_source_malformed_url = 2131100917;
	public final static int view_source_obtaining_source = 2131100918;
	public final static int view_source_open_problem = 2131100919;
	public final static int view_source_read_problem = 2131100920;

	/**
	 * The last two fields are not consecutive: 2131100926 and 2131100928. No name here takes
	 * 2131100921 to 2131100925 or 2131100927.
	 */
	public final static int webroot_secureweb = 2131100926;
	public final static int yes = 2131100928;

}
