// Stand-in for the KSY live streaming SDK: com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt (takes the
// chosen beauty filter type; no image processing is done here, so it is not kept).
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {
    public void setFilter(GLRender glRender, int type) {
    }
}
