package com.gprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.gprinter.data.PrintBean;

import java.util.Vector;

/**
 * The sample jobs of the printer screen: a 60 x 40 mm box label and a receipt.
 */
public class PrintSplitUtil {

    /** 60 mm at 8 dots a millimetre (203 dpi). */
    private static final int LABEL_WIDTH = 480;
    private static final int LABEL_HEIGHT = 320;
    private static final int LINE_TEXT_SIZE = 28;

    /**
     * One label for box getBoxCode() of getTotalboxCode(), drawn as a single bitmap.
     */
    public static Vector<Byte> getPrintBitmapLab(Context context, PrintBean printBean) {
        Bitmap bitmap = Bitmap.createBitmap(LABEL_WIDTH, LABEL_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(printBean.getTextSize());
        paint.setFakeBoldText(printBean.isBold());
        float y = 10 + printBean.getTextSize();
        canvas.drawText(printBean.getBatchTaskName(), 10, y, paint);
        paint.setTextSize(LINE_TEXT_SIZE);
        paint.setFakeBoldText(false);
        String[] lines = {"单号：" + printBean.getOrderNoteno(), "店铺：" + printBean.getShopName(),
                "人员：" + printBean.getUserName(), "箱号：" + printBean.getBoxCode() + "/" + printBean.getTotalboxCode()};
        for (String line : lines) {
            y += LINE_TEXT_SIZE + 20;
            canvas.drawText(line, 10, y, paint);
        }

        LabelCommand tsc = new LabelCommand();
        tsc.addSize(60, 40);
        tsc.addGap(2);
        tsc.addCls();
        tsc.addBitmap(0, 0, LabelCommand.BITMAP_MODE.OVERWRITE, LABEL_WIDTH, bitmap);
        tsc.addPrint(1);
        return tsc.getCommand();
    }

    /**
     * A fixed test receipt: centred double-size title, a few lines, a CODE128 barcode with its text
     * below, then paper fed out.
     */
    public static Vector<Byte> getPrintESC() {
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addText("测试打印");
        esc.addPrintAndLineFeed();
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText("打印机连接正常");
        esc.addPrintAndLineFeed();
        esc.addText("--------------------------------");
        esc.addPrintAndLineFeed();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        esc.addSetBarcodeWidth((byte) 2);
        esc.addSetBarcodeHeight((byte) 60);
        esc.addCODE128("1234567890");
        esc.addPrintAndLineFeed();
        esc.addPrintAndFeedLines((byte) 4);
        return esc.getCommand();
    }
}
