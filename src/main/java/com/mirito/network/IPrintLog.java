/*
 * Logging hook with separate callbacks for request parameters, results and exceptions.
 */
package com.mirito.network;

public interface IPrintLog {
    void onPrintParam(Object param);
    void onPrintResult(Object result);
    void onPrintException(Exception e);
}
