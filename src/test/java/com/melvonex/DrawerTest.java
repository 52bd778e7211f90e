/*
 * Checks the navigation drawer's row layout and its Offers/Partners switch. The Romanian and
 * Russian menus are parsed from JSON into the static Mclub fields before MainActivity is built, so
 * the drawer shows them when it first loads. The test reads every drawer row into a title list and
 * compares it with the expected order. It then presses each switch button and taps the same
 * category row, checking that the row opens Partners after one switch and Offers after the other.
 */
package com.melvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import com.melvonex.beans.menu.MenuItemModel;
import com.melvonex.beans.menu.MenuModel;
import com.melvonex.views.fragments.offers.OffersView;
import com.melvonex.views.fragments.partners.PartnersView;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class DrawerTest extends AppTest {

    /**
     * Jackson's ObjectMapper (org.codehaus, 1.x) binds the JSON text straight to a MenuModel; a
     * new mapper is made on each call.
     */
    private static MenuModel menu(String json) throws Exception {
        return new ObjectMapper().readValue(json, MenuModel.class);
    }

    @Test
    public void drawerListsTheMenuAndSwitchesBetweenOffersAndPartners() throws Exception {
        // These are set before buildActivity so the drawer is built from them; the two Romanian
        // categories land at rows 2 and 3 of the expected list.
        Mclub.appMenuRO = menu("{\"value\":[{\"title\":\"Toate\",\"category\":0},{\"title\":\"Sport\",\"category\":14}]}");
        Mclub.appMenuRU = menu("{\"value\":[{\"title\":\"Все\",\"category\":0}]}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menuList = main.findViewById(R.id.menuList);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menuList.getAdapter().getCount(); i++) {
            Object item = menuList.getAdapter().getItem(i);
            // Rows whose item is not a MenuItemModel are recorded as "-", so the expected list
            // pins their positions without naming what they are.
            titles.add(item instanceof MenuItemModel ? ((MenuItemModel) item).getTitle() : "-");
        }
        assertEquals(List.of("-", "-", "Toate", "Sport", "-",
                main.getString(R.string.menu_faq), main.getString(R.string.menu_termsofservice),
                main.getString(R.string.menu_contacts), main.getString(R.string.menu_about),
                "-", main.getString(R.string.menu_lang_selected)), titles);

        // getView with a null convertView inflates a fresh view of row 1 rather than taking the
        // one on screen, so this test depends on the button's click changing state outside that
        // single view.
        Button partnersBtn = menuList.getAdapter().getView(1, null, menuList).findViewById(R.id.partnersBtn);
        partnersBtn.performClick();
        // Row 3 is the "Sport" category (category 14) in the list checked above.
        clickRow(menuList, 3);
        assertTrue(screen(main, PartnersView.class) != null);

        Button offersBtn = menuList.getAdapter().getView(1, null, menuList).findViewById(R.id.offersBtn);
        offersBtn.performClick();
        clickRow(menuList, 3);
        assertTrue(screen(main, OffersView.class) != null);
    }
}
