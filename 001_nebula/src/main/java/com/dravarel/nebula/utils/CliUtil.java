package com.dravarel.nebula.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CliUtil {

    /**
     * Runs the command through sh and returns its standard output. Throws IOException when the
     * command cannot start or exits non-zero.
     */
    public static String exec(String command) throws IOException {
        Process process = new ProcessBuilder("sh", "-c", command)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("Command '" + command + "' exited with " + exit);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return output;
    }
}
