/*
 * Covers sending a gift from a profile's gift sheet and buying coins, with the store's billing
 * service bound to InAppBillingServiceStandIn. The gift test goes through the sheet's gift grid,
 * the recharge page with two unpaid purchases, one gift, and then a recreate with the sheet open
 * followed by a second gift. The purchase test recreates RechargeActivity and runs one unpaid
 * purchase and one purchase with a signature the app rejects. finishPurchaseFlow hands the buy
 * intent back as the activity's result in place of the store's screen. Balances are checked both
 * on screen and in the server's store through Host.server().user(id).
 */
package com.telnevio.echo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.telnevio.echo.customViews.ConfirmToSendGiftDialog;
import com.telnevio.echo.customViews.GiftDialogFragment;
import com.telnevio.echo.fragments.RechargeListFragment;
import com.telnevio.echo.customViews.ThanksForSupportingArtistDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5 of the money area: sending a gift and buying coins. */
@RunWith(RobolectricTestRunner.class)
public class MoneyGiftTest {

    @Before
    public void setUp() {
        Host.signIn("luca", "luca1234");
        // Any bindService call for this ComponentName receives the given service object, so the
        // app's billing code talks to InAppBillingServiceStandIn.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new InAppBillingServiceStandIn(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void giftFromAProfileMovesCoinsToTheArtistsPoints() {
        // Read before anything else so that later checks can compare against this starting value.
        int mayaPoints = Host.server().user(3).get("num_point").getAsInt();
        // The id_user extra opens user 3's profile.
        ActivityController<UserActivity> profile = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("id_user", 3)).setup();
        UserActivity maya = profile.get();
        View send = maya.findViewById(R.id.btnSendGift);
        Host.waitUntil(() -> "Maya".equals(((TextView) maya.findViewById(R.id.profile_fullname)).getText().toString())); // the profile has loaded
        send.performClick();
        // The sheet is a DialogFragment added asynchronously under the tag "DialogFragment", so
        // the test waits for it.
        Host.waitUntil(() -> maya.getSupportFragmentManager().findFragmentByTag("DialogFragment") != null);
        GiftDialogFragment gifts = (GiftDialogFragment) maya.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        Dialog sheet = gifts.getDialog();
        Host.waitUntil(() -> "120".equals(((TextView) sheet.findViewById(R.id.tvCurrentCoins)).getText().toString()));
        // The first list is kept so that the later wait can tell when the recharge page has put a
        // different list in its place.
        final RecyclerView gifts0 = (RecyclerView) sheet.findViewById(R.id.rvList);
        Host.waitUntil(() -> gifts0.getChildCount() == 4);
        RecyclerView grid = gifts0;

        // Prices 5, 10, 50 and 200 coins: Luca's 120 coins do not cover the last one, shown dimmed.
        assertEquals("50", MoneyChallengesTest.text(grid.getChildAt(2), R.id.tvPrice));
        assertEquals("200", MoneyChallengesTest.text(grid.getChildAt(3), R.id.tvPrice));
        // An unaffordable gift (200 > 120) is not clickable and is drawn at half alpha; the
        // 50-coin gift stays clickable.
        assertFalse(grid.getChildAt(3).isClickable());
        assertEquals(0.5f, grid.getChildAt(3).getAlpha(), 0f);
        assertTrue(grid.getChildAt(2).isClickable());

        // The header button swaps in the recharge page with the coin packs, and back.
        Button header = (Button) sheet.findViewById(R.id.btnHeaderButton);
        assertEquals("Recharge", header.getText().toString());
        header.performClick();
        // Both conditions are needed, since a new list can exist before its three pack rows are
        // laid out.
        Host.waitUntil(() -> sheet.findViewById(R.id.rvList) != gifts0
                && ((RecyclerView) sheet.findViewById(R.id.rvList)).getChildCount() == 3);
        assertEquals("550", MoneyChallengesTest.text(((RecyclerView) sheet.findViewById(R.id.rvList)).getChildAt(1), R.id.tvCoins));
        assertEquals("Close", header.getText().toString());
        // Two purchases in a row through Play's screen over the profile (which reloads on resume) end unpaid.
        for (int i = 0; i < 2; i++) {
            ((RecyclerView) sheet.findViewById(R.id.rvList)).getChildAt(1).performClick();
            // Pausing and resuming around the result mirrors the store's screen covering the
            // profile; settle() then waits for the reloads started on resume.
            profile.pause();
            finishPurchaseFlow(maya);
            profile.resume();
            Host.settle();
            assertEquals("120", ((TextView) sheet.findViewById(R.id.tvCurrentCoins)).getText().toString());
        }
        // The server confirms that no coins were added by the two unpaid rounds.
        assertEquals(120, Host.server().user(1).get("num_coin").getAsInt());
        header.performClick();
        Host.waitUntil(() -> ((RecyclerView) sheet.findViewById(R.id.rvList)).getChildCount() == 4);
        // The list is fetched again because the page swapped back to a new gift grid.
        grid = (RecyclerView) sheet.findViewById(R.id.rvList);

