/*
 * Covers the income screen, a withdrawal that passes through three screens and back, the
 * transaction history's two paged tabs, and an error reported by the server. Each test signs in on
 * a fresh store. income() builds IncomeActivity and waits until its total has loaded. returnResult
 * passes a finished screen's result to the screen that started it, since Robolectric does not
 * deliver it by itself; chained screens must be unwound innermost first. row joins a history row's
 * description and value for one-line comparisons.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.customViews.WithdrawalSuccessDialog;
import com.telnevio.echo.fragments.TransactionHistoryActivity;
import com.telnevio.echo.models.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7 and 8 of the money area: income, a withdrawal and the transaction history. */
@RunWith(RobolectricTestRunner.class)
public class MoneyIncomeTest {

    @Before
    public void setUp() {
        Host.signIn("luca", "luca1234");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A total of 900 means the income reply has arrived, so the other fields are filled too.
     */
    private static IncomeActivity income() {
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        Host.waitUntil(() -> text(income, R.id.tvTotalPoints).equals("900"));
        return income;
    }

    @Test
    public void incomeShowsTotalAndCurrentPointsAndTheInfo() {
        IncomeActivity income = income();
        assertEquals("340", text(income, R.id.tvCurrentPoints));
        assertEquals("Your income", text(income, R.id.tvTitle));
        assertEquals("Fans' gifts become points. 10 points are worth 1 EUR and you can withdraw from 100 points.",
                text(income, R.id.tvDescription));
    }

    /** Gives the finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity finished) {
        // The finished screen must be finishing, and its result code and intent go back under the
        // request code of the starter's next pending start-for-result.
        assertTrue(finished.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void withdrawPointsToPaypal() {
        IncomeActivity income = income();
        income.findViewById(R.id.btnCashOut).performClick();
        WithdrawalInstructionActivity instructions = Host.next(income, WithdrawalInstructionActivity.class);
        // Agree is enabled only after the instructions have loaded.
        Host.waitUntil(() -> instructions.findViewById(R.id.btnAgree).isEnabled());
        assertEquals("You need at least 100 points and a PayPal account. Requests are checked within 7 days.",
                text(instructions, R.id.tvRequirements));
        LinearLayout faqs = (LinearLayout) instructions.findViewById(R.id.llFaqs);
        assertEquals(2, faqs.getChildCount());
        assertEquals("Can I cancel a request?", MoneyChallengesTest.text(faqs.getChildAt(1), R.id.tvTitle));
        instructions.findViewById(R.id.btnAgree).performClick();
        // The income screen reacts to the agreement by starting the options screen, which
        // Host.next then picks up.
        returnResult(income, instructions);

        WithdrawActivity options = Host.next(income, WithdrawActivity.class);
        RecyclerView list = (RecyclerView) options.findViewById(R.id.rvList);
        Host.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("340", text(options, R.id.tvCurrentPoints));
        assertEquals("250 points = 25 EUR", MoneyChallengesTest.text(list.getChildAt(1), R.id.tvValue));
        // 500 points are more than Luca has: that option is dimmed and a tap opens nothing.
        assertEquals("500", MoneyChallengesTest.text(list.getChildAt(2), R.id.tvDiamonds));
        // 500 > 340, so the option is dimmed; peekNextStartedActivity checks that the tap started
        // nothing, without consuming any start.
        assertEquals(0.5f, list.getChildAt(2).getAlpha(), 0f);
        list.getChildAt(2).performClick();
        assertEquals(null, shadowOf(options).peekNextStartedActivity());
        list.getChildAt(1).performClick();

        WithdrawalRequestActivity request = Host.next(options, WithdrawalRequestActivity.class);
        assertEquals("250", text(request, R.id.tvPrice));
        // No PayPal account yet: Submit stays disabled.
        View submit = request.findViewById(R.id.btnSubmit);
        // Submit is enabled only once the account field has text, and setText alone enables it.
        assertFalse(submit.isEnabled());
        ((EditText) request.findViewById(R.id.etPaypalAccount)).setText("luca@paypal.test");
        assertTrue(submit.isEnabled());
        submit.performClick();
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WithdrawalSuccessDialog);
        // 340 - 250 = 90 points left on the server.
        assertEquals(90, Host.server().user(1).get("num_point").getAsInt());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        // The new balance travels back through the option list to the income screen.
        returnResult(options, request);
        returnResult(income, options);
        assertEquals("90", text(income, R.id.tvCurrentPoints));
    }

    private static String row(RecyclerView list, int position) {
        View row = MoneyChallengesTest.row(list, position);
        // Joins the two fields with " | ", for example "Coins purchased | +550".
        return MoneyChallengesTest.text(row, R.id.tvDescription) + " | " + MoneyChallengesTest.text(row, R.id.tvValue);
    }

    @Test
    public void historyOfCoinsAndPointsInPages() {
        // 20 older purchases than the seed's 2: the coins tab takes two pages of 20.
        for (int i = 1; i <= 20; i++) {
            JsonObject h = new JsonObject();
            h.addProperty("user_id", 1);
            h.addProperty("value", i);
            // The added purchases lie 31 to 50 days back, older than the two seeded ones, so they
            // follow them in the list.
            h.addProperty("time", System.currentTimeMillis() - (30L + i) * 24 * 3600 * 1000);
            Host.server().add("coin_history", h);
        }
        TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class).setup().get();
        TabLayout tabs = (TabLayout) history.findViewById(R.id.tlTabs);
        assertEquals("Coins", tabs.getTabAt(0).getText().toString());
        assertEquals("Diamonds", tabs.getTabAt(1).getText().toString());
        RecyclerView coins = (RecyclerView) history.findViewById(R.id.rvList);
        // The first page holds 20 of the 22 purchases.
        Host.waitUntil(() -> coins.getAdapter().getItemCount() == 20);
        assertEquals("Coins purchased | +550", row(coins, 0));
        assertEquals("Coins purchased | +100", row(coins, 1));
        // +1 is the newest of the added purchases, right after the two seeded ones.
        assertEquals("Coins purchased | +1", row(coins, 2));
        // Scrolling to the end of the first page brings the second.
        row(coins, 19);
        Host.waitUntil(() -> coins.getAdapter().getItemCount() == 22);
        // Position 21 holds the oldest purchase, +20.
        assertEquals("Coins purchased | +20", row(coins, 21));

        tabs.getTabAt(1).select();
        // The points list is looked up inside the pager's second child, since both pages contain a
        // view with the id rvList.
        RecyclerView points = (RecyclerView) ((android.support.v4.view.ViewPager) history.findViewById(R.id.vpViewPager)).getChildAt(1).findViewById(R.id.rvList);
        Host.waitUntil(() -> points.getAdapter().getItemCount() == 3);
        assertEquals("Withdrawal request pending | 100", row(points, 0));
        assertEquals("Withdrawal request denied | 50", row(points, 1));
        assertEquals("Withdrawal request approved | 100", row(points, 2));
    }

    @Test
    public void withdrawalInstructionsShowTheServersError() {
        // The server no longer knows the token: its message is shown, not a generic one.
        EchoApp.accessToken = new Gson().fromJson("{\"access_token\":\"expired\",\"token_type\":\"bearer\"}", AccessToken.class);
        Robolectric.buildActivity(WithdrawalInstructionActivity.class).setup();
        // Waits until MoneyJoinTest.alertText() returns a non-empty string, then compares it with
        // the server's own message.
        Host.waitUntil(() -> !MoneyJoinTest.alertText().isEmpty());
        assertEquals("The access token provided is invalid.", MoneyJoinTest.alertText());
    }
}
