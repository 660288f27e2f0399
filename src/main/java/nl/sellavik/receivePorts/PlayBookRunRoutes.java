/*
 * Vert.x route handlers that create, list, filter, merge and remove playbook run records kept as
 * play-book-run.json under <project location>/play-books/<playbookId>/runs/<runId>, with the
 * project taken from the project-id header. Every playbook id, and every run id taken from the
 * request, passes through resolveWithin; its IllegalArgumentException escapes each handler except
 * readLimited, which answers 422. Removed runs go to runs/trash and merge keeps timestamped copies
 * in previous-runs, both one level below the depth-2 .json walk used by the date and paging
 * queries. Those queries share predicates and a newest-first comparator that re-read each file's
 * RFC 1123 dateTimeStamp.
 */
package nl.sellavik.receivePorts;

import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import josf.model.base.PlayBookRun;
import josf.model.base.PlayListRun;
import josf.model.base.TraditionalTestCase;
import josf.model.gherkin.RanFeature;
import josf.model.gherkin.RanScenario;
import josf.util.Logger;
import josf.util.ObjectMapper;
import josf.util.StringUtils;

import nl.sellavik.models.ErrorResponse;
import nl.sellavik.models.playbook.PlayBookRunResult;

import org.hashids.Hashids;

import webApp.Starter;

public class PlayBookRunRoutes {
    /**
     * Encodes the creation time in milliseconds into a run id of at least three characters from
     * lowercase letters and digits; that id becomes the run's directory name.
     */
    private static Hashids hashids = new Hashids("play-book-run", 3, "abcdefghijklmnopqrstuvwxyz1234567890");
    /**
     * Name of the record file inside each run directory, inside trash/<runId> after delete, and of
     * the file merge rewrites.
     */
    private static String fileName = "play-book-run.json";
    private static Logger logger = Logger.getLogger("PlayBookRunRoutes");

    public static void create(RoutingContext routingContext) {
        int statusCode = 200;
        JsonObject request = routingContext.body().asJsonObject();
        JsonObject response = new JsonObject();

        String playbookId = routingContext.request().getParam("playbookId");
        String projectId = routingContext.request().headers().get("project-id");
        // The generated id is resolved directly rather than through resolveWithin, as it comes
        // from hashids and not from the request.
        String runId = hashids.encode(System.currentTimeMillis());

        // The id goes into the stored record as well as the reply, so read and the listings return
        // it with the rest of the run.
        request.put("id", runId);
        response.put("id", runId);

        Path workingDirectory = getWorkingDirectory(projectId, playbookId).resolve("runs").resolve(runId);
        try {
            Files.createDirectories(workingDirectory);

            Path playBookFile = workingDirectory.resolve(fileName);

            try (BufferedWriter writer = Files.newBufferedWriter(playBookFile, StandardCharsets.UTF_8)) {
                writer.write(StringUtils.obfuscateJsonStringSecret(request.toString(), Logger.getSecrets()));
            }

        } catch (IOException writeError) {
            statusCode = 500;
            response = new ErrorResponse("0", "Write error on the playbook directory").getErrorResponse();
        }

        routingContext.response()
                .setStatusCode(statusCode)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(Json.encodePrettily(response));
    }

    /**
     * Returns one run's stored record as parsed JSON. Any IOException, a missing run directory or
     * file included, answers 400. A runId that leaves the runs folder throws from resolveWithin
     * before the try is reached.
     */
    public static void read(RoutingContext routingContext) {
        int statusCode = 200;

        String projectId = routingContext.request().headers().get("project-id");
        String runId = routingContext.request().getParam("runId");
        String playbookId = routingContext.request().getParam("playbookId");

        Path workingDirectory = resolveWithin(getWorkingDirectory(projectId, playbookId).resolve("runs"), runId);
        JsonObject response;
        try {
            byte[] playBook = Files.readAllBytes(workingDirectory.resolve(fileName));
            response = new JsonObject(new String(playBook, StandardCharsets.UTF_8));

        } catch (IOException noSuchFile) {
            statusCode = 400;
            response = new ErrorResponse("0", "Unable to retrieve the requested play book").getErrorResponse();
        }

        routingContext.response()
                .setStatusCode(statusCode)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(Json.encodePrettily(response));
    }

