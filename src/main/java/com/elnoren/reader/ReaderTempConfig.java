/*
 * Static shared state: the fixed external-storage image file that ReaderImageActivity reads and
 * deletes, and two indexes that start at -1.
 */
package com.elnoren.reader;

import android.os.Environment;

import java.io.File;

public class ReaderTempConfig {
    public static File tempImageFile=new File(Environment.getExternalStorageDirectory(),
            "elnoren/iLibrary/tempImg/tempReaderImage.bmp");
    public   static  int firstIndex=-1;
    public   static  int secondIndex=-1;

}
