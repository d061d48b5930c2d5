/*
 * Plain holder pairing a String of data with an int row.
 */
package com.gprinter;

public class PrinterSplitInfo {
    public String data;
    public int dataRow;
}