    /**
     * Lists the record of every run directory under runs except trash, in whatever order
     * File.listFiles gives. A missing runs folder makes listFiles return null, which yields an
     * empty array with status 200. A directory whose record cannot be read is printed and left
     * out, as happens after deleteDatedRuns removed its file.
     */
    public static void readAll(RoutingContext routingContext) {
        int statusCode = 200;

        JsonArray response = new JsonArray();

        String playbookId = routingContext.request().getParam("playbookId");
        String projectId = routingContext.request().headers().get("project-id");

        Path workingDirectory = getWorkingDirectory(projectId, playbookId).resolve("runs");

        // get the directories in the directory, but exclude trash
        File[] directories = workingDirectory.toFile().listFiles(File::isDirectory);
        if (directories != null) {

            // loop through those directories
            for (File directory : directories) {
                if (!directory.getName().equals("trash")) {

                    // get the json object in there and add it to the response array
                    try {
                        byte[] encoded = Files.readAllBytes(directory.toPath().resolve(fileName));
                        JsonObject obj = new JsonObject(new String(encoded, StandardCharsets.UTF_8));
                        response.add(obj);
                    } catch (IOException readError) {
                        System.out.println(readError);
                    }
                }
            }
        }

        // end the route
        routingContext.response()
                .setStatusCode(statusCode)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(Json.encodePrettily(response));
    }

    /**
     * Maps a project and playbook id to <project location>/play-books/<id>. The project is looked
     * up in the Starter workspace on each call. resolveWithin requires the id to name a child of
     * play-books.
     */
    private static Path getWorkingDirectory(final String projectId, final String id) {
        String location = Starter.getWorkspace().getProject(projectId).getLocation();

        return resolveWithin(Paths.get(location, "play-books"), id);
    }

    /**
     * Resolves name against base and accepts it only if the normalized absolute result lies
     * strictly inside the normalized base. With base /p/play-books, "ab" gives /p/play-books/ab.
     * "../x" normalizes to /p/x and "." to the base itself, and both throw
     * IllegalArgumentException. Path.startsWith compares whole name elements, so a sibling such as
     * play-books2 does not pass. The result is the resolved path, not its normalized form.
     */
    private static Path resolveWithin(final Path base, final String name) {
        final Path normalizedBase = base.toAbsolutePath().normalize();
        final Path resolved = base.resolve(name);
        final Path normalized = resolved.toAbsolutePath().normalize();
        if (!normalized.startsWith(normalizedBase) || normalized.equals(normalizedBase)) {
            throw new IllegalArgumentException("Invalid path element: " + name);
        }
        return resolved;
    }

    /**
     * Moves a run to runs/trash/<runId>: first its record, then previous-runs if present, then the
     * emptied run directory is removed. Any IOException answers 400. This includes the case where
     * trash/<runId> already holds a record, because Files.move without options does not replace an
     * existing target. It also includes the case where the run directory still holds other files.
     */
    public static void delete(RoutingContext routingContext) {
        int statusCode = 200;
        JsonObject response = new JsonObject();

        String projectId = routingContext.request().headers().get("project-id");
        String runId = routingContext.request().getParam("runId");
        String playbookId = routingContext.request().getParam("playbookId");
        Path workingDirectory = resolveWithin(getWorkingDirectory(projectId, playbookId).resolve("runs"), runId);

        try {
            final Path from = workingDirectory.resolve(fileName);
            // runs/<runId>/../trash/<runId> reaches runs/trash/<runId>, a sibling of the run
            // directory, so trash holds one folder per removed run.
            final Path to = workingDirectory.resolve("../trash").resolve(runId);

            Files.createDirectories(to);
            Files.move(from, to.resolve(fileName));
            // A merged run keeps its earlier results in previous-runs, which go along to trash.
            if (Files.exists(workingDirectory.resolve("previous-runs"))) {
                Files.move(workingDirectory.resolve("previous-runs"), to.resolve("previous-runs"));
            }

            // Only an empty directory can be deleted, so its contents are moved out first.
            Files.delete(workingDirectory);

            response.put("status", "OK");

        } catch (IOException noSuchFile) {
            statusCode = 400;
            response = new ErrorResponse("0", "Unable to remove the playblook run").getErrorResponse();
        }

        routingContext.response()
                .setStatusCode(statusCode)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(Json.encodePrettily(response));
    }

