/*
 * Serves log files from the "logs" directory under the working directory. getHistory lists the
 * .log file names, getRawLogs returns the text of one such name, and getFilePath resolves a name
 * to its path.
 */
package josf.logs;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import josf.util.Logger;

import org.apache.commons.io.FilenameUtils;

public class LogsController {

    private Logger logger = Logger.getLogger("LogsController");

    /**
     * Returns "" when the name normalizes to a path outside logs, such as "../x.log", or when the
     * file doesn't exist.
     */
    public String getRawLogs(String file) throws IOException {
        Path logsDir = Paths.get("logs").toAbsolutePath().normalize();
        Path logFile = Paths.get("logs", file);

        // Only files inside the logs directory may be read
        if (!logFile.toAbsolutePath().normalize().startsWith(logsDir) || !Files.exists(logFile)) {
            return "";
        }

        try {
            // Lines are rejoined with the platform separator, so the file's own line endings and
            // any final newline are not kept.
            return String.join(System.lineSeparator(), Files.readAllLines(logFile, Charset.defaultCharset()));
        } catch (Exception e) {
            // Retry with windows-1252 when the default charset can't decode the file
            return String.join(System.lineSeparator(), Files.readAllLines(logFile, Charset.forName("windows-1252")));
        }
    }

    public List<String> getHistory() {
        // Depth 1 limits the walk to direct children. The walk also yields the logs directory
        // itself, which the isFile check drops.
        try (Stream<Path> historyStream = Files.walk(Paths.get("logs"),1)) {
            List<String> history = historyStream
                    .filter(file -> file.toFile().isFile() && FilenameUtils.getExtension(file.toString()).equals("log"))
                    .map(file -> file.toFile().getName())
                    .collect(Collectors.toList());

            return history;
        } catch (IOException e) {
            logger.error("Unable to collect history", e);
            return Collections.emptyList();
        }
    }

    public Path getFilePath(String logFile) {
        return Paths.get("logs", logFile);
    }

    public Logger getLogger() {
        return logger;
    }
}
