/*
 * Checks what MainActivity answers when the game calls its bridge interfaces by name. Each test
 * runs on a freshly launched activity that has OpenGL ES 2.0 and the SDK permissions granted.
 * Host.call returns only the answers added during that call, so an empty list means the interface
 * sent nothing back to the game.
 */
package com.mivadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Host.launch(true, true).get();
    }

    @Test
    public void sendToNativeEchoesTheMessage() {
        assertEquals(Arrays.asList("sendToJS Get message: hello"), Host.call(activity, "sendToNative", "hello"));
    }

    @Test
    public void onStateIsLogged() {
        // @onState sends no answer to the game; its only trace is the MainActivity log entry
        // checked next.
        assertEquals(Arrays.asList(), Host.call(activity, "@onState", "{\"state\":\"running\"}"));
        assertTrue(Host.log("MainActivity").contains("Get @onState: {\"state\":\"running\"}"));
    }

    @Test
    public void getNetWorkIpAnswersAnAddressThatIsNotLoopback() throws Exception {
        List<String> answers = Host.call(activity, "getNetWorkIp", "");
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("NetWorkIp "));
        // The prefix is stripped and the rest is parsed as an address; a literal IP needs no
        // lookup, and text that is not an address makes getByName throw, which fails the test.
        assertFalse(InetAddress.getByName(answers.get(0).substring("NetWorkIp ".length())).isLoopbackAddress());
    }

    @Test
    public void isAppAnswersThePlatformAndTheApkVersion() {
        // A single isApp call yields exactly these two answers, in this order.
        assertEquals(Arrays.asList("isAppCall android", "apkVersion 20200817"), Host.call(activity, "isApp", ""));
    }

    @Test
    public void quickSdkInitIsLogged() {
        assertEquals(Arrays.asList(), Host.call(activity, "QuickSDK_Init", ""));
        // QuickSDK_Init only logs; the log entry's text is matched exactly as the app writes it.
        assertTrue(Host.log("MainActivity").contains("Get message: sdk 初始化"));
    }
}
