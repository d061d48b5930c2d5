/*
 * Supplies a UaConfig object through a single getter.
 */
package com.mirito.network;

import com.mirito.network.model.UaConfig;

public interface IUaConfig {
    UaConfig getConfig();
}
