/*
 * Callback that receives a ViewGroup to use as a custom parent container.
 */
package com.mirito.component.developmode.config;

import android.view.ViewGroup;

public interface CustomRootListener {
    /**
     * 自定义父容器
     */
    void onCustomRoot(ViewGroup parent);
}
