/*
 * Builds the /chifre command tree and the handlers that store each player's horn shape and texture
 * choice. Handlers check Oni status through OniBridge and rights through PermissionBridge, then
 * write a HornChoice keyed by the player's id into HornStore. Each stored change is followed by
 * HornNetwork.broadcastSnapshot, so every client receives the whole updated store rather than a
 * single change. Self commands act on the executing player. The jogador branch acts on a named
 * target and checks the sender's permissions only when the sender is a player, so a non-player
 * source skips those checks. Handlers return 1 on success and 0 through deny, and report back in
 * chat.
 */
package com.minelio.onicustomizer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.StringTextComponent;

/**
 * Holds only static members; the private constructor stops it from being instantiated.
 */
public final class HornCommands {
    private HornCommands() {}

    /**
     * Brigadier tries a matching literal child before any argument child, so words like lista,
     * info, none or jogador reach their own handlers instead of the trailing preset argument, and
     * any other single word falls through to presetSelf.
     */
    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        // A bare /chifre with no further words shows the help text.
        LiteralArgumentBuilder<CommandSource> root = Commands.func_197057_a("chifre");
        root.executes(context -> help(context));
        root.then(Commands.func_197057_a("lista").executes(context -> list(context)));
        // info alone reports on the sender, and info followed by a player reports on that player
        // after the canOthers check.
        root.then(Commands.func_197057_a("info").executes(context -> infoSelf(context)).then(
                Commands.func_197056_a("player", EntityArgument.func_197096_c()).executes(context -> infoOther(context))));
        root.then(Commands.func_197057_a("original").executes(context -> resetSelf(context)));
        root.then(Commands.func_197057_a("none").executes(context -> noneSelf(context)));
        // sem is a second spelling of none and runs the same handler.
        root.then(Commands.func_197057_a("sem").executes(context -> noneSelf(context)));
        // forma changes only the shape and keeps the current texture where one can be kept; cor
        // below does the reverse.
        root.then(Commands.func_197057_a("forma").then(
                Commands.func_197056_a("variant", StringArgumentType.word()).executes(context -> shapeSelf(context))));
        root.then(Commands.func_197057_a("cor").then(
                Commands.func_197056_a("variant", StringArgumentType.word()).executes(context -> textureSelf(context))));
        root.then(Commands.func_197057_a("custom").then(
                Commands.func_197056_a("shape", StringArgumentType.word()).then(
                        Commands.func_197056_a("texture", StringArgumentType.word()).executes(context -> customSelf(context)))));

