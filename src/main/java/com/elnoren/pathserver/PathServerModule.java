/*
 * Guice module that binds RequestConfig to BookUrlConverter and registers AsynPathRequest for
 * injection.
 */
package com.elnoren.pathserver;

import com.google.inject.AbstractModule;


public class PathServerModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(AsynPathRequest.RequestConfig.class).to(BookUrlConverter.class);
		bind(AsynPathRequest.class);
	}

}
