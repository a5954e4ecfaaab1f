/*
 * Collects log lines in memory and writes them as one deflate-compressed file per save() call. The
 * level methods prefix a message and append it through the synchronized keep(), which grows the
 * shared logEntry buffer. save() first trims the log folder, then compresses a snapshot of that
 * buffer into a new timestamped file and strips the snapshot from the buffer. init() must run
 * before save(), since it sets the folder that save() and deleteOldLogs() build their paths from.
 */
package com.dravarel.nebula.service;

import com.google.inject.Singleton;
import com.dravarel.nebula.SpaceSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.DateTime;

/**
 * Singleton service. The level methods return a prefixed string and keep it, with a line break,
 * in the buffer that save() writes.
 */
@Singleton
public class LogServiceOld implements Service<LogServiceOld> {
    /**
     * Parent directory of the code source of SpaceSDK; it stays null until init() sets it, and
     * save() puts its logs folder below it.
     */
    private String dir;
    /**
     * Every line kept since the last save, each one ending in a line break.
     */
    private String logEntry = "";

    @Override
    public String getName() {
        return "Logging";
    }

    @Override
    public void init() {
        System.out.println(info("---- Logging Service"));
        // This logs folder is resolved against the working directory, which may not be the folder
        // under dir that save() writes to.
        Path path = Paths.get("logs");
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
        try {
            String jarPath = SpaceSDK.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            File file = new File(jarPath);
            this.dir = file.getParent();
        } catch (URISyntaxException e) {
            fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }

    }

    @Override
    public void register(LogServiceOld obj) {

    }

    public LogServiceOld getLogger() {
        return this;
    }

    /**
     * Adds a level prefix and keeps the line for the next save(). For example fatal("x") gives
     * "[FATAL] x".
     */
    public String fatal(String message) {
        return keep("[FATAL] " + message);
    }

    public String error(String message) {
        return keep("[ERROR] " + message);
    }

    public String warning(String message) {
        return keep("[WARNING] " + message);
    }

    public String info(String message) {
        return keep("[INFO] " + message);
    }

    public String debug(String message) {
        return keep("[DEBUG] " + message);
    }

    private synchronized String keep(String line) {
        logEntry += line + "\n";
        return line;
    }

    public void save() {
        try {
            // With 30 or more entries already in the folder, one oldest file is deleted; the
            // notice is kept before the snapshot, so it lands in this same file.
            if (deleteOldLogs(30)) {
                info("Oldest log file has been discarded.");
            }
            String logFileName = dir + "/logs/AS-RAC-Space-SDK-Log." + DateTime.now().toString("yyyyMMdd.hhmmssSSSZZ") + ".txt";
            File logFile = new File(logFileName);
            if (logFile.getParentFile().mkdirs()) {
                info("The parent file directories did not exist for the log file. Created now!");
            }
            if (!logFile.createNewFile()) {
                System.out.println(error("File failed to be created. Please ensure " + dir + "/logs/ has the correct environment settings. Skipping save..."));
                return;
            }
            // Lines kept while the file is being written are not in the snapshot, so removing only
            // the snapshot text leaves them in the buffer for the next save.
            final String tempLogEntry = logEntry;
            FileOutputStream fos = new FileOutputStream(logFileName);
            byte[] compressedLog = compress(tempLogEntry);
            fos.write(compressedLog);
            logEntry = logEntry.replace(tempLogEntry, "");
            fos.close();
        } catch (IOException e) {
            fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
    }

    /**
     * Picks the single entry with the smallest lastModified time and deletes it once the folder
     * holds at least filesToKeep entries; with 30, a folder of 30 files drops to 29. Returns false
     * if the folder can't be listed, is under the limit, or the delete fails.
     */
    private boolean deleteOldLogs(int filesToKeep) {
        final File[] logs = new File(dir + "/logs/").listFiles();
        File toBeDeleted = null;
        long maxOld = Long.MAX_VALUE;
        if (logs != null && logs.length > (filesToKeep - 1)) {
            for (File f : logs) {
                if (f.lastModified() < maxOld) {
                    maxOld = f.lastModified();
                    toBeDeleted = f;
                }
            }
            if (toBeDeleted != null) {
                return toBeDeleted.delete();
            }
        }
        return false;
    }

    private byte[] compress(final String text) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Closing the deflater flushes its last compressed block into baos, so toByteArray()
            // has to come after close().
            OutputStream out = new DeflaterOutputStream(baos);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return baos.toByteArray();
    }

    private String decompress(final byte[] bytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            OutputStream out = new InflaterOutputStream(baos);
            out.write(bytes);
            out.close();
            return baos.toString("UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
