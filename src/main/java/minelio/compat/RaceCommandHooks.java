/*
 * Registers a /caracderaca command tree with four subcommands that hide, show, toggle or report
 * one boolean per player, and binds to the command, entity, NBT and scoreboard classes by
 * reflection instead of compiled types. A change is written into the entity's persistent-data
 * compound, both at the top level and inside a PlayerPersisted sub-compound, then copied into the
 * in-memory SAME_JVM_STATE map keyed by player. Rendering code reads that map first and the NBT
 * second. Command access goes through a predicate that consults the Bukkit-style permission node
 * only when the node is explicitly set. Scoreboard helpers remove a leftover gl_hide_race
 * objective once per scoreboard instance, and a further group reads and writes that objective's
 * scores on native and Bukkit boards.
 */
package minelio.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Server-side /caracderaca implementation.
 *
 * - The hidden value is stored in Forge persistent NBT under PlayerPersisted, not in a scoreboard objective.
 * - Leftover legacy gl_hide_race scoreboard objectives are removed.
 * - The command stays available when no permission bridge can be attached.
 */
public final class RaceCommandHooks {
    /**
     * Node passed to isPermissionSet and hasPermission on the player's Bukkit view inside
     * hasPermission.
     */
    public static final String PERMISSION = "minelio.caracderaca";
    /**
     * Objective name that cleanupLegacyScoreboard removes and that the native and Bukkit score
     * helpers look up or create.
     */
    public static final String OBJECTIVE = "gl_hide_race";
    /**
     * Boolean key stored in two places, at the top level of the persistent data and inside
     * PERSISTED_TAG; reads prefer the nested copy.
     */
    public static final String NBT_KEY = "minelio_hide_race";
    /**
     * Name of the sub-compound inside the entity's persistent data that holds the second copy of
     * NBT_KEY.
     */
    public static final String PERSISTED_TAG = "PlayerPersisted";

    /**
     * Dispatchers that already carry the command tree, compared by identity rather than equals.
     * The wrapper is synchronized, and the check-then-act blocks below lock on the set itself so
     * that the set's own lock is the one held.
     */
    private static final Set<Object> REGISTERED = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
    /**
     * One-shot log flags. Being volatile, a flag set on one thread becomes visible to the others,
     * but two threads can still both print before either one sees the flag set.
     */
    private static volatile boolean printedPermissionBridge;
    private static volatile boolean printedNoPermissionBridge;
    private static volatile boolean printedNativeSuccess;
    private static volatile boolean printedBukkitSuccess;
    private static volatile boolean printedPersistentSuccess;

    /**
     * Mirror of each player's hidden flag, keyed by playerKey (a UUID string, or the scoreboard
     * name when no UUID getter answers). isRaceHiddenForRender reads it first, while
     * getAuthoritativeHidden falls back to it only when the NBT holds no value.
     */
    private static final Map<String, Boolean> SAME_JVM_STATE = new ConcurrentHashMap<String, Boolean>();
    /**
     * Scoreboards already inspected for the legacy objective, by identity. A board is added only
     * after an inspection that threw nothing, so a failed inspection is retried on the next call.
     */
    private static final Set<Object> CLEANED_LEGACY_BOARDS = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

    /**
     * Holder of static helpers only; it cannot be instantiated.
     */
    private RaceCommandHooks() {
    }

    /**
     * Rewrites accented spellings of the command name to the ASCII root that is registered, so
     * "caracderaça ocultar" becomes "caracderaca ocultar". Null passes through unchanged.
     */
    public static String normalizeRaceCommandString(String command) {
        if (command == null) return null;
        // Only the first matching form is replaced. A string that holds both the lowercase and the
        // uppercase variant keeps the uppercase one.
        if (command.indexOf("caracderaça") >= 0) return command.replace("caracderaça", "caracderaca");
        if (command.indexOf("caracderaÇa") >= 0) return command.replace("caracderaÇa", "caracderaca");
        return command;
    }

    /**
     * Builds literal("caracderaca") with the children ocultar (mode 1), mostrar (0), alternar (2)
     * and status (3), attaches the permission predicate to the root, and registers the tree on the
     * given dispatcher. Null is ignored, and errors are logged instead of thrown.
     */
    public static void registerRaceCommandsDirect(Object dispatcher) {
        if (dispatcher == null) return;
        try {
            // A root that already exists, whether from an earlier call or from another registrant,
            // is left in place, and the dispatcher is only marked.
            if (hasExistingRoot(dispatcher, "caracderaca")) {
                REGISTERED.add(dispatcher);
                return;
            }
            // Identity lookup. A dispatcher that was already marked returns here without its tree
            // being touched.
            synchronized (REGISTERED) {
                if (REGISTERED.contains(dispatcher)) return;
            }

            // Brigadier classes are resolved through the dispatcher's own class loader, so the
            // builder and the Command interface match the types the dispatcher expects.
            ClassLoader loader = dispatcher.getClass().getClassLoader();
            // The false flag loads the class without running its static initializer.
            Class<?> literalBuilder = Class.forName("com.mojang.brigadier.builder.LiteralArgumentBuilder", false, loader);
            Class<?> command = Class.forName("com.mojang.brigadier.Command", false, loader);

            // literal is static, which is why invoke receives a null target.
            Method literal = literalBuilder.getMethod("literal", String.class);
            Object root = literal.invoke(null, "caracderaca");
            // The requirement sits on the root only. Brigadier checks a node's requirement before
            // it parses into the children, so the predicate gates all four subcommands.
            applyPermissionRequirement(root);

            // Each child is built, given its executor and attached to root before the next one is
            // created; any exception aborts the whole registration.
            addChild(root, literal, command, "ocultar", 1);
            addChild(root, literal, command, "mostrar", 0);
            addChild(root, literal, command, "alternar", 2);
            addChild(root, literal, command, "status", 3);

            // Picks the first register method whose single parameter accepts the built root. A
            // getMethod call with a fixed parameter type could miss or mismatch overloads.
            Method register = findCompatibleOneArgMethod(dispatcher.getClass(), "register", root);
            if (register == null) {
                throw new NoSuchMethodException("CommandDispatcher.register(builder)");
            }
            // setAccessible is needed because the matching method may be declared on a non-public
            // class in the hierarchy.
            register.setAccessible(true);
            register.invoke(dispatcher, root);

            // The dispatcher is marked only after register returned normally.
            synchronized (REGISTERED) { REGISTERED.add(dispatcher); }
            System.out.println("[MinelioCompat] Registered /caracderaca ocultar|mostrar|alternar|status (2.0.3 persistent-NBT path, scoreboard-free sync, Brigadier overload-safe).");
        } catch (Throwable t) {
            // Any failure in class loading, building or registering clears the mark so that a
            // later call can retry. The innermost cause and its stack trace go to stderr.
            synchronized (REGISTERED) { REGISTERED.remove(dispatcher); }
            System.err.println("[MinelioCompat] /caracderaca registration failed: " + rootCause(t));
            rootCause(t).printStackTrace();
        }
    }

