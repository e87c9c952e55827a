/*
 * Bare lesson bean holding only a name and a URL.
 */
package com.elnoren.fanya.common.model;

public class Lesson extends BaseGearBean {

    public String name;
    public String url;
}
