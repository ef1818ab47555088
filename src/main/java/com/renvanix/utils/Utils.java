/*
 * Stateless conversion helpers. getString, which turns null into an empty string, is the base most
 * of the others build on. As a result they return "" or give back the input on bad data rather
 * than throwing.
 */
package com.renvanix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.android.utils.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.math.BigDecimal;

public class Utils {

    /**
     * 读取 AndroidManifest 中 application 的 meta-data，取不到时返回null
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData == null ? null : ai.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * "yyyyMMdd"+"HHmmss" 转成 "yyyy-MM-dd HH:mm"，格式不对时返回""
     */
    public static String formatDateTime(String dateTime) {
        // Inputs of 12 to 14 digits are accepted, so seconds may be missing or partial; only the
        // first 12 digits are used. Example: "20240105083015" becomes "2024-01-05 08:30".
        if (dateTime == null || !dateTime.matches("\\d{12,14}")) {
            return "";
        }
        return dateTime.substring(0, 4) + "-" + dateTime.substring(4, 6) + "-" + dateTime.substring(6, 8)
                + " " + dateTime.substring(8, 10) + ":" + dateTime.substring(10, 12);
    }

    /**
     * "yyyyMMdd"+"HHmmss" 转成 "MM-dd HH:mm"
     */
    public static String formatDateTimeMDHM(String dateTime) {
        String str = formatDateTime(dateTime);
        // Drops the five-character "yyyy-" prefix, so "2024-01-05 08:30" becomes "01-05 08:30".
        // Invalid input stays "".
        return str.length() == 0 ? str : str.substring(5);
    }

    /**
     * 12.0 / "12.0" / 12 转成 "12"，null转成""
     */
    public static String formatDecimalToStr(Object obj) {
        String str = getString(obj);
        try {
            // "12.50" gives "12.5". "100" gives "100", because toPlainString avoids "1E+2".
            // Non-numbers, including "" from null, come back as the string form of the input.
            return new BigDecimal(str).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return str;
        }
    }

    public static int formatDecimalToInt(Object obj) {
        return StringUtils.toInt(getString(obj));
    }

    /**
     * 里程：米 转成 公里
     */
    public static String unitConversion(String mileage) {
        try {
            // The decimal point moves three places left: "1500" gives "1.5" and "800" gives "0.8".
            // A null input throws at trim, is caught as a RuntimeException, and returns "".
            // Non-numeric text comes back unchanged.
            return new BigDecimal(mileage.trim()).movePointLeft(3).stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return getString(mileage);
        }
    }

    /**
     * 里程：公里 转成 米
     */
    public static String unitConversion2(String mileage) {
        try {
            // The reverse conversion: "1.5" gives "1500". toPlainString keeps the stripped value
            // from printing as "15E+2".
            return new BigDecimal(mileage.trim()).movePointRight(3).stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return getString(mileage);
        }
    }

    /**
     * 生成二维码图片，失败时返回null
     */
    public static Bitmap createImage(String text, int width, int height) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            // The matrix is copied row by row into ARGB pixels, with set modules opaque black and
            // the rest opaque white. Null or empty text has already returned null above.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
