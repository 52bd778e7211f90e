/*
 * Hosts the app's single screen: a navigation drawer whose list merges category, static-page and
 * language sections, a profile panel that changes with login state, and a main area where page
 * fragments are swapped. If Mclub's menus are not loaded, onCreate hands over to SplashScreen;
 * otherwise it wires the listeners, builds the drawer and opens the home page. Pages open through
 * addFragment, which shows an existing back-stack entry of the same class when there is one. Login
 * data and menus come from Mclub's static fields, and a language change updates AppVars.locale and
 * restarts the activity.
 */
package com.melvonex;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.melvonex.beans.menu.MenuItemModel;
import com.melvonex.beans.menu.MenuItemsAdapter;
import com.melvonex.beans.partners.CompanyLocation;
import com.melvonex.components.roundedimageview.RoundedImageView;
import com.melvonex.views.fragments.about.AboutView;
import com.melvonex.views.fragments.activation.ActivationView;
import com.melvonex.views.fragments.contact.ContactView;
import com.melvonex.views.fragments.faq.FaqView;
import com.melvonex.views.fragments.home.HomeView;
import com.melvonex.views.fragments.login.LoginView;
import com.melvonex.views.fragments.nearbyoffers.NearbyOffersView;
import com.melvonex.views.fragments.offers.OffersView;
import com.melvonex.views.fragments.partners.PartnersView;
import com.melvonex.views.fragments.profile.ProfileView;
import com.melvonex.views.fragments.regulation.RegulationView;
import com.melvonex.views.helper.ActionBarHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity {
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView menuListView;
    /**
     * Joins the header views, the tab button row and three MenuItemsAdapters into one list.
     * ListView positions count across all of these sections.
     */
    private MergeAdapter menuMergeAdapter;
    /**
     * The category adapter's isLeft flag records which tab was chosen last: true for offers, false
     * for partners. Item clicks read this flag to decide which page to open.
     */
    private MenuItemsAdapter catMenuItemsAdapter;
    private MenuItemsAdapter staticMenuItemsAdapter;
    private MenuItemsAdapter langMenuItemsAdapter;
    private View catHeader;
    private View catButtons;
    private View staticHeader;
    private View langHeader;
    private FragmentManager fragmentManager;
    private RelativeLayout profileLoggedGrp;
    private RelativeLayout profileNotLoggedGrp;
    private DisplayImageOptions imgDownloaderOptions;
    /**
     * Looked up only in setupLoginMenu's logged-in branch; updateProfileImage reuses it.
     */
    RoundedImageView profilePicture;
    private Button offersBtn;
    private Button partnersBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        initImageDownloader();

        fragmentManager = getSupportFragmentManager();

        // If either language menu is still null, the activity finishes and starts SplashScreen.
        // None of the drawer or listener setup below runs in that case.
        if(Mclub.appMenuRO == null || Mclub.appMenuRU == null) {
            Intent i = new Intent(this, SplashScreen.class);
            // close this activity
            finish();
            // start SplashScreen
            startActivity(i);
        }
        else {
            // Get the DrawerLayout
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            // Catch not logged panel click
            profileNotLoggedGrp = (RelativeLayout) findViewById(R.id.profileNotLoggedGrp);
            profileNotLoggedGrp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLogin();
                }
            });
            // Catch logged panel click
            profileLoggedGrp = (RelativeLayout) findViewById(R.id.profileLoggedGrp);
            profileLoggedGrp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads loginAnswer without a null check. This panel is made visible only when
                    // setupLoginMenu found loginAnswer set. An activation status of 0 opens
                    // ActivationView instead of ProfileView.
                    if(Mclub.loginAnswer.getUser().getActivationStatus() == 0)
                        addFragment(new ActivationView(), false);
                    else
                        addFragment(new ProfileView(), false);
                }
            });


            // set up ListView menuList
            menuListView = (ListView) findViewById(R.id.menuList);

            // Drawer menu item listener
            menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position counts across every merged section, so getItem returns the row
                    // from whichever adapter holds it. That row's category decides what happens
                    // next.
                    int catId = ((MenuItemModel) menuMergeAdapter.getItem(position)).getCategory();

                    if(catId == AppVars.lang_menu) {
                        /* Change app language */
                        onLangChange();
                    }
                    else if(catId == AppVars.about_menu) {
                        /* About dialog */
                        addFragment(new AboutView(), true);
                    }
                    else if(catId == AppVars.terms_menu) {
                        /* Regulation dialog */
                        addFragment(new RegulationView(), true);
                    }
                    else if(catId == AppVars.faq_menu) {
                        /* FAQ dialog */
                        addFragment(new FaqView(), true);
                    }
                    else if(catId == AppVars.contacts_menu) {
                        /* Contacts dialog */
                        addFragment(new ContactView(), true);
                    }
                    else {
                        // isLeft reflects the tab chosen last with offersBtn or partnersBtn. True
                        // opens OffersView for the tapped category, and false opens PartnersView.
                        if(catMenuItemsAdapter.isLeft()) {
                            String catTitle = ((MenuItemModel) menuMergeAdapter.getItem(position)).getTitle();

                            OffersView offView = new OffersView();
                            offView.setCatId(catId);
                            offView.setCatTitle(catTitle);
                            addFragment(offView, false);
                        }
                        else {
                            String catTitle = ((MenuItemModel) menuMergeAdapter.getItem(position)).getTitle();

                            PartnersView partView = new PartnersView();
                            partView.setCatId(catId);
                            partView.setCatTitle(catTitle);
                            addFragment(partView, false);
                        }
                    }
                }
            });

            // set up the drawer toggle
            mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                    mDrawerLayout, /* DrawerLayout object */
                    R.drawable.ic_action_toggle2, /* nav drawer icon to replace 'Up' caret */
                    R.string.drawer_open, /* "open drawer" description */
                    R.string.drawer_close /* "close drawer" description */
            ) {
                /** Called when a drawer has settled in a completely closed state. */
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                /** Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }
            };

            // Set the drawer toggle as the DrawerListener
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

            // Removes all StrictMode restrictions for the main thread, so disk and network work
            // done there is neither reported nor penalized.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Init action bar
            ActionBarHelper.getInstance().setActivity(this);

            // Both calls rely on views looked up above: setupLoginMenu needs the two profile
            // panels, and setupDrawerMenu needs menuListView.
            setupLoginMenu();

            setupDrawerMenu();

            Button profileHomeBtn = (Button) findViewById(R.id.profileHomeBtn);
            profileHomeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goHome();
                }
            });

            // Home is the first fragment added, so the back stack starts with one entry.
            // onBackPressed treats a single entry as the last page.
            goHome();
        }
    }

    @Override
    protected void onDestroy() {
        Log.e(this.getClass().getName(), "onDestroy");
        super.onDestroy();
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's drawer indicator in step with the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles taps on the home icon by opening or closing the drawer. Other items
        // fall through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the profile panel matching the current login state
     */
    public void setupLoginMenu() {
        // Once loginAnswer is set, its getUser() is used without a check. profilePicture is
        // assigned only in this branch, and updateProfileImage relies on that.
        if(Mclub.loginAnswer != null) {
            // hide not logged and show logged stuff
            profileLoggedGrp.setVisibility(View.VISIBLE);
            profileNotLoggedGrp.setVisibility(View.GONE);

            profilePicture = (RoundedImageView) findViewById(R.id.profilePicture);

            TextView profileLogin = (TextView) findViewById(R.id.profileLogin);
            TextView profileEmail = (TextView) findViewById(R.id.profileEmail);

            // Uses the options built in initImageDownloader. onCreate initializes the loader
            // before it calls this method.
            ImageLoader.getInstance().displayImage(Mclub.loginAnswer.getUser().getImage(), profilePicture, imgDownloaderOptions);

            String fullName = Mclub.loginAnswer.getUser().getFirstName() + " " + Mclub.loginAnswer.getUser().getLastName();

            profileLogin.setText(fullName);
            profileEmail.setText(Mclub.loginAnswer.getUser().getEmail());
        }
        else {
            // hide logged and show not logged stuff
            profileLoggedGrp.setVisibility(View.GONE);
            profileNotLoggedGrp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the drawer menu: categories, static pages and language
     */
    private void setupDrawerMenu() {
        // Sections are added in display order: category header, tab buttons, categories, pages
        // header, static pages, language header, language entry. Tapped positions map onto this
        // order, so reordering the calls changes what each position resolves to.
        menuMergeAdapter = new MergeAdapter();

        // Inflate category header
        catHeader = getLayoutInflater().inflate(R.layout.menu_header, null, false);
        catButtons = getLayoutInflater().inflate(R.layout.menu_row_button, null, false);

        // Inflate static pages header
        staticHeader = getLayoutInflater().inflate(R.layout.menu_header, null, false);

        // Inflate lang header
        langHeader = getLayoutInflater().inflate(R.layout.menu_header, null, false);

        TextView catHeaderTitle = (TextView) catHeader.findViewById(R.id.headerTitle);
        catHeaderTitle.setText(getResources().getString(R.string.menu_categories));
        menuMergeAdapter.addView(catHeader);
        menuMergeAdapter.addView(catButtons);


        offersBtn = (Button) catButtons.findViewById(R.id.offersBtn);
        // Offers is the initially active tab.
        offersBtn.setActivated(true);
        partnersBtn = (Button) catButtons.findViewById(R.id.partnersBtn);
        partnersBtn.setActivated(false);

        // The two tab listeners both reload the category list for the current locale. They differ
        // only in which button is styled active and in the isLeft flag they set. Each copies the
        // menu into a new ArrayList, so the adapter's clear and addAll never modify Mclub's own
        // list.
        offersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offersBtn.setActivated(true);
                offersBtn.setBackgroundResource(R.drawable.tab_button_active);
                offersBtn.setTextColor(getResources().getColor(R.color.tab_button_active));
                partnersBtn.setActivated(false);
                partnersBtn.setBackgroundResource(R.drawable.tab_button);
                partnersBtn.setTextColor(getResources().getColor(R.color.tab_button));

                List<MenuItemModel> catMenuList;

                // Category menu for the current locale
                if(AppVars.locale.equals("rom")) {
                    catMenuList = new ArrayList<>(Mclub.appMenuRO.getValue());
                }
                else {
                    catMenuList = new ArrayList<>(Mclub.appMenuRU.getValue());
                }

                // Refill the category list in offers mode
                catMenuItemsAdapter.clear();
                // Setting isLeft to true is what makes later category clicks open OffersView.
                catMenuItemsAdapter.setIsLeft(true);
                catMenuItemsAdapter.addAll(catMenuList);
                catMenuItemsAdapter.notifyDataSetChanged();
            }
        });

        partnersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offersBtn.setActivated(false);
                offersBtn.setBackgroundResource(R.drawable.tab_button);
                offersBtn.setTextColor(getResources().getColor(R.color.tab_button));
                partnersBtn.setActivated(true);
                partnersBtn.setBackgroundResource(R.drawable.tab_button_active);
                partnersBtn.setTextColor(getResources().getColor(R.color.tab_button_active));

                List<MenuItemModel> catMenuList;

                // Category menu for the current locale
                if(AppVars.locale.equals("rom")) {
                    catMenuList = new ArrayList<>(Mclub.appMenuRO.getValue());
                }
                else {
                    catMenuList = new ArrayList<>(Mclub.appMenuRU.getValue());
                }

                // Refill the category list in partners mode
                catMenuItemsAdapter.clear();
                // Setting isLeft to false makes later category clicks open PartnersView.
                catMenuItemsAdapter.setIsLeft(false);
                catMenuItemsAdapter.addAll(catMenuList);
                catMenuItemsAdapter.notifyDataSetChanged();
            }
        });

        // Builds the initial category list for the current locale, again as a copy. The adapter is
        // created after the tab listeners are set, which works because those listeners only read
        // it when a tab is tapped.
        if(AppVars.locale.equals("rom")) {
            List<MenuItemModel> catMenuList = new ArrayList<>(Mclub.appMenuRO.getValue());

            // MenuItemsAdapter for category menu
            catMenuItemsAdapter = new MenuItemsAdapter(this, catMenuList);
        }
        else {
            List<MenuItemModel> catMenuList = new ArrayList<>(Mclub.appMenuRU.getValue());

            // MenuItemsAdapter for category menu
            catMenuItemsAdapter = new MenuItemsAdapter(this, catMenuList);
        }

        menuMergeAdapter.addAdapter(catMenuItemsAdapter);


        TextView staticHeaderTitle = (TextView) staticHeader.findViewById(R.id.headerTitle);
        staticHeaderTitle.setText(getResources().getString(R.string.menu_pages));
        menuMergeAdapter.addView(staticHeader);

        List<MenuItemModel> menuStaticPages = new ArrayList<>();
        // Static entries carry the reserved negative ids, so the click listener can tell them
        // apart from categories. Their titles come from string resources and follow the active
        // locale.
        menuStaticPages.add(new MenuItemModel(getResources().getString(R.string.menu_faq), AppVars.faq_menu, false));
        menuStaticPages.add(new MenuItemModel(getResources().getString(R.string.menu_termsofservice), AppVars.terms_menu, false));
        menuStaticPages.add(new MenuItemModel(getResources().getString(R.string.menu_contacts), AppVars.contacts_menu, false));
        menuStaticPages.add(new MenuItemModel(getResources().getString(R.string.menu_about), AppVars.about_menu, false));

        // MenuItemsAdapter for static pages menu
        staticMenuItemsAdapter = new MenuItemsAdapter(this, menuStaticPages);

        menuMergeAdapter.addAdapter(staticMenuItemsAdapter);


        TextView langHeaderTitle = (TextView) langHeader.findViewById(R.id.headerTitle);
        langHeaderTitle.setText(getResources().getString(R.string.menu_lang));
        menuMergeAdapter.addView(langHeader);

        List<MenuItemModel> menuLangPages = new ArrayList<>();
        // A single entry whose title names the selected language. Tapping it runs onLangChange.
        menuLangPages.add(new MenuItemModel(getResources().getString(R.string.menu_lang_selected), AppVars.lang_menu, false));

        // MenuItemsAdapter for language menu
        langMenuItemsAdapter = new MenuItemsAdapter(this, menuLangPages);

        menuMergeAdapter.addAdapter(langMenuItemsAdapter);

        // The adapter is attached only after all sections have been added.
        menuListView.setAdapter(menuMergeAdapter);
        menuMergeAdapter.notifyDataSetChanged();
    }

    /**
     * Open the login page
     */
    public void doLogin() {
        // Go to login page
        addFragment(new LoginView(), false);
    }

    /**
     * Clear login data and stored credentials
     */
    public void doLogout() {
        // Clears the in-memory session and overwrites the stored credentials with empty strings.
        // It then switches the profile panel to the logged-out view and returns to the home page.
        Mclub.loginAnswer = null;
        Mclub.sessionId = "";

        Mclub.storeUsernamePass("", "");

        setupLoginMenu();
        goHome();
    }

    /**
     * Replace current fragment
     */
    public void addFragment(Fragment fragment, boolean allowBackNav) {
        // Update the main content by replacing fragments
        String backStateName = fragment.getClass().getName();

        // Starts as true, so if popBackStackImmediate throws, the new fragment is not committed
        // either and only the drawer closes.
        boolean fragmentPopped = true;

        try {
            fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
        } catch (Exception e) {
        }

        // No entry with this tag exists, so the main area is replaced and the transaction is
        // recorded under the tag.
        if (!fragmentPopped) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.main_area, fragment);
            ft.addToBackStack(backStateName);
            ft.commit();
        }

        // The drawer closes on every navigation, whether or not a new fragment was committed.
        mDrawerLayout.closeDrawers();
    }

    /**
     * Go back to previous fragment
     */
    public void goBack() {
        // Go to previous page
        if(fragmentManager.getBackStackEntryCount() > 0) {
            // Schedules the pop instead of running it immediately as addFragment does.
            fragmentManager.popBackStack();
        }
    }

    /**
     * Go to main page
     */
    public void goHome() {
        // Go to Main Page
        ActionBarHelper.getInstance().setActivity(this);

        mDrawerLayout.closeDrawers();

        addFragment(new HomeView(), true);
    }

    public void goNearbyDeals(List<CompanyLocation> companyLoc) {
        mDrawerLayout.closeDrawers();
        // Resets the action bar to its default layout. The location list is passed to the view
        // only when it is non-null.
        ActionBarHelper.getInstance().setDefaultLayout();
        NearbyOffersView offView = new NearbyOffersView();

        if(companyLoc != null)
            offView.setCompanyLoc(companyLoc);

        addFragment(offView, true);
    }

    /**
     * Activity result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Go back, or send the app to background on the last page
     */
    @Override
    public void onBackPressed() {

        // With only one entry left (the home page added in onCreate), Back moves the task to the
        // background instead of popping it. This keeps the main area from becoming empty.
        if(fragmentManager.getBackStackEntryCount() > 1) {
            goBack();
        }
        else {
            moveTaskToBack(true);
        }
    }

    /**
     * Toggles the language: "rom" becomes "rus" with Locale "ru", and "rus" becomes "rom" with
     * Locale "ro". Each branch updates AppVars.locale, the JVM default locale and the resource
     * configuration, then restarts the activity with its own intent. The new onCreate rebuilds the
     * drawer from the other menu and the new strings. Mclub's static data is unaffected by the
     * restart.
     */
    private void onLangChange() {
        if(AppVars.locale.equals("rom")) {
            AppVars.locale = "rus";

            Locale locale = new Locale("ru");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            mDrawerLayout.closeDrawers();

            // restart activity
            Intent intent = getIntent();
            // Turns off the transition animation so the restart appears as an in-place refresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
        }
        else {
            AppVars.locale = "rom";

            Locale locale = new Locale("ro");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            mDrawerLayout.closeDrawers();

            // restart activity
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
        }
    }

    public void updateProfileImage() {
        // Needs a logged-in user and a profilePicture already assigned by setupLoginMenu.
        ImageLoader.getInstance().displayImage(Mclub.loginAnswer.getUser().getImage(), profilePicture, imgDownloaderOptions);
    }

    /**
     * Configures the process-wide ImageLoader. Images are cached in memory and in an unbounded
     * disk cache in the app's cache directory, and they are decoded with integer subsampling.
     * Three loader threads run just below normal priority, and cached images are limited to
     * 1600x2560. It runs at the start of every onCreate, before setupLoginMenu uses the loader.
     */
    public void initImageDownloader() {
        // init image downloader
        imgDownloaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        File cacheDir = StorageUtils.getCacheDirectory(this);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(imgDownloaderOptions)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .threadPoolSize(3)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .memoryCacheExtraOptions(1600, 2560)
                .diskCacheExtraOptions(1600, 2560, null)
                .build();

        ImageLoader.getInstance().init(config);
    }
}
