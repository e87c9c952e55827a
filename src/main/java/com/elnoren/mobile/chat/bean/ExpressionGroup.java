/*
 * Holds a titled group of expressions with an icon, kept in insertion order, and finds one of them
 * by resource name.
 */
package com.elnoren.mobile.chat.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情组
 */
public class ExpressionGroup {
    private String title;

    private String icon;

    /**
     * Starts as an empty list so addExpression works without setExpressions. setExpressions swaps
     * in the caller's own list, which later additions then change.
     */
    private List<ExpressionInfo> expressions = new ArrayList<ExpressionInfo>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<ExpressionInfo> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<ExpressionInfo> expressions) {
        this.expressions = expressions;
    }

    public void addExpression(ExpressionInfo expression) {
        expressions.add(expression);
    }

    /**
     * Linear scan that returns the first match, or null if none matches. TextUtils.equals counts
     * two nulls as equal, so a null resName matches an expression with a null name.
     */
    public ExpressionInfo findExpression(String resName) {
        for (ExpressionInfo expression : expressions) {
            if (TextUtils.equals(expression.getResName(), resName)) {
                return expression;
            }
        }
        return null;
    }
}
