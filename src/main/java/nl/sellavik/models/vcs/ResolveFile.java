/*
 * Describes one conflicting file by its path relative to a project folder and extracts the two
 * sides of its Git-style conflict markers. setOurs and setTheirs each reread the file from disk
 * and scan it line by line. A flag switches whenever a marker is seen. Lines outside conflict
 * blocks go into both results.
 */
package nl.sellavik.models.vcs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import josf.util.Logger;

import org.apache.commons.io.FileUtils;

public class ResolveFile {

  /**
   * The start marker must match exactly after trimming, while the end marker is matched by prefix
   * because Git follows it with a label.
   */
  public static final String oursStart = "<<<<<<< HEAD";
  public static final String changeSeparator = "=======";
  public static final String theirsEnd = ">>>>>>>";

  String id;
  String displayName;
  ConflictingResolveChoice choice;
  String ours;
  String theirs;
  private static Logger logger = Logger.getLogger("ResolveFile");


  public void setOurs(String projectLocation) {
    StringBuilder raw = new StringBuilder();

    if (null != this.getId()) {
      try {
        AtomicBoolean keepAdding = new AtomicBoolean(true);

        // Lines come back without their terminators and are appended with no separator, so each
        // result is one joined string; e.g. a, <<<<<<< HEAD, x, =======, y, >>>>>>> br, b gives
        // ours axb and theirs ayb.
        List<String> fileLines = FileUtils.readLines(new File(Paths.get(projectLocation, this.getId()).toString()), StandardCharsets.UTF_8);

        fileLines.forEach(line -> {
          if (keepAdding.get()) { // Looking for own section
            if (!line.trim().equals(oursStart)) {
              // The separator ends our section
              if (line.trim().equals(changeSeparator)) {
                keepAdding.set(false);
              } else {
                raw.append(line);
              }
            }
          } else { // looking for end of theirs section
            // The end marker line is never appended, since it is only seen while skipping.
            if (line.trim().startsWith(theirsEnd)) {
              keepAdding.set(true);
            }
          }
        });
      } catch (IOException e) {
        logger.error("Error reading file durring setOurs.", e);
      }
    }

    // With a null id, or if reading fails, raw stays empty and still overwrites ours.
    this.ours = raw.toString();
  }


  public void setTheirs(String projectLocation) {
    StringBuilder raw = new StringBuilder();

    if (null != this.getId()) {
      try {
        AtomicBoolean keepAdding = new AtomicBoolean(true);

        List<String> fileLines = FileUtils.readLines(new File(Paths.get(projectLocation, this.getId()).toString()), StandardCharsets.UTF_8);

        fileLines.forEach(line -> {
          if (keepAdding.get()) { // Looking for own section
            if (line.trim().equals(oursStart)) {
              keepAdding.set(false);
            } else if (!line.trim().startsWith(theirsEnd)) { // skip the >>>>>>> marker
              raw.append(line);
            }
          } else { // looking for end of own section
            if (line.trim().equals(changeSeparator)) {
              keepAdding.set(true);
            }
          }
        });
      } catch (IOException e) {
        logger.error("Error reading file durring setTheirs.", e);
      }
    }

    this.theirs = raw.toString();
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public ConflictingResolveChoice getChoice() {
    return choice;
  }

  public void setChoice(ConflictingResolveChoice choice) {
    this.choice = choice;
  }

  public String getOurs() {
    return ours;
  }

  public String getTheirs() {
    return theirs;
  }
}
