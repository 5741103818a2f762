// Stand-in for the Flutter engine's BinaryMessenger (not served here): channels by name, no encoding.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Platform side: the handler that answers the Dart side's calls on this channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Platform side: a call sent to the Dart side on this channel. */
    void invokeMethod(String channel, String method, Object arguments);
}
