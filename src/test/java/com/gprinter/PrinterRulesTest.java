package com.gprinter;

import static com.gprinter.FakePrinter.ESC_QUERY;
import static com.gprinter.FakePrinter.TSC_QUERY;
import static com.gprinter.FakePrinter.concat;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.react.bridge.ReactApplicationContext;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.LabelCommand;
import com.gprinter.command.LabelCommand.ROTATION;
import com.reactlibrary.print.YjpComPrintModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Closes every port after each test so the static manager table carries no open ports into
        // the next one.
        DeviceConnFactoryManager.closeAllPort();
    }

    /** Opens a Wi-Fi port to printer and waits for the open to end. */
    private DeviceConnFactoryManager open(FakePrinter printer, int id) throws Exception {
        // Sets up the App singleton with the test application first, because connectType() later
        // reads it through getInstance(null).
        App.getInstance(app);
        DeviceConnFactoryManager manager = new DeviceConnFactoryManager.Build().setId(id).setIp("127.0.0.1")
                .setPort(printer.port()).setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI).build();
        manager.openPort();
        // openPort works in the background, so the state checks that follow only hold after
        // FakePrinter.settle returns.
        FakePrinter.settle();
        return manager;
    }

    private String broadcasts() {
        List<String> sent = new ArrayList<>();
        // Iterates a copy of the shadow's broadcast list, since port threads may still be sending
        // while this loop runs.
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            // Intents with a state extra are written as state@id and the rest as action@id, with
            // -1 when no id was put, so a whole run compares as one string.
            sent.add(intent.hasExtra("state") ? intent.getIntExtra("state", 0) + "@" + intent.getIntExtra("id", -1)
                    : intent.getAction() + "@" + intent.getIntExtra("id", -1));
        }
        return sent.toString();
    }

    private static int connectType() {
        return App.getInstance(null).connectType;
    }

    @Test
    public void probeLearnsTheCommandSetStatusBitsAreReadAndAHangUpCloses() throws Exception {
        FakePrinter esc = new FakePrinter(null, null, ESC_QUERY, 0x12);
        DeviceConnFactoryManager receipt = open(esc, 0);
        // The fake answers only the ESC query, so the probe settles on ESC, and status byte 0x12
        // is expected to read as the normal status text.
        assertEquals(PrinterCommand.ESC, receipt.getCurrentPrinterCommand());
        assertEquals("打印机正常", receipt.getStatus());
        assertEquals(Constant.ConnectType.已连接.connectType, connectType());
        esc.send(0x24); // paper end and cover open: paper out is told
        // Waits for the three broadcasts that the first open and this status change should have
        // sent.
        awaitBroadcasts(3);

        FakePrinter tsc = new FakePrinter(null, null, TSC_QUERY, 0x40);
        DeviceConnFactoryManager label = open(tsc, 1);
        assertEquals(PrinterCommand.TSC, label.getCurrentPrinterCommand());
        assertEquals("打印机开盖", label.getStatus());
        // The label printer saw the ESC query before the TSC one, so the probe tries ESC first and
        // falls back to TSC.
        assertArrayEquals(concat(ESC_QUERY, TSC_QUERY), tsc.bytes());
        // By now the receipt port has read 0x24 and changed its status text.
        assertEquals("打印机缺纸", receipt.getStatus());
        tsc.send(0x80);
        awaitBroadcasts(6);

        // A fake that answers no query leaves the port unconnected with no status, and the
        // app-wide connect type becomes 连接失败.
        DeviceConnFactoryManager silent = open(new FakePrinter(null, null, null, 0), 2);
        assertFalse(silent.getConnState());
        assertNull(silent.getStatus());
        assertEquals(Constant.ConnectType.连接失败.connectType, connectType());
        // The 0x80 byte sent earlier has changed the label status text.
        assertEquals("打印机出错", label.getStatus());

        tsc.out.close(); // switched off
        awaitBroadcasts(9);
        assertFalse(label.getConnState());
        // The hang-up disconnects the manager but leaves the same object in slot 1 of the static
        // table.
        assertSame(label, DeviceConnFactoryManager.getDeviceConnFactoryManagers()[1]);
        // Nine broadcasts: three for each successful open (receipt at id 0, label at id 1), two
        // for the failed open at id 2, and one at id 1 for the hang-up.
        assertEquals("[288@0, 1152@0, action_query_printer_state@0, 288@1, 1152@1, action_query_printer_state@1, "
                + "288@2, 576@2, 144@1]", broadcasts());
        assertEquals(Constant.ConnectType.未连接.connectType, connectType());
        // closeAllPort empties the table slots and disconnects managers still connected, such as
        // the receipt one.
        DeviceConnFactoryManager.closeAllPort();
        assertNull(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0]);
        assertFalse(receipt.getConnState());
    }

    private void awaitBroadcasts(int count) throws InterruptedException {
        // Polls every 10 ms for up to 200 tries, about two seconds, and returns without failing,
        // so the assertion that follows reports any shortfall.
        for (int i = 0; i < 200 && shadowOf(app).getBroadcastIntents().size() < count; i++) Thread.sleep(10);
    }

    @Test
    public void jsValuesFindTheEnumsByTheirValueType() {
        YjpComPrintModule module = new YjpComPrintModule(new ReactApplicationContext(app));
        // Each lookup matches the JS value against the constant's own value of that type: byte
        // 0x10 finds MUL_2, int 850 finds PC850, and the string finds EAN13.
        assertEquals(EscCommand.WIDTH_ZOOM.MUL_2, module.byteToEnum(EscCommand.WIDTH_ZOOM.class, (byte) 0x10));
        assertEquals(LabelCommand.CODEPAGE.PC850, module.intToEnum(LabelCommand.CODEPAGE.class, 850));
        assertEquals(LabelCommand.BARCODETYPE.EAN13, module.stringToEnum(LabelCommand.BARCODETYPE.class, "EAN13"));
        // Values with no matching constant give null rather than throwing.
        assertNull(module.byteToEnum(EscCommand.JUSTIFICATION.class, (byte) 3));
        assertNull(module.intToEnum(LabelCommand.DENSITY.class, 16));
    }

    @Test
    public void receiptBytesAndNullsAddNothing() {
        EscCommand esc = new EscCommand();
        // In the ESC/POS ESC ! parameter, font B, emphasis, double width and underline are bits
        // 0x01, 0x08, 0x20 and 0x80, which sum to the expected 0xA9.
        esc.addSelectPrintModes(FONT.FONTB, ENABLE.ON, ENABLE.OFF, ENABLE.ON, ENABLE.ON);
        // GS ! takes width in the high nibble and height in the low one, so MUL_3 by MUL_2 gives
        // 0x20 | 0x01 = 0x21.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_2);
        // Data without a leading code set gets {B, so A1 goes out with length 4 as {, B, A, 1,
        // while {C12 already names set C and is sent unchanged.
        esc.addCODE128("A1");
        esc.addCODE128("{C12");
        // The position is sent low byte first: 300 = 0x012C gives 0x2C, then 0x01.
        esc.addSetAbsolutePrintPosition((short) 300);
        // A null option makes the whole call add nothing, as does the null justification, so the
        // expected bytes end at the position command.
        esc.addSelectPrintModes(FONT.FONTA, null, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
        esc.addSelectJustification(null);
        assertArrayEquals(new byte[]{0x1B, 0x21, (byte) 0xA9, 0x1D, 0x21, 0x21, 0x1D, 0x6B, 73, 4, '{', 'B', 'A', '1',
                0x1D, 0x6B, 73, 4, '{', 'C', '1', '2', 0x1B, 0x24, 0x2C, 0x01}, concat(esc.getCommand()));

        LabelCommand tsc = new LabelCommand();
        tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.MIRROR);
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 10, 20);
        tsc.addPeel(ENABLE.ON);
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.BATCH);
        // Every call from here passes null for a setting, a barcode type or a bitmap and adds
        // nothing, so the text holds only the four commands above.
        tsc.addDensity(null);
        tsc.addTear(null);
        tsc.add1DBarcode(0, 0, null, 50, LabelCommand.READABEL.ENABLE, ROTATION.ROTATION_0, "1");
        tsc.addBitmap(0, 0, LabelCommand.BITMAP_MODE.OVERWRITE, 8, null);
        tsc.addBitmap(0, 0, 90, null);
        assertEquals("DIRECTION 1,1\r\nCASHDRAWER 1,10,20\r\nSET PEEL ON\r\nSET RESPONSE BATCH\r\n",
                new String(concat(tsc.getCommand()), StandardCharsets.US_ASCII));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapRowsPrintDarkPixelsAsZeroBits() {
        // A white image 10 pixels wide and 2 rows high: row 0 has pixels 0 to 2 black and row 1
        // has pixel 9 black.
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 3; x++) bitmap.setPixel(x, 0, Color.BLACK);
        bitmap.setPixel(9, 1, Color.BLACK);
        LabelCommand tsc = new LabelCommand();
        tsc.addBitmap(5, 6, LabelCommand.BITMAP_MODE.XOR, 10, bitmap);
        // Ten dots pack into 2 bytes per row over 2 rows, XOR shows as mode 2, and dark pixels are
        // 0 bits with the 6 padding bits left at 1: row 0 is 00011111 11111111, row 1 is 11111111
        // 10111111.
        assertArrayEquals(concat("BITMAP 5,6,2,2,2,", new byte[]{0x1F, (byte) 0xFF, (byte) 0xFF, (byte) 0xBF}, "\r\n"),
                concat(tsc.getCommand()));

        // Clears the previous command so that only the rotated bitmap is checked.
        tsc.clrCommand();
        tsc.addBitmap(0, 0, 90, bitmap); // a quarter turn: 2 dots wide, 10 high
        // After the turn each row is 2 dots and fits in 1 byte, there are 10 rows, and this
        // overload writes 0 in the mode field.
        assertTrue(new String(concat(tsc.getCommand()), StandardCharsets.ISO_8859_1).startsWith("BITMAP 0,0,1,10,0,"));
    }
}
