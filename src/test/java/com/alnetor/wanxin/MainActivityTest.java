/*
 * Each test builds a fresh, resumed MainActivity under Robolectric. It then sends a MethodCall on
 * the getFace channel through the engine's binary messenger, and every reply is collected in
 * results. The assertions read side effects through Robolectric shadows: the task moving to back,
 * the permissions requested, the install intent and the latest toast.
 */
package com.alnetor.wanxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The getFace channel's jobs, called as Dart calls them on the app's MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void call(String method, Map<String, String> arguments) {
        // Replies are appended to results in the order they arrive.
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("getFace", new MethodCall(method, arguments), results::add);
    }

    @Test
    public void backDesktopMovesTheTaskBack() {
        call("backDesktop", null);
        // Expects exactly one reply, and that reply is true.
        assertEquals(List.of(true), results);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void installApkStartsTheInstallerOnAContentUri() throws Exception {
        File apk = new File(activity.getFilesDir(), "update.apk");
        // createNewFile returns false for a file that already exists. Each test starts from an
        // empty files directory, so true shows that a fresh, empty APK file was created.
        assertTrue(apk.createNewFile());
        call("installApk", Map.of("filePath", apk.getPath(), "appId", "com.alnetor.wanxin"));
        assertEquals(List.of(true), results);
        // The three permissions are requested together, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URI uses the appId as its authority and maps the files directory to files/, so
        // update.apk becomes files/update.apk.
        assertEquals("content://com.alnetor.wanxin/files/update.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Without this read grant, the installer could not open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private Map<String, String> faceArguments(String orderNo) {
        // Copied into a HashMap because Map.of returns an immutable map, and the put below would
        // throw on it.
        Map<String, String> arguments = new HashMap<>(Map.of("webankUserid", "user1", "randomStr", "nonce1",
                "faceAuthSign", "sign1", "version", "1.0.0", "faceId", "face1"));
        arguments.put("orderNo", orderNo);
        return arguments;
    }

    @Test
    public void getFaceSdkIsRefusedAtTheLicenceAndReturnsTheLastLiveRate() {
        // Sign-in in the stub SDK refuses every licence, so once the inputs pass their checks,
        // this call always fails at login.
        call("getFaceSdk", faceArguments("order1"));
        // The refused call still replies, once, with an empty string.
        assertEquals(List.of(""), results);
        // Camera is the fifth permission requested, at index 4.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[4]);
        // The toast ends with the stub's login error description, "licence refused".
        assertEquals("登录刷脸sdk失败！licence refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getFaceSdkWithAnEmptyValueReportsTheParameter() {
        call("getFaceSdk", faceArguments(""));
        // initSdk checks the inputs in order: faceId, orderNo, appId and onward. faceId is set, so
        // orderNo is the first empty value and the only one reported.
        assertEquals("传入参数有误！orderNo is empty", ShadowToast.getTextOfLatestToast());
    }
}
