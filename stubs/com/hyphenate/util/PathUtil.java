// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.util.PathUtil (local folders of the IM client).
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    private File imagePath;

    public static PathUtil getInstance() {
        return instance;
    }

    /** Called by EMClient.init: image files of the IM client are kept under the app's files folder. */
    public void initDirs(Context context) {
        imagePath = new File(context.getFilesDir(), "hyphenate/image");
        imagePath.mkdirs();
    }

    public File getImagePath() {
        return imagePath;
    }
}
