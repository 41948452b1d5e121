/*
 * Connects a hybrid/morph renderer, a raid suit ability and several optional addon classes using
 * reflection only, so every foreign type is held as Object and found by class or member name at
 * call time. Render hooks come in before/after pairs that must run on the same thread. The before
 * hook records matrix stack depth, adds missing feature layers once per renderer, strips race
 * layers from the renderer's live layer list and fires cosmetic pre-handlers. The after hook
 * undoes these in reverse order, using thread-local stacks keyed by object identity. A per-player
 * "gl_hide_race" scoreboard score, set by the /caracderaca subcommands and read while rendering,
 * decides whether race layers are stripped; the other entry points throttle wanted-poster drops,
 * drive the raid suit and stealth cloak, and swap raid suit morphs for the morph beneath them.
 */
package minelio.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * Runtime compatibility hooks, implemented through reflection.
 */
public final class CompatHooks {
   private CompatHooks() {
   }

   /**
    * Renderers and layers already given their extra layers by ensureHybridLayers or
    * ensureRaidSuitLayers; the set is shared by both. Weak keys let an entry vanish once its
    * renderer is collected, so a new renderer instance is prepared again.
    */
   private static final Set<Object> PREPARED_RENDERERS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
   /**
    * Log-once keys. Each caller adds a distinct prefix or suffix ("raid#", "#prepare", "layer#")
    * so that one failure kind does not silence the message of another for the same class.
    */
   private static final Set<String> LOGGED_RENDERER_CLASSES = Collections.synchronizedSet(new HashSet<>());
   /**
    * Dispatchers that already carry the /caracderaca tree. An entry is added before registering
    * and removed again if registering fails, so a failed dispatcher can be retried on the next
    * event.
    */
   private static final Set<Object> REGISTERED_COMMAND_DISPATCHERS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

   /**
    * Per thread, maps each matrix stack (by identity, not equals) to a stack of depths pushed by
    * beforeHybridRender and popped by afterHybridRender. Stacking allows nested renders on the
    * same matrix stack.
    */
   private static final ThreadLocal<IdentityHashMap<Object, Deque<Integer>>> MATRIX_DEPTHS = new ThreadLocal<IdentityHashMap<Object, Deque<Integer>>>() {
      @Override
      protected IdentityHashMap<Object, Deque<Integer>> initialValue() {
         return new IdentityHashMap<>();
      }
   };

