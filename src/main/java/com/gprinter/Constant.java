package com.gprinter;

/**
 * Printer connection states as JavaScript reads them (getConnectType, getPrinterInfo).
 */
public class Constant {

    public enum ConnectType {
        未连接(0), 连接中(1), 已连接(2), 连接失败(3);

        public int connectType;

        ConnectType(int connectType) {
            this.connectType = connectType;
        }
    }
}
