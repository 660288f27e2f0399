package nl.sellavik.receivePorts;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import josf.util.Logger;
import josf.util.ObjectMapper;

import webApp.Starter;

/**
 * Reads the items of a project folder, one JSON file each.
 */
public class ProjectFiles {
    private static Logger logger = Logger.getLogger("ProjectFiles");

    /**
     * With fileName null, the .json files directly in <project>/folder; otherwise the file of that
     * name in each of its subfolders. A missing folder gives an empty list, and a file that can't
     * be read is logged and left out.
     */
    public static <T> List<T> readAll(String projectId, String folder, String fileName, Class<T> type) {
        Path base = Paths.get(Starter.getWorkspace().getProject(projectId).getLocation(), folder);
        if (!Files.isDirectory(base)) {
            return new ArrayList<>();
        }

        try (Stream<Path> entries = Files.list(base)) {
            return entries.sorted()
                    .map(entry -> fileName == null ? entry : entry.resolve(fileName))
                    .filter(file -> Files.isRegularFile(file) && file.toString().endsWith(".json"))
                    .map(file -> {
                        try {
                            return ObjectMapper.getMapper().readValue(file.toFile(), type);
                        } catch (IOException e) {
                            logger.error("Unable to read " + file, e);
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            logger.error("Unable to list " + base, e);
            return new ArrayList<>();
        }
    }
}
