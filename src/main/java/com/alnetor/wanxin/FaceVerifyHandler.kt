/*
 * Connects a Flutter method channel named getFace to native Android work: running a
 * face-verification SDK session, sending the task to the background, and opening the system APK
 * installer. registerWith creates the channel, stores it in the companion so SDK callbacks can
 * reach Flutter later, and attaches a handler bound to the given activity. For getFaceSdk,
 * onMethodCall copies the Dart arguments into companion fields, configures the shared HTTP client,
 * requests permissions and starts the SDK. The SDK's login and finish callbacks run after the call
 * has been answered, and the outcome goes back through the stored channel as an "android"
 * invocation. A successful live rate is kept in the companion and becomes the reply to the next
 * getFaceSdk call.
 */
package com.alnetor.wanxin

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.contants.WbFaceVerifyResult
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.webank.facelight.tools.WbCloudFaceVerifySdk.InputData
import com.webank.facelight.ui.FaceVerifyStatus.Mode
import com.webank.mbank.wehttp2.WeLog
import com.webank.mbank.wehttp2.WeOkHttp

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File

/**
 * Each registerWith call creates one instance, which holds only the activity; request values live
 * in the companion and are shared by every instance.
 */
class FaceVerifyHandler(activity: Activity) : MethodChannel.MethodCallHandler {
    private var mActivity: Activity = activity

    companion object {
        /**
         * These are set from each getFaceSdk call's arguments, and reading any of them before the
         * first such call throws UninitializedPropertyAccessException.
         */
        lateinit var orderNo: String
        lateinit var webankUserid: String
        lateinit var randomStr: String
        lateinit var faceAuthSign: String
        lateinit var faceId: String
        /**
         * This stays null until registerWith runs, and the finish callback uses a safe call on it,
         * so a result is dropped rather than thrown if no channel is set.
         */
        private var channel: MethodChannel? = null

        fun getChannel(): MethodChannel? {
            return channel
        }

        fun setChannel(newChannel: MethodChannel?) {
            channel = newChannel
        }
        /**
         * It starts empty, so the first getFaceSdk reply is an empty string, and it is overwritten
         * only when a verification succeeds in onFinish.
         */
        private var liveRate: String = ""
        private var licenseKey: String = "YOUR_WB_LICENSE_KEY"
        fun setLiveRate(newLiveRate: String) {
            liveRate = newLiveRate
        }

        fun getHttpClient(): WeOkHttp {
            return httpClient
        }
        /**
         * A single client is shared by all handler instances, and configHttpClient reapplies the
         * same timeouts and basic logging on every getFaceSdk call.
         */
        private val httpClient = WeOkHttp()

        fun configHttpClient() {
            httpClient.config()
                .timeout(20, 20, 20)
                .log(WeLog.Level.BASIC)
        }
        /**
         * This must run before Dart calls getFace, because the handler is attached here; calling
         * it again replaces the stored channel, so later results go to the newest one.
         */
        fun registerWith(flutterEngine: FlutterEngine, activity: Activity) {
            setChannel(
                MethodChannel(
                    flutterEngine.dartExecutor.binaryMessenger,
                    "getFace"
                )
            )
            getChannel()!!.setMethodCallHandler(FaceVerifyHandler(activity))
        }
    }

    private val appId = "YOUR_WB_APP_ID"
    private val silentMode = true // 是否静默模式
    private val compareType = "idCard" // 对比类型

    // 活体结果返回
    private var faceResult = HashMap<String, Any>()

    // 相关配置
    private val colorMode = "black" // 颜色模式

    private fun getLiveRate(): String {
        return liveRate
    }

