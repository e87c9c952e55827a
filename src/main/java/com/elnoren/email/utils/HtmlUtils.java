/*
 * Helpers that turn mail HTML into plain text with Jsoup, widen sized images and tables for
 * display, and turn InternetAddress arrays into HTML links, comma lists or Recipient objects. Each
 * call parses its own Document, so the methods share no state; the constants are ready-made HTML
 * snippets.
 */
package com.elnoren.email.utils;

import com.gartetor.util.DisplayUtils;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.email.R;
import com.elnoren.email.bean.Recipient;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class HtmlUtils {
    public static final String ORIGINAL_MAIL_DIVIDER = "<br/><br/>\n<div bgcolor=\"white\">" +
            "<font style=\"font-size:12px\">----- 原始邮件 -----<font></div><br/>";
    public static final String RECEIVER_LABEL = "<br/>收件人:";
    public static final String CC_LABEL = "<br/>抄送:";
    public static final String BCC_LABEL = "<br/>密送:";

    private static final String TAG = "JsoupUtil.class";
    private HtmlUtils(){}

    /**
     * 将内容中的所有 html tag 去除
     * @param html html
     * @return string
     */
    public static String extractPlainText(String html){
        if (TextUtils.isEmpty(html)) return "";
        // text() joins the body's text with whitespace collapsed, so "<p>a</p><p>b</p>" gives "a
        // b".
        return Jsoup.parse(html).body().text();
    }

    /**
     * 邮件正文末尾的来源说明，前面带若干空行
     */
    public static String getSourceFooter(Context context){
        return "<br/><br/><br/><br/><br/><br/>" + ResourceUtils.getString5(context, R.string.email_from_source);
    }

    /**
     * 获取 body 自身的纯文本，为空时取 body 的全部文本
     * @param html html
     * @return String 转化之后的结果，解析出错时可能为 null
     */
    public static String extractOwnText(String html){
        if (TextUtils.isEmpty(html)) return "";
        // ownText() : String : 获取此元素的纯文本（除其子元素之外）
        // Element body() : Element 获取此文档的 body 元素，如果不存在则创建它
        String temp = null;
        try {
            Document doc = Jsoup.parse(html);
            // For "hi<b>x</b>", ownText gives "hi". For "<p>hi</p>" the body has no own text, so
            // the fallback text() gives "hi".
            temp = doc.body().ownText();
            if (TextUtils.isEmpty(temp)) temp = doc.body().text();
            // 去除内容前面的特殊符号
            if(temp.startsWith("## elnoren pm ##")) temp = temp.substring("## elnoren pm ##".length());
        } catch (Exception e) {
            LogUtils2.error(TAG, Log.getStackTraceString(e));
        }
        return temp;
    }

    /**
     * 获取所有纯文本节点
     * {@link org.jsoup.nodes.TextNode}
     */
    public static List<TextNode> getTextNodes(String html){
        // Unlike the other extractors, this returns null rather than "" for empty input. Only text
        // nodes that are direct children of body are returned.
        if (TextUtils.isEmpty(html)) return null;
        return Jsoup.parse(html).body().textNodes();
    }


    /**
     * 使用 Whitelist.none() 去除所有 html 标签，只留下文本内容
     */
    public static String stripAllHtml(String html){
        if (TextUtils.isEmpty(html)) return "";
        // The result is still HTML-escaped text: "<b>a & b</b>" becomes "a &amp; b", where
        // extractPlainText gives "a & b".
        return Jsoup.clean(html, Whitelist.none());
    }

    /**
     * 将内容文档中设置了宽度的图片（img）以及表格（table）的宽度调整为最大
     */
    public static String scaleMediaToWidth(String htmlContent, Context context){
        // Only elements that already carry a width attribute change. For example, <img
        // width="600"> becomes width="100%" height="auto", while an img without a width keeps its
        // size. The returned string is the whole document Jsoup builds, including the html, head
        // and body wrappers.
        Document doc = org.jsoup.Jsoup.parse(htmlContent);
        Elements elements = doc.getElementsByTag("img");
        DisplayUtils.getScreenWidth(context.getApplicationContext());
        for (Element element : elements){
            if (TextUtils.isEmpty(element.attr("width"))) continue;
            // 设置图片的最大宽度
            element.attr("width", "100%").attr("height", "auto");
        }

        elements = doc.getElementsByTag("table");
        for (Element element : elements){
            // 过滤掉宽度没有设置的表格元素
            if (TextUtils.isEmpty(element.attr("width"))) continue;
            // 设置表格的最大宽度
            element.attr("width", "100%").attr("height", "auto");
        }
        return doc.toString();
    }

    /**
     * 将邮件的地址列表转成字符串
     * @param address    地址列表
     * @param stringBuffer  用于拼接的字符串辅助类
     * @return           拼接后的 HTML 字符串
     */
    public static String formatAddressLinks(InternetAddress[] address, StringBuffer stringBuffer){
        // Appends to the caller's stringBuffer and returns a copy of its whole content, so text
        // already in that buffer also appears in the result. For a null or empty array the buffer
        // is untouched and "" is returned.
        StringBuffer s = new StringBuffer();
        if(address!=null&&address.length>0) {
            for (int i = 0; i < address.length; i++) {
                InternetAddress sender = address[i];
                if (sender == null) continue;
                // 链接只使用地址，不含显示名
                stringBuffer.append("<u><a href=\"mailto:" + sender.getAddress() + "\"><font style=\"color:#0099ff\">"
                        + sender.getAddress());
                stringBuffer.append("</font></a></u>");

                if (i != address.length - 1) {
                    stringBuffer.append(",");
                }
            }
            s.append(stringBuffer);
        }
        return s.toString();
    }

    public static String joinAddresses(InternetAddress[] addresses){
        StringBuffer sb = new StringBuffer();
        if(addresses!=null&&addresses.length>0) {
            for (int i = 0; i < addresses.length; i++) {
                // Gives bare addresses without display names; two entries yield "a@x,b@y".
                sb.append(addresses[i].getAddress());
                if (i != addresses.length - 1)
                    sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Null entries are skipped, so the list can be shorter than the array. getPersonal is null
     * when an address has no display name, and that null goes into the Recipient.
     */
    public static ArrayList<Recipient> toRecipients(InternetAddress[] addresses) {
        ArrayList<Recipient> recipients = new ArrayList<Recipient>();
        if (addresses != null && addresses.length > 0) {
            for (int i = 0; i < addresses.length; i++) {
                InternetAddress sender = addresses[i];
                if (sender == null) continue;
                Recipient recipient = new Recipient(sender.getPersonal(), sender.getAddress());
                recipients.add(recipient);
            }
        }
        return recipients;
    }

    public static Recipient toRecipient(InternetAddress address) {
        if (address==null) return null;
        return new Recipient(address.getPersonal(), address.getAddress());
    }
}
