// Stand-in for the kuafu GL engine's Target, a render target or filter (a native renderer, not
// rebuilt here): it keeps its parameters, scales its input to its own size and passes it on.
package com.belribex.kuafu.jni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Target {
    private final int width;
    private final int height;
    private final Map<String, Object> params = new HashMap<>();
    private final List<Target> targets = new ArrayList<>();
    /** ARGB colours, row by row. */
    final int[] pixels;

    public Target(String name, int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public void setParam(String key, float value) {
        params.put(key, value);
    }

    public void setParam(String key, int value) {
        params.put(key, value);
    }

    public void setParam(String key, float[] value) {
        params.put(key, value);
    }

    public void addTarget(Target target) {
        targets.add(target);
    }

    public void disconnect() {
        targets.clear();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Copies out the pixels as RGBA bytes, row by row. */
    public void nativeReadPixels(byte[] out) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            out[i * 4] = (byte) (c >> 16);
            out[i * 4 + 1] = (byte) (c >> 8);
            out[i * 4 + 2] = (byte) c;
            out[i * 4 + 3] = (byte) (c >>> 24);
        }
    }

    void receive(int[] source, int sourceWidth, int sourceHeight) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = source[(y * sourceHeight / height) * sourceWidth + x * sourceWidth / width];
            }
        }
        for (Target target : targets) {
            target.receive(pixels, width, height);
        }
    }
}
