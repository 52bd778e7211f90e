/*
 * Holds the app's shared constants: the server base URL, the endpoint paths used with it, negative
 * ids for the drawer's non-category entries, and the current language code, which can be changed.
 * All members are static, and the class also keeps one lazily created instance. MainActivity reads
 * the menu ids and the locale, and Mclub creates the instance at application start.
 */
package com.melvonex;

public class AppVars {
    /**
     * Singleton class for app constants.
     */
    private static AppVars instance = null;

    /**
     * The club server's base URL; the system property mclub.app_url points it elsewhere (a stand-in on this machine).
     */
    public static final String APP_URL = System.getProperty("mclub.app_url", "http://server.example/mclub/");

    public static final String GET_MENU = "/mobileapp/get_menu";
    public static final String GET_SLIDER_OFFERS = "/mobileapp/get_slideshow_deals";
    public static final String GET_OFFERS = "/mobileapp/get_deals";
    public static final String GET_PARTNERS = "/mobileapp/get_partners";
    public static final String GET_PARTNER_DETAILS = "/mobileapp/get_partner/";
    public static final String GET_OFFER_DETAILS = "/mobileapp/get_deal/";
    public static final String GET_NEARBY_OFFERS = "/mobileapp/get_nearby_deals";
    public static final String GET_CITIES = "/mobileapp/get_cities";
    public static final String GET_ABOUT= "/mobileapp/get_about/";
    public static final String GET_FAQ = "/mobileapp/get_faq/";
    public static final String GET_REGULATION= "/mobileapp/get_regulation/";

    public static final String POST_REGISTER= "/mobileapp/profile/register";
    public static final String POST_LOGIN = "/mobileapp/profile/login";
    public static final String POST_RESEND_ACTIVATION = "/mobileapp/profile/resendcode";
    public static final String POST_RESEND_PASS = "/mobileapp/profile/forgot_pass";
    public static final String POST_ACTIVATION = "/mobileapp/profile/activation" ;
    public static final String GET_PROFILE = "/mobileapp/profile/get" ;
    public static final String POST_PROFILE = "/mobileapp/profile/edit" ;
    public static final String POST_IMAGE = "/mobileapp/profile/file_upload" ;
    public static final String POST_BUY = "/mobileapp/profile/buy" ;
    public static final String POST_CONFIRMBUY = "/mobileapp/profile/confirm" ;
    public static final String POST_CONTACT = "/mobileapp/profile/contact" ;

    /**
     * These negative ids mark the drawer's static entries. MainActivity checks a tapped item's
     * category against them first and treats any other value as a real category id, so server
     * categories must not use these numbers.
     */
    public static final int faq_menu = -1001;
    public static final int terms_menu = -1002;
    public static final int contacts_menu = -1003;
    public static final int about_menu = -1004;
    public static final int lang_menu = -1005;

    /**
     * Holds either "rom" or "rus", and MainActivity.onLangChange switches between the two.
     * Wherever a menu is picked, "rom" selects appMenuRO and any other value selects appMenuRU.
     */
    public static String locale = "rom";

    private AppVars()
    {
    }

    /**
     * Creates the instance on the first call and returns the same one after that. The check is not
     * synchronized; Mclub.initSingletons makes the first call when the application is created.
     */
    public static AppVars getInstance()
    {
        if( instance == null)
            instance = new AppVars();

        return instance;
    }
}
