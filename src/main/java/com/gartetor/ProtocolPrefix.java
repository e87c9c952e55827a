package com.gartetor;

/**
 * Prefixes that mark what a link of the book detail service leads to; the address follows the
 * prefix.
 */
public class ProtocolPrefix {

	/** An EPUB edition of the book. */
	public static final String EPUB = "epub://";

	/** A downloadable book file. */
	public static final String DOWNLOAD = "download://";

	private ProtocolPrefix() {
	}
}
