/*
 * Robolectric tests of MainActivity covering the provider it creates and binds, game messages that
 * should produce no reply and no dialog, and the toast and alert used for player messages. The
 * recorded outbox is static and shared between tests, so each test clears it before building the
 * activity.
 */
package com.lanrinex.tdzmclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanrinex.tdzmclient.engine.GameLauncher;
import com.lanrinex.tdzmclient.engine.ShadowServiceProvider;
import com.lanrinex.tdzmclient.sp.MDK.MDKServiceProvider;
import com.lanrinex.tdzmclient.sp.core.ServiceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // Cleared before the build, so the one message sent during startup stays recorded for the
        // checks.
        ShadowServiceProvider.sent.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main looper during startup before any assertion.
        GameLauncher.idle();
    }

    @Test
    public void startCreatesTheProviderAndCustomExit() {
        assertSame(activity, MainActivity.singleton);
        assertTrue(activity.m_ServiceProvider instanceof MDKServiceProvider);
        assertSame(activity, activity.m_ServiceProvider.getActivity());
        assertEquals("MDK", activity.m_ServiceProvider.getSPID());
        // Startup sends exactly one message: id 1004 with data true.
        assertEquals("[1004 true]", ShadowServiceProvider.sent.toString());
    }

    @Test
    public void otherMessagesReachTheHooksAndUnknownIdsAreIgnored() {
        // Pairs of message id and data; 9999 is outside the handled ids, and none of these may add
        // to the outbox or open a dialog.
        String[][] messages = {
                {"2007", "1/r1/name/2/acc"}, {"2008", "1/acc/name/2"}, {"2009", "kakao"}, {"2010", "key"},
                {"2011", "1/2/3/4/acc"}, {"2013", "1/2/3"}, {"2102", "6/12/acc/s1/0/S1/u/1"},
                {"2103", "r1/name/3"}, {"2104", ""}, {"2105", ""}, {"2106", "gift"}, {"2107", ""},
                {"2108", "hello/1"}, {"2109", ""}, {"2110", ""}, {"2111", "1"}, {"2112", "0"}, {"2113", "12"},
                {"9999", "x"}};
        for (String[] message : messages) {
            activity.m_ServiceProvider.handleGameMessage(Integer.parseInt(message[0]), message[1]);
            GameLauncher.idle();
        }
        assertEquals("[1004 true]", ShadowServiceProvider.sent.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void messagesForThePlayerAreShown() {
        ServiceProvider sp = activity.m_ServiceProvider;
        sp.showMessage_Tip("tip");
        sp.showMessage_Box("caption", "text");
        assertEquals("tip", ShadowToast.getTextOfLatestToast());
        // The box is an alert whose title is the caption and whose message is the text.
        ShadowAlertDialog box = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("caption", box.getTitle());
        assertEquals("text", box.getMessage());
    }
}
