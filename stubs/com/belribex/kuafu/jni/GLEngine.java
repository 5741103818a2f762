// Stand-in for the kuafu GL engine (a native renderer, not rebuilt here). Work queued with
// queueEvent runs at once on the calling thread, and a render passes each model's image down its
// target chain unchanged, so each Target holds the pixels it was given.
package com.belribex.kuafu.jni;

import android.graphics.SurfaceTexture;

import java.util.ArrayList;
import java.util.List;

public class GLEngine {

    /** Engine callbacks: ʻ() once the engine is ready. */
    public interface m {
        void ʼ();

        void ʻ(int width, int height);

        void ʻ();

        void onDraw();
    }

    private final List<Model> models = new ArrayList<>();
    private m callback;

    public Object createWindowSurface(SurfaceTexture surfaceTexture) {
        return new Object[]{surfaceTexture};
    }

    public void setCallback(m callback) {
        this.callback = callback;
    }

    public void initWithWindowSurface(Object windowSurface, int width, int height) {
        if (callback != null) {
            callback.ʻ();
        }
    }

    public void queueEvent(Runnable runnable, boolean wait) {
        runnable.run();
    }

    /** One context only here: nothing to switch. */
    public void makeCurrent(Object windowSurface) {
    }

    public void addModel(Model model) {
        models.add(model);
    }

    public void setModels(List<Model> models) {
        this.models.clear();
        this.models.addAll(models);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroyWindowSurface(Object windowSurface) {
    }

    public void globalExitWithoutDestroySurface() {
        models.clear();
        callback = null;
    }

    public void requestRenderOnCurrentThread() {
        for (Model model : models) {
            model.render();
        }
    }

    public void requestRenderOnCurrentThread(boolean readBack) {
        requestRenderOnCurrentThread();
    }
}
