/*
 * Covers the Google Play purchase path: a recharge page sends a googlepay command to
 * GooglePayActivity, which works through IabHelper against BillingServiceStandIn. The static paid
 * flag and the owned list on BillingServiceStandIn decide what the billing side reports, so they
 * are reset after every test. Purchases are signed here with freshly generated RSA keys, and
 * whether a purchase is accepted depends on whether IabHelper holds the matching public key. Each
 * IabHelper callback adds its arguments to a shared list, so the test checks results by their
 * position in that list.
 */
package cn.fenlanix.hw01.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.browser.BrowserActivity;
import cn.fenlanix.hw01.browser.JSHandler;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.pay.googlepay.GooglePayActivity;
import cn.fenlanix.hw01.pay.googlepay.util.IabHelper;
import cn.fenlanix.hw01.pay.googlepay.util.IabResult;
import cn.fenlanix.hw01.pay.googlepay.util.Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google Pay: unpaidPurchaseIsRefused (JS googlepay -> GooglePayActivity -> IabHelper, billing stand-in
 * unpaid), paidPurchaseFailsPlaceholderKey (the app's placeholder key refuses every signed purchase),
 * paidPurchaseWithTestKey (IabHelper with a test key: bought, consumed; a foreign signature's IabException
 * result reaches the inventory listener).
 */
public class GooglePayTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback adds one entry; setup, purchase, consume and inventory fill indices 0 to 3 in
     * that order.
     */
    private final List<Object[]> results = new ArrayList<>();

    /**
     * Resets the static billing flags, which would otherwise carry over into the next test.
     */
    @After
    public void unpaid() {
        BillingServiceStandIn.paid = false;
        BillingServiceStandIn.owned.clear();
    }

    private GooglePayActivity payFromPage() {
        // The googlepay command is sent from the recharge page.
        Activity page = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("go_url", Constant.HOST + "recharge.do")).setup().get();
        WebView web = page.findViewById(R.id.webView);
        ((JSHandler) shadowOf(web).getJavascriptInterface("HongshuJs"))
                .do_command("{\"Action\":\"googlepay\",\"payid\":\"p1\",\"productid\":\"coins_100\"}");
        // The command starts GooglePayActivity asynchronously, so the test polls for the started
        // intent.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(GooglePayActivity.class.getName(), pay.getComponent().getClassName());
        // Builds the pay activity from the intent the page actually started, keeping its extras.
        return Robolectric.buildActivity(GooglePayActivity.class, pay).setup().get();
    }

    private static String[] purchase(KeyPair key, String token) throws Exception {
        String json = "{\"orderId\":\"o-" + token + "\",\"productId\":\"coins_100\",\"purchaseToken\":\"" + token
                + "\",\"developerPayload\":\"p1\"}";
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key.getPrivate());
        s.update(json.getBytes("UTF-8"));
        // Returns the purchase JSON and its Base64 signature, in the order bought() reads them.
        return new String[]{json, Base64.encodeToString(s.sign(), Base64.NO_WRAP)};
    }

    private static KeyPair key() throws Exception {
        // Returns a new random key pair on every call, so a purchase signed with key() matches no
        // key that IabHelper was given.
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    private static Intent bought(String[] p) {
        // RESPONSE_CODE 0 reports success, so only the signature check can still refuse the
        // purchase.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", p[0])
                .putExtra("INAPP_DATA_SIGNATURE", p[1]);
    }

    @Test
    public void unpaidPurchaseIsRefused() {
        GooglePayActivity pay = payFromPage();
        // With paid false, billing reports the item unavailable (response 4) and the activity
        // shows that as a toast and finishes.
        waitFor(pay::isFinishing);
        assertEquals("Unable to buy item (response: 4:Item unavailable)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseFailsPlaceholderKey() throws Exception {
        BillingServiceStandIn.paid = true;
        GooglePayActivity pay = payFromPage();
        waitFor(() -> shadowOf(pay).getLastIntentSenderRequest() != null);
        assertFalse(pay.isFinishing());
        // Sends back a purchase signed with an unrelated key under the request code the activity
        // used.
        shadowOf(pay).callOnActivityResult(shadowOf(pay).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, bought(purchase(key(), "t1")));
        waitFor(pay::isFinishing);
        assertEquals("Signature verification failed. (response: -1003:Purchase signature verification failed)",
                ShadowToast.getTextOfLatestToast());
        // No Google order is stored after a failed verification.
        assertTrue(DbSeeionHelper.getInstance().getGoogleOrderDataFromDB().isEmpty());
    }

    @Test
    public void paidPurchaseWithTestKey() throws Exception {
        BillingServiceStandIn.paid = true;
        KeyPair key = key();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper gets the Base64 public key of the pair that signs the purchases below, so
        // their signatures verify.
        IabHelper iab = new IabHelper(host, Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
        iab.startSetup(r -> results.add(new Object[]{r}));
        waitFor(() -> results.size() == 1);
        iab.launchPurchaseFlow(host, "coins_100", 7, (r, p) -> results.add(new Object[]{r, p}), "p1");
        // The purchase flow launches its intent sender with the request code passed in, here 7.
        assertEquals(7, shadowOf(host).getLastIntentSenderRequest().requestCode);
        String[] signed = purchase(key, "t2");
        // The purchase goes into the owned list so that the consume step below has something to
        // remove.
        BillingServiceStandIn.owned.add(signed);
        assertTrue(iab.handleActivityResult(7, Activity.RESULT_OK, bought(signed)));
        // handleActivityResult calls the purchase listener before it returns, so entry 1 is
        // already there.
        Purchase p = (Purchase) results.get(1)[1];
        assertEquals("p1", p.getDeveloperPayload());
        iab.consumeAsync(p, (purchase, r) -> results.add(new Object[]{r}));
        waitFor(() -> results.size() == 3);
        assertFalse(((IabResult) results.get(2)[0]).isFailure());
        // A successful consume removes the purchase from the owned list.
        assertTrue(BillingServiceStandIn.owned.isEmpty());

        // This owned purchase is signed with a different key, so the inventory query fails.
        BillingServiceStandIn.owned.add(purchase(key(), "t3"));
        iab.queryInventoryAsync((r, inv) -> results.add(new Object[]{r, inv}));
        waitFor(() -> results.size() == 4);
        IabResult refused = (IabResult) results.get(3)[0];
        assertTrue(refused.isFailure());
        assertEquals("Error refreshing inventory (querying owned items). (response: -1003:Purchase signature verification failed)",
                refused.getMessage());
        // A failed query passes a null inventory to the listener.
        assertNull(results.get(3)[1]);
    }
}
