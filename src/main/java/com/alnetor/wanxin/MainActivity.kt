/*
 * Hosts the Flutter app. After the base class has configured the engine, FaceVerifyHandler is
 * registered on that same engine together with this activity.
 */
package com.alnetor.wanxin

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        FaceVerifyHandler.registerWith(flutterEngine, this)
    }
}
