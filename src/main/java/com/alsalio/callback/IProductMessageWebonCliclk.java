/*
 * Click callback that passes the host a URL string from a text message.
 */
package com.alsalio.callback;

public interface IProductMessageWebonCliclk {
    void txtMsgOnclick(String url);
}
