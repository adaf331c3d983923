/*
 * Shows a small overlay that reports the progress of an update download and, once the package is
 * saved, lets the user tap it to start installation. The VersionUpdateListener callbacks drive it.
 * onFoundNewVersion asks the user in a dialog and holds the calling thread until a button is
 * pressed. onDownloadStart attaches the view, and onDownloadProgress stores byte counts and
 * requests a redraw. onDownloadComplete stores the saved path, which switches onDraw to the
 * install text and arms the touch handler. Every visible string is picked from m_GidType, so
 * setGidType should be called before these callbacks arrive.
 */
package com.lanrinex.tdzmclient.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lanrinex.tdzmclient.MainActivity;
import com.lanrinex.tdzmclient.UIThreadSynter;

public class VersionUpdateView extends View implements VersionUpdateListener {
    private Activity mActivity;
    /**
     * Null while downloading; onDownloadComplete sets it to the local package path, and a non-null
     * value both changes what onDraw shows and lets onTouchEvent install.
     */
    private String  mWaitInstallAPK = null;

    /**
     * Used both as the view's layout size and as the background rectangle, so the drawn box fills
     * the view exactly; text is centred within its width.
     */
    private static final RectF ViewBounds = new RectF(0, 0, 260, 50);

    private Paint mPaint;
    /**
     * Distance from the vertical centre of the text to its baseline, computed once from the font
     * metrics in onDraw.
     */
    private float mFontOffsetY;

    /**
     * Written by the download callbacks, possibly from another thread, and read when drawing.
     */
    private long mBytesTotal;
    private long mBytesLoaded;

    public VersionUpdateView(Activity activity){
        super(activity);

        mActivity = activity;
    }

    public MainActivity.GidType m_GidType;
    public void setGidType(MainActivity.GidType gidType) {
        this.m_GidType = gidType;
    }

