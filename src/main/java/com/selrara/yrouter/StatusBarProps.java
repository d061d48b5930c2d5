/*
 * Serializable holder for a status bar color string and dark and light mode flags, with a toString
 * that prints all three.
 */
package com.selrara.yrouter;

import java.io.Serializable;

public class StatusBarProps implements Serializable{
    public String statusBarColor;
    public boolean isDarkMode;
    public boolean isLightMode;

    @Override
    public String toString() {
        return "StatusBarProps{" +
                "statusBarColor='" + statusBarColor + '\'' +
                ", isDarkMode=" + isDarkMode +
                ", isLightMode=" + isLightMode +
                '}';
    }
}
