/*
 * SAX handler that fills one BookCertJC from a certificate XML document as the parser streams it.
 * The copy, print, download and spread elements supply permissions from their permission attribute
 * at the start tag. Other fields come from element text, which characters gathers into a shared
 * buffer and endElement assigns at the matching end tag. The buffer is cleared at every start and
 * end tag, so only text directly inside a leaf element reaches a setter. After parsing, getCert
 * returns the filled object; the certificate is created once, so reusing the handler writes into
 * the same instance.
 */
package com.elnoren.util;

import com.elnoren.core.util.StringUtil;
import com.elnoren.document.BookCertJC;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class BookCertHandler extends DefaultHandler
{
	/**
	 * Created in the constructor and changed by the callbacks; getCert returns this same instance,
	 * not a copy.
	 */
	private BookCertJC cert;
	private StringBuffer textBuffer;
	
	public BookCertHandler()
	{
		this.cert = new BookCertJC();
		this.textBuffer = new StringBuffer();
	}
	
	public BookCertJC getCert()
	{
		return cert;
	}
	
	@Override
	public void startDocument() throws SAXException
	{
	}
	
	@Override
    public void endDocument() throws SAXException
	{
	}

	@Override
	public void error(SAXParseException exception)
	{
	}

	@Override
	public void fatalError(SAXParseException exception)
	{
	}
	
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
            // Text seen before this element belongs to no field of it
            textBuffer.setLength(0);
            if (localName.equals("copy"))
            {
            	String permission = attributes.getValue("permission");
            	// An absent or empty attribute leaves the field at its default; a non-numeric
            	// value makes Integer.valueOf throw NumberFormatException out of the parse.
            	if (permission != null && !StringUtil.isEmpty(permission))
            		cert.setCopyPermission(Integer.valueOf(permission));
            }
            else if (localName.equals("print"))
            {
            	String permission = attributes.getValue("permission");
            	if (permission != null && !StringUtil.isEmpty(permission))
            		cert.setPrintPermission(Integer.valueOf(permission));            	
            }
            else if (localName.equals("download"))
            {
            	String permission = attributes.getValue("permission");
            	if (permission != null && !StringUtil.isEmpty(permission))
            		cert.setDownloadPermission(Integer.valueOf(permission));
            }
            else if (localName.equals("spread"))
            {
            	String permission = attributes.getValue("permission");
            	if (permission != null && !StringUtil.isEmpty(permission))
            		cert.setSpreadPermission(Integer.valueOf(permission));
            }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
		// Matching uses localName, which SAX parsers fill only when namespace-aware; elements not
		// listed here are ignored.
		if (localName.equals("expdate"))
			cert.setCertExpdate(textBuffer.toString());
		else if (localName.equals("username"))
			cert.setUserName(textBuffer.toString());
		else if (localName.equals("userid"))
			cert.setUserId(textBuffer.toString());
		else if (localName.equals("createdate"))
			cert.setCreateDate(textBuffer.toString());
		else if (localName.equals("ssid"))
			cert.setSsid(textBuffer.toString());
		else if (localName.equals("key"))
			cert.setBookKey(textBuffer.toString());
		else if (localName.equals("auth"))
			cert.setAuth(textBuffer.toString());
		else if (localName.equals("reserve"))
			cert.setReserve(textBuffer.toString());
		else if (localName.equals("availabletime"))
		{
			// Numeric fields are set only when text is present: <encrypt>1</encrypt> sets 1, while
			// <encrypt/> leaves the field unchanged.
			String retVal = textBuffer.toString();
			if (retVal != null && !StringUtil.isEmpty(retVal))
				cert.setAvailableTime(Integer.valueOf(retVal));
		}
		else if (localName.equals("encrypt"))
		{
			String retVal = textBuffer.toString();
			if (retVal != null && !StringUtil.isEmpty(retVal))
				cert.setEncrypt(Integer.valueOf(retVal));
		}
		else if (localName.equals("binddingtype"))
		{
			String retVal = textBuffer.toString();
			if (retVal != null && !StringUtil.isEmpty(retVal))
				cert.setBinddingType(Integer.valueOf(retVal));
		}
		
		// Text collected for this element is discarded once it has been handled
		textBuffer.setLength(0);
    }
	
	@Override
	public void characters(char[] ch, int start, int length) 
	{
		// Text accumulates until the next startElement or endElement clears the
		// buffer.
		textBuffer.append(ch, start, length);
	}
}
