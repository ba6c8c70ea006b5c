/*
 * Generic wrapper for EventBus posts; the no-argument constructor leaves code 0 and data null
 * until the setters fill them.
 */
package com.fendarel.ksdb.util.eventbus;

/**
 * EventBus 事件：code 区分事件，data 为内容
 */
public class EventBusEvent<T> {
    private int code;
    private T data;

    public EventBusEvent() {
    }

    public EventBusEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
