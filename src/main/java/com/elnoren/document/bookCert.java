package com.elnoren.document;

/**
 * The certificate (书证) of a PDZX book as read from the book: the book key that decrypts it, the
 * authorisation string, the expiry date and a reserved field. BookCertJC adds the permissions.
 */
public class bookCert {
	private String bookKey;
	private String auth;
	private String certExpdate;
	private String reserve;

	public String getBookKey() {
		return bookKey;
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setCertExpdate(String certExpdate) {
		this.certExpdate = certExpdate;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
}
