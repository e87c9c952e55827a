/*
 * Turns a book's embedded metadata XML into a Book. The metadata string comes from pdgParser or
 * pdzParser and is fed as bytes to a SAX reader with external general and parameter entities
 * switched off. BookMetaHandler then builds the Book from the parse events. Both parse methods
 * return null instead of throwing when the text is missing, malformed or yields no Book.
 */
package com.elnoren.bookshelf.imports;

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

/**
 * 书籍信息解析
 * 
 */
public class BookMetaParser {
	private PdgParserEx pdgParser = new PdgParserEx();
	private pdzParser pdzParser = new pdzParser();
	private int metaType;
	
	/**
	 * 解析文件元数据
	 * @return
	 */
	public Book parseMetaData(){
		String meta = null;
		// A metaType of 1 reads from pdgParser and any other value reads from pdzParser. If the
		// chosen parser returns null, meta.getBytes() throws inside the try, so the method returns
		// null.
		if (metaType == 1)
			meta = pdgParser.getMetaData();
		else
			meta = pdzParser.getMetaData();

		try {
			// 获取解析工厂实例
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 通过工厂创建解析器
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			BookMetaHandler handler = new BookMetaHandler();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new ByteArrayInputStream(meta.getBytes())));
			Book book = new Book();
			book = handler.getBook();
			if ( book != null) {
				return book;
			}
			return null;
		} catch (Exception e) {
		}
		return null;
	}
	
	public void release(String filePath){
	}
	
	public Book parseMetaDataEx(String filePath) {
		String meta = pdgParser.getMetaDataEx(filePath);
		// Text shorter than 4 characters counts as no metadata and is rejected before any parser
		// is built. Parse failures below are logged rather than thrown.
		if (meta == null || meta.length() < 4) {
			return null;
		}
		try {
			// 获取解析工厂实例
			SAXParserFactory factory;
			factory = SAXParserFactory.newInstance();
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 通过工厂创建解析器
			SAXParser parser;
			parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			BookMetaHandler handler = new BookMetaHandler();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new ByteArrayInputStream(meta.getBytes())));
			Book book = new Book();
			book = handler.getBook();
			if (book != null) {
				return book;
			}
			return null;
		} catch (Exception e) {
			Log.v("Sys.out", "解析出错" + e.getMessage());
		}
		return null;
	}

}
