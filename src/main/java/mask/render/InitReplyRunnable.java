/*
 * Completes the init call with the texture id of the surface held by its InitCallback.
 */
package mask.render;

public class InitReplyRunnable implements Runnable {

    public final InitCallback callback;

    public InitReplyRunnable(InitCallback callback) {
        this.callback = callback;
    }

    public void run() {
        this.callback.result.success(this.callback.surface.textureId());
    }

}
