/*
 * Checks GSNGoogleBilling against a store that IabHelper keeps in static collections: the products
 * it can describe and the purchases already owned. Each test empties that store and signs
 * purchases with a fresh RSA key whose public half is put where the app reads its billing key, so
 * only purchases signed with the private half are accepted. Outcomes are read from what the script
 * receives under the iap_products_detail and iap_purchase_state handlers.
 */
package gsn.game.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import gsn.game.AppTestBase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class BillingTest extends AppTestBase {

    private static final String PURCHASE_A = "{\"orderId\":\"o1\",\"productId\":\"a\"}";
    private static final String PURCHASE_B = "{\"orderId\":\"o2\",\"productId\":\"b\"}";
    private KeyPair keys;

    @Before
    public void emptyStore() throws Exception {
        // Clearing the singleton makes each test build a new billing instance that reads the new
        // key.
        GSNGoogleBilling._inst = null;
        IabHelper.storeProducts.clear();
        IabHelper.storeOwned.clear();
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The public key is stored in Base64 with NO_WRAP, the same encoding sign uses for
        // signatures.
        activity.GOOGLE_IAP_CODE = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private String sign(String data) throws Exception {
        // SHA1withRSA over the purchase JSON's bytes; the test purchases are plain ASCII, so the
        // default charset gives the same bytes on any host.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes());
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    /** Buys id and answers the store's purchase screen with resultCode and data. */
    private void buy(String id, int resultCode, String data, String signature) {
        // purchase starts the store's screen for a result, whose sku extra names the product; the
        // reply built below carries the purchase data and signature extras.
        GSNGoogleBilling.purchase(id);
        settle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(id, screen.intent.getStringExtra("sku"));
        shadowOf(activity).receiveResult(screen.intent, resultCode, new Intent()
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, data).putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, signature));
        settle();
    }

    @Test
    public void openReportsDetailsAndOwnedPurchases() throws Exception {
        IabHelper.storeProducts.put("a", "{\"productId\":\"a\",\"price\":\"1\"}");
        IabHelper.storeProducts.put("b", "{\"productId\":\"b\",\"price\":\"2\"}");
        // One owned purchase is signed properly and one is forged, so only the first is reported:
        // num is 1 and data0 is PURCHASE_A.
        IabHelper.storeOwned.add(new Purchase("inapp", PURCHASE_A, sign(PURCHASE_A)));
        IabHelper.storeOwned.add(new Purchase("inapp", PURCHASE_B, "forged"));
        GSNGoogleBilling.openIAP("a,b");
        settle();
        JSONObject details = result("iap_products_detail");
        // Details come keyed by product id, each value being the store's JSON text for that
        // product.
        assertEquals("{\"productId\":\"b\",\"price\":\"2\"}", details.getString("b"));
        JSONObject owned = result("iap_purchase_state");
        assertEquals(1, owned.getInt("result"));
        assertEquals(1, owned.getInt("num"));
        assertEquals(PURCHASE_A, owned.getString("data0"));
        assertEquals(sign(PURCHASE_A), owned.getString("signature0"));
    }

    @Test
    public void purchaseReportsEachOutcome() throws Exception {
        // Without openIAP first, purchase starts no store screen, and the later count of four
        // states shows it reports nothing either.
        GSNGoogleBilling.purchase("a");
        settle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Data for b with a signature made over a's data fails the check and reports 3; the cancel
        // after it reports 4, the valid purchase 1 with its data and signature, and buying the
        // same product again 2.
        buy("a", Activity.RESULT_OK, PURCHASE_B, sign(PURCHASE_A));
        buy("a", Activity.RESULT_CANCELED, null, null);
        buy("a", Activity.RESULT_OK, PURCHASE_A, sign(PURCHASE_A));
        GSNGoogleBilling.purchase("a");
        List<String> states = results("iap_purchase_state");
        assertEquals("{\"result\":3}", states.get(0));
        assertEquals("{\"result\":4}", states.get(1));
        JSONObject paid = new JSONObject(states.get(2));
        assertEquals(1, paid.getInt("result"));
        assertEquals(PURCHASE_A, paid.getString("data0"));
        assertEquals(sign(PURCHASE_A), paid.getString("signature0"));
        assertEquals("{\"result\":2}", states.get(3));
        assertEquals(4, states.size());
    }

    @Test
    public void consumesQueueOneAtATime() throws Exception {
        // openIAP first, so buy finds a store screen to answer.
        GSNGoogleBilling.openIAP("a,b");
        settle();
        buy("a", Activity.RESULT_OK, PURCHASE_A, sign(PURCHASE_A));
        IabHelper.storeOwned.add(new Purchase("inapp", PURCHASE_B, sign(PURCHASE_B)));
        // purchaseSuccess queues each purchase for consumption; both wait in the queue before any
        // main-thread task has run.
        GSNGoogleBilling.purchaseSuccess(PURCHASE_A, sign(PURCHASE_A));
        GSNGoogleBilling.purchaseSuccess(PURCHASE_B, sign(PURCHASE_B));
        assertEquals(2, GSNGoogleBilling.instance().queueConsume.size());
        assertEquals("b", IabHelper.storeOwned.get(0).getSku());
        // One main-thread task empties the store's owned list while b still waits at the head of
        // the queue; settling then drains the queue.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        assertEquals(0, IabHelper.storeOwned.size());
        assertEquals("b", GSNGoogleBilling.instance().queueConsume.get(0).getSku());
        settle();
        assertEquals(0, GSNGoogleBilling.instance().queueConsume.size());
        buy("b", Activity.RESULT_CANCELED, null, null);
        // Destroying the activity must release the billing helper.
        controller.pause().stop().destroy();
        assertNull(GSNGoogleBilling.instance().mHelper);
    }
}
