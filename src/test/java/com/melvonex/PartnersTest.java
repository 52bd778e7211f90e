/*
 * Robolectric tests of the partner screens: the list of one category's partners, a partner's
 * details page with its collapsible deals and its share button, the case where the details fail to
 * load, and the list's fast-scroll section index. Each test starts the app with startApp and
 * reaches a screen by clicking list rows. Text on a newly opened screen arrives asynchronously, so
 * a test first waits for it with waitFor and only then asserts. Names, addresses and ids are fixed
 * by the data the test server answers with, so changing that data changes these expectations.
 */
package com.melvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.melvonex.views.fragments.offerdetails.OfferDetailsView;
import com.melvonex.views.fragments.partners.PartnerDetailsView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PartnersTest extends AppTest {

    /**
     * Reads the title of every partner row, checks the order and the section title, then opens one
     * partner.
     */
    @Test
    public void categoryPartnersAreListedByNameAndOpenTheirDetails() {
        MainActivity main = startApp();
        ListView list = partners(main, 0);

        List<String> names = new ArrayList<>();
        // The adapter's count includes the footer row, so subtracting getFooterViewsCount leaves
        // only partner rows. Starting at 0 reads partner rows only while the list has no header.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.partnerItemTitle));
        }
        // The order is by name: "7 Seas Sushi" comes first because the digit '7' sorts before
        // every letter.
        assertEquals(List.of("7 Seas Sushi", "Arbor Bistro", "Bella Donna Salon", "Cosmo Fitness",
                "Mira Spa", "Orizont Bowling"), names);
        // The six in "Toate (6)" matches the six rows read above.
        assertEquals("Toate (6)", text(main.findViewById(R.id.main_area), R.id.sectionTitle));

        // the footer row opens nothing
        clickRow(list, list.getAdapter().getCount() - 1);
        // Row 1 is "Arbor Bistro" in the order asserted above. The details view fills its name
        // after loading, so the test waits for it instead of asserting at once.
        clickRow(list, 1);
        PartnerDetailsView details = screen(main, PartnerDetailsView.class);
        waitFor(() -> text(details.getView(), R.id.partnerCompanyName).equals("Arbor Bistro"));
    }

    /**
     * Opens "Orizont Bowling" and checks that blank fields are hidden, that its deals start
     * collapsed and toggle from both the icon and the caption, and that the mail share carries the
     * partner's name and link.
     */
    @Test
    public void partnerDetailsHideBlankRowsListDealsCollapsedAndShareByMail() {
        MainActivity main = startApp();
        clickRow(partners(main, 15), 0);
        PartnerDetailsView details = screen(main, PartnerDetailsView.class);
        waitFor(() -> text(details.getView(), R.id.partnerCompanyName).equals("Orizont Bowling"));

        // Only the address and phone rows exist. The work hours, web link and description
        // containers are GONE, so they take no space in the layout.
        LinearLayout rows = find(details, R.id.partnerDetailsAddrContainer);
        assertEquals(2, rows.getChildCount());
        assertEquals("bd. Moscova 21, Chișinău", text(rows.getChildAt(0), R.id.partnerAddress));
        assertEquals("022 44 55 66", text(rows.getChildAt(1), R.id.partnerPhone));
        assertEquals(View.GONE, find(details, R.id.partnerWorkhoursContainer).getVisibility());
        assertEquals(View.GONE, find(details, R.id.partnerUrlContainer).getVisibility());
        assertEquals(View.GONE, find(details, R.id.partnerDescriptionContainer).getVisibility());

        // The deals section header is visible while its list starts collapsed. Icon → shown,
        // caption → hidden, caption → shown checks that each handle toggles the list, not only
        // opens it.
        LinearLayout deals = find(details, R.id.partnerOffersContainer);
        assertEquals(View.VISIBLE, find(details, R.id.partnerNewOffersContainer).getVisibility());
        assertEquals(View.GONE, deals.getVisibility());
        find(details, R.id.partnerOffersIco).performClick();
        assertEquals(View.VISIBLE, deals.getVisibility());
        find(details, R.id.partnerOffersCaption).performClick();
        assertEquals(View.GONE, deals.getVisibility());
        find(details, R.id.partnerOffersCaption).performClick();
        assertEquals(View.VISIBLE, deals.getVisibility());
        assertEquals(2, deals.getChildCount());
        assertEquals("Petrecere de ziua de naștere", text(deals.getChildAt(1), R.id.offerItemTitle));

        // Registers one activity that resolves a plain-text ACTION_SEND, so that the mail button
        // finds a target. Its package and application info are filled in as well as its class
        // name.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.name = "com.example.mail.ComposeActivity";
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        find(details, R.id.offerDetailsMailBtn).performClick();
        // The started intent names this component, so the app itself set the component instead of
        // leaving the intent implicit.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.mail.ComposeActivity", sent.getComponent().getClassName());
        assertEquals("Orizont Bowling", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the suffix is compared, which ends in the partner's id (105), so the scheme and
        // host of the link are left out of the check.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/rom/mobileapp/get_partner/105"));

        // Child 1 of the deals container is the second deal, whose title the offer screen must
        // then show.
        deals.getChildAt(1).performClick();
        OfferDetailsView deal = screen(main, OfferDetailsView.class);
        waitFor(() -> text(deal.getView(), R.id.offerItemTitle).equals("Petrecere de ziua de naștere"));
    }

    /**
     * Loads the list first and then takes the server down, so only the details request fails.
     * Afterwards none of the share buttons may start anything.
     */
    @Test
    public void partnerDetailsThatFailToLoadAreAlertedAndTheirShareDoesNothing() {
        MainActivity main = startApp();
        ListView list = partners(main, 15);
        server.setDown(true);
        clickRow(list, 0);
        PartnerDetailsView details = screen(main, PartnerDetailsView.class);
        // The alert is expected to show the HTTP status 503 that the server answers while it is
        // down.
        alert("503");
        for (int button : new int[] {R.id.offerDetailsMailBtn, R.id.offerDetailsFbBtn, R.id.offerDetailsTwitterBtn}) {
            click(details, button);
        }
        // Null means that none of the three clicks started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Checks the section letters and how a section maps to a list position for the six partners of
     * the list.
     */
    @Test
    public void fastScrollSectionsFindTheFirstPartnerOrTheSectionBefore() {
        MainActivity main = startApp();
        ListView list = partners(main, 0);
        // The footer makes the ListView wrap its adapter in a HeaderViewListAdapter, so the
        // SectionIndexer is the adapter inside it.
        SectionIndexer index = (SectionIndexer) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        String sections = String.join("", (String[]) index.getSections());
        // There are 27 sections: "#" for names that do not start with a letter, then A–Z.
        assertEquals("#ABCDEFGHIJKLMNOPQRSTUVWXYZ", sections);
        // 7 Seas, Arbor, Bella, Cosmo, Mira, Orizont
        assertEquals(0, index.getPositionForSection(0));
        // "A" gives Arbor at row 1. "#" above gives row 0 for "7 Seas".
        assertEquals(1, index.getPositionForSection(sections.indexOf('A')));
        assertEquals(4, index.getPositionForSection(sections.indexOf('M')));
        // No partner starts with D, so the position of the section before is used: C's Cosmo, row
        // 3.
        assertEquals(3, index.getPositionForSection(sections.indexOf('D')));
        // Z has no partner either, and the last partner before it is Orizont at row 5.
        assertEquals(5, index.getPositionForSection(sections.indexOf('Z')));
    }
}
