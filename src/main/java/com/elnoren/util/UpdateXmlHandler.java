package com.elnoren.util;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the update description that UpdateChecker parses. The checker only tells
 * whether the description could be fetched and parsed; it reads nothing out of it, so no value is
 * kept here.
 */
public class UpdateXmlHandler extends DefaultHandler {
}
