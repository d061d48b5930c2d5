package com.alsalio;

/**
 * The host's colours and backgrounds for the title bar; 0 keeps the built-in one.
 */
public class ThemeConfig {
    public int color_res_titlebar_title;
    public int color_res_titlebar_right_text;
    public int res_titlebar_right_bg;
    public int res_titlebar_bg;
}
