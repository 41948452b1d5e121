/*
 * Defines every selectable horn variant with its id, display name, map key, permission category
 * and extra lookup names. parse turns user text into a variant by matching the id or any alias.
 * ids lists all ids for help messages. The category links each variant to a permission node in
 * PermissionBridge.
 */
package com.minelio.onicustomizer;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public enum HornVariant {
    GRAY("gray", "Cinza", "oni_horn_gray", Category.STANDARD, "cinza"),
    RED("red", "Vermelho", "oni_horn_red", Category.STANDARD, "vermelho"),
    GOAT("goat", "Cabra", "oni_horn_goat", Category.STANDARD, "cabra"),
    PINCH("pinch", "Pinch", "oni_horn_pinch", Category.STANDARD, "pinca", "pinça"),

    BLACK("black", "Preto", "oni_horn_black", Category.SPECIAL, "preto"),
    GOLD("gold", "Dourado", "oni_horn_gold", Category.SPECIAL, "dourado", "ouro"),
    RAINBOW("rainbow", "Arco-íris", "oni_horn_rainbow", Category.SPECIAL, "arcoiris", "arco-iris", "arco_iris"),
    DEER("deer", "Cervo", "oni_horn_deer", Category.SPECIAL, "cervo"),

    ARIS("aris", "Aris", "aris_horns", Category.DEV),
    OTHERGUY("otherguy", "Other Guy", "other_guy_horns", Category.DEV, "other_guy", "other"),
    BLITZ("blitz", "Blitz", "blitz_horns", Category.DEV),
    ACE("ace", "Ace", "ace_horns", Category.DEV),
    CRIMSZS("crimszs", "Crimszs", "crimszs_horns", Category.DEV, "crims");

    /**
     * permissionPart is appended to PermissionBridge.BASE, e.g. SPECIAL gives
     * "minelio.oni.horns.special".
     */
    public enum Category {
        STANDARD("standard"),
        SPECIAL("special"),
        DEV("dev");

        private final String permissionPart;

        Category(String permissionPart) {
            this.permissionPart = permissionPart;
        }

        public String permissionPart() {
            return permissionPart;
        }
    }

    private final String id;
    private final String display;
    private final String mapKey;
    private final Category category;
    private final Set<String> aliases;

    /**
     * Aliases are stored lower-cased. The id is stored as given, and every id here is already
     * lower-case.
     */
    HornVariant(String id, String display, String mapKey, Category category, String... aliases) {
        this.id = id;
        this.display = display;
        this.mapKey = mapKey;
        this.category = category;

        // Display names are not added, so "Arco-íris" only parses because of the listed aliases.
        LinkedHashSet<String> valid = new LinkedHashSet<String>();
        valid.add(id);

        for (String alias : aliases) {
            valid.add(alias.toLowerCase(Locale.ROOT));
        }

        this.aliases = Collections.unmodifiableSet(valid);
    }

    public String id() {
        return id;
    }

    public String display() {
        return display;
    }

    public String mapKey() {
        return mapKey;
    }

    public Category category() {
        return category;
    }

    /**
     * Trims and lower-cases the input, then scans in declaration order and returns the first
     * variant whose alias set contains it. For example, " PINÇA " becomes "pinça", which matches
     * PINCH. Unknown text or null gives null.
     */
    public static HornVariant parse(String value) {
        if (value == null) {
            return null;
        }

        String normalized = value.trim().toLowerCase(Locale.ROOT);

        for (HornVariant variant : values()) {
            if (variant.aliases.contains(normalized)) {
                return variant;
            }
        }

        return null;
    }

    /**
     * Yields ids in declaration order, for example "gray, red, goat, pinch, ...".
     */
    public static String ids() {
        StringBuilder out = new StringBuilder();

        for (HornVariant variant : values()) {
            if (out.length() > 0) {
                out.append(", ");
            }

            out.append(variant.id);
        }

        return out.toString();
    }
}
