/*
 * Carries the init arguments to the engine. Its no-argument ʻ override builds the models and
 * targets through setupModelsFor, then posts the init reply to the UI thread. The other overrides
 * do nothing.
 */
package mask.render;

import com.belribex.kuafu.jni.GLEngine;

import io.flutter.plugin.common.MethodChannel;

public class InitCallback implements GLEngine.m {

    public final MaskRenderHandler handler;
    public final byte[] regionImage;
    public final byte[] background;
    public final byte[] activeImage;
    public final byte[] progress;
    public final MethodChannel.Result result;
    public final RenderSurface surface;

    public InitCallback(MaskRenderHandler handler, byte[] regionImage, byte[] background, byte[] activeImage,
            byte[] progress, MethodChannel.Result result, RenderSurface surface) {
        this.handler = handler;
        this.regionImage = regionImage;
        this.background = background;
        this.activeImage = activeImage;
        this.progress = progress;
        this.result = result;
        this.surface = surface;
    }

    @Override
    public void ʼ() {
    }

    @Override
    public void ʻ(int width, int height) {
    }

    @Override
    public void ʻ() {
        // 创建区域,背景,底图
        MaskRenderHandler.setupModelsFor(handler, regionImage, background, activeImage, progress);

        // The reply carries the textureId of the surface passed in, which handleInit sets to the
        // first surface in the map.
        MaskRenderHandler.getActivity(handler).runOnUiThread(new InitReplyRunnable(this));
    }

    @Override
    public void onDraw() {
    }

}
