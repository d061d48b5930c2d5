/*
 * Error type that carries an ErrCode, taking its message either from the caller or from that
 * code's description.
 */
package com.alsalio.callback;

public class ALSALIOException extends Throwable {
    /**
     * The code is stored but nothing shown reads it.
     */
    private ErrCode code;

    public ALSALIOException(String message, ErrCode code) {
        super(message);
        this.code = code;

    }

    /**
     * Because it extends Throwable directly, catch (Exception) blocks do not catch it.
     */
    public ALSALIOException(ErrCode code) {
        // A null code gives an empty message instead of failing on code.desc.
        super(code != null ? code.desc : "");
        this.code = code;
    }

    public enum ErrCode {
        unKnown(-1, "未知错误"),

        serverErr(-2, "网络错误"),

        serverExp(-3, "网络异常"),

        imErr(-4, "im异常"),
        noChat(1, "聊天不存在");


        public int code;
        public String desc;

        ErrCode(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }
    }


}
