// Stand-in for the KSY live streaming SDK: com.ksyun.media.streamer.util.gles.GLRender (the preview renderer
// handle; nothing is rendered here).
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
