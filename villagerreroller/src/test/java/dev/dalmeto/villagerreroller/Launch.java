package dev.dalmeto.villagerreroller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.client.main.Main;

/**
 * Runs the launcher in this JVM with typed input and returns what it printed. Every test class
 * gets a JVM of its own (see the pom), since the game and the mod keep static state.
 */
public final class Launch {
    private Launch() {
    }

    /**
     * Swaps System.in and System.out around one launch and returns everything the launcher printed
     * in between.
     */
    public static String run(Path gameDir, String options, String... lines) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        String args = ("--gameDir " + gameDir + " " + options).strip();
        try {
            // The trailing newline ends the last typed line too; without it the final command
            // would not be terminated.
            System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n")
                    .getBytes(StandardCharsets.UTF_8)));
            // Autoflush sends each print to the buffer as it happens, so nothing is left unread
            // when the buffer is read.
            System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
            Main.main(args.split("\\s+"));
        } finally {
            // Restored in finally, so a launch that throws does not leave later code on the typed
            // input or the buffer.
            System.setIn(in);
            System.setOut(out);
        }
        String printed = buffer.toString(StandardCharsets.UTF_8);
        // Echoed to the real output, so the captured run still shows in the test log.
        out.print(printed);
        return printed;
    }

    /**
     * A later start of the game in the same game dir: the launcher, the stand-in and the mod are
     * loaded anew in a class loader of their own, so no static state carries over from run().
     */
    public static String restart(Path gameDir, String options, String... lines) throws Exception {
        // Every class path entry becomes a URL. The parent is the platform loader, so the app
        // classes load anew instead of being delegated to the running copy.
        URL[] path = Arrays.stream(System.getProperty("java.class.path").split(java.io.File.pathSeparator))
                .map(entry -> { try { return Path.of(entry).toUri().toURL(); } catch (Exception e) { throw new IllegalStateException(e); } })
                .toArray(URL[]::new);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
            // Code that looks things up through the context loader sees the fresh copies; the old
            // loader is put back in finally.
            thread.setContextClassLoader(loader);
            // Calls run on the copy of Launch in the new loader, so the Main it starts is that
            // loader's copy too.
            return (String) loader.loadClass(Launch.class.getName()).getMethod("run", Path.class, String.class, String[].class)
                    .invoke(null, gameDir, options, lines);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
