package net.melvitro.valkyrienskiesbeyond.ship;

import java.util.Map;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.melvitro.valkyrienskiesbeyond.fix.DragReset;
import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.IClearable;
import net.minecraft.item.ItemStack;
import net.minecraft.tags.FluidTags;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.game.ships.MutableQueryableShipData;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipObjectServerWorld;
import org.valkyrienskies.core.game.ships.ShipTransform;
import org.valkyrienskies.mod.common.ShipSavedData;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Acesso aos navios do Valkyrien Skies: busca, guarda, chama e descarta navios.
 */
public final class ValkyrienShipAccess {

    // Os navios GUARDADOS vivem nessa grade, longe do mundo aberto.
    private static final double STORAGE_BASE_X = 20_000_000.0;
    private static final double STORAGE_BASE_Z = 20_000_000.0;
    private static final double STORAGE_Y = 100.0;
    private static final double STORAGE_SPACING = 500.0;

    // Distâncias (em blocos além da metade do navio) onde tentar posicionar o navio
    // chamado, da mais perto pra mais longe.
    private static final double[] DEPLOY_DISTANCES = {3.0, 5.0, 8.0, 12.0, 16.0, 24.0};

    // Checagem de bloqueio: se o volume a varrer passar disso, recusa o destino.
    private static final long MAX_SCAN_BLOCKS = 400_000;

    /** Último motivo de recusa de {@link #deployShip}. Vazio quando o último deu certo. */
    public static volatile String ultimoMotivo = "";

    private ValkyrienShipAccess() {
    }

    /** Dados salvos do VS (no armazenamento do overworld). */
    public static ShipSavedData getSavedData(ServerWorld level) {
        return level.func_73046_m().func_241755_D_().func_217481_x().func_215752_a(ShipSavedData.Companion::createEmpty, "vs_ship_data");
    }

    /** Mundo dos navios da dimensão. */
    public static ShipObjectServerWorld getShipWorld(ServerWorld level) {
        return VSGameUtilsKt.getShipObjectWorld(level);
    }

    /** Índice de navios da dimensão. */
    public static MutableQueryableShipData<ShipData> getShips(ServerWorld level) {
        return getShipWorld(level).getQueryableShipData();
    }

    /** "Dimension id" do VS dessa dimensão, pra casar com o {@link ShipData#getChunkClaimDimension()}. */
    public static String dimensionId(ServerWorld level) {
        return VSGameUtilsKt.getDimensionId(level);
    }

    /** true se o navio pertence a essa dimensão. */
    public static boolean sameDimension(ShipData ship, ServerWorld level) {
        String cd = ship.getChunkClaimDimension();
        // A ship with no claim dimension never matches.
        return cd != null && cd.equals(dimensionId(level));
    }

    /** Navio em que o jogador está (caixa em volta dos pés dele), ou null. */
    public static ShipData getShipPlayerIsOn(ServerPlayerEntity player) {
        ServerWorld level = player.func_71121_q();
        // This is a 0.6-wide box reaching 1.25 below the feet and 0.25 above. It catches a deck
        // under the player, and the first matching ship in this dimension wins.
        AABBd zona = new AABBd(
                player.func_226277_ct_() - 0.3, player.func_226278_cu_() - 1.25, player.func_226281_cx_() - 0.3,
                player.func_226277_ct_() + 0.3, player.func_226278_cu_() + 0.25, player.func_226281_cx_() + 0.3);
        for (ShipData ship : getShips(level).getShipDataIntersecting(zona)) {
            if (ship != null && sameDimension(ship, level)) {
                return ship;
            }
        }
        return null;
    }

    /** Navio pelo id, ou null. */
    public static ShipData getShipById(ServerWorld level, long id) {
        return getShips(level).getById(id);
    }

    /** Id numérico do navio. */
    public static long getShipId(ShipData ship) {
        return ship.getId();
    }

    /** PhysShip do navio, ou null. */
    public static PhysShip getPhysShip(ShipData ship) {
        return ship == null ? null : VSPhysicsAccess.getPhysShip(ship.getId());
    }

