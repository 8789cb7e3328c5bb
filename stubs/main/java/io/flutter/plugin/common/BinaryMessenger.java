// Stand-in for the Flutter messenger, playing the Dart side: send() delivers a call to the handler
// registered for the channel, and what the platform invokes towards Dart is kept in toDart.
// Values pass as objects, with no codec.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<MethodCall> toDart = new ArrayList<>();

    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        // No handler means NullPointerException here; Flutter replies empty instead.
        handlers.get(channel).onMethodCall(call, result);
    }
}
