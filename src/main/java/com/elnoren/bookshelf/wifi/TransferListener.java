/*
 * Callbacks from a Wi-Fi transfer server, covering server start and stop, connection, and each
 * file's name, size, progress and outcome.
 */
package com.elnoren.bookshelf.wifi;

public interface TransferListener {
    public void onServerStarted(int port);

    public void onWifiConnected();

    public void onSendStart();

    public void onFileSize( long size);

    public void onFileName(String filename);

    public void onProgress(long loaded, long total);

    public void onSendFailed( Throwable error,  String message);

    public void onSendSuccess( String message);

    public void onServerStopped();
}
