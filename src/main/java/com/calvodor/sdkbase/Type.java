package com.calvodor.sdkbase;

import java.util.concurrent.atomic.AtomicInteger;

/** Base of the request-type constant classes: one counter hands out every type id. */
public class Type {
    protected static final AtomicInteger base = new AtomicInteger(1);
}
