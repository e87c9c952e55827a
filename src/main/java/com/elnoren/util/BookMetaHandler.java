package com.elnoren.util;

import com.elnoren.document.Book;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of a book's metadata XML as the PDG/PDZ parsers give it (one element per field:
 * title, author, subject, publisher, publishdate, description, language, ssid, pagenum,
 * startpage). Element names are compared without case; other elements are skipped.
 */
public class BookMetaHandler extends DefaultHandler {
	private final Book book = new Book();
	private final StringBuilder text = new StringBuilder();

	public Book getBook() {
		return book;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = (localName != null && localName.length() > 0 ? localName : qName).toLowerCase();
		String value = text.toString().trim();
		if (name.equals("title")) {
			book.title = value;
		} else if (name.equals("author")) {
			book.author = value;
		} else if (name.equals("subject")) {
			book.subject = value;
		} else if (name.equals("publisher")) {
			book.publisher = value;
		} else if (name.equals("publishdate")) {
			book.publishdate = value;
		} else if (name.equals("description")) {
			book.description = value;
		} else if (name.equals("language")) {
			book.language = value;
		} else if (name.equals("ssid")) {
			book.ssid = value;
		} else if (name.equals("pagenum")) {
			book.pageNum = toInt(value);
		} else if (name.equals("startpage")) {
			book.startPage = toInt(value);
		}
		text.setLength(0);
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
