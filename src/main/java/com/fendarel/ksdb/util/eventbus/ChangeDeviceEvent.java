/*
 * Immutable event posted when the user switches device, carrying the new title, control count and
 * device type. All three are set once in the constructor and only read afterwards.
 */
package com.fendarel.ksdb.util.eventbus;

/**
 * 切换设备：标题、控制数量（1单控 2双控）、设备类型
 */
public class ChangeDeviceEvent {
    private String title;
    private int controlNumber;
    private int devicesType;

    public ChangeDeviceEvent(String title, int controlNumber, int devicesType) {
        this.title = title;
        this.controlNumber = controlNumber;
        this.devicesType = devicesType;
    }

    public String getTitle() {
        return title;
    }

    public int getControlNumber() {
        return controlNumber;
    }

    public int getDevicesType() {
        return devicesType;
    }
}
