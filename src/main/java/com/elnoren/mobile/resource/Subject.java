package com.elnoren.mobile.resource;

import java.util.List;

/**
 * A subject as the server sends it, with its knowledge tree: {"knowledge":{"data":[chapter, ...]}}.
 */
public class Subject {
    private Knowledge knowledge;

    public Knowledge getKnowledge() {
        return knowledge;
    }

    /**
     * The chapters of a subject.
     */
    public static class Knowledge {
        private List<Chapter> data;

        public List<Chapter> getData() {
            return data;
        }
    }
}
