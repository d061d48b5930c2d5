package com.selrara.util;

/**
 * YStorage keys shared by YUtil (which saves them) and the screens (which apply them).
 */
public class Constants {
    public static final String KEY_LAUNCH_IMAGE_NAME = "launch_image_name";
    public static final String KEY_STATUS_BAR_COLOR = "status_bar_color";
    public static final String KEY_IS_DARK_MODE = "is_dark_mode";
    public static final String KEY_IS_LIGHT_MODE = "is_light_mode";
    public static final String KEY_IS_LANDSCAPE_MODE = "is_landscape_mode";
}
