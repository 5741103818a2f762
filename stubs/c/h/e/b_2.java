// Replacement for the QQ open SDK's share listener (the SDK is not served here).
package c.h.e;

public interface b_2 {
    void onComplete(Object response);

    void onError(d_2 error);

    void onCancel();
}
