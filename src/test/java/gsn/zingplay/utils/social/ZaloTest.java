/*
 * Covers the ZaloPay purchase path, the Zalo login and friends callbacks, the payment entry's
 * parsing of amounts, and the multipart image upload. It checks the store pages opened when the
 * payment app is missing, how each payment result code maps to a reported error, the JSON sent to
 * each channel, and the exact bytes a local HTTP server receives.
 */
package gsn.zingplay.utils.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import gsn.game.AppTestBase;
import gsn.zingplay.utils.ZPJNI;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import vn.weldalia.sdk.ZaloPayErrorCode;
import vn.weldalia.sdk.ZaloPayListener;
import vn.weldalia.sdk.ZaloPaySDK;

public class ZaloTest extends AppTestBase {

    @Test
    public void purchaseOpensTheStoreWithoutZaloPay() {
        // ZaloPay is not installed here, so the purchase opens its store page and reports nothing
        // on payZalo.
        ZPJNI.purchaseZalo("t1");
        assertEquals("market://details?id=vn.com.vng.zalopay", nextStarted().getDataString());
        assertEquals(List.of(), results("payZalo"));
        // The SDK's own store navigation is expected to open the web store page instead of a
        // market link.
        ZaloPaySDK.getInstance().navigateToStore(activity);
        assertEquals("https://play.google.com/store/apps/details?id=vn.com.vng.zalopay", nextStarted().getDataString());
    }

    @Test
    public void purchaseReportsZaloPaysResult() {
        installApp(ZaloPaySDK.PACKAGE_IN_PLAY_STORE);
        ZPJNI.purchaseZalo("t1");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request carries the transaction token "t1" in its data URI.
        assertEquals("zalopay://weldalia.vn?appid=42&zptranstoken=t1", request.intent.getDataString());
        // Code 1 with a transaction id is expected to map to error 0.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("code", 1).putExtra("transactionId", "x9"));
        // Later purchases are answered through the first request's intent, giving error -54 and
        // then the user-cancel value, in that order.
        ZPJNI.purchaseZalo("t3");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("code", -54));
        ZPJNI.purchaseZalo("t5");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("{\"error\":0}", "{\"error\":-54}", "{\"error\":" + ZaloPayErrorCode.USER_CANCEL.getValue() + "}"), results("payZalo"));
        // This request code with an OK result and an empty intent is expected to go unhandled.
        assertEquals(false, ZaloPaySDK.getInstance().onActivityResult(1020, Activity.RESULT_OK, new Intent()));
        final List<Object> got = new ArrayList<>();
        ZaloPayListener listener = new ZaloPayListener() {
            public void onPaymentSucceeded(String transactionId) {
                got.add(transactionId);
            }

            public void onPaymentError(ZaloPayErrorCode errorCode, int paymentErrorCode) {
                got.add(errorCode);
            }
        };
        // Through the SDK listener, OK with no code gives PAYMENT_ERROR, CANCELED gives
        // USER_CANCEL and RESULT_FIRST_USER gives INVALID_RESPONSE, in that order.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER}) {
            ZaloPaySDK.getInstance().payOrder(activity, "t4", listener);
            shadowOf(activity).receiveResult(request.intent, resultCode, new Intent());
        }
        assertEquals(List.of(ZaloPayErrorCode.PAYMENT_ERROR, ZaloPayErrorCode.USER_CANCEL, ZaloPayErrorCode.INVALID_RESPONSE), got);
    }

    @Test
    public void zaloCallbacksReachTheirHandlers() {
        ZaloUtils.onZaloCallback(0, 0, 5L, "An", "oauth1");
        // The same friends JSON is expected unchanged on both getFriends and getInvitableFriends.
        ZaloUtils.onZaloGetFriends("[{\"id\":1}]");
        assertEquals(List.of("{\"error\":0,\"access_token\":\"oauth1\"}"), results("login_zalo"));
        assertEquals(List.of("[{\"id\":1}]"), results("getFriends"));
        assertEquals(List.of("[{\"id\":1}]"), results("getInvitableFriends"));
        assertEquals("1000000000000000001", ZaloUtils.getZaloAppID());
        assertEquals("zalo-secret", ZaloUtils.getZaloAppSecret());
        ZaloUtils.payment("u", "1", "sms", "10000");
        // A non-numeric amount is not caught: the NumberFormatException reaches the caller.
        assertThrows(NumberFormatException.class, () -> ZaloUtils.payment("u", "1", "sms", "ten"));
    }

    @Test
    public void uploadPostsTheAppIconAsMultipart() throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Port 0 lets the OS choose a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            exchange.getRequestBody().transferTo(body);
            // The text after the JSON is expected to be dropped from the logged result.
            byte[] reply = "{\"error\":0,\"image\":\"i1\"}trailing".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
            new ZaloUtils.HttpRequestUploadImage(null).execute(url, ZaloUtils.getZaloAppID(), "tok1");
            // Polls up to 100 times at 50 ms, about 5 seconds, for the upload's log line.
            for (int i = 0; i < 100 && logs("cocos2djs").isEmpty(); i++) {
                Thread.sleep(50);
                settle();
            }
        } finally {
            // Stopped in finally so the port is released even if an assertion fails.
            server.stop(0);
        }
        assertEquals(List.of("{\"error\":0,\"image\":\"i1\"}"), logs("cocos2djs"));
        // ISO-8859-1 maps each byte to one char, so the binary PNG bytes survive for substring
        // checks.
        String sent = body.toString(StandardCharsets.ISO_8859_1);
        // Each text field is its own part with a text/plain UTF-8 header, a blank line and the
        // value.
        assertTrue(sent, sent.contains("name=\"act\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nimage\r\n"));
        assertTrue(sent.contains("name=\"appid\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n1000000000000000001\r\n"));
        assertTrue(sent.contains("name=\"accessTok\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\ntok1\r\n"));
        assertTrue(sent.contains("name=\"upload\"; filename=\"logo.png\""));
        // The file part's bytes start with the PNG signature byte 0x89 followed by "PNG".
        assertTrue(sent, sent.contains("\r\n\r\n\u0089PNG"));
        // This upload uses app id "1" and goes to the port of the already stopped server, and it
        // is expected to log error 1 as the second line.
        new ZaloUtils.HttpRequestUploadImage(null).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/upload", "1", "tok1");
        for (int i = 0; i < 100 && logs("cocos2djs").size() < 2; i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals("{\"error\":1}", logs("cocos2djs").get(1));
    }
}
