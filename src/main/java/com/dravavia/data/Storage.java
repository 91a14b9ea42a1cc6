/*
 * Persists karma profiles as rows of one SQLite table, with each public call queued onto a
 * one-thread executor and answered through a future completed on that thread. Because there is
 * only one worker, tasks run in submission order and share the single lazily opened connection
 * from conn. History, revenge and cooldown collections are stored as compact JSON text and read
 * back leniently, keeping whatever parsed before an error. close drains the queue for up to 30
 * seconds, then closes the connection.
 */
package com.dravavia.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * SQLite-backed persistence. All database work runs on a single daemon
 * background thread. The public API returns {@link CompletableFuture}s and
 * wraps {@link SQLException}s in runtime exceptions inside the future.
 */
public final class Storage implements AutoCloseable {

    private static final Gson GSON = new Gson();

    private final File file;
    /**
     * One worker thread means all JDBC calls share one connection without locking, and a save
     * submitted before a load of the same UUID is visible to that load.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Karma-Storage");
        t.setDaemon(true);
        return t;
    });
    /**
     * Written by conn on the storage thread and read by close on the caller's thread, hence
     * volatile.
     */
    private volatile Connection connection;

    public Storage(File file) {
        this.file = file;
    }

    /** Creates the table and index if needed, on the storage thread. */
    public void init() {
        // Failures are only printed, never reported to the caller; calls made after init still run
        // after the table exists because the queue is first in, first out.
        executor.execute(() -> {
            try (Statement st = conn().createStatement()) {
                // updated_at has no default, so every insert must supply it; the JSON columns
                // default to an empty array or object.
                st.execute("CREATE TABLE IF NOT EXISTS karma_profiles ("
                        + "uuid TEXT PRIMARY KEY, "
                        + "name TEXT NOT NULL, "
                        + "karma INTEGER NOT NULL DEFAULT 0, "
                        + "total_kills INTEGER NOT NULL DEFAULT 0, "
                        + "total_deaths INTEGER NOT NULL DEFAULT 0, "
                        + "karma_gained INTEGER NOT NULL DEFAULT 0, "
                        + "karma_lost INTEGER NOT NULL DEFAULT 0, "
                        + "history TEXT NOT NULL DEFAULT '[]', "
                        + "revenge TEXT NOT NULL DEFAULT '[]', "
                        + "cooldowns TEXT NOT NULL DEFAULT '{}', "
                        + "updated_at INTEGER NOT NULL)");
                // Serves the ORDER BY karma DESC of the leaderboard query.
                st.execute("CREATE INDEX IF NOT EXISTS idx_karma_rank ON karma_profiles(karma DESC)");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /** Loads a profile by UUID, or {@code null} if no record exists. */
    public CompletableFuture<ProfileData> loadProfile(UUID uuid) {
        // A missing row completes the future with null, not an exception.
        return submit(() -> {
            try {
                return loadProfileSync(uuid);
            } catch (SQLException e) {
                throw new RuntimeException("Failed to load Karma profile " + uuid, e);
            }
        });
    }

    /** Upserts a profile. */
    public CompletableFuture<Void> saveProfile(ProfileData d) {
        return submitVoid(() -> {
            try {
                saveProfileSync(d);
            } catch (SQLException e) {
                throw new RuntimeException("Failed to save Karma profile " + d.uuid(), e);
            }
        });
    }

    /** Case-insensitive name to UUID lookup against stored profiles; {@code null} on any failure. */
    public CompletableFuture<UUID> lookupUuidByName(String name) {
        // Every failure is swallowed, so null means either no match or an error.
        return submit(() -> {
            try {
                return lookupUuidByNameSync(name);
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** Top players by karma, descending. */
    public CompletableFuture<List<TopEntry>> getTop(int limit) {
        // The limit goes straight to SQL; in SQLite a negative LIMIT removes the upper bound.
        return submit(() -> {
            try {
                return getTopSync(limit);
            } catch (SQLException e) {
                throw new RuntimeException("Failed to load karma leaderboard", e);
            }
        });
    }

    // ---- synchronous implementations (run only on the storage thread) ----

    private ProfileData loadProfileSync(UUID uuid) throws SQLException {
        try (PreparedStatement ps = conn().prepareStatement(
                "SELECT name, karma, total_kills, total_deaths, karma_gained, karma_lost, "
                        + "history, revenge, cooldowns FROM karma_profiles WHERE uuid = ?")) {
            // Rows are keyed by the UUID's canonical string form, the same form saveProfileSync
            // writes.
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                return new ProfileData(
                        uuid,
                        rs.getString("name"),
                        rs.getInt("karma"),
                        rs.getInt("total_kills"),
                        rs.getInt("total_deaths"),
                        rs.getInt("karma_gained"),
                        rs.getInt("karma_lost"),
                        historyFromJson(rs.getString("history")),
                        revengeFromJson(rs.getString("revenge")),
                        cooldownsFromJson(rs.getString("cooldowns")));
            }
        }
    }

    private void saveProfileSync(ProfileData d) throws SQLException {
        // Inserts a new row or overwrites every column except uuid of an existing one, so the
        // stored profile is replaced wholesale, never merged.
        try (PreparedStatement ps = conn().prepareStatement(
                "INSERT INTO karma_profiles (uuid, name, karma, total_kills, total_deaths, "
                        + "karma_gained, karma_lost, history, revenge, cooldowns, updated_at) "
                        + "VALUES (?,?,?,?,?,?,?,?,?,?,?) "
                        + "ON CONFLICT(uuid) DO UPDATE SET name=excluded.name, karma=excluded.karma, "
                        + "total_kills=excluded.total_kills, total_deaths=excluded.total_deaths, "
                        + "karma_gained=excluded.karma_gained, karma_lost=excluded.karma_lost, "
                        + "history=excluded.history, revenge=excluded.revenge, "
                        + "cooldowns=excluded.cooldowns, updated_at=excluded.updated_at")) {
            ps.setString(1, d.uuid().toString());
            // A null name is written as an empty string to satisfy NOT NULL; on reload the name is
            // then non-null, so KarmaProfile keeps the stored values rather than defaults.
            ps.setString(2, d.name() == null ? "" : d.name());
            ps.setInt(3, d.karma());
            ps.setInt(4, d.totalKills());
            ps.setInt(5, d.totalDeaths());
            ps.setInt(6, d.karmaGained());
            ps.setInt(7, d.karmaLost());
            ps.setString(8, historyToJson(d.history()));
            ps.setString(9, revengeToJson(d.revenge()));
            ps.setString(10, cooldownsToJson(d.cooldowns()));
            ps.setLong(11, System.currentTimeMillis());
            ps.executeUpdate();
        }
    }

    private UUID lookupUuidByNameSync(String name) throws SQLException {
        // SQLite's lower folds only ASCII letters by default; without ORDER BY, which row wins
        // when several names match is unspecified.
        try (PreparedStatement ps = conn().prepareStatement(
                "SELECT uuid FROM karma_profiles WHERE lower(name) = lower(?) LIMIT 1")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    try {
                        // A malformed stored UUID yields null rather than failing the future.
                        return UUID.fromString(rs.getString("uuid"));
                    } catch (IllegalArgumentException ignored) {
                        return null;
                    }
                }
                return null;
            }
        }
    }

    private List<TopEntry> getTopSync(int limit) throws SQLException {
        List<TopEntry> out = new ArrayList<>();
        try (PreparedStatement ps = conn().prepareStatement(
                "SELECT name, karma FROM karma_profiles ORDER BY karma DESC LIMIT ?")) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Rows with equal karma come back in no guaranteed order.
                    out.add(new TopEntry(rs.getString("name"), rs.getInt("karma")));
                }
            }
        }
        return out;
    }

    // ---- connection handling ----

    private Connection conn() throws SQLException {
        Connection c = connection;
        // Opens lazily on first use and reopens if the connection was closed.
        if (c == null || c.isClosed()) {
            try {
                // Loads the driver class explicitly; if it is missing, the SQLException reaches
                // the caller as a failed future, or as null from lookupUuidByName.
                Class.forName("org.sqlite.JDBC");
            } catch (ClassNotFoundException e) {
                throw new SQLException("SQLite JDBC driver not found", e);
            }
            c = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement st = c.createStatement()) {
                // WAL lets readers run alongside a writer, NORMAL syncs less often than FULL, and
                // busy_timeout makes a locked database wait up to 5000 ms instead of failing at
                // once.
                st.execute("PRAGMA journal_mode=WAL");
                st.execute("PRAGMA synchronous=NORMAL");
                st.execute("PRAGMA busy_timeout=5000");
            }
            connection = c;
        }
        return c;
    }

    // ---- json (de)serialisation ----

    private static String historyToJson(List<HistoryEntry> list) {
        JsonArray arr = new JsonArray();
        // Keys a, r and t must match historyFromJson; an entry (5, "kill", 1000) becomes
        // {"a":5,"r":"kill","t":1000}.
        for (HistoryEntry e : list) {
            JsonObject o = new JsonObject();
            o.addProperty("a", e.amount());
            o.addProperty("r", e.reason());
            o.addProperty("t", e.timestamp());
            arr.add(o);
        }
        return GSON.toJson(arr);
    }

    private static List<HistoryEntry> historyFromJson(String json) {
        List<HistoryEntry> out = new ArrayList<>();
        try {
            // Input that is not a JSON array throws at once and yields an empty list.
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : arr) {
                JsonObject o = el.getAsJsonObject();
                // A missing key makes get return null and the call throw, so for three entries
                // where the second lacks t, only the first is returned.
                out.add(new HistoryEntry(o.get("a").getAsInt(), o.get("r").getAsString(),
                        o.get("t").getAsLong()));
            }
        } catch (Exception ignored) {
            // corrupt payload -> entries parsed so far
        }
        return out;
    }