    /**
     * Returns the full records of runs started after the date when the request path contains
     * "after", and before it otherwise, newest first. searchAndDestroy removes every "screenshot"
     * entry it finds. The date parameter must be ISO date-time text; a parse failure throws before
     * any file is read. Each run must be a LinkedHashMap, since castMap casts without a check.
     */
    public static void readAllFromDate(RoutingContext routingContext) {
        final boolean isAfter = routingContext.request().path().contains("after");
        int statusCode = 200;
        final JsonArray response = new JsonArray();
        final String projectId = routingContext.request().headers().get("project-id");
        final String playbookId = routingContext.request().getParam("playbookId");
        final String fromString = routingContext.request().getParam("date");
        final LocalDateTime fromDate = LocalDateTime.parse(fromString, DateTimeFormatter.ISO_DATE_TIME);

        final List<Object> runs = getDatedRuns(projectId, playbookId, fromDate, isAfter);
        runs.forEach(run -> {
            // castMap does not copy, so stripping "screenshot" here changes the maps held in runs.
            final LinkedHashMap<?, ?> runMap = castMap(run);
            searchAndDestroy(runMap, "screenshot");

            response.add(new JsonObject(Json.encode(runMap)));
        });

        routingContext.response()
                .setStatusCode(statusCode)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(response.encode());

    }

    /**
     * Same selection as readAllFromDate, but each run is reduced to one string: its RFC 1123
     * dateTimeStamp, " - ", and its name.
     */
    public static void readAllRunTitlesFromDate(RoutingContext routingContext) {
        final boolean isAfter = routingContext.request().path().contains("after");
        int statusCode = 200;
        final JsonArray response = new JsonArray();
        final String projectId = routingContext.request().headers().get("project-id");
        final String playbookId = routingContext.request().getParam("playbookId");
        final String fromString = routingContext.request().getParam("date");
        final LocalDateTime fromDate = LocalDateTime.parse(fromString, DateTimeFormatter.ISO_DATE_TIME);

        final List<Object> runs = getDatedRuns(projectId, playbookId, fromDate, isAfter);
        runs.forEach(rawRun -> {
            final PlayBookRunResult run = convertToPlayBookRunResult(rawRun);
            response.add(run.getDateTimeStamp() + " - " + run.getName());
        });

        routingContext.response()
                .setStatusCode(statusCode)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(response.encodePrettily());

    }

    /**
     * Turns one element of getDatedRuns into a PlayBookRunResult. A LinkedHashMap is written to
     * JSON and read back as that class, and an existing PlayBookRunResult is returned as is. Any
     * other value, or an IOException during mapping, gives null.
     */
    private static PlayBookRunResult convertToPlayBookRunResult(Object rawRun) {
        if (rawRun instanceof LinkedHashMap) {
            try {
                String json = ObjectMapper.getMapper().writeValueAsString(rawRun);
                return ObjectMapper.getMapper().readValue(json, PlayBookRunResult.class);
            } catch (IOException e) {
                logger.error("Error converting LinkedHashMap to PlayBookRunResult", e);
                return null;
            }
        } else if (rawRun instanceof PlayBookRunResult) {
            return (PlayBookRunResult) rawRun;
        } else {
            return null;
        }
    }

