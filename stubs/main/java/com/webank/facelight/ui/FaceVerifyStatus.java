// Stand-in for the face SDK's screen state: changeState hands each new state to the screen.
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    private final Listener listener;

    public FaceVerifyStatus(Listener listener) {
        this.listener = listener;
    }

    public void changeState(int state) {
        listener.onStateChanged(state);
    }

    public enum Mode { GRADE }

    public interface Listener {
        void onStateChanged(int state);
    }
}
