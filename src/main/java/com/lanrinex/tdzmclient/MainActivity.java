/*
 * Creates the service provider that SPConfig supplies and binds it to this activity under the id
 * "MDK". It then starts a background version check whose URL is the manifest meta-data entry
 * update_url, and onDestroy releases the provider. The update view serves as the check's listener
 * and is told the region before the check starts.
 */
package com.lanrinex.tdzmclient;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lanrinex.tdzmclient.sp.core.SPConfig;
import com.lanrinex.tdzmclient.sp.core.ServiceProvider;
import com.lanrinex.tdzmclient.update.VersionUpdate;
import com.lanrinex.tdzmclient.update.VersionUpdateView;

/**
 * The activity that hosts the game engine. The game reaches Java through m_ServiceProvider's
 * handleGameMessage.
 */
public class MainActivity extends Activity {
    // In the order of the game's numbering: CM_INIT_GID_TYPE sends the ordinal.
    public enum GidType { zh_CN, zh_TW, zh_HK, ko_KR, vn_VN, en_AS }

    /**
     * Set in onCreate to the newest instance; onDestroy does not clear it.
     */
    public static MainActivity singleton;

    public GidType m_GidType = GidType.zh_CN;
    public ServiceProvider m_ServiceProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleton = this;

        m_ServiceProvider = SPConfig.getServiceProviderInstance();
        m_ServiceProvider.initialize("MDK", this);

        VersionUpdateView updateView = new VersionUpdateView(this);
        updateView.setGidType(m_GidType);
        try {
            // Reads the URL from the application's own meta-data; if the package lookup throws, no
            // check starts and only a log entry remains.
            String updateUrl = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("update_url");
            new VersionUpdate(this, updateView).check(updateUrl);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MainActivity", "no update_url", e);
        }
    }

    @Override
    protected void onDestroy() {
        m_ServiceProvider.uninitialize();
        super.onDestroy();
    }
}
