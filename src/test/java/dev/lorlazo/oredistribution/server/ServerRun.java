package dev.lorlazo.oredistribution.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Starts the stand-in server with the mod as a process on a game folder, as a server owner would. */
final class ServerRun {
    private static final Pattern ROW = Pattern.compile(
            "  (\\S+) count=(\\d+) minY=(-?\\d+) maxY=(-?\\d+) inStructures=(\\d+) by=(\\S+)");

    final int exitCode;
    final String output;

    private ServerRun(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /** Runs with the mod's classes (plus extra mod paths) and feeds {@code console} to standard input. */
    static ServerRun start(Path gameDir, String console, List<Path> extraMods, String... options) throws Exception {
        StringBuilder mods = new StringBuilder(Path.of("target/classes").toAbsolutePath().toString());
        extraMods.forEach(mod -> mods.append(',').append(mod));
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.boot.Launcher",
                "--gameDir", gameDir.toString(), "--mods", mods.toString(), "--radius", "2"));
        command.addAll(List.of(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write((console + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the server ended before reading its console
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new ServerRun(process.waitFor(), output);
    }

    static ServerRun start(Path gameDir, String... options) throws Exception {
        return start(gameDir, "", List.of(), options);
    }

    /** Summary rows of one dimension: block id to {count, minY, maxY, inStructures}; "by" goes to {@link #placers}. */
    Map<String, int[]> summary(String dimension) {
        Map<String, int[]> rows = new HashMap<>();
        Matcher row = rows(dimension);
        while (row.find()) {
            rows.put(row.group(1), new int[]{Integer.parseInt(row.group(2)), Integer.parseInt(row.group(3)),
                    Integer.parseInt(row.group(4)), Integer.parseInt(row.group(5))});
        }
        return rows;
    }

    String placers(String dimension, String block) {
        Matcher row = rows(dimension);
        while (row.find()) if (row.group(1).equals(block)) return row.group(6);
        return "";
    }

    private Matcher rows(String dimension) {
        String section = output.substring(output.indexOf("Summary " + dimension));
        return ROW.matcher(section.substring(section.indexOf('\n') + 1).split("\nSummary|\nServer ready")[0]);
    }

    /** The summaries alone, without log lines (such as slow-chunk warnings) that depend on timing. */
    String layout() {
        return output.lines().filter(line -> line.startsWith("Summary ") || ROW.matcher(line).matches())
                .reduce("", (all, line) -> all + line + "\n");
    }

    int count(String dimension, String block) {
        return summary(dimension).getOrDefault(block, new int[1])[0];
    }

    /** Blocks placed in the dimension, all kinds together. */
    int total(String dimension) {
        return summary(dimension).values().stream().mapToInt(row -> row[0]).sum();
    }

    /** The catalog.json the last start wrote. */
    static JsonObject catalog(Path gameDir) throws IOException {
        return JsonParser.parseString(Files.readString(gameDir.resolve("world/serverconfig/oredistribution/generated/catalog.json"))).getAsJsonObject();
    }

    static JsonObject profile(JsonObject catalog, String id) {
        return find(catalog.getAsJsonArray("profiles"), id);
    }

    /** The entry of a report array whose "id" is {@code id}. */
    static JsonObject find(JsonArray array, String id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        throw new AssertionError(id + " missing from " + array);
    }

    /** Writes a file under the game folder, creating its parents. */
    static Path write(Path gameDir, String relative, String content) throws IOException {
        Path file = gameDir.resolve(relative);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    /** Replaces {@code key = ...} under {@code [table]} (or at the top when table is empty) in a TOML file. */
    static void set(Path file, String table, String key, String value) throws IOException {
        List<String> lines = new ArrayList<>(Files.readAllLines(file));
        boolean inTable = table.isEmpty();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.startsWith("[")) inTable = line.equals("[" + table + "]");
            else if (inTable && line.startsWith(key + " =")) {
                lines.set(i, key + " = " + value);
                Files.write(file, lines);
                return;
            }
        }
        throw new IllegalArgumentException(key + " not found under [" + table + "] in " + file);
    }

    /** A mod jar holding the given test classes and their nested classes. */
    static Path modJar(Path jar, Class<?>... classes) throws IOException {
        Path root = Path.of("target/test-classes");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (Class<?> type : classes) {
                Path folder = root.resolve(type.getPackageName().replace('.', '/'));
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path file : files.filter(f -> f.getFileName().toString().startsWith(type.getSimpleName() + "$")
                            || f.getFileName().toString().equals(type.getSimpleName() + ".class")).toList()) {
                        out.putNextEntry(new JarEntry(root.relativize(file).toString().replace('\\', '/')));
                        out.write(Files.readAllBytes(file));
                    }
                }
            }
        }
        return jar;
    }
}
