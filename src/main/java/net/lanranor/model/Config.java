/*
 * Holds the shared string keys, default tab orders and page size used across the app's
 * configuration lookups.
 */
package net.lanranor.model;

public class Config {
	public static final String REQUIRED_FIELDS = "_required_fields";
	public static final String TAB_ORDER = "_tab_order";
	/**
	 * Each tab order is a comma-separated list of the tab keys defined below. For example,
	 * "upcoming,past,recommendation" lists UPCOMING_TAB, PAST_TAB and RECOMMENDATION_TAB in that
	 * order.
	 */
	public static final String ONGOING_TAB_ORDER = "upcoming,past,recommendation";
	public static final String PERSON_TAB_ORDER = "all,recommendation";
	public static final String COMPANY_TAB_ORDER = "premium,all,recommendation";
	public static final String PRODUCT_TAB_ORDER = "premium,all,recommendation";
	public static final String HIDDEN_FIELDS_LIST = "_hidden_fields";
	public static final String EVENT_CONTAINER = "event_container";
	public static final String UPCOMING_TAB = "upcoming";
	public static final String PAST_TAB = "past";
	public static final String ALL_TAB = "all";
	public static final String PREMIUM_TAB = "premium";
	public static final String RECOMMENDATION_TAB = "recommendation";
	public static final String LOGIN_REGISTER_REQUIRED_FIELDS = "login_register_required_fields";
	public static final String LOGIN_REGISTER_HIDDEN_FIELDS = "login_register_hidden_fields";
	/**
	 * Number of items per page.
	 */
	public static final int COUNT_PER_PAGE = 20;

	public static final String BANNER_ROTATION_TIME_INTERVAL = "banner_rotation_time_interval";

	public static final String SCANNER_CREDENTIAL_TIMEOUT = "scanner_credential_timeout";
    public static final String LEAD_SCAN_CODE_TYPE = "lead_scan_code_type";
    public static final String COLLECT_INTEREST_REDIRECT = "collect_interest_redirect";
    public static final String COLLECT_INTEREST_SITE = "collect_interest_site";
    public static final String COLLECT_INTEREST_VIEW_IMAGE = "collect_interest_view_image";

    public static final String LOGOUT_PERIODIC_TIME = "logout_periodic_time";

}
