/*
 * Carries one EventBus event: an int kind and up to two untyped values; values not passed to a
 * constructor stay null.
 */
package com.bokecc;

/**
 * EventBus 事件：kind 为事件类型，first/second 为附带的数据
 */
public class Payload {

    public int kind;
    public Object first;
    public Object second;

    public Payload(int kind) {
        this.kind = kind;
    }

    public Payload(int kind, Object first) {
        this.kind = kind;
        this.first = first;
    }

    public Payload(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
