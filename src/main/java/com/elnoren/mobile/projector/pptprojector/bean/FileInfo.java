/*
 * Plain holder for a file's size, an index and a path string.
 */
package com.elnoren.mobile.projector.pptprojector.bean;

public class FileInfo{
    //文件大小
    public int size;
    public int index;
    public String path;
}
