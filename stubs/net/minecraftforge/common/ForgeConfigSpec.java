// Stand-in for Forge's ForgeConfigSpec: ranged values in TOML tables; loading reads the file, puts back defaults for missing or out-of-range values and writes it out.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Host side: loads the file (creating it), then writes every value back. */
    public void load(Path file) {
        // Forge's spec has no load method; its config files are read, corrected and saved by its
        // config tracker through NightConfig.
        try {
            Map<String, String> read = new HashMap<>();
            if (Files.exists(file)) {
                String table = "";
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    line = line.trim();
                    if (line.startsWith("[")) table = line.substring(1, line.indexOf(']')).trim() + ".";
                    else if (line.contains("=") && !line.startsWith("#")) read.put(table + line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                }
            }
            StringBuilder out = new StringBuilder();
            String table = null;
            for (ConfigValue<?> v : values) {
                if (!v.table.equals(table)) {
                    table = v.table;
                    if (v.tableComment != null) out.append("#").append(v.tableComment).append('\n');
                    out.append('[').append(table).append("]\n");
                }
                v.set(read.get(table + "." + v.key));
                out.append("\t#Range: ").append(v.min).append(" ~ ").append(v.max).append('\n');
                out.append('\t').append(v.key).append(" = ").append(v.value).append('\n');
            }
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.write(file, out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private final Map<String, String> tableComments = new HashMap<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) tableComments.put(String.join(".", path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) { return add(new DoubleValue(key, def, min, max)); }

        public IntValue defineInRange(String key, int def, int min, int max) { return add(new IntValue(key, def, min, max)); }

        private <V extends ConfigValue<?>> V add(V value) {
            value.table = String.join(".", path);
            value.tableComment = tableComments.get(value.table);
            // A pending comment is dropped here rather than attached to the value as Forge does,
            // so only table comments reach the file.
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(new ArrayList<>(values)); }
    }

    public static class ConfigValue<T extends Comparable<T>> implements Supplier<T> {
        final String key;
        final T def, min, max;
        private final Function<String, T> parse;
        String table, tableComment;
        T value;

        ConfigValue(String key, T def, T min, T max, Function<String, T> parse) {
            this.key = key;
            this.def = def;
            this.min = min;
            this.max = max;
            this.parse = parse;
            this.value = def;
        }

        void set(String raw) {
            T v;
            try {
                v = raw == null ? def : parse.apply(raw);
            } catch (RuntimeException e) {
                v = def;
            }
            value = v.compareTo(min) < 0 || v.compareTo(max) > 0 ? def : v;
        }

        /** The file's value once loaded; the default until then. */
        @Override
        public T get() { return value; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String key, double def, double min, double max) { super(key, def, min, max, Double::valueOf); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String key, int def, int min, int max) { super(key, def, min, max, Integer::valueOf); }
    }
}
