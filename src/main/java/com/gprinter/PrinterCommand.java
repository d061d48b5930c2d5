/*
 * Names the two printer command sets, ESC and TSC, that print jobs check against.
 */
package com.gprinter;

public enum PrinterCommand {
    ESC,TSC
}
