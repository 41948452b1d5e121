/*
 * Keeps each player's horn choice in memory, keyed by a trimmed, lower-cased id, and mirrors it to
 * a properties file under the config folder. Every public method is synchronized on the class and
 * calls ensureLoaded first, so the file is read once, lazily, before any get, set, reset or
 * snapshot. set and reset change the map and then call save, which rewrites the whole file from
 * the map.
 */
package com.minelio.onicustomizer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class HornStore {

    private static final Map<String, HornChoice> CHOICES = new LinkedHashMap<String, HornChoice>();
    private static final Path FILE = Paths.get("config", "minelio_oni_horns.properties");
    /**
     * Guarded by the class lock that every public method holds.
     */
    private static boolean loaded = false;

    private HornStore() {}

    public static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }

        // Set before reading, so a missing or unreadable file is not tried again on later calls;
        // the map keeps whatever entries were added before a failure.
        loaded = true;
        CHOICES.clear();

        try {
            Files.createDirectories(FILE.getParent());

            if (!Files.exists(FILE)) {
                return;
            }

            Properties properties = new Properties();
            InputStream in = Files.newInputStream(FILE);

            try {
                properties.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }

            for (String name : properties.stringPropertyNames()) {
                // Values that deserialize to null are dropped. If two names normalize to the same
                // key, only one survives.
                HornChoice choice = HornChoice.deserialize(properties.getProperty(name));

                if (choice != null) {
                    CHOICES.put(normalize(name), choice);
                }
            }

            System.out.println("[Minelio Oni Customizer] " + CHOICES.size() + " escolha(s) de chifre carregada(s).");
        } catch (Throwable t) {
            System.err.println("[Minelio Oni Customizer] Falha ao carregar escolhas: " + t);
        }
    }

    public static synchronized HornChoice get(String uuid) {
        ensureLoaded();
        return CHOICES.get(normalize(uuid));
    }

    public static synchronized void set(String uuid, HornChoice choice) {
        ensureLoaded();

        // A null choice acts like reset: the entry is removed and the file rewritten.
        if (choice == null) {
            CHOICES.remove(normalize(uuid));
        } else {
            CHOICES.put(normalize(uuid), choice);
        }

        save();
    }

    public static synchronized void reset(String uuid) {
        ensureLoaded();
        CHOICES.remove(normalize(uuid));
        save();
    }

    public static synchronized Map<String, HornChoice> snapshot() {
        ensureLoaded();
        // A copy of the map, so callers can iterate it without holding the lock; the HornChoice
        // objects themselves are shared.
        return new LinkedHashMap<String, HornChoice>(CHOICES);
    }

    public static synchronized String serializeSnapshot() {
        ensureLoaded();

        StringBuilder out = new StringBuilder();

        // Output looks like "key1|value1;key2|value2", in insertion order, or "" when the map is
        // empty.
        for (Map.Entry<String, HornChoice> entry : CHOICES.entrySet()) {
            if (out.length() > 0) {
                out.append(';');
            }

            out.append(entry.getKey())
                .append('|')
                .append(entry.getValue().serialize());
        }

        return out.toString();
    }

    /**
     * Called only from set and reset, which already hold the class lock. Errors are logged, and
     * the in-memory map keeps the change.
     */
    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());

            Properties properties = new Properties();

            for (Map.Entry<String, HornChoice> entry : CHOICES.entrySet()) {
                properties.setProperty(entry.getKey(), entry.getValue().serialize());
            }

            // Writes a ".tmp" sibling first and moves it over the real file, so a crash mid-write
            // does not leave a half-written properties file.
            Path temporary = Paths.get(FILE.toString() + ".tmp");
            OutputStream out = Files.newOutputStream(temporary);

            try {
                properties.store(
                    new OutputStreamWriter(out, "UTF-8"),
                    "Minelio Oni Customizer - UUID = modelo,textura"
                );
            } finally {
                out.close();
            }

            try {
                Files.move(
                    temporary,
                    FILE,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE
                );
            } catch (AtomicMoveNotSupportedException ignored) {
                // Filesystems without atomic move still get a plain replace.
                Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Throwable t) {
            System.err.println("[Minelio Oni Customizer] Falha ao salvar escolhas: " + t);
        }
    }

    /**
     * For example, " ABC-1 " becomes "abc-1" and null becomes "".
     */
    private static String normalize(String value) {
        return value == null
            ? ""
            : value.trim().toLowerCase(Locale.ROOT);
    }
}