    /**
     * Returns the parsed records of runs whose start lies after date, or before it when isAfter is
     * false, newest first. The walk depth of 2 reaches runs/<runId>/play-book-run.json but not
     * files in trash/<runId> or previous-runs, which sit one level deeper. Each file is read as a
     * plain Object, and files that fail to read are logged and dropped. A missing runs folder or a
     * failing walk gives an empty list.
     */
    public static List<Object> getDatedRuns(final String projectId, final String playbookId, final LocalDateTime date, final boolean isAfter) {
        if (!Files.exists(getWorkingDirectory(projectId, playbookId).resolve("runs"))) return Collections.emptyList();

        try {
            // Both predicates compare strictly, so a run started exactly at date is returned by
            // neither the before nor the after query.
            final Predicate<? super Path> dateFilter = isAfter ? isAfterPredicate(date) : isBeforePredicate(date);
            try (Stream<Path> walk = Files.walk(getWorkingDirectory(projectId, playbookId).resolve("runs"), 2)) {
                // The sorted order survives the parallel map and collect, because collecting to a
                // list keeps encounter order.
                return walk.parallel()
                        .filter(noTrashFolderPredicate())
                        .filter(isStoragedFilePredicate())
                        .filter(dateFilter)
                        .sorted(sortByDate())
                        .map(p -> {
                            try {
                                return ObjectMapper.getMapper().readValue(p.toFile(), Object.class);
                            } catch (IOException e) {
                                logger.error("Error (2) reading " + p.toFile(), e);
                                return null;
                            }
                        })
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
            }
        } catch (IOException e) {
            logger.error("Error getting runs dated from " + date, e);
            return Collections.emptyList();
        }
    }

    /**
     * Deletes the record file of each run outside trash whose start lies before date, using the
     * same depth-2 walk as getDatedRuns. Only the play-book-run.json files are removed; run
     * directories and their previous-runs stay. Per-file and walk errors are logged, not thrown.
     */
    public static void deleteDatedRuns(final String projectId, final String playbookId, final LocalDateTime date, Boolean isAfter) {

        final Path runsPath = getWorkingDirectory(projectId, playbookId).resolve("runs");
        if (!Files.exists(runsPath)) return;

        try (Stream<Path> walk = Files.walk(runsPath, 2)) {
            walk.parallel()
                    .filter(noTrashFolderPredicate())
                    .filter(isStoragedFilePredicate())
                    .filter(isBeforePredicate(date))
                    .forEach(p -> {
                        try {
                            Files.delete(p);
                            logger.info("Deleted file: " + p);
                        } catch (IOException e) {
                            logger.error("Error deleting file " + p, e);
                        }
                    });
        } catch (IOException e) {
            logger.error("Error accessing runs dated from " + date, e);
        }
    }

    /**
     * Runs deleteDatedRuns for the playbook and date in the request and answers 200 with an empty
     * body, since that method only logs its failures. A date that is not ISO date-time text throws
     * before anything is removed.
     */
    public static void deleteAllFromDate(RoutingContext routingContext) {
        final int statusCode = 200;

        final String projectId = routingContext.request().headers().get("project-id");
        final String playbookId = routingContext.request().getParam("playbookId");
        final String fromString = routingContext.request().getParam("date");
        final LocalDateTime fromDate = LocalDateTime.parse(fromString, DateTimeFormatter.ISO_DATE_TIME);

        deleteDatedRuns(projectId, playbookId, fromDate, true);

        routingContext.response()
                .setStatusCode(statusCode)
                .end();
    }

    /**
     * Builds a filter that reads a run file as PlayBookRunResult and keeps it when its
     * dateTimeStamp is before date. The stamp must be RFC 1123 text, and parsing it into a
     * LocalDateTime drops its zone, so only the written date and time are compared. A read failure
     * is logged and excludes the file.
     */
    private static Predicate<? super Path> isBeforePredicate(LocalDateTime date) {
        return p -> {
            try {
                // get the run start time
                PlayBookRunResult aRun = ObjectMapper.getMapper().readValue(p.toFile(), PlayBookRunResult.class);
                LocalDateTime aStart = LocalDateTime.parse(aRun.getDateTimeStamp(), DateTimeFormatter.RFC_1123_DATE_TIME);

                return aStart.isBefore(date);

            } catch (IOException e) {
                logger.error("Error (1) reading " + p.toFile(), e);
                return false;
            }
        };
    }

    /**
     * Mirror of isBeforePredicate that keeps runs whose stamp is after date.
     */
    private static Predicate<? super Path> isAfterPredicate(LocalDateTime date) {
        return p -> {
            try {
                // get the run start time
                PlayBookRunResult aRun = ObjectMapper.getMapper().readValue(p.toFile(), PlayBookRunResult.class);
                LocalDateTime aStart = LocalDateTime.parse(aRun.getDateTimeStamp(), DateTimeFormatter.RFC_1123_DATE_TIME);

                return aStart.isAfter(date);

            } catch (IOException e) {
                logger.error("Error (1) reading " + p.toFile(), e);
                return false;
            }
        };
    }

