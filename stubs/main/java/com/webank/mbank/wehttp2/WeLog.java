// Stand-in for the face SDK's HTTP log levels.
package com.webank.mbank.wehttp2;

public class WeLog {
    public enum Level { BASIC }
}
