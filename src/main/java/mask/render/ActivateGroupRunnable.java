/*
 * Renders a group highlight with the given tone into one cached surface. It then hands that
 * surface's texture id back through the channel result from the UI thread.
 */
package mask.render;

import android.opengl.GLES20;

import io.flutter.plugin.common.MethodChannel;

public class ActivateGroupRunnable implements Runnable {

    public final MaskRenderHandler handler;
    public final RenderSurface surface;
    public final float groupTone;
    public final MethodChannel.Result result;

    public ActivateGroupRunnable(MaskRenderHandler handler, RenderSurface surface, float groupTone, MethodChannel.Result result) {
        this.handler = handler;
        this.surface = surface;
        this.groupTone = groupTone;
        this.result = result;
    }

    @Override
    public void run() {
        // Selects this task's own cache surface, not the first surface in the map, before any
        // params are set or anything is rendered.
        MaskRenderHandler.getEngine(handler).makeCurrent(surface.getWindowSurface());
        // The tone comes from handleDequeueActivateGroup as red/255. mask_color is not touched
        // here and keeps whatever value the last task set.
        MaskRenderHandler.getPrimaryFilterTarget(handler).setParam("group_tone", groupTone);

        // Releasing before linking means each task starts from unlinked models and targets.
        MaskRenderHandler.releaseChainsFor(handler);
        MaskRenderHandler.linkFullChainFor(handler);

        // modelList is shared handler state; it is cleared and refilled so that setModels receives
        // activeModel alone.
        MaskRenderHandler.getModelList(handler).clear();
        MaskRenderHandler.getModelList(handler).add(MaskRenderHandler.getActiveModel(handler));
        MaskRenderHandler.getEngine(handler).setModels(MaskRenderHandler.getModelList(handler));
        MaskRenderHandler.getEngine(handler).requestRenderOnCurrentThread();
        // glFinish blocks until the GL commands complete, so the texture is fully drawn before the
        // reply is posted.
        GLES20.glFinish();
        MaskRenderHandler.getActivity(handler).runOnUiThread(new ActivateGroupReplyRunnable(this));
    }
}
