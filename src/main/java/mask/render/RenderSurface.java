/*
 * Pairs one Flutter texture entry with its window surface. A single flag tracks whether the
 * surface is free: prepare marks it in use and release marks it free again, and neither touches
 * the entry or the window surface.
 */
package mask.render;

import io.flutter.view.TextureRegistry;

/**
 * A Flutter texture entry with the GL window surface made for it. A cache surface is ready until
 * prepare() takes it for a render, and release() makes it ready again; the entry itself is
 * released only by destroy.
 */
public class RenderSurface {

    public final TextureRegistry.SurfaceTextureEntry entry;
    public final Object windowSurface;
    /**
     * Starts true, so a new surface counts as free until prepare is called.
     */
    public boolean ready = true;

    public RenderSurface(TextureRegistry.SurfaceTextureEntry entry, Object windowSurface) {
        this.entry = entry;
        this.windowSurface = windowSurface;
    }

    public Object getWindowSurface() {
        return windowSurface;
    }

    public TextureRegistry.SurfaceTextureEntry entry() {
        return entry;
    }

    /**
     * Delegates to the entry, so the id stays the registry's id for as long as the entry lives.
     */
    public long textureId() {
        return entry.id();
    }

    public boolean isReady() {
        return ready;
    }

    public void prepare() {
        ready = false;
    }

    public void release() {
        ready = true;
    }
}
