package com.elnoren.mobile.group.item;

/**
 * 空标记类
 */

public class Placeholder {
}
