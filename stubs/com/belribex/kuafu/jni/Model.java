// Stand-in for the kuafu GL engine's Model (a native renderer, not rebuilt here): an image that a
// render hands to each linked target.
package com.belribex.kuafu.jni;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Model {
    private final List<Target> targets = new ArrayList<>();
    private int[] pixels;
    private int width;
    private int height;

    public Model(Bitmap bitmap, TextureConfig textureConfig) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Images pass through unchanged here, so the matrix is not used. */
    public void setMatrix(float[] matrix) {
    }

    public void addTarget(Target target) {
        targets.add(target);
    }

    public void deleteChain() {
        targets.clear();
    }

    /** The model's image becomes the target's pixels. */
    public void replaceFramebufferTexture(Target target) {
        width = target.getWidth();
        height = target.getHeight();
        pixels = target.pixels.clone();
    }

    void render() {
        for (Target target : targets) {
            target.receive(pixels, width, height);
        }
    }
}
