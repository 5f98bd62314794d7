package dev.dalmeto.villagerreroller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

/**
 * Runs the launcher in this JVM with typed input and returns what it printed. Every test class
 * gets a JVM of its own (see the pom), since the game and the mod keep static state.
 */
public final class Launch {
    private Launch() {
    }

    public static String run(Path gameDir, String options, String... lines) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        String args = ("--gameDir " + gameDir + " " + options).strip();
        try {
            System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n")
                    .getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
            Main.main(args.split("\\s+"));
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String printed = buffer.toString(StandardCharsets.UTF_8);
        out.print(printed);
        return printed;
    }
}
