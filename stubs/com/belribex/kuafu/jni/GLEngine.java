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
    private final List<Object> windowSurfaces = new ArrayList<>();
    private m callback;
    private Object currentSurface;
    private boolean paused;

    public Object createWindowSurface(SurfaceTexture surfaceTexture) {
        Object surface = new Object[]{surfaceTexture};
        windowSurfaces.add(surface);
        return surface;
    }

    public void setCallback(m callback) {
        this.callback = callback;
    }

    public void initWithWindowSurface(Object windowSurface, int width, int height) {
        makeCurrent(windowSurface);
        if (callback != null) {
            callback.ʻ();
        }
    }

    public void queueEvent(Runnable runnable, boolean wait) {
        runnable.run();
    }

    public void makeCurrent(Object windowSurface) {
        currentSurface = windowSurface;
    }

    public void addModel(Model model) {
        models.add(model);
    }

    public void setModels(List<Model> models) {
        this.models.clear();
        this.models.addAll(models);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void destroyWindowSurface(Object windowSurface) {
        windowSurfaces.remove(windowSurface);
        if (currentSurface == windowSurface) {
            currentSurface = null;
        }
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
