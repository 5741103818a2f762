/*
 * Handles a Flutter method channel for a GLEngine that renders region fills and group highlights
 * into Flutter textures. init creates a primary surface plus a pool of cache surfaces, and
 * setupModels builds two models and four targets. Each render task releases the previous links,
 * then links either the mask chain or the full chain. Dequeue calls take a ready cache surface and
 * reply with its texture id or null, while direct calls draw into the primary surface. Replies go
 * through runOnUiThread, and init must finish before any render call.
 */
package mask.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import app.stub.texture.TextureUtils;

import com.belribex.kuafu.jni.GLEngine;
import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.kuafu.jni.TextureConfig;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MaskRenderHandler implements MethodChannel.MethodCallHandler {

    public final TextureRegistry textureRegistry;
    /**
     * Keyed by texture entry id. Because a LinkedHashMap keeps insertion order, the first key is
     * the surface handleInit created first, which serves as the primary surface.
     */
    public LinkedHashMap<Long, RenderSurface> surfaces;

    /**
     * Tone last set by activeGroup or dequeueActivateGroup (red/255). handleFillRegion reuses it,
     * and handleDestroy resets it to 0.
     */
    public float groupTone;
    /**
     * Size given to init, used for the surface buffers, the four targets and the model aspect
     * ratio.
     */
    public int width;
    public int height;
    /**
     * True when init received no background. It selects fill_color_filter instead of
     * fill_pattern_filter and skips the pattern texture.
     */
    public boolean noBackground = false;

    public GLEngine glEngine;

    public Activity activity;

    /**
     * Reused list handed to setModels; every render task clears it and adds a single model.
     */
    public List<Model> modelList;
    /**
     * maskModel draws a transparent bitmap and feeds only the mask chain. activeModel shows the
     * progress image, or the same transparent bitmap when no progress image was given.
     */
    public Model maskModel;
    public Model activeModel;

    /**
     * primaryFilterTarget feeds foregroundTarget and secondaryFilterTarget feeds
     * framebufferTarget. Both filters share the region and pattern textures, but only the primary
     * filter gets the group texture.
     */
    public Target foregroundTarget;
    public Target primaryFilterTarget;
    public Target secondaryFilterTarget;
    public Target framebufferTarget;

    public MaskRenderHandler(Activity activity, TextureRegistry textureRegistry, MethodChannel channel) {
        this.activity = activity;
        this.textureRegistry = textureRegistry;
        surfaces = new LinkedHashMap<>();
        modelList = new ArrayList<>();
    }

    /**
     * Static pass-throughs to instance state; the runnables and InitCallback in this package reach
     * the handler through them.
     */
    public static void setupModelsFor(MaskRenderHandler handler, byte[] regionImage, byte[] background, byte[] activeImage, byte[] progress) {
        handler.setupModels(regionImage, background, activeImage, progress);
    }

    public static float getGroupTone(MaskRenderHandler handler) {
        return handler.groupTone;
    }

    public static void linkFullChainFor(MaskRenderHandler handler) {
        handler.linkFullChain();
    }

    public static Model getActiveModel(MaskRenderHandler handler) {
        return handler.activeModel;
    }

    public static Target getFramebufferTarget(MaskRenderHandler handler) {
        return handler.framebufferTarget;
    }

    public static LinkedHashMap<Long, RenderSurface> getSurfaces(MaskRenderHandler handler) {
        return handler.surfaces;
    }

    public static GLEngine getEngine(MaskRenderHandler handler) {
        return handler.glEngine;
    }

    public static Target getPrimaryFilterTarget(MaskRenderHandler handler) {
        return handler.primaryFilterTarget;
    }

    public static void releaseChainsFor(MaskRenderHandler handler) {
        handler.releaseChains();
    }

    public static void linkMaskChainFor(MaskRenderHandler handler) {
        handler.linkMaskChain();
    }

    public static List<Model> getModelList(MaskRenderHandler handler) {
        return handler.modelList;
    }

    public static Model getMaskModel(MaskRenderHandler handler) {
        return handler.maskModel;
    }

    public static Target getSecondaryFilterTarget(MaskRenderHandler handler) {
        return handler.secondaryFilterTarget;
    }

    public static Activity getActivity(MaskRenderHandler handler) {
        return handler.activity;
    }

    public static Bitmap readTargetFor(MaskRenderHandler handler, Target target, boolean flip) {
        return handler.readTarget(target, flip);
    }

    /**
     * Stores the engine and returns the same instance, so the call can be used inline.
     */
    public static GLEngine setEngine(MaskRenderHandler handler, GLEngine engine) {
        handler.glEngine = engine;
        return engine;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Arguments are cast to a Map. resume, pause, destroy and getProgressImage never read it,
        // so they also work when no arguments are sent.
        Map args = (Map) methodCall.arguments;
        switch (methodCall.method) {
            case "init": {
                handleInit(args, result);
                break;
            }

            case "resume": {
                handleResume(args, result);
                break;
            }

            case "pause": {
                handlePause(args, result);
                break;
            }

            case "destroy": {
                handleDestroy(args, result);
                break;
            }

            case "dequeueFillRegion": {
                handleDequeueFillRegion(args, result);
                break;
            }

            case "releaseRegion": {
                handleReleaseRegion(args, result);
                break;
            }

            case "fillRegion": {
                handleFillRegion(args, result);
                break;
            }

            case "dequeueActivateGroup": {
                handleDequeueActivateGroup(args, result);
                break;
            }

            case "releaseActivateGroup": {
                handleReleaseActivateGroup(args, result);
                break;
            }

            case "activeGroup": {
                handleActiveGroup(args, result);
                break;
            }

            case "getProgressImage": {
                handleGetProgressImage(args, result);
                break;
            }

            default:
                // Unknown method names are reported back as not implemented.
                result.notImplemented();
        }
    }

    // init, 创建GLEngine，参数：宽高，SurfaceTexture，区域，背景，底图，进度
    public final void handleInit(Map<String, Object> args, final MethodChannel.Result result) {
        // A missing width, height or maxCacheTexture throws when its Integer is unboxed.
        // background and progress may be absent.
        int initWidth = (int) args.get("width");
        int initHeight = (int) args.get("height");
        final byte[] regionImage = (byte[]) args.get("regionImage");
        byte[] background = (byte[]) args.get("background");
        // Recorded here because setupModels, which runs later, uses it to choose the filter names.
        noBackground = background == null;
        final byte[] activeImage = (byte[]) args.get("activeImage");
        int maxCacheTexture = (int) args.get("maxCacheTexture");
        byte[] progress = (byte[]) args.get("progress");

        this.width = initWidth;
        this.height = initHeight;

        // A new engine is created on every init; handleDestroy sets the field back to null.
        glEngine = new GLEngine();

        // 创建maxCacheTexture + 1个surface, 第一个用于初始化渲染
        for (int i = 0; i < maxCacheTexture + 1; ++i) {
            // For example, maxCacheTexture 3 creates four surfaces: the primary one and three that
            // findReadySurface can hand out. Each SurfaceTexture buffer is sized to the init width
            // and height.
            TextureRegistry.SurfaceTextureEntry entry = textureRegistry.createSurfaceTexture();
            SurfaceTexture texture = entry.surfaceTexture();
            texture.setDefaultBufferSize(initWidth, initHeight);
            Object windowSurface = glEngine.createWindowSurface(texture);
            RenderSurface surface = new RenderSurface(entry, windowSurface);
            surfaces.put(entry.id(), surface);
        }
        // 渲染回调
        GLEngine.m renderCallback = new InitCallback(this, regionImage, background, activeImage, progress, result, surfaces.get(surfaces.keySet().toArray()[0]));
        // 准备surface和回调
        glEngine.setCallback(renderCallback);
        // This is the same surface given to InitCallback. No reply is sent here; InitCallback
        // posts it after setupModels.
        RenderSurface renderSurface = surfaces.get(surfaces.keySet().toArray()[0]);
        glEngine.initWithWindowSurface(renderSurface.getWindowSurface(), initWidth, initHeight);
    }

    // resume
    public final void handleResume(Map<String, Object> args, MethodChannel.Result result) {
        // Before init or after destroy the engine is null, and the call only replies success.
        if (glEngine != null) {
            glEngine.onResume();
        }
        result.success(null);
    }

    // pause
    public final void handlePause(Map<String, Object> args, MethodChannel.Result result) {
        // Same null guard as resume.
        if (glEngine != null) {
            glEngine.onPause();
        }
        result.success(null);
    }

    // destroy, 释放surfaces, 释放glEngine, 释放TextureEntry
    public final void handleDestroy(Map<String, Object> args, final MethodChannel.Result result) {
        // Reset at once on the calling thread, before the queued teardown runs.
        this.groupTone = 0;
        if (glEngine != null) {
            // Window surfaces are destroyed before globalExitWithoutDestroySurface. glEngine is
            // then nulled so that later resume and pause calls find no engine.
            glEngine.queueEvent(new Runnable() {
                public void run() {
                    if (surfaces != null) {
                        for (RenderSurface surface : surfaces.values()) {
                            Object windowSurface = surface.getWindowSurface();
                            if (windowSurface != null) {
                                glEngine.destroyWindowSurface(windowSurface);
                            }
                        }
                    }
                    glEngine.globalExitWithoutDestroySurface();
                    glEngine = null;

                    // Entries are released and the map is cleared only after the window surfaces
                    // built on their SurfaceTextures have been destroyed. The destroy reply waits
                    // for this step.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (surfaces != null) {
                                for (RenderSurface surface : surfaces.values()) {
                                    if (surface.entry() != null) {
                                        surface.entry().release();
                                    }
                                }
                                surfaces.clear();
                            }
                            result.success(null);
                        }
                    });
                }
            }, false);
        } else {
            // With no engine there is nothing to tear down, so the call replies at once.
            result.success(null);
        }
    }

    // 跳过第一个surface, 返回可用的缓存surface
    public final RenderSurface findReadySurface() {
        // Counts keys in insertion order. Position 1 is the primary surface and is skipped, so
        // only cache surfaces are returned.
        int i = 0;
        for (Long key : surfaces.keySet()) {
            i++;
            if (i == 1) {
                continue;
            } else {
                RenderSurface renderSurface = surfaces.get(key);
                if (renderSurface != null && renderSurface.isReady()) {
                    return renderSurface;
                }
            }
        }
        // Returns null when no cache surface is ready, or when maxCacheTexture was 0 and only the
        // primary surface exists.
        return null;
    }

    // dequeueFillRegion
    public final void handleDequeueFillRegion(Map<String, Object> args, final MethodChannel.Result result) {
        final RenderSurface surface = findReadySurface();
        // With no free cache surface the caller gets null instead of a texture id, and nothing is
        // rendered.
        if (surface == null) {
            result.success(null);
            return;
        }
        // prepare() runs on the calling thread before the render task is queued.
        surface.prepare();

        final int regionRed = (int) args.get("regionRed");
        final int regionGreen = (int) args.get("regionGreen");
        final int regionBlue = (int) args.get("regionBlue");

        // The fill colour is optional. An absent channel becomes -1, and the render task sets
        // result_color only when all three channels are present.
        Object clr = args.get("colorRed");
        Object clg = args.get("colorGreen");
        Object clb = args.get("colorBlue");

        final int colorRed = clr != null ? (int) clr : -1;
        final int colorGreen = clg != null ? (int) clg : -1;
        final int colorBlue = clb != null ? (int) clb : -1;

        // The reply with the surface's texture id comes from FillRegionReplyRunnable once the
        // render finishes.
        glEngine.queueEvent(new FillRegionRunnable(this, surface, regionRed, regionGreen, regionBlue, colorRed, colorGreen, colorBlue, result), true);
    }

    // releaseRegion, 直接释放surface
    public final void handleReleaseRegion(Map<String, Object> args, MethodChannel.Result result) {
        // The id arrives as an Integer and is widened to long to match the surfaces map keys. The
        // reply does not wait for anything.
        long textureId = (int) args.get("textureId");
        releaseSurface(textureId);
        result.success(null);
    }

    // fillRegion
    public final void handleFillRegion(Map<String, Object> args, final MethodChannel.Result result) {
        // Requires init to have run, because glEngine and the targets are used without null
        // checks.
        final int regionRed = (int) args.get("regionRed");
        final int regionGreen = (int) args.get("regionGreen");
        final int regionBlue = (int) args.get("regionBlue");

        final Object clr = args.get("colorRed");
        final Object clg = args.get("colorGreen");
        final Object clb = args.get("colorBlue");

        final int colorRed = clr != null ? (int) clr : -1;
        final int colorGreen = clg != null ? (int) clg : -1;
        final int colorBlue = clb != null ? (int) clb : -1;

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Draws into the primary surface, the first key in the map, rather than into a
                // cache surface.
                RenderSurface surface = surfaces.get(surfaces.keySet().toArray()[0]);
                glEngine.makeCurrent(surface.getWindowSurface());
                primaryFilterTarget.setParam("mask_color", new float[]{regionRed * 1.0f / 255, regionGreen * 1.0f / 255, regionBlue * 1.0f / 255, 1});
                // Both filters get the same colours, unlike FillRegionRunnable, which sets only
                // the primary filter. For example, region (255, 0, 0) becomes {1, 0, 0, 1}.
                secondaryFilterTarget.setParam("mask_color", new float[]{regionRed * 1.0f / 255, regionGreen * 1.0f / 255, regionBlue * 1.0f / 255, 1});

                if (colorRed != -1 && colorGreen != -1 && colorBlue != -1) {
                    primaryFilterTarget.setParam("result_color", new float[]{colorRed * 1.0f / 255, colorGreen * 1.0f / 255, colorBlue * 1.0f / 255, 1});
                    secondaryFilterTarget.setParam("result_color", new float[]{colorRed * 1.0f / 255, colorGreen * 1.0f / 255, colorBlue * 1.0f / 255, 1});
                }

                // Keeps the active group's tone, where the dequeue preview forces 0.
                primaryFilterTarget.setParam("group_tone", groupTone);

                releaseChains();
                linkFullChain();
                modelList.clear();
                modelList.add(activeModel);
                glEngine.setModels(modelList);
                glEngine.requestRenderOnCurrentThread();
                // The first glFinish makes sure the render into framebufferTarget completes before
                // replaceFramebufferTexture. The second waits for any GL commands that call issued
                // before the reply.
                GLES20.glFinish();
                activeModel.replaceFramebufferTexture(framebufferTarget);
                GLES20.glFinish();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.success(null);
                    }
                });
            }
        }, true);
    }

    // dequeueActivateGroup
    public final void handleDequeueActivateGroup(Map<String, Object> args, final MethodChannel.Result result) {
        // Same pool rule as handleDequeueFillRegion: the reply is null when no cache surface is
        // ready.
        final RenderSurface surface = findReadySurface();
        if (surface == null) {
            result.success(null);
            return;
        }
        surface.prepare();

        int red = (int) args.get("red");
        // Turns a 0–255 channel into a tone; for example, red 51 gives 0.2.
        final float tone = red * 1.0f / 255;

        // Stored before queueing, so a later fillRegion uses this tone even if this render has not
        // run yet.
        groupTone = tone;
        // 加入任务队列
        glEngine.queueEvent(new ActivateGroupRunnable(this, surface, tone, result), true);
    }

    // releaseActivateGroup, 直接释放surface
    public final void handleReleaseActivateGroup(Map<String, Object> args, MethodChannel.Result result) {
        // Same id handling as releaseRegion.
        long textureId = (int) args.get("textureId");
        releaseSurface(textureId);
        result.success(null);
    }

    // activeGroup
    public final void handleActiveGroup(Map<String, Object> args, final MethodChannel.Result result) {
        // Same tone conversion as dequeueActivateGroup; the result is also stored in groupTone.
        int red = (int) args.get("red");
        final float tone = red * 1.0f / 255;

        groupTone = tone;

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                RenderSurface surface = surfaces.get(surfaces.keySet().toArray()[0]);
                glEngine.makeCurrent(surface.getWindowSurface());
                // Resets mask_color on the primary filter to opaque black and leaves
                // secondaryFilterTarget's params unchanged.
                primaryFilterTarget.setParam("mask_color", new float[]{0, 0, 0, 1});
                primaryFilterTarget.setParam("group_tone", tone);

                releaseChains();
                linkFullChain();

                modelList.clear();
                modelList.add(activeModel);
                glEngine.setModels(modelList);
                glEngine.requestRenderOnCurrentThread();
                GLES20.glFinish();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.success(null);
                    }
                });
            }
        }, true);
    }

    // getProgressImage
    public final void handleGetProgressImage(Map<String, Object> args, final MethodChannel.Result result) {
        // Renders the full chain, reads framebufferTarget back, and replies with PNG bytes, or
        // with null when readTarget returns null.
        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseChains();
                linkFullChain();
                modelList.clear();
                modelList.add(activeModel);
                glEngine.setModels(modelList);
                glEngine.requestRenderOnCurrentThread(true);
                GLES20.glFinish();
                // With flip false, rows stay in the order nativeReadPixels wrote them.
                Bitmap bitmap = readTarget(framebufferTarget, false);
                if (bitmap == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result.success(null);
                        }
                    });
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                final byte[] bytes = baos.toByteArray();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.success(bytes);
                    }
                });
            }
        }, true);
    }

    // setupModels, 创建Model, Target, Texture, Bitmap, 设置参数, 新建两个Filter, 每个Filter的参数也设置了, Filter后续渲染要用
    public final void setupModels(byte[] regionImage, byte[] background, byte[] activeImage, byte[] progress) {
        // regionImage and activeImage must decode. decodeByteArray returns null for data it cannot
        // decode, and the following getWidth call would then throw.
        Bitmap bitmap = BitmapFactory.decodeByteArray(regionImage, 0, regionImage.length);
        // Transparent bitmap the size of the region image, used as maskModel's content.
        Bitmap maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        // Float division. For example, 1080x1920 gives an aspect of 0.5625, so the matrix scales y
        // by -1/0.5625 ≈ -1.78, which also flips it vertically.
        float aspect = width * 1.0f / height;
        maskModel = new Model(maskBitmap, new TextureConfig());
        maskModel.setMatrix(new float[]{
                1, 0, 0, 0,
                0, -1 / aspect, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        });

        // Without a progress image, activeModel shares maskBitmap with maskModel.
        Bitmap activeBitmap = progress != null ? BitmapFactory.decodeByteArray(progress, 0, progress.length) : maskBitmap;
        activeModel = new Model(activeBitmap, new TextureConfig());
        activeModel.setMatrix(new float[]{
                1, 0, 0, 0,
                0, -1 / aspect, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        });

        // All four targets take the init size, not the region image size.
        foregroundTarget = new Target("foreground_target", width, height);
        framebufferTarget = new Target("framebuffer_target", width, height);

        // Both filters use the same program name, chosen by noBackground.
        primaryFilterTarget = new Target(noBackground ? "fill_color_filter" : "fill_pattern_filter", width, height);
        secondaryFilterTarget = new Target(noBackground ? "fill_color_filter" : "fill_pattern_filter", width, height);

        // Region
        TextureConfig regionConfig = new TextureConfig(GLES20.GL_NEAREST, GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_TEXTURE_2D);
        // GL_NEAREST returns exact texel colours with no blending across neighbouring regions.
        // CLAMP_TO_EDGE holds coordinates past the edge on the border texels.
        int regionTextureId = TextureUtils.createTexture(regionConfig);
        TextureUtils.uploadBitmap(regionTextureId, bitmap);
        primaryFilterTarget.setParam("region_texture", regionTextureId);
        secondaryFilterTarget.setParam("region_texture", regionTextureId);

        // Pattern
        if (background != null) {
            // Only runs when a background exists, so result_texture stays unset on the colour-fill
            // path.
            Bitmap patternBitmap = BitmapFactory.decodeByteArray(background, 0, background.length);
            TextureConfig rgbaConfig = new TextureConfig();
            int patternTextureId = TextureUtils.createTexture(rgbaConfig);
            TextureUtils.uploadBitmap(patternTextureId, patternBitmap);
            primaryFilterTarget.setParam("result_texture", patternTextureId);
            secondaryFilterTarget.setParam("result_texture", patternTextureId);
        }

        // Group
        TextureConfig groupConfig = new TextureConfig(GLES20.GL_NEAREST, GLES20.GL_NEAREST, GLES20.GL_REPEAT, GLES20.GL_REPEAT, GLES20.GL_TEXTURE_2D);
        // GL_REPEAT wraps coordinates past 1 back into the texture.
        int groupTextureId = TextureUtils.createTexture(groupConfig);
        Bitmap groupBitmap = BitmapFactory.decodeByteArray(activeImage, 0, activeImage.length);
        TextureUtils.uploadBitmap(groupTextureId, groupBitmap);
        primaryFilterTarget.setParam("group_texture", groupTextureId);
        // Ratio of target width to group image width; for example, a 1080-wide target over a
        // 270-pixel image gives 4.0.
        primaryFilterTarget.setParam("group_texture_scale", width * 1.0f / groupBitmap.getWidth());

        // Model
        glEngine.addModel(activeModel);
        // Connect
        activeModel.addTarget(primaryFilterTarget);
        primaryFilterTarget.addTarget(foregroundTarget);
        activeModel.addTarget(secondaryFilterTarget);
        secondaryFilterTarget.addTarget(framebufferTarget);

        // First render, right after the targets are created and linked the same way linkFullChain
        // links them.
        glEngine.requestRenderOnCurrentThread();
    }

    // 链接, maskModel --> primaryFilterTarget --> foregroundTarget
    public final void linkMaskChain() {
        // Only the primary branch is linked, so secondaryFilterTarget and framebufferTarget get no
        // input in this chain.
        maskModel.addTarget(primaryFilterTarget);
        primaryFilterTarget.addTarget(foregroundTarget);
    }

    // 链接, activeModel --> primaryFilterTarget --> foregroundTarget
    // 链接, activeModel --> secondaryFilterTarget --> framebufferTarget
    public final void linkFullChain() {
        activeModel.addTarget(primaryFilterTarget);
        primaryFilterTarget.addTarget(foregroundTarget);
        activeModel.addTarget(secondaryFilterTarget);
        secondaryFilterTarget.addTarget(framebufferTarget);
    }

    // 释放链接
    public final void releaseChains() {
        // Every render task calls this before linking one chain. All six objects are cleared
        // because either chain may be attached from the previous task.
        activeModel.deleteChain();
        maskModel.deleteChain();

        primaryFilterTarget.disconnect();
        secondaryFilterTarget.disconnect();
        foregroundTarget.disconnect();
        framebufferTarget.disconnect();
    }

    /**
     * 取出target, readPixels, 转bitmap, flip为true时上下翻转
     */
    public final Bitmap readTarget(Target target, boolean flip) {
        // Only a null target yields null.
        if (target == null) {
            return null;
        }

        int width = target.getWidth();
        int height = target.getHeight();

        // Four bytes per pixel; for example, 1080x1920 needs 8,294,400 bytes.
        byte[] array = new byte[width * height * 4];
        target.nativeReadPixels(array);
        ByteBuffer buf = ByteBuffer.allocate(array.length);
        buf.put(array);
        // Rewound because copyPixelsFromBuffer reads from the buffer's current position.
        buf.position(0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buf);

        if (flip) {
            Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            Matrix m = new Matrix();
            // Scales y by -1 around the vertical centre, drawing the image upside down into a
            // fresh bitmap.
            m.preScale(1, -1, width / 2.0f, height / 2.0f);
            canvas.drawBitmap(bitmap, m, null);
            return resultBitmap;
        }
        return bitmap;
    }

    public final void releaseSurface(long textureId) {
        RenderSurface surface = surfaces.get(textureId);
        // Unknown ids are ignored. A surface is released only when its own textureId() matches the
        // key.
        if (surface != null && surface.textureId() == textureId) {
            surface.release();
        }
    }
}
