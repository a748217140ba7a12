/*
 * Runs the stand-in game (net.minecraft.client.main.Main) on a script of host commands, in a JVM of
 * its own since Mixin's environment is global, and returns what it printed on stdout.
 */
package fr.draronor.unified;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class HostRun {
    private HostRun() {}

    static String run(Path gameDir, String... script) throws Exception {
        Path file = gameDir.resolve("script.txt"), out = gameDir.resolve("out.txt"), err = gameDir.resolve("err.txt");
        Files.write(file, List.of(script));
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main",
                "--gameDir", gameDir.toString(), file.toString())
            .redirectOutput(out.toFile()).redirectError(err.toFile()).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly().waitFor();
        if (p.exitValue() != 0) fail("host exited " + p.exitValue() + ":\n" + Files.readString(out) + Files.readString(err));
        return Files.readString(out);
    }
}
