/*
 * Renders a preview of filling one region into a cached surface, using maskModel and only the
 * primary filter, then replies with that surface's texture id. Region and fill colours arrive as
 * 0–255 ints and are turned into normalised RGBA params before the render.
 */
package mask.render;

import android.opengl.GLES20;

import io.flutter.plugin.common.MethodChannel;

public class FillRegionRunnable implements Runnable {

    public final MaskRenderHandler handler;
    public final RenderSurface surface;
    public final int regionRed;
    public final int regionGreen;
    public final int regionBlue;
    public final int colorRed;
    public final int colorGreen;
    public final int colorBlue;
    public final MethodChannel.Result result;

    public FillRegionRunnable(MaskRenderHandler handler, RenderSurface surface, int regionRed, int regionGreen, int regionBlue, int colorRed, int colorGreen, int colorBlue, MethodChannel.Result result) {
        this.handler = handler;
        this.surface = surface;
        this.regionRed = regionRed;
        this.regionGreen = regionGreen;
        this.regionBlue = regionBlue;
        this.colorRed = colorRed;
        this.colorGreen = colorGreen;
        this.colorBlue = colorBlue;
        this.result = result;
    }

    @Override
    public void run() {
        MaskRenderHandler.getEngine(handler).makeCurrent(surface.getWindowSurface());
        // Each channel is divided by 255; for example, regionRed 128 gives 128/255 ≈ 0.502. Alpha
        // is fixed at 1.
        MaskRenderHandler.getPrimaryFilterTarget(handler).setParam("mask_color", new float[]{this.regionRed * 1.0f / 255.0f, this.regionGreen * 1.0f / 255.0f, this.regionBlue * 1.0f / 255.0f, 1.0f});
        // -1 marks a colour channel that was absent from the call. result_color is set only when
        // all three channels are present; otherwise the target keeps its previous value.
        if (this.colorRed != -1 && this.colorGreen != -1 && this.colorBlue != -1) {
            MaskRenderHandler.getPrimaryFilterTarget(handler).setParam("result_color", new float[]{this.colorRed * 1.0f / 255.0f, this.colorGreen * 1.0f / 255.0f, this.colorBlue * 1.0f / 255.0f, 1.0f});
        }
        // group_tone is forced to 0 for this preview, whereas handleFillRegion reuses the
        // handler's stored groupTone.
        MaskRenderHandler.getPrimaryFilterTarget(handler).setParam("group_tone", 0);
        MaskRenderHandler.releaseChainsFor(handler);
        // Mask chain only: maskModel feeds primaryFilterTarget, and secondaryFilterTarget is left
        // unlinked.
        MaskRenderHandler.linkMaskChainFor(handler);
        MaskRenderHandler.getModelList(handler).clear();
        MaskRenderHandler.getModelList(handler).add(MaskRenderHandler.getMaskModel(handler));
        MaskRenderHandler.getEngine(handler).setModels(MaskRenderHandler.getModelList(handler));
        MaskRenderHandler.getEngine(handler).requestRenderOnCurrentThread();
        // Waits for rendering to finish before the UI-thread reply hands out the texture id.
        GLES20.glFinish();
        MaskRenderHandler.getActivity(handler).runOnUiThread(new FillRegionReplyRunnable(this));
    }
}
