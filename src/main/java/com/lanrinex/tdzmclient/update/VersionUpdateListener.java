package com.lanrinex.tdzmclient.update;

/**
 * Callbacks of the version update, called on its own thread.
 */
public interface VersionUpdateListener {
    /**
     * Answers whether to download the new version; it may wait for the player.
     */
    boolean onFoundNewVersion(String url, String versionContent);

    /**
     * size is the response's content length, or -1 when the server sends none.
     */
    void onDownloadStart(String url, long size);

    void onDownloadProgress(String url, long current, long total);

    void onDownloadComplete(String url, String localAPK);
}
