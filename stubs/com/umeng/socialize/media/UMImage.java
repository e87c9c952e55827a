// Stand-in for the Umeng share SDK: com.umeng.socialize.media.UMImage (an image to share).
package com.umeng.socialize.media;

public class UMImage {
}
