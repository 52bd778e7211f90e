/*
 * Tests the deal screens: the home list, the home slider and a category list all lead to
 * OfferDetailsView, whose fields, images, sharing and order flow are checked against what the club
 * server serves. Each test starts the app with startApp and reaches a deal through
 * StartTest.homeList, a drawer row or tapSliderPage. deal then waits for the expected title,
 * because the details screen shows before its data arrives. Failures come from server.setDown, and
 * order counts, orders and activation codes are read back from the server object.
 */
package com.melvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.melvonex.beans.offer.Offer;
import com.melvonex.components.pagerindicator.PagerIndicatorBlue;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.fragments.activation.ActivationView;
import com.melvonex.views.fragments.home.HomeView;
import com.melvonex.views.fragments.login.LoginView;
import com.melvonex.views.fragments.offerdetails.OfferDetailsMap;
import com.melvonex.views.fragments.offerdetails.OfferDetailsView;
import com.melvonex.views.fragments.offers.OffersView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.springframework.util.LinkedMultiValueMap;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DealsTest extends AppTest {

    /** The deal screen once the deal with this title is shown. */
    private static OfferDetailsView deal(MainActivity main, String title) {
        // The fragment is shown before the deal is loaded, so only a matching title proves the
        // fields below hold this deal's data.
        OfferDetailsView f = screen(main, OfferDetailsView.class);
        waitFor(() -> text(f, R.id.offerItemTitle).equals(title));
        return f;
    }

    /** Taps the home slider's page showing this title. */
    private static void tapSliderPage(MainActivity main, String title) {
        // Only pages the ViewPager has created as child views are searched, so the search repeats
        // while the pager builds them.
        ViewPager slider = find(screen(main, HomeView.class), R.id.offersSlider);
        waitFor(() -> {
            for (int i = 0; i < slider.getChildCount(); i++) {
                TextView t = slider.getChildAt(i).findViewById(R.id.sliderItemTitle);
                if (title.equals(t.getText().toString())) {
                    // performClick returns true only when a click listener ran, which ends
                    // waitFor; a page without one keeps it polling.
                    return slider.getChildAt(i).performClick();
                }
            }
            // waitFor treats false like a missing value and keeps polling until the thirty-second
            // limit.
            return false;
        });
    }

    @Test
    public void homeListRowOpensTheDealWithAllItsDetails() {
        MainActivity main = startApp();
        ListView home = StartTest.homeList(main);
        // Row 1 of the home list is the deal checked below.
        clickRow(home, 1);
        OfferDetailsView f = deal(main, "Cină pentru doi la Arbor Bistro");

        assertEquals(View.VISIBLE, find(f, R.id.offerDetailsItemDiscountImg).getVisibility());
        assertEquals("-50%", text(f, R.id.offerDetailsItemDiscountPercentage));
        DateTimeFormatter date = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        // The deal runs from five days before today to ten days after, both formatted as
        // dd.MM.yyyy.
        assertEquals(LocalDate.now().minusDays(5).format(date) + " - " + LocalDate.now().plusDays(10).format(date),
                text(f, R.id.offerDetailsTimeRemaining));
        // The ordered count is read from the server, so orders placed elsewhere do not break it.
        assertEquals(String.valueOf(server.orderedCount(214)), text(f, R.id.offerDetailsItemOrdered));
        TextView oldPrice = find(f, R.id.offerDetailsItemPriceOld);
        assertEquals("600 lei", oldPrice.getText().toString());
        // The old price is drawn struck through.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("300 lei", text(f, R.id.offerDetailsItemPrice));
        assertEquals("Meniu complet pentru două persoane: salată, fel principal, desert și două pahare de vin.",
                text(f, R.id.offerDetailsDesc));
        assertEquals("Voucherul este valabil de luni până joi. Rezervare la arbor-bistro.example.md.",
                text(f, R.id.offerDetailsOfferDesc).trim());
        assertEquals("Arbor Bistro", text(f, R.id.offerDetailsCompanyName));
        // A company with several addresses or phones shows them one per line.
        assertEquals("str. Ștefan cel Mare 64, Chișinău\nbd. Dacia 27, Chișinău", text(f, R.id.offerDetailsCompanyAddress));
        assertEquals("022 21 43 65\n069 11 22 33", text(f, R.id.offerDetailsCompanyPhone));
        assertEquals("Luni–Duminică 10:00–23:00", text(f, R.id.offerDetailsCompanySchedule));
        assertEquals(View.VISIBLE, find(f, R.id.orderContainer).getVisibility());

        ViewPager images = find(f, R.id.offerImageSlider);
        // Three images give three pager pages, and the indicator is visible.
        assertEquals(3, images.getAdapter().getCount());
        PagerIndicatorBlue indicator = find(f, R.id.offerImageSliderIndicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        ImageView logo = find(f, R.id.offerDetailsCompanyLogo);
        // The logo is loaded asynchronously.
        waitFor(() -> logo.getDrawable() != null);
    }

    @Test
    public void categoryRowListsItsDealsPageByPageAndOpensOne() {
        MainActivity main = startApp();
        ListView menu = main.findViewById(R.id.menuList);
        // Drawer row 3 opens the category whose title, with its deal count of four, is awaited
        // next.
        clickRow(menu, 3);
        OffersView offers = screen(main, OffersView.class);
        ListView list = find(offers, R.id.offersLst);
        TextView title = find(offers, R.id.sectionTitle);
        waitFor(() -> title.getText().toString().equals("Restaurante (4)"));
        // More than two rows means the first page has arrived; a second page follows on scrolling.
        waitFor(() -> list.getAdapter().getCount() > 2);
        // a page that fails is asked for again once its alert is closed
        failNextPage(list);
        // Scrolling to the end again asks anew for the page that failed.
        list.setSelection(list.getAdapter().getCount() - 1);
        // The adapter then holds six rows, and rows 1 to 4 are the four deals, ordered 214, 211,
        // 208, 205.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals(211, ((Offer) list.getAdapter().getItem(2)).getNid());
        assertEquals(205, ((Offer) list.getAdapter().getItem(4)).getNid());

        // a row of a deal without discount hides the badge, also when it reuses another deal's row
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.offerItemDiscount).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(3, row, list).findViewById(R.id.offerItemDiscount).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, row, list).findViewById(R.id.offerItemDiscount).getVisibility());

        // Row 3 is nid 208, whose details are checked next.
        clickRow(list, 3);
        OfferDetailsView f = deal(main, "Brunch de duminică");
        // 208: no discount, no old price, no order button
        assertEquals(View.GONE, find(f, R.id.offerDetailsItemDiscountImg).getVisibility());
        assertEquals(View.GONE, find(f, R.id.offerDetailsItemDiscountPercentage).getVisibility());
        assertEquals(View.GONE, find(f, R.id.offerDetailsItemPriceOld).getVisibility());
        assertEquals("180 lei", text(f, R.id.offerDetailsItemPrice));
        assertEquals(View.GONE, find(f, R.id.orderContainer).getVisibility());

        // back from the deal, the list has both pages again
        main.onBackPressed();
        ListView again = find(screen(main, OffersView.class), R.id.offersLst);
        assertEquals(List.of(214, 211, 208, 205), StartTest.nids(again));
    }

    @Test
    public void aDealThatFailsToLoadIsAlertedAndItsShareAndMapDoNothing() {
        MainActivity main = startApp();
        ListView home = StartTest.homeList(main);
        // The server is down before the row is clicked, so loading the deal fails with a 503
        // alert.
        server.setDown(true);
        clickRow(home, 1);
        OfferDetailsView f = screen(main, OfferDetailsView.class);
        alert("503");
        // Share buttons on a deal that never loaded start nothing, as the check below shows.
        for (int button : new int[] {R.id.offerDetailsMailBtn, R.id.offerDetailsFbBtn, R.id.offerDetailsTwitterBtn}) {
            click(f, button);
        }
        // The map's click listener is called directly with a fixed point; it too starts no
        // activity and the screen stays the same fragment.
        Fragment map = f.getChildFragmentManager().findFragmentById(R.id.googleMapPlaceholder);
        ((OfferDetailsMap) map).getMap().getOnMapClickListener().onMapClick(new LatLng(47.0, 28.8));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(f, screen(main, OfferDetailsView.class));
    }

    @Test
    public void shareStartsTheFirstMatchingAppWithTitleAndUrl() throws Exception {
        MainActivity main = startApp();
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // Four activities all accept ACTION_SEND of text/plain; the first is chosen by no button,
        // so the loop below checks that button i starts apps[i + 1].
        ComponentName[] apps = {new ComponentName("org.example.notes", "org.example.notes.ShareActivity"),
                new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"),
                new ComponentName("com.facebook.katana", "com.facebook.composer.ShareHandler"),
                new ComponentName("com.twitter.android", "com.twitter.composer.ComposerShareActivity")};
        for (ComponentName app : apps) {
            pm.addActivityIfNotPresent(app);
            pm.addIntentFilterForActivity(app, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        }
        tapSliderPage(main, "Manichiură și pedichiură");
        OfferDetailsView f = deal(main, "Manichiură și pedichiură");

        int[] buttons = {R.id.offerDetailsMailBtn, R.id.offerDetailsFbBtn, R.id.offerDetailsTwitterBtn};
        for (int i = 0; i < buttons.length; i++) {
            find(f, buttons[i]).performClick();
            Intent sent = shadowOf(main).getNextStartedActivity();
            assertEquals(apps[i + 1], sent.getComponent());
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("Manichiură și pedichiură", sent.getStringExtra(Intent.EXTRA_SUBJECT));
            // The shared text is the deal URL for nid 213, whose language segment matches the
            // AppVars.locale value set in resetAppState.
            assertEquals("http://www.melvonex.example.md/rom/deal/213", sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void orderGoesThroughActivationAndConfirmationToTheVoucher() throws Exception {
        // The member is registered through RestService and not activated, so ordering first leads
        // through ActivationView.
        String user = "deals" + System.nanoTime();
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", user);
        form.add("mail", user + "@example.md");
        form.add("pass1", "Secret1");
        form.add("pass2", "Secret1");
        AtomicReference<AsyncTaskResult> registered = new AtomicReference<>();
        RestService.getInstance().doSendRegister(form, new RestCallback<AsyncTaskResult>() {
            public void preExecute() { }
            public void postExecute(AsyncTaskResult result) { registered.set(result); }
            public void cancelExecute() { }
        });
        // The app starts only after the registration answer, so the stored credentials name an
        // existing member.
        waitFor(registered::get);
        Mclub.storeUsernamePass(user, "Secret1");
        MainActivity main = startApp();

        tapSliderPage(main, "Abonament fitness pe o lună");
        OfferDetailsView f = deal(main, "Abonament fitness pe o lună");
        // A logged-in member who is not yet activated is sent to ActivationView by the order
        // button.
        find(f, R.id.orderBtn).performClick();
        ActivationView activation = screen(main, ActivationView.class);
        ((TextView) find(activation, R.id.activationCodeInput)).setText(server.activationCode(user));
        find(activation, R.id.activateBtn).performClick();
        // The positive button of the activated alert returns to the deal, awaited next.
        tap(alert("Contul a fost activat."), DialogInterface.BUTTON_POSITIVE);

        f = deal(main, "Abonament fitness pe o lună");
        // The count is taken before ordering, so the checks compare against it rather than a fixed
        // number.
        int ordered = server.orderedCount(212);
        find(f, R.id.orderBtn).performClick();
        // cancelling the confirmation orders nothing
        String question = "Comandați „Abonament fitness pe o lună” la prețul de 490 lei?";
        tap(alert(question), DialogInterface.BUTTON_NEGATIVE);
        find(f, R.id.orderBtn).performClick();
        AlertDialog confirm = alert(question);
        // Showing the confirmation alone places no order.
        assertEquals(ordered, server.orderedCount(212));
        tap(confirm, DialogInterface.BUTTON_POSITIVE);

        AlertDialog voucher = alert("Prezentați codul voucherului la Cosmo Fitness.");
        String message = shadowOf(voucher).getMessage().toString();
        // The voucher message is MC212- with digits, a newline, then the instruction; its first
        // line is the voucher code.
        assertTrue(message, message.matches("MC212-\\d+\nPrezentați codul voucherului la Cosmo Fitness\\."));
        // The server records the order with voucher, nid and username, in that key order.
        assertTrue(server.orders().toString().contains(
                "{\"voucher\":\"" + message.split("\n")[0] + "\",\"nid\":212,\"username\":\"" + user + "\"}"));
        assertEquals(ordered + 1, server.orderedCount(212));
    }

    @Test
    public void orderWhileLoggedOutLogsInAndReturnsToTheDeal() {
        MainActivity main = startApp();
        tapSliderPage(main, "Set sushi de 32 de bucăți");
        // A logged-out member pressing order is sent to LoginView.
        find(deal(main, "Set sushi de 32 de bucăți"), R.id.orderBtn).performClick();

        LoginView login = screen(main, LoginView.class);
        ((TextView) find(login, R.id.inputLogin)).setText("ionpopescu");
        ((TextView) find(login, R.id.inputPassword)).setText("Parola123");
        find(login, R.id.loginBtn).performClick();

        // After login the app returns to the same deal, with the session set and the panel showing
        // the member's mail.
        deal(main, "Set sushi de 32 de bucăți");
        assertNotNull(Mclub.loginAnswer);
        assertEquals("ion.popescu@example.md", ((TextView) main.findViewById(R.id.profileEmail)).getText().toString());
    }
}
