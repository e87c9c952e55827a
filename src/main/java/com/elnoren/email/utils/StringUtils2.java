/*
 * Checks and converts email address text: a regex test for single addresses, a string round-trip
 * for stored address lists through JavaMail, and sending addresses built from Recipient beans with
 * failures dropped. Every method is static, and they share only the compiled pattern.
 */
package com.elnoren.email.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.email.bean.Recipient;

import java.util.List;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * 字符串与邮件地址工具
 */
public class StringUtils2 {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+\\-'!#$&*/=?^`{|}~]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    private StringUtils2() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmail(String email) {
        // Trims before matching, so spaces around the address are accepted; null or blank text is
        // rejected before the pattern runs.
        return !isEmpty(email) && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    public static boolean isValidAddress(InternetAddress address) {
        return address != null && isEmail(address.getAddress());
    }

    /**
     * 地址数组转为存库用的字符串（RFC 822 格式，姓名不做 MIME 编码、按姓名可搜，逗号分隔），null 返回 null
     */
    public static String formatAddresses(InternetAddress[] addresses) {
        if (addresses == null) {
            return null;
        }
        return InternetAddress.toUnicodeString(addresses);
    }

    /**
     * formatAddresses 的逆操作；空串或无法解析时返回空数组
     */
    public static InternetAddress[] parseAddresses(String addresses) {
        if (isEmpty(addresses)) {
            return new InternetAddress[0];
        }
        try {
            // Parses non-strictly, so the comma-separated text from formatAddresses is read back;
            // a syntax error gives an empty array instead of an exception.
            return InternetAddress.parse(addresses, false);
        } catch (AddressException e) {
            return new InternetAddress[0];
        }
    }

    /**
     * 收件人列表转为发送用的地址数组，无效地址跳过
     */
    public static InternetAddress[] toAddresses(List<Recipient> recipients) {
        if (recipients == null) {
            return new InternetAddress[0];
        }
        // Sized for every recipient. count tracks how many parsed, and the array is trimmed
        // afterwards: with three recipients of which one fails, count ends at 2 and a two-element
        // copy is returned.
        InternetAddress[] result = new InternetAddress[recipients.size()];
        int count = 0;
        for (Recipient recipient : recipients) {
            try {
                InternetAddress address = new InternetAddress(recipient.getEmail());
                // A name equal to the address is not set as the personal part, so the address is
                // not shown twice.
                if (!TextUtils.isEmpty(recipient.getName()) && !recipient.getName().equals(recipient.getEmail())) {
                    address.setPersonal(recipient.getName(), "UTF-8");
                }
                result[count++] = address;
            } catch (Exception e) {
                LogUtils2.e("StringUtils2", "invalid recipient " + recipient.getEmail());
            }
        }
        if (count == result.length) {
            return result;
        }
        InternetAddress[] valid = new InternetAddress[count];
        System.arraycopy(result, 0, valid, 0, count);
        return valid;
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
