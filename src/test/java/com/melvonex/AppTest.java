package com.melvonex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvonex.views.fragments.partners.PartnersView;

import clubstub.ClubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Supplier;

/**
 * Runs the app under Robolectric against the club server's stand-in: starts it as the launcher
 * does, waits for its requests, and finds its screens.
 */
@RunWith(ClubTestRunner.class)
public abstract class AppTest {

    protected static final ClubServer server = ClubTestRunner.SERVER;

    /** The controller of the MainActivity that startApp opened. */
    protected ActivityController<MainActivity> mainController;

    @Before
    public void resetAppState() {
        server.setDown(false);
        Mclub.loginAnswer = null;
        Mclub.sessionId = "";
        Mclub.appMenuRO = null;
        Mclub.appMenuRU = null;
        Mclub.sliderOffersAnswer = null;
        Mclub.orderId = -1;
        AppVars.locale = "rom";
    }

    /** Launches SplashScreen and follows it to MainActivity with its home screen. */
    protected MainActivity startApp() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = waitFor(() -> shadowOf(splash.get()).getNextStartedActivity());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        waitFor(() -> Mclub.sliderOffersAnswer);
        return main;
    }

    /** Runs the main looper until the value is there (not null, not false), up to thirty seconds. */
    protected static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen of the given type once it is the one shown. */
    protected static <T extends Fragment> T screen(MainActivity main, Class<T> type) {
        return type.cast(waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_area);
            return type.isInstance(f) && f.getView() != null ? f : null;
        }));
    }

    /** The newest alert dialog once one with the given text shows. */
    protected static AlertDialog alert(String text) {
        return waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text) ? d : null;
        });
    }

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The drawer's row for a category. */
    protected static int menuRow(MainActivity main, int category) {
        ListView menu = main.findViewById(R.id.menuList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof com.melvonex.beans.menu.MenuItemModel
                    && ((com.melvonex.beans.menu.MenuItemModel) item).getCategory() == category) {
                return i;
            }
        }
        fail("no drawer row for category " + category);
        return -1;
    }

    /** Clicks the drawer's row of the given category (a menu category or an AppVars.*_menu page). */
    protected static void clickMenuRow(MainActivity main, int category) {
        clickRow(main.findViewById(R.id.menuList), menuRow(main, category));
    }

    /** The drawer's Partners switch, then the category's row: its partners' list once it is filled. */
    protected static ListView partners(MainActivity main, int category) {
        ListView menu = main.findViewById(R.id.menuList);
        menu.getAdapter().getView(1, null, menu).findViewById(R.id.partnersBtn).performClick();
        clickMenuRow(main, category);
        ListView list = find(screen(main, PartnersView.class), R.id.partnersLst);
        waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        return list;
    }

    /** Scrolls the list to its end while the server is down, then closes the failed page's alert. */
    protected static void failNextPage(ListView list) {
        server.setDown(true);
        list.setSelection(list.getAdapter().getCount() - 1);
        AlertDialog failed = alert("503");
        server.setDown(false);
        tap(failed, AlertDialog.BUTTON_NEUTRAL);
        waitFor(() -> !failed.isShowing());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    protected static void type(Fragment f, int id, String text) {
        ((EditText) find(f, id)).setText(text);
    }

    protected static void click(Fragment f, int id) {
        find(f, id).performClick();
    }

    protected static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
    }

    protected static <T extends View> T find(Fragment f, int id) {
        return f.getView().findViewById(id);
    }
}
