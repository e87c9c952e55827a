package com.elnoren.mobile.resource;

import java.util.List;

/**
 * Receives the resources chosen in the resource selector.
 */
public interface ResourceSelectCallback {
    void onSelected(List<Resource> resources);
}
