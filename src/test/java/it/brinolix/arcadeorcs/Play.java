/*
 * Scripts a session from the taps system property and prints the screen after each step for
 * reading by hand; it asserts nothing, so it goes on even when a wait times out.
 */
package it.brinolix.arcadeorcs;

import it.brinolix.arcadeorcs.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q test -Dtest=Play [-Dtaps=name,back,...]` starts MainActivity on the device
 * stand-in, lets the first screen settle and prints it; each tap (an actor's name, field or text,
 * or "back") is played in order and the screen printed after it.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() {
        Host host = Host.start();
        // matches needs the whole name, so only screens named exactly SplashScreen or GameScreen
        // are waited past.
        host.waitFor(() -> !host.screenName().matches("SplashScreen|GameScreen"), 60);
        host.run(1);
        System.out.println(host.describe());
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            // An unset property yields one empty entry, and stray commas give blank ones; both are
            // skipped.
            if (tap.trim().isEmpty()) continue;
            System.out.println("> " + tap.trim());
            if (tap.trim().equals("back")) host.back();
            else host.tap(tap.trim());
            host.run(1.5f);
            System.out.println(host.describe());
        }
    }
}
