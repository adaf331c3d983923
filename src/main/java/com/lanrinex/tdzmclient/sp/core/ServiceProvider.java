/*
 * Defines the Java side of a two-way message bridge between the game's native code and a pluggable
 * provider of login, recharge and similar actions. Incoming integer commands (the CM_ codes) reach
 * handleGameMessage, which hops to the UI thread, splits slash-separated data and calls an
 * overridable hook. Outgoing notifications go through the native sendGameMessage with a JM_ code.
 * A subclass must implement five abstract actions and may override the rest, which default to
 * doing nothing or returning false, -1 or 0. initialize must run before any method that uses the
 * stored Activity, while the static recharge dialogs use MainActivity.singleton instead.
 */
package com.lanrinex.tdzmclient.sp.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.lanrinex.tdzmclient.MainActivity;

import java.util.UUID;

public abstract class ServiceProvider {
    /**
     * Incoming command codes that handleGameMessage switches on; a code with no case there, such
     * as CM_START_SHARE, falls to default and does nothing.
     */
    public static final int CM_LOGIN = 2001;// 登陆
    public static final int CM_LOGOUT = 2002;// 登出
    public static final int CM_ENTER_USER_CENTER = 2003; // 玩家中心
    public static final int CM_ENTER_GAME_BBS = 2004; // 游戏社区
    public static final int CM_RECHARGE = 2005; // 充值
    public static final int CM_DO_CUSTOM_EXIT = 2006; // 显示/隐藏自定义退出框
    public static final int CM_USER_ENTER_GAME = 2007; // 进入游戏
    public static final int CM_USER_CREATE_CHAR = 2008; // 创建角色
    public static final int CM_LOGIN_BY_ACCOUNT_TYPE = 2009; // 账号类型登陆
    public static final int CM_NOTIFY_ACCOUNT_LOGOUT = 2010; // 通知游戏 玩家主动退出
    public static final int CM_CHAR_LEVEL_CHANGE = 2011; // 通知游戏 角色升级，减级，vip等级改变
    public static final int CM_INIT_GID_TYPE = 2012; // 初始化Gid类型
    public static final int CM_CHAR_VIP_LEVEL_CHANGE = 2013; // 通知游戏 vip等级改变
    public static final int CM_START_SHARE = 2101; // android分享
    public static final int CM_RECHARGE_MONTH = 2102; // 充值月卡加入vip
    public static final int CM_CHAR_LEVEL_UP = 2103; // 角色等级变化
    public static final int CM_UPDATE_KAKAO_FRIEND = 2104; // kakao friend list
    public static final int CM_UPDATE_KAKAO_APP_FRIEND = 2105; // kakao app friend list
    public static final int CM_SEND_GIFT = 2106; // kakao gift
    public static final int CM_SHOW_MESSAGE_BLOCKED = 2107; // show kakao blocked message
    public static final int CM_SEND_KAKAO_MSG = 2108; // send kakao intall msg
    public static final int CM_UNREGISTER = 2109; // unregister kakao
    public static final int CM_KAKAO_LOGOUT = 2110; // logout kakao
    public static final int CM_BIND_ACCOUNT_LOGIN = 2111; // 绑定平台关联账号的快速登录
    public static final int CM_PUSHSWITCH = 2112; // 推送开关
    public static final int CM_RECHARGESUCCESS = 2113; //充值成功回调
    // j.m: java -> mono
    public static final int JM_LOGIN = 1001;
    public static final int JM_LOGOUT = 1002;
    public static final int JM_RECHARGE_RESULT = 1003;
    public static final int JM_SET_CUSTOM_EXIT = 1004;
    public static final int JM_LOGIN_FAIL = 1005;
    public static final int JM_REGISTE_SUCC = 1006;
    public static final int JM_REGISTE_FAIL = 1007;
    public static final int JM_CHANGE_PSWD_SUCC = 1008;
    public static final int JM_CHANGE_PSWD_FAIL = 1009;
    public static final int JM_CHANGE_PSWD_SHOW = 1010;
    public static final int JM_ONE_KEY_REGISTE_SUCCESS = 1011;
    public static final int JM_ONE_KEY_REGISTE_FAIL = 1012;

