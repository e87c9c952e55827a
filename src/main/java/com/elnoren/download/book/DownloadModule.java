/*
 * Guice module binding BookDownloadManager so the injector can supply it.
 */
package com.elnoren.download.book;

import com.google.inject.AbstractModule;

public class DownloadModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(BookDownloadManager.class);
	}

}