    /** true se o navio já tem um objeto vivo no mundo dos navios. */
    public static boolean isLoaded(ServerWorld level, ShipData ship) {
        Map<?, ?> ships = getShipWorld(level).getShipObjects();
        // A missing object map counts as not loaded.
        return ships != null && ships.containsKey(ship.getId());
    }

    /** Slot estável da grade pra esse navio guardado. */
    public static Vector3d storagePosition(long shipId) {
        // floorMod keeps both grid indices in 0..999 even for negative ids, so every slot lies
        // between the base and base + 499,500. Example: id 1,234,567 gives gx 567 and gz 234, so x
        // = 20,283,500 and z = 20,117,000. Ids that differ by a multiple of 1,000,000 map to the
        // same slot.
        long gx = Math.floorMod(shipId, 1000L);
        long gz = Math.floorMod(shipId / 1000L, 1000L);
        return new Vector3d(STORAGE_BASE_X + gx * STORAGE_SPACING, STORAGE_Y, STORAGE_BASE_Z + gz * STORAGE_SPACING);
    }

    /**
     * Guarda o navio pra fora do mundo (fluxo manual, pelo jogador).
     * true se o movimento foi feito, false se falhou.
     */
    public static boolean storeShip(ServerPlayerEntity player, ShipData ship) {
        if (player == null || ship == null) {
            return false;
        }
        try {
            ServerWorld level = player.func_71121_q();
            if (player.func_184218_aH()) {
                // Desmonta o jogador antes de mover o navio.
                player.func_184210_p();
            }
            // The ship's current AABB is read here, before the teleport changes its position.
            DragReset.limparAoRedor(level, ship.getId(), ship.getShipAABB());
            DragReset.limpar(player);
            PhysicsBridge.teleport(ship, storagePosition(ship.getId()), ship.getShipTransform().getShipCoordinatesToWorldCoordinatesRotation(), true, isLoaded(level, ship));
            player.func_213293_j(0, 0, 0); // sem momentum herdado
            player.field_70143_R = 0; // sem dano de queda acumulado
            BeyondLog.LOG.info("[Beyond] Navio " + ship.getId() + " guardado por " + player.func_146103_bH().getName());
            return true;
        } catch (Throwable t) {
            BeyondLog.LOG.error("[Beyond] Falha ao guardar o navio " + ship.getId(), t);
            return false;
        }
    }

    /**
     * Guarda o navio no slot de armazenamento sem envolver jogador (fluxo automático).
     *
     * @return true se o navio foi movido; false se falhou.
     */
    public static boolean storeShipAuto(ServerWorld level, ShipData ship, String reason) {
        if (level == null || ship == null) {
            return false;
        }
        try {
            DragReset.limparAoRedor(level, ship.getId(), ship.getShipAABB());
            PhysicsBridge.teleport(ship, storagePosition(ship.getId()), ship.getShipTransform().getShipCoordinatesToWorldCoordinatesRotation(), true, isLoaded(level, ship));
            BeyondLog.LOG.info("[Navios] Navio " + ship.getId() + " guardado automaticamente: " + reason);
            return true;
        } catch (Throwable t) {
            BeyondLog.LOG.error("[Navios] Falha ao guardar o navio " + ship.getId() + " (" + reason + ")", t);
            return false;
        }
    }

