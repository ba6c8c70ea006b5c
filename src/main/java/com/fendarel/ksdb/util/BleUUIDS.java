/*
 * Fixed UUIDs for the massager's GATT service and its two characteristics, kept as constants so
 * writers and notification readers use identical values.
 */
package com.fendarel.ksdb.util;

import java.util.UUID;

/**
 * 按摩器（IM/FM）的服务与特征值，与 MyBleService 所用相同：SM_CHARACTERS[0] 写，[1] 通知。
 */
public class BleUUIDS {
    public static final UUID SM_PRIMARY_SERVICE = UUID.fromString("0000feea-0000-1000-8000-00805f9b33fb");
    public static final UUID[] SM_CHARACTERS = new UUID[]{
            UUID.fromString("d44bc439-abfd-45a2-b575-925416129800"),
            UUID.fromString("d44bc439-abfd-45a2-b575-925416129801")
    };
}
