package net.melvitro.valkyrienskiesbeyond.navios;

import java.util.UUID;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import org.joml.primitives.AABBd;
import org.valkyrienskies.core.game.ChunkAllocator;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * O Barco Encantado: usado na agua, vira o navio da tripulacao de quem usou. O casco inicial e
 * um fundo de 3x5 tabuas com a borda de um bloco, com o comprimento na direcao em que o
 * jogador olha.
 */
public final class BarcoEncantadoItem extends Item {

    /** Metade da largura e do comprimento do casco inicial. */
    private static final int MEIA_LARGURA = 1, MEIO_COMPRIMENTO = 2;

    public BarcoEncantadoItem(Item.Properties propriedades) {
        super(propriedades);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World mundo, PlayerEntity jogador, Hand mao) {
        ItemStack stack = jogador.func_184586_b(mao);
        if (mundo.field_72995_K || !(jogador instanceof ServerPlayerEntity)) return ActionResult.func_226250_c_(stack);
        ServerPlayerEntity sp = (ServerPlayerEntity) jogador;
        MinecraftServer server = sp.func_184102_h();
        UUID id = sp.func_110124_au();
        if (NaviosData.get(server).daTripulacao(server, id) != null) {
            msg(sp, "§cSua tripulação já tem um navio. Use §f/navio chamar§c.");
            return ActionResult.func_226251_d_(stack);
        }
        UUID capitao = Integracoes.capitao(server, id);
        if (NaviosConfig.somenteCapitaoLanca && capitao != null && !capitao.equals(id)) {
            msg(sp, "§cSó o capitão da tripulação pode lançar o Barco Encantado.");
            return ActionResult.func_226251_d_(stack);
        }
        Direction frente = sp.func_174811_aO();
        BlockPos pos = superficie(sp.func_71121_q(), new BlockPos(sp.func_226277_ct_(), sp.func_226278_cu_(), sp.func_226281_cx_())
                .func_177982_a(frente.dx * (MEIO_COMPRIMENTO + 2), 0, frente.dz * (MEIO_COMPRIMENTO + 2)));
        String erro = verificarLocal(sp.func_71121_q(), pos, frente);
        if (erro != null) {
            msg(sp, erro);
            return ActionResult.func_226251_d_(stack);
        }
        ShipData ship = construir(sp.func_71121_q(), pos, frente);
        registrar(sp.func_71121_q(), ship, id, sp.func_146103_bH().getName());
        stack.func_190918_g(1);
        msg(sp, "§aO Barco Encantado virou o navio da sua tripulação! §7Use §f/navio menu§7.");
        return ActionResult.func_226248_a_(stack);
    }

    /** O bloco de agua mais alto da coluna, de um bloco acima ate seis abaixo; sem agua, o proprio. */
    private static BlockPos superficie(ServerWorld mundo, BlockPos pes) {
        for (int dy = 1; dy >= -6; dy--) {
            BlockPos p = pes.func_177982_a(0, dy, 0);
            if (mundo.func_204610_c(p).func_206884_a(FluidTags.field_206959_a)) return p;
        }
        return pes;
    }

    /** Os blocos do casco, relativos ao centro do fundo, na direcao dada. */
    private static int[][] casco(Direction frente) {
        boolean aoLongoDeX = frente == Direction.EAST || frente == Direction.WEST;
        int lx = aoLongoDeX ? MEIO_COMPRIMENTO : MEIA_LARGURA, lz = aoLongoDeX ? MEIA_LARGURA : MEIO_COMPRIMENTO;
        java.util.List<int[]> blocos = new java.util.ArrayList<>();
        for (int x = -lx; x <= lx; x++) {
            for (int z = -lz; z <= lz; z++) {
                blocos.add(new int[]{x, 0, z});
                if (Math.abs(x) == lx || Math.abs(z) == lz) blocos.add(new int[]{x, 1, z});
            }
        }
        return blocos.toArray(new int[0][]);
    }

    /**
     * Por que o navio nao pode ser lancado com o fundo sobre a agua em pos (o bloco de agua da
     * superficie), ou null se pode: precisa de agua com 2 blocos de fundo sob todo o casco, espaco
     * livre acima e nenhum outro navio perto.
     */
    public static String verificarLocal(ServerWorld mundo, BlockPos pos, Direction frente) {
        if (ChunkAllocator.isChunkInShipyard(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4)) {
            return "§cNão dá para lançar um navio aqui.";
        }
        for (int[] b : casco(frente)) {
            if (b[1] != 0) continue;
            BlockPos p = pos.func_177982_a(b[0], 0, b[2]);
            for (int d = 0; d <= 1; d++) {
                if (!mundo.func_204610_c(p.func_177982_a(0, -d, 0)).func_206884_a(FluidTags.field_206959_a)) {
                    return "§cO Barco Encantado precisa de água aberta e funda (2 blocos) embaixo de todo o casco.";
                }
            }
            for (int d = 1; d <= 3; d++) {
                if (!mundo.func_180495_p(p.func_177982_a(0, d, 0)).func_196958_f()) {
                    return "§cAlgo bloqueia o espaço acima da água.";
                }
            }
        }
        AABBd perto = new AABBd(pos.func_177958_n() - 8, pos.func_177956_o() - 4, pos.func_177952_p() - 8,
                pos.func_177958_n() + 9, pos.func_177956_o() + 8, pos.func_177952_p() + 9);
        if (!VSGameUtilsKt.getShipObjectWorld(mundo).getQueryableShipData().getShipDataIntersecting(perto).isEmpty()) {
            return "§cTem outro navio perto demais.";
        }
        return null;
    }

    /** Cria o navio no mundo de navios do VS com o fundo logo acima da agua em pos, e poe o casco inicial. */
    public static ShipData construir(ServerWorld mundo, BlockPos pos, Direction frente) {
        ShipData ship = VSGameUtilsKt.getShipObjectWorld(mundo).createNewShipAtBlock(
                pos.func_177984_a(), true, 1.0, VSGameUtilsKt.getDimensionId(mundo));
        BlockPos centro = new BlockPos(ship.getShipTransform().getShipPositionInShipCoordinates().x(),
                ship.getShipTransform().getShipPositionInShipCoordinates().y(),
                ship.getShipTransform().getShipPositionInShipCoordinates().z());
        BlockState tabua = Blocks.field_196662_n.func_176223_P();
        for (int[] b : casco(frente)) {
            mundo.func_180501_a(centro.func_177982_a(b[0], b[1], b[2]), tabua, 3);
        }
        BeyondLog.LOG.info("[Navios] Navio " + ship.getId() + " construido em " + pos.func_177958_n() + " "
                + pos.func_177956_o() + " " + pos.func_177952_p() + ".");
        return ship;
    }

    /** Registra o navio em NaviosData para o dono, com a contagem de blocos pendente. */
    public static void registrar(ServerWorld mundo, ShipData ship, UUID dono, String nomeDono) {
        MinecraftServer server = mundo.func_73046_m();
        NaviosData dados = NaviosData.get(server);
        NaviosData.Navio navio = dados.criar(ship.getId(), dono, nomeDono, NaviosServidor.agora(server));
        navio.contagemPendente = true;
        dados.sujo();
    }

    private static void msg(ServerPlayerEntity jogador, String texto) {
        jogador.func_145747_a(new StringTextComponent(texto), jogador.func_110124_au());
    }
}
