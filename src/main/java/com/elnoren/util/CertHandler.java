package com.elnoren.util;

import com.elnoren.document.bookCert;

/**
 * SAX handler of a PDZX book's certificate XML: the same reading as BookCertHandler, giving the
 * certificate as bookCert.
 */
public class CertHandler extends BookCertHandler {

	public bookCert getBookCert() {
		return getCert();
	}
}
