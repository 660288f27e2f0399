/*
 * Loads and saves a project's test preferences as one pretty-printed JSON file. Both methods build
 * its path through settingsFile, so reads and writes meet at the same place under the project
 * folder.
 */
package nl.sellavik.receivePorts;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import josf.test.TestPreferences;
import josf.util.ObjectMapper;

/**
 * A project's settings, stored as <project>/settings/settings.json.
 */
public class JosfSettingsRoutes {

    /**
     * The stored settings, or the defaults when the project has no settings file yet.
     */
    public static TestPreferences getSettings(String location) throws IOException {
        Path settingsFile = settingsFile(location);
        // A missing file is not an error: the caller gets a new TestPreferences, and nothing is
        // written until update runs.
        if (!Files.exists(settingsFile)) {
            return new TestPreferences();
        }
        return ObjectMapper.getMapper().readValue(settingsFile.toFile(), TestPreferences.class);
    }

    public static void update(String location, TestPreferences settings) throws IOException {
        Path settingsFile = settingsFile(location);
        // The settings folder may not exist yet, and the write would fail without it.
        Files.createDirectories(settingsFile.getParent());
        ObjectMapper.getMapper().writerWithDefaultPrettyPrinter().writeValue(settingsFile.toFile(), settings);
    }

    private static Path settingsFile(String location) {
        return Paths.get(location, "settings", "settings.json");
    }
}