    /**
     * Posts to the UI thread because the view can only be attached there, and the download
     * callbacks may arrive on another thread.
     */
    public void show(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parent check stops the view from being added a second time if
                // onDownloadStart is called again.
                if(getParent() == null){
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    layoutParams.format = PixelFormat.RGBA_8888;
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    layoutParams.x = 0;
                    layoutParams.y = 0;
                    // Width and height come from ViewBounds, and gravity with x and y of zero pins
                    // the box to the top-left corner.
                    layoutParams.width = (int) ViewBounds.width();
                    layoutParams.height = (int) ViewBounds.height();
                    mActivity.addContentView(VersionUpdateView.this, layoutParams);
                }
            }
        });
    }

    /**
     * Compares m_GidType with each supported value in turn; null or any other value gets the same
     * text as zh_CN. The other text getters below follow the same pattern.
     */
    public String getInstallText() {
        if(m_GidType == MainActivity.GidType.zh_CN) {
            return "点击安装更新";
        }
        if(m_GidType == MainActivity.GidType.zh_TW) {
            return "點擊安裝更新";
        }
        if(m_GidType == MainActivity.GidType.zh_HK) {
            return "點擊安裝更新";
        }
        if(m_GidType == MainActivity.GidType.ko_KR) {
            return "업데이트에게 설치를 클릭";
        }
        if(m_GidType == MainActivity.GidType.vn_VN) {
            return "Nhấp vào Cài đặt cập nhật";
        }
        if(m_GidType == MainActivity.GidType.en_AS) {
            return "Click to install updates";
        }
        return "点击安装更新";
    }
    public String getDownLoadText() {
        if(m_GidType == MainActivity.GidType.zh_CN) {
            return "下载更新";
        }
        if(m_GidType == MainActivity.GidType.zh_TW) {
            return "下載更新";
        }
        if(m_GidType == MainActivity.GidType.zh_HK) {
            return "下載更新";
        }
        if(m_GidType == MainActivity.GidType.ko_KR) {
            return "업데이트 다운로드";
        }
        if(m_GidType == MainActivity.GidType.vn_VN) {
            return "tải về các bản cập nhật";
        }
        if(m_GidType == MainActivity.GidType.en_AS) {
            return "Download Updates";
        }
        return "下载更新";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Creates the paint lazily on the first draw, so text size and font offset are measured
        // only once.
        if(mPaint == null){
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setTextSize(20);

            final Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // Example: with top -20 and bottom 5, (25 / 2) - 5 gives 7.5, so drawing at 24 + 7.5
            // puts the text's middle on y = 24, near the centre of the 50-pixel box.
            mFontOffsetY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        }

        mPaint.setStyle(Paint.Style.FILL);
        // ARGB black with alpha 0xC0, so the game stays partly visible behind the box.
        mPaint.setColor(0xC0000000);
        canvas.drawRoundRect(ViewBounds, 4, 4, mPaint);

        final String text;
        if(mWaitInstallAPK != null){
            text = getInstallText();
            mPaint.setColor(Color.GREEN);
        }else {
            // Example: 524288 of 2097152 bytes yields the download text followed by
            // "512K/2M(25%)". Sizes and percentage use integer division and round down, and the
            // multiply happens in long before dividing.
            text = getDownLoadText() + sizeToStr(mBytesLoaded) + "/" + sizeToStr(mBytesTotal)
                    + "(" + (mBytesLoaded * 100 / mBytesTotal) + "%)";
            mPaint.setColor(Color.WHITE);
        }

        final float textWidth = mPaint.measureText(text);
        // The x offset centres the measured text horizontally; the y value places it using the
        // font offset computed above.
        canvas.drawText(text, (ViewBounds.width() - textWidth) / 2,
                24 + mFontOffsetY, mPaint);
    }

    public String getUpdateTitle(){
        if(m_GidType == MainActivity.GidType.zh_CN) {
            return "游戏更新";
        }
        if(m_GidType == MainActivity.GidType.zh_TW) {
            return "遊戲更新";
        }
        if(m_GidType == MainActivity.GidType.zh_HK) {
            return "遊戲更新";
        }
        if(m_GidType == MainActivity.GidType.ko_KR) {
            return "게임 업데이트";
        }
        if(m_GidType == MainActivity.GidType.vn_VN) {
            return "trò chơi cập nhật";
        }
        if(m_GidType == MainActivity.GidType.en_AS) {
            return "Game Updates";
        }
        return "游戏更新";
    }
    /**
     * Used as a prefix; onTouchEvent appends the package file name to it.
     */
    public String getGameUpdateContent(){
        if(m_GidType == MainActivity.GidType.zh_CN) {
            return "若自动安装不成功，请手动安装SD卡中";
        }
        if(m_GidType == MainActivity.GidType.zh_TW) {
            return "若自動安裝不成功，請手動安裝SD卡中";
        }
        if(m_GidType == MainActivity.GidType.zh_HK) {
            return "若自動安裝不成功，請手動安裝SD卡中";
        }
        if(m_GidType == MainActivity.GidType.ko_KR) {
            return "자동 설치에 실패하면, 수동 SD 카드보기 설치";
        }
        if(m_GidType == MainActivity.GidType.vn_VN) {
            return "Nếu việc cài đặt tự động không thành công, tự cài đặt các thẻ SD";
        }
        if(m_GidType == MainActivity.GidType.en_AS) {
            return "If the automatic installation is unsuccessful, manually install the SD card";
        }
        return "若自动安装不成功，请手动安装SD卡中";
    }
    public String getConfirmText() {
        if(m_GidType == MainActivity.GidType.zh_CN) {
            return "确定";
        }
        if(m_GidType == MainActivity.GidType.zh_TW) {
            return "確定";
        }
        if(m_GidType == MainActivity.GidType.zh_HK) {
            return "確定";
        }
        if(m_GidType == MainActivity.GidType.ko_KR) {
            return "결정";
        }
        if(m_GidType == MainActivity.GidType.vn_VN) {
            return "xác định";
        }
        if(m_GidType == MainActivity.GidType.en_AS) {
            return "Confirm";
        }
        return "确定";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Acts only on a finger lift after the download has finished, so taps during the download
        // do nothing. Returning true for every event claims the gesture, so the view still
        // receives the ACTION_UP that follows ACTION_DOWN.
        if(action == MotionEvent.ACTION_UP && mWaitInstallAPK != null){
            // Each qualifying tap starts installation again and shows the dialog again.
            VersionUpdate.installAPK(getContext(), mWaitInstallAPK);
            new AlertDialog.Builder(mActivity)
                    .setTitle(getUpdateTitle())
                    .setMessage(getGameUpdateContent()
                            + mWaitInstallAPK.substring(mWaitInstallAPK.lastIndexOf("/") + 1))
                    .setCancelable(false)
                    .setPositiveButton(getConfirmText(), null)
                    .show();
        }
        return true;
    }

    public String getVersonContent(){
        if(m_GidType == MainActivity.GidType.zh_CN) {
            return "发现新版本，是否开始更新？";
        }
        if(m_GidType == MainActivity.GidType.zh_TW) {
            return "發現新版本，是否開始更新？";
        }
        if(m_GidType == MainActivity.GidType.zh_HK) {
            return "發現新版本，是否開始更新？";
        }
        if(m_GidType == MainActivity.GidType.ko_KR) {
            return "업데이트를 시작할지 여부를, 새 버전을 발견?";
        }
        if(m_GidType == MainActivity.GidType.vn_VN) {
            return "Khám phá phiên bản mới, cho dù để bắt đầu cập nhật?";
        }
        if(m_GidType == MainActivity.GidType.en_AS) {
            return "Discover the new version, whether to start the updates?";
        }
        return "发现新版本，是否开始更新？";
    }

    public String getBeginUpdate() {
        if(m_GidType == MainActivity.GidType.zh_CN) {
            return "开始更新";
        }
        if(m_GidType == MainActivity.GidType.zh_TW) {
            return "開始更新";
        }
        if(m_GidType == MainActivity.GidType.zh_HK) {
            return "開始更新";
        }
        if(m_GidType == MainActivity.GidType.ko_KR) {
            return "업데이트에게 시작";
        }
        if(m_GidType == MainActivity.GidType.vn_VN) {
            return "bắt đầu Cập nhật";
        }
        if(m_GidType == MainActivity.GidType.en_AS) {
            return "Start updates";
        }
        return "开始更新";
    }
    public String getCancelUpdate(){
        if(m_GidType == MainActivity.GidType.zh_CN) {
            return "以后再说";
        }
        if(m_GidType == MainActivity.GidType.zh_TW) {
            return "以後再說";
        }
        if(m_GidType == MainActivity.GidType.zh_HK) {
            return "以後再說";
        }
        if(m_GidType == MainActivity.GidType.ko_KR) {
            return "나중에";
        }
        if(m_GidType == MainActivity.GidType.vn_VN) {
            return "ngày sau đó";
        }
        if(m_GidType == MainActivity.GidType.en_AS) {
            return "Do it later";
        }
        return "以后再说";
    }

    @Override
    public boolean onFoundNewVersion(String url, String versionContent) {
        // result carries the user's choice; confirmed records that a button was pressed. The
        // dialog listeners set both on the UI thread, and the calling thread reads them.
        final VersionUpdate.OverlapedBoolean result = new VersionUpdate.OverlapedBoolean();
        final VersionUpdate.OverlapedBoolean confirmed = new VersionUpdate.OverlapedBoolean();
        new UIThreadSynter(mActivity).run(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity)
                        .setTitle(getUpdateTitle())
                        .setMessage(getVersonContent())
                        .setCancelable(false)
                        .setPositiveButton(getBeginUpdate(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.value = true;
                                        // result is set before confirmed, so once the loop sees
                                        // confirmed, the choice has already been written.
                                        confirmed.value = true;
                                    }
                                })
                        .setNegativeButton(getCancelUpdate(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.value = false;
                                        confirmed.value = true;
                                    }
                                })
                        .show();
            }
        });

        // Polls every 10 ms until a button is pressed. The caller must not be the UI thread,
        // because the button listeners run there.
        while (!confirmed.value) {
            SystemClock.sleep(10);
        }

        return result.value;
    }

    @Override
    public void onDownloadStart(String url, long size) {
        // Resets the counts for the new download before the view appears, so the first draw shows
        // zero progress against the new size.
        mBytesLoaded = 0;
        mBytesTotal = size;
        show();
    }

    @Override
    public void onDownloadProgress(String url, long current, long total) {
        mBytesLoaded = current;
        mBytesTotal = total;
        // postInvalidate can be called from any thread, so download threads can request a redraw
        // directly.
        postInvalidate();
    }

    @Override
    public void onDownloadComplete(String url, String localAPK) {
        // Marks the transfer as complete; with mWaitInstallAPK set, the next draw shows the green
        // install prompt in place of the progress text.
        mBytesLoaded = mBytesTotal;
        mWaitInstallAPK = localAPK;
        postInvalidate();
    }

    /**
     * Formats a byte count using binary (1024-based) unit suffixes.
     */
    private String sizeToStr(long size) {
        // Checks the largest unit first, so each size gets the biggest unit it reaches. Example:
        // 1536 gives "1K", and 3221225472 gives "3G"; values under 1024, including zero, print in
        // bytes.
        if (size >= 1099511627776L) {
            return size / 1099511627776L + "T";
        } else if (size >= 1073741824L) {
            return size / 1073741824L + "G";
        } else if (size >= 1048576L) {
            return size / 1048576L + "M";
        } else if (size >= 1024L) {
            return size / 1024L + "K";
        }else {
            return size + "B";
        }
    }
}
