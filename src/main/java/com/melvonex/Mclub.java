/*
 * Application subclass whose static fields hold process-wide state: the login answer and session
 * id, the menu for each language, cities, slider offers and an order id. Activities read and
 * assign these fields directly. onCreate opens the private "MClub" preferences and creates the
 * AppVars and ActionBarHelper singletons before any activity runs. Saved credentials are written
 * through storeUsernamePass and read back through the two getters.
 */
package com.melvonex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvonex.beans.cities.Cities;
import com.melvonex.beans.login.LoginAnswer;
import com.melvonex.beans.menu.MenuModel;
import com.melvonex.beans.offer.SliderOffers;
import com.melvonex.views.helper.ActionBarHelper;

public class Mclub extends Application {

    public static LoginAnswer loginAnswer = null;
    public static Cities cities = null;
    public static SliderOffers sliderOffersAnswer = null;
    public static int orderId = -1;

    /**
     * One category menu per language. MainActivity uses appMenuRO when AppVars.locale is "rom" and
     * appMenuRU otherwise, and it redirects to SplashScreen while either one is null.
     */
    public static MenuModel appMenuRO;
    public static MenuModel appMenuRU;

    public static String sessionId = "";

    public static final String PROPERTY_USERNAME = "mclub_username";
    public static final String PROPERTY_PASSWORD = "mclub_password";

    /**
     * Assigned in onCreate. The static credential methods below use it, so they only work after
     * the Application has been created.
     */
    static SharedPreferences prefs;


    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getClubPreferences();

        initSingletons();
    }

    // Initialize singletons
    protected void initSingletons()
    {
        // App vars
        AppVars.getInstance();

        // ActionBar helper
        ActionBarHelper.getInstance();
    }

    private SharedPreferences getClubPreferences() {
        return getSharedPreferences("MClub",
                Context.MODE_PRIVATE);
    }

    public static void storeUsernamePass(String username, String password) {
        // commit writes synchronously and returns only when the write is done. doLogout calls this
        // with two empty strings to clear the stored values.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_USERNAME, username);
        editor.putString(PROPERTY_PASSWORD, password);
        editor.commit();
    }

    public static String getUsername() {
        // Both getters return an empty string when nothing has been stored under the key.
        return prefs.getString(PROPERTY_USERNAME, "");
    }

    public static String getPassword() {
        return prefs.getString(PROPERTY_PASSWORD, "");
    }
}