    public static final int JM_RESULT_SHARE_SUCC = 1101; // android分享成功
    public static final int JM_RESULT_SHARE_ERROR = 1102; // android分享错误
    public static final int JM_RESULT_SHARE_CANCEL = 1103; // android分享取消
    public static final int JM_LOGIN_ACCOUNT_TYPE_RESULT = 1104; // 绑定平台账号登陆
    public static final int JM_LOGOUT_ACCOUNT_TYPE_RESULT = 1105; // 绑定平台账号登出
    public static final int JM_GP_PAY_MODE = 1106; // GP generator reward
    public static final int JM_RECHARGE_ID = 1107; // show recharge id
    public static final int JM_FIND_PSW_SUC = 1108; // 找回密码成功
    public static final int JM_FIND_PSW_FAILURE = 1109; // 找回密码失败
    public static final int JM_ADD_RECHARGE_RECORD = 1110; // 展示充值记录
    public static final int JM_MUSIC_SWITCH = 1111; // 音乐开关
   
 // kakao
    public static final int JM_CLEAR_KAKAO_FRIEND = 1112; // clear kakao friend info
    public static final int JM_KAKAO_SEND_FRIEND_INFO = 1113; // kakao friend info
    public static final int JM_KAKAO_SEND_FRIEND_DONE = 1114; // update kaka friend done
    public static final int JM_CLEAR_KAKAO_APP_FRIEND = 1115; // clear kakao app friend info
    public static final int JM_KAKAO_SEND_APP_FRIEND_INFO = 1116; // kakao app friend info
    public static final int JM_KAKAO_SEND_APP_FRIEND_DONE = 1117; // update kakao friend done

    public static final int JM_SEND_SHOW_PROCOTOL = 1118; // 显示隐私政策

    public static final int JM_KAKAO_ERROR_CODE = 1119; // kakao error code
    public static final int JM_SHOW_KAKAO_LOGIN = 1120; // show kakao login;
    public static final int JM_HIDE_KAKAO_LOGIN = 1121; // hide kakao login

    public static final int JM_BOXCONTROL_DOWN = 1212; // drag left down
    public static final int JM_BOXCONTROL_UP = 1213; // drag left up
    public static final int JM_BOXCONTROL_MOTION = 1214; // drag left motion
    public static final int JM_SHOW_REGISTER = 1215; // show register or login form
    public static final int JM_BIND_SUCCESS_NOTICE = 1216; // 绑定成功

    /**
     * Static, so one counter is shared by every instance; genUUID appends it and cycles it through
     * 0 to 9.
     */
    private static int series = 0;

    /**
     * Both are set only by initialize; mActivity is dereferenced by the toast, dialog and
     * UI-thread helpers, so those fail until initialize has run.
     */
    protected String mSPID;
    protected Activity mActivity;

    /**
     * Filled by handleGameMessage from args[4] to args[6] of a CM_RECHARGE or CM_RECHARGE_MONTH
     * payload just before recharge is called, so a subclass's recharge can read them; otherwise
     * they keep the previous recharge's values.
     */
    protected int rechargeType; // 充值类型
    protected String serverName; // 服务器名称
    protected String sAccount; // 角色账号

