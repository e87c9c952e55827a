package com.gartetor.document;

/**
 * What a document list request gives back besides its entries.
 */
public class DocumentInfo {
}
