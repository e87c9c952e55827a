/*
 * Boxes one Topic that is set at construction and exposed only through getTopic.
 */
package com.elnoren.mobile.note.holder;

import com.elnoren.mobile.group.Topic;

public class TopicHolder {
    private Topic topic;

    public TopicHolder(Topic topic) {
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }
}