    /** Descarte total: apaga todo bloco do volume do navio, esvaziando containers antes.
     *  Retorna quantos blocos foram removidos, 0 sem caixa, -1 se nulo ou grande demais. */
    public static int destruirNavio(ServerWorld level, ShipData ship) {
        if (level == null || ship == null) {
            return -1;
        }
        AABBic aabb = ship.getShipVoxelAABB();
        if (aabb == null) {
            return 0;
        }
        // The cast to long comes before the multiplications so that large boxes cannot overflow
        // int. The +1 is needed because voxel bounds are inclusive, so bounds 0..9 on each axis
        // give 1000 blocks. A volume of zero or less (an inverted box) and anything above
        // 8,000,000 both return -1.
        long volume = (long) (aabb.maxX() - aabb.minX() + 1) * (aabb.maxY() - aabb.minY() + 1) * (aabb.maxZ() - aabb.minZ() + 1);
        // The 8,000,000 cap bounds how much this single call can erase.
        if (volume <= 0 || volume > 8_000_000) {
            return -1;
        }
        int apagados = 0;
        BlockPos.Mutable pos = new BlockPos.Mutable();
        BlockState vazio = Blocks.field_150350_a.func_176223_P();
        // The arithmetic shift gives the chunk index for negative coordinates too, so -1 >> 4 is
        // -1.
        for (int cx = aabb.minX() >> 4; cx <= aabb.maxX() >> 4; cx++) {
            for (int cz = aabb.minZ() >> 4; cz <= aabb.maxZ() >> 4; cz++) {
                level.func_212866_a_(cx, cz); // garante o chunk carregado antes de ler os blocos
                // This clamps the scan to the part of the box inside chunk cx. (cx << 4) | 15 is
                // the last block column of that chunk.
                int x0 = Math.max(aabb.minX(), cx << 4), x1 = Math.min(aabb.maxX(), (cx << 4) | 15);
                int z0 = Math.max(aabb.minZ(), cz << 4), z1 = Math.min(aabb.maxZ(), (cz << 4) | 15);
                for (int x = x0; x <= x1; x++) {
                    for (int z = z0; z <= z1; z++) {
                        for (int y = Math.min(aabb.maxY(), 255); y >= Math.max(aabb.minY(), 0); y--) {
                            pos.func_181079_c(x, y, z);
                            if (!level.func_180495_p(pos).func_196958_f()) {
                                // The container must be emptied before the block is replaced,
                                // because flags 50 do not drop items and the contents are gone
                                // afterwards.
                                esvaziar(level.func_175625_s(pos));
                                level.func_180501_a(pos, vazio, 50); // flags=50: avisa os clientes, sem atualizar vizinhos nem soltar itens
                                apagados++;
                            }
                        }
                    }
                }
            }
        }
        BeyondLog.LOG.info("[Navios] Navio " + ship.getId() + " descartado (" + apagados + " blocos removidos).");
        return apagados;
    }

