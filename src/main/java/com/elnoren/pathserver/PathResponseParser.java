/*
 * A SAX handler that builds one PathResponse from a book lookup's XML reply. startElement reads
 * the attributes of Url, ZipUrl and Reference. characters buffers text, and endElement converts
 * that text for leaf elements such as Code, Title or Pages, then empties the buffer. Read
 * getResponse after parsing ends; an instance collects into a single response, so reusing it adds
 * to the same maps.
 */
package com.elnoren.pathserver;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;


public class PathResponseParser extends DefaultHandler {

	private boolean inError = false;
	private PathResponse res = new PathResponse();
	/**
	 * Cleared after every end tag, so each leaf element sees only its own characters.
	 */
	private StringBuffer text = new StringBuffer();
	public PathResponseParser() {
		super();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Names are compared against localName, which SAX fills only when the parser is
		// namespace-aware.
		if(localName.equals("Error"))
			inError = true;
		else if(localName.equals("Url")) {
			String bookUrl = attributes.getValue("herf");
			res.setBookUrl(bookUrl);
		}
		else if(localName.equals("ZipUrl")) {
			String bookUrl = attributes.getValue("href");
			res.setPdzUrl(bookUrl);
		}else if(localName.equals("Reference")) {
			String type = attributes.getValue("Type");
			if(type.compareToIgnoreCase("text") == 0) {
				String href = attributes.getValue("href");
				int startPage = 1;
				// A text Reference whose href is 000025.pdg yields start page 25; an href that
				// doesn't start with 0 or end in .pdg, or a parsed value of 0 or less, leaves 1.
				if(href !=null && href.length()>0 && href.startsWith("0") && href.endsWith(".pdg")) {
					href = href.substring(0, href.length()-4);
					if(href != null && href.length() >0) {
						// Throws NumberFormatException if what remains isn't an integer.
						startPage  = Integer.parseInt(href);
						if(startPage <=0)
							startPage  = 1;
					}
				}
				res.setStartPage(startPage);
			}
			String pages = attributes.getValue("pages");
			recordPage(type,pages);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if(localName.equals("Code")) {
			// Newlines are removed before conversion; any other whitespace makes Integer.valueOf
			// throw.
			int code = Integer.valueOf(text.toString().replace("\n", ""));
			res.setErrorCode(code);
		} else if(localName.equals("Message")) {
			res.setErrorMsg(text.toString());
		} else if(localName.equals("Title")) {
		     res.setBookName(text.toString());
		} else if(localName.equals("Creator")) {
		     res.setAuthor(text.toString());
		} else if(localName.equals("SSID")) {
		     res.setSSId(text.toString());
		} else if(localName.equals("Publisher")) {
		     res.setPublisher(text.toString());
		} else if(localName.equals("Date")) {
		    res.setPublishDate(text.toString());
		} else if(localName.equals("Pages")) {
			int pages = Integer.valueOf(text.toString().replace("\n", ""));
		    res.setPages(pages);
		} else if(localName.equals("MediaType")) {
		    res.setMediaType(text.toString());
		} else if(localName.equals("Auth")) {
		    res.setBookAuth(text.toString());
		}
		text.setLength(0);

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);

	}

	@Override
	public void error(SAXParseException exception) {
		exception.getMessage();
	}

	@Override
	public void fatalError(SAXParseException exception) {
		exception.getMessage();
	}

	/**
	 * Puts the type index into the next slot of pageType and its page count into pageInfo; for
	 * example, cover with pages 1 gives pageType {0:1} and pageInfo {1:1}. A repeated type takes a
	 * new slot but overwrites its count, and att, bac and unknown types add nothing.
	 */
	private void recordPage(String type, String page) {
		if (type == null || type.length() == 0)
			return;

		int index = 0;
		// Parsed before the type checks, so a missing or non-numeric pages attribute throws
		// NumberFormatException even for types that are then ignored.
		int itemp = Integer.parseInt(page);

		// The current size gives the next insertion slot, starting at 0.
		int index2 = res.pageType.size();

		index = 1;
		if (type.equalsIgnoreCase("cover")) {
			res.pageType.put(index2, index);

			res.pageInfo.put(index, itemp);
		}

		index = 2;
		if (type.equalsIgnoreCase("title-page")) {
			res.pageType.put(index2, index);

			res.pageInfo.put(index, itemp);
		}

		index = 3;
		if (type.equalsIgnoreCase("copyright-page")) {
			res.pageType.put(index2, index);

			res.pageInfo.put(index, itemp);
		}

		index = 4;
		if (type.equalsIgnoreCase("preface")) {
			res.pageType.put(index2, index);

			res.pageInfo.put(index, itemp);
		}

		index = 5;
		if (type.equalsIgnoreCase("toc")) {
			res.pageType.put(index2, index);

			res.pageInfo.put(index, itemp);
		}

		index = 6;
		if (type.equalsIgnoreCase("text")) {
			res.pageType.put(index2, index);

			res.pageInfo.put(index, itemp);
		}

		index = 7;
		if (type.equalsIgnoreCase("att")) {

		}

		index = 8;
		if (type.equalsIgnoreCase("bac")) {

		}
	}
	
	public PathResponse getResponse() {
		return this.res;
	}
	
}
