package com.elnoren.util;

/**
 * The metadata handler as the book transfer uses it: it reads the same metadata XML as
 * BookMetaHandler.
 */
public class BookXmlHandler extends BookMetaHandler {
}