    /**
     * Works on the path text, so it excludes only paths with a trash element that has a separator
     * on both sides, such as runs/trash/<id>. The runs/trash folder itself passes here but then
     * fails the .json check.
     */
    private static Predicate<? super Path> noTrashFolderPredicate() {
        return p -> !p.toString().contains(File.separator + "trash" + File.separator);
    }

    /**
     * Keeps any path ending in .json, so only files named that way count as run records.
     */
    private static Predicate<? super Path> isStoragedFilePredicate() {
        return p -> p.toString().endsWith(".json");
    }

    /**
     * Answers one page of runs, newest first, as PlayBookRunResult objects, using the from and to
     * query parameters. Non-numeric bounds throw NumberFormatException before the try. Anything
     * thrown inside the try, such as an index out of range in getLimitedRuns, answers 422 with the
     * JSON text "".
     */
    public static void readLimited(RoutingContext routingContext) {
        int statusCode = 200;

        String playbookId = routingContext.request().getParam("playbookId");
        String projectId = routingContext.request().headers().get("project-id");
        int from = Integer.parseInt(routingContext.request().getParam("from"));
        int to = Integer.parseInt(routingContext.request().getParam("to"));

        try {
            List<PlayBookRunResult> runs = getLimitedRuns(projectId, playbookId, from, to);
            routingContext.response()
                    .setStatusCode(statusCode)
                    .putHeader("content-type", "application/json; charset=utf-8")
                    .end(Json.encodePrettily(runs));
        } catch (Throwable unknown) {
            logger.error(unknown);
            routingContext.response()
                    .setStatusCode(422)
                    .putHeader("content-type", "application/json; charset=utf-8")
                    .end(Json.encodePrettily(""));
        }
    }

    /**
     * Sorts every run record under runs newest first and returns the positions from from
     * (inclusive) to to (exclusive), with to clamped to the number of records. With five records,
     * from 2 and to 10 give the third to fifth newest runs. from must lie between 0 and the
     * clamped to, or subList throws IndexOutOfBoundsException. A missing runs folder or a failed
     * walk returns an empty list.
     */
    public static List<PlayBookRunResult> getLimitedRuns(final String projectId, final String playbookId, final int from, int to) {
        List<PlayBookRunResult> runs = new ArrayList<>();
        Path base = getWorkingDirectory(projectId, playbookId).resolve("runs");
        if (base.toFile().exists()) {

            // Closing this derived stream at the end of the try also closes the directory walk it
            // was built on.
            try (Stream<Path> stream = Files.walk(base, 2)
                    .parallel()
                    .filter(noTrashFolderPredicate())
                    .filter(isStoragedFilePredicate())
                    .sorted(sortByDate())
            ) {

                List<Path> paths = stream.collect(Collectors.toList());

                // don't allow to read more than the last existing one
                to = to > paths.size() ? paths.size() : to;
                runs = paths.subList(from, to)
                        .stream().map(path -> {
                            try {
                                return ObjectMapper.getMapper().readValue(path.toFile(), PlayBookRun.class);
                            } catch (IOException e) {
                                return null;
                            }
                        })
                        .map(PlayBookRunResult::new)
                        .collect(Collectors.toList());

            } catch (IOException e) {
                logger.error("Error getting runs limited  from " + from + " to " + to, e);
            }
        }

        return runs;
    }