   /**
    * Layer classes removed from a renderer while the player's race is hidden. The add lists in
    * ensureHybridLayers and ensureRaidSuitLayers also hold CuriosLayer, and one also holds
    * SantoryuFeatureLayer; those two are added but never stripped.
    */
   private static final Set<String> RACE_LAYER_CLASSES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
      "xyz.pixelatedw.mineminenomi.renderers.layers.MinkFeaturesLayer",
      "net.mrmagicalcart.cartaddon.renderers.layers.OniFeaturesLayer",
      "net.mrmagicalcart.cartaddon.renderers.layers.LunarianFeaturesLayer",
      "net.mrmagicalcart.cartaddon.renderers.layers.SkyFolkFeaturesLayer",
      "net.mrmagicalcart.cartaddon.renderers.layers.FishmanFeaturesLayer",
      "net.mrmagicalcart.cartaddon.renderers.layers.CyborgFeaturesLayer",
      "net.mrmagicalcart.cartaddon.renderers.layers.TontattaFeaturesLayer",
      "net.mrmagicalcart.cartaddon.renderers.layers.GiantRaceLayer"
   )));

   /**
    * Per thread, maps each renderer or layer (by identity) to a stack of removal lists. Every
    * suppress call pushes exactly one list, even an empty one, so each matching restore pops the
    * entry its own render created.
    */
   private static final ThreadLocal<IdentityHashMap<Object, Deque<List<RemovedLayer>>>> REMOVED_RACE_LAYERS = new ThreadLocal<IdentityHashMap<Object, Deque<List<RemovedLayer>>>>() {
      @Override
      protected IdentityHashMap<Object, Deque<List<RemovedLayer>>> initialValue() {
         return new IdentityHashMap<>();
      }
   };

   /**
    * Entities that toggleStealthCloak gave the vanish effect; disableStealthCloak only removes the
    * effect from members. Weak keys drop entities once they are collected.
    */
   private static final Set<Object> CLOAKED_ENTITIES = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
   /**
    * 20 * 60 * 60 * 2 = 144000 ticks between drops.
    */
   private static final long WANTED_POSTER_DROP_INTERVAL_TICKS = 20L * 60L * 60L * 2L;
   /**
    * Long.MIN_VALUE marks "no baseline yet". Read and written only inside the synchronized
    * dropWantedPostersEveryTwoHours.
    */
   private static long lastWantedPosterDropTick = Long.MIN_VALUE;

   /**
    * Set before any work is attempted, so a failed install is not retried on later calls.
    */
   private static boolean commandRegistrationInstalled = false;
   /**
    * Shared by all pre and post cosmetic calls, so only the first bridge failure of the whole run
    * is printed.
    */
   private static boolean cosmeticBridgeErrorLogged = false;
   /**
    * Shared by logRaid and raidSuitPreRender, so only one raid suit error is printed for the whole
    * run.
    */
   private static boolean raidErrorLogged = false;

   /**
    * Meant to be called repeatedly with a world; drops happen only once 144000 ticks have passed
    * since the last drop. Example: the first call at time 150000 sets the baseline to 150000 -
    * (150000 % 144000) = 144000 and returns; no drop happens until time reaches 288000, after
    * which the baseline becomes that exact time.
    */
   public static synchronized void dropWantedPostersEveryTwoHours(Object world) {
      try {
         Object timeObj = invokeNoArg(world, "func_82737_E");
         // A missing or non-numeric time makes the call a no-op without touching the baseline.
         if (!(timeObj instanceof Number)) return;

         long now = ((Number) timeObj).longValue();
         // The first call, and any call where time went backwards (such as a different world or a
         // reset clock), only re-aligns the baseline down to a multiple of the interval, so a drop
         // never fires just because the clock jumped.
         if (lastWantedPosterDropTick == Long.MIN_VALUE || now < lastWantedPosterDropTick) {
            lastWantedPosterDropTick = now - (now % WANTED_POSTER_DROP_INTERVAL_TICKS);
            return;
         }

         if (now - lastWantedPosterDropTick < WANTED_POSTER_DROP_INTERVAL_TICKS) {
            return;
         }

         // The baseline moves before the reflective lookup, so if the lookup or the drop throws,
         // the next attempt still waits a full interval.
         lastWantedPosterDropTick = now;
         // Loaded with initialize=false through the world's class loader, so the class is resolved
         // without running its static initializer here.
         Class<?> bountyEventsClass = Class.forName("xyz.pixelatedw.mineminenomi.events.BountyEvents", false, world.getClass().getClassLoader());
         Method dropWantedPosters = null;
         // Matches by name, static modifier and one parameter rather than by exact type, so the
         // parameter type does not need to be loaded here; the first match is used.
         for (Method method : bountyEventsClass.getDeclaredMethods()) {
            if ("dropWantedPosters".equals(method.getName())
                  && java.lang.reflect.Modifier.isStatic(method.getModifiers())
                  && method.getParameterTypes().length == 1) {
               dropWantedPosters = method;
               break;
            }
         }

         if (dropWantedPosters == null) {
            throw new NoSuchMethodException("BountyEvents.dropWantedPosters");
         }
         dropWantedPosters.setAccessible(true);
         // Static method, so the receiver is null; the world is passed as its only argument.
         dropWantedPosters.invoke(null, world);
         System.out.println("[MinelioCompat] Wanted poster aerial batch dropped after 2-hour interval.");
      } catch (Throwable t) {
         // rootCause unwraps InvocationTargetException and similar wrappers so the log shows the
         // real error.
         System.err.println("[MinelioCompat] Wanted poster drop throttle failed: " + rootCause(t));
      }
   }

   /**
    * One stripped layer and the position it had in the renderer's layer list. Because suppression
    * walks the list from the end, each recorded index equals the layer's position in the
    * unmodified list.
    */
   private static final class RemovedLayer {
      final int index;
      final Object layer;

      RemovedLayer(int index, Object layer) {
         this.index = index;
         this.layer = layer;
      }
   }

   /**
    * True only when the entity stats capability exists and its race equals the static
    * MODIFIED_HUMAN value; any failure is logged once and yields false.
    */
   public static boolean canUnlockRaidSuit(Object player) {
      try {
         Object props = getEntityStats(player);
         if (props == null) return false;

         // The race is compared with equals, so a null race gives false rather than an exception.
         Object race = invokeNoArg(props, "getRace");
         Class<?> cartValues = Class.forName("net.mrmagicalcart.cartaddon.init.CartValues", false, player.getClass().getClassLoader());
         Object modifiedHuman = cartValues.getField("MODIFIED_HUMAN").get(null);
         return race != null && race.equals(modifiedHuman);
      } catch (Throwable t) {
         logRaid(t);
         return false;
      }
   }

   /**
    * Makes sure the sub-race holds a suit value, maps it to the matching Mode constant on the
    * ability's alt-mode component, then triggers the continuous component. Either component may be
    * absent, in which case that step is skipped.
    */
   public static void useRaidSuit(Object raidSuitAbility, Object player) {
      try {
         Object props = getEntityStats(player);
         if (props == null) return;

         // String.valueOf turns a null sub-race into "null", which is why that literal is treated
         // the same as an empty value.
         String subRace = String.valueOf(invokeNoArg(props, "getSubRace"));
         // Empty, "null" and "no_suit" all become "stealth_black", and the local value is updated
         // too so the mode chosen below matches what was stored.
         if (subRace == null || subRace.length() == 0 || "null".equals(subRace) || "no_suit".equals(subRace)) {
            invokeByName(props, "setSubRace", new Object[] { "stealth_black" });
            subRace = "stealth_black";
            System.out.println("[MinelioCompat] Raid Suit: no_suit -> stealth_black default applied.");
         }

         Object alt = getFieldValue(raidSuitAbility, "altModeComponent");
         if (alt != null) {
            Class<?> modeClass = Class.forName(
               "net.mrmagicalcart.cartaddon.abilities.modifiedhuman.RaidSuitAbility$Mode",
               false,
               raidSuitAbility.getClass().getClassLoader()
            );
            // Sub-race to enum-constant name. Example: "winch_green" gives WINCH_GREEN; any
            // unlisted value, including "stealth_black", gives STEALTH_BLACK.
            String modeName;
            if ("poison_pink".equals(subRace)) modeName = "POISON_PINK";
            else if ("sparkling_red".equals(subRace)) modeName = "SPARKLING_RED";
            else if ("electric_shock_blue".equals(subRace)) modeName = "ELECTRIC_SHOCK_BLUE";
            else if ("winch_green".equals(subRace)) modeName = "WINCH_GREEN";
            else modeName = "STEALTH_BLACK";

            // Raw Class cast lets Enum.valueOf work on a class known only at run time; an unknown
            // name throws and lands in logRaid.
            Object mode = Enum.valueOf((Class) modeClass, modeName);
            // invokeByName picks the first two-argument setMode it can invoke with (player, mode).
            invokeByName(alt, "setMode", new Object[] { player, mode });
         }

         Object continuity = getFieldValue(raidSuitAbility, "continuousComponent");
         if (continuity != null) {
            invokeByName(continuity, "triggerContinuity", new Object[] { player });
         }
      } catch (Throwable t) {
         logRaid(t);
      }
   }

   /**
    * Does nothing unless the renderer's "info" object reports partial. Each step here pushes state
    * that afterHybridRender pops, so the two calls must be paired on the same thread with the same
    * renderer and matrix stack.
    */
   public static void beforeHybridRender(Object renderer, Object entity, float partialTicks, Object matrixStack, Object renderTypeBuffer, int light) {
      if (!isPartial(renderer)) return;
      // Depth is recorded first, before any layer or cosmetic code can push onto the matrix stack.
      rememberMatrixDepth(matrixStack);
      ensureHybridLayers(renderer);
      // Always pushes a removal list, even an empty one, which keeps restoreRaceLayers in step.
      suppressRaceLayersIfRequested(renderer, entity);
      cosmeticArmorPre(entity, renderer, partialTicks, matrixStack, renderTypeBuffer, light);
   }

   /**
    * Undoes beforeHybridRender in reverse: cosmetic post-handler, then layers put back, then the
    * matrix stack depth corrected last so it sees whatever the other steps left behind.
    */
   public static void afterHybridRender(Object renderer, Object entity, float partialTicks, Object matrixStack, Object renderTypeBuffer, int light) {
      if (!isPartial(renderer)) return;
      // Runs while race layers are still stripped, mirroring the pre-handler, which ran after
      // stripping.
      cosmeticArmorPost(entity, renderer, partialTicks, matrixStack, renderTypeBuffer, light);
      restoreRaceLayers(renderer);
      repairMatrixDepthBeforeFinalPop(matrixStack);
   }


   /**
    * Registers a listener for the command-registration event on the Forge event bus. Every event
    * then passes through registerRaceCommands, so each new dispatcher receives the /caracderaca
    * tree.
    */
   public static void installCommandRegistration() {
      if (commandRegistrationInstalled) return;
      commandRegistrationInstalled = true;
      try {
         ClassLoader cl = CompatHooks.class.getClassLoader();
         Class<?> forgeClass = Class.forName("net.minecraftforge.common.MinecraftForge", false, cl);
         Object bus = forgeClass.getField("EVENT_BUS").get(null);
         Class<?> eventClass = Class.forName("net.minecraftforge.event.RegisterCommandsEvent", false, cl);
         Class<?> priorityClass = Class.forName("net.minecraftforge.eventbus.api.EventPriority", false, cl);
         Object normal = Enum.valueOf((Class) priorityClass, "NORMAL");

         // Catches everything per event so one failing dispatcher does not stop later events from
         // being handled.
         Consumer<Object> listener = new Consumer<Object>() {
            @Override
            public void accept(Object event) {
               try {
                  registerRaceCommands(event);
               } catch (Throwable t) {
                  System.err.println("[MinelioCompat] /caracderaca registration failed: " + rootCause(t));
               }
            }
         };

         // First choice is the four-argument overload (priority, boolean, event class, consumer);
         // the parameter checks accept a boxed or primitive boolean and any Consumer subtype.
         Method addListener = null;
         for (Method method : bus.getClass().getMethods()) {
            if (!"addListener".equals(method.getName())) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length == 4
               && params[0].isAssignableFrom(priorityClass)
               && (params[1] == boolean.class || params[1] == Boolean.class)
               && params[2] == Class.class
               && Consumer.class.isAssignableFrom(params[3])) {
               addListener = method;
               break;
            }
         }

         if (addListener == null) {
            // Fall back to addListener(Class, Consumer).
            for (Method method : bus.getClass().getMethods()) {
               if (!"addListener".equals(method.getName())) continue;
               Class<?>[] params = method.getParameterTypes();
               if (params.length == 2 && params[0] == Class.class && Consumer.class.isAssignableFrom(params[1])) {
                  addListener = method;
                  break;
               }
            }
         }

         // The exception is caught below and only logged; commandRegistrationInstalled stays true.
         if (addListener == null) {
            throw new NoSuchMethodException("IEventBus.addListener(Class, Consumer)");
         }
         addListener.setAccessible(true);
         // The four-argument form is called with NORMAL priority and false for the boolean flag;
         // the two-argument form takes just the class and the listener.
         if (addListener.getParameterTypes().length == 4) {
            addListener.invoke(bus, normal, false, eventClass, listener);
         } else {
            addListener.invoke(bus, eventClass, listener);
         }
         System.out.println("[MinelioCompat] /caracderaca command listener installed.");
      } catch (Throwable t) {
         System.err.println("[MinelioCompat] Could not install /caracderaca command listener: " + rootCause(t));
      }
   }

   /**
    * Takes the dispatcher from the event with a no-argument getDispatcher call and hands it to the
    * direct registration path.
    */
   private static void registerRaceCommands(Object event) throws Exception {
      Object dispatcher = invokeNoArg(event, "getDispatcher");
      registerRaceCommandsDirect(dispatcher);
   }

   /**
    * Public entry that can also be called directly with a dispatcher; a null dispatcher is
    * ignored. Registers the literal root "caracderaca" with four children, each mapped to an
    * action code read by handleRaceCommand.
    */
   public static void registerRaceCommandsDirect(Object dispatcher) {
      if (dispatcher == null) return;
      // Check and add happen under one lock, so two threads cannot both register the same
      // dispatcher.
      synchronized (REGISTERED_COMMAND_DISPATCHERS) {
         if (REGISTERED_COMMAND_DISPATCHERS.contains(dispatcher)) return;
         REGISTERED_COMMAND_DISPATCHERS.add(dispatcher);
      }
      try {
         ClassLoader cl = dispatcher.getClass().getClassLoader();
         Class<?> argumentBuilderClass = Class.forName("com.mojang.brigadier.builder.LiteralArgumentBuilder", false, cl);
         Class<?> commandClass = Class.forName("com.mojang.brigadier.Command", false, cl);
         Method literal = argumentBuilderClass.getMethod("literal", String.class);
         // Static literal(String) call, so the receiver is null; the result is the root builder
         // that children are attached to.
         Object root = literal.invoke(null, "caracderaca");

         // Action codes: 1 hides, 0 shows, 2 toggles, 3 reports status.
         addCommandChild(root, literal, commandClass, "ocultar", 1);
         addCommandChild(root, literal, commandClass, "mostrar", 0);
         addCommandChild(root, literal, commandClass, "alternar", 2);
         addCommandChild(root, literal, commandClass, "status", 3);

         // The first public one-argument method named register is used, without checking its
         // parameter type.
         Method register = null;
         for (Method method : dispatcher.getClass().getMethods()) {
            if ("register".equals(method.getName()) && method.getParameterTypes().length == 1) {
               register = method;
               break;
            }
         }
         if (register == null) {
            throw new NoSuchMethodException("CommandDispatcher.register");
         }
         register.setAccessible(true);
         register.invoke(dispatcher, root);
         System.out.println("[MinelioCompat] Registered /caracderaca ocultar|mostrar|alternar|status directly on dispatcher.");
      } catch (Throwable t) {
         // Removing the dispatcher on failure lets a later event try again.
         synchronized (REGISTERED_COMMAND_DISPATCHERS) {
            REGISTERED_COMMAND_DISPATCHERS.remove(dispatcher);
         }
         System.err.println("[MinelioCompat] Direct /caracderaca registration failed: " + rootCause(t));
      }
   }

   /**
    * Builds a literal child for the subcommand, gives it a proxy command that forwards to
    * handleRaceCommand with the fixed action, and attaches it to the parent builder. Any missing
    * builder method throws, which fails the whole registration.
    */
   private static void addCommandChild(Object parent, Method literal, Class<?> commandClass, String subcommand, final int action) throws Exception {
      Object child = literal.invoke(null, subcommand);
      // Dynamic implementation of the command interface. A one-argument run returns 1 when a
      // player ran the command and 0 otherwise; equals is identity, as brigadier compares nodes.
      Object execute = Proxy.newProxyInstance(commandClass.getClassLoader(), new Class<?>[] { commandClass }, new InvocationHandler() {
         @Override
         public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("run".equals(method.getName()) && args != null && args.length == 1) {
               Object source = invokeNoArg(args[0], "getSource");
               return handleRaceCommand(source, action);
            }
            if ("toString".equals(method.getName())) return "MinelioRaceCommand";
            if ("equals".equals(method.getName())) return proxy == args[0];
            // Any other interface method, hashCode included, gets Integer 0.
            return 0;
         }
      });

      // Prefers an executes overload whose parameter accepts the command interface, then falls
      // back to the first one-argument executes.
      Method executes = null;
      for (Method method : child.getClass().getMethods()) {
         if ("executes".equals(method.getName()) && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isAssignableFrom(commandClass)) {
            executes = method;
            break;
         }
      }
      if (executes == null) {
         for (Method method : child.getClass().getMethods()) {
            if ("executes".equals(method.getName()) && method.getParameterTypes().length == 1) {
               executes = method;
               break;
            }
         }
      }
      if (executes == null) throw new NoSuchMethodException("ArgumentBuilder.executes");
      executes.invoke(child, execute);

      // First public one-argument then on the parent builder; the child builder is passed as is.
      Method thenMethod = null;
      for (Method method : parent.getClass().getMethods()) {
         if ("then".equals(method.getName()) && method.getParameterTypes().length == 1) {
            thenMethod = method;
            break;
         }
      }
      if (thenMethod == null) throw new NoSuchMethodException("ArgumentBuilder.then");
      thenMethod.invoke(parent, child);
   }

   /**
    * Returns 1 when a player was resolved and handled, and 0 when the source has no player or
    * anything throws. Status (3) only reports; the other codes write a new hidden flag and confirm
    * it to the player.
    */
   private static int handleRaceCommand(Object source, int action) {
      try {
         Object player = getCommandPlayer(source);
         if (player == null) return 0;
         boolean hidden = isRaceHidden(player);
         if (action == 3) {
            sendPlayerMessage(player, hidden
               ? "Caracteristicas de raca: OCULTAS nas formas hibridas."
               : "Caracteristicas de raca: VISIVEIS nas formas hibridas.");
            return 1;
         }
         // Example: action 2 with hidden=true gives false; action 1 gives true; action 0 gives
         // false whatever the current state.
         boolean newHidden = action == 2 ? !hidden : (action == 1);
         setRaceHidden(player, newHidden);
         sendPlayerMessage(player, newHidden
            ? "Caracteristicas de raca ocultadas nas formas hibridas."
            : "Caracteristicas de raca visiveis nas formas hibridas.");
         return 1;
      } catch (Throwable t) {
         System.err.println("[MinelioCompat] /caracderaca execution failed: " + rootCause(t));
         return 0;
      }
   }

   /**
    * Tries the no-argument func_197035_h first. If that throws, it scans public no-argument
    * methods returning ServerPlayerEntity and returns the result of the first one that invokes
    * without throwing, which may itself be null.
    */
   private static Object getCommandPlayer(Object source) throws Exception {
      try {
         return invokeNoArg(source, "func_197035_h");
      } catch (Throwable ignored) {
         for (Method method : source.getClass().getMethods()) {
            if (method.getParameterTypes().length == 0 && method.getReturnType().getName().equals("net.minecraft.entity.player.ServerPlayerEntity")) {
               try { return method.invoke(source); } catch (Throwable e) { }
            }
         }
      }
      return null;
   }

   /**
    * Writes 1 for hidden and 0 for shown into the player's score on the "gl_hide_race" objective,
    * creating the objective if needed. The score is keyed by the string form of the player's
    * func_70005_c_ result.
    */
   private static void setRaceHidden(Object player, boolean hidden) throws Exception {
      Object scoreboard = getPlayerScoreboard(player);
      if (scoreboard == null) throw new IllegalStateException("Scoreboard unavailable");
      Object objective = getOrCreateHideObjective(scoreboard, player.getClass().getClassLoader());
      // Runs on every write; it returns early when the objective is already held in one of the
      // scoreboard's Set fields.
      ensureObjectiveTracked(scoreboard, objective);
      Object score = getScore(scoreboard, String.valueOf(invokeNoArg(player, "func_70005_c_")), objective);
      // Exact name and int parameter first; otherwise the first public one-int, void method on the
      // score object.
      Method setScore = findMethod(score.getClass(), "func_96647_c", int.class);
      if (setScore == null) {
         setScore = findOneIntVoidMethod(score.getClass());
      }
      if (setScore == null) throw new NoSuchMethodException("Score.setScorePoints");
      setScore.setAccessible(true);
      setScore.invoke(score, hidden ? 1 : 0);
   }

   /**
    * Read-only counterpart of setRaceHidden. It never creates the objective, and any missing piece
    * or any failure counts as not hidden. A score above 0 means hidden.
    */
   public static boolean isRaceHidden(Object player) {
      try {
         Object scoreboard = getPlayerScoreboard(player);
         if (scoreboard == null) return false;
         Object objective = getObjective(scoreboard, "gl_hide_race");
         if (objective == null) return false;
         Object score = getScore(scoreboard, String.valueOf(invokeNoArg(player, "func_70005_c_")), objective);
         // Falls back to the first public no-argument method returning int.
         Method getScore = findNoArgMethod(score.getClass(), "func_96652_c");
         if (getScore == null) {
            for (Method method : score.getClass().getMethods()) {
               if (method.getParameterTypes().length == 0 && (method.getReturnType() == int.class)) { getScore = method; break; }
            }
         }
         if (getScore == null) return false;
         getScore.setAccessible(true);
         return ((Number) getScore.invoke(score)).intValue() > 0;
      } catch (Throwable ignored) {
         return false;
      }
   }

   /**
    * Finds the entity's world through field func_70170_p, or else the first field typed World or
    * ending in ServerWorld that is non-null. It then asks the world for its scoreboard, or returns
    * null when no world or no scoreboard getter is found.
    */
   private static Object getPlayerScoreboard(Object player) throws Exception {
      Object world = null;
      try {
         Field f = findField(player.getClass(), "field_70170_p");
         if (f != null) { f.setAccessible(true); world = f.get(player); }
      } catch (Throwable ignored) { }
      if (world == null) {
         for (Field f : allFields(player.getClass())) {
            if (f.getType().getName().equals("net.minecraft.world.World") || f.getType().getName().endsWith("ServerWorld")) {
               f.setAccessible(true); world = f.get(player); if (world != null) break;
            }
         }
      }
      if (world == null) return null;
      // On failure, falls through to the first public no-argument method returning Scoreboard.
      try { return invokeNoArg(world, "func_96441_U"); } catch (Throwable ignored) { }
      for (Method method : world.getClass().getMethods()) {
         if (method.getParameterTypes().length == 0 && method.getReturnType().getName().equals("net.minecraft.scoreboard.Scoreboard")) {
            return method.invoke(world);
         }
      }
      return null;
   }

   /**
    * Returns the objective with the given name, or null when the lookup finds nothing. The named
    * lookup is tried first; otherwise each public (String) method returning ScoreObjective is
    * tried until one does not throw.
    */
   private static Object getObjective(Object scoreboard, String name) throws Exception {
      Method get = findMethod(scoreboard.getClass(), "func_96518_b", String.class);
      if (get != null) { get.setAccessible(true); return get.invoke(scoreboard, name); }
      for (Method method : scoreboard.getClass().getMethods()) {
         if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == String.class
               && method.getReturnType().getName().equals("net.minecraft.scoreboard.ScoreObjective")) {
            try { return method.invoke(scoreboard, name); } catch (Throwable ignored) { }
         }
      }
      return null;
   }

   /**
    * Returns the existing "gl_hide_race" objective or adds one with a dummy criterion, the display
    * text "Minelio Hide Race" and an integer render type. It throws if any piece cannot be found.
    */
   private static Object getOrCreateHideObjective(Object scoreboard, ClassLoader cl) throws Exception {
      Object existing = getObjective(scoreboard, "gl_hide_race");
      if (existing != null) return existing;
      Class<?> criteria = Class.forName("net.minecraft.scoreboard.ScoreCriteria", false, cl);
      Object dummy = null;
      // A field named DUMMY or field_96643_a wins outright; otherwise the first static public
      // field typed as the criteria class is kept as a fallback.
      for (Field f : criteria.getFields()) {
         if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && criteria.isAssignableFrom(f.getType())) {
            if ("DUMMY".equals(f.getName()) || "field_96643_a".equals(f.getName())) { dummy = f.get(null); break; }
            if (dummy == null) dummy = f.get(null);
         }
      }
      if (dummy == null) throw new IllegalStateException("Dummy score criterion not found");
      Class<?> textClass = Class.forName("net.minecraft.util.text.StringTextComponent", false, cl);
      Object display = textClass.getConstructor(String.class).newInstance("Minelio Hide Race");
      Object renderType = null;
      // Prefers the INTEGER constant and falls back to the first constant when the enum has one.
      Class<?> renderTypeClass = Class.forName("net.minecraft.scoreboard.ScoreCriteria$RenderType", false, cl);
      for (Object value : renderTypeClass.getEnumConstants()) {
         if ("INTEGER".equals(String.valueOf(value))) { renderType = value; break; }
      }
      if (renderType == null && renderTypeClass.getEnumConstants().length > 0) renderType = renderTypeClass.getEnumConstants()[0];
      // The add method is found by shape: (String, criteria, a text component type, render type)
      // returning ScoreObjective.
      for (Method method : scoreboard.getClass().getMethods()) {
         Class<?>[] params = method.getParameterTypes();
         if (params.length == 4 && params[0] == String.class && criteria.isAssignableFrom(params[1])
               && (params[2].getName().contains("ITextComponent")) && renderTypeClass.isAssignableFrom(params[3])
               && method.getReturnType().getName().equals("net.minecraft.scoreboard.ScoreObjective")) {
            return method.invoke(scoreboard, "gl_hide_race", dummy, display, renderType);
         }
      }
      throw new NoSuchMethodException("Scoreboard.addObjective");
   }

   /**
    * Makes sure the scoreboard is tracking the objective, so the hide score is seen outside the
    * server-side scoreboard; failures are only logged.
    */
   private static void ensureObjectiveTracked(Object scoreboard, Object objective) {
      if (scoreboard == null || objective == null) return;
      try {
         boolean tracked = false;
         // Walks the class hierarchy and checks every non-static Set field for the objective,
         // stopping at the first hit.
         for (Class<?> c = scoreboard.getClass(); c != null && !tracked; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
               if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
               if (java.util.Set.class.isAssignableFrom(f.getType())) {
                  f.setAccessible(true);
                  Object value = f.get(scoreboard);
                  if (value instanceof java.util.Set && ((java.util.Set<?>) value).contains(objective)) { tracked = true; break; }
               }
            }
         }
         if (tracked) return;
         // Only called when no Set holds the objective; if no tracking method is found, nothing
         // happens and nothing is logged.
         Method startTracking = null;
         for (Method method : scoreboard.getClass().getMethods()) {
            String name = method.getName();
            if (("startTrackingObjective".equals(name) || "func_96549_e".equals(name))
                  && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isInstance(objective)) {
               startTracking = method; break;
            }
         }
         if (startTracking != null) {
            startTracking.setAccessible(true);
            startTracking.invoke(scoreboard, objective);
            System.out.println("[MinelioCompat] /caracderaca sync objective is now tracked client-side.");
         }
      } catch (Throwable t) {
         System.err.println("[MinelioCompat] Could not sync /caracderaca objective: " + rootCause(t));
      }
   }

   /**
    * Gets the score of a player name on an objective through a (String, ScoreObjective) method
    * returning Score. The named method wins; otherwise the first match is used, and none at all
    * throws.
    */
   private static Object getScore(Object scoreboard, String playerName, Object objective) throws Exception {
      Method getOrCreate = null;
      for (Method method : scoreboard.getClass().getMethods()) {
         Class<?>[] params = method.getParameterTypes();
         if (params.length == 2 && params[0] == String.class
               && params[1].getName().equals("net.minecraft.scoreboard.ScoreObjective")
               && method.getReturnType().getName().equals("net.minecraft.scoreboard.Score")) {
            if ("func_96529_a".equals(method.getName())) { getOrCreate = method; break; }
            if (getOrCreate == null) getOrCreate = method;
         }
      }
      if (getOrCreate == null) throw new NoSuchMethodException("Scoreboard.getOrCreateScore");
      return getOrCreate.invoke(scoreboard, playerName, objective);
   }

   /**
    * Builds a plain text component and sends it through the first public two-argument method
    * taking a text component and a UUID. Failures are swallowed, so a missing method simply means
    * no message.
    */
   private static void sendPlayerMessage(Object player, String text) {
      try {
         Class<?> textClass = Class.forName("net.minecraft.util.text.StringTextComponent", false, player.getClass().getClassLoader());
         Object component = textClass.getConstructor(String.class).newInstance(text);
         for (Method method : player.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length == 2 && params[0].getName().contains("ITextComponent") && params[1] == UUID.class) {
               method.invoke(player, component, new UUID(0L, 0L));
               return;
            }
         }
      } catch (Throwable ignored) { }
   }


   /**
    * Strips layers listed in RACE_LAYER_CLASSES from the renderer's live list when the entity's
    * race is hidden, recording each one for restoreRaceLayers.
    */
   private static void suppressRaceLayersIfRequested(Object renderer, Object entity) {
      List<RemovedLayer> removed = new ArrayList<>();
      try {
         if (isRaceHidden(entity)) {
            List<Object> layers = findLayersList(renderer);
            if (layers != null) {
               // Walks backwards so removing index i does not shift the positions still to be
               // visited. Example: in [A, R1, B, R2] it removes R2 at 3 and then R1 at 1,
               // recording (3, R2) and (1, R1).
               for (int i = layers.size() - 1; i >= 0; i--) {
                  Object layer = layers.get(i);
                  if (layer == null) continue;
                  if (RACE_LAYER_CLASSES.contains(layer.getClass().getName())) {
                     removed.add(new RemovedLayer(i, layer));
                     layers.remove(i);
                  }
               }
            }
         }
      } catch (Throwable ignored) {
      }
      // This push runs even when nothing was removed or the block above threw, so the pairing with
      // restoreRaceLayers stays balanced.
      IdentityHashMap<Object, Deque<List<RemovedLayer>>> map = REMOVED_RACE_LAYERS.get();
      Deque<List<RemovedLayer>> stack = map.get(renderer);
      if (stack == null) {
         stack = new ArrayDeque<>();
         map.put(renderer, stack);
      }
      stack.push(removed);
   }

   /**
    * Pops the removal list pushed by the matching suppress call and inserts each layer back. It
    * does nothing if no suppress call preceded it on this thread.
    */
   private static void restoreRaceLayers(Object renderer) {
      IdentityHashMap<Object, Deque<List<RemovedLayer>>> map = REMOVED_RACE_LAYERS.get();
      Deque<List<RemovedLayer>> stack = map.get(renderer);
      if (stack == null || stack.isEmpty()) return;
      List<RemovedLayer> removed = stack.pop();
      // The map entry is dropped once empty, so renderers do not stay referenced from the
      // thread-local map.
      if (stack.isEmpty()) map.remove(renderer);
      if (removed.isEmpty()) return;
      try {
         List<Object> layers = findLayersList(renderer);
         if (layers == null) return;
         // Ascending order rebuilds the original positions. Continuing the example, inserting (1,
         // R1) into [A, B] gives [A, R1, B], then (3, R2) gives [A, R1, B, R2].
         Collections.sort(removed, new Comparator<RemovedLayer>() {
            @Override
            public int compare(RemovedLayer a, RemovedLayer b) {
               return a.index - b.index;
            }
         });
         for (RemovedLayer layer : removed) {
            // Clamped to [0, size] so the insert does not throw if the list shrank between
            // suppress and restore; such a layer lands at the end.
            int index = Math.max(0, Math.min(layer.index, layers.size()));
            layers.add(index, layer.layer);
         }
      } catch (Throwable ignored) {
      }
   }

   /**
    * Server-side toggle of the vanish effect. Entities with the effect lose it and leave
    * CLOAKED_ENTITIES; others gain a long effect and join the set.
    */
   public static void toggleStealthCloak(Object entity) {
      try {
         // When the world flag cannot be read, isClientWorld reports false and the toggle goes
         // ahead.
         if (isClientWorld(entity)) return;
         Object effect = getVanishEffect(entity.getClass().getClassLoader());
         if (hasEffect(entity, effect)) {
            removeEffect(entity, effect);
            CLOAKED_ENTITIES.remove(entity);
         } else {
            addLongEffect(entity, effect);
            CLOAKED_ENTITIES.add(entity);
         }
      } catch (Throwable t) {
         System.err.println("[MinelioCompat] Stealth Black cloak toggle failed: " + rootCause(t));
      }
   }

   /**
    * Only entities this class cloaked are affected; Set.remove returning false ends the call at
    * once.
    */
   public static void disableStealthCloak(Object entity) {
      try {
         if (!CLOAKED_ENTITIES.remove(entity)) return;
         Object effect = getVanishEffect(entity.getClass().getClassLoader());
         removeEffect(entity, effect);
      } catch (Throwable ignored) {
      }
   }

   /**
    * Reads the boolean field field_72995_K of the entity's world; a missing world or field yields
    * false.
    */
   private static boolean isClientWorld(Object entity) throws Exception {
      Field worldField = findField(entity.getClass(), "field_70170_p");
      if (worldField == null) return false;
      worldField.setAccessible(true);
      Object world = worldField.get(entity);
      if (world == null) return false;
      Field remoteField = findField(world.getClass(), "field_72995_K");
      if (remoteField == null) return false;
      remoteField.setAccessible(true);
      return remoteField.getBoolean(world);
   }

   /**
    * VANISH is a static supplier-like field; its no-argument get returns the effect object.
    */
   private static Object getVanishEffect(ClassLoader cl) throws Exception {
      Class<?> modEffects = Class.forName("xyz.pixelatedw.mineminenomi.init.ModEffects", false, cl);
      Object supplier = modEffects.getField("VANISH").get(null);
      return invokeNoArg(supplier, "get");
   }

   /**
    * Tries the named one-parameter method, then any public one-parameter boolean method whose
    * parameter accepts the effect. Only a Boolean.TRUE result counts as having the effect.
    */
   private static boolean hasEffect(Object entity, Object effect) throws Exception {
      Method hasEffect = findCompatibleMethod(entity.getClass(), "func_70644_a", effect.getClass());
      if (hasEffect == null) {
         for (Method method : entity.getClass().getMethods()) {
            if (method.getParameterTypes().length == 1 && method.getReturnType() == boolean.class
                  && method.getParameterTypes()[0].isInstance(effect)) {
               hasEffect = method;
               break;
            }
         }
      }
      return hasEffect != null && Boolean.TRUE.equals(hasEffect.invoke(entity, effect));
   }

   /**
    * If no matching remove method exists, the call silently does nothing.
    */
   private static void removeEffect(Object entity, Object effect) throws Exception {
      Method remove = findCompatibleMethod(entity.getClass(), "func_195063_d", effect.getClass());
      if (remove != null) remove.invoke(entity, effect);
   }

   /**
    * Builds an effect instance from the first public five-parameter constructor shaped (Effect,
    * int, int, boolean, boolean), passing Integer.MAX_VALUE and 0 for the two ints and false for
    * both booleans, then adds it to the entity.
    */
   private static void addLongEffect(Object entity, Object effect) throws Exception {
      ClassLoader cl = entity.getClass().getClassLoader();
      Class<?> effectClass = Class.forName("net.minecraft.potion.Effect", false, cl);
      Class<?> effectInstanceClass = Class.forName("net.minecraft.potion.EffectInstance", false, cl);
      Object instance = null;
      for (Constructor<?> constructor : effectInstanceClass.getConstructors()) {
         Class<?>[] params = constructor.getParameterTypes();
         if (params.length == 5 && effectClass.isAssignableFrom(params[0])
               && params[1] == int.class
               && params[2] == int.class
               && params[3] == boolean.class
               && params[4] == boolean.class) {
            instance = constructor.newInstance(effect, Integer.MAX_VALUE, 0, Boolean.FALSE, Boolean.FALSE);
            break;
         }
      }
      if (instance == null) throw new NoSuchMethodException("EffectInstance(Effect,int,int,boolean,boolean)");
      Method add = findCompatibleMethod(entity.getClass(), "func_195064_c", effectInstanceClass);
      if (add == null) throw new NoSuchMethodException("LivingEntity.addPotionEffect");
      add.invoke(entity, instance);
   }

   /**
    * Scales the matrix stack uniformly by scale on all three axes, then lets the morph under the
    * raid suit run its own preRenderCallback. Errors are logged once through the raidErrorLogged
    * flag shared with logRaid.
    */
   public static void raidSuitPreRender(Object entity, Object matrixStack, float partialTicks, float scale) {
      try {
         Method scaleMethod = findMethod(matrixStack.getClass(), "func_227862_a_", float.class, float.class, float.class);
         if (scaleMethod != null) {
            scaleMethod.setAccessible(true);
            scaleMethod.invoke(matrixStack, scale, scale, scale);
         }
         // Only the first public three-parameter preRenderCallback is called, with (entity,
         // matrixStack, partialTicks).
         Object inner = getUnderlyingMorph(entity);
         if (inner != null) {
            for (Method method : inner.getClass().getMethods()) {
               Class<?>[] params = method.getParameterTypes();
               if ("preRenderCallback".equals(method.getName()) && params.length == 3) {
                  method.invoke(inner, entity, matrixStack, partialTicks);
                  break;
               }
            }
         }
      } catch (Throwable t) {
         if (!raidErrorLogged) {
            raidErrorLogged = true;
            System.err.println("[MinelioCompat] Raid Suit scale compatibility failed: " + rootCause(t));
         }
      }
   }

   /**
    * Returns the morph beneath the raid suit in place of a raid suit morph, so callers size the
    * entity by it; any other morph, a missing underlying one or a failure returns the input
    * unchanged.
    */
   public static Object sizeAwareMorphInfo(Object morphInfo, Object entity) {
      try {
         if (!isRaidSuitMorph(morphInfo)) return morphInfo;
         Object inner = getUnderlyingMorph(entity);
         if (inner == null) return morphInfo;
         return inner;
      } catch (Throwable ignored) {
         return morphInfo;
      }
   }

   /**
    * Reads the entity's morph deque from the devil fruit capability (field "morphs" or else the
    * first Deque field) and walks it newest-last. Example: a deque holding [A, B, R] is visited as
    * R (skipped), then B; B's registry morph is returned unless it is null or a raid suit morph,
    * else A is tried.
    */
   private static Object getUnderlyingMorph(Object player) throws Exception {
      ClassLoader cl = player.getClass().getClassLoader();
      Class<?> capabilityClass = Class.forName("xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability", false, cl);
      Object capability = null;
      for (Method method : capabilityClass.getMethods()) {
         if ("get".equals(method.getName()) && java.lang.reflect.Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 1) {
            capability = method.invoke(null, player);
            break;
         }
      }
      if (capability == null) return null;
      Field morphsField = findField(capability.getClass(), "morphs");
      if (morphsField == null) {
         for (Field f : allFields(capability.getClass())) {
            if (java.util.Deque.class.isAssignableFrom(f.getType())) { morphsField = f; break; }
         }
      }
      if (morphsField == null) return null;
      morphsField.setAccessible(true);
      Object stack = morphsField.get(capability);
      if (!(stack instanceof java.util.Deque)) return null;
      // Iterates from the tail of the deque towards its head.
      Iterator<?> iterator = ((java.util.Deque<?>) stack).descendingIterator();
      if (!iterator.hasNext()) return null;
      iterator.next(); // Skip the first entry in descending order.
      while (iterator.hasNext()) {
         Object key = iterator.next();
         Object morph = registryMorph(cl, key);
         if (morph != null && !isRaidSuitMorph(morph)) return morph;
      }
      return null;
   }

   /**
    * Looks the key up in the static MORPHS registry. An IllegalArgumentException means the key did
    * not fit that getValue overload, so the next overload is tried; null when none works.
    */
   private static Object registryMorph(ClassLoader cl, Object key) throws Exception {
      Class<?> registriesClass = Class.forName("xyz.pixelatedw.mineminenomi.api.ModRegistries", false, cl);
      Object registry = registriesClass.getField("MORPHS").get(null);
      for (Method method : registry.getClass().getMethods()) {
         if ("getValue".equals(method.getName()) && method.getParameterTypes().length == 1) {
            try { return method.invoke(registry, key); } catch (IllegalArgumentException ignored) { }
         }
      }
      return null;
   }

   /**
    * Matches by class-name suffix, so these classes need not be loadable here.
    */
   private static boolean isRaidSuitMorph(Object morphInfo) {
      if (morphInfo == null) return false;
      String n = morphInfo.getClass().getName();
      return n.endsWith("PoisonPinkMorphInfo2")
         || n.endsWith("SparklingRedMorphInfo2")
         || n.endsWith("ElectricShockBlueMorphInfo2")
         || n.endsWith("StealthBlackMorphInfo2")
         || n.endsWith("WinchGreenMorphInfo2")
         || n.endsWith("AntiAdmiralSuitMorphInfo");
   }

   /**
    * Raid suit variant of the before hook. It prepares layers once and then always pushes a
    * removal list for the layer object, which afterRaidSuitRender pops.
    */
   public static void beforeRaidSuitRender(Object layer, Object entity, float partialTicks, Object matrixStack, Object renderTypeBuffer, int light) {
      try {
         ensureRaidSuitLayers(layer);
         suppressRaceLayersIfRequested(layer, entity);
      } catch (Throwable t) {
         String key = "raid#before#" + layer.getClass().getName();
         if (LOGGED_RENDERER_CLASSES.add(key)) {
            System.err.println("[MinelioCompat] Raid Suit feature bridge skipped safely: " + rootCause(t));
         }
      }
   }

   /**
    * Pops the removal list pushed by beforeRaidSuitRender for the same layer object on this
    * thread.
    */
   public static void afterRaidSuitRender(Object layer, Object entity, float partialTicks, Object matrixStack, Object renderTypeBuffer, int light) {
      try {
         restoreRaceLayers(layer);
      } catch (Throwable ignored) {
      }
   }

   /**
    * One-time preparation per layer object, sharing PREPARED_RENDERERS with ensureHybridLayers.
    * The object is marked before the work runs, so a failed preparation is not retried.
    */
   private static void ensureRaidSuitLayers(Object layer) {
      synchronized (PREPARED_RENDERERS) {
         if (PREPARED_RENDERERS.contains(layer)) return;
         PREPARED_RENDERERS.add(layer);
      }
      try {
         List<Object> layers = findLayersList(layer);
         if (layers == null) return;
         Set<String> names = new HashSet<>();
         // Copies the list before reading so the live layer list is only changed below, and
         // records class names to avoid adding a second instance of a class already present.
         for (Object existing : new ArrayList<>(layers)) if (existing != null) names.add(existing.getClass().getName());
         // Whitelisted layers that are added when missing.
         String[] raidLayers = new String[] {
            "top.theillusivec4.curios.client.render.CuriosLayer",
            "xyz.pixelatedw.mineminenomi.renderers.layers.MinkFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.OniFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.LunarianFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.SkyFolkFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.FishmanFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.CyborgFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.TontattaFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.GiantRaceLayer"
         };
         // Classes are loaded with the layer's own class loader, so optional classes resolve the
         // same way the layer's classes do.
         ClassLoader cl = layer.getClass().getClassLoader();
         int added = 0;
         for (String className : raidLayers) {
            if (names.contains(className)) continue;
            try {
               Class<?> layerClass = Class.forName(className, false, cl);
               Object instance = instantiateLayer(layerClass, layer);
               if (instance != null) {
                  layers.add(instance);
                  names.add(className);
                  added++;
               }
            } catch (ClassNotFoundException ignored) {
            } catch (Throwable t) {
               // Non-missing failures are logged once per class under a "raid#" key, so they do
               // not collide with the hybrid path's keys.
               logLayerOnce("raid#" + className, t);
            }
         }
         // The summary prints once per layer class even if a later instance of the same class adds
         // a different count.
         String logKey = "raid#" + layer.getClass().getName();
         if (LOGGED_RENDERER_CLASSES.add(logKey)) {
            System.out.println("[MinelioCompat] Raid Suit preserves head/back race features (added " + added + " whitelisted layer(s)).");
         }
      } catch (Throwable t) {
         String key = "raid#prepare#" + layer.getClass().getName();
         if (LOGGED_RENDERER_CLASSES.add(key)) {
            System.err.println("[MinelioCompat] Raid Suit layer preparation skipped safely: " + rootCause(t));
         }
      }
   }

   /**
    * Draws the head and wing parts of the morph beneath the raid suit on top of the current
    * render. Steps: animate the morph's model with this frame's values, copy the head pose across,
    * pick the morph's render type and buffer, then render each feature root inside its own matrix
    * push/pop.
    */
   public static void renderUnderlyingFruitFeatures(Object layer, Object matrixStack, Object renderTypeBuffer, int packedLight,
                                                    Object entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
      try {
         Object morph = getUnderlyingMorph(entity);
         if (morph == null || isRaidSuitMorph(morph)) return;
         Object model = invokeNoArg(morph, "getModel");
         if (model == null) return;

         // The first call passes three floats (limb swing, amount, partial ticks); the second
         // passes five (limb swing, amount, age, head yaw, head pitch).
         invokeModelAnimation(model, "func_212843_a_", entity, new float[] { limbSwing, limbSwingAmount, partialTicks });
         invokeModelAnimation(model, "func_225597_a_", entity, new float[] { limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch });

         // Copy the original model's head rotation onto the fruit model's head part.
         syncFruitHeadToRaidSuitHead(layer, model);

         // Any missing texture, render type method, render type or buffer ends the call quietly.
         Object texture = invokeNoArg(morph, "getTexture");
         if (texture == null) return;
         Class<?> modRenderTypes = Class.forName("xyz.pixelatedw.mineminenomi.init.ModRenderTypes", false, entity.getClass().getClassLoader());
         Method getZoanType = null;
         for (Method method : modRenderTypes.getMethods()) {
            if ("getZoanRenderType".equals(method.getName()) && java.lang.reflect.Modifier.isStatic(method.getModifiers())
                  && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isInstance(texture)) {
               getZoanType = method;
               break;
            }
         }
         if (getZoanType == null) return;
         Object renderType = getZoanType.invoke(null, texture);
         if (renderType == null) return;

         Object buffer = null;
         for (Method method : renderTypeBuffer.getClass().getMethods()) {
            if ("getBuffer".equals(method.getName()) && method.getParameterTypes().length == 1
                  && method.getParameterTypes()[0].isInstance(renderType)) {
               buffer = method.invoke(renderTypeBuffer, renderType);
               break;
            }
         }
         if (buffer == null) return;

         // Stays 0 if the static overlay field cannot be read.
         int overlay = 0;
         try {
            Class<?> overlayTexture = Class.forName("net.minecraft.client.renderer.texture.OverlayTexture", false, entity.getClass().getClassLoader());
            Field noOverlay = findField(overlayTexture, "field_229196_a_");
            if (noOverlay != null) { noOverlay.setAccessible(true); overlay = noOverlay.getInt(null); }
         } catch (Throwable ignored) { }

         Method push = findNoArgMethod(matrixStack.getClass(), "func_227860_a_");
         Method pop = findNoArgMethod(matrixStack.getClass(), "func_227865_b_");
         if (push == null || pop == null) return;
         push.setAccessible(true); pop.setAccessible(true);
         push.invoke(matrixStack);
         // The finally block pops even if a part throws, so the matrix stack leaves this method at
         // the depth it had on entry.
         try {
            for (Object root : findFruitFeatureRoots(model)) {
               renderModelPart(root, matrixStack, buffer, packedLight, overlay);
            }
         } finally {
            pop.invoke(matrixStack);
         }
      } catch (Throwable t) {
         String key = "raid#fruitfeatures#" + entity.getClass().getName();
         if (LOGGED_RENDERER_CLASSES.add(key)) {
            System.err.println("[MinelioCompat] Underlying fruit head/wing rendering skipped safely: " + rootCause(t));
         }
      }
   }

   /**
    * Follows the layer's parentRenderer, then its original renderer and model, to reach the
    * original head part. It copies the three named float fields onto the fruit model's head part,
    * and any missing link returns without change.
    */
   private static void syncFruitHeadToRaidSuitHead(Object raidSuitLayer, Object fruitModel) {
      try {
         Object parentRenderer = getFieldValue(raidSuitLayer, "parentRenderer");
         if (parentRenderer == null) return;

         Object originalRenderer = invokeNoArg(parentRenderer, "getOriginalRenderer");
         if (originalRenderer == null) return;

         Object originalModel = invokeNoArg(originalRenderer, "func_217764_d");
         if (originalModel == null) return;

         // Tries the field name func_78116_c first, then "head".
         Object originalHead = getFieldValue(originalModel, "field_78116_c");
         if (originalHead == null) originalHead = getFieldValue(originalModel, "head");

         Object raidHead = findNamedModelPart(fruitModel, new String[] {
            "head_attachment",
            "head",
            "field_78116_c"
         });

         if (originalHead == null || raidHead == null) return;

         copyFloatField(originalHead, raidHead, "field_78795_f");
         copyFloatField(originalHead, raidHead, "field_78796_g");
         copyFloatField(originalHead, raidHead, "field_78808_h");
      } catch (Throwable t) {
         String key = "raid#fruitheadsync#" + (fruitModel == null ? "null" : fruitModel.getClass().getName());
         if (LOGGED_RENDERER_CLASSES.add(key)) {
            System.err.println("[MinelioCompat] Fruit head rigid-pose sync skipped safely: " + rootCause(t));
         }
      }
   }

   /**
    * Returns the first listed field holding an object whose class is exactly ModelRenderer;
    * subclasses do not match, and errors on one name move on to the next.
    */
   private static Object findNamedModelPart(Object model, String[] names) {
      if (model == null) return null;
      for (String name : names) {
         try {
            Field field = findField(model.getClass(), name);
            if (field == null) continue;
            field.setAccessible(true);
            Object value = field.get(model);
            if (value != null && value.getClass().getName().equals("net.minecraft.client.renderer.model.ModelRenderer")) {
               return value;
            }
         } catch (Throwable ignored) {
         }
      }
      return null;
   }

   /**
    * Copies one float field by name; if either side lacks the field, or anything throws, the
    * target is left unchanged.
    */
   private static void copyFloatField(Object source, Object target, String name) {
      try {
         Field fromField = findField(source.getClass(), name);
         Field toField = findField(target.getClass(), name);
         if (fromField == null || toField == null) return;
         fromField.setAccessible(true);
         toField.setAccessible(true);
         toField.setFloat(target, fromField.getFloat(source));
      } catch (Throwable ignored) {
      }
   }

   /**
    * Calls the first public method with the given name whose first parameter accepts the entity
    * and whose remaining parameters are all float. Example: values of length 3 require a
    * four-parameter method (entity, float, float, float).
    */
   private static void invokeModelAnimation(Object model, String name, Object entity, float[] values) {
      try {
         for (Method method : model.getClass().getMethods()) {
            if (!name.equals(method.getName())) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != values.length + 1 || !params[0].isInstance(entity)) continue;
            Object[] invokeArgs = new Object[params.length];
            invokeArgs[0] = entity;
            boolean ok = true;
            for (int i = 1; i < params.length; i++) {
               if (params[i] == float.class || params[i] == Float.class) invokeArgs[i] = values[i - 1];
               else { ok = false; break; }
            }
            if (ok) {
               method.setAccessible(true);
               method.invoke(model, invokeArgs);
               return;
            }
         }
      } catch (Throwable ignored) {
      }
   }

   /**
    * Collects every non-static ModelRenderer field of the model, keeps only parts that are not
    * nested in another part's List fields, and returns the head first followed by top-level parts
    * whose lowercased field name contains "wing". Example: fields head, wingLeft and wingLeftTip,
    * where the tip sits in wingLeft's child list, give [head, wingLeft].
    */
   private static List<Object> findFruitFeatureRoots(Object model) {
      List<Object> parts = new ArrayList<>();
      Map<Object, String> names = new IdentityHashMap<>();
      try {
         for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
               if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
               if (!field.getType().getName().equals("net.minecraft.client.renderer.model.ModelRenderer")) continue;
               field.setAccessible(true);
               Object value = field.get(model);
               // The identity map removes duplicates when two fields point at one part; the first
               // field name seen, from the most derived class, is kept.
               if (value != null && !names.containsKey(value)) {
                  parts.add(value);
                  names.put(value, field.getName().toLowerCase(Locale.ROOT));
               }
            }
         }
      } catch (Throwable ignored) {
      }
      if (parts.isEmpty()) return parts;

      // Name priority: head_attachment, then head, then field_78116_c.
      Object head = null;
      for (String candidate : new String[] { "head_attachment", "head", "field_78116_c" }) {
         for (Object part : parts) {
            if (candidate.equals(names.get(part))) { head = part; break; }
         }
         if (head != null) break;
      }

      // Identity set, so parts are compared as objects and not by any equals they may define.
      Set<Object> childParts = Collections.newSetFromMap(new IdentityHashMap<>());
      for (Object part : parts) {
         try {
            for (Field field : allFields(part.getClass())) {
               if (!List.class.isAssignableFrom(field.getType())) continue;
               field.setAccessible(true);
               Object value = field.get(part);
               if (!(value instanceof List<?>)) continue;
               for (Object child : (List<?>) value) {
                  if (child != null && child.getClass().getName().equals("net.minecraft.client.renderer.model.ModelRenderer")) {
                     childParts.add(child);
                  }
               }
            }
         } catch (Throwable ignored) {
         }
      }

      List<Object> featureRoots = new ArrayList<>();
      if (head != null) featureRoots.add(head);
      for (Object part : parts) {
         if (part == head || childParts.contains(part)) continue;
         String n = names.get(part);
         if (n != null && (n.contains("wing") || n.contains("wings"))) featureRoots.add(part);
      }
      return featureRoots;
   }

   /**
    * Renders one model part through the first method named func_228309_a_ or render with eight
    * parameters that accept (matrix stack, buffer, int, int). The last four arguments are all
    * 1.0F; failures are swallowed.
    */
   private static void renderModelPart(Object part, Object matrixStack, Object buffer, int packedLight, int packedOverlay) {
      try {
         Method render = null;
         for (Method method : part.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (("func_228309_a_".equals(method.getName()) || "render".equals(method.getName()))
                  && params.length == 8 && params[0].isInstance(matrixStack)
                  && params[1].isInstance(buffer)
                  && params[2] == int.class && params[3] == int.class) {
               render = method;
               break;
            }
         }
         if (render == null) return;
         render.setAccessible(true);
         render.invoke(part, matrixStack, buffer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
      } catch (Throwable ignored) {
      }
   }

   /**
    * True only when the renderer has an "info" field whose object returns Boolean.TRUE from
    * isPartial; anything else, including exceptions, is false.
    */
   private static boolean isPartial(Object renderer) {
      try {
         Object info = getFieldValue(renderer, "info");
         if (info == null) return false;
         return Boolean.TRUE.equals(invokeNoArg(info, "isPartial"));
      } catch (Throwable t) {
         return false;
      }
   }

   /**
    * Same one-time, mark-first scheme as ensureRaidSuitLayers, but for hybrid renderers and with
    * SantoryuFeatureLayer also in the list.
    */
   private static void ensureHybridLayers(Object renderer) {
      synchronized (PREPARED_RENDERERS) {
         if (PREPARED_RENDERERS.contains(renderer)) return;
         PREPARED_RENDERERS.add(renderer);
      }
      try {
         List<Object> layers = findLayersList(renderer);
         if (layers == null) return;
         Set<String> names = new HashSet<>();
         for (Object existing : new ArrayList<>(layers)) {
            if (existing != null) names.add(existing.getClass().getName());
         }
         String[] wanted = new String[] {
            "top.theillusivec4.curios.client.render.CuriosLayer",
            "xyz.pixelatedw.mineminenomi.renderers.layers.MinkFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.OniFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.LunarianFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.SantoryuFeatureLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.SkyFolkFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.FishmanFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.CyborgFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.TontattaFeaturesLayer",
            "net.mrmagicalcart.cartaddon.renderers.layers.GiantRaceLayer"
         };
         ClassLoader cl = renderer.getClass().getClassLoader();
         int added = 0;
         for (String className : wanted) {
            if (names.contains(className)) continue;
            try {
               Class<?> layerClass = Class.forName(className, false, cl);
               Object instance = instantiateLayer(layerClass, renderer);
               if (instance != null) {
                  layers.add(instance);
                  names.add(className);
                  added++;
               }
            } catch (ClassNotFoundException ignored) {
               // Addons are optional; a missing layer class is skipped.
            } catch (Throwable t) {
               // Unprefixed class name as the key, unlike the raid path's "raid#" keys.
               logLayerOnce(className, t);
            }
         }
         // The bare class name is the log-once key here; the failure path below uses the class
         // name plus "#prepare".
         String name = renderer.getClass().getName();
         if (LOGGED_RENDERER_CLASSES.add(name)) {
            System.out.println("[MinelioCompat] Safe hybrid cosmetics enabled for " + renderer.getClass().getSimpleName() + " (added " + added + " whitelisted layer(s)).");
         }
      } catch (Throwable t) {
         String key = renderer.getClass().getName() + "#prepare";
         if (LOGGED_RENDERER_CLASSES.add(key)) {
            System.err.println("[MinelioCompat] Hybrid layer preparation skipped safely for " + renderer.getClass().getSimpleName() + ": " + t);
         }
      }
   }

   /**
    * Tries declared constructors in order and uses the first taking (renderer) or (renderer,
    * boolean), passing false for the boolean. Constructors that throw are skipped, and null means
    * none fitted.
    */
   private static Object instantiateLayer(Class<?> layerClass, Object renderer) {
      Constructor<?>[] constructors = layerClass.getDeclaredConstructors();
      for (Constructor<?> constructor : constructors) {
         Class<?>[] params = constructor.getParameterTypes();
         try {
            constructor.setAccessible(true);
            if (params.length == 1 && params[0].isInstance(renderer)) {
               return constructor.newInstance(renderer);
            }
            if (params.length == 2 && params[0].isInstance(renderer) && (params[1] == boolean.class || params[1] == Boolean.class)) {
               return constructor.newInstance(renderer, Boolean.FALSE);
            }
         } catch (Throwable ignored) {
         }
      }
      return null;
   }

   /**
    * Returns the first non-static List field found from the most derived class upward. The live
    * list is returned, not a copy, so adding or removing entries changes what the renderer draws.
    */
   @SuppressWarnings("unchecked")
   private static List<Object> findLayersList(Object renderer) throws Exception {
      Class<?> c = renderer.getClass();
      while (c != null) {
         for (Field field : c.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
            if (List.class.isAssignableFrom(field.getType())) {
               field.setAccessible(true);
               Object value = field.get(renderer);
               if (value instanceof List<?>) return (List<Object>) value;
            }
         }
         c = c.getSuperclass();
      }
      return null;
   }

   /**
    * Runs the cosmetic pre-handler for this renderer before the player draws.
    */
   private static void cosmeticArmorPre(Object player, Object renderer, float partialTicks, Object matrixStack, Object renderTypeBuffer, int light) {
      invokeCosmeticArmorHandler(true, player, renderer, partialTicks, matrixStack, renderTypeBuffer, light);
   }

   /**
    * Runs the cosmetic post-handler for this renderer after the player draws.
    */
   private static void cosmeticArmorPost(Object player, Object renderer, float partialTicks, Object matrixStack, Object renderTypeBuffer, int light) {
      invokeCosmeticArmorHandler(false, player, renderer, partialTicks, matrixStack, renderTypeBuffer, light);
   }

   /**
    * Invokes Cosmetic Armor's own render handlers directly for the current hybrid renderer
    * instead of posting the events to the global bus.
    */
   private static void invokeCosmeticArmorHandler(boolean pre, Object player, Object renderer, float partialTicks, Object matrixStack, Object renderTypeBuffer, int light) {
      try {
         ClassLoader cl = renderer.getClass().getClassLoader();
         Class<?> handlerClass;
         // A missing handler class is the normal case without that addon and returns quietly on
         // every call, without setting the error flag.
         try {
            handlerClass = Class.forName("lain.mods.cos.impl.client.PlayerRenderHandler", false, cl);
         } catch (ClassNotFoundException missing) {
            return;
         }
         Object handler = handlerClass.getField("INSTANCE").get(null);
         Class<?> eventClass = Class.forName(pre
            ? "net.minecraftforge.client.event.RenderPlayerEvent$Pre"
            : "net.minecraftforge.client.event.RenderPlayerEvent$Post", false, cl);
         Object event = createRenderPlayerEvent(eventClass, player, renderer, partialTicks, matrixStack, renderTypeBuffer, light);
         if (event == null) return;
         // Pre uses the handler's high-priority method and post its low-priority method, both
         // one-parameter declared methods.
         String methodName = pre ? "handlePreRenderPlayer_High" : "handlePostRenderPlayer_Low";
         Method handle = null;
         for (Method method : handlerClass.getDeclaredMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == 1) { handle = method; break; }
         }
         if (handle == null) return;
         handle.setAccessible(true);
         handle.invoke(handler, event);
      } catch (Throwable t) {
         if (!cosmeticBridgeErrorLogged) {
            cosmeticBridgeErrorLogged = true;
            System.err.println("[MinelioCompat] Cosmetic Armor direct hybrid bridge disabled safely: " + rootCause(t));
         }
      }
   }

   /**
    * Builds the event through the first six-parameter declared constructor that accepts (player,
    * renderer, partialTicks, matrixStack, buffer, light), or returns null when none does.
    */
   private static Object createRenderPlayerEvent(Class<?> eventClass, Object player, Object renderer, float partialTicks, Object matrixStack, Object renderTypeBuffer, int light) {
      Constructor<?>[] constructors = eventClass.getDeclaredConstructors();
      for (Constructor<?> constructor : constructors) {
         if (constructor.getParameterTypes().length == 6) {
            try {
               constructor.setAccessible(true);
               return constructor.newInstance(player, renderer, partialTicks, matrixStack, renderTypeBuffer, light);
            } catch (Throwable ignored) {
            }
         }
      }
      return null;
   }

   /**
    * Pushes the current depth for this matrix stack; an unreadable depth (-1) pushes nothing, and
    * repairMatrixDepthBeforeFinalPop then finds no entry.
    */
   private static void rememberMatrixDepth(Object matrixStack) {
      int depth = matrixDepth(matrixStack);
      if (depth < 0) return;
      IdentityHashMap<Object, Deque<Integer>> map = MATRIX_DEPTHS.get();
      Deque<Integer> stack = map.get(matrixStack);
      if (stack == null) {
         stack = new ArrayDeque<>();
         map.put(matrixStack, stack);
      }
      stack.push(depth);
   }

   /**
    * Brings the matrix stack to one level above the recorded depth, so the renderer's own closing
    * pop ends at the depth seen before rendering. Example: recorded 2 and current 5 gives two pops
    * to reach 3; current 1 gives two pushes.
    */
   private static void repairMatrixDepthBeforeFinalPop(Object matrixStack) {
      IdentityHashMap<Object, Deque<Integer>> map = MATRIX_DEPTHS.get();
      Deque<Integer> stack = map.get(matrixStack);
      if (stack == null || stack.isEmpty()) return;
      int initialDepth = stack.pop();
      if (stack.isEmpty()) map.remove(matrixStack);

      // The target is one above the start, on the basis that the renderer still has one pop of its
      // own left.
      int desiredBeforeFinalPop = initialDepth + 1;
      int current = matrixDepth(matrixStack);
      if (current < 0 || current == desiredBeforeFinalPop) return;

      try {
         Method push = findNoArgMethod(matrixStack.getClass(), "func_227860_a_");
         Method pop = findNoArgMethod(matrixStack.getClass(), "func_227865_b_");
         if (push == null || pop == null) return;
         push.setAccessible(true);
         pop.setAccessible(true);

         // Limits pops and pushes to 32 in total, so a wrong depth reading cannot loop without
         // end.
         int guard = 32;
         while (current > desiredBeforeFinalPop && guard-- > 0) {
            pop.invoke(matrixStack);
            current--;
         }
         while (current < desiredBeforeFinalPop && guard-- > 0) {
            push.invoke(matrixStack);
            current++;
         }
      } catch (Throwable ignored) {
      }
   }

   /**
    * Uses the size of the first non-static Deque field found from the most derived class upward as
    * the depth; -1 when no such field exists or reading fails.
    */
   private static int matrixDepth(Object matrixStack) {
      try {
         for (Class<?> c = matrixStack.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
               if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
               field.setAccessible(true);
               Object value = field.get(matrixStack);
               if (value instanceof Deque) return ((Deque<?>) value).size();
            }
         }
         return -1;
      } catch (Throwable ignored) {
         return -1;
      }
   }

   /**
    * Searches declared methods, private ones included, from the class up through its superclasses;
    * interface methods are not searched.
    */
   private static Method findNoArgMethod(Class<?> c, String name) {
      Class<?> cur = c;
      while (cur != null) {
         for (Method method : cur.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 0) return method;
         }
         cur = cur.getSuperclass();
      }
      return null;
   }

   /**
    * Prints a layer failure once per class name; the "layer#" prefix keeps these keys apart from
    * renderer keys in the shared set.
    */
   private static void logLayerOnce(String name, Throwable t) {
      String key = "layer#" + name;
      if (LOGGED_RENDERER_CLASSES.add(key)) {
         System.err.println("[MinelioCompat] Optional hybrid layer skipped " + name + ": " + rootCause(t));
      }
   }

   /**
    * Follows getCause until it is null or points back at itself, so wrappers such as
    * InvocationTargetException give way to the underlying error.
    */
   private static Throwable rootCause(Throwable t) {
      Throwable cur = t;
      while (cur.getCause() != null && cur.getCause() != cur) cur = cur.getCause();
      return cur;
   }

   /**
    * First public static one-argument get on the entity stats capability class, called with the
    * player; null when no such method exists.
    */
   private static Object getEntityStats(Object player) throws Exception {
      Class<?> capabilityClass = Class.forName("xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability", false, player.getClass().getClassLoader());
      for (Method method : capabilityClass.getMethods()) {
         if ("get".equals(method.getName()) && java.lang.reflect.Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 1) {
            return method.invoke(null, player);
         }
      }
      return null;
   }

   /**
    * Finds a declared field by name from the object's class up through its superclasses and reads
    * it; null if no class declares it.
    */
   private static Object getFieldValue(Object target, String name) throws Exception {
      Class<?> c = target.getClass();
      while (c != null) {
         try {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
         } catch (NoSuchFieldException ignored) {
            c = c.getSuperclass();
         }
      }
      return null;
   }

   private static Object invokeNoArg(Object target, String name) throws Exception {
      return invokeByName(target, name, new Object[0]);
   }

   /**
    * Calls the first method with this name and argument count that accepts the arguments. Public
    * methods come first, then declared ones up the hierarchy, private included. An
    * IllegalArgumentException moves on to the next overload, while an exception thrown inside the
    * called method propagates.
    */
   private static Object invokeByName(Object target, String name, Object[] args) throws Exception {
      for (Method method : target.getClass().getMethods()) {
         if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
            try {
               return method.invoke(target, args);
            } catch (IllegalArgumentException ignored) {
            }
         }
      }
      for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
         for (Method method : c.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
               method.setAccessible(true);
               try { return method.invoke(target, args); } catch (IllegalArgumentException ignored) { }
            }
         }
      }
      // Reached only when no overload accepted the arguments.
      throw new NoSuchMethodException(target.getClass().getName() + "." + name);
   }

   /**
    * Field lookup by name from the class up through its superclasses; null when none declares it.
    */
   private static Field findField(Class<?> c, String name) {
      Class<?> cur = c;
      while (cur != null) {
         try { return cur.getDeclaredField(name); } catch (NoSuchFieldException ignored) { cur = cur.getSuperclass(); }
      }
      return null;
   }

   /**
    * Collects declared fields of the class and every superclass, most derived first, which sets
    * the order of the fallback scans.
    */
   private static java.util.List<Field> allFields(Class<?> c) {
      java.util.List<Field> out = new java.util.ArrayList<>();
      Class<?> cur = c;
      while (cur != null) { out.addAll(Arrays.asList(cur.getDeclaredFields())); cur = cur.getSuperclass(); }
      return out;
   }

   /**
    * Exact parameter types. Declared methods up the hierarchy are tried first, then getMethod,
    * which also finds public interface methods; null when neither finds one.
    */
   private static Method findMethod(Class<?> c, String name, Class<?>... paramTypes) {
      Class<?> cur = c;
      while (cur != null) {
         try { return cur.getDeclaredMethod(name, paramTypes); } catch (NoSuchMethodException ignored) { cur = cur.getSuperclass(); }
      }
      try { return c.getMethod(name, paramTypes); } catch (Throwable ignored) { return null; }
   }

   /**
    * Matches a one-parameter method whose type is assignable in either direction with arg, so a
    * method declared on a supertype of the argument's runtime class still matches. Public methods
    * first, then declared ones up the hierarchy.
    */
   private static Method findCompatibleMethod(Class<?> c, String name, Class<?> arg) {
      for (Method method : c.getMethods()) {
         Class<?>[] p = method.getParameterTypes();
         if (method.getName().equals(name) && p.length == 1 && (p[0].isAssignableFrom(arg) || arg.isAssignableFrom(p[0]))) return method;
      }
      for (Class<?> cur = c; cur != null; cur = cur.getSuperclass()) {
         for (Method method : cur.getDeclaredMethods()) {
            Class<?>[] p = method.getParameterTypes();
            if (method.getName().equals(name) && p.length == 1 && (p[0].isAssignableFrom(arg) || arg.isAssignableFrom(p[0]))) {
               method.setAccessible(true);
               return method;
            }
         }
      }
      return null;
   }

   /**
    * Fallback setter lookup: the first public method taking exactly one int and returning void.
    */
   private static Method findOneIntVoidMethod(Class<?> c) {
      for (Method method : c.getMethods()) {
         if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == int.class && method.getReturnType() == void.class) return method;
      }
      return null;
   }

   /**
    * Raid suit error logger; the first error in the run is printed and later ones are dropped.
    */
   private static void logRaid(Throwable t) {
      if (!raidErrorLogged) {
         raidErrorLogged = true;
         System.err.println("[MinelioCompat] Raid Suit compatibility failed: " + rootCause(t));
      }
   }
}
