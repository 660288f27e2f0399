/*
 * Loads version.properties once, when the class is first used, and answers its version entry.
 */
package nl.sellavik.receivePorts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The build writes the project's version into version.properties on the class path.
 */
public class VersionRoutes {
    private static final Properties versionProperties = new Properties();

    static {
        try (InputStream in = VersionRoutes.class.getClassLoader().getResourceAsStream("version.properties")) {
            versionProperties.load(in);
        } catch (IOException e) {
            // Thrown from the static initializer, so the first use of the class fails rather than
            // giving a null version.
            throw new IllegalStateException("version.properties can't be read", e);
        }
    }

    public static String getImplementedVersion() {
        // Null when the file has no version key.
        return versionProperties.getProperty("version");
    }
}
