/*
 * Drives FaceVerifyFragment end to end against a local CompareServer. start points the compare URL
 * at the server and sends getFaceSdk so that initSdk keeps the inputs. It then registers results
 * as the result listener and builds FaceVerifyActivity from the started intent. Frames are fed in
 * through the shadow camera, and await pumps the main looper until a result or a dialog appears.
 * Other tests call the response handlers and ShowRetryDialogTask directly with hand-built
 * responses, to check which fragment fields each case sets.
 */
package com.webank.facelight.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.alnetor.wanxin.MainActivity;
import com.webank.facelight.Request.GetGradeFaceCompareResult.GetResultReflectModeResponse;
import com.webank.facelight.Request.GetGradeFaceCompareResult.Result;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.component.ConfirmDialog;

import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.CompareServer;

/** The face screen, begun behind the licence: the app's getFaceSdk is refused, then the screen is opened directly. */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifyFragmentTest {
    /**
     * Two fixed 64-byte frames, filled below so they always differ. FACE runs 0, 4, 8 up to 252,
     * and OTHER runs 255, 251 down to 3.
     */
    private static final byte[] FACE = new byte[64], OTHER = new byte[64];
    private final List<WbFaceVerifyResult> results = new ArrayList<>();
    private CompareServer server;
    private FaceVerifyFragment fragment;

    static {
        for (int i = 0; i < 64; i++) {
            // The byte cast wraps values above 127: i = 63 gives 252, which is stored as -4.
            FACE[i] = (byte) (i * 4);
            OTHER[i] = (byte) (255 - i * 4);
        }
    }

    @Before
    public void start() throws Exception {
        // Each test gets a fresh local compare server, which stop() shuts down.
        server = new CompareServer();
        // requestExec reads this property on every upload, so every upload in these tests goes to
        // this test's server.
        System.setProperty("wbcf.compare.url", server.url());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reply is ignored. The call only makes initSdk keep these inputs, which it does
        // before the stub's sign-in refuses.
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("getFace", new MethodCall("getFaceSdk", Map.of("orderNo", "order1",
                "webankUserid", "user1", "randomStr", "nonce1", "faceAuthSign", "sign1", "version", "1.0.0", "faceId", "face1")), r -> { });
        // Registers results as the result listener and starts FaceVerifyActivity from main.
        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(main, results::add);
        // Replays the started intent into a built FaceVerifyActivity, which adds the fragment
        // under android.R.id.content. Setup also runs initViews and onResume, so the camera is
        // open and capture is armed.
        fragment = (FaceVerifyFragment) Robolectric.buildActivity(FaceVerifyActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds, about three seconds of real time in all. Each 10 ms sleep lets
        // the HTTP reply arrive on its own thread, and each 50 ms of main-looper time runs
        // whatever that reply posted, such as the retry dialog.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition never held.
        assertTrue(done.getAsBoolean());
    }

    private WbFaceVerifyResult upload(byte[] frame) throws InterruptedException {
        // Feeds the frame straight to onPreviewFrame, as the armed camera would.
        shadowOf(fragment.camera).invokePreviewCallback(frame);
        await(() -> !results.isEmpty());
        // Returns the first result; any later ones are ignored.
        return results.get(0);
    }

    @Test
    public void aMatchingFaceSucceedsWithTheServersScores() throws Exception {
        // user1 is the webankUserid sent in start, which requestExec posts as userId.
        server.putReference("user1", FACE);
        WbFaceVerifyResult result = upload(FACE);
        assertTrue(result.isSuccess);
        assertEquals("order1", result.orderNo);
        // Both scores come from the server's reply, not from the app.
        assertEquals("100", result.similarity);
        assertEquals("98", result.liveRate);
        assertNotNull(result.sign);
        // The result carries the exact Base64 text of the uploaded frame.
        assertEquals(Base64.encodeToString(FACE, Base64.NO_WRAP), result.userImageString);
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void aUserWithoutReferenceFailsWithTheServersCodeAndNoRetry() throws Exception {
        // No reference is stored, so the server answers with code 66660015 and no result.
        WbFaceVerifyResult result = upload(FACE);
        assertFalse(result.isSuccess);
        assertEquals("WBFaceErrorDomainCompareServer", result.error.domain);
        assertEquals("66660015", result.error.code);
        assertTrue(result.error.desc.startsWith("Reflect Mode upload failed，result is null! baseResponse.code=66660015"));
        // Still null, which shows that no retry was offered.
        assertNull(fragment.retryDialog);
    }

    @Test
    public void aStoppedServerFailsWithTheNetworkCode() throws Exception {
        // The server is stopped before the upload, so the request itself fails.
        server.stop();
        WbFaceVerifyResult result = upload(FACE);
        assertEquals("WBFaceErrorDomainCompareNetwork", result.error.domain);
        assertEquals("51100", result.error.code);
        // The description starts with the network code -1, followed by the message.
        assertTrue(result.error.desc.startsWith("code=-1msg="));
    }

    private void respond(GetResultReflectModeResponse response) {
        // Runs the first-upload reply handling without any HTTP, on a fresh callback whose image
        // is "image".
        new UploadResponseHandler(new ReflectUploadCallback(fragment, "image"), response).onComplete();
    }

    @Test
    public void uploadResponseRules() {
        respond(null);
        // A null response maps to code 51200.
        assertEquals("51200", fragment.faceCode);
        assertEquals("Reflect Mode upload failed! baseResponse is null！", fragment.faceMsg);
        GetResultReflectModeResponse response = new GetResultReflectModeResponse();
        response.result = new Result();
        response.result.sign = "new";
        fragment.sign = "earlier";
        // With retry set to "0", each failure below ends with a result instead of a dialog.
        fragment.retry = "0";
        // A response with a result but no code gives code 51200 again, and the missing scores
        // become a fixed placeholder text.
        respond(response);
        assertEquals("51200", fragment.faceCode);
        assertEquals("Reflect Mode upload failed! faceCode is null!", fragment.faceMsg);
        assertEquals("分数为空", fragment.liveRate);
        assertEquals("分数为空", fragment.similarity);
        assertEquals("0", fragment.retry);
        // With code 66660004, the new sign is not taken.
        response.code = "66660004";
        respond(response);
        assertEquals("earlier", fragment.sign);
        // Code "0" takes the new sign and succeeds.
        response.code = "0";
        respond(response);
        assertEquals("new", fragment.sign);
        // Each of the four respond calls ended with one result, so the fourth call's result is at
        // index 3.
        assertEquals("image", results.get(3).userImageString);
        assertTrue(results.get(3).isSuccess);
    }

    private ConfirmDialog failOnce() throws InterruptedException {
        // The reference is FACE but OTHER is uploaded, so the comparison fails with a retry
        // allowed. The helper then waits until the dialog is showing.
        server.putReference("user1", FACE);
        shadowOf(fragment.camera).invokePreviewCallback(OTHER);
        await(() -> fragment.retryDialog != null && fragment.retryDialog.isShowing());
        return fragment.retryDialog;
    }

    private static String text(ConfirmDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmingTheRetryUploadsAgainAndSucceeds() throws Exception {
        ConfirmDialog dialog = failOnce();
        // Checks the title, the message and both button labels of the failure dialog.
        assertEquals("验证失败", text(dialog, android.R.id.text1));
        assertTrue(text(dialog, android.R.id.message).startsWith("face does not match"));
        assertEquals("再试一次", text(dialog, android.R.id.button1));
        assertEquals("放弃", text(dialog, android.R.id.button2));
        // Confirming closes the dialog and re-arms capture, so the next frame uploads through the
        // retry callback.
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(upload(FACE).isSuccess);
        assertTrue(fragment.retryConfirmed);
    }

    @Test
    public void cancellingTheRetryEndsWithTheCapturedValues() throws Exception {
        ConfirmDialog dialog = failOnce();
        // Saved before cancelling, so the result can be compared with the value the dialog
        // carried.
        String similarity = fragment.similarity;
        dialog.findViewById(android.R.id.button2).performClick();
        // Cancelling ends the check at once through onRetryDeclined, so the result is there
        // without waiting.
        WbFaceVerifyResult result = results.get(0);
        assertFalse(result.isSuccess);
        // The failed frame, OTHER, is reported rather than the reference.
        assertEquals(Base64.encodeToString(OTHER, Base64.NO_WRAP), result.userImageString);
        assertEquals(similarity, result.similarity);
        assertEquals(fragment.faceMsg, result.error.desc);
        // The face id from start, face1, appears in the reason.
        assertTrue(result.error.reason.contains("face1"));
    }

    @Test
    public void retryRules() {
        // The fragment was never attached, so the task leaves no dialog.
        FaceVerifyFragment detached = new FaceVerifyFragment();
        new ShowRetryDialogTask(detached, "t", "m", "i", "f", "s").run();
        assertNull(detached.retryDialog);
        new ShowRetryDialogTask(fragment, "first", "m", "i", "f", "s").run();
        ConfirmDialog dialog = fragment.retryDialog;
        dialog.dismiss();
        // Runs again on the same fragment: the dialog is reused, its texts are replaced, and it is
        // shown again.
        new ShowRetryDialogTask(fragment, "second", "m2", "i2", "f2", "s2").run();
        assertSame(dialog, fragment.retryDialog);
        assertEquals("second", text(dialog, android.R.id.text1));
        assertEquals("m2", text(dialog, android.R.id.message));
        assertTrue(dialog.isShowing());
        // Cancelling reports the values of the latest run: i2, s2 and f2.
        dialog.findViewById(android.R.id.button2).performClick();
        assertEquals("i2", results.get(0).userImageString);
        assertEquals("s2", results.get(0).similarity);
        assertTrue(results.get(0).error.reason.contains("f2"));
        GetResultReflectModeResponse response = new GetResultReflectModeResponse();
        // Unlike the first-upload handler, the retry handler still takes the sign when the code is
        // 66660004.
        response.code = "66660004";
        response.result = new Result();
        response.result.sign = "any";
        fragment.retry = "0";
        new RetryResponseHandler(new ReflectRetryUploadCallback(fragment, "image"), response).onComplete();
        assertEquals("any", fragment.sign);
        // With retry set to "0", the failed retry ends with a second result.
        assertEquals(2, results.size());
        // Once a result has ended the screen, a further task leaves the dialog hidden.
        new ShowRetryDialogTask(fragment, "third", "m", "i", "f", "s").run();
        assertFalse(dialog.isShowing());
    }
}
