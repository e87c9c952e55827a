// Stand-in for the KSY live streaming SDK: com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt (keeps the
// chosen beauty filter type; no image processing is done here).
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {
    private int filterType;

    public void setFilter(GLRender glRender, int type) {
        this.filterType = type;
    }
}
