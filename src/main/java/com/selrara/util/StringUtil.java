/*
 * Static helpers that turn numbers, dates and raw strings into display text, plus a few Android
 * conveniences (resource strings, screen size, coloured spans, PNG bytes). IsNull is the shared
 * emptiness test, and many methods return their input, "" or null when it reports a blank or
 * literal "null" string. Number display uses DecimalFormat patterns with HALF_UP rounding, and
 * getMaxTwoDecimalPlaces picks between getSingleNumber and getDoubleNumber. The arithmetic helpers
 * pass doubles through their decimal string form into BigDecimal. The date reshapers split text on
 * spaces, dashes and colons and return the input unchanged when a part is missing.
 */
package com.selrara.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {


    /**
     * Grouping formatter held as static state and used by getMoneyDisplay, e.g. 1234567 becomes
     * "1,234,567".
     */
    private static DecimalFormat sDecimalFormat = new DecimalFormat("#,###");

    /**
     * 左右去除指定字符
     *
     * @param str:     需处理的字符串
     * @param pattern: 需移除的符号
     * @return: 移除后的字符串
     */
    public static String sideTrim(String str, String pattern) {
        // Null or empty input or pattern comes back as it was, so the method never throws on
        // these.
        if (str == null || str.length() == 0 || pattern == null || pattern.length() == 0) {
            return str;
        }
        // Each character of pattern goes into a regex character class as it is, so characters with
        // class meaning, such as ']', '\\' or a leading '^', act as regex syntax; the possessive
        // "*+" always matches, possibly zero characters.
        String regular = "[" + pattern + "]*+";
        Pattern regulars = Pattern.compile(regular,
                Pattern.CASE_INSENSITIVE);
        // Trailing characters are removed by reversing the text and stripping its head, e.g.
        // "--ab-" with "-" reverses to "-ba--", loses one "-", and reverses back to "--ab"; the
        // second match below then strips the leading "--" to give "ab".
        StringBuffer strBuffer = new StringBuffer(str).reverse();
        Matcher matcher = regulars.matcher(strBuffer);
        if (matcher.lookingAt()) {
            int end = matcher.end();
            str = strBuffer.substring(end);
            str = new StringBuffer(str).reverse().toString();
        }
        matcher = regulars.matcher(str);
        if (matcher.lookingAt()) {
            int end = matcher.end();
            str = str.substring(end);
        }
        return str;
    }

    public static long zoneToLong(String zoneTime) {
        // Parsed by the Date(String) constructor, which throws IllegalArgumentException for text
        // it can't read.
        return new Date(zoneTime).getTime();
    }

    /**
     * 四舍五入 保留两位小数
     *
     * @return
     */
    public static String getDoubleNumber(double num) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);

        // Zero, including -0.0, gives "0" rather than "0.00"; any other value keeps two decimals,
        // e.g. 1.5 gives "1.50" and 0.004 gives "0.00".
        if (num == 0) {
            return "0";
        }

        return df.format(num);
    }

    /**
     * 四舍五入 保留两位小数
     *
     * @return
     */
    public static String getDoubleNumberTwoPoint(double num) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);

        // Also maps -0.0, which == 0, to "0.00" instead of the "-0.00" DecimalFormat would print.
        if (num == 0) {
            return "0.00";
        }

        return df.format(num);
    }

    /**
     * 大件
     *
     * @return
     */
    public static String getBigUnit(String unitName) {
        // The fallback label is used for null, blank or "null" (any case) unit names.
        if (IsNull(unitName)) {
            return "大件";
        } else {
            return unitName;
        }
    }

    /**
     * 小件
     *
     * @return
     */
    public static String getSmallUnit(String unitName) {
        if (IsNull(unitName)) {
            return "小件";
        } else {
            return unitName;
        }
    }


    /**
     * 四舍五入 保留１位小数
     *
     * @param num:需要保留的小数
     * @return 保留一位小数后的字符串
     */
    public static String getSingleNumber(double num) {
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);

        // Zero gives "0"; otherwise one decimal, e.g. 2.25 gives "2.3".
        if (num == 0) {
            return "0";
        }

        return df.format(num);
    }

    /**
     * 判断是否相等
     */


    public static boolean isEqualString(String string1, String string2) {
        boolean flag = false;
        // Comparison ignores case through toUpperCase; if either side is empty by IsNull the
        // result is false, so two nulls are not equal.
        if (!IsNull(string1) && !IsNull(string2)) {
            string1 = string1.toUpperCase();
            string2 = string2.toUpperCase();
            flag = TextUtils.equals(string1, string2);
            return flag;

        } else {
            return flag;
        }
    }


    /**
     * 获取两位小数
     */
    public static String getMaxTwoDecimalPlaces(double num) {
        String numStr = null;
        // Picks the shortest form: 3.0 gives "3", 2.5 (25.0 after scaling) gives "2.5", 2.456
        // gives "2.46"; the int cast limits whole values to the int range.
        if (num % 1 == 0) {
            numStr = String.valueOf((int) num);
        } else if ((num * 10) % 1 == 0) {
            numStr = getSingleNumber(num);
        } else {
            numStr = getDoubleNumber(num);
        }
        return numStr;
    }

    /**
     * 处理double为0.00或者int
     *
     * @param num
     * @return
     */
    public static String getDoubleInt(double num) {
        // Formatted with DecimalFormat's default HALF_EVEN rounding; "3.00" loses its ".00" to
        // give "3", while "3.10" is kept as it is.
        DecimalFormat df = new DecimalFormat("0.00");
        String numStr = df.format(num);
        int index = numStr.indexOf(".");
        // No '.' in the formatted text means there is no fraction to inspect.
        if (index == -1) {
            return numStr;
        } else {
            int temp = Integer.parseInt(numStr.substring(index + 1));
            if (temp > 0) {
                return numStr;
            } else {
                return numStr.substring(0, index);
            }
        }
    }

    public static String getTwoInt(int num) {
        // Pads to at least two digits: 5 gives "05", 123 stays "123".
        DecimalFormat df = new DecimalFormat("00");
        return df.format(num);
    }

    public static String getDayTimeString(int days) {
        // The target date is today plus days (negative goes back), taken in the fixed GMT+8 zone
        // and written as yyyy-MM-dd with zero-padded month and day.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.add(Calendar.DATE, days);
        int year = calendar.get(Calendar.YEAR);
        int month = 1 + calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String monthStr = Integer.toString(month);
        String dayStr = Integer.toString(day);
        if (month > 12) {
            month = 1;
        }
        if (month < 10) {
            monthStr = "0" + month;
        }
        if (day < 10) {
            dayStr = "0" + day;
        }
        return new StringBuffer().append(year).append("-").append(monthStr).append("-").append(dayStr).toString();
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; compression happens before any
        // recycle because the bitmap can't be used afterwards.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // With needRecycle the caller's bitmap is released here and must not be touched again.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getString(Context context, int one) {
        return context.getResources().getString(one);
    }

    public static String getString(Context context, int one, int two) {
        return context.getResources().getString(one) + context.getResources().getString(two);
    }

    public static String getString(Context context, int one, String text, int three) {
        // Joins the two resource strings with text between them, in that order.
        return context.getResources().getString(one) + text + context.getResources().getString(three);
    }

    /**
     * 字符串不为空
     *
     * @param str
     */
    public static String IsNotNull(String str) {

        // Returns "" for null, blank or "null" in any case and padding; any other input is
        // returned untrimmed.
        if (str == null || str.trim().length() == 0 || TextUtils.equals(str.trim().toUpperCase(), "NULL")) {
            return "";
        }
        return str;
    }

    /**
     * 字符串为空
     *
     * @param str
     */
    public static boolean IsNull(String str) {

        // The emptiness rule shared by most methods here: " NULL " counts as empty as well as null
        // and whitespace.
        return (str == null || str.trim().length() == 0 || TextUtils.equals(str.trim().toUpperCase(), "NULL"));
    }

    /**
     * 是否是数字
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        if (IsNull(str)) {
            return false;
        }

        // Digits with at most one decimal point; signs and exponents do not pass.
        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");
        Matcher isNum = pattern.matcher(str);
        // The whole string must match, so " 12" or "1.2.3" fail.
        return isNum.matches();

    }

    public static String TrimLeftStr(String OrigStr, String TrimKey) {
        if ((OrigStr == null) || (TrimKey == null)) {
            return OrigStr;
        }
        // A string no longer than the key is left alone, so TrimLeftStr("ab", "ab") stays "ab"; at
        // most one prefix copy is removed, e.g. "00123" with "0" gives "0123".
        if ((OrigStr.length() <= TrimKey.length())) {
            return OrigStr;
        }

        String LeftStr = OrigStr.substring(0, TrimKey.length());

        if (LeftStr.equals(TrimKey)) {
            return OrigStr.substring(TrimKey.length());
        } else {
            return OrigStr;
        }
    }

    public static String TrimRightStr(String OrigStr, String TrimKey) {
        if ((OrigStr == null) || (TrimKey == null)) {
            return OrigStr;
        }
        // Same length rule as TrimLeftStr; one trailing copy of the key at most is removed.
        if ((OrigStr.length() <= TrimKey.length())) {
            return OrigStr;
        }

        String RightStr = OrigStr.substring(OrigStr.length() - TrimKey.length(), OrigStr.length());

        if (RightStr.equals(TrimKey)) {
            return OrigStr.substring(0, OrigStr.length() - TrimKey.length());
        } else {
            return OrigStr;
        }
    }

    public static String TrimLeftRightStr(String OrigStr, String TrimKey) {
        // The right trim sees the left trim's result, so "aa" with key "a" becomes "a" and then
        // stays "a" because it is no longer than the key.
        return TrimRightStr(TrimLeftStr(OrigStr, TrimKey), TrimKey);
    }

    public static String getYearMonthDay(String timeStr) {
        if (IsNull(timeStr)) {
            return "";
        }
        String day = timeStr;
        String timeTemp[] = day.split(" ");
        // Text shaped "yyyy-MM-dd ..." becomes "yyyy年MM月dd日"; a date part with fewer than three
        // dashed fields is returned unchanged.
        if (timeTemp != null && timeTemp.length >= 1) {
            timeTemp = timeTemp[0].split("-");
            if (timeTemp != null && timeTemp.length >= 3) {
                day = new StringBuilder(timeTemp[0]).append("年").append(timeTemp[1]).append("月").append(timeTemp[2]).append("日").toString();
            }

        }
        return day;
    }

    public static String getYearMonthDayFormat(String timeStr) {
        if (IsNull(timeStr)) {
            return "";
        }
        String day = timeStr;
        String timeTemp[] = day.split(" ");
        if (timeTemp != null && timeTemp.length >= 1 && (timeStr.contains("分") || timeStr.contains(":"))) {
            // Cuts before "分" or before the last ':'; a string with neither comes back unchanged.
            // The first space becomes " 【" and "】" is appended.
            if (timeStr.contains("分")) {
                day = timeStr.substring(0, timeStr.indexOf("分"));
            } else {
                day = timeStr.substring(0, timeStr.lastIndexOf(":"));
            }

            // "Y年M月D日 H时m分" becomes "Y-M-D- 【H-m】"; "Y-M-D H:m:s" becomes "Y-M-D 【H:m】", since
            // colons are not replaced.
            day = day.replace("年", "-").replace("月", "-").replace("日", "-").replace("时", "-").replace(" ", " 【") + "】";
        }
        return day;
    }

    public static String getHourMin(String timeStr) {
        if (IsNull(timeStr)) {
            return "";
        }
        String time = timeStr;
        String times[] = time.split(" ");
        // Needs a space-separated time part with at least two colon fields; "date H:m:s" gives
        // "H:m", anything else comes back unchanged.
        if (times != null && times.length >= 2) {
            times = times[1].split(":");
            if (times != null && times.length >= 2) {
                time = new StringBuilder(times[0]).append(":").append(times[1]).toString();
            }
        }
        return time;
    }

    public static String getMouthDay(String timeStr) {
        if (IsNull(timeStr)) {
            return "";
        }
        String day = timeStr;
        String timeTemp[] = day.split(" ");
        // Unlike getYearMonthDay, a time part must follow the date; the result is "MM月dd日".
        if (timeTemp != null && timeTemp.length >= 2) {
            timeTemp = timeTemp[0].split("-");
            if (timeTemp != null && timeTemp.length >= 3) {
                day = new StringBuilder(timeTemp[1]).append("月").append(timeTemp[2]).append("日").toString();
            }
        }
        return day;
    }

    public static String getYearMonthDayHourMin(String timeStr) {
        if (IsNull(timeStr)) {
            return "";
        }
        String time, day;
        time = day = timeStr;
        String dayTimes[] = day.split(" ");

        if (dayTimes != null && dayTimes.length >= 2) {
            String timeTemps[] = dayTimes[0].split("-");
            if (timeTemps != null && timeTemps.length >= 3) {
                String timeTemp[] = dayTimes[1].split(":");
                // Only text with a three-part date and a three-part time is rewritten, otherwise
                // it is returned as given; seconds are dropped from the output.
                if (timeTemp != null && timeTemp.length >= 3) {
                    int times = 0;
                    try {
                        times = Integer.valueOf(timeTemp[0]);
                        // Hour 9 gives "上午09", hour 15 gives "下午03" and hour 12 gives "下午00"; a
                        // non-numeric hour returns the input unchanged.
                        if (times < 12) {
                            day = "上午";
                        } else if (times - 12 < 18) {
                            day = "下午";
                            times -= 12;
                        } else {
                            day = "晚上";
                            times -= 12;
                        }
                    } catch (Exception e) {

                        return time;
                    }

                    time = new StringBuilder(timeTemps[0]).append("年").append(timeTemps[1]).append("月").append(timeTemps[2]).append("日").append(" ").append(day)
                            .append(getTwoInt(times)).append(":").append(timeTemp[1]).toString();
                }
            }

        }
        return time;
    }

    public static String getMoneyDisplay(long money) {
        return sDecimalFormat.format(money);
    }


    public static double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Going through Double.toString makes the decimal forms add, so add(0.1, 0.2) is 0.3, not
        // 0.30000000000000004; NaN or infinite inputs make BigDecimal throw NumberFormatException.
        return b1.add(b2).doubleValue();
    }

    /**
     * 提供精确的减法运算。
     */
    public static int subInt(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // intValue drops the fraction toward zero: subInt(5.9, 1) is 4 and subInt(0.5, 1) is 0.
        return b1.subtract(b2).intValue();
    }

    /**
     * 提供精确的减法运算。
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 提供精确的乘法运算。
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 除法运算的精度
     */
    private static final int DEF_DIV_SCALE = 2; //精确度

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，保留两位小数，以后的数字四舍五入。
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    public static double div(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // The quotient is rounded to DEF_DIV_SCALE decimals HALF_UP, so div(10, 3) is 3.33 and
        // div(2, 3) is 0.67; a zero divisor throws ArithmeticException.
        return b1.divide(b2, DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String getRMB() {
        return "¥";
    }

    public static String getX() {
        return "X";
    }

    public static String getShowPriceStr(double price) {
        // Price 12.5 shows as "¥12.50" and 0 as "¥0.00".
        return getRMB() + getDoubleNumberTwoPoint(price);
    }

    public static String getDateFormatYYMMDD(long date) {
        // These formatters use the device's default time zone, unlike getDayTimeString which fixes
        // GMT+8.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(date));
    }

    public static String getShowDateFormat(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(new Date(date));
    }

    public static String getDateFormat(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(date));
    }

    public static String changeLineToDot(String date) {
        // Empty input by IsNull, including null, is returned as it is.
        if (!StringUtil.IsNull(date)) {
            date = date.replace("-", ".");
        }

        return date;
    }


    /**
     * 获取格式化的年月日
     */
    public static String getFormatDateYMD(String date) {
        // date must not be null; an 8-character compact date "yyyyMMdd" becomes "yyyy-MM-dd", and
        // any other length returns the original untrimmed string.
        String trimmed = date.trim();
        if (trimmed.length() == 8) {
            date = trimmed.substring(0, 4) + "-" + trimmed.substring(4, 6) + "-" + trimmed.substring(6);
        }
        return date;
    }

    /**
     * 字母数字
     *
     * @param str
     * @return
     */
    public static boolean isLetterDigit(String str) {
        boolean isDigit = false;// 定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;// 定义一个boolean值，用来表示是否包含字母
        for (int i = 0; i < str.length(); i++) { // 用char包装类中的判断数字的方法判断每一个字符
            if (Character.isDigit(str.charAt(i))) {
                isDigit = true;
            } else if (Character.isLetter(str.charAt(i))) {
                isLetter = true;
            }
        }
        String regex = "^[a-zA-Z0-9]+$";
        // Needs at least one digit, at least one letter and only ASCII letters and digits: "a1"
        // passes, "abc", "123" and "" fail, and non-ASCII letters are rejected by the regex.
        return isDigit && isLetter && str.matches(regex);
    }

    public static Point getScreenSize(Context context) {
        Point screenSzie = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Before Ice Cream Sandwich the size comes from getWidth and getHeight; later versions
        // fill the point through getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            screenSzie.x = display.getWidth();
            screenSzie.y = display.getHeight();
        } else {
            display.getSize(screenSzie);
        }

        return screenSzie;
    }

    /**
     * Numeric codes for the colours setTextViewColor accepts; the type field is what callers pass.
     */
    public enum TextColorType {
        /**
         * 1:黄色,
         * 2:黑色,
         * 3:灰色
         */
        黄色(1), 黑色(2), 灰色(3);

        public int type;

        TextColorType(int type) {
            this.type = type;
        }
    }


    /**
     * 通过颜色和后边字符
     *
     * @param textColorType
     * @param preText
     * @param suText
     * @return
     */
    public static SpannableString setTextViewColor(int textColorType, String preText, String suText) {
        int index;
        // When suText is missing, index is -1 and the whole string is coloured; with "总计:100" and
        // ":" only "100" is coloured. Code 1 is orange, 2 dark grey, and any other value, 3
        // included, light grey.
        index = preText.indexOf(suText);
        SpannableString spanString;
        spanString = new SpannableString(preText);
        // 从 suText 出现位置的下一个字符到末尾着色
        if (textColorType == TextColorType.黄色.type) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(255, 112, 59));
            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of the span take the colour
            // too.
            spanString.setSpan(span, index + 1, preText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        } else {
            if (textColorType == TextColorType.黑色.type) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(51, 51, 51));
                spanString.setSpan(span, index + 1, preText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(128, 128, 128));
                spanString.setSpan(span, index + 1, preText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spanString;
    }

    public static long getTime(String time) {
        long milonSeconds = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            // The date is read as local midnight for "yyyyMMdd" text; a ParseException is logged
            // and 0 is returned.
            milonSeconds = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milonSeconds;
    }

    public static String getStrTime(String millis) {
        String time = "";
        if (IsNull(millis)) {
            return time;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // millis must be a decimal long, or Long.valueOf throws NumberFormatException; the output
        // shape matches what getTime parses.
        time = sdf.format(new Date(Long.valueOf(millis)));
        return time;
    }

    /**
     * yyyy-mm-dd类型的日期进行校验
     *
     * @param date
     * @return
     */
    public static boolean valiDateTimeWithLongFormat(String date) {
        // Allows years 1900 to 2099, months 1 to 12 and days 1 to 31, each with an optional
        // leading zero for month and day.
        String eL = "((19|20)[0-9]{2})-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])";
        Pattern pattern = Pattern.compile(eL);
        Matcher matcher = pattern.matcher(date);
        boolean flag = matcher.matches();
        if (flag) {
            String eL_20 = "(\\d{4})-(\\d+)-(\\d+).*";
            Pattern p_20 = Pattern.compile(eL_20);
            matcher = p_20.matcher(date);
            if (matcher.matches()) {
                int year = Integer.valueOf(matcher.group(1));
                int month = Integer.valueOf(matcher.group(2));
                int day = Integer.valueOf(matcher.group(3));
                // Days above 28 are checked against the real month length, so day 30 in month 2
                // fails and day 29 in month 2 passes only in a leap year.
                if (day > 28) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, 1);
                    return (calendar.getActualMaximum(Calendar.DATE) >= day);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将符合条件的字符串转化为list
     *
     * @param str
     * @return
     */
    public static List<String> stringToArray(String str) {
        if (IsNull(str)) {
            return null;
        }

        List<String> list = new ArrayList<>();
        // "[a,b]" gives ["a","b"]; items are not trimmed, so "[a, b]" gives "a" and " b", and
        // blank or "null" items are skipped.
        if (str.startsWith("[") && str.endsWith("]")) {
            String sTemp = str.substring(1, str.length() - 1);
            if (IsNull(sTemp)) {
                return null;
            }

            String args[] = sTemp.split(",");

            for (String arg : args) {
                if (IsNull(arg)) {
                    continue;
                }

                list.add(arg);
            }
        }

        // An empty result, or input without brackets, gives null rather than an empty list.
        if (list.size() <= 0) {
            return null;
        }

        return list;
    }
}
