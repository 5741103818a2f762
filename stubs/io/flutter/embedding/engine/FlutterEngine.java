// Stand-in for the Flutter engine (not served here): a messenger, a plugin registry and a texture
// registry whose entries get distinct ids.
package io.flutter.embedding.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.view.TextureRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;
    private long nextTextureId;

    private final TextureRegistry renderer = new TextureRegistry() {
        @Override
        public SurfaceTextureEntry createSurfaceTexture() {
            final long id = nextTextureId++;
            final SurfaceTexture texture = new SurfaceTexture((int) id);
            return new SurfaceTextureEntry() {
                @Override
                public SurfaceTexture surfaceTexture() {
                    return texture;
                }

                @Override
                public long id() {
                    return id;
                }

                @Override
                public void release() {
                    texture.release();
                }
            };
        }
    };

    /**
     * No plugin is registered here; Flutter's engine by default also registers the generated
     * plugins when it is built.
     */
    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public TextureRegistry getRenderer() {
        return renderer;
    }
}
