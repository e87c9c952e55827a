/*
 * Fetches the update XML from the URL in the string resource "update_url" plus
 * AppConstants.updateUrlSuffix, and feeds it through UpdateXmlHandler with a SAX reader. It
 * returns 0 after a parse, -1 when no stream is obtained, and -2 on any exception. It blocks the
 * calling thread for the download, the parse and a padding sleep.
 */
package com.elnoren.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.elnoren.core.ResourceUtil;

public class UpdateChecker {
    /**
     * The handler's parsed result is not read here, so 0 only means the document parsed.
     */
    public static int checkForUpdate(Context context) {
        try {
            long begin = System.currentTimeMillis();
            CatalogDownloader catalogDownloader = new CatalogDownloader();
            InputStream inputStream =
                    catalogDownloader.getInputStream(context.getString(ResourceUtil.getResourceId(
                            context, "string", "update_url"))
                            + AppConstants.updateUrlSuffix);

            if (inputStream != null) {
                try {
                    // 1.创建sax解析工厂
                    SAXParserFactory factory = SAXParserFactory.newInstance();

                    SAXParser parser = factory.newSAXParser();

                    XMLReader xmlReader = parser.getXMLReader();
                    UpdateXmlHandler updateXmlHandler = new UpdateXmlHandler();
                    xmlReader.setContentHandler(updateXmlHandler);
                    InputSource inputSource = new InputSource(inputStream);
                    xmlReader.parse(inputSource);
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }

                // 检查过程至少持续2.5秒
                long end = System.currentTimeMillis();
                // Example: if fetching and parsing took 900 ms, the thread sleeps 1600 ms so the
                // total is 2500 ms. Runs that took 2500 ms or more do not sleep.
                if (end - begin < 2500) {
                    Thread.sleep(2500 - (end - begin));
                }
            } else {
                return -1;// 无法获取更新信息。
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only from the catch, including an interrupted sleep.
        return -2;// 升级检查失败
    }
}
