/*
 * Tests of in-app purchases and subscriptions from the page's requestPayment through the billing
 * client to the page's answer and the server reports. BillingClient's test hooks decide whether a
 * purchase is paid and seed purchases that are already owned, and ownedForTest shows what is left
 * unconsumed. Results are seen as the javascript: URL the page receives, toasts, the bridge's
 * getters and the requests GameServer received.
 */
package zennodex.atv.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PurchaseTest extends AppHarness {
    /**
     * The call the page receives for any purchase that ends unpaid or cannot start.
     */
    static final String NO_PAYMENT = "javascript:S_MARKETSTORE.no_payment_from_ANDROID()";

    private boolean serverReceived(String text) {
        return server.received().stream().anyMatch(request -> request.contains(text));
    }

    @Test
    public void paidInAppItemReachesThePageAndIsConsumed() {
        // Must be set before startGame so the flow started by requestPayment ends paid.
        BillingClient.setChargingForTest(true);
        startGame("player@example.com");
        // An empty string means no earlier purchase was left unconsumed at start.
        assertEquals("", controller.androidBridge.getPaymentFail());
        controller.androidBridge.requestPayment("tower_atv_gem_100");
        // The page is given the product id and the purchase's order id; the prefix check leaves
        // the rest of the order id free.
        waitFor(() -> lastUrl().startsWith("javascript:S_MARKETSTORE.yes_payment_from_ANDROID('tower_atv_gem_100','GPA."));
        // A consumable item is consumed after the page is told, so it can be bought again.
        waitFor(() -> BillingClient.ownedForTest().isEmpty());
    }

    @Test
    public void unpaidInAppItemIsCancelled() {
        startGame("player@example.com");
        controller.androidBridge.requestPayment("tower_atv_gem_100");
        waitFor(() -> NO_PAYMENT.equals(lastUrl()));
        // An unpaid purchase also tells the user by toast, and nothing stays owned.
        assertEquals("Payment canceled.", ShadowToast.getTextOfLatestToast());
        assertTrue(BillingClient.ownedForTest().isEmpty());
    }

    @Test
    public void itemInNeitherShopListIsCancelledAtOnce() {
        startGame("player@example.com");
        // A product in neither shop list is refused without the billing flow, so one idle is
        // enough to see the page's answer.
        controller.androidBridge.requestPayment("no_such_item");
        idle();
        assertEquals(NO_PAYMENT, lastUrl());
    }

    @Test
    public void subscriptionIsAcknowledgedReportedAndKnown() {
        BillingClient.setChargingForTest(true);
        startGame("player@example.com");
        // Subscription state starts as "no", and the app reports that to the server at start.
        assertEquals("no", controller.androidBridge.isSub());
        waitFor(() -> serverReceived("sub/put_sub_success.php") && serverReceived("result=no"));
        controller.androidBridge.requestPayment("tower_atv_pack_sub");
        waitFor(() -> "yes".equals(controller.androidBridge.isSub()));
        assertEquals(activity.getString(R.string.shop_special_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> serverReceived("subId=tower_atv_pack_sub"));
        // Unlike an in-app item, the subscription stays owned after it is acknowledged and
        // reported.
        assertEquals("tower_atv_pack_sub", BillingClient.ownedForTest().get(0).getProducts().get(0));
    }

    @Test
    public void reportedValuesArriveWhole() {
        String mail = "player+tower@example.com";
        startGame(mail);
        waitFor(() -> serverReceived("sub/put_sub_success.php"));
        String request = server.received().stream().filter(r -> r.contains("sub/put_sub_success.php")).findFirst().get();
        // Each received entry is "method uri body", so the third part of a split on the first two
        // spaces is the form body.
        String body = request.split(" ", 3)[2];
        // Each form pair is URL-decoded and compared whole, so the reported id must come through
        // decoding exactly as MyEncoder produced it; a '+' in the address would otherwise decode
        // to a space.
        assertTrue(Arrays.stream(body.split("&")).map(pair -> URLDecoder.decode(pair, StandardCharsets.UTF_8))
                .anyMatch(("id=" + MyEncoder.encode(mail))::equals));
    }

    @Test
    public void purchaseStartedByAnEarlierInstanceShowsItsProgress() {
        startGame("player@example.com");
        // A second activity is started in the same process while the first is still alive.
        MainActivity newer = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(newer).peekNextStartedActivityForResult() != null);
        controller.androidBridge.requestPayment("tower_atv_gem_100");
        waitFor(() -> NO_PAYMENT.equals(lastUrl()));
        // mProgressDialog is static, and a purchase asked for by the first activity must show its
        // progress in that activity, not in the newer one.
        assertSame(activity, MainController.mProgressDialog.context);
    }

    @Test
    public void purchaseLeftUnconsumedIsGivenToThePageAndConsumed() {
        // Seeded before launch, as a purchase left unconsumed by an earlier run.
        Purchase left = BillingClient.addOwnedForTest("zennodex.atv.tower", "tower_atv_gem_500",
                BillingClient.ProductType.INAPP);
        startGame("player@example.com");
        // The page learns of the leftover purchase as "product:orderId", after which the purchase
        // is consumed.
        assertEquals("tower_atv_gem_500:" + left.getOrderId(), controller.androidBridge.getPaymentFail());
        waitFor(() -> BillingClient.ownedForTest().isEmpty());
    }
}