    /**
     * The handler dispatches on call.method, and any name other than the three handled here gets
     * no reply, because neither success, error nor notImplemented is called.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // 处理 Flutter 传递过来的数据
        // 调用 getFaceSdk 方法打开人脸识别界面，并将返回结果传递给 Flutter 端
        if (call.method == "getFaceSdk") {
            // The unchecked cast assumes every argument is a string, and getValue throws
            // NoSuchElementException for a missing key, after the fields assigned before that key
            // already hold their new values.
            val map = call.arguments as Map<String, String>
            orderNo = map.getValue("orderNo")
            webankUserid = map.getValue("webankUserid")
            randomStr = map.getValue("randomStr")
            faceAuthSign = map.getValue("faceAuthSign")
            val version: String = map.getValue("version")
            faceId = map.getValue("faceId")
            // 配置
            configHttpClient()
            // 检查相关权限
            ActivityCompat.requestPermissions(
                mActivity, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA

                ), 8
            )
            // 刷脸方式: GRADE
            faceResult = startCloudFaceVerify(
                mActivity, Mode.GRADE, randomStr, webankUserid, licenseKey, appId,
                orderNo, faceAuthSign, faceId
            )
            // 打印 faceResult 的内容进行调试
            Log.d("TAG", "onMethodCall: ==faceResult" + faceResult.toString())
            // requestPermissions above does not block, so the SDK session starts at once whether
            // or not the user has answered the permission dialog.
            Log.d("TAG", "getFaceSdk: " + faceResult.toString())
            // 返回上一次保存的 liveRate
            result.success(getLiveRate())
        } else if (call.method == "backDesktop") {
            // The reply is sent before the task moves back, so Dart receives true;
            // moveTaskToBack(false) only has an effect when this activity is the root of its task.
            result.success(true)
            mActivity.moveTaskToBack(false)
        } else if (call.method == "installApk") {
            // 检查相关权限
            ActivityCompat.requestPermissions(
                mActivity, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES
                ), 8
            )
            // This local appId shadows the class's appId property only inside this branch, and the
            // same unchecked cast and getValue rules apply as in getFaceSdk.
            val map = call.arguments as Map<String, String>
            val filePath: String = map.getValue("filePath")
            val appId: String = map.getValue("appId")
            Log.d("TAG", "onMethodCall: $filePath")
            installApk(
                mContext = mActivity.baseContext,
                filePath = filePath, // 从传递过来的 call 中获取 filePath
                appId = appId
            )
            // true means only that the installer activity was started, not that installation
            // finished or succeeded.
            result.success(true)
        }
    }


    /**
     * The method builds an ACTION_VIEW intent typed as an APK archive so the system package
     * installer opens it, and FLAG_ACTIVITY_NEW_TASK is needed because the caller passes a
     * non-activity Context.
     */
    fun installApk(mContext: Context, filePath: String, appId: String) {
        val file = File(filePath) // 要安装的 apk 文件路径
        val intent = Intent(Intent.ACTION_VIEW) // 创建 Intent 对象并指定动作为 ACTION_VIEW
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // From Android N on, handing a file URI to another app throws FileUriExposedException, so
        // a FileProvider content URI with a read grant is used instead; the authority must match a
        // declared provider whose paths cover the file, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val apkUri = FileProvider.getUriForFile(
                mContext,
                "com.alnetor.wanxin",
                file
            ) // 获取其实际地址
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(
                apkUri,
                "application/vnd.android.package-archive"
            )
        } else {
            // Older versions accept a plain file URI directly, so no grant flag is added.
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }
        // If no app can handle the intent, this throws ActivityNotFoundException, which propagates
        // out of onMethodCall before result.success is called.
        mContext.startActivity(intent) // 调用 context 的 startActivity() 方法启动安装 APK 的活动
    }



    /**
     * 启动刷脸认证，结果通过 channel 回传给 Flutter 端
     */
    fun startCloudFaceVerify(
        context: Context, mode: Mode,
        randomStr: String, webankUserid: String, licenseKey: String,
        appId: String, orderNo: String, faceAuthSign: String, faceId: String

    ): HashMap<String, Any> {
        // Defaults keep all five keys present, so Flutter receives the same map shape whatever the
        // outcome.
        Log.d("Tag", "openCloudFaceService")
        // 返回结果
        var resultMap = hashMapOf<String, Any>(
            "verifyResult" to false,
            "message" to "",
            "similarity" to "",
            "photo" to "",
            "orderNo" to ""
        )
        // sdk界面相关配置参数
        val wbCloudFaceVerifySdkBundle = Bundle()
        // The SDK reads its session parameters from the inputData key, and the constructor
        // arguments are positional, so swapping two string values such as faceId and orderNo would
        // compile but send mixed-up data.
        wbCloudFaceVerifySdkBundle.putSerializable(
            "inputData",
            InputData(
                faceId,
                orderNo,
                appId,
                "1.0.0",
                randomStr,
                webankUserid,
                faceAuthSign,
                mode,
                licenseKey
            )
        )
        wbCloudFaceVerifySdkBundle.putBoolean("showSuccessPage", true) // 是否显示sdk自带的成功界面
        wbCloudFaceVerifySdkBundle.putBoolean("showFailPage", true) // 是否显示sdk自带的失败界面
        wbCloudFaceVerifySdkBundle.putString("colorMode", colorMode) // 页面UI的主题风格
        wbCloudFaceVerifySdkBundle.putBoolean("videoUpload", true) // 录像开关
        wbCloudFaceVerifySdkBundle.putBoolean("enableCloseEyes", false) // true,开启防闭眼功能，false, 关闭防闭眼功能。
        wbCloudFaceVerifySdkBundle.putBoolean("playVoice", true) // true,播放语音。false,不播放语音。
        wbCloudFaceVerifySdkBundle.putString("compareType", compareType) // 比对类型
        wbCloudFaceVerifySdkBundle.putBoolean("isEnableLog", true) // 是否开启log日志
        Log.d("TAG", "WbCloudFaceVerifySdk initSdk")

        // initSdk logs in and reports through the listener, and only onLoginSuccess starts the
        // verification UI, so a failed login ends with a toast and sends nothing over the channel.
        WbCloudFaceVerifySdk.getInstance().initSdk(
            context,
            wbCloudFaceVerifySdkBundle, object : WbCloudFaceVeirfyLoginListner {

                override fun onLoginFailed(error: WbFaceError) {
                    Log.i("TAG", "onLoginFailed!")
                    Log.d("TAG","登录失败！domain=" + error.domain + " ;code= " + error.code + " ;desc=" + error.desc + ";reason=" + error.reason)
                    // The params domain means the inputs were rejected, and every other domain
                    // counts as a general login failure; both cases show error.desc to the user.
                    if ("WBFaceErrorDomainParams" == error.domain) {
                        //参数错误
                        Toast.makeText(
                            context,
                            "传入参数有误！" + error.desc,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        Toast.makeText(
                            context,
                            "登录刷脸sdk失败！" + error.desc,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }

                override fun onLoginSuccess() {
                    Log.i("TAG", "onLoginSuccess")
                 // The finish listener is the only place where resultMap is written and where the
                 // result is sent to Flutter.
                 WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(
                            context,
                            object : WbCloudFaceVeirfyResultListener {
                                override fun onFinish(result: WbFaceVerifyResult) {
                                    Log.i("TAG", "result===" + result.isSuccess + "; orderNo=" + result.orderNo)
                                    // 添加错误信息和结果信息到返回的 HashMap 中
                                    resultMap["verifyResult"] = result.isSuccess
                                    // The message key carries the live rate, not an error text,
                                    // and each nullable SDK field falls back to an empty string so
                                    // the map holds no nulls.
                                    resultMap["message"] = result.liveRate ?: ""
                                    resultMap["similarity"] = result.similarity ?: ""
                                    resultMap["photo"] = result.userImageString ?: ""
                                    resultMap["orderNo"] = result.orderNo ?: ""
                                    // 返回给 Flutter 端
                                    getChannel()?.invokeMethod(
                                        "android",
                                        resultMap
                                    )




                                    // Only a success updates the companion's liveRate, so a
                                    // failure leaves the previous successful value to be returned
                                    // by the next getFaceSdk call.
                                    if (result.isSuccess) {
                                        setLiveRate(result.liveRate)
                                        Log.d(
                                                    "TAG",
                                            "刷脸成功! " +
                                                    "liveRate=" + result.liveRate +
                                                    "; similarity=" + result.similarity
                                        )
                                        // silentMode is a constant true, so this toast and the
                                        // failure toast below never show.
                                        if (!silentMode) {
                                            Toast.makeText(
                                                context,
                                                "刷脸成功",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    } else {
                                        val error = result.error
                                        if (error != null) {
                                            Log.d(
                                                "TAG", "刷脸失败！" +
                                                    "domain=" + error.domain +
                                                            " ;code= " + error.code + " ;desc=" + error.desc + ";reason=" + error.reason
                                            )
                                            // Failures in the compare-server domain still carry
                                            // liveRate and similarity, so those values are logged
                                            // in addition to the error fields.
                                            if ("WBFaceErrorDomainCompareServer" == error.domain) {
                                                // sdk 对比失败， 获取对比失败信息
                                                Log.d(
                                                    "TAG",
                                                    "对比失败，" +
                                                            "liveRate=" + result.liveRate +
                                                                    "; similarity=" + result.similarity
                                                )
                                            }
                                            if (!silentMode) {
                                                Toast.makeText(
                                                    context,
                                                    "刷脸失败!" + error.desc,
                                                    Toast.LENGTH_LONG
                                                ).show()
                                            }
                                        } else {
                                            Log.e("TAG", "sdk返回error为空！")
                                        }
                                    }
                                    if (compareType != "idCard") {
                                        // 非权威比对时生成新的userId
                                        Log.d("TAG", "更新userId")
                                        val userId = "WbFaceVerifyREF" + System.currentTimeMillis()
                                        Log.d("TAG", "更新userId" + userId)
                                    }

                                }



                            }
                      )



                }


            })
        // The map is returned with its defaults still in place, because its entries change only
        // when onFinish runs; the full result reaches Flutter through the channel instead.
        return resultMap
    }


}
