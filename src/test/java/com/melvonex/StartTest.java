/*
 * Robolectric tests of the app's start: the drawer menu, the home screen's slider and first page
 * of deals, logging in again with stored credentials, and the home list loading further pages as
 * it is scrolled. homeList and nids are static so that other tests can reuse them. homeList waits
 * until the adapter holds more than two rows, that is, at least one deal besides the header and
 * footer.
 */
package com.melvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvonex.beans.menu.MenuItemModel;
import com.melvonex.beans.offer.Offer;
import com.melvonex.views.fragments.home.HomeView;
import com.melvonex.views.fragments.offerdetails.OfferDetailsView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTest {

    /** The home screen's list once its first page of deals is there. */
    static ListView homeList(MainActivity main) {
        ListView list = find(screen(main, HomeView.class), R.id.newOffersLst);
        waitFor(() -> list.getAdapter().getCount() > 2);
        return list;
    }

    /** The nids of the list's deal rows (not the header and footer). */
    static List<Integer> nids(ListView list) {
        List<Integer> nids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Header and footer rows do not hold an Offer, so this filter keeps only deal rows.
            if (list.getAdapter().getItem(i) instanceof Offer) {
                nids.add(((Offer) list.getAdapter().getItem(i)).getNid());
            }
        }
        return nids;
    }

    @Test
    public void startOpensMainActivityWithTheMenuAndTheHomeDeals() {
        MainActivity main = startApp();
        assertFalse(main.isFinishing());

        ListView menu = main.findViewById(R.id.menuList);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            // Only items with a category of 0 or more count as categories, so other menu entries
            // are skipped.
            if (item instanceof MenuItemModel && ((MenuItemModel) item).getCategory() >= 0) {
                categories.add(((MenuItemModel) item).getTitle());
            }
        }
        assertEquals(List.of("Toate", "Restaurante", "Frumusețe și sănătate", "Sport", "Divertisment"), categories);
        assertEquals(View.VISIBLE, main.findViewById(R.id.profileNotLoggedGrp).getVisibility());

        HomeView home = screen(main, HomeView.class);
        ViewPager slider = find(home, R.id.offersSlider);
        assertEquals(4, slider.getAdapter().getCount());
        assertEquals(View.VISIBLE, find(home, R.id.offersSliderIndicator).getVisibility());
        // Returning null until all four pages have views keeps waitFor polling. containsAll leaves
        // the order of the pager's child views out of the check.
        List<String> pages = waitFor(() -> {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < slider.getChildCount(); i++) {
                titles.add(((TextView) slider.getChildAt(i).findViewById(R.id.sliderItemTitle)).getText().toString());
            }
            return titles.size() == 4 ? titles : null;
        });
        assertTrue(pages.containsAll(List.of("Cină pentru doi la Arbor Bistro", "Manichiură și pedichiură",
                "Abonament fitness pe o lună", "Set sushi de 32 de bucăți")));

        // The newest deal comes first: nids 214, 213, 212 head the list.
        assertEquals(List.of(214, 213, 212), nids(homeList(main)).subList(0, 3));
    }

    @Test
    public void storedCredentialsLogInAgainAndFillTheProfilePanel() {
        Mclub.storeUsernamePass("ionpopescu", "Parola123");
        MainActivity main = startApp();

        // Logging in with the stored credentials shows the logged-in group and hides the other
        // one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.profileLoggedGrp).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.profileNotLoggedGrp).getVisibility());
        assertEquals("Ion Popescu", ((TextView) main.findViewById(R.id.profileLogin)).getText().toString());
        assertEquals("ion.popescu@example.md", ((TextView) main.findViewById(R.id.profileEmail)).getText().toString());
    }

    @Test
    public void homeListLoadsTheNextPageNearItsEndUpToTotalRows() {
        MainActivity main = startApp();
        ListView list = homeList(main);
        // The footer's progress bar is looked up once and kept, so its visibility can be checked
        // after the last page.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.load_more_progressBar);
        assertEquals(List.of(214, 213, 212), nids(list));

        // a page that fails is asked for again once its alert is closed
        failNextPage(list);

        // A page that leaves the list still near its end may bring the next one by itself.
        for (int rows = 6; rows <= 15; rows += 3) {
            // Rows 6, 9, 12, 15 give 6, 9, 12, 13, since total_rows is 13. The check is >= because
            // a page may bring the next one by itself.
            int expected = Math.min(rows, 13);
            // Selecting the last row puts the list at its end, which asks for the next page.
            list.setSelection(list.getAdapter().getCount() - 1);
            waitFor(() -> nids(list).size() >= expected);
        }
        assertEquals(List.of(214, 213, 212, 211, 210, 209, 208, 207, 206, 205, 204, 203, 202), nids(list));
        // at total_rows a scroll to the end asks for no further page
        list.setSelection(list.getAdapter().getCount() - 1);
        // Running the main looper until idle lets any page request still pending finish before the
        // footer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, footer.getVisibility());

        // the footer row opens nothing; back from a deal, the list has every page again
        clickRow(list, list.getAdapter().getCount() - 1);
        clickRow(list, 1);
        screen(main, OfferDetailsView.class);
        // Going back must keep all 13 loaded deals, not only the first page.
        main.onBackPressed();
        assertEquals(List.of(214, 213, 212, 211, 210, 209, 208, 207, 206, 205, 204, 203, 202), nids(homeList(main)));
    }
}
