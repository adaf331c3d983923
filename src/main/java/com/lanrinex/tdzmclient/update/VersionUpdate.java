/*
 * Fetches a JSON version file and compares its versionCode with the installed package's. If it is
 * newer and the listener accepts, the apk is streamed to the app's external files folder, with
 * start, each chunk and completion reported to the listener. All of this runs on a thread started
 * by check, and any exception ends the run with a log entry. installAPK hands a downloaded file to
 * the system installer.
 */
package com.lanrinex.tdzmclient.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Checks the version file {"versionCode": n, "url": "<apk url>", "content": "<text>"} and, when n is
 * newer than the installed version and the listener agrees, downloads the apk into the app's
 * external files folder.
 */
public class VersionUpdate {
    private static final String TAG = "VersionUpdate";

    /**
     * A flag written on the UI thread and polled by another.
     */
    public static class OverlapedBoolean {
        public volatile boolean value;
    }

    private Context mContext;
    private VersionUpdateListener mListener;

    public VersionUpdate(Context context, VersionUpdateListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Runs the check on its own thread, since the listener may wait for the UI thread.
     */
    public void check(final String versionUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    update(versionUrl);
                } catch (Exception e) {
                    Log.e(TAG, "version update failed: " + versionUrl, e);
                }
            }
        }).start();
    }

    private void update(String versionUrl) throws Exception {
        JSONObject version;
        InputStream in = new URL(versionUrl).openStream();
        try {
            // The \\A delimiter makes next() return the whole body as one token; an empty body
            // throws, and the check ends in its catch.
            version = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
        int installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        String url = version.getString("url");
        // Short-circuits: with versionCode 1 against installed 1 the listener is never asked; with
        // 2 against 1 it is, and a false answer stops here. Missing content becomes an empty
        // string.
        if (version.getInt("versionCode") <= installed || !mListener.onFoundNewVersion(url, version.optString("content"))) {
            return;
        }

        // Named after the URL's last segment, so .../game.apk becomes game.apk; an existing file
        // of that name is overwritten.
        File apk = new File(mContext.getExternalFilesDir(null), Uri.parse(url).getLastPathSegment());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // -1 when the server sends no length; passed on unchanged.
            long length = connection.getContentLengthLong();
            mListener.onDownloadStart(url, length);
            in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                long loaded = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    mListener.onDownloadProgress(url, loaded, length);
                }
            } finally {
                // Both streams close whether or not the copy fails; an exception skips
                // onDownloadComplete.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        mListener.onDownloadComplete(url, apk.getPath());
    }

    public static void installAPK(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
