// Stand-in for the face SDK's screen activity: it only hosts FaceVerifyFragment.
package com.webank.facelight.ui;

import android.app.Activity;
import android.os.Bundle;

import com.webank.facelight.ui.fragment.FaceVerifyFragment;

public class FaceVerifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new FaceVerifyFragment()).commit();
        }
    }
}