    private static String revengeToJson(List<RevengeEntry> list) {
        JsonArray arr = new JsonArray();
        for (RevengeEntry e : list) {
            JsonObject o = new JsonObject();
            o.addProperty("t", e.target().toString());
            o.addProperty("n", e.targetName());
            o.addProperty("x", e.expiresAt());
            arr.add(o);
        }
        return GSON.toJson(arr);
    }

    private static List<RevengeEntry> revengeFromJson(String json) {
        List<RevengeEntry> out = new ArrayList<>();
        try {
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : arr) {
                JsonObject o = el.getAsJsonObject();
                // A bad UUID here ends parsing of the rest, whereas cooldownsFromJson skips just
                // the bad key.
                out.add(new RevengeEntry(UUID.fromString(o.get("t").getAsString()),
                        o.get("n").getAsString(), o.get("x").getAsLong()));
            }
        } catch (Exception ignored) {
            // corrupt payload -> entries parsed so far
        }
        return out;
    }

    private static String cooldownsToJson(Map<UUID, Long> map) {
        JsonObject o = new JsonObject();
        for (Map.Entry<UUID, Long> e : map.entrySet()) {
            // Keys are UUID strings and values numbers, including the last kill time KarmaProfile
            // keeps in this map.
            o.addProperty(e.getKey().toString(), e.getValue());
        }
        return GSON.toJson(o);
    }

    private static Map<UUID, Long> cooldownsFromJson(String json) {
        Map<UUID, Long> out = new HashMap<>();
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                try {
                    // NumberFormatException from a non-numeric string value is an
                    // IllegalArgumentException too, so that pair is skipped as well.
                    out.put(UUID.fromString(e.getKey()), e.getValue().getAsLong());
                } catch (IllegalArgumentException ignored) {
                    // skip malformed key
                }
            }
        } catch (Exception ignored) {
            // corrupt payload -> cooldowns parsed so far
        }
        return out;
    }

    // ---- async plumbing ----

    private <T> CompletableFuture<T> submit(Supplier<T> task) {
        // Completed on the storage thread, so dependent stages added without an executor may run
        // there and delay later database work.
        CompletableFuture<T> future = new CompletableFuture<>();
        // After close, execute throws RejectedExecutionException to the caller instead of
        // returning a failed future.
        executor.execute(() -> {
            try {
                future.complete(task.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    private CompletableFuture<Void> submitVoid(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        executor.execute(() -> {
            try {
                task.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    @Override
    public void close() {
        // Stops new submissions while already queued tasks still run.
        executor.shutdown();
        try {
            // After 30 seconds shutdownNow interrupts the worker and drops queued tasks, whose
            // futures are then never completed.
            if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still goes on to close the connection.
            Thread.currentThread().interrupt();
        }
        try {
            Connection c = connection;
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (SQLException ignored) {
        }
    }
}
