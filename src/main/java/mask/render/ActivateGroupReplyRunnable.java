/*
 * Completes a dequeueActivateGroup call with the texture id of the surface its
 * ActivateGroupRunnable rendered into.
 */
package mask.render;

public class ActivateGroupReplyRunnable implements Runnable {

    public final ActivateGroupRunnable callback;

    public ActivateGroupReplyRunnable(ActivateGroupRunnable callback) {
        this.callback = callback;
    }

    public void run() {
        this.callback.result.success(this.callback.surface.textureId());
    }

}
