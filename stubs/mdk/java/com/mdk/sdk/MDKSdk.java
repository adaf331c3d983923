/*
 * Stand-in for the MDK platform SDK (sign-in, payment, user centre, community, exit dialog), which
 * can't be had here. It holds only the members that MDKServiceProvider calls: sign-in always
 * succeeds with a generated uid and token, payment answers unpaid unless a test sets it, and the
 * platform screens are plain dialogs.
 */
package com.mdk.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.UUID;

public class MDKSdk {
    public interface LoginListener {
        void onLoginSuccess(String uid, String token);

        void onLoginFail(String reason);
    }

    public interface PayListener {
        void onPaySuccess();

        void onPayFail(String reason);
    }

    private static boolean sPaid = false;
    private static String sUid;

    /**
     * For tests only: whether the next payments are answered as paid.
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void login(Activity activity, LoginListener listener) {
        sUid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L));
        listener.onLoginSuccess(sUid, UUID.randomUUID().toString().replace("-", ""));
    }

    public static void logout(Activity activity) {
        sUid = null;
    }

    public static void pay(Activity activity, String orderId, int rmb, int rechargeId, String accountName,
                           String serverName, int rechargeType, String account, PayListener listener) {
        if (sPaid) {
            listener.onPaySuccess();
        } else {
            listener.onPayFail("no payment service");
        }
    }

    public static void showUserCenter(Activity activity) {
        showScreen(activity, "MDK user centre");
    }

    public static void showCommunity(Activity activity) {
        showScreen(activity, "MDK community");
    }

    public static void showExitDialog(Activity activity, final Runnable onExit) {
        new AlertDialog.Builder(activity).setTitle("MDK").setMessage("Exit the game?")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onExit.run();
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    private static void showScreen(Activity activity, String screen) {
        new AlertDialog.Builder(activity).setTitle(screen).setMessage(screen + " (stand-in)")
                .setPositiveButton("OK", null).show();
    }
}
