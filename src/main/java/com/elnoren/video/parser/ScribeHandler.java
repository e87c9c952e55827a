package com.elnoren.video.parser;

import com.elnoren.video.database.SSVideoPlayListBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a series XML list: each item element becomes one SSVideoPlayListBean, filled
 * from its child elements (the same field names the series JSON uses), and is handed to the
 * listener when the element closes; the end of the document ends the list.
 */
public class ScribeHandler extends DefaultHandler {
	private static final String ITEM = "item";

	private final ScribeListener listener;
	private SSVideoPlayListBean current;
	private final StringBuilder text = new StringBuilder();

	public ScribeHandler(ScribeListener listener) {
		this.listener = listener;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String name = localName.length() > 0 ? localName : qName;
		if (ITEM.equalsIgnoreCase(name)) {
			current = new SSVideoPlayListBean();
			current.setnCurrentPlay(1);
			current.setnCurrentPlayTime(0);
			current.setnVideoType(1);
		}
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = localName.length() > 0 ? localName : qName;
		if (ITEM.equalsIgnoreCase(name)) {
			if (current != null) {
				listener.onItem(current);
			}
			current = null;
			return;
		}
		if (current == null) {
			return;
		}
		String value = text.toString().trim();
		if ("id".equalsIgnoreCase(name)) {
			current.setStrVideoId(value);
		} else if ("seriesid".equalsIgnoreCase(name)) {
			current.setStrSeriesId(value);
		} else if ("series".equalsIgnoreCase(name)) {
			current.setStrVideoName(value);
		} else if ("title".equalsIgnoreCase(name)) {
			current.setStrVideoFileName(value);
		} else if ("owner".equalsIgnoreCase(name)) {
			current.setStrSpeaker(value);
		} else if ("cateid".equalsIgnoreCase(name)) {
			current.setStrCateId(value);
		} else if ("coverurl".equalsIgnoreCase(name)) {
			current.setStrRemoteCoverUrl(value);
		} else if ("m3u8".equalsIgnoreCase(name)) {
			current.setStrM3u8Url(value);
		} else if ("mp4".equalsIgnoreCase(name)) {
			current.setStrVideoRemoteUrl(value);
		} else if ("playtimes".equalsIgnoreCase(name)) {
			current.setStrPlayTimes(value);
		} else if ("score".equalsIgnoreCase(name)) {
			current.setStrScore(value);
		} else if ("scorecount".equalsIgnoreCase(name)) {
			current.setStrScoreCount(value);
		} else if ("abstract".equalsIgnoreCase(name)) {
			current.setStrAbstract(value);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		listener.onEnd();
	}
}
