/*
 * Stand-in for the game engine's side of ServiceProvider (the Mono runtime and its native library,
 * which are not rebuilt): a Robolectric shadow, named in robolectric.properties, that records each
 * message Java sends to the game as "<id> <data>".
 */
package com.lanrinex.tdzmclient.engine;

import com.lanrinex.tdzmclient.sp.core.ServiceProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(ServiceProvider.class)
public class ShadowServiceProvider {
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    public static void sendGameMessage(ServiceProvider sp, int msg, String utf8_data) {
        sent.add(msg + " " + utf8_data);
    }
}
