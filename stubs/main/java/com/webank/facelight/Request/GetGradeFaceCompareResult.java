// Stand-in for the face SDK's compare request: it posts the face image with the order and user
// that initSdk kept to the compare server, at the URL that the system property wbcf.compare.url
// sets.
package com.webank.facelight.Request;

import com.webank.facelight.tools.WbCloudFaceVerifySdk.InputData;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;

import java.util.HashMap;
import java.util.Map;

public class GetGradeFaceCompareResult {
    public static void requestExec(WeOkHttp http, InputData input, String faceImage, WeReq.Callback<GetResultReflectModeResponse> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("orderNo", input.orderNo);
        body.put("userId", input.webankUserid);
        body.put("faceImage", faceImage);
        http.post(System.getProperty("wbcf.compare.url", "http://127.0.0.1:8700/compare"), body, GetResultReflectModeResponse.class, callback);
    }

    public static class GetResultReflectModeResponse {
        public String code, msg;
        public Result result;
    }

    public static class Result {
        public String retry, sign, liveRate, similarity;
    }
}
