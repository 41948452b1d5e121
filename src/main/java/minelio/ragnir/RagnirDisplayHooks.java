/*
 * Overrides the shown name of the Midnight fruit in two ways. finalizeRegisteredFruit remembers
 * the registered fruit object, writes DISPLAY_NAME into its name field, and adds DISPLAY_NAME
 * under both language keys in the map returned by CartRegistry.getLangMap. translationKey then
 * redirects lookups to OWN_LANG_KEY for that object, or for any fruit whose registry name equals
 * LEGACY_REGISTRY_ID.
 */
package minelio.ragnir;

import java.lang.reflect.Field;
import java.util.Map;

public final class RagnirDisplayHooks {
    public static final String DISPLAY_NAME =
            "Risu Risu No Mi: Midnight Ratatoskr";
    public static final String LEGACY_LANG_KEY =
            "item.cartaddon.risu_risu_no_mi_model_ragnir";
    public static final String OWN_LANG_KEY =
            "item.grandlineragnir.midnight_ratatoskr";
    public static final String LEGACY_REGISTRY_ID =
            "cartaddon:risu_risu_no_mi_model_ragnir";
    /**
     * The fruit last passed to finalizeRegisteredFruit; translationKey matches it by identity.
     */
    private static volatile Object midnightFruit;
    private static boolean errorLogged;

    private RagnirDisplayHooks() {
    }

    public static void finalizeRegisteredFruit(Object fruit) {
        if (fruit == null) return;
        // Stored before the reflective work, so the identity match in translationKey holds even
        // when renaming fails.
        midnightFruit = fruit;
        try {
            // findField returns null when no class in the chain declares name; the rename is then
            // skipped but the language map is still updated.
            Field name = findField(fruit.getClass(), "name");
            if (name != null) {
                name.setAccessible(true);
                name.set(fruit, DISPLAY_NAME);
            }
            // Looked up through the fruit's class loader; a missing class or method ends in the
            // catch below, after any rename already applied.
            Object map = Class.forName(
                    "net.mrmagicalcart.cartaddon.cartapi.CartRegistry",
                    false,
                    fruit.getClass().getClassLoader()
            ).getMethod("getLangMap").invoke(null);
            // A null or non-Map result is ignored.
            if (map instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, String> lang = (Map<String, String>) map;
                lang.put(LEGACY_LANG_KEY, DISPLAY_NAME);
                lang.put(OWN_LANG_KEY, DISPLAY_NAME);
            }
        } catch (Throwable throwable) {
            // Only the first failure is reported, with its stack trace; later failures are silent.
            if (!errorLogged) {
                errorLogged = true;
                System.err.println(
                        "[MinelioRagnir] Midnight Ratatoskr runtime name fallback could not be applied; translation-key hook remains active."
                );
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Example: a different object whose registry name prints as LEGACY_REGISTRY_ID still gets
     * OWN_LANG_KEY, while any other fruit, a null fruit or a reflective failure gets original
     * back.
     */
    public static String translationKey(String original, Object fruit) {
        if (fruit == null) return original;
        try {
            if (fruit == midnightFruit) return OWN_LANG_KEY;
            Object id = fruit.getClass().getMethod("getRegistryName").invoke(fruit);
            return id != null && LEGACY_REGISTRY_ID.equals(id.toString()) ? OWN_LANG_KEY : original;
        } catch (Throwable ignored) {
            return original;
        }
    }

    private static Field findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }
}
