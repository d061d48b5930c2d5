/*
 * Serializable push payload; whether url or alertMsg applies depends on type.
 */
package com.zenderix.ejpscancode.common.rsbean;

import java.io.Serializable;

/**
 * 推送通知：type 10 链接（url），11 文字（alertMsg）
 */
public class JpushVo implements Serializable {
    public int type;
    public String url;
    public String alertMsg;
}
