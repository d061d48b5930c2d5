/*
 * Carries a DNS outcome (message, host, IP and ErrCode) and serves as the log record for successes
 * as well as failures; parse turns any exception into one.
 */
package com.mirito.base.component.httpdns;

/**
 * @Describe 定义YOkHttpDns的异常
 */

public class YOkhttpDnsException extends Exception {

    public enum ErrCode {
        unknown(-1),
        dns_success(0),
        dns_failed(1),
        dns_pre_failed(2);

        ErrCode(int code) {
            this.code = code;
        }

        public int code;
    }

    private String hostname;
    private String ip;
    private ErrCode code = ErrCode.dns_success;

    public YOkhttpDnsException(String msg, String hostname, String ip, ErrCode code) {
        super(msg);
        this.hostname = hostname;
        this.ip = ip;
        this.code = code;
    }

    public static YOkhttpDnsException parse(Exception e) {
        if (e instanceof YOkhttpDnsException) {
            return (YOkhttpDnsException) e;
        } else if (e != null) {
            // Other exceptions keep their message but get the unknown code; a null input gives
            // null.
            return new YOkhttpDnsException(e.getMessage(), null, null, ErrCode.unknown);
        } else {
            return null;
        }
    }

    @Override
    public String getMessage() {
        // For message "dnstype_1", host "a.com", a null ip and code dns_success this yields
        // "dnstype_1 hostname_a.com  ip_null code_0".
        return super.getMessage() + " hostname_" + hostname + "  ip_" + ip + " code_" + (code!= null?code.code:null);
    }

    public String getHostname() {
        return hostname;
    }

    public String getIp() {
        return ip;
    }

    public ErrCode getCode() {
        return code;
    }
}
