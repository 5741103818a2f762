// Replacement for the QQ open SDK's error (the SDK is not served here); ʼ is the message.
package c.h.e;

public class d_2 {
    public final String ʼ;

    public d_2(String message) {
        this.ʼ = message;
    }
}
