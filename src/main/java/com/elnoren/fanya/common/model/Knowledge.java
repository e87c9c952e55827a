/*
 * Tree node for a chapter or section: childList and parentKnowledge link nodes, showStatus holds
 * the display state, and the job counters track task points. Once the base bean holds JSON,
 * parseJsonData fills cardList and attachmentList from its card and attachment arrays, and
 * sortCards orders the cards by Card's own ordering. appendUrlParms supplies the URL suffix that
 * requests card fields and content.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Knowledge extends BaseGearBean {

    private static final long serialVersionUID = 4040005071813716923L;
    public String name;
    public String label;
    public String description;
    public String status;
    public String parentnodeid;
    public int layer;
    public int indexorder;
    public long begintime;
    public long createtime;
    public long lastmodifytime;

    /**
     * 章节下拥有的小节列表
     */
    public ArrayList<Knowledge> childList = new ArrayList<>();
    /**
     * 父亲对象
     */
    public transient Knowledge parentKnowledge;
    /**
     * Every node starts as LOCK until setShowStatus changes it.
     */
    private KnowledgeShowStatus showStatus = KnowledgeShowStatus.LOCK;

    /**
     * 是否点击过
     */
    public int clickcount = 0;
    /**
     * 该小节点下的任务点数量
     */
    public int jobcount = 0;
    /**
     * 该小节下已完成的任务点数量
     */
    public int jobfinishcount = 0;
    /**
     * 该小节下未完成的任务点数量
     */
    public int jobUnfinishedCount = 0;
    /**
     * 是否开锁
     */
    public int openlock = 0;

    /**
     * cardList stays null until parseJsonData sees JSON; attachmentList starts as an empty list
     * and is replaced only in that same case.
     */
    public List<Card> cardList;

    public ArrayList<Attachment> attachmentList = new ArrayList<>();

    /**
     * 列表位置
     */
    public int listPosition;

    /**
     * Sorts in place by Card's natural ordering; null, empty or single-card lists are left
     * untouched since there is nothing to order.
     */
    public void sortCards() {
        if (cardList != null && cardList.size() >= 2) {
            Collections.sort(cardList);
        }
    }

    public KnowledgeShowStatus getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(KnowledgeShowStatus showStatus) {
        this.showStatus = showStatus;
    }

    /**
     * When getJsonData returns null, both lists keep their earlier values instead of being
     * cleared.
     */
    @Override
    public void parseJsonData() {
        JsonBeanParser<Card> parser = new JsonBeanParser<>(Card.class);
        JsonBeanParser<Attachment> attachmentParser = new JsonBeanParser<>(Attachment.class);
        JSONObject obj = getJsonData();
        if (obj != null) {
            cardList = parser.parseListAt(obj, "card");
            attachmentList = attachmentParser.parseListAt(obj, "attachment");
        }
    }

    /**
     * Builds the card field selector; if joinFieldNames returned id,name the result would be
     * ,card.fields(id,name).contentcard(all), with the leading comma letting it follow other
     * parameters.
     */
    @Override
    public String appendUrlParms() {
        JsonBeanParser<Card> parser = new JsonBeanParser<>(Card.class);
        return ",card.fields(" + parser.joinFieldNames() + ").contentcard(all)";
    }
}
