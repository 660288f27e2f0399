/*
 * Checks the maintenance and migration scans over HTTP against a copy of the scan sample project,
 * which is added once before all tests and shared by both. Each scan answer is parsed as JSON. Its
 * item lists are then reduced either to an id-to-reasons map or to a sorted id string, so that one
 * assertion can compare a whole list.
 */
package josf.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static webApp.RunningService.send;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import webApp.RunningService;

class ScanRoutesTest {
    /**
     * Set once in addProjects and sent as the project-id header by both tests.
     */
    private static String scanProject;

    @BeforeAll
    static void addProjects() throws Exception {
        scanProject = RunningService.addProjectCopy("scan");
    }

    /**
     * The reported items by id, each with its reasons.
     */
    private static Map<String, Object> reasons(JsonArray items) {
        // A TreeMap keeps the ids in sorted order, although Map equality in the assertions ignores
        // order anyway. If an id were repeated, only its last reasons would be kept.
        Map<String, Object> byId = new TreeMap<>();
        items.forEach(item -> byId.put(((JsonObject) item).getString("id"), ((JsonObject) item).getJsonArray("reasons").getList()));
        return byId;
    }

    private static String ids(JsonArray items) {
        // Sorting makes the string independent of the order the scan reports items in. With a
        // single item the string is just its id, which is what the migration assertions compare
        // against.
        return String.join(",", items.stream().map(item -> ((JsonObject) item).getString("id")).sorted().toList());
    }

    @Test
    void maintenanceReportsEachItemThatNeedsCare() {
        JsonObject scan = new JsonObject(send("GET", "/api/maintenance", scanProject, null).body());

        // the untagged test case is not also reported as missing from the playbooks, and the
        // unreadable test case is skipped
        assertEquals(Map.of("tc-untagged", List.of("noTag"), "tc-empty", List.of("empty"),
                "tc-orphan", List.of("notInPlaybook")), reasons(scan.getJsonArray("testCases")));
        assertEquals(Map.of("sd-empty", List.of("empty")), reasons(scan.getJsonArray("stepDefinitions")));
        // a page with items reports only its unused items
        assertEquals(Map.of("pom-blank", List.of("empty"), "pa-unused", List.of("notUsed"),
                "po-unused", List.of("notUsed")), reasons(scan.getJsonArray("pages")));
        // One data-driven item can carry two reasons at once, and they are expected in this order.
        assertEquals(Map.of("dd-empty", List.of("empty", "notUsed")), reasons(scan.getJsonArray("datadriven")));
        assertEquals(Map.of("req-unused", List.of("notUsed")), reasons(scan.getJsonArray("api")));
    }

    @Test
    void migrationFlagsItemsWithOldOrUnversionedSteps() throws Exception {
        JsonObject scan = new JsonObject(send("GET", "/api/migration", scanProject, null).body());

        assertTrue(scan.getBoolean("needsMigration"));
        assertEquals("tc-migrate", ids(scan.getJsonArray("testCases")));
        assertEquals("sd-migrate", ids(scan.getJsonArray("stepDefinitions")));
        assertEquals("pom-login", ids(scan.getJsonArray("pages")));

        // A second copy, made from the clean sample, gives the negative case: nothing needs
        // migration and no test cases are flagged.
        JsonObject clean = new JsonObject(send("GET", "/api/migration", RunningService.addProjectCopy("clean"), null).body());
        assertFalse(clean.getBoolean("needsMigration"));
        assertTrue(clean.getJsonArray("testCases").isEmpty());
    }
}
