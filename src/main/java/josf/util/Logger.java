/*
 * Each Logger instance carries only a name, while the secret set and the file lock are static.
 * Secrets added through any logger, or through GitController, therefore mask the lines of every
 * logger, and file appends from all threads run one at a time.
 */
package josf.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Writes each line to the console and to logs/josf-<date>.log under the working directory, the
 * folder that LogsController lists. Registered secrets are masked in every line.
 */
public class Logger {
    /**
     * A copy-on-write set lets write iterate the secrets while another thread adds one, and a
     * secret added twice is stored once.
     */
    private static final Set<String> secrets = new CopyOnWriteArraySet<>();
    private static final Object fileLock = new Object();
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getSimpleName());
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    /**
     * Returns the shared set itself, so a caller also sees secrets added later.
     */
    public static Set<String> getSecrets() {
        return secrets;
    }

    public static void addSecret(String secret) {
        if (secret != null && !secret.isEmpty()) {
            secrets.add(secret);
        }
    }

    public void info(String message) {
        write("INFO", message);
    }

    public void debug(String message) {
        write("DEBUG", message);
    }

    public void error(String message) {
        write("ERROR", message);
    }

    public void error(String message, Throwable error) {
        write("ERROR", message + System.lineSeparator() + stackTrace(error));
    }

    public void error(Throwable error) {
        write("ERROR", stackTrace(error));
    }

    private static String stackTrace(Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    private void write(String level, String message) {
        // Masking runs over the whole formatted line, so a secret inside the logger name or a
        // stack trace is hidden as well, and it happens before the console gets the line.
        String line = StringUtils.obfuscate(String.format("%s %s [%s] %s", LocalDateTime.now(), level, name, message), secrets);
        System.out.println(line);
        synchronized (fileLock) {
            try {
                // The date is read on each write, so lines written after midnight go to a new
                // file. The path is relative to the working directory.
                Path logFile = Paths.get("logs", "josf-" + LocalDate.now() + ".log");
                Files.createDirectories(logFile.getParent());
                Files.writeString(logFile, line + System.lineSeparator(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                // A failed file write is only reported on stderr. The console line is already out
                // and the logging call does not throw.
                System.err.println("Unable to write to the log file: " + e.getMessage());
            }
        }
    }
}
