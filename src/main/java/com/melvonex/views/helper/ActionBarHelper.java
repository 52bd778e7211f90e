/*
 * Switches the activity's action bar between three custom layouts: a logo bar, a title bar, and a
 * title bar with a back control. One shared instance holds the activity given to setActivity,
 * which must be called before any layout method because each one reads that field. Each layout
 * method inflates its layout, fills or wires its views, hides the stock icon with a transparent
 * drawable, sets display options, and then installs the view with setCustomView. Clicks go to
 * MainActivity through casts, so the stored activity must be a MainActivity for those handlers to
 * work.
 */
package com.melvonex.views.helper;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonex.AppVars;
import com.melvonex.MainActivity;
import com.melvonex.R;

public class ActionBarHelper {
    /**
     * Created on the first getInstance call and kept afterwards, so the activity it holds carries
     * over between calls.
     */
    private static ActionBarHelper instance = null;
    /**
     * Null until setActivity runs, so any layout method called before then throws
     * NullPointerException.
     */
    Activity activity;

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return ActionBarHelper instance
     */
    public static ActionBarHelper getInstance() {
        if (instance == null) {
            instance = new ActionBarHelper();
        }

        return instance;
    }

    /**
     * Replaces the activity used by every later layout call.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDefaultLayout() {
        // Inflated with no parent, so the action bar supplies layout params when setCustomView
        // attaches it.
        final ViewGroup actionBarLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.actionbar_layout, null);
        ImageView appLogo = (ImageView) actionBarLayout.findViewById(R.id.appLogo);
        // Chooses the logo from AppVars.locale: "rus" gets logo_ru, while "rom" and any other
        // value fall through to logo_ro.
        if (AppVars.locale.equals("rom")) {
            appLogo.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo_ro));
        } else if (AppVars.locale.equals("rus")) {
            appLogo.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo_ru));
        } else {
            appLogo.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo_ro));
        }
        // A transparent icon keeps the home slot enabled while only the custom view's logo is
        // visible.
        activity.getActionBar().setIcon(
                new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));

        ActionBar actionBar = activity.getActionBar();
        // DISPLAY_SHOW_CUSTOM is needed for setCustomView to show anything; the other two flags
        // keep the home and up area active.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);

        // In this layout the nav icon opens nearby deals instead of going back.
        final ImageView appNavIcon = (ImageView) actionBarLayout.findViewById(R.id.appNavIcon);
        appNavIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNearbyDealsFragment();
            }
        });
        activity.getActionBar().setCustomView(actionBarLayout);

    }

    public void setTitleOnlyLayout(String title) {
        final ViewGroup actionBarLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.actionbar_title_layout, null);
        TextView appBarTitle = (TextView) actionBarLayout.findViewById(R.id.appBarTitle);
        appBarTitle.setText(title);

        activity.getActionBar().setIcon(
                new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));

        ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);

        activity.getActionBar().setCustomView(actionBarLayout);
    }

    public void setTitleOnlyNavLayout(String title) {
        final ViewGroup actionBarLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.actionbar_title_nav_layout, null);
        final TextView appBarTitle = (TextView) actionBarLayout.findViewById(R.id.appBarTitle);
        final TextView appNavBackTitle = (TextView) actionBarLayout.findViewById(R.id.appNavbackTitle);
        final ImageView appNavBack = (ImageView) actionBarLayout.findViewById(R.id.appNavBack);
        appBarTitle.setText(title);
        // The back text and the back arrow both call goBack, so a tap on either one navigates
        // back.
        appNavBackTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackFragment();
            }
        });

        appNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackFragment();
            }
        });

        activity.getActionBar().setIcon(
                new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));

        ActionBar actionBar = activity.getActionBar();
        // Only the custom view is shown, with home and up cleared, because this layout draws its
        // own back control.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        activity.getActionBar().setCustomView(actionBarLayout);
    }

    private void goBackFragment() {
        ((MainActivity) activity).goBack();
    }

    private void goNearbyDealsFragment() {
        ((MainActivity) activity).goNearbyDeals(null);
    }
}
