/*
 * Tests the drawer's About, FAQ, Terms and Contact pages and the language switch. Each test starts
 * the app, opens a page with clickMenuRow and an AppVars row, waits for the content to load and
 * checks views. The contact tests count the messages the test server has received; one test takes
 * the server down to make a page's load fail. The language tests follow the restart intent into a
 * new MainActivity and check the menu, logo and About text in that language.
 */
package com.melvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvonex.beans.menu.MenuItemModel;
import com.melvonex.views.fragments.about.AboutView;
import com.melvonex.views.fragments.contact.ContactView;
import com.melvonex.views.fragments.faq.FaqView;
import com.melvonex.views.fragments.home.HomeView;
import com.melvonex.views.fragments.regulation.RegulationView;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class PagesTest extends AppTest {

    /**
     * The resource id that the expand icon's drawable was created from tells down_ico (open) from
     * right_ico (closed).
     */
    private static int iconRes(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.faqExpandIco)).getDrawable()).getCreatedFromResId();
    }

    private static String aboutText(MainActivity main) {
        clickMenuRow(main, AppVars.about_menu);
        AboutView about = screen(main, AboutView.class);
        // Returns the About text once it is non-empty; an empty text returns null so the wait
        // continues.
        return waitFor(() -> {
            String t = text(about.getView(), R.id.aboutContent);
            return t.isEmpty() ? null : t;
        });
    }

    @Test
    public void aboutShowsTheClubsText() {
        MainActivity main = startApp();
        assertTrue(aboutText(main).startsWith("Melvonex Club este clubul de reduceri al orașului."));
    }

    @Test
    public void faqAnswersStartCollapsedAndOpenAndCloseByIconOrTitle() {
        MainActivity main = startApp();
        clickMenuRow(main, AppVars.faq_menu);
        LinearLayout faqs = find(screen(main, FaqView.class), R.id.faqsContainer);
        // The FAQ rows are added after loading, so the test waits for exactly three before
        // checking that every answer starts hidden.
        waitFor(() -> faqs.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, faqs.getChildAt(i).findViewById(R.id.faqContent).getVisibility());
        }
        View second = faqs.getChildAt(1);
        assertEquals("Cum comand o ofertă?", text(second, R.id.faqTitle));
        assertTrue(text(second, R.id.faqContent).startsWith("Deschideți oferta"));

        // The icon, then the title, then the title again, then the icon each toggle the same
        // answer, so both controls share one open/closed state; opening the second leaves the
        // first closed.
        second.findViewById(R.id.faqExpandIco).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.faqContent).getVisibility());
        assertEquals(R.drawable.down_ico, iconRes(second));
        assertEquals(View.GONE, faqs.getChildAt(0).findViewById(R.id.faqContent).getVisibility());

        second.findViewById(R.id.faqTitle).performClick();
        assertEquals(View.GONE, second.findViewById(R.id.faqContent).getVisibility());
        assertEquals(R.drawable.right_ico, iconRes(second));

        second.findViewById(R.id.faqTitle).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.faqContent).getVisibility());
        assertEquals(R.drawable.down_ico, iconRes(second));
        second.findViewById(R.id.faqExpandIco).performClick();
        assertEquals(View.GONE, second.findViewById(R.id.faqContent).getVisibility());
    }

    @Test
    public void termsListTheirEntriesWithClickableLinks() {
        MainActivity main = startApp();
        clickMenuRow(main, AppVars.terms_menu);
        LinearLayout terms = find(screen(main, RegulationView.class), R.id.regulationsContainer);
        waitFor(() -> terms.getChildCount() == 2);
        assertEquals("1. Dispoziții generale", text(terms.getChildAt(0), R.id.regulationTitle));
        assertEquals("2. Voucherele", text(terms.getChildAt(1), R.id.regulationTitle));
        TextView first = terms.getChildAt(0).findViewById(R.id.regulationContent);
        // getUrls reads the link spans in the first entry's text; exactly one link must be there.
        assertEquals(1, first.getUrls().length);
        assertEquals("http://www.melvonex.example.md/regulament", first.getUrls()[0].getURL());
    }

    @Test
    public void contactSendsOnlyAFullFormAndShowsTheAnswer() throws Exception {
        MainActivity main = startApp();
        clickMenuRow(main, AppVars.contacts_menu);
        ContactView contact = screen(main, ContactView.class);
        // Taking a baseline count keeps messages sent by earlier tests from affecting the check.
        int sent = server.contactMessages().size();

        int[] fields = {R.id.usernameEdit, R.id.emailEdit, R.id.subjectEdit, R.id.messageEdit};
        String[] values = {"Ana", "ana@example.md", "Întrebare", "Mesajul meu"};
        // Each pass fills three fields and sets one to two spaces, so whitespace alone counts as
        // empty; the four passes show every field is required.
        for (int blank = 0; blank < fields.length; blank++) {
            for (int i = 0; i < fields.length; i++) {
                ((EditText) find(contact, fields[i])).setText(i == blank ? "  " : values[i]);
            }
            find(contact, R.id.sendContactBtn).performClick();
            // Shown at once, with no request on its way.
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.contact_alert_empty_fields), shadowOf(refused).getMessage().toString());
            refused.dismiss();
        }
        ((EditText) find(contact, R.id.messageEdit)).setText(values[3]);
        // An unchanged count shows that none of the four refused sends reached the server.
        assertEquals(sent, server.contactMessages().size());

        find(contact, R.id.sendContactBtn).performClick();
        AlertDialog answer = alert("Mulțumim! Mesajul a fost trimis.");
        List<JsonNode> messages = server.contactMessages();
        assertEquals(sent + 1, messages.size());
        // The new message is at index sent, just after the earlier ones.
        JsonNode last = messages.get(sent);
        assertEquals("Ana", last.get("name").asText());
        assertEquals("ana@example.md", last.get("mail").asText());
        assertEquals("Întrebare", last.get("subject").asText());
        assertEquals("Mesajul meu", last.get("message").asText());

        // The answer's neutral button leads back to the home screen.
        answer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        screen(main, HomeView.class);
    }

    @Test
    public void aPageLeftWhileItsRequestRunsShowsNoDialogForIt() {
        MainActivity main = startApp();
        // contact: the answer comes after back
        clickMenuRow(main, AppVars.contacts_menu);
        ContactView contact = screen(main, ContactView.class);
        int[] fields = {R.id.usernameEdit, R.id.emailEdit, R.id.subjectEdit, R.id.messageEdit};
        for (int field : fields) {
            type(contact, field, "Ana");
        }
        click(contact, R.id.sendContactBtn);
        Dialog sending = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        waitFor(() -> !sending.isShowing());

        // FAQ: the failure comes after back
        server.setDown(true);
        clickMenuRow(main, AppVars.faq_menu);
        main.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        waitFor(() -> !loading.isShowing());
        screen(main, HomeView.class);
        // If the latest dialog is still the loading one, no error dialog was shown after leaving
        // FAQ.
        assertEquals(loading, ShadowDialog.getLatestDialog());
    }

    /** Taps the language row and follows the restarted MainActivity to its home screen. */
    private static MainActivity switchLanguage(MainActivity main) {
        // The language row finishes this activity and starts MainActivity again; the new one is
        // built from that exact intent so it carries whatever the restart passes.
        clickMenuRow(main, AppVars.lang_menu);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity next = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        screen(next, HomeView.class);
        return next;
    }

    private static void assertShown(MainActivity main, String firstCategory, String faqRow, int logo) {
        ListView menu = main.findViewById(R.id.menuList);
        // Index 2 holds the first menu category, and menuRow finds the FAQ row, so both titles
        // show which language the menu loaded.
        assertEquals(firstCategory, ((MenuItemModel) menu.getAdapter().getItem(2)).getTitle());
        assertEquals(faqRow, ((MenuItemModel) menu.getAdapter().getItem(menuRow(main, AppVars.faq_menu))).getTitle());
        ImageView appLogo = main.getActionBar().getCustomView().findViewById(R.id.appLogo);
        assertEquals(logo, shadowOf(appLogo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void languageRowSwitchesMenuLogoAndPagesBothWays() {
        // Switching twice, Romanian to Russian and back, checks that each switch flips the
        // language instead of setting a fixed one.
        MainActivity main = startApp();
        assertShown(main, "Toate", "Întrebări frecvente", R.drawable.logo_ro);

        MainActivity ru = switchLanguage(main);
        assertShown(ru, "Все", "Частые вопросы", R.drawable.logo_ru);
        assertTrue(aboutText(ru).startsWith("Melvonex Club — дисконтный клуб города."));

        MainActivity ro = switchLanguage(ru);
        assertShown(ro, "Toate", "Întrebări frecvente", R.drawable.logo_ro);
        assertTrue(aboutText(ro).startsWith("Melvonex Club este clubul de reduceri"));
    }
}
