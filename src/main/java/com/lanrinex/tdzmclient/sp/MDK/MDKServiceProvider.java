/*
 * Maps each game request onto an MDKSdk call and reports outcomes to the game through
 * sendGameMessage. Sign-in sends JM_LOGIN with "uid/token" or JM_LOGIN_FAIL with the reason, and
 * logout always sends JM_LOGOUT with empty data. A paid recharge sends JM_RECHARGE_RESULT with a
 * fresh order id and then calls onRechargeSuccess, while a failed one only calls onRechargeFail.
 */
package com.lanrinex.tdzmclient.sp.MDK;

import android.app.Activity;

import com.lanrinex.tdzmclient.sp.core.ServiceProvider;
import com.mdk.sdk.MDKSdk;

/**
 * Joins the game to the MDK platform: sign-in, payment, user centre, community and exit dialog.
 */
public class MDKServiceProvider extends ServiceProvider {
    @Override
    public void initialize(String spid, Activity activity) {
        super.initialize(spid, activity);
        setupCustomExit();
    }

    @Override
    public void login() {
        MDKSdk.login(mActivity, new MDKSdk.LoginListener() {
            @Override
            public void onLoginSuccess(String uid, String token) {
                // Data is uid and token joined by a slash, e.g. uid 12345678 and token abc give
                // "12345678/abc".
                sendGameMessage(MDKServiceProvider.this, JM_LOGIN, uid + "/" + token);
            }

            @Override
            public void onLoginFail(String reason) {
                sendGameMessage(MDKServiceProvider.this, JM_LOGIN_FAIL, reason);
            }
        });
    }

    @Override
    public void logout() {
        MDKSdk.logout(mActivity);
        sendGameMessage(this, JM_LOGOUT, "");
    }

    @Override
    public void recharge(final int rmb, int rechargeId, String accountName, String serverName) {
        // Final so the pay callback can send the same id it passed to MDKSdk.pay.
        final String orderId = genUUID();
        MDKSdk.pay(mActivity, orderId, rmb, rechargeId, accountName, serverName, rechargeType, sAccount,
                new MDKSdk.PayListener() {
                    @Override
                    public void onPaySuccess() {
                        sendGameMessage(MDKServiceProvider.this, JM_RECHARGE_RESULT, orderId);
                        // The game gets the order id before the success hook gets the amount as
                        // text, e.g. rmb 6 gives "6".
                        onRechargeSuccess(String.valueOf(rmb));
                    }

                    @Override
                    public void onPayFail(String reason) {
                        onRechargeFail(reason);
                    }
                });
    }

    @Override
    public void showGameBBS() {
        MDKSdk.showCommunity(mActivity);
    }

    @Override
    public void showUserCenter() {
        MDKSdk.showUserCenter(mActivity);
    }

    @Override
    public void customExit() {
        MDKSdk.showExitDialog(mActivity, new Runnable() {
            @Override
            public void run() {
                // Only the confirm callback finishes the activity; cancelling leaves it running.
                mActivity.finish();
            }
        });
    }
}
