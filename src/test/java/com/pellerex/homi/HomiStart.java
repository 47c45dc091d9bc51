package com.pellerex.homi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under its host: starts the replacement servers and the launcher activity, runs past
 * the splash, prints the screen in front and saves a picture of it under target/.
 * Run with: mvn -q test -Dtest=HomiStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomiStart {

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        host.run(3000);
        System.out.println("In front: " + host.top().getClass().getName());
        System.out.println("Screen: " + host.screenshot("start").getAbsolutePath());
    }
}
