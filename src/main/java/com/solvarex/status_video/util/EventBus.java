/*
 * One Otto bus is created for the whole app and handed out through the static getter.
 */
package com.solvarex.status_video.util;

import com.squareup.otto.Bus;

public class EventBus {

    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }
}
