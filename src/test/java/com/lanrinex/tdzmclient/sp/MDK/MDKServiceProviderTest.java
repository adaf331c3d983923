/*
 * Exercises MDKServiceProvider through the entry the game uses, handleGameMessage, then reads
 * replies from the recorded outbox and the newest alert dialog. Payment goes through MDKSdk, which
 * answers unpaid unless setPaid(true) is in force. Dialog titles follow the region set by
 * CM_INIT_GID_TYPE.
 */
package com.lanrinex.tdzmclient.sp.MDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.lanrinex.tdzmclient.MainActivity;
import com.lanrinex.tdzmclient.engine.GameLauncher;
import com.lanrinex.tdzmclient.engine.ShadowServiceProvider;
import com.lanrinex.tdzmclient.sp.core.ServiceProvider;
import com.mdk.sdk.MDKSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MDKServiceProviderTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameLauncher.idle();
        // Cleared after the startup idle, so index 0 is the first reply to a test's own message.
        ShadowServiceProvider.sent.clear();
    }

    /**
     * Idles after each message so dialogs and replies posted to the main looper are in place
     * before checks.
     */
    private void game(int msg, String data) {
        activity.m_ServiceProvider.handleGameMessage(msg, data);
        GameLauncher.idle();
    }

    private static ShadowAlertDialog latestDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginAndLogout() {
        game(ServiceProvider.CM_LOGIN, "");
        // A reply reads "1001 uid/token"; splitting on the space leaves id and data.
        String[] login = ShadowServiceProvider.sent.get(0).split(" ");
        assertEquals("1001", login[0]);
        assertEquals(2, login[1].split("/").length);

        game(ServiceProvider.CM_LOGOUT, "");
        // Logout data is empty, which leaves only the trailing space.
        assertEquals("1002 ", ShadowServiceProvider.sent.get(1));
    }

    @Test
    public void unpaidRechargeShowsTheReasonInTheRegionsLanguage() {
        game(ServiceProvider.CM_RECHARGE, "6/12/acc/s1/0/S1/u");
        // Payment is unpaid by default, so the failure dialog appears in the default zh_CN wording
        // with MDKSdk's reason in its message.
        assertEquals("元宝充值失败", latestDialog().getTitle());
        assertTrue(latestDialog().getMessage().toString().contains("no payment service"));

        // Data 3 is the ordinal of ko_KR; the same recharge then fails with a Korean title, and
        // failures send nothing to the game.
        game(ServiceProvider.CM_INIT_GID_TYPE, "3");
        assertEquals(MainActivity.GidType.ko_KR, activity.m_GidType);
        game(ServiceProvider.CM_RECHARGE, "6/12/acc/s1/0/S1/u");
        assertEquals("원보 충전 실패", latestDialog().getTitle());
        assertTrue(ShadowServiceProvider.sent.isEmpty());
    }

    @Test
    public void paidRechargeSendsTheOrderAndShowsTheRmb() {
        MDKSdk.setPaid(true);
        try {
            game(ServiceProvider.CM_RECHARGE, "6/12/acc/s1/0/S1/u");
        } finally {
            // The paid flag is static, so it is reset even if the call throws.
            MDKSdk.setPaid(false);
        }
        String[] result = ShadowServiceProvider.sent.get(0).split(" ");
        assertEquals("1003", result[0]);
        assertEquals(33, result[1].length());
        assertEquals("元宝充值完毕", latestDialog().getTitle());
        assertTrue(latestDialog().getMessage().toString().contains("您购买的6元宝"));
    }

    @Test
    public void customExitFinishesOnlyWhenConfirmed() {
        game(ServiceProvider.CM_DO_CUSTOM_EXIT, "");
        // Cancel has no listener, so the activity stays; Confirm runs the exit callback and
        // finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameLauncher.idle();
        assertFalse(activity.isFinishing());

        game(ServiceProvider.CM_DO_CUSTOM_EXIT, "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameLauncher.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userCentreAndCommunityOpen() {
        game(ServiceProvider.CM_ENTER_USER_CENTER, "");
        assertEquals("MDK user centre", latestDialog().getTitle());
        game(ServiceProvider.CM_ENTER_GAME_BBS, "");
        assertEquals("MDK community", latestDialog().getTitle());
    }
}
