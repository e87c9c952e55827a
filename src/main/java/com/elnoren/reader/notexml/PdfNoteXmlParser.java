/*
 * Keeps one book's notes in memory as a DOM of an XML file, where Page elements keyed by PageNum
 * and Type hold HighLight children with position, color, tip text and timestamp. load must run
 * first: it writes a skeleton file when the file is missing or empty, then parses it into
 * document, and every other method returns early or fails while document is null. Readers turn
 * HighLight elements into HighLightInfo objects that keep references to their DOM nodes, so later
 * setters edit those nodes directly. Each mutator also keeps the TotalPage NUM counter in step and
 * ends with saveAsync, which rewrites the whole file on a background thread through a temporary
 * file.
 */
package com.elnoren.reader.notexml;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.util.Xml;

import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.note.NoteHighLight;
import com.elnoren.reader.note.NoteTag;
import com.elnoren.reader.note.PdfNoteView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class PdfNoteXmlParser {
	/**
	 * Log tag prefix; logError appends the calling method's label after a colon.
	 */
	public final String tag = "Note4XmlParserPdf";
	public Document document;
	private PdfNoteView noteView;
	private String bookId;
	public ArrayList<NoteTag> notes;
	/**
	 * Not filled by any method here; highlights are returned as HighLightInfo lists instead.
	 */
	public ArrayList<NoteHighLight> highLights; // 高亮信息
	private Paint paint;
	private String xmlPath;
	private String tempPath;
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private File xmlFile;
	/**
	 * Used both to write a HighLight's DateTime attribute and to parse it back in
	 * getHighLightPages, so the two formats always match.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public String ssNum;

	/**
	 * Holds the same value as the static NOTEEXTENDSION.
	 */
	public final String annSuffix = "_txt.ann";
	/** Extension of a user's PDF note file. */
	public static final String NOTEEXTENDSION = "_txt.ann";
	/**
	 * Appended to ssNum to name the temporary file that save writes beside the note file.
	 */
	public final String tempSuffix = "_txt.temp";
	public final int bufferSize = 1024;
	/**
	 * Set to true by load once parsing has been attempted, even if the parse left document null.
	 */
	private boolean loaded = false;
	/**
	 * Element name that every reader and writer here uses for a single highlight or note entry.
	 */
	private final String highLightTag = "HighLight";

	/**
	 * Builds the XML parser once for every later load and registers this parser with the view, so
	 * noteView must not be null.
	 */
	public PdfNoteXmlParser(Context context, PdfNoteView noteView,
			String ssnum) {
		this.noteView = noteView;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(false);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.FILL);
		this.ssNum = ssnum;
		try {
			factory = DocumentBuilderFactory.newInstance();
			// Turning off DOCTYPE declarations stops the parser from resolving external entities;
			// a parser without this feature just keeps its default.
			try {
				// 禁止DOCTYPE声明,避免解析外部实体
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性
			}
			// If this fails, builder stays null and the parse in load throws, which load catches
			// and logs.
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			logError(e, "Note4XmlParser-constructor");
		}
		this.noteView.setNoteXmlParser(this);
	}

	public void load(String xmlPath) {
		if (null == xmlPath) {
			return;
		}
		if ("".equals(xmlPath)) {
			return;
		}
		this.xmlPath = xmlPath;
		OutputStreamWriter writer = null;
		OutputStream outputStream = null;
		FileInputStream fis = null;
		String content = null;
		try {
			File file = new File(xmlPath);
			// The temporary file sits in the same folder as the note file, for example
			// notes/123_txt.temp for ssNum "123".
			tempPath = file.getParent() + File.separator + ssNum + tempSuffix;
			// A file that is missing or has zero length gets a fresh skeleton, so parsing always
			// sees a root Notation element and a TotalPage counter.
			if (!(file.exists() && 0 != file.length())) {
				File folder = file.getParentFile();
				if (!folder.exists()) {
					folder.mkdirs();
				}
				file.createNewFile();

				outputStream = new FileOutputStream(file);
				writer = new OutputStreamWriter(outputStream, "gb2312");

				// A null skeleton (no ssNum, or a serializer error) ends load before parsing,
				// leaving document unchanged and loaded false.
				content = createDocumentXml();
				if (null == content) {
					return;
				}
				writer.write(content);

				// The writer holds the encoded text, so its flush, and the close in finally, push
				// the bytes into the stream.
				outputStream.flush();
				writer.flush();
			}
			// 新建的空白文件同样要解析
			fis = new FileInputStream(file);
			// A malformed file does not abort loading; document becomes null and the readers and
			// mutators then return early.
			try {
				document = builder.parse(fis);
			} catch (SAXException e) {
				document = null;
			}
			loaded = true;
		} catch (Exception e) {
			logError(e, "loadDom");
		} finally {
			try {
				if (null != outputStream) {
					outputStream.close();
				}
				if (null != writer) {
					writer.close();
				}
				if (null != fis) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public boolean getLoaded() {
		return loaded;
	}

	public void setLoaded(boolean b) {
		this.loaded = b;
	}

	/**
	 * @return 返回页面对象列表,Map对象包含:1.pageNum页码,2.pageType页面类型,3.t_HIGH高亮列表,4.zoomValue缩放比例,5.datetime最新高亮时间
	 */
	public List<Map<String, Object>> getHighLightPages() {
		// The Javadoc's keys appear only in maps for pages with at least one HighLight; other
		// pages are not listed.
		if (null == document) {
			return null;
		}
		List<Map<String, Object>> finalResult = new ArrayList<Map<String, Object>>();
		NodeList nodes = document.getElementsByTagName("Page");
		if (null == nodes || nodes.getLength() == 0) {
			return finalResult;
		}
		int nodesLength = nodes.getLength();
		Map<String, Object> page = null;
		String pageNum, pageType, height;
		// scaleFactor becomes 103 divided by the page's Height, so Height "206" gives a zoomValue
		// of 0.5.
		float scaleFactor = 103f;
		float imgHeight = 0;
		for (int i = 0; i < nodesLength; i++) {
			Element pageItem = (Element) nodes.item(i);
			pageNum = pageItem.getAttribute("PageNum");
			pageType = pageItem.getAttribute("Type");
			height = pageItem.getAttribute("Height");
			imgHeight = NumberParser.toInt(height);
			// Pages with a Height of 0 are skipped so the division below never divides by zero.
			if (0 == imgHeight) {
				continue;
			}
			scaleFactor = 103f / imgHeight;
			if (null == pageType || "".equals(pageType)) {
				continue;
			}
			// Type must be a decimal integer, as Integer.parseInt throws NumberFormatException
			// otherwise and that ends the whole call.
			int iType = Integer.parseInt(pageType);

			NodeList children = pageItem.getChildNodes();
			if (null == children || 0 == children.getLength()) {
				continue;
			}
			int childrenLength = children.getLength();

			page = new HashMap<String, Object>();
			List<HighLightInfo> t_HIGH = new ArrayList<HighLightInfo>();
			Element highLightItem = null;
			long datetime = 0;

			for (int j = 0; j < childrenLength; j++) {
				Node childNode = children.item(j);
				// Whitespace text between elements shows up as child nodes, so only Element
				// children are looked at.
				if (!(childNode instanceof Element)) {
					continue;
				}
				highLightItem = (Element) childNode;
				if (highLightTag.equals(highLightItem.getTagName())) {
					HighLightInfo highLightInfo = new HighLightInfo();
					highLightInfo.mXmlParent = pageItem;
					highLightInfo.mXmlSelf = highLightItem;
					highLightInfo.noteType = NumberParser.toInt(highLightItem.getAttribute("NoteType"));
					highLightInfo.imgWidth = NumberParser.toInt(highLightItem.getAttribute("ImgWidth"));
					highLightInfo.imgHeight = NumberParser.toInt(highLightItem.getAttribute("ImgHeight"));
					highLightInfo.pageType = NumberParser.toInt(pageType);
					highLightInfo.pageNo = NumberParser.toInt(pageNum);
					highLightInfo.tipText = highLightItem.getAttribute("TipTxt");
					// These four coordinates and Color use the plain parse methods, so a HighLight
					// missing any of them makes this method throw.
					highLightInfo.startX = Float.parseFloat(highLightItem.getAttribute("StartX"));
					highLightInfo.endX = Float.parseFloat(highLightItem.getAttribute("EndX"));
					highLightInfo.startY = Float.parseFloat(highLightItem.getAttribute("StartY"));
					highLightInfo.endY = Float.parseFloat(highLightItem.getAttribute("EndY"));
					highLightInfo.color = Integer.parseInt(highLightItem.getAttribute("Color"));
					try {
						// datetime keeps the newest parseable timestamp on the page; a bad
						// DateTime is logged and leaves dateTime at its default.
						long highLightTime = dateFormat.parse(highLightItem.getAttribute("DateTime")).getTime();
						datetime = highLightTime > datetime ? highLightTime : datetime;
						highLightInfo.dateTime = highLightTime;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Only noteType 2 entries carry NoteText here; collectHighLights reads it for
					// every entry.
					if (highLightInfo.noteType == 2) {
						highLightInfo.noteText = highLightItem.getAttribute("NoteText");
					}

					t_HIGH.add(highLightInfo);
				}
			}
			if (t_HIGH.size() > 0) {
				page.put("pageNum", pageNum);
				page.put("pageType", iType);
				page.put("t_HIGH", t_HIGH);
				page.put("zoomValue", scaleFactor);
				page.put("datetime", datetime);
			}
			// Pages with no HighLight children leave the map empty, and the empty map is not
			// added.
			if (page.size() > 0) {
				finalResult.add(page);
			}
		}
		return finalResult;
	}

	/**
	 * Appends to container each HighLight of the Page whose PageNum and Type equal the given
	 * strings; both strings must be non-null because equals is called on them.
	 */
	public void collectHighLights(ArrayList<HighLightInfo> container,
			String pageNum, String pageType) {
		if (null == document) {
			return;
		}
		NodeList nodes = document.getElementsByTagName("Page");
		if (null == nodes || nodes.getLength() == 0) {
			return;
		}
		int nodesLength = nodes.getLength();
		String pNum, pType, wi, he;
		int iType, pNo;
		float width = 0;
		float height = 0;
		for (int i = 0; i < nodesLength; i++) {
			Element pageItem = (Element) nodes.item(i);
			pNum = pageItem.getAttribute("PageNum");
			pType = pageItem.getAttribute("Type");
			iType = NumberParser.toInt(pType);
			pNo = NumberParser.toInt(pNum);

			// 是否拿到当前页高亮列表
			if (!(pageNum.equals(pNum) && pageType.equals(pType))) {
				continue;
			}

			NodeList children = pageItem.getChildNodes();
			// A matching page with no children stops the whole scan, not just this page.
			if (null == children || 0 == children.getLength()) {
				return;
			}
			wi = pageItem.getAttribute("Width");
			he = pageItem.getAttribute("Height");
			width = NumberParser.toInt(wi);
			height = NumberParser.toInt(he);
			// A matching page whose Width or Height is 0 is passed over without adding anything.
			if ((0 == width) || (0 == height)) {
				continue;
			}

			int childrenLength = children.getLength();
			HighLightInfo highLightInfo = null;
			Element highLightItem = null;
			Node childNode = null;

			for (int j = 0; j < childrenLength; j++) {
				childNode = children.item(j);
				if (!(childNode instanceof Element)) {
					continue;
				}
				highLightItem = (Element) childNode;
				if (!highLightTag.equals(highLightItem.getTagName())) {
					continue;
				}
				highLightInfo = new HighLightInfo();
				highLightInfo.pageType = iType;
				highLightInfo.pageNo = pNo;
				highLightInfo.mXmlParent = pageItem;
				highLightInfo.mXmlSelf = highLightItem;
				highLightInfo.noteType = NumberParser.toInt(highLightItem.getAttribute("NoteType"));
				highLightInfo.imgWidth = NumberParser.toInt(highLightItem.getAttribute("ImgWidth"));
				highLightInfo.imgHeight = NumberParser.toInt(highLightItem.getAttribute("ImgHeight"));
				highLightInfo.color = NumberParser.toInt(highLightItem.getAttribute("Color"));
				highLightInfo.noteText = highLightItem.getAttribute("NoteText");
				highLightInfo.startX = NumberParser.toFloat(highLightItem.getAttribute("StartX"));
				highLightInfo.startY = NumberParser.toFloat(highLightItem.getAttribute("StartY"));
				highLightInfo.endX = NumberParser.toFloat(highLightItem.getAttribute("EndX"));
				highLightInfo.endY = NumberParser.toFloat(highLightItem.getAttribute("EndY"));
				container.add(highLightInfo);
			}
		}
	}

	/**
	 * 
	 * @param color
	 * @return 交换高低位字节的新字节顺序
	 */
	public int swapByteOrder(int color) {
		// Only the low three bytes are used; the top (alpha) byte of color is dropped.
		int byteLength = 3;
		int[] byteArray = new int[byteLength];
		for (int j = 0; j < byteLength; j++) {
			byteArray[j] = 0xFF & (color >> (j * 8));
		}
		// Starting from Integer.MIN_VALUE sets the top bit, so 0x00112233 becomes 0x80332211: the
		// bytes reversed under an alpha byte of 0x80.
		int newColor = Integer.MIN_VALUE;
		for (int k = 0; k < byteLength; k++) {
			newColor += (byteArray[k] << ((2 - k) * 8));
		}
		return newColor;
	}

	/**
	 * Puts a new HighLight under the Page matching pageNum and pageType, creating that Page first
	 * if none exists, and then saves.
	 */
	public void addHighLight(HighLightInfo highLightInfo, String pageNum,
			String pageType, String ImgWidth, String ImgHeight) {
		if (null == document) {
			return;
		}
		if (null == pageNum || "".equals(pageNum)) {
			return;
		}
		NodeList nodes = document.getElementsByTagName("Page");
		if (null == nodes || nodes.getLength() == 0) {
			// With no Page elements yet, a new Page is built, counted in TotalPage and attached
			// under the root Notation element.
			Element newPage = createPageElement(pageNum, pageType, ImgWidth,
					ImgHeight);
			Element notationElement = getNotationElement();
			notationElement.appendChild(newPage);
			addHighLightElement(highLightInfo, newPage, ImgWidth, ImgHeight);
		} else {
			int nodesLength = nodes.getLength();
			boolean pageExist = false;
			// Every Page with the same PageNum and Type receives its own copy of the entry, so
			// duplicate pages each gain one.
			for (int i = 0; i < nodesLength; i++) {
				Element childPage = (Element) nodes.item(i);
				if (pageNum.equals(childPage.getAttribute("PageNum"))
						&& pageType.equals(childPage.getAttribute("Type"))) {
					addHighLightElement(highLightInfo, childPage, ImgWidth,
							ImgHeight);
					pageExist = true;
				}
			}
			if (!pageExist) {
				Element newPage = createPageElement(pageNum, pageType,
						ImgWidth, ImgHeight);

				Element notationElement = getNotationElement();
				notationElement.appendChild(newPage);
				addHighLightElement(highLightInfo, newPage, ImgWidth, ImgHeight);
			}
		}
		saveAsync();
	}

	/**
	 * Builds a Page element with Insert "0" and raises TotalPage NUM by one; the caller must
	 * attach the element, and a TotalPage element with a numeric NUM must exist.
	 */
	public Element createPageElement(String pageNum, String pageType,
			String ImgWidth, String ImgHeight) {
		Element newPage = document.createElement("Page");
		newPage.setAttribute("Type", pageType);
		newPage.setAttribute("PageNum", pageNum);
		newPage.setAttribute("Insert", "0");
		newPage.setAttribute("Width", ImgWidth);
		newPage.setAttribute("Height", ImgHeight);
		Element totalNode = (Element) document.getElementsByTagName("TotalPage")
				.item(0);
		int pageTotal = Integer.parseInt(totalNode.getAttribute("NUM"));
		pageTotal++;
		totalNode.setAttribute("NUM", String.valueOf(pageTotal));
		return newPage;
	}

	/**
	 * Returns the first Notation element, the root that createDocumentXml writes, or null when
	 * there is none.
	 */
	public Element getNotationElement() {
		NodeList notationElementsCollection = document
				.getElementsByTagName("Notation");
		if (null == notationElementsCollection
				|| notationElementsCollection.getLength() == 0) {
			return null;
		}
		return (Element) notationElementsCollection.item(0);
	}

	/**
	 * The attribute is changed only when both nodes are given, but a save is started either way.
	 */
	public void setHighLightColor(Element page, Element highLight, int Color) {
		if ((null != page) && (null != highLight)) {
			highLight.setAttribute("Color", String.valueOf(Color));
		}
		saveAsync();
	}

	/**
	 * Stores NoteText on the entry and, for entries whose EndX and EndY are both negative, also
	 * updates TipTxt or removes the entry.
	 */
	public void setHighLightNote(Element page, Element highLight,
			String NoteText) {
		if ((null != page) && (null != highLight) && (null != NoteText)) {
			highLight.setAttribute("NoteText", NoteText);

			float endX = NumberParser.toFloat(highLight
					.getAttribute("EndX"));
			float endY = NumberParser
					.toFloat(highLight.getAttribute("EndY"));
			// Both end coordinates being negative is the case that keeps TipTxt tied to the note
			// text.
			if (endX < 0 && endY < 0) {
				if ((null != NoteText) && (NoteText.length() > 0)) {
					if (null != NoteText) {
						if (NoteText.length() > 20) {
							// TipTxt keeps at most 20 characters, so a 25-character note stores
							// only its first 20.
							NoteText = NoteText.substring(0, 20);
						}
					} else {
						NoteText = "";
					}
					highLight.setAttribute("TipTxt", NoteText);
				} else {// 因为文本信息为空时，说明高亮下的文本也应该是删掉了
					try {
						// removeChild throws a DOMException when highLight is not a child of page;
						// that exception is swallowed here.
						removeHighLight(page, highLight);
					} catch (Exception e) {
					}
				}
			}
		}

		saveAsync();
	}

	public void setHighLightStart(Element page, Element highLight, float x,
			float y) {
		if ((null != page) && (null != highLight)) {
			highLight.setAttribute("StartX", String.valueOf(x));
			highLight.setAttribute("StartY", String.valueOf(y));
		}

		saveAsync();
	}

	/**
	 * The DOM removal happens before the save is requested, so the saved file no longer holds the
	 * entry.
	 */
	public void removeHighLight(Element page, Element highLight) {
		if ((null != page) && (null != highLight)) {
			page.removeChild(highLight);
		}
		saveAsync();
	}

	public void removePage(String pageNum, String pageType) {
		if (null == document) {
			return;
		}
		NodeList nodes = document.getElementsByTagName("Page");
		if (null == nodes || nodes.getLength() == 0) {
			return;
		}
		String pNum, pType;
		boolean removed = false;
		for (int i = 0; i < nodes.getLength(); i++) {
			Element pageItem = (Element) nodes.item(i);
			pNum = pageItem.getAttribute("PageNum");
			pType = pageItem.getAttribute("Type");

			if (!(pageNum.equals(pNum) && pageType.equals(pType))) {
				continue;
			}

			// The matching Page is removed from its own parent, wherever it sits in the tree.
			Node parentSelf = pageItem.getParentNode();
			parentSelf.removeChild(pageItem);
			removed = true;
		}

		// Lowers TotalPage NUM by exactly one when at least one page was removed, whatever the
		// number removed. A TotalPage element with a numeric NUM is required.
		if (removed) {
			Element totalNode = (Element) document.getElementsByTagName("TotalPage")
					.item(0);
			int pageTotal = Integer.parseInt(totalNode.getAttribute("NUM"));
			pageTotal--;
			totalNode.setAttribute("NUM", String.valueOf(pageTotal));
		}

		saveAsync();
	}

	/**
	 * Removes every Page element, resets TotalPage NUM to "0" even when no pages existed, and
	 * saves.
	 */
	public void clearPages() {
		if (null == document) {
			return;
		}
		NodeList nodes = document.getElementsByTagName("Page");
		if (null == nodes) {
			return;
		}
		int nodesLength = nodes.getLength();
		// The list is live: removing from its end keeps the lower indexes in place.
		for (int i = nodesLength - 1; i >= 0; i--) {
			Node page = nodes.item(i);
			page.getParentNode().removeChild(page);
		}

		// A TotalPage element must exist, or the setAttribute call below throws.
		Element totalNode = (Element) document.getElementsByTagName("TotalPage")
				.item(0);
		totalNode.setAttribute("NUM", "0");

		saveAsync();
	}

	/**
	 * Removes the Page matching pageNum and pageType only when it holds nothing but whitespace
	 * text, lowering TotalPage NUM by one, and saves in every case that finds the page.
	 */
	public void removeEmptyPage(String pageNum, String pageType) {
		Element page = findPageElement(pageNum, pageType);
		if (null == page) {
			return;
		}
		if (page.hasChildNodes()) {
			// Only a Page whose last child has a node name reaches the removal check below. A Page
			// with no children at all goes straight to that check.
			if (null == page.getLastChild().getNodeName()) {
				// 最后一个节点是空节点,没有继续
				return;
			}
		}
		if (isBlankPage(page)) {
			page.getParentNode().removeChild(page);
			Element totalNode = (Element) document.getElementsByTagName(
					"TotalPage").item(0);
			int pageTotal = Integer.parseInt(totalNode.getAttribute("NUM"));
			pageTotal--;
			totalNode.setAttribute("NUM", String.valueOf(pageTotal));
		}
		saveAsync();
	}

	/**
	 * A page counts as blank when each child is a text node holding only whitespace; any element,
	 * such as a HighLight, makes it non-blank.
	 */
	private boolean isBlankPage(Element page) {
		for (Node child = page.getFirstChild(); null != child; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.TEXT_NODE
					|| child.getNodeValue().trim().length() > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first Page whose PageNum and Type equal the given strings, or null when there is
	 * no document or no match.
	 */
	private Element findPageElement(String pageNum, String pageType) {
		if (null == document) {
			return null;
		}
		NodeList nodes = document.getElementsByTagName("Page");
		if (null == nodes || nodes.getLength() == 0) {
			return null;
		}
		int nodesLength = nodes.getLength();
		String pNum, pType;
		for (int i = 0; i < nodesLength; i++) {
			Element pageItem = (Element) nodes.item(i);
			pNum = pageItem.getAttribute("PageNum");
			pType = pageItem.getAttribute("Type");
			if ((pageNum.equals(pNum) && pageType.equals(pType))) {
				return pageItem;
			}
		}
		return null;
	}

	/**
	 * The entry's kind comes from the view: type 1 is a plain highlight, type 2 also stores the
	 * view's note text, and any other type appends nothing and leaves highLightInfo unchanged.
	 */
	private void addHighLightElement(HighLightInfo highLightInfo,
			Element root, String ImgWidth, String ImgHeight) {
		Element noteElement = null;
		if (noteView.getNoteType() == 1) {
			highLightInfo.mXmlParent = root;
			noteElement = document.createElement(highLightTag);
			noteElement.setAttribute("NoteType",
					String.valueOf(1));
			fillHighLightAttributes(highLightInfo, dateFormat, noteElement, ImgWidth, ImgHeight);
		} else if (noteView.getNoteType() == 2) {
			highLightInfo.mXmlParent = root;
			noteElement = document.createElement(highLightTag);
			noteElement.setAttribute("NoteType",
					String.valueOf(2));
			noteElement.setAttribute("NoteText", noteView.getNoteText());
			fillHighLightAttributes(highLightInfo, dateFormat, noteElement, ImgWidth, ImgHeight);
		}

		// noteElement stays null for note types other than 1 and 2, and then nothing is appended.
		if (null != noteElement) {
			root.appendChild(noteElement);
		}
	};

	/**
	 * Copies the view's current start point, end point and color into both the new element and
	 * highLightInfo, so the object and its DOM node agree.
	 */
	private void fillHighLightAttributes(HighLightInfo highLightInfo,
			SimpleDateFormat dateFormat, Element noteElement, String ImgWidth, String ImgHeight) {

		highLightInfo.mXmlSelf = noteElement;
		PointF startPoint = noteView.getStartPos();
		noteElement.setAttribute("StartX", String.valueOf(startPoint.x));
		noteElement.setAttribute("StartY", String.valueOf(startPoint.y));
		highLightInfo.startX = startPoint.x;
		highLightInfo.startY = startPoint.y;

		PointF endPoint = noteView.getEndPos();
		noteElement.setAttribute("EndX", String.valueOf(endPoint.x));
		noteElement.setAttribute("EndY", String.valueOf(endPoint.y));
		highLightInfo.endX = endPoint.x;
		highLightInfo.endY = endPoint.y;

		noteElement.setAttribute("ImgWidth", ImgWidth);
		noteElement.setAttribute("ImgHeight", ImgHeight);

		int noteColor = noteView.getColor();
		noteElement.setAttribute("Color", String.valueOf(noteColor));
		highLightInfo.color = noteColor;

		// TipTxt prefers the selected text, then the note text, then an empty string, each cut to
		// 20 characters.
		String text = noteView.getSelectedText();
		if (null != text) {
			if (text.length() > 20) {
				text = text.substring(0, 20);
			}
		} else {
			text = noteView.getNoteText();
			if (null != text) {
				if (text.length() > 20) {
					text = text.substring(0, 20);
				}
			} else {
				text = "";
			}
		}
		noteElement.setAttribute("TipTxt", text);
		// The timestamp uses yyyy-MM-dd HH:mm:ss, which getHighLightPages parses back into
		// milliseconds.
		String stringDae = dateFormat.format(new Date());
		noteElement.setAttribute("DateTime", stringDae);
	}

	/**
	 * Synchronized so two saves never write the temporary file at once; it serializes the whole
	 * document, not just recent changes.
	 */
	public synchronized void save() {
		if (null == document) {
			return;
		}
		// Both paths are set only by load, so saving before load does nothing.
		if (null == xmlPath || null == tempPath) {
			return;
		}
		File newFile = new File(tempPath);
		File oldFile = new File(xmlPath);
		Transformer transformer = null;
		FileOutputStream fos = null;
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			transformer = factory.newTransformer();

			DOMSource domSource = new DOMSource(document);

			if (!newFile.exists()) {
				newFile.createNewFile();
			}
			fos = new FileOutputStream(newFile);
			StreamResult streamResult = new StreamResult(fos);
			transformer.setOutputProperty(OutputKeys.ENCODING, "GB2312");
			transformer.transform(domSource, streamResult);
		} catch (Exception e) {
			logError(e, "save");
			// A failed write deletes the partial temporary file, so the check below leaves the old
			// note file in place.
			newFile.delete();
		} finally {
			if (null != transformer) {
				transformer.reset();
				transformer = null;
			}
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception ef) {
				}
				fos = null;
			}
		}
		// The new content replaces the note file only after it has been fully written to the
		// temporary file.
		if (newFile.exists()) {
			oldFile.delete();
			newFile.renameTo(oldFile);
		}
	}

	/**
	 * Returns the text of an empty note file with book details, the creation time and a TotalPage
	 * count of 0, but no Page elements; returns null when ssNum is null or serializing fails.
	 */
	private String createDocumentXml() {
		if (null == ssNum) {
			return null;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateText = null;

		XmlSerializer serializer = null;
		StringWriter writer = null;
		try {
			serializer = Xml.newSerializer();
			writer = new StringWriter();
			serializer.setOutput(writer);
			// The declaration names gb2312, matching the encoding load uses to write this text and
			// save uses to rewrite the file.
			serializer.startDocument("gb2312", true);

			serializer.startTag("", "Notation");
			{
				serializer.attribute("", "Version", "1.0");

				serializer.startTag("", "Book");
				{
					serializer.startTag("", "BookName");
					serializer.attribute("", "value", "");
					serializer.endTag("", "BookName");

					serializer.startTag("", "Author");
					serializer.attribute("", "value", "");
					serializer.endTag("", "Author");

					serializer.startTag("", "Publisher");
					serializer.attribute("", "value", "");
					serializer.endTag("", "Publisher");

					serializer.startTag("", "PublishTime");
					serializer.attribute("", "value", "");
					serializer.endTag("", "PublishTime");

					serializer.startTag("", "SSnum");
					serializer.attribute("", "value", ssNum);
					serializer.endTag("", "SSnum");
					
					serializer.startTag("", "BookType");
					serializer.attribute("", "value", "pdf");
					serializer.endTag("", "BookType");
				}
				serializer.endTag("", "Book");

				serializer.startTag("", "Noter");
				{
					serializer.startTag("", "UserID");
					serializer.attribute("", "value", "");
					serializer.endTag("", "UserID");

					serializer.startTag("", "CreateTime");
					String createTime = dateFormat.format(new Date());
					serializer.attribute("", "value", createTime);
					serializer.endTag("", "CreateTime");

					serializer.startTag("", "ModifyTime");
					serializer.attribute("", "value", "");
					serializer.endTag("", "ModifyTime");
				}
				serializer.endTag("", "Noter");

				// This counter starts at 0 and is raised or lowered as Page elements are added or
				// removed.
				serializer.startTag("", "TotalPage");
				serializer.attribute("", "NUM", "0");
				serializer.endTag("", "TotalPage");
			}
			serializer.endTag("", "Notation");

			serializer.endDocument();
			// Clearing writer here keeps the finally block from closing a writer whose text has
			// already been taken.
			dateText = writer.toString();
			writer = null;
		} catch (Exception e) {
			logError(e, "onCreate");
		} finally {
			try {
				if (null != serializer) {
					serializer.flush();
					serializer = null;
				}
				if (null != writer) {
					writer.flush();
					writer.close();
					writer = null;
				}
			} catch (IOException io) {
				logError(io, "onCreate");
			}
		}
		return dateText;
	}

	/**
	 * Logs the message and then each stack frame under "tag:from"; a failure while logging is
	 * itself logged under the errorPrinter label.
	 */
	private void logError(Exception e, String from) {
		try {
			Log.e(tag + ":" + from, e.getMessage());
			StackTraceElement[] elements = e.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				Log.e(tag + ":" + from, elements[i].toString());
			}
		} catch (Exception e2) {
			Log.e(tag + ":errorPrinter", e2.getMessage());
		}
	}

	/**
	 * saving and savePending are read and written only under saveLock, shared by callers and the
	 * save thread.
	 */
	private boolean saving = false;
	private boolean savePending = false;
	private final Object saveLock = new Object();

	/**
	 * Runs at most one background save at a time. A request made while a save is running is
	 * remembered, and the save runs again once it ends, so the last change reaches the file.
	 */
	public void saveAsync() {
		// A call made while a save runs only sets savePending, so three calls during one save lead
		// to a single extra save.
		synchronized (saveLock) {
			if (saving) {
				savePending = true;
				return;
			}
			saving = true;
		}
		new Thread() {

			@Override
			public void run() {
				// save runs outside the lock, so new requests can mark savePending while it
				// writes.
				while (true) {
					save();
					// Checking and clearing savePending under the lock means a request that comes
					// after save returns either starts another pass here or finds saving false and
					// starts a new thread.
					synchronized (saveLock) {
						if (!savePending) {
							saving = false;
							return;
						}
						savePending = false;
					}
				}
			}
		}.start();
	}

	/**
	 * load and save work from xmlPath; this field is only stored and returned.
	 */
	public File getXmlFile() {
		return xmlFile;
	}

	public void setXmlFile(File xmlFile) {
		this.xmlFile = xmlFile;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
}
