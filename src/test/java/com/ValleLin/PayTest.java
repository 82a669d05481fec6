/*
 * Tests of myManage's pay flow, run against a local VivoTradeServer whose address reaches the code
 * through the system property vivo.trade.url. The result is read back as the toast shown.
 * VivoUnionSDK.setPaid(true) makes the pay screen answer paid. The paid flag and the server are
 * reset after each test because both would otherwise carry into the next. The last test checks
 * VivoSignUtils directly.
 */
package com.ValleLin;

import static org.junit.Assert.assertEquals;

import com.mtkj.cjyxcsdzz.vivo.UnityPlayerActivity;
import com.vivo.trade.VivoTradeServer;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private VivoTradeServer server;

    @After
    public void stop() {
        VivoUnionSDK.setPaid(false);
        if (server != null) {
            server.stop();
        }
    }

    /** Pays as the game does, against the given address, and returns the toast that results. */
    static String pay(String tradeUrl) throws InterruptedException {
        // Set before start and pay, so the order goes to the server of this test.
        System.setProperty("vivo.trade.url", tradeUrl);
        myManage.newMyManage().start(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
        myManage.newMyManage().pay("openId-1");
        return awaitToast();
    }

    /** Runs the main looper until the pay answer's toast shows, 10 s at most. */
    static String awaitToast() throws InterruptedException {
        // At most 200 rounds of 50 ms, so 10 s. If no toast shows by then, null is returned.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            NativeAdActivityTest.waitAndIdle(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signedOrderOpensThePayScreenWhichAnswersUnpaid() throws Exception {
        server = new VivoTradeServer(sdkId.appKey);
        // The server holds the same key the order is signed with, so it accepts the order. Because
        // nothing set paid, the failure toast follows.
        assertEquals("支付失败", pay(server.tradeUrl()));
    }

    @Test
    public void paidScreenShowsSuccess() throws Exception {
        server = new VivoTradeServer(sdkId.appKey);
        VivoUnionSDK.setPaid(true);
        assertEquals("支付成功", pay(server.tradeUrl()));
    }

    @Test
    public void refusedOrderAndNetworkErrorShowTheirToasts() throws Exception {
        // A server with another key answers "signature mismatch" with respCode 400, which gives
        // the order-error toast.
        server = new VivoTradeServer("another key");
        assertEquals("获取订单错误", pay(server.tradeUrl()));

        // Clearing the last toast makes awaitToast wait for the new one rather than return the
        // order-error toast again.
        ShadowToast.reset();
        String closed = server.tradeUrl();
        server.stop();
        server = null;
        // Posting to a stopped server fails to connect, which gives the parameter-error toast.
        assertEquals("获取参数错误", pay(closed));
    }

    @Test
    public void signatureSkipsEmptyAndSignatureFields() {
        // orderDesc is empty, so it is left out. The signed string is appId=A1&orderAmount=1&
        // followed by the MD5 of K, in the key order the TreeMap gives.
        Map<String, String> params = new HashMap<>();
        params.put("orderAmount", "1");
        params.put("appId", "A1");
        params.put("orderDesc", "");
        assertEquals("8a1de309e5f8e4f78e0238d9cd344d46", VivoSignUtils.getVivoSign(params, "K"));
        // signature and signMethod are skipped, so adding them leaves the hash unchanged.
        params.put("signature", "x");
        params.put("signMethod", "MD5");
        assertEquals("8a1de309e5f8e4f78e0238d9cd344d46", VivoSignUtils.getVivoSign(params, "K"));
    }
}