    /**
     * Asks the dispatcher's root node for a child with the given name. Any reflective failure,
     * such as a missing getRoot or getChild, counts as absent, and registration then proceeds.
     */
    private static boolean hasExistingRoot(Object dispatcher, String name) {
        try {
            // getMethod finds only public methods, so this check works only with a public getRoot.
            Method getRoot = dispatcher.getClass().getMethod("getRoot");
            Object root = getRoot.invoke(dispatcher);
            Method getChild = root.getClass().getMethod("getChild", String.class);
            // A null child means no node with this name exists yet.
            return getChild.invoke(root, name) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Attaches the permission predicate reflectively through the builder's requires(Predicate) method.
     * If no such method exists, the command stays unrestricted.
     */
    private static void applyPermissionRequirement(Object builder) {
        // Looks for a public requires method taking one parameter that a Predicate can fill, then
        // passes a predicate that calls hasPermission.
        try {
            Method requires = null;
            // getMethods includes inherited public methods, so a requires declared on a builder
            // superclass is found as well.
            for (Method method : builder.getClass().getMethods()) {
                if (!"requires".equals(method.getName()) || method.getParameterTypes().length != 1) continue;
                if (Predicate.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    requires = method;
                    break;
                }
            }
            // Without a matching requires, the root is registered with no requirement and everyone
            // can use the command.
            if (requires == null) return;

            // Brigadier evaluates the predicate for each source it tests, so the permission state
            // is read live on every check, not once at registration.
            Predicate<Object> predicate = new Predicate<Object>() {
                @Override public boolean test(Object source) { return hasPermission(source); }
            };
            // Any exception here falls to the catch below and leaves the builder unrestricted.
            requires.invoke(builder, predicate);
        } catch (Throwable t) {
            System.err.println("[MinelioCompat] Could not attach LuckPerms/Bukkit permission predicate; command remains available: " + rootCause(t));
        }
    }

    /**
     * Bridges Brigadier command access to the Bukkit/LuckPerms minelio.caracderaca node.
     *
     * Default-open policy:
     * - If the node is explicitly set for the player, the player must have it (or be an operator).
     * - If Bukkit is missing, permissions are unavailable, or the node is not set, the command stays available.
     * - Sources without a player need operator level 2.
     */
    private static boolean hasPermission(Object source) {
        // The decision runs in this order: no player means operator level 2 is required; a Bukkit
        // view with the node explicitly set means hasPermission or operator decides; anything else
        // grants access.
        try {
            // For a source that is not a player, the player lookup swallows the exceptions and
            // returns null.
            Object player = getCommandPlayer(source);
            // Sources with no resolvable player pass only when isOp reports level 2.
            if (player == null) return isOp(source);
            // If getBukkitEntity is missing or returns null, control falls through to the
            // default-open return at the end.
            Object bukkit = invokeOptionalNoArg(player, "getBukkitEntity");
            if (bukkit != null) {
                // Both lookups require the exact (String) signature; findMethod also walks
                // superclasses and public interface methods.
                Method isSet = findMethod(bukkit.getClass(), "isPermissionSet", String.class);
                Method has = findMethod(bukkit.getClass(), "hasPermission", String.class);
                if (has != null) {
                    boolean configured = false;
                    // Without isPermissionSet, configured stays false, the node counts as unset,
                    // and access is granted.
                    if (isSet != null) {
                        configured = Boolean.TRUE.equals(isSet.invoke(bukkit, PERMISSION));
                    }
                    // The node being unset returns true before the bridge notice, so that notice
                    // prints only once an explicitly set node has been seen.
                    if (!configured) return true; // LuckPerms has no deny/allow decision for this node.
                    if (!printedPermissionBridge) {
                        printedPermissionBridge = true;
                        System.out.println("[MinelioCompat] LuckPerms/Bukkit permission bridge active for " + PERMISSION);
                    }
                    // With the node explicitly set, hasPermission decides. Operator level 2
                    // overrides it, so an explicit deny still lets operators through.
                    return Boolean.TRUE.equals(has.invoke(bukkit, PERMISSION)) || isOp(source);
                }
            }
        } catch (Throwable ignored) {}
        // Reached when there is no Bukkit view, no hasPermission method, or a reflective call
        // threw. The notice prints once, and access is granted.
        if (!printedNoPermissionBridge) {
            printedNoPermissionBridge = true;
            System.out.println("[MinelioCompat] Bukkit/LuckPerms node not explicitly configured; /caracderaca remains available to players.");
        }
        return true;
    }

    /**
     * Asks the source whether it has permission level 2. A name that is missing or throws moves on
     * to the next one, and false results when no name returns true.
     */
    private static boolean isOp(Object source) {
        if (source == null) return false;
        // Names are tried in order; the first that exists and answers true settles it.
        String[] names = new String[] {"hasPermissionLevel", "func_197034_c"};
        for (String name : names) {
            try {
                Method m = findMethod(source.getClass(), name, int.class);
                if (m != null && Boolean.TRUE.equals(m.invoke(source, 2))) return true;
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /**
     * Resolves the player behind a command source. The listed getters come first, and a getter
     * that exists returns its result even when that result is null. A getter that throws, as it
     * does for a non-player source, moves on to the next step.
     */
    private static Object getCommandPlayer(Object source) {
        if (source == null) return null;
        // When neither getter exists, the scan below looks at return types instead of names.
        String[] names = new String[] {"getPlayerOrException", "func_197035_h"};
        for (String name : names) {
            try {
                Method m = findMethod(source.getClass(), name);
                if (m != null) return m.invoke(source);
            } catch (Throwable ignored) {}
        }
        // The first public no-arg method whose return type name ends in ServerPlayerEntity
        // answers. getMethods has no fixed order, so when several match, which one is used is not
        // specified.
        for (Method m : source.getClass().getMethods()) {
            try {
                if (m.getParameterTypes().length != 0) continue;
                String rt = m.getReturnType().getName();
                if (rt.endsWith("ServerPlayerEntity")) return m.invoke(source);
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Creates one literal child and sets as its executor a dynamic proxy of Brigadier's Command
     * interface. The proxy's run(context) fetches the source and hands it to handleRaceCommand
     * with the captured mode.
     */
    private static void addChild(Object parent, Method literal, Class<?> command, final String name, final int mode) throws Exception {
        Object child = literal.invoke(null, name);
        // The proxy is defined in the Command interface's own loader so that it implements exactly
        // the type that executes expects.
        Object commandProxy = Proxy.newProxyInstance(command.getClassLoader(), new Class[] {command}, new InvocationHandler() {
            @Override public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Only a single-argument run is dispatched. The source is read through getSource
                // by reflection because the context type is only known at runtime.
                if ("run".equals(method.getName()) && args != null && args.length == 1) {
                    Object context = args[0];
                    Object source = context.getClass().getMethod("getSource").invoke(context);
                    return handleRaceCommand(source, mode);
                }
                // The Object methods are answered explicitly, so logging the proxy or placing it
                // in hash-based collections behaves sensibly.
                if ("toString".equals(method.getName())) return "MinelioRaceCommand(" + name + ")";
                // The identity hash agrees with the reference-equality equals below, which keeps
                // the two consistent.
                if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
                if ("equals".equals(method.getName())) return args != null && args.length == 1 && proxy == args[0];
                return 0;
            }
        });
        // The loop looks for an executes overload whose parameter type the proxy actually
        // implements.
        Method executes = null;
        // If no overload accepts the proxy, the first single-argument executes is used. Its invoke
        // then throws on a type mismatch, and registerRaceCommandsDirect catches that.
        for (Method m : child.getClass().getMethods()) {
            if (!"executes".equals(m.getName()) || m.getParameterTypes().length != 1) continue;
            if (m.getParameterTypes()[0].isInstance(commandProxy)) { executes = m; break; }
        }
        // No executes at all aborts this child and, through the thrown exception, the whole
        // registration.
        if (executes == null) {
            for (Method m : child.getClass().getMethods()) {
                if (!"executes".equals(m.getName()) || m.getParameterTypes().length != 1) continue;
                executes = m; break;
            }
        }
        if (executes == null) throw new NoSuchMethodException("ArgumentBuilder.executes");
        executes.invoke(child, commandProxy);
        // then is looked up against the child's runtime type, so the overload that accepts a
        // builder is the one selected.
        Method then = findCompatibleOneArgMethod(parent.getClass(), "then", child);
        if (then == null) throw new NoSuchMethodException("ArgumentBuilder.then");
        then.invoke(parent, child);
    }

    /**
     * Modes are 0 show, 1 hide, 2 toggle and 3 status. The Brigadier result is 1 on success and 0
     * when there is no player, the save fails or an exception occurs.
     */
    private static int handleRaceCommand(Object source, int mode) {
        Object player = getCommandPlayer(source);
        if (player == null) return 0;
        try {
            // The current value comes from the NBT first and from the mirror second; false when
            // neither holds one.
            boolean hide = getAuthoritativeHidden(player);
            // Status writes no NBT; it only refreshes the mirror, runs the one-time legacy cleanup
            // and reports the value.
            if (mode == 3) {
                syncPersistentState(player, hide);
                sendPlayerMessage(player, hide ? "Caracteristicas visuais de raca: OCULTAS." : "Caracteristicas visuais de raca: VISIVEIS.");
                return 1;
            }
            // For example, mode 2 with hide=true gives next=false. Mode 1 always gives true and
            // mode 0 always gives false, whatever the current value.
            boolean next = mode == 2 ? !hide : mode == 1;
            // The mirror update and the success message happen only after a successful write. On
            // failure, the stored value is unchanged and 0 is returned.
            if (!writePersistentHidden(player, next)) {
                sendPlayerMessage(player, "Nao foi possivel salvar a preferencia visual de raca. Verifique o latest.log.");
                return 0;
            }
            // writePersistentHidden has already set the mirror; this call adds the
            // legacy-scoreboard cleanup for the player's board.
            syncPersistentState(player, next);
            sendPlayerMessage(player, next ? "Caracteristicas visuais de raca ocultadas." : "Caracteristicas visuais de raca visiveis.");
            System.out.println("[MinelioCompat] /caracderaca persisted " + playerName(player) + " -> " + (next ? "OCULTAR" : "MOSTRAR"));
            return 1;
        } catch (Throwable t) {
            System.err.println("[MinelioCompat] /caracderaca execution failed: " + rootCause(t));
            rootCause(t).printStackTrace();
            return 0;
        }
    }

    /**
     * Called with the player being drawn. It returns the mirror value when one exists, otherwise
     * the persisted NBT value, otherwise false.
     */
    public static boolean isRaceHiddenForRender(Object renderedPlayer) {
        if (renderedPlayer == null) return false;
        String key = playerKey(renderedPlayer);
        // The mirror wins even when it differs from the NBT. A value changed elsewhere shows up
        // only after the mirror is refreshed from the NBT.
        Boolean same = SAME_JVM_STATE.get(key);
        if (same != null) return same.booleanValue();
        try {
            // Any reflective failure, including an entity with no getPersistentData, renders as
            // not hidden.
            Boolean persisted = readPersistentHiddenNullable(renderedPlayer);
            return persisted != null && persisted.booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Does not send anything to the viewer through scoreboards; it only mirrors the persistent
     * state of online players in memory and removes leftover legacy gl_hide_race objectives.
     */
    public static void syncAllPersistentStatesToViewer(Object viewer) {
        // Null viewers are ignored. Otherwise the legacy objective is cleaned from the viewer's
        // scoreboard before the mirror is rebuilt.
        if (viewer == null) return;
        // Cleanup catches its own errors, so a failure there does not stop the refresh.
        cleanupLegacyScoreboard(viewer);
        try {
            // Returns a fresh list, which is empty when the server or its player list cannot be
            // reached.
            List<Object> players = getOnlineServerPlayers(viewer);
            // The empty fallback refreshes at least the viewer itself; adding to the list does not
            // touch any server collection.
            if (players.isEmpty()) players.add(viewer);
            for (Object player : players) {
                // Each entry is overwritten from the NBT. A player with no stored key gets its
                // existing mirror value back, or false, so no entry is ever removed here.
                boolean hidden = getAuthoritativeHidden(player);
                SAME_JVM_STATE.put(playerKey(player), hidden);
            }
            System.out.println("[MinelioCompat] Refreshed 2.0.3 persistent race-visual mirror for " + playerName(viewer) + " (" + players.size() + " player(s)); legacy scoreboard transport disabled.");
        } catch (Throwable t) {
            System.err.println("[MinelioCompat] Persistent race-state mirror refresh failed: " + rootCause(t));
        }
    }

    /**
     * Returns the NBT value when either copy holds the key. When both lack it, or the read threw,
     * it returns the mirror value, and false when the mirror has no entry either.
     */
    private static boolean getAuthoritativeHidden(Object player) {
        try {
            Boolean persisted = readPersistentHiddenNullable(player);
            if (persisted != null) return persisted.booleanValue();
        } catch (Throwable ignored) {}
        // The key must match the one used when writing, which holds as long as playerKey resolves
        // the same way for this player.
        Boolean same = SAME_JVM_STATE.get(playerKey(player));
        return same != null && same.booleanValue();
    }

    /**
     * Writes the flag at the top level, then inside PERSISTED_TAG, then updates the mirror. It
     * returns false, with a logged stack trace, when the data is missing or the top-level write or
     * compound lookup fails.
     */
    private static boolean writePersistentHidden(Object player, boolean hidden) {
        try {
            Object data = getPersistentData(player);
            if (data == null) throw new IllegalStateException("Forge persistent data unavailable");
            // The top-level copy is written first, so it exists even if the nested write below
            // cannot be completed.
            putBoolean(data, NBT_KEY, hidden);
            // When the tag is absent, this may return a new compound that is not yet attached to
            // the data, which is why it is stored back after the write.
            Object persisted = getOrCreateCompound(data, PERSISTED_TAG);
            if (persisted != null) {
                putBoolean(persisted, NBT_KEY, hidden);
                // Re-storing an existing nested compound is harmless, and it attaches a newly
                // created one. putCompound swallows its own failures.
                putCompound(data, PERSISTED_TAG, persisted);
            }
            // The mirror takes the new value only after the NBT writes returned.
            SAME_JVM_STATE.put(playerKey(player), Boolean.valueOf(hidden));
            if (!printedPersistentSuccess) {
                printedPersistentSuccess = true;
                System.out.println("[MinelioCompat] /caracderaca 2.0.3 persistent NBT storage active; scoreboard transport removed.");
            }
            return true;
        } catch (Throwable t) {
            System.err.println("[MinelioCompat] Persistent race-state write failed: " + rootCause(t));
            rootCause(t).printStackTrace();
            return false;
        }
    }

    /**
     * Returns the nested value when PERSISTED_TAG holds the key, otherwise the top-level value,
     * otherwise null. Missing getPersistentData throws to the caller.
     */
    private static Boolean readPersistentHiddenNullable(Object player) throws Exception {
        Object data = getPersistentData(player);
        if (data == null) return null;
        // Yields null rather than throwing when the tag is absent or unreadable, which leads to
        // the top-level check.
        Object persisted = getCompoundIfPresent(data, PERSISTED_TAG);
        if (persisted != null && containsKey(persisted, NBT_KEY)) {
            return Boolean.valueOf(getBoolean(persisted, NBT_KEY));
        }
        // The top-level copy serves as a fallback when the nested compound is missing or lacks the
        // key.
        if (containsKey(data, NBT_KEY)) {
            return Boolean.valueOf(getBoolean(data, NBT_KEY));
        }
        return null;
    }

    /**
     * Throws instead of returning null when the entity class lacks getPersistentData, so every
     * caller either catches the error or treats it as a failed operation.
     */
    private static Object getPersistentData(Object player) throws Exception {
        Method m = findMethod(player.getClass(), "getPersistentData");
        if (m == null) throw new NoSuchMethodException("Entity.getPersistentData");
        return m.invoke(player);
    }

    /**
     * Tries three shapes in order: a one-argument contains (or the listed alternative), then
     * two-argument forms with a type argument of 1. A one-argument method that exists settles the
     * answer even when it answers false.
     */
    private static boolean containsKey(Object compound, String key) {
        try {
            Method m = findMethod(compound.getClass(), "contains", String.class);
            // The alternative name is tried only when contains(String) is absent.
            if (m == null) m = findMethod(compound.getClass(), "func_74764_b", String.class);
            if (m != null) return Boolean.TRUE.equals(m.invoke(compound, key));
        } catch (Throwable ignored) {}
        try {
            // Reached only when neither one-argument name exists or the call threw.
            Method m = findMethod(compound.getClass(), "func_150297_b", String.class, int.class);
            if (m != null) return Boolean.TRUE.equals(m.invoke(compound, key, Integer.valueOf(1)));
        } catch (Throwable ignored) {}
        try {
            // This is the last shape; a failure here also yields false.
            Method m = findMethod(compound.getClass(), "contains", String.class, int.class);
            return m != null && Boolean.TRUE.equals(m.invoke(compound, key, Integer.valueOf(1)));
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * The first listed name that exists decides. Its result is compared to Boolean.TRUE, so any
     * other return reads as false; with neither name present, NoSuchMethodException is thrown.
     */
    private static boolean getBoolean(Object compound, String key) throws Exception {
        for (String name : new String[] {"getBoolean", "func_74767_n"}) {
            Method m = findMethod(compound.getClass(), name, String.class);
            if (m != null) return Boolean.TRUE.equals(m.invoke(compound, key));
        }
        throw new NoSuchMethodException("CompoundNBT.getBoolean");
    }

    /**
     * Stops after the first listed setter that exists. The boxed value is unboxed by invoke into
     * the primitive boolean parameter.
     */
    private static void putBoolean(Object compound, String key, boolean value) throws Exception {
        for (String name : new String[] {"putBoolean", "func_74757_a"}) {
            Method m = findMethod(compound.getClass(), name, String.class, boolean.class);
            if (m != null) {
                m.invoke(compound, key, Boolean.valueOf(value));
                return;
            }
        }
        throw new NoSuchMethodException("CompoundNBT.putBoolean");
    }

    /**
     * Returns the nested compound when containsKey reports the key and a getter exists. Otherwise,
     * and on any exception, it returns null without throwing.
     */
    private static Object getCompoundIfPresent(Object compound, String key) {
        try {
            if (!containsKey(compound, key)) return null;
            for (String name : new String[] {"getCompound", "func_74775_l"}) {
                Method m = findMethod(compound.getClass(), name, String.class);
                if (m != null) return m.invoke(compound, key);
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Returns the existing compound if there is one. Otherwise it calls getCompound directly,
     * which for a missing key can return a new compound that is not yet stored in the parent.
     */
    private static Object getOrCreateCompound(Object compound, String key) throws Exception {
        Object existing = getCompoundIfPresent(compound, key);
        if (existing != null) return existing;
        // Only a non-null result ends the search; when neither name yields one, the method throws.
        for (String name : new String[] {"getCompound", "func_74775_l"}) {
            Method m = findMethod(compound.getClass(), name, String.class);
            if (m != null) {
                Object value = m.invoke(compound, key);
                if (value != null) return value;
            }
        }
        throw new NoSuchMethodException("CompoundNBT.getCompound");
    }

    /**
     * Scans declared methods up the class chain for put or the listed name taking (String, X),
     * where X accepts the value. The first call that succeeds ends the scan, and failures are
     * ignored, so nothing may be stored and no error is raised.
     */
    private static void putCompound(Object compound, String key, Object valueCompound) {
        if (compound == null || valueCompound == null) return;
        for (Method m : allMethods(compound.getClass())) {
            try {
                Class<?>[] ps = m.getParameterTypes();
                // The isInstance check on the second parameter skips put overloads built for other
                // value types.
                if (("put".equals(m.getName()) || "func_218657_a".equals(m.getName())) && ps.length == 2 && ps[0] == String.class && ps[1].isInstance(valueCompound)) {
                    m.setAccessible(true);
                    m.invoke(compound, key, valueCompound);
                    return;
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Updates the mirror and runs the one-time legacy cleanup for the player's scoreboard.
     */
    private static void syncPersistentState(Object player, boolean hidden) {
        SAME_JVM_STATE.put(playerKey(player), Boolean.valueOf(hidden));
        cleanupLegacyScoreboard(player);
    }

    /**
     * Finds the scoreboard through the player's world and stops early for a board already
     * processed. It removes the gl_hide_race objective when present, using a one-argument removal
     * method compatible with the objective's type.
     */
    private static void cleanupLegacyScoreboard(Object player) {
        if (player == null) return;
        try {
            Object scoreboard = getNativeScoreboard(player);
            if (scoreboard == null) return;
            // The lock covers only this check. Two threads can both inspect the same board, and
            // the second then finds no objective.
            synchronized (CLEANED_LEGACY_BOARDS) {
                if (CLEANED_LEGACY_BOARDS.contains(scoreboard)) return;
            }
            // Once the objective has been removed, a later lookup returns null, so repeated
            // cleanups do nothing further.
            Object objective = findObjective(scoreboard, OBJECTIVE);
            if (objective != null) {
                Method removeObjective = null;
                for (String name : new String[] {"removeObjective", "func_96519_k"}) {
                    removeObjective = findCompatibleOneArgMethod(scoreboard.getClass(), name, objective);
                    if (removeObjective != null) break;
                }
                if (removeObjective != null) {
                    removeObjective.setAccessible(true);
                    removeObjective.invoke(scoreboard, objective);
                    System.out.println("[MinelioCompat] Removed legacy " + OBJECTIVE + " scoreboard objective from 2.0.0/2.0.1.");
                } else {
                    System.err.println("[MinelioCompat] Legacy " + OBJECTIVE + " objective exists but no safe removeObjective method was found; leaving it untouched.");
                }
            }
            // The board is marked whether or not the objective existed or could be removed, so a
            // board that has no removal method is not examined again.
            synchronized (CLEANED_LEGACY_BOARDS) { CLEANED_LEGACY_BOARDS.add(scoreboard); }
        } catch (Throwable t) {
            System.err.println("[MinelioCompat] Legacy " + OBJECTIVE + " cleanup failed safely: " + rootCause(t));
        }
    }

    /**
     * Reads the gl_hide_race score stored under the player's scoreboard name. It returns null when
     * the board, the objective or the score object cannot be found, and read failures throw.
     */
    private static Integer readNativeScoreNullable(Object player) throws Exception {
        Object board = getNativeScoreboard(player);
        if (board == null) return null;
        Object objective = findObjective(board, OBJECTIVE);
        if (objective == null) return null;
        Object score = getScoreObject(board, playerName(player), objective, false);
        if (score == null) return null;
        return Integer.valueOf(readScoreValue(score));
    }

    /**
     * Writes a score for the player into an already-resolved board and objective. A missing score
     * object throws.
     */
    private static void setNativeScoreOnBoard(Object board, Object objective, Object player, int score) throws Exception {
        Object scoreObj = getScoreObject(board, playerName(player), objective, true);
        if (scoreObj == null) throw new IllegalStateException("could not get score object");
        writeScoreValue(scoreObj, score);
    }

    /**
     * Resolves the player's board and gets or creates the objective, starts tracking it, writes
     * the score and reads it back. Success returns true, and every failure is thrown as an
     * exception.
     */
    private static boolean setNativeScore(Object player, int score) throws Exception {
        Object board = getNativeScoreboard(player);
        if (board == null) throw new IllegalStateException("native scoreboard unavailable");
        Object objective = findObjective(board, OBJECTIVE);
        // A missing objective is created with a dummy criterion through createObjective, using the
        // player's class loader to resolve text classes.
        if (objective == null) objective = createObjective(board, OBJECTIVE, player.getClass().getClassLoader());
        if (objective == null) throw new IllegalStateException("could not create " + OBJECTIVE);
        // Tracking is started before the score is written. The call is silent when the board
        // offers no tracking method.
        startTrackingObjective(board, objective);
        Object scoreObj = getScoreObject(board, playerName(player), objective, true);
        if (scoreObj == null) throw new IllegalStateException("could not get score object");
        writeScoreValue(scoreObj, score);
        // The read-back catches a setter that accepted the call but stored a different value; a
        // mismatch throws with both numbers in the message.
        int verify = readScoreValue(scoreObj);
        if (verify != score) throw new IllegalStateException("score verification failed: expected " + score + ", got " + verify);
        return true;
    }

    /**
     * Finds the player's world in three stages: a named field, then named getters, then any field
     * whose type name ends in World. It then gets the scoreboard through named getters or any
     * public no-arg method returning a ...Scoreboard type. It returns null when no world or board
     * is found.
     */
    private static Object getNativeScoreboard(Object player) throws Exception {
        Object world = null;
        // findField walks superclasses and makes the field accessible, so a field declared on an
        // entity superclass is found.
        Field worldField = findField(player.getClass(), "field_70170_p");
        if (worldField != null) {
            worldField.setAccessible(true);
            world = worldField.get(player);
        }
        // The getters are consulted only when the field is missing or null. A getter that throws
        // is skipped, and the first non-null result is used.
        if (world == null) {
            for (String name : new String[] {"getCommandSenderWorld", "func_130014_f_"}) {
                Method m = findMethod(player.getClass(), name);
                if (m != null) {
                    try { world = m.invoke(player); } catch (Throwable ignored) {}
                    if (world != null) break;
                }
            }
        }
        // The last stage takes the first non-null field whose type name ends in World; fields come
        // subclass first, in declaration order.
        if (world == null) {
            for (Field f : allFields(player.getClass())) {
                try {
                    String tn = f.getType().getName();
                    if (tn.equals("net.minecraft.world.World") || tn.endsWith("World")) {
                        f.setAccessible(true);
                        Object v = f.get(player);
                        if (v != null) { world = v; break; }
                    }
                } catch (Throwable ignored) {}
            }
        }
        if (world == null) return null;
        // A named getter that returns null lets the search continue instead of ending it.
        for (String name : new String[] {"getScoreboard", "func_96441_U"}) {
            Method m = findMethod(world.getClass(), name);
            if (m != null) {
                Object board = m.invoke(world);
                if (board != null) return board;
            }
        }
        // getMethods order is not specified, so when several methods match, which board is
        // returned is not fixed.
        for (Method m : world.getClass().getMethods()) {
            try {
                if (m.getParameterTypes().length != 0) continue;
                if (m.getReturnType().getName().endsWith("Scoreboard")) {
                    Object b = m.invoke(world);
                    if (b != null) return b;
                }
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * The named lookup returns the method's result directly, even null; the scan below runs only
     * when neither name exists or the call threw.
     */
    private static Object findObjective(Object board, String name) {
        if (board == null) return null;
        for (String methodName : new String[] {"getObjective", "func_96518_b"}) {
            try {
                Method m = findMethod(board.getClass(), methodName, String.class);
                if (m == null) continue;
                return m.invoke(board, name);
            } catch (Throwable ignored) {}
        }
        // The fallback takes any public String-to-...ScoreObjective method and keeps going past
        // null results.
        for (Method m : board.getClass().getMethods()) {
            try {
                Class<?>[] ps = m.getParameterTypes();
                if (ps.length == 1 && ps[0] == String.class && m.getReturnType().getName().endsWith("ScoreObjective")) {
                    Object objective = m.invoke(board, name);
                    if (objective != null) return objective;
                }
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Picks a four-argument method with a String first parameter returning a ...ScoreObjective
     * type, then builds its arguments: a static criterion of the second parameter's type, a title
     * component and a render-type enum constant.
     */
    private static Object createObjective(Object board, String name, ClassLoader loader) throws Exception {
        // An unnamed match is kept unless a later one carries a listed name; the loop stops at the
        // first named match.
        Method add = null;
        for (Method m : board.getClass().getMethods()) {
            Class<?>[] ps = m.getParameterTypes();
            if (ps.length == 4 && ps[0] == String.class && m.getReturnType().getName().endsWith("ScoreObjective")) {
                add = m;
                if ("addObjective".equals(m.getName()) || "func_96535_a".equals(m.getName())) break;
            }
        }
        if (add == null) throw new NoSuchMethodException("Scoreboard.addObjective");
        Class<?>[] ps = add.getParameterTypes();
        // Prefers the listed field names, then any public static field of a compatible type.
        Object criterion = staticFieldByPreference(ps[1], new String[] {"DUMMY", "field_96643_a"});
        if (criterion == null) throw new IllegalStateException("dummy score criterion not found");
        Object title = null;
        try {
            // The text component class is loaded through the player's loader. If it fails to load
            // or does not fit the third parameter, a String constructor on that parameter type is
            // tried instead.
            Class<?> text = Class.forName("net.minecraft.util.text.StringTextComponent", false, loader);
            Constructor<?> c = text.getConstructor(String.class);
            title = c.newInstance("Minelio Hide Race");
        } catch (Throwable ignored) {}
        // If neither route gives a title, or only the first route produced one, that first title
        // is passed even when its type does not fit, and the mismatch surfaces when add is
        // invoked.
        if (title == null || !ps[2].isInstance(title)) {
            try {
                Constructor<?> c = ps[2].getConstructor(String.class);
                title = c.newInstance("Minelio Hide Race");
            } catch (Throwable ignored) {}
        }
        if (title == null) throw new IllegalStateException("score display component not found");
        // Takes the INTEGER constant when present, otherwise the enum's first constant.
        Object type = enumByPreference(ps[3], "INTEGER");
        if (type == null) throw new IllegalStateException("score render type not found");
        add.setAccessible(true);
        return add.invoke(board, name, criterion, title, type);
    }

    /**
     * Starts tracking through a named one-argument method compatible with the objective. Otherwise
     * it uses any public one-argument method whose lowercased name contains "track". Nothing is
     * reported when neither exists.
     */
    private static void startTrackingObjective(Object board, Object objective) {
        if (board == null || objective == null) return;
        for (String name : new String[] {"startTrackingObjective", "func_96549_e"}) {
            try {
                Method m = findCompatibleOneArgMethod(board.getClass(), name, objective);
                if (m != null) { m.setAccessible(true); m.invoke(board, objective); return; }
            } catch (Throwable ignored) {}
        }
        // Unlike the named path, this fallback does not call setAccessible, so only public methods
        // on accessible classes can succeed.
        for (Method m : board.getClass().getMethods()) {
            try {
                Class<?>[] ps = m.getParameterTypes();
                if (ps.length == 1 && ps[0].isInstance(objective) && m.getName().toLowerCase().contains("track")) {
                    m.invoke(board, objective);
                    return;
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Tries the named two-argument (String, objective) methods first. The first one whose call
     * returns, even with null, supplies the result. Otherwise it scans all declared methods of
     * that shape.
     */
    private static Object getScoreObject(Object board, String playerName, Object objective, boolean create) {
        if (board == null || objective == null) return null;
        // A named method that throws falls through to the next name and then to the scan.
        for (String name : new String[] {"getOrCreatePlayerScore", "getPlayerScore", "func_96529_a"}) {
            try {
                Method m = findTwoArgScoreMethod(board.getClass(), name, objective);
                if (m != null) return m.invoke(board, playerName, objective);
            } catch (Throwable ignored) {}
        }
        // allMethods includes superclass declarations, so the scan also covers methods inherited
        // from a base scoreboard class.
        for (Method m : allMethods(board.getClass())) {
            try {
                Class<?>[] ps = m.getParameterTypes();
                if (ps.length == 2 && ps[0] == String.class && ps[1].isInstance(objective)) {
                    // Methods returning void or boolean cannot yield a score object and are
                    // skipped before being invoked.
                    if (m.getReturnType() == void.class || m.getReturnType() == Boolean.TYPE) continue;
                    m.setAccessible(true);
                    Object score = m.invoke(board, playerName, objective);
                    // A result counts as a score only if its class name ends in Score or it has a
                    // score getter. This keeps unrelated (String, objective) methods from being
                    // taken.
                    if (score != null && (score.getClass().getName().endsWith("Score") || hasScoreAccessor(score))) return score;
                }
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Uses the first listed no-arg getter that returns int or a Number, and otherwise any public
     * no-arg int method whose lowercased name contains "score". With neither, it throws
     * NoSuchMethodException.
     */
    private static int readScoreValue(Object score) throws Exception {
        for (String name : new String[] {"getScore", "getScorePoints", "func_96652_c"}) {
            Method m = findMethod(score.getClass(), name);
            if (m != null && (m.getReturnType() == int.class || Number.class.isAssignableFrom(m.getReturnType()))) {
                return ((Number) m.invoke(score)).intValue();
            }
        }
        // The order of getMethods is not specified, so when several methods match, which one is
        // read is not fixed.
        for (Method m : score.getClass().getMethods()) {
            if (m.getParameterTypes().length == 0 && m.getReturnType() == int.class) {
                String n = m.getName().toLowerCase();
                if (n.contains("score") || n.equals("func_96652_c")) {
                    return ((Number) m.invoke(score)).intValue();
                }
            }
        }
        throw new NoSuchMethodException("Score.getScorePoints");
    }

    /**
     * Uses the first listed int setter that exists. Failing that, it tries each void(int) method
     * and keeps the first one whose read-back equals the target value. With no match, it throws
     * NoSuchMethodException.
     */
    private static void writeScoreValue(Object score, int value) throws Exception {
        for (String name : new String[] {"setScore", "setScorePoints", "func_96647_c"}) {
            Method m = findMethod(score.getClass(), name, int.class);
            if (m != null) {
                m.setAccessible(true);
                m.invoke(score, Integer.valueOf(value));
                return;
            }
        }
        // The fallback scan covers declared methods of the class and its superclasses, made
        // accessible before each call.
        for (Method m : allMethods(score.getClass())) {
            Class<?>[] ps = m.getParameterTypes();
            if (ps.length == 1 && ps[0] == int.class && (m.getReturnType() == void.class)) {
                String n = m.getName().toLowerCase();
                // Names suggesting a relative change are skipped, because calling them with the
                // target would alter the score instead of setting it.
                if (n.contains("increase") || n.contains("decrease") || n.contains("add") || n.contains("remove") || n.equals("func_96649_a") || n.equals("func_96646_b")) continue;
                m.setAccessible(true);
                // MIN_VALUE marks the prior score as unknown. A score that really equals MIN_VALUE
                // is therefore treated as unreadable and is not restored.
                int before = Integer.MIN_VALUE;
                try { before = readScoreValue(score); } catch (Throwable ignored) {}
                m.invoke(score, Integer.valueOf(value));
                // If the read-back throws, after stays equal to value, so the candidate is
                // accepted without verification.
                int after = value;
                try { after = readScoreValue(score); } catch (Throwable ignored) {}
                if (after == value) return;
                // The candidate setter did not produce the value; restore the previous score.
                if (before != Integer.MIN_VALUE) {
                    // For example, with a prior score of 5 and a target of 1, a candidate that
                    // leaves 3 is undone by calling the first listed setter with 5, and the scan
                    // moves on.
                    for (String restore : new String[] {"func_96647_c", "setScorePoints", "setScore"}) {
                        Method r = findMethod(score.getClass(), restore, int.class);
                        if (r != null) { r.invoke(score, Integer.valueOf(before)); break; }
                    }
                }
            }
        }
        // Reached when no listed setter exists and no candidate produced the target value.
        throw new NoSuchMethodException("Score.setScorePoints");
    }

    /**
     * Writes the score to the player's own Bukkit scoreboard, to the main scoreboard and to each
     * online player's board, skipping any board identical to the player's own. It returns true if
     * at least one write succeeded.
     */
    private static boolean setBukkitScoreEverywhere(Object player, int score) throws Exception {
        Object bukkit = invokeOptionalNoArg(player, "getBukkitEntity");
        if (bukkit == null) return false;
        String playerName = playerName(player);
        boolean wrote = false;
        // invokeOptionalNoArg returns null when the method is missing or throws, so that board is
        // simply skipped.
        Object own = invokeOptionalNoArg(bukkit, "getScoreboard");
        if (own != null) wrote |= writeBukkitBoard(own, playerName, score);
        try {
            // The Bukkit class is resolved through the entity's loader. Any failure from here on
            // is swallowed, leaving only the writes already done.
            Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit", false, bukkit.getClass().getClassLoader());
            Object manager = bukkitClass.getMethod("getScoreboardManager").invoke(null);
            if (manager != null) {
                Object main = invokeOptionalNoArg(manager, "getMainScoreboard");
                // The main board is compared only with the player's own board, so it can be
                // written again through another player's board if that is the same instance; each
                // write sets the same value.
                if (main != null && main != own) wrote |= writeBukkitBoard(main, playerName, score);
            }
            // Only a Collection result is walked; any other return type leaves the loop out.
            Object onlineObj = bukkitClass.getMethod("getOnlinePlayers").invoke(null);
            if (onlineObj instanceof Collection) {
                for (Object other : (Collection<?>) onlineObj) {
                    Object b = invokeOptionalNoArg(other, "getScoreboard");
                    if (b != null && b != own) wrote |= writeBukkitBoard(b, playerName, score);
                }
            }
        } catch (Throwable ignored) {}
        return wrote;
    }

    /**
     * Reads the score only from the player's own Bukkit scoreboard. It returns null when the
     * Bukkit view, the board, the objective or a needed method is missing.
     */
    private static Integer readBukkitScore(Object player) throws Exception {
        Object bukkit = invokeOptionalNoArg(player, "getBukkitEntity");
        if (bukkit == null) return null;
        Object board = invokeOptionalNoArg(bukkit, "getScoreboard");
        if (board == null) return null;
        Method getObjective = findMethod(board.getClass(), "getObjective", String.class);
        if (getObjective == null) return null;
        Object objective = getObjective.invoke(board, OBJECTIVE);
        if (objective == null) return null;
        Method getScore = findMethod(objective.getClass(), "getScore", String.class);
        if (getScore == null) return null;
        Object score = getScore.invoke(objective, playerName(player));
        // The score holder's value is read through a no-arg getScore and converted to int.
        Method getScorePoints = findMethod(score.getClass(), "getScore");
        if (getScorePoints == null) return null;
        return Integer.valueOf(((Number) getScorePoints.invoke(score)).intValue());
    }

    /**
     * Writes one score on a Bukkit board and creates the objective when it is missing. Any
     * exception, including a missing getScore lookup, is reported as false.
     */
    private static boolean writeBukkitBoard(Object board, String playerName, int score) {
        try {
            Method getObjective = findMethod(board.getClass(), "getObjective", String.class);
            if (getObjective == null) return false;
            Object objective = getObjective.invoke(board, OBJECTIVE);
            // Objective creation returns null when no registerNewObjective overload fits, and the
            // write then reports false.
            if (objective == null) objective = registerBukkitObjective(board);
            if (objective == null) return false;
            // getScore is looked up on the objective's runtime class with a String holder name.
            Object scoreObj = findMethod(objective.getClass(), "getScore", String.class).invoke(objective, playerName);
            Method setScore = findMethod(scoreObj.getClass(), "setScore", int.class);
            if (setScore == null) return false;
            setScore.invoke(scoreObj, Integer.valueOf(score));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Registers the objective with the first public registerNewObjective overload that takes
     * either (String, String, String) or (String, String), using "dummy" as the criterion. Other
     * shapes, and overloads that throw, are skipped.
     */
    private static Object registerBukkitObjective(Object board) {
        for (Method m : board.getClass().getMethods()) {
            try {
                if (!"registerNewObjective".equals(m.getName())) continue;
                Class<?>[] ps = m.getParameterTypes();
                // The three-string form also supplies a display name.
                if (ps.length == 3 && ps[0] == String.class && ps[1] == String.class && ps[2] == String.class) {
                    return m.invoke(board, OBJECTIVE, "dummy", "Minelio Hide Race");
                }
                // The two-string form passes only the name and the criterion.
                if (ps.length == 2 && ps[0] == String.class && ps[1] == String.class) {
                    return m.invoke(board, OBJECTIVE, "dummy");
                }
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * True when the object exposes any of the listed no-arg score getters. getScoreObject uses it
     * to accept results whose class name does not end in Score.
     */
    private static boolean hasScoreAccessor(Object score) {
        if (score == null) return false;
        for (String name : new String[] {"getScore", "getScorePoints", "func_96652_c"}) {
            if (findMethod(score.getClass(), name) != null) return true;
        }
        return false;
    }

    /**
     * Produces the mirror key: the string form of the first non-null UUID from the listed getters,
     * otherwise the player's scoreboard name. Null gives "".
     */
    private static String playerKey(Object player) {
        if (player == null) return "";
        for (String name : new String[] {"getUUID", "func_110124_au"}) {
            try {
                Method m = findMethod(player.getClass(), name);
                if (m == null) continue;
                Object uuid = m.invoke(player);
                if (uuid != null) return String.valueOf(uuid);
            } catch (Throwable ignored) {}
        }
        // The name fallback means a key stays stable only as long as the same branch keeps
        // resolving for that player.
        return playerName(player);
    }

    /**
     * Walks from the given entity to its server, to the player list and to its players, returning
     * a new list. At any missing step or exception the list comes back empty; the entity itself is
     * never added here.
     */
    private static List<Object> getOnlineServerPlayers(Object fallbackViewer) {
        List<Object> players = new ArrayList<Object>();
        try {
            Object server = null;
            for (String name : new String[] {"getServer", "func_184102_h"}) {
                Method m = findMethod(fallbackViewer.getClass(), name);
                if (m != null) { server = m.invoke(fallbackViewer); if (server != null) break; }
            }
            // The first listed getter giving a non-null server is used; otherwise the empty list
            // is returned.
            if (server == null) return players;
            Object list = null;
            for (String name : new String[] {"getPlayerList", "func_184103_al"}) {
                Method m = findMethod(server.getClass(), name);
                if (m != null) { list = m.invoke(server); if (list != null) break; }
            }
            if (list == null) return players;
            Object online = null;
            for (String name : new String[] {"getPlayers", "func_181057_v"}) {
                Method m = findMethod(list.getClass(), name);
                if (m != null) { online = m.invoke(list); if (online != null) break; }
            }
            // Copies the players only when the result is a Collection, so later changes to the
            // list never touch the server's own collection.
            if (online instanceof Collection) players.addAll((Collection<?>) online);
        } catch (Throwable ignored) {}
        return players;
    }

    /**
     * Gets the objective's start-tracking packet list from the board and finds the player's
     * network handler, then sends each packet through a sendPacket-style method whose parameter
     * fits it. Failures are logged to stderr and never thrown.
     */
    private static void sendObjectiveSnapshot(Object player, Object board, Object objective) {
        try {
            Method packets = null;
            // Named lookups come first, with the objective's runtime type used to pick the
            // overload.
            for (String name : new String[] {"getStartTrackingPackets", "func_96550_d"}) {
                packets = findCompatibleOneArgMethod(board.getClass(), name, objective);
                if (packets != null) break;
            }
            // The fallback accepts only a method declared on a class whose name ends in
            // ServerScoreboard that takes the objective and returns a List.
            if (packets == null) {
                for (Method m : allMethods(board.getClass())) {
                    try {
                        Class<?>[] ps = m.getParameterTypes();
                        if (ps.length == 1 && ps[0].isInstance(objective) && List.class.isAssignableFrom(m.getReturnType())) {
                            if (m.getDeclaringClass().getName().endsWith("ServerScoreboard")) { packets = m; break; }
                        }
                    } catch (Throwable ignored) {}
                }
            }
            if (packets == null) return;
            packets.setAccessible(true);
            Object packetObj = packets.invoke(board, objective);
            if (!(packetObj instanceof Collection)) return;
            Object connection = null;
            // The handler is taken from a named field first, then from any field whose type name
            // ends in ServerPlayNetHandler.
            Field f = findField(player.getClass(), "field_71135_a");
            if (f != null) { f.setAccessible(true); connection = f.get(player); }
            // The scan keeps looking past null-valued handler fields.
            if (connection == null) {
                for (Field ff : allFields(player.getClass())) {
                    try {
                        if (ff.getType().getName().endsWith("ServerPlayNetHandler")) {
                            ff.setAccessible(true);
                            connection = ff.get(player);
                            if (connection != null) break;
                        }
                    } catch (Throwable ignored) {}
                }
            }
            if (connection == null) return;
            // Null packets are skipped, and a packet with no fitting send method is left unsent
            // without an error.
            for (Object packet : (Collection<?>) packetObj) {
                if (packet == null) continue;
                Method send = null;
                // The send method is chosen per packet because packet classes differ and each
                // needs an overload whose parameter accepts it.
                for (Method m : allMethods(connection.getClass())) {
                    Class<?>[] ps = m.getParameterTypes();
                    if (ps.length == 1 && ps[0].isInstance(packet) && ("sendPacket".equals(m.getName()) || "func_147359_a".equals(m.getName()))) { send = m; break; }
                }
                if (send != null) { send.setAccessible(true); send.invoke(connection, packet); }
            }
        } catch (Throwable t) {
            System.err.println("[MinelioCompat] Could not send race scoreboard snapshot to " + playerName(player) + ": " + rootCause(t));
        }
    }

    /**
     * Returns the first non-null listed scoreboard-name getter. Otherwise it uses the string of
     * the getName component, and as a last resort String.valueOf(player). Null gives "".
     */
    private static String playerName(Object player) {
        if (player == null) return "";
        for (String name : new String[] {"getScoreboardName", "func_70005_c_"}) {
            try {
                Method m = findMethod(player.getClass(), name);
                if (m == null) continue;
                Object n = m.invoke(player);
                if (n != null) return String.valueOf(n);
            } catch (Throwable ignored) {}
        }
        // getName is expected to return a text component, whose string is taken through the listed
        // getters.
        try {
            Method getName = findMethod(player.getClass(), "getName");
            if (getName != null) {
                Object component = getName.invoke(player);
                if (component != null) {
                    for (String s : new String[] {"getString", "func_150254_d"}) {
                        Method m = findMethod(component.getClass(), s);
                        if (m != null) return String.valueOf(m.invoke(component));
                    }
                }
            }
        } catch (Throwable ignored) {}
        // The last fallback is the entity's toString, which keeps log lines and score keys
        // non-empty.
        return String.valueOf(player);
    }

    /**
     * Passes the message to CompatHooks.sendPlayerMessage(Object, String) through reflection. If
     * the class or method is missing, or the call throws, the text is printed to stdout with the
     * player's name instead.
     */
    private static void sendPlayerMessage(Object player, String text) {
        try {
            // The class is resolved through this class's loader without being initialized.
            Class<?> hooks = Class.forName("minelio.compat.CompatHooks", false, RaceCommandHooks.class.getClassLoader());
            Method send = hooks.getDeclaredMethod("sendPlayerMessage", Object.class, String.class);
            send.setAccessible(true);
            send.invoke(null, player, text);
        } catch (Throwable ignored) {
            // A failure inside the target method also lands here, so the message can appear in
            // stdout even if part of it reached the player.
            System.out.println("[MinelioCompat] " + playerName(player) + ": " + text);
        }
    }

    /**
     * For each preferred name, it tries a public field and then a declared field that is static
     * and assignable to the expected type. After that it takes the first public static field of a
     * compatible type. It returns null when none matches.
     */
    private static Object staticFieldByPreference(Class<?> expectedType, String[] names) {
        for (String name : names) {
            try {
                Field f = expectedType.getField(name);
                if (Modifier.isStatic(f.getModifiers()) && expectedType.isAssignableFrom(f.getType())) return f.get(null);
            } catch (Throwable ignored) {}
            try {
                Field f = expectedType.getDeclaredField(name);
                f.setAccessible(true);
                if (Modifier.isStatic(f.getModifiers()) && expectedType.isAssignableFrom(f.getType())) return f.get(null);
            } catch (Throwable ignored) {}
        }
        // getFields order is not specified, so this fallback may return any compatible public
        // constant.
        for (Field f : expectedType.getFields()) {
            try {
                if (Modifier.isStatic(f.getModifiers()) && expectedType.isAssignableFrom(f.getType())) return f.get(null);
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Returns the enum constant whose toString equals the preferred name, otherwise the first
     * constant. It returns null for non-enum types or an empty enum.
     */
    private static Object enumByPreference(Class<?> type, String preferredName) {
        if (!type.isEnum()) return null;
        Object[] values = type.getEnumConstants();
        if (values == null) return null;
        // toString is compared, not name(), so a constant whose toString is overridden does not
        // match here.
        for (Object v : values) if (preferredName.equals(String.valueOf(v))) return v;
        // The first constant in declaration order is the fallback.
        return values.length > 0 ? values[0] : null;
    }

    /**
     * Returns the first declared method, searching up through superclasses, that has the given
     * name and (String, X) parameters where X accepts the objective. It is made accessible before
     * being returned.
     */
    private static Method findTwoArgScoreMethod(Class<?> type, String name, Object objective) {
        for (Method m : allMethods(type)) {
            Class<?>[] ps = m.getParameterTypes();
            if (name.equals(m.getName()) && ps.length == 2 && ps[0] == String.class && ps[1].isInstance(objective)) {
                m.setAccessible(true);
                return m;
            }
        }
        return null;
    }

    /**
     * Returns the first declared method in the class chain with the given name and a single
     * parameter that accepts arg. A null arg matches any single-parameter overload. Interfaces are
     * not searched, and accessibility is left to the caller.
     */
    private static Method findCompatibleOneArgMethod(Class<?> type, String name, Object arg) {
        for (Method m : allMethods(type)) {
            Class<?>[] ps = m.getParameterTypes();
            // getDeclaredMethods order is not specified, so with several compatible overloads,
            // which one is found is not fixed.
            if (name.equals(m.getName()) && ps.length == 1 && (arg == null || ps[0].isInstance(arg))) return m;
        }
        return null;
    }

    /**
     * Returns the first public single-parameter method with the given name, whatever its parameter
     * type.
     */
    private static Method findOneArgMethod(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (name.equals(m.getName()) && m.getParameterTypes().length == 1) return m;
        }
        return null;
    }

    /**
     * Looks up an exact signature on the class and then on each superclass, making it accessible.
     * It falls back to getMethod so that public interface methods are found too, and returns null
     * when nothing matches.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... args) {
        Class<?> current = type;
        while (current != null) {
            try {
                Method m = current.getDeclaredMethod(name, args);
                m.setAccessible(true);
                return m;
            } catch (Throwable ignored) {}
            current = current.getSuperclass();
        }
        // The getMethod fallback is not made accessible here, and it is reached only when no class
        // in the chain declares the method.
        try { return type.getMethod(name, args); } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Finds a field by exact name on the class or a superclass and makes it accessible. Interfaces
     * are not searched, and it returns null when nothing matches.
     */
    private static Field findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                Field f = current.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {}
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Collects the declared fields of the class and each superclass, subclass first. Interface
     * fields are not included.
     */
    private static List<Field> allFields(Class<?> type) {
        List<Field> out = new ArrayList<Field>();
        Class<?> current = type;
        while (current != null) {
            Field[] fs = current.getDeclaredFields();
            for (Field f : fs) out.add(f);
            current = current.getSuperclass();
        }
        return out;
    }

    /**
     * Collects the declared methods of the class and each superclass, subclass first, so an
     * override is seen before the superclass method it replaces. Interface methods are not
     * included.
     */
    private static List<Method> allMethods(Class<?> type) {
        List<Method> out = new ArrayList<Method>();
        Class<?> current = type;
        while (current != null) {
            Method[] ms = current.getDeclaredMethods();
            for (Method m : ms) out.add(m);
            current = current.getSuperclass();
        }
        return out;
    }

    /**
     * Calls a no-arg method by name and returns its result. It gives null for a null target, a
     * missing method or any exception, so callers cannot tell a null result from a failure.
     */
    private static Object invokeOptionalNoArg(Object target, String name) {
        if (target == null) return null;
        try {
            Method m = findMethod(target.getClass(), name);
            return m == null ? null : m.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Follows getCause down to the innermost throwable and stops when a cause is null or refers
     * back to itself.
     */
    private static Throwable rootCause(Throwable t) {
        Throwable c = t;
        while (c.getCause() != null && c.getCause() != c) c = c.getCause();
        return c;
    }
}
