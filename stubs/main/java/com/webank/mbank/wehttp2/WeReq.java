// Stand-in for one request of the face SDK's HTTP client, with its callback and error types.
package com.webank.mbank.wehttp2;

import java.io.IOException;

public class WeReq {
    public enum ErrType { NETWORK, HTTP }

    public interface Callback<T> {
        void onStart(WeReq req);

        void onSuccess(WeReq req, T response);

        void onFailed(WeReq req, ErrType type, int code, String msg, IOException e);

        void onFinish();
    }
}
