/*
 * Callback given the chosen SystemApiModel when the service address switches.
 */
package com.mirito.component.developmode.config;

import com.mirito.component.developmode.config.model.SystemApiModel;

public interface OnSystemApiSwitchListener {

    /**
     * 系统服务地址切换
     */
    void onSwitch(SystemApiModel model);

}
