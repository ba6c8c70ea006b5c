/*
 * Thin static wrappers over the default EventBus instance.
 */
package com.fendarel.ksdb.util.eventbus;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unRegister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void sendEvent(EventBusEvent event) {
        EventBus.getDefault().post(event);
    }

    public static void sendStickyEvent(EventBusEvent event) {
        // The bus keeps only the latest sticky event per class, so a sticky EventBusEvent replaces
        // any earlier one whatever its code.
        EventBus.getDefault().postSticky(event);
    }
}
