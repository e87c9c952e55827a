/*
 * Turns a book's metadata text into a Book by running it through a SAX parser with a
 * BookMetaHandler as the content handler. getBook takes the text from the pdg or the pdz parser
 * held in fields, chosen by documentType. getBookFromMetaData first passes a caller-supplied
 * string through the pdg parser's getMetaDataEx. Both paths return null rather than throw when the
 * text is missing, malformed or yields no book.
 */
package com.elnoren.reader;

import android.util.Log;

import com.elnoren.document.Book;
import com.elnoren.util.BookMetaHandler;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BookMetaParser {  
	
	private PdgParserEx pdgParser = new PdgParserEx();
	private pdzParser pdzParser = new pdzParser();
	/**
	 * A value of 1 sends getBook to the pdg parser; any other value, including the default 0,
	 * sends it to the pdz parser.
	 */
	private int documentType;//1 pdg, 其他 pdz
	public BookMetaParser(){
		
	}
	
	
	public void setSource(String source){
		
	}
	
	public Book getBook(){
		String metaString = null;
		if(documentType == 1){
			metaString = pdgParser.getMetaData();
		} else {
			metaString = pdzParser.getMetaData();
		}
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			
	        SAXParser parser = factory.newSAXParser();
	        
	        XMLReader reader = parser.getXMLReader();
	        // 禁止解析外部实体
	        try {
	            // If the reader does not support either feature, the exception is swallowed and
	            // parsing goes on with the reader's own defaults.
	            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception ignored) {
	        }
	        
	        BookMetaHandler bookMetaHandler = new BookMetaHandler();
	        
	        reader.setContentHandler(bookMetaHandler);
	        
	        // The text is encoded with the platform default charset before parsing. A null
	        // metaString throws here, and the catch below turns that into a null result.
	        reader.parse(new InputSource(new ByteArrayInputStream(metaString.getBytes())));
	        Book book = new Book();
	        book = bookMetaHandler.getBook();
	        
	        if (book != null) {
				return book;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	public Book getBookFromMetaData(String metaDataString){
		String metaString = null;
		metaString = pdgParser.getMetaDataEx(metaDataString);
		
		// Text shorter than four characters, e.g. "abc", counts as no metadata and returns null
		// before any parser is built.
		if ((metaString == null) || (metaString.length() < 4)) {
			return null;
		}
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			
	        SAXParser parser = factory.newSAXParser();
	        
	        XMLReader reader = parser.getXMLReader();
	        // 禁止解析外部实体
	        try {
	            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception ignored) {
	        }
	        
	        BookMetaHandler bookMetaHandler = new BookMetaHandler();
	        
	        reader.setContentHandler(bookMetaHandler);
	        reader.parse(new InputSource(new ByteArrayInputStream(metaString.getBytes())));
	        Book book = new Book();
	        book = bookMetaHandler.getBook();
	        
	        if (book != null) {
				return book;
			} else {
				return null;
			}
		} catch (Exception e) {
			Log.v("Sys.out", "解析出错" + e.getMessage());
			return null;
		}
	}
	
}
