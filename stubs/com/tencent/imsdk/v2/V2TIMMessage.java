// Stands in for the IM service's client SDK: a message; here only custom messages exist.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    private final V2TIMCustomElem customElem;

    V2TIMMessage(V2TIMCustomElem customElem) {
        this.customElem = customElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }
}
