/*
 * Adds a generic data payload to the response envelope. toString prints the payload first, then
 * the base fields.
 */
package com.mirito.deviceid2.lib.bean.base;

public class RSBaseData<T>  extends RSBase {

    /**
     * data : {"deviceId":"7cb9eecb-52bd-4739-9cd1-55adff10e01d"}
     */

    public T data;

    @Override
    public String toString() {
        return "RSBaseData{" +
                "data=" + data +
                "} " + super.toString();
    }
}
