package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Builds a TSPL label job: one command line each, ended with CRLF, text in GB18030. A null enum or
 * bitmap leaves its command out.
 */
public class LabelCommand {

    private static final Charset GB18030 = Charset.forName("GB18030");

    private final Vector<Byte> command = new Vector<>();

    public enum FOOT {
        F2(0), F5(1);

        private final int value;

        FOOT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DENSITY {
        DENSITY0(0), DENSITY1(1), DENSITY2(2), DENSITY3(3), DENSITY4(4), DENSITY5(5), DENSITY6(6), DENSITY7(7),
        DENSITY8(8), DENSITY9(9), DENSITY10(10), DENSITY11(11), DENSITY12(12), DENSITY13(13), DENSITY14(14),
        DENSITY15(15);

        private final int value;

        DENSITY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DIRECTION {
        FORWARD(0), BACKWARD(1);

        private final int value;

        DIRECTION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MIRROR {
        NORMAL(0), MIRROR(1);

        private final int value;

        MIRROR(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FONTMUL {
        MUL_1(1), MUL_2(2), MUL_3(3), MUL_4(4), MUL_5(5), MUL_6(6), MUL_7(7), MUL_8(8), MUL_9(9), MUL_10(10);

        private final int value;

        FONTMUL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum READABEL {
        DISABLE(0), ENABLE(1);

        private final int value;

        READABEL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BITMAP_MODE {
        OVERWRITE(0), OR(1), XOR(2);

        private final int value;

        BITMAP_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CODEPAGE {
        PC437(437), PC850(850), PC852(852), PC860(860), PC863(863), PC865(865), WPC1250(1250), WPC1252(1252),
        WPC1253(1253), WPC1254(1254);

        private final int value;

        CODEPAGE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FONTTYPE {
        FONT_1("1"), FONT_2("2"), FONT_3("3"), FONT_4("4"), FONT_5("5"), FONT_6("6"), FONT_7("7"), FONT_8("8"),
        SIMPLIFIED_CHINESE("TSS24.BF2");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum BARCODETYPE {
        CODE128("128"), CODE128M("128M"), EAN128("EAN128"), ITF25("25"), ITF25C("25C"), CODE39("39"),
        CODE39C("39C"), CODE39S("39S"), CODE93("93"), EAN13("EAN13"), EAN13_2("EAN13+2"), EAN13_5("EAN13+5"),
        EAN8("EAN8"), EAN8_2("EAN8+2"), EAN8_5("EAN8+5"), CODABAR("CODA"), POST("POST"), UPCA("UPCA"),
        UPCA_2("UPCA+2"), UPCA_5("UPCA+5"), UPCE("UPCE"), UPCE_2("UPCE+2"), UPCE_5("UPCE+5"), CPOST("CPOST"),
        MSI("MSI"), MSIC("MSIC"), PLESSEY("PLESSEY"), ITF14("ITF14"), EAN14("EAN14");

        private final String value;

        BARCODETYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum EEC {
        LEVEL_L("L"), LEVEL_M("M"), LEVEL_Q("Q"), LEVEL_H("H");

        private final String value;

        EEC(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RESPONSE_MODE {
        ON("ON"), OFF("OFF"), BATCH("BATCH");

        private final String value;

        RESPONSE_MODE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private void addStrToCommand(String text) {
        for (byte b : text.getBytes(GB18030)) {
            command.add(b);
        }
    }

    private void addLine(String line) {
        addStrToCommand(line + "\r\n");
    }

    private void addSet(String name, EscCommand.ENABLE enable) {
        if (enable != null) {
            addLine("SET " + name + " " + (enable == EscCommand.ENABLE.ON ? "ON" : "OFF"));
        }
    }

    private void addBytes(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    public void clrCommand() {
        command.clear();
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    public void addSize(int width, int height) {
        addLine("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        addLine("GAP " + gap + " mm,0 mm");
    }

    public void addCashdrwer(FOOT m, int t1, int t2) {
        if (m != null) {
            addLine("CASHDRAWER " + m.getValue() + "," + t1 + "," + t2);
        }
    }

    public void addOffset(int offset) {
        addLine("OFFSET " + offset + " mm");
    }

    public void addDensity(DENSITY density) {
        if (density != null) {
            addLine("DENSITY " + density.getValue());
        }
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        if (direction != null && mirror != null) {
            addLine("DIRECTION " + direction.getValue() + "," + mirror.getValue());
        }
    }

    public void addReference(int x, int y) {
        addLine("REFERENCE " + x + "," + y);
    }

    public void addShif(int shift) {
        addLine("SHIFT " + shift);
    }

    public void addCls() {
        addLine("CLS");
    }

    public void addFeed(int dot) {
        addLine("FEED " + dot);
    }

    public void addBackFeed(int dot) {
        addLine("BACKFEED " + dot);
    }

    public void addFormFeed() {
        addLine("FORMFEED");
    }

    public void addHome() {
        addLine("HOME");
    }

    public void addPrint(int m) {
        addLine("PRINT " + m);
    }

    public void addPrint(int m, int n) {
        addLine("PRINT " + m + "," + n);
    }

    public void addCodePage(CODEPAGE page) {
        if (page != null) {
            addLine("CODEPAGE " + page.getValue());
        }
    }

    public void addSound(int level, int interval) {
        addLine("SOUND " + level + "," + interval);
    }

    public void addLimitFeed(int n) {
        addLine("LIMITFEED " + n + " mm");
    }

    public void addSelfTest() {
        addLine("SELFTEST");
    }

    public void addBar(int x, int y, int width, int height) {
        addLine("BAR " + x + "," + y + "," + width + "," + height);
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xscal, FONTMUL yscal, String text) {
        if (font != null && rotation != null && xscal != null && yscal != null && text != null) {
            addLine("TEXT " + x + "," + y + ",\"" + font.getValue() + "\"," + rotation.getValue() + ","
                    + xscal.getValue() + "," + yscal.getValue() + ",\"" + text + "\"");
        }
    }

    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation,
                             String content) {
        add1DBarcode(x, y, type, height, readable, rotation, 2, 2, content);
    }

    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation,
                             int narrow, int width, String content) {
        if (type != null && readable != null && rotation != null && content != null) {
            addLine("BARCODE " + x + "," + y + ",\"" + type.getValue() + "\"," + height + "," + readable.getValue()
                    + "," + rotation.getValue() + "," + narrow + "," + width + ",\"" + content + "\"");
        }
    }

    public void addBox(int x, int y, int xend, int yend, int thickness) {
        addLine("BOX " + x + "," + y + "," + xend + "," + yend + "," + thickness);
    }

    public void addErase(int x, int y, int xwidth, int yheight) {
        addLine("ERASE " + x + "," + y + "," + xwidth + "," + yheight);
    }

    public void addReverse(int x, int y, int xwidth, int yheight) {
        addLine("REVERSE " + x + "," + y + "," + xwidth + "," + yheight);
    }

    public void addQRCode(int x, int y, EEC level, int cellWidth, ROTATION rotation, String data) {
        if (level != null && rotation != null && data != null) {
            addLine("QRCODE " + x + "," + y + "," + level.getValue() + "," + cellWidth + ",A," + rotation.getValue()
                    + ",\"" + data + "\"");
        }
    }

    public void addQueryPrinterType() {
        addStrToCommand("~!T");
    }

    /**
     * ESC ! ?: the printer answers one status byte.
     */
    public void addQueryPrinterStatus() {
        addBytes(0x1B, 0x21, 0x3F);
    }

    public void addResetPrinter() {
        addBytes(0x1B, 0x21, 0x52);
    }

    public void addQueryPrinterLife() {
        addStrToCommand("~!@");
    }

    public void addQueryPrinterMemory() {
        addStrToCommand("~!A");
    }

    public void addQueryPrinterFile() {
        addStrToCommand("~!F");
    }

    public void addQueryPrinterCodePage() {
        addStrToCommand("~!I");
    }

    public void addPeel(EscCommand.ENABLE enable) {
        addSet("PEEL", enable);
    }

    public void addTear(EscCommand.ENABLE enable) {
        addSet("TEAR", enable);
    }

    public void addCutter(EscCommand.ENABLE enable) {
        addSet("CUTTER", enable);
    }

    public void addCutterBatch() {
        addLine("SET CUTTER BATCH");
    }

    public void addCutterPieces(short number) {
        addLine("SET CUTTER " + number);
    }

    public void addReprint(EscCommand.ENABLE enable) {
        addSet("REPRINT", enable);
    }

    public void addPrintKey(EscCommand.ENABLE enable) {
        addSet("PRINTKEY", enable);
    }

    public void addPartialCutter(EscCommand.ENABLE enable) {
        addSet("PARTIAL_CUTTER", enable);
    }

    public void addQueryPrinterStatus(RESPONSE_MODE mode) {
        if (mode != null) {
            addLine("SET RESPONSE " + mode.getValue());
        }
    }

    public void addUserCommand(String command) {
        if (command != null) {
            addStrToCommand(command);
        }
    }

    /**
     * Draws the bitmap nWidth dots wide (height in proportion), each pixel dark or light by a threshold.
     */
    public void addBitmap(int x, int y, BITMAP_MODE mode, int nWidth, Bitmap bitmap) {
        addBitmap(x, y, mode, nWidth, bitmap, false);
    }

    /**
     * Same as addBitmap, but spreads each pixel's grey error to its neighbours (Floyd-Steinberg).
     */
    public void addBitmapByMethod(int x, int y, BITMAP_MODE mode, int nWidth, Bitmap bitmap) {
        addBitmap(x, y, mode, nWidth, bitmap, true);
    }

    /**
     * Rotates the bitmap by rotation degrees and draws it at its own width.
     */
    public void addBitmap(int x, int y, int rotation, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        addBitmap(x, y, BITMAP_MODE.OVERWRITE, rotated.getWidth(), rotated, false);
    }

    private void addBitmap(int x, int y, BITMAP_MODE mode, int nWidth, Bitmap bitmap, boolean diffuse) {
        if (bitmap == null || mode == null || nWidth <= 0) {
            return;
        }
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * nWidth / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nWidth, height, true);
        int[] pixels = new int[nWidth * height];
        scaled.getPixels(pixels, 0, nWidth, 0, 0, nWidth, height);
        float[] grey = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // A transparent pixel prints as paper (white).
            float alpha = Color.alpha(pixel) / 255f;
            float value = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000f;
            grey[i] = value * alpha + 255 * (1 - alpha);
        }
        int widthBytes = (nWidth + 7) / 8;
        byte[] rows = new byte[widthBytes * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < nWidth; col++) {
                int i = row * nWidth + col;
                boolean dark = grey[i] < 128;
                if (!dark) {
                    // A set bit leaves the dot blank; a dark pixel stays 0 and is printed.
                    rows[row * widthBytes + col / 8] |= (byte) (0x80 >> (col % 8));
                }
                if (diffuse) {
                    float error = grey[i] - (dark ? 0 : 255);
                    if (col + 1 < nWidth) grey[i + 1] += error * 7 / 16;
                    if (row + 1 < height) {
                        if (col > 0) grey[i + nWidth - 1] += error * 3 / 16;
                        grey[i + nWidth] += error * 5 / 16;
                        if (col + 1 < nWidth) grey[i + nWidth + 1] += error / 16;
                    }
                }
            }
            // Bits past the image's right edge are left blank.
            for (int col = nWidth; col < widthBytes * 8; col++) {
                rows[row * widthBytes + col / 8] |= (byte) (0x80 >> (col % 8));
            }
        }
        addStrToCommand("BITMAP " + x + "," + y + "," + widthBytes + "," + height + "," + mode.getValue() + ",");
        for (byte r : rows) {
            command.add(r);
        }
        addStrToCommand("\r\n");
    }
}
