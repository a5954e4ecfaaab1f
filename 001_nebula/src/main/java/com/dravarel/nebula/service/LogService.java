/*
 * Sends System.out and System.err into /var/log/nebula/nebula.log and rotates it daily, keeping a
 * few archives. rotate makes the directory, ensures nebula.log exists, and reads a .rotate marker
 * that holds a start time in milliseconds. Once the marker is 24 hours old, the log is renamed to
 * nebula_<millis>.log and rotate calls itself. It then deletes archives beyond daysToKeep and
 * redirects both standard streams to an appending stream on nebula.log. Static defaultOut and
 * defaultErr keep the console streams across calls.
 */
package com.dravarel.nebula.service;

import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.utils.CliUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class LogService implements Service<LogService> {
    private static PrintStream defaultOut = null;
    private static PrintStream defaultErr = null;
    private String logFile;
    private PrintStream print;
    private OutputStream stream;
    /**
     * Number of archived files kept; the active nebula.log is not counted.
     */
    private int daysToKeep = 3; //3 Days or 3 Files
    private File currentLog;
    private LinkedList<File> pastLogs = new LinkedList<>();
    private String logDir = "/var/log/nebula";

    @Override
    public void init() {
        System.out.println("---- Log Service");
        try {
            // An IOException is only printed, and this call does not point the streams at a new
            // file stream.
            rotate();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void rotate() throws IOException {
        // The null guard keeps the console streams, because on a later call System.out already
        // points at the log file.
        if(defaultOut == null) defaultOut = System.out;
        if(defaultErr == null) defaultErr = System.err;
        System.out.println("Starting Log Rotate...");


        // Runs an external mkdir -p whose result is not checked; if the directory is still
        // missing, the file operations below throw IOException.
        CliUtil.exec("mkdir -p /var/log/nebula");

        //Boot Time File Creation
        if(currentLog == null) {
            System.out.println("First Boot... checking for log file.");
            // currentLog is null on the first call and right after a rotation, so the log file is
            // created here if it is missing.
            currentLog = new File("/var/log/nebula/nebula.log");
            if(!currentLog.exists()) {
                System.out.println("Log file does not exist, creating it.");
                Files.createFile(currentLog.toPath());
            }else {
                System.out.println("Log file already exist.");
            }
        }

        if(!Files.exists(Paths.get("/var/log/nebula/.rotate"))){
            // The marker is written only when absent, so its value marks when the current log
            // period began.
            Files.write(Paths.get("/var/log/nebula/.rotate"), String.valueOf(System.currentTimeMillis()).getBytes());
        }
        File file = new File("/var/log/nebula/.rotate");
        // The marker must hold only a decimal number, or parseLong throws NumberFormatException.
        long createTime = Long.parseLong(new String(Files.readAllBytes(file.toPath())));
        // toHours truncates, so 23 h 59 min gives 23 and no rotation, while exactly 24 h rotates.
        if(TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - createTime) >= 24) {
            System.out.println("Log file older then 24 hours... rotating.");

            Files.delete(Paths.get("/var/log/nebula/.rotate"));

            // The console streams are restored before the move so the recursive call's messages
            // don't go to the stream still open on the old file.
            System.setOut(defaultOut);
            System.setErr(defaultErr);

            // The archive name carries the rename time, such as nebula_5000.log, and the sort
            // below orders by that number.
            Files.move(currentLog.toPath(), Paths.get("/var/log/nebula/nebula_" + System.currentTimeMillis() + ".log"));
            currentLog = null;
            // With the marker deleted and currentLog null, the recursive call creates a new log
            // and a marker of age 0, so it recurses only once.
            rotate();
            return; // Restart
        }


        // Matches archive names only; nebula.log and .rotate don't match.
        Pattern regex = Pattern.compile("^nebula\\_([0-9]*)\\.log$");

        File dir = new File("/var/log/nebula");
        File[] list = dir.listFiles();

        // listFiles returns null if the directory can't be read, and rotate then returns without
        // redirecting output.
        if(list == null) return;

        pastLogs = new LinkedList<>();

        for(int i = 0;i < list.length;i++) {
            Matcher m = regex.matcher(list[i].getName());
            if(m.find()) {
                pastLogs.add(list[i]);
            }
        }


        System.out.println("Found " + pastLogs.size() + " log files in system...");
        // newest first
        pastLogs.sort(new Comparator<File>() {

            @Override
            public int compare(File o1, File o2) {
                String file1Name = o1.getName();
                String file2Name = o2.getName();
                Matcher f1Matcher = regex.matcher(file1Name);
                Matcher f2Matcher = regex.matcher(file2Name);

                if(f1Matcher.find()) {
                    long f1Time = Long.parseLong(f1Matcher.group(1));

                    if(f2Matcher.find()) {
                        long f2Time = Long.parseLong(f2Matcher.group(1));

                        // Sorts by timestamp, largest first: nebula_100, nebula_300 and nebula_200
                        // become 300, 200, 100.
                        if(f1Time > f2Time) {
                            return -1;
                        }else if(f1Time < f2Time) {
                            return 1;
                        }else {
                            return 0;
                        }
                    }
                }
                // Names without a timestamp compare as equal; every file in pastLogs already
                // matched, so this line is only a fallback.
                return 0;
            }

        });

        System.out.println("Begin Current Logs:");
        for(File ff : pastLogs) {
            System.out.println(ff.getName());
        }
        System.out.println("End Current Logs.");

        // With 5 archives and daysToKeep 3, indices 0 to 2 (the newest) are kept and 3 and 4
        // deleted. The result of delete is ignored.
        if(pastLogs.size() > daysToKeep) {
            System.out.println("Only keeping 3...");
            int i = 0;
            for(File p : pastLogs) {
                if(i++ >= daysToKeep) {
                    System.out.println("DELETE "+p.getName());
                    p.delete();
                }else {
                    System.out.println("KEEP "+p.getName());
                }
            }
        }

        System.out.println("Log Rotate completed!");
        // Opens in append mode, so a restart continues the same file. WRITE without CREATE needs
        // nebula.log to exist, which the steps above ensure.
        PrintStream printStream = new PrintStream(Files.newOutputStream(this.currentLog.toPath(), StandardOpenOption.APPEND, StandardOpenOption.WRITE));

        System.out.println("Setting default log handler to NebulaLogger...");

        // Both streams share one file, and from here the console is reachable only through
        // defaultOut and defaultErr.
        System.setOut(printStream);
        System.setErr(printStream);

        System.out.println("# Dravarel Nebula Runtime Log!");
        System.out.println("# Logging Ready @ " + System.currentTimeMillis() + "...");
        System.out.println("# Welcome to Nebula ;)");
        System.out.println("Logging Ready!");

    }

    /**
     * PrintStream that writes a timestamped copy of print and println(String) text to a log file,
     * opening and closing the file on each call through Files.write. It then forwards the raw text
     * to the wrapped stream.
     */
    public static class LogPrintString extends PrintStream {

        private File currentLog;
        public LogPrintString(File logFile, OutputStream out) {
            super(out);
            currentLog = logFile;
        }

        @Override
        public void println(String x) {
            StringBuilder builder = new StringBuilder();
            DateTime date = new DateTime();
            // The pattern M-d-y k:m:s gives unpadded fields and hours from 1 to 24.
            String timestamp = new SimpleDateFormat("M-d-y k:m:s").format(date.toDate());
            builder.append("[").append(timestamp).append("]: ").append(x).append("\n");

            try {
                // Without CREATE the file must already exist. A failure is printed, and the text
                // still goes to the wrapped stream.
                Files.write(this.currentLog.toPath(), builder.toString().getBytes(), StandardOpenOption.WRITE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // super.println(x) would call print(x) above and write the text to the file again.
            super.print(x);
            super.println();
        }

        // PrintStream.println(Object), which printStackTrace uses, would go through print(s) below
        // and end no line in the file.
        @Override
        public void println(Object x) {
            println(String.valueOf(x));
        }

        @Override
        public void print(String s) {

            StringBuilder builder = new StringBuilder();
            DateTime date = new DateTime();
            String timestamp = new SimpleDateFormat("M-d-y k:m:s").format(date.toDate());
            // print entries carry an [OUT] prefix and no newline, so successive print calls each
            // add their own prefix on the same line.
            builder.append("[OUT][").append(timestamp).append("]: ").append(s);

            try {
                Files.write(this.currentLog.toPath(), builder.toString().getBytes(), StandardOpenOption.WRITE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The wrapped stream receives the text without the timestamp prefix.
            super.print(s);
        }

    }

    @Override
    public String getName() {
        return "Log";
    }

    @Override
    public void register(LogService obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        // Looks up LogServiceOld on each call instead of keeping it in a field.
        return SpaceSDK.inject(LogServiceOld.class);
    }

}
