// Stand-in for an outside SDK's setup (not served here): it keeps what it was given.
package app.sdk.core.setup;

public class SdkInitializer {
    public static int mode;
    public static String appKey;

    public static void setup(int mode, String appKey) {
        SdkInitializer.mode = mode;
        SdkInitializer.appKey = appKey;
    }
}
