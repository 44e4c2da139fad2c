/*
 * Redirects stderr while the host waits 115 s, so the self-test's log lines can be searched, then
 * echoes them to the real stderr. SelfTest.ENABLED must be true, so the test only passes in the
 * run started with the self-test property. Any "Exception" in the log fails it.
 */
package fr.evbeno.rebox.dev;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** J23: started with -Drebox.selftest=true (its own test run, see pom.xml), the mod plays the self-test to its end. */
class SelfTestModeTest {
    @Test
    void selfTestPlaysOpeningsScreensAndWearToItsEnd() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // 115 s is the time allowed for the self-test to reach its end line.
            Host.run("wait 115");
        } finally {
            System.setErr(err);
        }
        String text = log.toString(StandardCharsets.UTF_8);
        err.print(text);
        assertTrue(SelfTest.ENABLED);
        assertTrue(text.contains("[Rebox selftest] ouverture tier1 : lancee"), text);
        assertTrue(text.contains("[Rebox selftest] porte"), text);
        assertTrue(text.contains("[Rebox selftest] fin"), text);
        assertFalse(text.contains("Exception"), text);
    }
}
