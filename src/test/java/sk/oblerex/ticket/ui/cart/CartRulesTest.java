/*
 * Checks the rules the cart rests on without the server and before sign-in. Tickets and
 * performances are built from JSON by CartTestSupport and put straight into the app's cart cache,
 * then CartActivity, ExtraFieldsActivity or TermsActivity is built with Robolectric. The tests
 * cover how Ticket prices a discount, how extra-field patterns and their screen validate, how the
 * family discount rule hands out parent and child discounts and blocks ordering, how terms are
 * collected, and how the reservation countdown drops tickets. A check that passes ends at the
 * sign-in dialog, because no user is signed in.
 */
package sk.oblerex.ticket.ui.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.oblerex.ticket.ui.cart.CartTestSupport.*;
import static stubs.server.ShopTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;


import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.HashMap;

import app.ticket.Discount;
import app.ticket.Performance;
import app.ticket.Ticket;
import app.ticket.Voucher;
import app.util.PriceFormatter;
import sk.oblerex.ticket.ui.WebActivity;
import sk.ticketmedia.app.android.R;

/** The rules the cart rests on, through its screens (no server needed before sign-in). */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

    /**
     * Family discount whose rule needs 1 to 3 tickets with the required Parent discount (21, 10%
     * off) and exactly one ticket with a child discount, taken from 22 (50% off) or 23 (30 off).
     */
    private static final String FAMILY = "{'id':20,'name':'Family','type':'price','price':0,"
            + "'applicationRule':{'minRequired':1,'maxRequired':3,'minDiscounted':1,'maxDiscounted':1,"
            + "'idRequired':'family_parent','idDiscounted':'family_child','requiredDiscountId':21,'discountedIds':[22,23]},"
            + "'children':[{'id':21,'name':'Parent','type':'percentage','percentage':0.1},"
            + "{'id':22,'name':'Child 1','type':'percentage','percentage':0.5},{'id':23,'name':'Child 2','type':'price','price':30}]}";

    @Test
    public void discountedPriceFollowsDiscountChildAndVoucher() {
        // A 50.0 ticket with 10% off costs 45.0; swapping in a flat 15 off gives 35.0.
        Ticket t = ticket(1, 50, "{'id':5,'type':'percentage','percentage':0.1}", 600, performance(1, ""), null);
        assertEquals(45.0, t.getDiscountedPrice(), 0.001);
        t.setDiscount(json("{'id':6,'type':'price','price':15}", Discount.class));
        assertEquals(35.0, t.getDiscountedPrice(), 0.001);
        // A voucher discount counts only once a voucher with a code is attached.
        t.setDiscount(json("{'id':7,'type':'price','price':15,'voucherType':'single'}", Discount.class));
        assertEquals(50.0, t.getDiscountedPrice(), 0.001);
        t.setVoucher(json("{'id':1,'code':'ABC'}", Voucher.class));
        assertEquals(35.0, t.getDiscountedPrice(), 0.001);
        // The child discount wins over the ticket discount.
        t.setChildDiscount(json("{'id':8,'type':'percentage','percentage':0.5}", Discount.class));
        assertEquals(25.0, t.getDiscountedPrice(), 0.001);
        t.setDiscount(null);
        assertEquals(25.0, t.getDiscountedPrice(), 0.001);
        // A performance without a required-discount list asks for no discount.
        t.setPerformance(json("{'id':2}", Performance.class));
        assertTrue(t.isDiscountOptional());
    }

    @Test
    public void extraFieldPatternsAndTheEditScreen() {
        // The Java source's four backslashes become two in the JSON and one in the regex, escaping
        // the dot. The slashes and trailing i are parsed as a case-insensitive pattern, as the
        // uppercase match shows.
        Performance p = performance(1, "'extraFieldsDefinition':[{'name':'email','label':'E-mail','pattern':'/^[a-z]+@x\\\\.sk$/i'},"
                + "{'name':'code','pattern':'[0-9]{3}'}]");
        Performance.ExtraField email = p.getExtraFieldsDefinition().get(0);
        assertTrue(email.getCompiledPattern().matcher("Ann@X.SK").matches());
        assertFalse(email.getCompiledPattern().matcher("ann@y.sk").matches());
        HashMap<String, String> values = new HashMap<>();
        values.put("email", "ann@x.sk");
        // Every defined field must be present and match, so the map fails until the code is added.
        assertFalse(p.matchesExtraFields(values));
        values.put("code", "123");
        assertTrue(p.matchesExtraFields(values));

        // The definitions go in as an ArrayList so the intent can carry them, and the ticket id is
        // only echoed back in the result.
        Intent intent = new Intent(app(), ExtraFieldsActivity.class)
                .putExtra("sk.oblerex.ticket.EXTRA_TITLE", "Gala")
                .putExtra("sk.oblerex.ticket.EXTRA_FIELDS_DEFINITION", new ArrayList<>(p.getExtraFieldsDefinition()))
                .putExtra("sk.oblerex.ticket.EXTRA_TICKET_ID", 7L);
        ExtraFieldsActivity screen = Robolectric.buildActivity(ExtraFieldsActivity.class, intent).setup().get();
        TextInputLayout first = field(screen, 0), second = field(screen, 1);
        // The hint is the field's label, or its name when it has none.
        assertEquals("E-mail|code", first.getHint() + "|" + second.getHint());
        first.getEditText().setText("ann@x.sk");
        second.getEditText().setText("12");
        // The error shows while typing: "12" has two digits where [0-9]{3} needs three.
        assertEquals(app().getString(R.string.extraFields_error), second.getError().toString());
        // Saving is refused while any field shows an error, so the screen stays open.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertFalse(screen.isFinishing());
        second.getEditText().setText("123");
        assertNull(second.getError());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(7L, result.getLongExtra("sk.oblerex.ticket.EXTRA_TICKET_ID", 0));
        assertEquals("123", ((HashMap<?, ?>) result.getSerializableExtra("sk.oblerex.ticket.EXTRA_FIELDS_DATA")).get("code"));
    }

    @Test
    public void discountRulesHandOutChildrenAndBlockOrdering() {
        Performance p = performance(1, "");
        for (int i = 1; i <= 3; i++) {
            // Three 100.0 tickets whose price category offers only the family discount.
            cache().add(ticket(i, 100, null, 600, p, "[" + FAMILY + "]"));
        }
        CartActivity cart = openCart();
        for (int i = 0; i < 3; i++) {
            click(row(cart, i), R.id.button_discount);
            chooseItem(1); // 0 is "no discount": the ticket needs none
        }
        // Choosing Family gives every ticket the required Parent discount, so the required button
        // is selected and the other button is labelled with the child discount's name.
        View row1 = row(cart, 1);
        assertEquals("Child", text(row1, R.id.button_discountDiscounted));
        assertTrue(row1.findViewById(R.id.button_discountRequired).isSelected());
        acceptTerms(cart);
        // Three parents and no child.
        cart.onOrderButton(null);
        // The plural message names the discount, the count of 1 and the child discount's name,
        // telling that at least one child is needed.
        assertEquals(app().getResources().getQuantityString(R.plurals.fm_discountRuleMin, 1, "Family", 1, "Child"), dialogText());

        // Switching rows 1 and 2 to the discounted side hands out the child ids in order: 22 to
        // the first and 23 to the second, while row 0 keeps Parent 21.
        click(row1, R.id.button_discountDiscounted);
        click(row(cart, 2), R.id.button_discountDiscounted);
        Ticket[] t = cache().toArray(new Ticket[0]);
        assertEquals(21, t[0].getChildDiscount().getId());
        assertEquals(22, t[1].getChildDiscount().getId());
        assertEquals(23, t[2].getChildDiscount().getId());
        assertTrue(row(cart, 2).findViewById(R.id.button_discountDiscounted).isSelected());
        cart.onOrderButton(null);
        // Two children break the rule's maximum of one.
        assertEquals(app().getResources().getQuantityString(R.plurals.fm_discountRuleMax, 1, "Family", 1, "Child"), dialogText());

        // Two parents and one child pass the rule; ordering then asks for sign-in.
        click(row(cart, 2), R.id.button_discountRequired);
        assertEquals(21, t[2].getChildDiscount().getId());
        // The idle gives the cart time to redraw the total: 90 for each Parent ticket (100 less
        // 10%) and 50 for the Child 1 ticket (100 less 50%).
        idle(1000);
        assertEquals("Price: " + PriceFormatter.formatPrice(90.0 + 50.0 + 90.0),
                text(cart, R.id.textView_cartItemsPrice));
        cart.onOrderButton(null);
        assertEquals(app().getString(R.string.user_login_for_create_order), dialogText());
    }

    @Test
    public void termsAreCollectedAndAccepted() {
        Performance a = performance(1, "'miscFields':{'terms':'I accept <a href=\"https://org.example/a\">A terms</a>'}");
        Performance b = performance(2, "'miscFields':{'terms':'I accept <a href=\"https://org.example/b\">B terms</a>'}");
        // Only the default terms: the text opens them in WebActivity, the switch turns on at once.
        cache().add(ticket(2, 10, null, 600, performance(3, ""), null));
        CartActivity cart = openCart();
        // Tapping the terms text opens the default terms in WebActivity.
        cart.findViewById(R.id.layout_terms).performClick();
        Intent web = shadowOf(cart).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        acceptTerms(cart);
        assertTrue(((CompoundButton) cart.findViewById(R.id.switch_box_terms)).isChecked());

        // Several terms (repeats dropped): TermsActivity is asked for and must return OK.
        cache().add(ticket(3, 10, null, 600, a, null));
        cache().add(ticket(4, 10, null, 600, b, null));
        cache().add(ticket(5, 10, null, 600, b, null));
        cart = openCart();
        // With several terms the cart shows the confirm string with its HTML tags stripped.
        assertEquals(app().getString(R.string.terms_confirm).replaceAll("<[^>]+>", ""), text(cart, R.id.textView_terms));
        CompoundButton sw = cart.findViewById(R.id.switch_box_terms);
        // The switch springs back off and TermsActivity is started instead; it turns on only when
        // that screen returns OK.
        sw.setChecked(true);
        assertFalse(sw.isChecked());
        Intent termsIntent = shadowOf(cart).getNextStartedActivity();
        ArrayList<String> terms = termsIntent.getStringArrayListExtra("sk.oblerex.ticket.ui.cart.EXTRA_TERMS");
        assertEquals(3, terms.size());
        assertTrue(terms.get(0).contains("https://shop.example/company/terms"));

        TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, termsIntent).setup().get();
        ListView list = screen.findViewById(R.id.list_terms);
        // The company terms open inside the app with a container flag added to their address,
        // while a performance's terms open as a custom tab (ACTION_VIEW with a custom-tabs session
        // extra).
        list.getAdapter().getView(0, null, list).findViewById(R.id.textView_terms).performClick();
        assertEquals("https://shop.example/company/terms?runsInContainer=1",
                shadowOf(screen).getNextStartedActivity().getDataString());
        View second = list.getAdapter().getView(1, null, list);
        second.findViewById(R.id.textView_terms).performClick();
        Intent tab = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://org.example/a", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        // The screen stays open until the last of the three switches is on, then finishes with OK
        // by itself.
        for (int i = 0; i < 3; i++) {
            assertFalse(screen.isFinishing());
            ((CompoundButton) list.getAdapter().getView(i, null, list).findViewById(R.id.switch_terms)).setChecked(true);
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Feeding the OK result back to the cart turns its switch on.
        shadowOf(cart).receiveResult(termsIntent, Activity.RESULT_OK, null);
        assertTrue(sw.isChecked());
    }

    @Test
    public void countdownDropsExpiredTicketsAndTellsOfExpiry() throws Exception {
        Performance p = performance(1, "");
        long start = System.currentTimeMillis();
        // Tickets expiring 5 seconds ago, in 6 seconds and in 10 minutes.
        cache().add(ticket(1, 10, null, -5, p, null));
        cache().add(ticket(2, 10, null, 6, p, null));
        cache().add(ticket(3, 10, null, 600, p, null));
        CartActivity cart = openCart();
        // Opening the cart drops the already expired ticket, leaving two.
        assertEquals(2, cache().size());
        String subtitle = cart.getSupportActionBar().getSubtitle().toString();
        // The subtitle counts down to the nearest expiry, about 6 seconds, so it reads 0:00 to
        // 0:05.
        assertTrue(subtitle, subtitle.matches("Reserved for 0:0[0-5]"));
        // Sleeping until 6.1 seconds after start lets the second ticket expire, and the idle runs
        // the countdown tick that clears the subtitle and shows the expiry message.
        Thread.sleep(Math.max(0, start + 6100 - System.currentTimeMillis()));
        idle(1000);
        assertNull(cart.getSupportActionBar().getSubtitle());
        assertTrue(hasText(cart, app().getString(R.string.cart_time_expired)));
        // Coming back drops the expired ticket and counts down to the next expiry.
        cart = openCart();
        assertEquals(3, cache().get(0).getId());
        // Only the 600-second ticket is left, so the countdown reads 9 minutes and some seconds.
        assertTrue(cart.getSupportActionBar().getSubtitle().toString().matches("Reserved for 9:\\d\\d"));

        // Replacing the last ticket with an expired one leaves nothing after the drop, so the
        // empty view shows and the cart layout is hidden.
        cache().set(0, ticket(4, 10, null, -1, p, null));
        cart = openCart();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.textView_empty_cart).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.layoutCart).getVisibility());
    }

    /**
     * ExtraFieldsActivity adds one TextInputLayout per definition, in order, as children of
     * R.id.layout.
     */
    private static TextInputLayout field(ExtraFieldsActivity screen, int i) {
        return (TextInputLayout) ((android.widget.LinearLayout) screen.findViewById(R.id.layout)).getChildAt(i);
    }
}
