/*
 * Static string helpers: regex format checks, a Base64 encoder, date and number formatting, MD5
 * delegation to WeGamersUtil, and an HMAC-SHA1 signer. The members are independent of one another,
 * except that hmacSHA1Encrypt relies on base64Encode to render its digest.
 */
package com.syvitia.android.util;

import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {

    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Surrounding whitespace is allowed by the leading and trailing \s*. A null argument throws
     * from matcher.
     */
    public static boolean isEmail(String string) {
        Pattern pattern = Pattern
                .compile("^\\s*\\w+(?:\\.?[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    public static boolean isPhoneNumber(String number) {
        // Matches only strings of exactly 11 digits whose first digit is 1.
        return Pattern.compile("1[0-9]{10}").matcher(number).matches();
    }

    /**
     * Checks string is valid live emotion or not
     *
     * @param emotion the emotion string
     * @return true if it is valid, otherwise, false
     */
    public static boolean isLiveEmoji(String emotion) {
        // The whole string must be wrapped in colons with no colon inside. ":smile:" matches, and
        // so does "::".
        return Pattern.compile(":[^:]*:").matcher(emotion).matches();
    }

    public static boolean isPassword(String password) {
        // Accepts only ASCII letters and digits, 6 to 12 characters long; anything else, including
        // underscores, fails.
        return Pattern.compile("[A-Za-z0-9]{6,12}").matcher(password).matches();
    }

    /**
     * 只能由汉字,空格,英文字母（不区分大小写）和数字组成
     */
    public static boolean isNickName(String nickName) {
        // Allows 1 to 10 characters drawn from the CJK range U+4E00 to U+9FA5, a plain space,
        // ASCII letters and digits.
        return Pattern.compile("[\\u4e00-\\u9fa5 a-zA-Z0-9]{1,10}").matcher(nickName).matches();
    }

    /**
     * The standard Base64 alphabet, indexed by 6-bit values 0 to 63.
     */
    private final static char[] legalChars =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .toCharArray();

    public static String base64Encode(byte[] data)
    {
        int start = 0;
        int len = data.length;
        StringBuilder buf = new StringBuilder(data.length * 3 / 2);

        // The loop runs only while a full 3-byte group remains. For empty input, end is -3, and
        // neither the loop nor either tail branch runs, so the result is "".
        int end = len - 3;
        int i = start;
        int n = 0;

        while (i <= end) {
            // Packs three bytes into 24 bits. The & 0xff masks stop negative bytes from
            // sign-extending. For "Man" (0x4D,0x61,0x6E), d is 0x4D616E, which splits into
            // 19,22,5,46 and gives "TWFu".
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 0x0ff) << 8)
                    | (((int) data[i + 2]) & 0x0ff);

            buf.append(legalChars[(d >> 18) & 63]);
            buf.append(legalChars[(d >> 12) & 63]);
            buf.append(legalChars[(d >> 6) & 63]);
            buf.append(legalChars[d & 63]);

            i += 3;

            // a space after every 15 groups
            if (n++ >= 14) {
                n = 0;
                buf.append(" ");
            }
        }

        // Two leftover bytes produce three characters plus "=", so "Ma" gives "TWE=".
        if (i == start + len - 2) {
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 255) << 8);

            buf.append(legalChars[(d >> 18) & 63]);
            buf.append(legalChars[(d >> 12) & 63]);
            buf.append(legalChars[(d >> 6) & 63]);
            buf.append("=");
        } else if (i == start + len - 1) {
            int d = (((int) data[i]) & 0x0ff) << 16;

            buf.append(legalChars[(d >> 18) & 63]);
            buf.append(legalChars[(d >> 12) & 63]);
            buf.append("==");
        }

        return buf.toString();
    }

    public static String getSSID(String ssid) {
        // Strips one pair of surrounding double quotes, so "\"home\"" becomes "home". A bare
        // "\"\"" of length 2 is returned unchanged.
        if (ssid.length() > 2
                && "\"".equals(ssid.substring(0, 1))
                && "\"".equals(ssid.substring(ssid.length() - 1,
                ssid.length())))
            return ssid.substring(1, ssid.length() - 1);
        else
            return ssid;
    }

    /**
     * Returns null when the date does not parse with formatfrom.
     */
    public static String changeTimeFormat(String date, String formatfrom, String formatto) {
        SimpleDateFormat fromFormat = new SimpleDateFormat(formatfrom, Locale.US);
        SimpleDateFormat toFormat = new SimpleDateFormat(formatto, Locale.US);
        String result = null;
        try {
            Date time = fromFormat.parse(date);
            result = toFormat.format(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String GetStringFromLong(long time, String formatfrom) {
        SimpleDateFormat fromFormat = new SimpleDateFormat(formatfrom, Locale.US);
        Date moveDate = new Date(time);
        String result = fromFormat.format(moveDate);
        return result;
    }

    public static String getWeekofDay(String dateString, String formatfrom) {

        return null;
    }

    /**
     * @param pattern pattern of the returned date
     * @param days    days to add to today; negative for days before
     */
    public static String getDateFrontOrOfter(String pattern, int days) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        // Starts from the current date and time in the default time zone.
        Calendar calendar = Calendar.getInstance();//返回实例
        // Negative days move back in time; month and year boundaries are handled by Calendar.
        calendar.add(calendar.DATE, days);
        String time = formatter.format(calendar.getTime());
        return time;
    }

    public static String getNumberFormat(double number) {
        return getNumberFormat(number, false);
    }

    public static String getNumberFormat(double number, boolean needDecimal) {
        // Whole values without needDecimal use integer grouping, so 1234.0 gives "1,234". Other
        // values get exactly two decimals, so 1234.5 gives "1,234.50".
        if ((int) number == number && !needDecimal) {
            return NumberFormat.getIntegerInstance(Locale.US).format(number);
        } else {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
            return numberFormat.format(number);
        }
    }

    public static String md5(String string) {
        return WeGamersUtil.getMD5OfString(string);
    }

    public static String md5(byte[] data) {
        return WeGamersUtil.getMD5OfBytes(data);
    }

    public static String md5(ByteBuffer bb) {
        // Hashes the whole backing array, regardless of the buffer's position and limit.
        return WeGamersUtil.getMD5OfBytes(bb.array());
    }

    public static String getUnixTimeStamp() {
        // Seconds since the epoch; the integer division drops the milliseconds.
        return String.valueOf((System.currentTimeMillis()) / 1000);
    }


    public static String ENCODING = "utf-8";

    /**
     * Key and text are encoded as UTF-8. The 20-byte SHA-1 MAC becomes 6 full Base64 groups plus a
     * two-byte tail, so the result is 28 characters with no inserted space.
     */
    public static String hmacSHA1Encrypt(String secretKey, String encryptText) throws Exception {
        SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(ENCODING), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(encryptText.getBytes(ENCODING));
        return new String(StringUtils.base64Encode(rawHmac).getBytes(ENCODING));
    }
}