    public String getSPID() {
        return mSPID;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Stores both values without checking them; a second call replaces both.
     */
    public void initialize(String spid, Activity activity) {
        mSPID = spid;
        mActivity = activity;
    }

    public void uninitialize() {
    }

    /**
     * Five-argument overload reached only from CM_RECHARGE_MONTH, whose eighth field becomes the
     * last argument; the default ignores the call, while CM_RECHARGE uses the abstract
     * four-argument form.
     */
    public void recharge(final int rmb, int rechargeId, String accountName, String serverName, int rechage) {
    }
    
    public void rechargeSuccess(int rechargeId) {
    }
    
    public void bindAccountLogin(int limit) {
    }

    public void pushSwitch(int open) {
    }

    /**
     * The five abstract methods below must be implemented by every subclass; every other hook in
     * this class has an empty or constant default.
     */
    public abstract void login();

    public abstract void logout();

    public abstract void recharge(final int rmb, int rechargeId, String accountName, String serverName);

    public abstract void showGameBBS();

    public abstract void showUserCenter();

    public void userCreateChar(int serverId, String accountName, String roleName, int ttgId) {
    }

    /**
     * userEnterGameWithAccount is called right after this one, and only when the payload has a
     * fifth field.
     */
    public void userEnterGame(int serverId, String roleId, String roleName, int accountType) {
    }

    public void userEnterGameWithAccount(int serverId, String roleId, String roleName, int accountType, String account) {
    }

    public void charLevelChange(int roleId, int lastLevel, int level, int vipLevel, String account) {
    }

    public void charLevelUp(String roleId, String roleName, int level) {
    }

    public void charVipLevelChange(int roleId, int lastVipLevel, int vipLevel) {
    }

    public void customExit() {
    }

    /**
     * Posts to the UI thread and from there sends JM_SET_CUSTOM_EXIT with data "true" to the
     * native side; mActivity must already be set.
     */
    protected void setupCustomExit() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendGameMessage(ServiceProvider.this, JM_SET_CUSTOM_EXIT, "true");
            }
        });
    }

    /**
     * Builds a 32-character hex UUID without dashes followed by one digit from series, then
     * advances series. For example, when series is 9 the id ends in 9 and series wraps to 0, so
     * ten consecutive ids end in 0 through 9.
     */
    public String genUUID() {
        StringBuilder buf = new StringBuilder();
        buf.append(UUID.randomUUID().toString().replaceAll("-", ""));
        buf.append(series);
        if (++series >= 10)
            series = 0;

        return buf.toString();
    }

    /**
     * Shows a long toast on mActivity; like showMessage_Box, it does not switch threads itself.
     */
    public void showMessage_Tip(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
    }

    public void showMessage_Box(String caption, String text) {
        new AlertDialog.Builder(mActivity).setTitle(caption).setMessage(text).setPositiveButton("OK", null).show();
    }

    /**
     * Implemented natively through JNI: sp identifies the sending provider, msg is a JM_ code and
     * utf8_data is its string payload.
     */
    public static native void sendGameMessage(ServiceProvider sp, int msg, String utf8_data);

    // 得到支付成功，传出给java层处理
    static public void onRechargeSuccess(String rmb) {
        // Picks title, body and button text by MainActivity.singleton.m_GidType: simplified
        // Chinese text for zh_CN, traditional text shared by zh_HK and zh_TW, Korean text for
        // ko_KR, and English for any other value. rmb is inserted into the body exactly as given.
        String caption, text, ok;
        switch (MainActivity.singleton.m_GidType) {
            case zh_CN:
                caption = "元宝充值完毕";
                text = "您购买的" + rmb + "元宝正常放到您的账号了";
                ok = "确定";
                break;
            case zh_HK:
            case zh_TW:
                caption = "元寶充值完畢";
                text = "您購買的" + rmb + "元寶正常放到您的帳號了";
                ok = "確定";
                break;
            case ko_KR:
                caption = "원보 충전 완료";
                text = "구매하신 " + rmb + "원보가 정상적으로 결제 처리 되었습니다";
                ok = "확인";
                break;
            default:
                caption = "recharge success";
                text = "you got" + rmb + "gold";
                ok = "confirm";
                break;
        }

        // The dialog uses the static MainActivity.singleton rather than mActivity, so no provider
        // instance is needed, but the singleton must be set. The dialog is built here directly, so
        // the caller must already be on the UI thread.
        new AlertDialog.Builder(MainActivity.singleton)
                .setTitle(caption)
                .setMessage(text)
                .setPositiveButton(ok, null)
                .show();
    }

    // 得到提示错误原因，传出给java层处理
    static public void onRechargeFail(String why) {
        // Uses the same language selection as onRechargeSuccess, with why placed inside the
        // failure sentence.
        String caption, text, ok;
        switch (MainActivity.singleton.m_GidType) {
            case zh_CN:
                caption = "元宝充值失败";
                text = "由于" + why + "原因，取消充值了 如要重新购买时，请点击充值按钮";
                ok = "确定";
                break;
            case zh_HK:
            case zh_TW:
                caption = "元寶充值失敗";
                text = "由於" + why + "原因, 取消儲值了, 如要重新購買時,請點擊儲值按鈕";
                ok = "確定";
                break;
            case ko_KR:
                caption = "원보 충전 실패";
                text = "결제가 " + why + "이유로 취소 되었습니다 재 구매를 원하실 경우 구매 버튼을 다시 눌러 주시기 바랍니다";
                ok = "확인";
                break;
            default:
                caption = "recharge fail";
                text = "Because of " + why + ",the recharge has cancel, please click the recharge button again if you want to buy more";
                ok = "confirm";
                break;
        }

        new AlertDialog.Builder(MainActivity.singleton)
                .setTitle(caption)
                .setMessage(text)
                .setPositiveButton(ok, null)
                .show();
    }

    // c.m: mono -> java
    public void handleGameMessage(final int msg, final String data) {
        // The switch runs later on the UI thread, so this method returns before any hook is
        // called. Any parse exception is thrown on the UI thread, not in the caller. msg and data
        // are final so the Runnable can capture them.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (msg) {
                    case CM_LOGIN:
                        login();
                        break;
                    case CM_LOGOUT:
                        logout();
                        break;
                    case CM_ENTER_USER_CENTER:
                        showUserCenter();
                        break;
                    case CM_ENTER_GAME_BBS:
                        showGameBBS();
                        break;
                    case CM_RECHARGE: {
                        // The payload has seven slash-separated fields:
                        // rmb/rechargeId/accountName/serverName/rechargeType/serverName/sAccount.
                        // For example, "60/3/acc/s1/1/Server One/acc" sets rechargeType to 1 and
                        // then calls recharge(60, 3, "acc", "s1"). Fewer fields throw
                        // ArrayIndexOutOfBoundsException, and a non-numeric number field throws
                        // NumberFormatException.
                        String[] args = data.split("/");
                        rechargeType = Integer.parseInt(args[4]);
                        serverName = args[5];
                        sAccount = args[6];
                        recharge(Integer.parseInt(args[0]) /*rmb*/, Integer.parseInt(args[1]) /*rechargeId*/,
                                args[2]/*accountName*/, args[3] /*serverName*/);
                        break;
                    }
                    case CM_DO_CUSTOM_EXIT:
                        customExit();
                        break;
                    case CM_USER_ENTER_GAME: {
                        // String.split drops trailing empty fields, so "5/r1/Bob/2/" yields four
                        // parts and only userEnterGame runs. "5/r1/Bob/2/acc" yields five parts,
                        // and both hooks run with the same first four values.
                        String[] args = data.split("/");
                        userEnterGame(Integer.parseInt(args[0]) /*serverId*/, args[1]/*accountName*/,
                                args[2]/*name*/, Integer.parseInt(args[3]) /*accountType*/);
                        if (args.length >= 5) {
                            userEnterGameWithAccount(Integer.parseInt(args[0]) /*serverId*/, args[1]/*accountName*/,
                                    args[2]/*name*/, Integer.parseInt(args[3]) /*accountType*/, args[4] /*account*/);
                        }
                        break;
                    }
                    case CM_USER_CREATE_CHAR: {
                        // Uses the same four-field layout as CM_USER_CREATE_CHAR's sibling
                        // CM_USER_ENTER_GAME; the fourth value goes to the ttgId parameter.
                        String[] args = data.split("/");
                        userCreateChar(Integer.parseInt(args[0]) /*serverId*/, args[1]/*accountName*/,
                                args[2]/*name*/, Integer.parseInt(args[3]) /*accountType*/);
                        break;
                    }
                    case CM_LOGIN_BY_ACCOUNT_TYPE: // 账号类型登陆
                        loginByAccountType(data);
                        break;
                    case CM_NOTIFY_ACCOUNT_LOGOUT: // 通知游戏 玩家主动退出
                        notifyAccountLogout(data);
                        break;
                    case CM_CHAR_LEVEL_CHANGE: {// 通知游戏 角色升级，减级，vip等级改变
                        // Needs five fields: roleId, lastLevel, level and vipLevel as integers,
                        // then the account string.
                        String[] args = data.split("/");
                        charLevelChange(Integer.parseInt(args[0]) /*roleId*/, Integer.parseInt(args[1]) /*lastLevel*/,
                                Integer.parseInt(args[2]) /*level*/, Integer.parseInt(args[3]) /*vipLevel*/, args[4] /*account*/);
                        break;
                    }
                    case CM_INIT_GID_TYPE: // 初始化类型
                        // data is an ordinal into GidType.values(), so "0" picks the first
                        // constant. This setting decides the language of the static recharge
                        // dialogs, and an index outside the enum throws
                        // ArrayIndexOutOfBoundsException.
                        MainActivity.singleton.m_GidType = MainActivity.GidType.values()[Integer.parseInt(data)];
                        break;
                    case CM_CHAR_VIP_LEVEL_CHANGE: { // 通知游戏 vip等级改变
                        String[] args = data.split("/");
                        charVipLevelChange(Integer.parseInt(args[0]) /*roleId*/, Integer.parseInt(args[1]) /*lastVipLevel*/,
                                Integer.parseInt(args[2]) /*vipLevel*/);
                        break;
                    }
                    case CM_RECHARGE_MONTH: {
                        // Takes the same first seven fields as CM_RECHARGE plus an eighth integer,
                        // and calls the five-argument recharge overload instead of the abstract
                        // one.
                        String[] args = data.split("/");
                        rechargeType = Integer.parseInt(args[4]);
                        serverName = args[5];
                        sAccount = args[6];
                        recharge(Integer.parseInt(args[0]) /*rmb*/, Integer.parseInt(args[1]) /*rechargeId*/,
                                args[2]/*accountName*/, args[3] /*serverName*/, Integer.parseInt(args[7]) /*rechargeType*/);
                        break;
                    }
                    case CM_CHAR_LEVEL_UP: {
                        String[] args = data.split("/");
                        // roleId stays a string here, unlike in charLevelChange, which parses it
                        // as an int.
                        charLevelUp(args[0] /*roleId*/, args[1]/*roleName*/, Integer.parseInt(args[2]) /*level*/);
                        break;
                    }
                    case CM_UPDATE_KAKAO_FRIEND:
                        updateKakaoFriendInfo();
                        break;

                    case CM_UPDATE_KAKAO_APP_FRIEND:
                        updateKakaoAppFriendInfo();
                        break;

                    case CM_SEND_GIFT:
                        sendGift(data);
                        break;

                    case CM_SHOW_MESSAGE_BLOCKED:
                        showMessageBlockedDlg();
                        break;

                    case CM_SEND_KAKAO_MSG: {
                        // Splits on every slash, so message text that contains a slash shifts the
                        // fields. For example, "hi/there/2" passes "hi" as the text and then fails
                        // parsing "there" as the type.
                        String[] args = data.split("/");
                        sendKakaoMsg(args[0], Integer.parseInt(args[1]));
                        break;
                    }
                    case CM_UNREGISTER:
                        unRegister();
                        break;

                    case CM_KAKAO_LOGOUT:
                        logoutKakao();
                        break;
                    case CM_BIND_ACCOUNT_LOGIN: // 绑定平台关联账号的快速登录
                        // These three cases expect data to be a bare integer string.
                        bindAccountLogin(Integer.parseInt(data));
                        break;
                    case CM_PUSHSWITCH:
                        pushSwitch(Integer.parseInt(data));
                        break;
                    case CM_RECHARGESUCCESS:
                        rechargeSuccess(Integer.parseInt(data));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The usingGame checks and usingSelfAccountSys default to false, and a subclass returns true
     * to change them. Neither these nor loginBy, registe, findPswd, changePswd and
     * checkMultiAccount are reached through handleGameMessage.
     */
    public boolean usingGameLoginInput() {
        return false;
    }

    public boolean usingGameRegiste() {
        return false;
    }

    public boolean usingGameChangePswd() {
        return false;
    }

    public boolean usingGameSavePswd() {
        return false;
    }

    public void loginBy(String name, String password) {
    }

    /**
     * Returns -1 unless a subclass overrides it.
     */
    public int getSuffix() {
        return -1;
    }

    /**
     * Receives the CM_LOGIN_BY_ACCOUNT_TYPE payload unparsed.
     */
    public void loginByAccountType(String accountType) {
    }

    public boolean checkMultiAccount() {
        return false;
    }

    /**
     * Receives the CM_NOTIFY_ACCOUNT_LOGOUT payload unparsed.
     */
    public void notifyAccountLogout(String key) {
    }

    public void registe(String name, String pswd) {
    }

    public void registe(String name, String pswd, String email, String md5_refer) {
    }

    public void findPswd(String name, String email) {
    }

    public void changePswd(String name, String oldPswd, String newPswd) {
    }

    public boolean usingSelfAccountSys() {
        return false;
    }

    /**
     * The friend-list, gift, message, unregister and logout hooks below are dispatched by codes
     * CM_UPDATE_KAKAO_FRIEND through CM_KAKAO_LOGOUT, except inviteKaKaoFriend, which
     * handleGameMessage never calls. All of them default to no-ops.
     */
    public void updateKakaoFriendInfo() {
    }

    public void updateKakaoAppFriendInfo() {
    }

    /**
     * giftInfo is the CM_SEND_GIFT payload, passed through without splitting.
     */
    public void sendGift(final String giftInfo) {
    }

    public void showMessageBlockedDlg() {
    }

    public void sendKakaoMsg(final String strMsg, int msgType) {
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public int inviteKaKaoFriend(final String friendIds) {
        return 0;
    }

    public void unRegister() {
    }

    public void logoutKakao() {
    }

}
