/*
 * Builds and resumes MainActivity, then prints whether it is still running and whether
 * FaceVerifyHandler's companion holds a channel. Nothing is asserted, so the test fails only on an
 * exception.
 */
package com.alnetor.wanxin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host, as the README says; the test command does not run it. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity resumed: " + !activity.isFinishing() + "; channel getFace registered: "
                + (FaceVerifyHandler.Companion.getChannel() != null));
    }
}
