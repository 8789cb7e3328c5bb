// Stand-in for the face SDK's error value.
package com.webank.facelight.contants;

public class WbFaceError {
    public final String domain, code, desc, reason;

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }
}
