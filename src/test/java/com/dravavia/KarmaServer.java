/*
 * Runs the plugin inside an embedded test server rooted in a temporary folder. start writes
 * config.yml from the bundled resource with chosen dotted paths changed, and only then starts the
 * server, so onEnable reads the changed file. The helpers join players, run console lines, return
 * the printed lines since the last read, fetch a cached profile and query karma.db directly. close
 * stops the server so the next test starts clean.
 */
package com.dravavia;

import com.dravavia.data.KarmaProfile;

import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

/** The plugin started in the stand-in server, on the bundled config.yml with some values changed. */
final class KarmaServer implements AutoCloseable {
    final StandInServer server;
    final KarmaPlugin plugin;
    final File folder;

    private KarmaServer(Path root) throws Exception {
        server = new StandInServer(root.toFile());
        folder = root.resolve("plugins/Karma").toFile();
        plugin = (KarmaPlugin) server.start();
        // Reads away the startup lines, so a test's first output() shows only its own lines.
        StandInServer.output();
    }

    /** Starts with config.yml holding the bundled values, then each dotted path set to the value after it. */
    static KarmaServer start(Path root, Object... pathsAndValues) throws Exception {
        writeConfig(root.resolve("plugins/Karma/config.yml"), pathsAndValues);
        return new KarmaServer(root);
    }

    @SuppressWarnings("unchecked")
    static void writeConfig(Path file, Object... pathsAndValues) throws Exception {
        Map<String, Object> config;
        try (InputStream in = KarmaServer.class.getClassLoader().getResourceAsStream("config.yml")) {
            // Starts from the bundled file each time, so earlier writeConfig changes are not
            // carried over.
            config = new Yaml().load(in);
        }
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            String[] parts = ((String) pathsAndValues[i]).split("\\.");
            Map<String, Object> node = config;
            for (int p = 0; p < parts.length - 1; p++) {
                node = (Map<String, Object>) node.computeIfAbsent(parts[p], k -> new LinkedHashMap<>());
            }
            if (pathsAndValues[i + 1] == null) {
                node.remove(parts[parts.length - 1]);
            } else {
                node.put(parts[parts.length - 1], pathsAndValues[i + 1]);
            }
        }
        Files.createDirectories(file.getParent());
        try (Writer out = Files.newBufferedWriter(file)) {
            new Yaml().dump(config, out);
        }
    }

    Player join(String name) { return server.join(name); }

    Player player(String name) { return server.getPlayer(name); }

    KarmaProfile profile(Player player) { return plugin.getProfileManager().getCached(player.getUniqueId()); }

    /** The lines printed since the last call. */
    List<String> output() { return StandInServer.output(); }

    /** Runs a console line. */
    void console(String line) throws Exception { server.console(line); }

    /** Rows of a query on karma.db, each column by name. */
    List<Map<String, Object>> rows(String sql) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Opens its own SQLite connection to the plugin's database file, so only rows already
        // written are seen.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "karma.db"));
             Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                // LinkedHashMap keeps the columns in SELECT order, which KillTest relies on when
                // it compares the values as a list.
                Map<String, Object> row = new LinkedHashMap<>();
                for (int col = 1; col <= rs.getMetaData().getColumnCount(); col++) {
                    row.put(rs.getMetaData().getColumnName(col), rs.getObject(col));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    @Override
    public void close() { server.stop(); }
}