    /**
     * Orders run files newest first by their RFC 1123 dateTimeStamp, reading both files on every
     * comparison. When a is older than b it returns 1, so b goes first; equal stamps give 0. When
     * either file cannot be read it returns 100, a positive value that places a after b.
     */
    private static Comparator<? super Path> sortByDate() {
        return (a, b) -> {
            try {
                // get the run start times
                PlayBookRun aRun = ObjectMapper.getMapper().readValue(a.toFile(), PlayBookRun.class);
                PlayBookRun bRun = ObjectMapper.getMapper().readValue(b.toFile(), PlayBookRun.class);

                LocalDateTime aStart = LocalDateTime.parse(aRun.dateTimeStamp, DateTimeFormatter.RFC_1123_DATE_TIME);
                LocalDateTime bStart = LocalDateTime.parse(bRun.dateTimeStamp, DateTimeFormatter.RFC_1123_DATE_TIME);

                // newest first
                int order = 0;
                if (aStart.equals(bStart)) {
                    order = 0;
                } else if (aStart.isBefore(bStart)) {
                    order = 1;
                } else {
                    order = -1;
                }

                return order;
            } catch (IOException e) {
                logger.error("Error during sorting. returning 100, as a high sorting order.", e);
                return 100;
            }
        };
    }

    /**
     * Removes the destroyable key from map in place. If map has the key, it is removed there and
     * nothing below that map is searched. Otherwise each LinkedHashMap value, and each
     * LinkedHashMap inside an ArrayList value, is searched the same way. From {a:{screenshot:1},
     * b:[{screenshot:2}]} both screenshots go; from {screenshot:1, c:{screenshot:2}} only the top
     * one does. Lists nested directly in lists are not searched.
     */
    static void searchAndDestroy(LinkedHashMap<?, ?> map, String destroyable) {
        if (map.containsKey(destroyable)) {
            map.remove(destroyable);
        } else {
            // Removals happen only in nested maps, never in the map this forEach is walking.
            map.forEach((key, value) -> {
                if (value instanceof LinkedHashMap) {
                    final LinkedHashMap<?, ?> deepMap = castMap(value);
                    searchAndDestroy(deepMap, destroyable);
                } else if (value instanceof ArrayList) {
                    final ArrayList<?> list = castList(value);
                    list.forEach(entry -> {
                        if (entry instanceof LinkedHashMap) {
                            final LinkedHashMap<?, ?> deepMap = castMap(entry);
                            searchAndDestroy(deepMap, destroyable);
                        }
                    });
                }
            });
        }
    }

    /**
     * Unchecked cast with no copy, so changes through the result change o; any other type throws
     * ClassCastException.
     */
    static LinkedHashMap<?, ?> castMap(Object o) {
        return (LinkedHashMap<?, ?>) o;
    }

    /**
     * Same as castMap, for lists.
     */
    static ArrayList<?> castList(Object o) {
        return (ArrayList<?>) o;
    }

