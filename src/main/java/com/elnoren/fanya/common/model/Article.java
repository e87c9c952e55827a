/*
 * Article bean holding title, content and two long timestamps; it overrides parsing as a no-op and
 * returns null for URL parameters.
 */
package com.elnoren.fanya.common.model;

/**
 * 文章类
 */
public class Article extends BaseGearBean {

	private static final long serialVersionUID = -3228134857056673832L;

    public String title;
    public String content;
    public long createtime;
    public long lastmodifytime;

    @Override
    public void parseJsonData() {
    }

    @Override
    public String appendUrlParms() {
        return null;
    }
}
