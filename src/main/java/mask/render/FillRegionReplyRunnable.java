/*
 * Completes a dequeueFillRegion call with the texture id of the surface its FillRegionRunnable
 * drew into.
 */
package mask.render;

public class FillRegionReplyRunnable implements Runnable {

    public final FillRegionRunnable callback;

    public FillRegionReplyRunnable(FillRegionRunnable callback) {
        this.callback = callback;
    }

    public void run() {
        this.callback.result.success(this.callback.surface.textureId());
    }

}