    /**
     * Merges the results of a rerun into the stored playbook run, after keeping a copy of the
     * previous results in previous-runs.
     *
     * @param routingContext the request context holding the rerun
     */
    public static void merge(RoutingContext routingContext) {
        int statusCode = 200;
        JsonObject request = routingContext.body().asJsonObject();
        JsonObject response = new JsonObject();

        try {
            // The request body must map onto PlayBookRun, whose playBookId and id locate the
            // stored run. A mapping failure answers 422 just like a write error.
            PlayBookRun rerun = ObjectMapper.getMapper().readValue(request.toString(), PlayBookRun.class);

            String projectId = routingContext.request().headers().get("project-id");
            Path workingDirectory = resolveWithin(getWorkingDirectory(projectId, rerun.playBookId).resolve("runs"), rerun.id);
            Path playBookFile = workingDirectory.resolve(fileName);
            // A run with no stored record fails here with an IOException, before anything is
            // backed up or changed.
            PlayBookRun toMergeRun = ObjectMapper.getMapper().readValue(playBookFile.toFile(), PlayBookRun.class);

            // store the current playbook test results in previous-runs
            String previousRunFileName = String.format("%s.json", System.currentTimeMillis());
            Path previousRunsPath = workingDirectory.resolve("previous-runs");
            if (!Files.exists(previousRunsPath)) Files.createDirectories(previousRunsPath);
            Files.copy(playBookFile, previousRunsPath.resolve(previousRunFileName));

            // now start the merge
            for (PlayListRun originalPlayList : toMergeRun.playListRuns) {
                Optional<PlayListRun> sameList = rerun.playListRuns.stream()
                        .filter(rerunList -> rerunList.name.equals(originalPlayList.name)).findAny();
                if (sameList.isPresent()) {
                    PlayListRun playListRun = sameList.get();

                    // replace the test-cases results
                    // There are two types: one with a DataDrivenStorageReference (in which the title is used for matching)
                    // and one without a DataDrivenStorageReference (in which case the ID is used for matching)
                    for (TraditionalTestCase originalTestCase : originalPlayList.testCases) {
                        for (TraditionalTestCase rerunTestCase : playListRun.testCases) {

                            // tests without a data-driven reference (ID)
                            if (rerunTestCase.dataDrivenStorageReference == null && rerunTestCase.id.equals(originalTestCase.id)) {
                                // List.set is not a structural change, so the enhanced for over
                                // this same list keeps running.
                                final int index = originalPlayList.testCases.indexOf(originalTestCase);
                                originalPlayList.testCases.set(index, rerunTestCase);

                                // data-driven tests (TITLE)
                            } else if (rerunTestCase.dataDrivenStorageReference != null && rerunTestCase.title.equals(originalTestCase.title)
                                    | rerunTestCase.title.endsWith(String.format(" previously named %s", originalTestCase.title))) {

                                // remove the merge addition
                                rerunTestCase.title = rerunTestCase.title.replace(String.format(" previously named %s", originalTestCase.title), "");

                                // After the suffix is stripped, a rerun case titled "B previously
                                // named A" takes A's slot under the title "B".
                                final int index = originalPlayList.testCases.indexOf(originalTestCase);
                                originalPlayList.testCases.set(index, rerunTestCase);
                            }
                        }
                    }

                    // same thing, but for gherkin tests
                    for (RanFeature originalFeature : originalPlayList.features) {
                        for (RanScenario originalScenario : originalFeature.scenarios) {
                            for (RanFeature rerunFeature : playListRun.features) {
                                for (RanScenario rerunScenario : rerunFeature.scenarios) {
                                    // Scenarios match only within features of the same title,
                                    // either by an equal scenario title or by a rerun title ending
                                    // in " previously named <stored title>", whose suffix is
                                    // stripped before the swap.
                                    if (originalFeature.title.equals(rerunFeature.title) && originalScenario.title.equals(rerunScenario.title)) {
                                        final int featureIndex = originalPlayList.features.indexOf(originalFeature);
                                        final RanFeature ranFeature = originalPlayList.features.get(featureIndex);

                                        final int scenarioIndex = ranFeature.scenarios.indexOf(originalScenario);
                                        // Only the scenario slot in the stored feature changes;
                                        // the feature and its other scenarios stay as stored.
                                        ranFeature.scenarios.set(scenarioIndex, rerunScenario);
                                    } else if (originalFeature.title.equals(rerunFeature.title) && rerunScenario.title.endsWith(String.format(" previously named %s", originalScenario.title))) {

                                        final int featureIndex = originalPlayList.features.indexOf(originalFeature);
                                        final RanFeature ranFeature = originalPlayList.features.get(featureIndex);

                                        final int scenarioIndex = ranFeature.scenarios.indexOf(originalScenario);

                                        // remove the merge addition
                                        rerunScenario.title = rerunScenario.title.replace(String.format(" previously named %s", originalScenario.title), "");

                                        ranFeature.scenarios.set(scenarioIndex, rerunScenario);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // write the updated playbook test results to the original file
            try (BufferedWriter writer = Files.newBufferedWriter(playBookFile, StandardCharsets.UTF_8)) {
                writer.write(StringUtils.obfuscateJsonStringSecret(ObjectMapper.getMapper().writeValueAsString(toMergeRun), Logger.getSecrets()));
            }
            response = new JsonObject(ObjectMapper.getMapper().writeValueAsString(toMergeRun));

        } catch (IOException e) {
            // Any IOException answers 422, whether it comes from mapping the body, reading or
            // backing up the stored run, or writing it. A backup already made stays in
            // previous-runs.
            statusCode = 422;
            response = new ErrorResponse("0", "Write error on the playbook directory").getErrorResponse();
        }

        routingContext.response()
                .setStatusCode(statusCode)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(Json.encodePrettily(response));
    }
}
