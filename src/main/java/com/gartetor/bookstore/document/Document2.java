package com.gartetor.bookstore.document;

/**
 * One entry of the book store's document list (BookStoreUtils.loadDocumentList), or the single
 * document that BookStoreUtils.loadDocument asks for. The tasks that load them only pass them on.
 */
public class Document2 {
}
