package com.elnoren.util;

/**
 * Java face of the native PDG/PDZX library: the type of a book file, its certificate (read with
 * the device's unique id), its metadata XML and the decrypted EPUB of a PDZX book.
 */
public class PdgParserEx {

    static {
        // The native methods below only work after this library has loaded; loading fails with
        // UnsatisfiedLinkError if it is absent.
        System.loadLibrary("PdgParserEx");
    }

    /** 1 for a PDG-family file, 2 for a PDZ file, 0 when neither. */
    public native int getBookType(String filePath);

    /** The certificate XML of the book, or null/empty when it has none for this device. */
    public native String getCert(String filePath, String mode, String uniqueId);

    /** Metadata XML of the book whose certificate was read last. */
    public native String getMetaData();

    /** Metadata XML of the given book file. */
    public native String getMetaDataEx(String filePath);

    /** Writes the book decrypted with bookKey to outputPath; 0 on success. */
    public native int getOutputFile(String filePath, String outputPath, String bookKey);
}
