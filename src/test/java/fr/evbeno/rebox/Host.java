package fr.evbeno.rebox;

import example.ReboxHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** One example host for the whole test run (the game's state is static), in a temporary folder. */
public final class Host {
    public static ReboxHost host;
    public static Path dir;

    private Host() {
    }

    /** Runs the console verbs and returns what they printed. */
    public static synchronized String run(String... verbs) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            if (host == null) {
                dir = Files.createTempDirectory("rebox-host");
                host = new ReboxHost(dir, false);
                host.start();
            }
            for (String v : verbs) host.run(v);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            System.setOut(out);
        }
        String text = buf.toString(StandardCharsets.UTF_8);
        out.print(text);
        return text;
    }
}
