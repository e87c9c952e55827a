/*
 * Display states a chapter or section can take; Knowledge starts each node at LOCK.
 */
package com.elnoren.fanya.common.model;

public enum KnowledgeShowStatus {
    /**
     * 章节已开锁
     */
    OPEN,
    /**
     * 上锁的章节或小节
     */
    LOCK,
    /**
     * 任务点未完成
     */
    JOB_NOT_OVER,
    /**
     * 已阅读过
     */
    ALREADY_READ,
    /**
     * 不能查看
     */
    CAN_NOT_LOOK,
}