        // Under jogador, the player argument comes first and the action second, and any word that
        // is not one of the literals is read as a preset for that target.
        LiteralArgumentBuilder<CommandSource> others = Commands.func_197057_a("jogador");
        others.then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                .then(Commands.func_197057_a("original").executes(context -> resetOther(context)))
                .then(Commands.func_197057_a("none").executes(context -> noneOther(context)))
                .then(Commands.func_197057_a("sem").executes(context -> noneOther(context)))
                .then(Commands.func_197057_a("custom").then(
                        Commands.func_197056_a("shape", StringArgumentType.word()).then(
                                Commands.func_197056_a("texture", StringArgumentType.word()).executes(context -> customOther(context)))))
                .then(Commands.func_197056_a("preset", StringArgumentType.word()).executes(context -> presetOther(context))));
        root.then(others);
        // This catch-all preset argument sits beside the literals, so a preset whose name equals
        // one of them (for example info) could not be reached this way.
        root.then(Commands.func_197056_a("preset", StringArgumentType.word()).executes(context -> presetSelf(context)));
        // The tree is built from the builders when it is registered, so every then call, including
        // attaching others, has to come before this line.
        dispatcher.register(root);
    }

    /**
     * Always succeeds and needs no player. The preset list at the end comes from
     * HornVariant.ids(), so it follows the variants that are defined, while the lines above are
     * fixed text.
     */
    private static int help(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        send(source, "§6§l[Oni] §f/chifre <preset> §7- aplica um preset.");
        send(source, "§6§l[Oni] §f/chifre forma <preset> §7- troca só o formato.");
        send(source, "§6§l[Oni] §f/chifre cor <preset> §7- troca só a textura/cor.");
        send(source, "§6§l[Oni] §f/chifre custom <forma> <cor> §7- mistura formato + textura.");
        send(source, "§6§l[Oni] §f/chifre original §7- volta ao CartAddon/UUID.");
        send(source, "§6§l[Oni] §f/chifre none §7- remove os chifres.");
        send(source, "§6§l[Oni] §f/chifre lista §7- lista todos os presets.");
        send(source, "§6§l[Oni] §7Presets: §f" + HornVariant.ids());
        return 1;
    }

    /**
     * Uses tryPlayer so a source without a player can still read the list. The custom hint appears
     * only for a player who passes canCustom.
     */
    private static int list(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity player = tryPlayer(source);
        send(source, "§6§l[Oni] §eStandard: §fgray, red, goat, pinch");
        send(source, "§6§l[Oni] §dSpecial: §fblack, gold, rainbow, deer");
        send(source, "§6§l[Oni] §bDev: §faris, otherguy, blitz, ace, crimszs");
        send(source, "§8Aliases PT: cinza, vermelho, cabra, preto, dourado, arcoiris, cervo.");
        if (player != null && PermissionBridge.canCustom(source, player)) {
            send(source, "§aVocê pode misturar formato e textura com /chifre custom.");
        }
        return 1;
    }

    /**
     * The player lookup is not wrapped here, so a source without a player fails in the dispatcher
     * before any of these checks run. Checks run in order: Oni status, then whether the preset
     * parses, then canVariant.
     */
    private static int presetSelf(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity player = source.func_197035_h();
        if (!OniBridge.isOni(player)) return deny(source, "Você precisa ser Oni para usar este comando.");
        HornVariant variant = HornVariant.parse(StringArgumentType.getString(context, "preset"));
        if (variant == null) return deny(source, "Preset inválido. Use /chifre lista.");
        if (!PermissionBridge.canVariant(source, player, variant)) return deny(source, "Você não tem permissão para este chifre.");

        // A preset sets shape and texture to the same variant id. Broadcasting right after the
        // write makes clients see the new pair.
        HornStore.set(uuid(player), new HornChoice(variant.id(), variant.id()));
        HornNetwork.broadcastSnapshot();
        send(source, "§6§l[Oni] §aPreset aplicado: §f" + variant.display() + "§a.");
        return 1;
    }

    private static int shapeSelf(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity player = source.func_197035_h();
        if (!OniBridge.isOni(player)) return deny(source, "Você precisa ser Oni para usar este comando.");
        HornVariant shape = HornVariant.parse(StringArgumentType.getString(context, "variant"));
        if (shape == null) return deny(source, "Formato inválido. Use /chifre lista.");
        if (!PermissionBridge.canShape(source, player, shape)) return deny(source, "Você não tem permissão para este formato.");

        // The old choice decides which texture to keep, so it must be read before the set below
        // overwrites it.
        HornChoice old = HornStore.get(uuid(player));
        // The texture is kept only if a stored choice exists, is not NONE and its texture id still
        // parses. Otherwise the texture follows the new shape. Example: stored (A, B) with forma C
        // gives (C, B); with nothing stored, or NONE stored, it gives (C, C).
        String texture = old != null && !old.isNone() && HornVariant.parse(old.textureId()) != null ? old.textureId() : shape.id();
        HornStore.set(uuid(player), new HornChoice(shape.id(), texture));
        HornNetwork.broadcastSnapshot();
        send(source, "§6§l[Oni] §aFormato alterado para §f" + shape.display() + "§a.");
        return 1;
    }

    private static int textureSelf(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity player = source.func_197035_h();
        if (!OniBridge.isOni(player)) return deny(source, "Você precisa ser Oni para usar este comando.");
        HornVariant texture = HornVariant.parse(StringArgumentType.getString(context, "variant"));
        if (texture == null) return deny(source, "Textura inválida. Use /chifre lista.");
        if (!PermissionBridge.canTexture(source, player, texture)) return deny(source, "Você não tem permissão para esta textura.");

        HornChoice old = HornStore.get(uuid(player));
        // Same rule with the roles swapped: stored (A, B) with cor C gives (A, C), while no usable
        // stored shape gives (C, C).
        String shape = old != null && !old.isNone() && HornVariant.parse(old.modelId()) != null ? old.modelId() : texture.id();
        HornStore.set(uuid(player), new HornChoice(shape, texture.id()));
        HornNetwork.broadcastSnapshot();
        send(source, "§6§l[Oni] §aTextura/cor alterada para §f" + texture.display() + "§a.");
        return 1;
    }

    /**
     * canCustom is checked before the arguments are parsed, so a player without it is refused
     * whatever they typed. Shape and texture are then checked separately with canShape and
     * canTexture.
     */
    private static int customSelf(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity player = source.func_197035_h();
        if (!OniBridge.isOni(player)) return deny(source, "Você precisa ser Oni para usar este comando.");
        if (!PermissionBridge.canCustom(source, player)) return deny(source, "Você não tem permissão para misturar chifres.");
        HornVariant shape = HornVariant.parse(StringArgumentType.getString(context, "shape"));
        HornVariant texture = HornVariant.parse(StringArgumentType.getString(context, "texture"));
        if (shape == null || texture == null) return deny(source, "Formato ou textura inválidos. Use /chifre lista.");
        if (!PermissionBridge.canShape(source, player, shape)) return deny(source, "Sem permissão para o formato " + shape.id() + ".");
        if (!PermissionBridge.canTexture(source, player, texture)) return deny(source, "Sem permissão para a textura " + texture.id() + ".");

        HornStore.set(uuid(player), new HornChoice(shape.id(), texture.id()));
        HornNetwork.broadcastSnapshot();
        send(source, "§6§l[Oni] §aCustom aplicado: §f" + shape.display() + " §7+ textura §f" + texture.display() + "§a.");
        return 1;
    }

    /**
     * Stores HornChoice.NONE rather than removing the entry. Clients render no horns for NONE,
     * whereas removing the entry, as reset does, makes them fall back to the original pair.
     */
    private static int noneSelf(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity player = source.func_197035_h();
        if (!OniBridge.isOni(player)) return deny(source, "Você precisa ser Oni para usar este comando.");
        if (!PermissionBridge.canNone(source, player)) return deny(source, "Você não tem permissão para remover os chifres.");
        HornStore.set(uuid(player), HornChoice.NONE);
        HornNetwork.broadcastSnapshot();
        send(source, "§6§l[Oni] §aChifres ocultados.");
        return 1;
    }

    /**
     * Unlike the other self commands, this one does not require Oni status. HornStore.reset drops
     * the selection, so showInfo reports Original and clients use the renderer's own pair.
     */
    private static int resetSelf(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity player = source.func_197035_h();
        if (!PermissionBridge.canReset(source, player)) return deny(source, "Você não tem permissão para resetar.");
        HornStore.reset(uuid(player));
        HornNetwork.broadcastSnapshot();
        send(source, "§6§l[Oni] §aSeleção removida. O CartAddon voltou a decidir pelo UUID.");
        return 1;
    }

    private static int infoSelf(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        return showInfo(source, source.func_197035_h());
    }

    /**
     * A non-player sender skips the canOthers check and can inspect anyone.
     */
    private static int infoOther(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity self = tryPlayer(source);
        if (self != null && !PermissionBridge.canOthers(source, self)) return deny(source, "Você não tem permissão para consultar outros.");
        return showInfo(source, EntityArgument.func_197089_d(context, "player"));
    }

    /**
     * Permissions are checked against the sender (self), not the target, and are skipped entirely
     * when there is no sending player. Oni status, by contrast, is required of the target.
     */
    private static int presetOther(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity self = tryPlayer(source);
        if (self != null && !PermissionBridge.canOthers(source, self)) return deny(source, "Você não tem permissão para alterar outros.");
        ServerPlayerEntity target = EntityArgument.func_197089_d(context, "player");
        if (!OniBridge.isOni(target)) return deny(source, "O jogador alvo não é Oni.");
        HornVariant variant = HornVariant.parse(StringArgumentType.getString(context, "preset"));
        if (variant == null) return deny(source, "Preset inválido. Use /chifre lista.");
        if (self != null && !PermissionBridge.canVariant(source, self, variant)) return deny(source, "Você não tem permissão para este preset.");

        HornStore.set(uuid(target), new HornChoice(variant.id(), variant.id()));
        HornNetwork.broadcastSnapshot();
        send(source, "§6§l[Oni] §a" + name(target) + " agora usa §f" + variant.display() + "§a.");
        return 1;
    }

    /**
     * Same order as customSelf, but canOthers and canCustom are checked against the sender before
     * the target is even resolved.
     */
    private static int customOther(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity self = tryPlayer(source);
        if (self != null && !PermissionBridge.canOthers(source, self)) return deny(source, "Você não tem permissão para alterar outros.");
        if (self != null && !PermissionBridge.canCustom(source, self)) return deny(source, "Você não tem permissão para misturar chifres.");
        ServerPlayerEntity target = EntityArgument.func_197089_d(context, "player");
        if (!OniBridge.isOni(target)) return deny(source, "O jogador alvo não é Oni.");
        HornVariant shape = HornVariant.parse(StringArgumentType.getString(context, "shape"));
        HornVariant texture = HornVariant.parse(StringArgumentType.getString(context, "texture"));
        if (shape == null || texture == null) return deny(source, "Formato ou textura inválidos.");
        if (self != null && !PermissionBridge.canShape(source, self, shape)) return deny(source, "Sem permissão para o formato.");
        if (self != null && !PermissionBridge.canTexture(source, self, texture)) return deny(source, "Sem permissão para a textura.");
        HornStore.set(uuid(target), new HornChoice(shape.id(), texture.id()));
        HornNetwork.broadcastSnapshot();
        send(source, "§6§l[Oni] §aCustom aplicado em §f" + name(target) + "§a.");
        return 1;
    }

    /**
     * Requires both canOthers and canNone from a player sender, and then stores NONE for the
     * target.
     */
    private static int noneOther(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity self = tryPlayer(source);
        if (self != null && (!PermissionBridge.canOthers(source, self) || !PermissionBridge.canNone(source, self))) return deny(source, "Você não tem permissão.");
        ServerPlayerEntity target = EntityArgument.func_197089_d(context, "player");
        HornStore.set(uuid(target), HornChoice.NONE);
        HornNetwork.broadcastSnapshot();
        send(source, "§6§l[Oni] §aChifres de §f" + name(target) + " §aocultados.");
        return 1;
    }

    /**
     * Requires both canOthers and canReset from a player sender, and then clears the target's
     * entry so the target falls back to the original pair.
     */
    private static int resetOther(CommandContext<CommandSource> context) throws CommandSyntaxException {
        CommandSource source = context.getSource();
        ServerPlayerEntity self = tryPlayer(source);
        if (self != null && (!PermissionBridge.canOthers(source, self) || !PermissionBridge.canReset(source, self))) return deny(source, "Você não tem permissão.");
        ServerPlayerEntity target = EntityArgument.func_197089_d(context, "player");
        HornStore.reset(uuid(target));
        HornNetwork.broadcastSnapshot();
        send(source, "§6§l[Oni] §aSeleção de §f" + name(target) + " §afoi resetada.");
        return 1;
    }

    /**
     * Reports one of three states. A missing entry means original, NONE means no horns, and
     * otherwise the shape and texture are shown. An id that no longer parses is printed raw
     * instead of its display name.
     */
    private static int showInfo(CommandSource source, ServerPlayerEntity target) {
        HornChoice choice = HornStore.get(uuid(target));
        if (choice == null) send(source, "§6§l[Oni] §f" + name(target) + "§7: §eOriginal (UUID/CartAddon)");
        else if (choice.isNone()) send(source, "§6§l[Oni] §f" + name(target) + "§7: §cSem chifres");
        else {
            HornVariant shape = HornVariant.parse(choice.modelId());
            HornVariant texture = HornVariant.parse(choice.textureId());
            send(source, "§6§l[Oni] §f" + name(target) + "§7: formato §f" + (shape == null ? choice.modelId() : shape.display())
                    + "§7, textura §f" + (texture == null ? choice.textureId() : texture.display()));
        }
        return 1;
    }

    /**
     * Returns 0, so the dispatcher counts the command as not successful even though a chat message
     * was sent.
     */
    private static int deny(CommandSource source, String message) {
        send(source, "§c§l[Oni] §c" + message);
        return 0;
    }

    private static void send(CommandSource source, String message) {
        source.func_197030_a(new StringTextComponent(message), false);
    }

    /**
     * Turns any failure of the player lookup into null, which lets callers treat a non-player
     * source (such as the server console) as a sender with no permission checks.
     */
    private static ServerPlayerEntity tryPlayer(CommandSource source) {
        try { return source.func_197035_h(); } catch (Throwable ignored) { return null; }
    }

    /**
     * This string is the key under which HornStore keeps choices, for both reads and writes.
     */
    private static String uuid(ServerPlayerEntity player) { return player.func_189512_bd(); }
    /**
     * Falls back to the same id string when the profile is missing or reading it throws, so
     * messages always have something to show.
     */
    private static String name(ServerPlayerEntity player) {
        try {
            GameProfile profile = player.func_146103_bH();
            return profile == null ? player.func_189512_bd() : profile.getName();
        } catch (Throwable ignored) { return player.func_189512_bd(); }
    }
}
