// Stand-in for the native frame-difference engine live.chaoxing.launcher.ImageDifferent (JNI). Without the
// native engine no region diffing or compression is done: every frame is handed back whole, as raw ARGB bytes
// (4 per pixel, big-endian), in a one-element result (no index), and the compress status is left at 0.
package live.chaoxing.launcher;

public class ImageDifferent {
    private static final ImageDifferent instance = new ImageDifferent();

    private int width;
    private int height;
    private int handle;
    private boolean initFailed = true;

    public static ImageDifferent getInstance() {
        return instance;
    }

    public synchronized void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.handle++;
        this.initFailed = width <= 0 || height <= 0;
    }

    public synchronized boolean isInitFailed() {
        return initFailed;
    }

    public synchronized int getHandle() {
        return handle;
    }

    public Object[] GetDifferentImageData(int handle, int[] pixels, byte[] compressStatus) {
        int count;
        synchronized (this) {
            count = Math.min(pixels.length, width * height);
        }
        byte[] data = new byte[count * 4];
        for (int i = 0; i < count; i++) {
            int p = pixels[i];
            data[i * 4] = (byte) (p >>> 24);
            data[i * 4 + 1] = (byte) (p >>> 16);
            data[i * 4 + 2] = (byte) (p >>> 8);
            data[i * 4 + 3] = (byte) p;
        }
        return new Object[]{data};
    }

    public synchronized void destroy() {
        initFailed = true;
    }
}
