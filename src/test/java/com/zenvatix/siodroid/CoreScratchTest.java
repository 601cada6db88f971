package com.zenvatix.siodroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CoreScratchTest {
    @Test
    public void splash() throws Exception {
        try {
            Robolectric.buildActivity(pSplash.class).setup();
            for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }
}
