package com.gprinter;

import static com.gprinter.FakePrinter.ESC_QUERY;
import static com.gprinter.FakePrinter.TSC_QUERY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnFactoryManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        App.getInstance(app);
    }

    @After
    public void tearDown() {
        DeviceConnFactoryManager.closeAllPort();
    }

    private DeviceConnFactoryManager open(FakePrinter printer, int id) throws Exception {
        DeviceConnFactoryManager manager = new DeviceConnFactoryManager.Build().setId(id).setIp("127.0.0.1")
                .setPort(printer.port()).setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI).build();
        manager.openPort();
        CountDownLatch opened = new CountDownLatch(1);
        ThreadPool.getInstantiation().addTask(opened::countDown);
        assertTrue(opened.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            states.add(intent.getAction().equals("action_connect_state")
                    ? intent.getIntExtra("state", 0) + "@" + intent.getIntExtra("id", -1) : intent.getAction());
        }
        return states;
    }

    @Test
    public void probeLearnsTheCommandSetOrFails() throws Exception {
        FakePrinter esc = new FakePrinter(ESC_QUERY, 0x12);
        DeviceConnFactoryManager receipt = open(esc, 0);
        assertEquals(PrinterCommand.ESC, receipt.getCurrentPrinterCommand());
        assertTrue(receipt.getConnState());
        assertEquals("打印机正常", receipt.getStatus());
        assertArrayEquals(ESC_QUERY, esc.bytes());
        assertEquals(Constant.ConnectType.已连接.connectType, App.getInstance(null).connectType);

        FakePrinter tsc = new FakePrinter(TSC_QUERY, 0x04);
        DeviceConnFactoryManager label = open(tsc, 1);
        assertEquals(PrinterCommand.TSC, label.getCurrentPrinterCommand());
        assertEquals("打印机缺纸", label.getStatus());
        assertArrayEquals(FakePrinter.concat(ESC_QUERY, TSC_QUERY), tsc.bytes());

        DeviceConnFactoryManager silent = open(new FakePrinter(null, 0), 2);
        assertFalse(silent.getConnState());
        assertNull(silent.getStatus());
        assertEquals(Constant.ConnectType.连接失败.connectType, App.getInstance(null).connectType);
        assertEquals("[288@0, 1152@0, 288@1, 1152@1, 288@2, 576@2]", states().toString());
    }

    @Test
    public void statusRepliesAreKeptAndClosingEmptiesTheSlots() throws Exception {
        FakePrinter esc = new FakePrinter(ESC_QUERY, 0x12);
        DeviceConnFactoryManager manager = open(esc, 0);
        esc.send(0x24); // paper end and cover open: paper out comes first
        for (int i = 0; i < 100 && !"打印机缺纸".equals(manager.getStatus()); i++) Thread.sleep(10);
        assertEquals("打印机缺纸", manager.getStatus());
        FakePrinter tsc = new FakePrinter(TSC_QUERY, 0x40);
        DeviceConnFactoryManager label = open(tsc, 1);
        assertEquals("打印机开盖", label.getStatus());
        tsc.send(0x80);
        for (int i = 0; i < 100 && !"打印机出错".equals(label.getStatus()); i++) Thread.sleep(10);
        assertEquals("打印机出错", label.getStatus());

        // a printer that hangs up closes its port, which stays in its slot
        tsc.hangUp();
        for (int i = 0; i < 200 && shadowOf(app).getBroadcastIntents().size() < 7; i++) Thread.sleep(10);
        assertFalse(label.getConnState());
        assertSame(label, DeviceConnFactoryManager.getDeviceConnFactoryManagers()[1]);
        assertEquals("[288@0, 1152@0, action_query_printer_state, 288@1, 1152@1, action_query_printer_state, 144@1]",
                states().toString());

        DeviceConnFactoryManager.closeAllPort();
        assertNull(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0]);
        assertFalse(manager.getConnState());
        assertEquals(Constant.ConnectType.未连接.connectType, App.getInstance(null).connectType);
    }
}
