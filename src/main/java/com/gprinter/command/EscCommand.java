package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Builds an ESC/POS receipt job byte by byte. A null enum leaves its command out.
 */
public class EscCommand {

    private static final Charset GB18030 = Charset.forName("GB18030");

    private final Vector<Byte> command = new Vector<>();

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);

        private final byte value;

        JUSTIFICATION(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum FONT {
        FONTA(0), FONTB(1);

        private final byte value;

        FONT(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum ENABLE {
        OFF(0), ON(1);

        private final byte value;

        ENABLE(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum WIDTH_ZOOM {
        MUL_1(0x00), MUL_2(0x10), MUL_3(0x20), MUL_4(0x30), MUL_5(0x40), MUL_6(0x50), MUL_7(0x60), MUL_8(0x70);

        private final byte value;

        WIDTH_ZOOM(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum HEIGHT_ZOOM {
        MUL_1(0), MUL_2(1), MUL_3(2), MUL_4(3), MUL_5(4), MUL_6(5), MUL_7(6), MUL_8(7);

        private final byte value;

        HEIGHT_ZOOM(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum HRI_POSITION {
        NO_PRINT(0), ABOVE(1), BELOW(2), ABOVE_AND_BELOW(3);

        private final byte value;

        HRI_POSITION(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    public void addPrintAndFeedLines(byte n) {
        add(0x1B, 0x64, n);
    }

    public void addSelectJustification(JUSTIFICATION justification) {
        if (justification != null) {
            add(0x1B, 0x61, justification.getValue());
        }
    }

    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth,
                                    ENABLE underline) {
        if (font == null || emphasized == null || doubleHeight == null || doubleWidth == null || underline == null) {
            return;
        }
        int n = font.getValue() | emphasized.getValue() << 3 | doubleHeight.getValue() << 4
                | doubleWidth.getValue() << 5 | underline.getValue() << 7;
        add(0x1B, 0x21, n);
    }

    public void addText(String text) {
        if (text != null) {
            add(text.getBytes(GB18030));
        }
    }

    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        if (width != null && height != null) {
            add(0x1D, 0x21, width.getValue() | height.getValue());
        }
    }

    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        if (position != null) {
            add(0x1D, 0x48, position.getValue());
        }
    }

    public void addSetBarcodeWidth(byte width) {
        add(0x1D, 0x77, width);
    }

    public void addSetBarcodeHeight(byte height) {
        add(0x1D, 0x68, height);
    }

    /**
     * CODE128 in format B: data that does not start with a code set ({A, {B or {C) gets "{B" in front.
     */
    public void addCODE128(String content) {
        if (content == null) {
            return;
        }
        if (!content.startsWith("{A") && !content.startsWith("{B") && !content.startsWith("{C")) {
            content = "{B" + content;
        }
        byte[] data = content.getBytes(GB18030);
        add(0x1D, 0x6B, 73, data.length);
        add(data);
    }

    public void addSetHorAndVerMotionUnits(byte x, byte y) {
        add(0x1D, 0x50, x, y);
    }

    public void addSetAbsolutePrintPosition(short n) {
        add(0x1B, 0x24, n & 0xFF, (n >> 8) & 0xFF);
    }

    /**
     * DLE EOT 2: the printer answers one byte with its offline causes.
     */
    public void addQueryPrinterStatus() {
        add(0x10, 0x04, 0x02);
    }
}
