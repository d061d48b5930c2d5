/*
 * Receives a gateway address string together with a multi-valued header map.
 */
package com.mirito.network;

import java.util.List;
import java.util.Map;

public interface IGatewayAddress {
    void onGatewayAddress(String gatewayAddress, Map<String, List<String>> mHeader);
}
