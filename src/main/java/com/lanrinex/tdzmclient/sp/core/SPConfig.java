/*
 * Factory that always returns a new MDKServiceProvider as the ServiceProvider.
 */
package com.lanrinex.tdzmclient.sp.core;

import com.lanrinex.tdzmclient.sp.MDK.MDKServiceProvider;

public class SPConfig {
    public static ServiceProvider getServiceProviderInstance() {
        return new MDKServiceProvider();
    }
}