    // Esvazia um container antes de apagar (sem soltar itens no chão): IClearable quando o TE implementa,
    // senão percorre o IItemHandler da capability do Forge.
    private static void esvaziar(TileEntity te) {
        if (te == null) {
            return;
        }
        try {
            if (te instanceof IClearable) {
                ((IClearable) te).func_174888_l();
                return;
            }
            te.getCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY, null).ifPresent(h -> {
                for (int s = 0; s < h.getSlots(); s++) {
                    if (h instanceof IItemHandlerModifiable) {
                        ((IItemHandlerModifiable) h).setStackInSlot(s, ItemStack.field_190927_a);
                    } else {
                        // The loop stops after 64 extractions, so a handler whose slot never
                        // reports empty cannot spin forever.
                        for (int i = 0; i < 64 && !h.getStackInSlot(s).func_190926_b(); i++) {
                            h.extractItem(s, Integer.MAX_VALUE, false);
                        }
                    }
                }
            });
        } catch (Throwable t) {
            BeyondLog.aviso("esvaziar", 30_000L, "[Navios] Nao consegui esvaziar " + te.getClass().getName() + ": " + t);
        }
    }

    /** Só o ângulo horizontal (yaw) da rotação, descartando inclinação e rolagem. */
    public static Quaterniond soYaw(Quaterniondc rot) {
        // A frente do navio (eixo +Z local) projetada no plano horizontal dá o rumo.
        Vector3d frente = new Vector3d(0, 0, 1);
        rot.transform(frente);
        // atan2(x, z) measures the turn about Y from +Z, so a forward of (1, 0, 0) gives π/2. A
        // forward pointing straight up gives atan2(0, 0) = 0.
        double yaw = Math.atan2(frente.x, frente.z);
        if (Double.isNaN(yaw)) {
            yaw = 0;
        }
        return new Quaterniond().rotateY(yaw);
    }

    /** Move um navio guardado pra água aberta na frente de quem chamou. false se não achou lugar ou falhou. */
    public static boolean deployShip(ServerPlayerEntity player, ShipData ship) {
        if (player == null || ship == null) {
            return false;
        }
        try {
            ServerWorld level = player.func_71121_q();
            // Only the yaw is kept so the ship arrives level. The same rotation is used for the
            // spot search and the teleport, so the checked box matches the placed one.
            Quaterniond rot = soYaw(ship.getShipTransform().getShipCoordinatesToWorldCoordinatesRotation());
            Vector3d anchor = findDeploymentPosition(player, ship, rot);
            if (anchor == null) {
                return false;
            }
            DragReset.limparAoRedor(level, ship.getId(), ship.getShipAABB());
            DragReset.limpar(player);
            PhysicsBridge.teleport(ship, anchor, rot, false, isLoaded(level, ship));
            BeyondLog.LOG.info("[Beyond] Navio " + ship.getId() + " chamado por " + player.func_146103_bH().getName()
                    + " em " + (long) anchor.x + ", " + (long) anchor.y + ", " + (long) anchor.z);
            return true;
        } catch (Throwable t) {
            BeyondLog.LOG.error("[Beyond] Falha ao chamar o navio " + ship.getId(), t);
            return false;
        }
    }

    /** Caixa mundial que o navio ocuparia se estivesse na ORIGEM com rotação `rot`. null sem caixa válida. */
    private static AABBd caixaNaOrigem(ShipData ship, Quaterniondc rot) {
        AABBic aabb = ship.getShipVoxelAABB();
        if (aabb == null) {
            return null;
        }
        ShipTransform t = ship.getShipTransform();
        ShipTransform naOrigem = new ShipTransform(
                new Vector3d(), t.getShipPositionInShipCoordinates(),
                new Quaterniond(rot), t.getShipCoordinatesToWorldCoordinatesScaling());
        // The +1 turns inclusive block indices into block-edge bounds. Because the position is
        // zero, the result is relative to the ship's position, which is what the anchor maths
        // relies on.
        return new AABBd(aabb.minX(), aabb.minY(), aabb.minZ(),
                        aabb.maxX() + 1, aabb.maxY() + 1, aabb.maxZ() + 1)
                .transform(naOrigem.getShipToWorldMatrix(), new AABBd());
    }

    private static boolean finito(AABBd bb) {
        for (double v : new double[]{bb.minX, bb.minY, bb.minZ, bb.maxX, bb.maxY, bb.maxZ}) {
            if (Double.isNaN(v) || Double.isInfinite(v)) {
                return false;
            }
        }
        return true;
    }

    /** Escolhe onde o navio vai aparecer: em água aberta na frente do jogador, longe de outros navios.
     *  null se não achou lugar; o motivo fica em {@link #ultimoMotivo}. */
    private static Vector3d findDeploymentPosition(ServerPlayerEntity player, ShipData ship, Quaterniondc rot) {
        ServerWorld level = player.func_71121_q();
        AABBd local = caixaNaOrigem(ship, rot);
        // Without a valid, finite box, none of the size and position maths below can be trusted.
        if (local == null || !local.isValid() || !finito(local)) {
            BeyondLog.LOG.warn("[Beyond] Navio " + ship.getId() + " sem caixa de blocos valida.");
            ultimoMotivo = "O navio não tem blocos válidos. Avise um administrador.";
            return null;
        }
        double w = local.maxX - local.minX, d = local.maxZ - local.minZ, h = local.maxY - local.minY;
        // Distância do centro à borda: metade da maior dimensão horizontal.
        double alcance = Math.max(w, d) / 2.0;
        double midX = (local.minX + local.maxX) * 0.5;
        double midZ = (local.minZ + local.maxZ) * 0.5;

        double yaw = Math.toRadians(player.field_70177_z);
        // These are the frontal direction components. A yaw of 0 gives (0, 1), which is +Z, and a
        // yaw of 90 gives (-1, 0), which is -X.
        double fx = -Math.sin(yaw), fz = Math.cos(yaw); // vetor frontal no mundo (Y ignorado)
        int startY = (int) Math.floor(player.func_226278_cu_());

        // Cada falha guarda um motivo pro jogador saber por que o navio não saiu.
        String motivo = "Não há mar aberto na sua frente. Olhe para a água funda e tente de novo.";
        for (double folga : DEPLOY_DISTANCES) {
            // The centre is placed half the larger horizontal size plus folga ahead, so the near
            // edge ends up about folga blocks from the player. Example: w 20 and d 8 put the first
            // candidate centre 13 blocks away.
            double reach = alcance + folga;
            double cx = player.func_226277_ct_() + fx * reach;
            double cz = player.func_226281_cx_() + fz * reach;
            double floorY = superficieDoMar(level, cx - w / 2, cz - d / 2, cx + w / 2, cz + d / 2, startY);
            // Math.floor(floorY) + h above 255 would push the top of the ship past the world
            // height.
            if (Double.isNaN(floorY) || Math.floor(floorY) + h > 255) {
                // A missing-water failure leaves motivo as it was. The reason reported is
                // therefore the one from the farthest distance that found water, or the default if
                // none did.
                continue; // sem água, ou navio alto demais pro topo do mundo
            }
            AABBd destAABB = new AABBd(cx - w / 2, Math.floor(floorY), cz - d / 2,
                    cx + w / 2, Math.floor(floorY) + h, cz + d / 2);
            // This cheaper check against other ships runs before the block scan.
            if (tocaOutroNavio(level, ship, destAABB)) {
                motivo = "Tem outro navio no caminho. Procure outro lugar no mar.";
                continue;
            }
            if (hasEnoughSpace(level, destAABB)) {
                ultimoMotivo = "";
                // This anchor moves the origin-relative box so its centre lands on (cx, cz) and
                // its bottom sits on the water surface. Example: with local.minY -2 and floorY 63,
                // the anchor y is 65.
                return new Vector3d(cx - midX, Math.floor(floorY) - local.minY, cz - midZ);
            }
            motivo = "Algo bloqueia o espaço do navio (rocha, doca, fundo raso). Procure mar aberto.";
        }
        ultimoMotivo = motivo;
        return null;
    }

    /** Altura da superfície da água (maior entre os pontos amostrados) sob a área. NaN se algum ponto
     *  não tem água com ao menos 3 blocos de profundidade ou está num chunk não carregado. */
    private static double superficieDoMar(ServerWorld level, double minX, double minZ, double maxX, double maxZ, int startY) {
        // The step is at least 1 and otherwise a sixth of the span, so each axis gets at most
        // about 7 samples however large the ship is. Example: a span of 30 samples at offsets 0.5,
        // 5.5 … 25.5.
        double passoX = Math.max(1, (maxX - minX) / 6.0), passoZ = Math.max(1, (maxZ - minZ) / 6.0);
        double water = Double.NaN;
        BlockPos.Mutable pos = new BlockPos.Mutable();
        // The 0.001 tolerance absorbs floating-point drift from the repeated additions, so the
        // last sample at the far edge is not skipped.
        for (double x = minX + 0.5; x <= maxX + 0.001; x += passoX) {
            for (double z = minZ + 0.5; z <= maxZ + 0.001; z += passoZ) {
                // The sample is clamped to half a block inside the far edge so it never reads the
                // column just outside the area.
                int bx = (int) Math.floor(Math.min(x, maxX - 0.5)), bz = (int) Math.floor(Math.min(z, maxZ - 0.5));
                if (level.func_72863_F().func_225313_a(bx >> 4, bz >> 4) == null) {
                    return Double.NaN; // chunk não carregado
                }
                // Desce a partir de um pouco acima do jogador até o primeiro bloco não-ar; precisa ser água.
                int topo = Math.min(255, startY + 6), agua = Integer.MIN_VALUE;
                // The scan looks only from 6 above to 30 below the player's feet, and never below
                // y = 1. The first non-air block found must be water, otherwise this column fails.
                for (int y = topo; y >= Math.max(1, startY - 30); y--) {
                    pos.func_181079_c(bx, y, bz);
                    BlockState bs = level.func_180495_p(pos);
                    if (bs.func_196958_f()) {
                        continue;
                    }
                    if (bs.func_204520_s().func_206884_a(FluidTags.field_206959_a)) {
                        agua = y;
                    }
                    break;
                }
                if (agua == Integer.MIN_VALUE) {
                    return Double.NaN;
                }
                // Exige mais 2 blocos de água abaixo da superfície.
                for (int d = 1; d <= 2; d++) {
                    pos.func_181079_c(bx, agua - d, bz);
                    if (!level.func_204610_c(pos).func_206884_a(FluidTags.field_206959_a)) {
                        return Double.NaN;
                    }
                }
                // The surface is the top face of the highest water block. The maximum over all
                // samples is kept, so the ship is placed at the highest surface seen.
                double surf = agua + 1.0;
                if (Double.isNaN(water) || surf > water) {
                    water = surf;
                }
            }
        }
        return water;
    }

    /** true se o destino (com 2 de margem) encosta na caixa de outro navio da mesma dimensão. */
    private static boolean tocaOutroNavio(ServerWorld level, ShipData me, AABBd dest) {
        try {
            AABBd zona = new AABBd(dest.minX - 2, dest.minY - 2, dest.minZ - 2,
                    dest.maxX + 2, dest.maxY + 2, dest.maxZ + 2);
            String dim = dimensionId(level);
            for (ShipData other : getShips(level)) {
                // A null dimension id disables the dimension filter, and every other ship is then
                // checked.
                if (other.getId() == me.getId() || (dim != null && !dim.equals(other.getChunkClaimDimension()))) {
                    continue;
                }
                AABBic a = other.getShipVoxelAABB();
                if (a == null) {
                    continue;
                }
                AABBd bbOther = new AABBd(a.minX(), a.minY(), a.minZ(), a.maxX() + 1, a.maxY() + 1, a.maxZ() + 1)
                        .transform(other.getShipTransform().getShipToWorldMatrix(), new AABBd());
                // A box with NaN or infinite bounds is ignored rather than treated as blocking.
                if (finito(bbOther) && bbOther.intersectsAABB(zona)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            // Em caso de erro, não bloqueia o deploy.
            BeyondLog.aviso("tocaNavio", 30_000L, "[Beyond] Falha checando navios no caminho: " + t);
        }
        return false;
    }

    /** Testa se o volume (com 1 bloco de margem nos lados e em cima) está livre de blocos sólidos secos.
     *  Água e ar não bloqueiam. false também se algum chunk não está carregado ou o volume é grande demais. */
    private static boolean hasEnoughSpace(ServerWorld level, AABBdc world) {
        int xMin = (int) Math.floor(world.minX()) - 1, xMax = (int) Math.ceil(world.maxX()) + 1;
        // The sides and top get a 1-block margin but the bottom does not, because the ship's lower
        // face rests on the water surface. Y is clamped to 0..255.
        int yMin = Math.max(0, (int) Math.floor(world.minY())), yMax = Math.min(255, (int) Math.ceil(world.maxY()) + 1);
        int zMin = (int) Math.floor(world.minZ()) - 1, zMax = (int) Math.ceil(world.maxZ()) + 1;
        long verificados = (long) (xMax - xMin + 1) * (yMax - yMin + 1) * (zMax - zMin + 1);
        // The size limit is applied before any chunk or block is read.
        if (verificados > MAX_SCAN_BLOCKS) {
            BeyondLog.LOG.warn("[Beyond] Navio grande demais pra checar espaco (" + verificados + " blocos).");
            return false;
        }
        // All chunks are checked first, so a partly loaded area is refused before any block scan
        // begins.
        for (int cx = xMin >> 4; cx <= xMax >> 4; cx++) {
            for (int cz = zMin >> 4; cz <= zMax >> 4; cz++) {
                if (level.func_72863_F().func_225313_a(cx, cz) == null) {
                    return false; // chunk não carregado
                }
            }
        }
        BlockPos.Mutable pos = new BlockPos.Mutable();
        for (int y = yMin; y <= yMax; y++) {
            for (int x = xMin; x <= xMax; x++) {
                for (int z = zMin; z <= zMax; z++) {
                    pos.func_181079_c(x, y, z);
                    BlockState bs = level.func_180495_p(pos);
                    // Bloqueia só bloco não-ar, sem fluido e com forma de colisão.
                    if (!bs.func_196958_f() && bs.func_204520_s().func_206888_e()
                            && !bs.func_196952_d(level, pos).func_197766_b()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
