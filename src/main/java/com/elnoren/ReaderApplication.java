package com.elnoren;

/**
 * Application level of the reader part: the reader screens cast getApplication() to this class
 * and read the cloud settings (cloudSets) that ElnorenApplication creates.
 */
public class ReaderApplication extends ElnorenApplication {
}
