package com.elnoren.util;

/**
 * Java face of the native PDZ library: a PDZ book's certificate and metadata XML.
 */
public class pdzParser {

    static {
        // The native methods below only work after this library has loaded; loading fails with
        // UnsatisfiedLinkError if it is absent.
        System.loadLibrary("pdzParser");
    }

    /** The certificate XML of the book, or null/empty when it has none for this device. */
    public native String getCert(String filePath, String mode, String uniqueId);

    /** Metadata XML of the book whose certificate was read last. */
    public native String getMetaData();
}
