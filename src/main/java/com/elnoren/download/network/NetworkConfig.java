package com.elnoren.download.network;

/**
 * When a download asks before it starts: 1 asks on a mobile network only, 3 always asks, any
 * other value never asks.
 */
public class NetworkConfig {

    public static int networkType = 0;

    private NetworkConfig() {
    }
}
