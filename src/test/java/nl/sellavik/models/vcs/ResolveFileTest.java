/*
 * Checks that ResolveFile turns a file with one git-style conflict block into either side. The
 * setters are given the project folder, read the file named by the id, and keep the lines outside
 * the markers plus the chosen side. The expected strings show those lines joined without their
 * line breaks: a, b and d give abd.
 */
package nl.sellavik.models.vcs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ResolveFileTest {

    @Test
    void oursAndTheirsKeepTheLinesOutsideTheConflictAndOneSide() throws Exception {
        Path project = Files.createTempDirectory("josf-conflict");
        Files.writeString(project.resolve("case.json"), "a\n<<<<<<< HEAD\nb\n=======\nc\n>>>>>>> feature\nd\n");
        ResolveFile file = new ResolveFile();
        file.setId("case.json");

        file.setOurs(project.toString());
        file.setTheirs(project.toString());

        assertEquals("abd", file.getOurs());
        assertEquals("acd", file.getTheirs());
    }
}
