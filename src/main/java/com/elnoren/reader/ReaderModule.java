/*
 * Guice module whose configure method registers no bindings.
 */
package com.elnoren.reader;

import com.google.inject.AbstractModule;

public class ReaderModule extends AbstractModule {

    @Override
    protected void configure() {
    }
}