        // The 50-coin gift, which 120 coins cover.
        grid.getChildAt(2).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmToSendGiftDialog);
        assertEquals("Send this gift to Maya?", ((TextView) confirm.findViewById(R.id.tvTitle)).getText().toString());
        confirm.findViewById(R.id.btnConfirm).performClick();
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ThanksForSupportingArtistDialog);
        // 120 - 50 = 70 coins left for the sender, and the artist gains exactly the gift's 50
        // points.
        assertEquals(70, Host.server().user(1).get("num_coin").getAsInt());
        assertEquals(mayaPoints + 50, Host.server().user(3).get("num_point").getAsInt());

        // The profile recreated with the sheet open (a rotation, say): the sheet comes back and
        // still gifts Maya.
        send.performClick();
        Host.waitUntil(() -> maya.getSupportFragmentManager().findFragmentByTag("DialogFragment") != null);
        // The fragment manager restores the open sheet in the new activity, so the fragment is
        // found under the same tag there.
        UserActivity turned = Host.recreate(profile).get();
        Dialog again = ((GiftDialogFragment) turned.getSupportFragmentManager().findFragmentByTag("DialogFragment")).getDialog();
        Host.waitUntil(() -> ((RecyclerView) again.findViewById(R.id.rvList)).getChildCount() == 4);
        assertEquals("70", ((TextView) again.findViewById(R.id.tvCurrentCoins)).getText().toString());
        ((RecyclerView) again.findViewById(R.id.rvList)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // A second gift of 5 coins: the artist's points reach the start plus 55, and the sender's
        // coins drop from 70 to 65.
        Host.waitUntil(() -> Host.server().user(3).get("num_point").getAsInt() == mayaPoints + 55);
        assertEquals(65, Host.server().user(1).get("num_coin").getAsInt());
    }

    /** Hands the billing stand-in's buy intent back to the activity as the purchase flow's result. */
    private static void finishPurchaseFlow(Activity activity) {
        // The last IntentSender the activity launched carries a PendingIntent whose saved intent
        // is the buy result.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent result = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // Delivered under the original request code with RESULT_OK, as the store would return it.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
    }

    @Test
    public void buyingCoinsEndsUnpaidOrFailsTheSignatureCheck() throws Exception {
        // Recreated (a rotation, say), the screen keeps one list of packs.
        RechargeActivity recharge = Host.recreate(Robolectric.buildActivity(RechargeActivity.class).setup()).get();
        // After the recreate the restored fragment is reused, so exactly one RechargeListFragment
        // exists.
        assertEquals(1, recharge.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RechargeListFragment).count());
        TextView coins = (TextView) recharge.findViewById(R.id.tvCurrentCoins);
        RecyclerView packs = (RecyclerView) recharge.findViewById(R.id.rvList);
        // The price text comes from the billing service's reply, so the wait also covers that
        // query.
        Host.waitUntil(() -> packs.getChildCount() == 3
                && InAppBillingServiceStandIn.PRICE.equals(MoneyChallengesTest.text(packs.getChildAt(0), R.id.tvPrize)));
        assertEquals("120", coins.getText().toString());
        assertEquals("100", MoneyChallengesTest.text(packs.getChildAt(0), R.id.tvCoins));
        assertEquals("550", MoneyChallengesTest.text(packs.getChildAt(1), R.id.tvCoins));
        assertEquals("1200", MoneyChallengesTest.text(packs.getChildAt(2), R.id.tvCoins));

        // The store answers unpaid (the user cancelled): nothing is shown and the coins stay.
        int dialogs = ShadowDialog.getShownDialogs().size();
        packs.getChildAt(1).performClick();
        finishPurchaseFlow(recharge);
        Host.waitUntil(() -> true);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("120", coins.getText().toString());

        // A purchase signed with a key of the test's own: the check with the key the code passes
        // refuses it, so no coins are claimed from the server.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String purchase = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.telnevio.echo\",\"productId\":\"coins_550\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"developerPayload\":\"550\",\"purchaseToken\":\"token-550\"}";
        // SHA1withRSA over the purchase JSON's bytes, Base64-encoded as the billing reply carries
        // it.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(purchase.getBytes());
        // The next buy intent the billing service returns carries this purchase JSON and
        // signature.
        InAppBillingServiceStandIn.setNextPurchase(purchase, Base64.getEncoder().encodeToString(signer.sign()));
        packs.getChildAt(1).performClick();
        finishPurchaseFlow(recharge);
        Host.waitUntil(() -> true);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("120", coins.getText().toString());
        assertEquals(120, Host.server().user(1).get("num_coin").getAsInt());
        // The only sign of a rejected signature is this IabHelper log line naming the product.
        assertTrue(ShadowLog.getLogsForTag("IabHelper").stream()
                .anyMatch(l -> l.msg.equals("Purchase signature verification FAILED for sku coins_550")));
    }
}
