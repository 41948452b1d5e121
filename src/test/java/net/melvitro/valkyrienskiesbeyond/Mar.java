package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.melvitro.valkyrienskiesbeyond.navios.Registro;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Hand;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.loading.GameHost;

import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** Test helpers: a patch of sea per test, far from the others, and a crew's ship launched on it. */
final class Mar {
    private static final AtomicInteger NEXT = new AtomicInteger();

    /** The west edge of this patch of sea: 40x40 water, surface block at y 62. */
    final int x0;
    final int z0 = 0;

    Mar() {
        x0 = 3000 * NEXT.incrementAndGet();
        ServerWorld w = server().func_241755_D_();
        for (int x = x0; x < x0 + 40; x++)
            for (int z = z0; z < z0 + 40; z++)
                for (int y = 55; y <= 62; y++) w.set(x, y, z, "minecraft:water");
    }

    static MinecraftServer server() { return GameHost.start(); }

    static ServerWorld world() { return server().func_241755_D_(); }

    static NaviosData dados() { return NaviosData.get(server()); }

    /** A new player standing on the shore line of this sea (at x0+20, z0+10), facing south. */
    ServerPlayerEntity jogador(String name) {
        ServerPlayerEntity p = GameHost.join(name);
        p.func_70107_b(x0 + 20.5, 63, z0 + 10.5);
        p.field_70177_z = 0;
        return p;
    }

    /** The player uses an enchanted boat on the water ahead; then a second passes so its blocks are counted. */
    NaviosData.Navio lancar(ServerPlayerEntity p) {
        p.field_71071_by.func_70441_a(new ItemStack(Registro.BARCO_ENCANTADO));
        p.field_71071_by.field_70461_c = p.field_71071_by.field_70462_a.indexOf(p.field_71071_by.field_70462_a.stream()
                .filter(s -> s.func_77973_b() == Registro.BARCO_ENCANTADO).findFirst().get());
        Registro.BARCO_ENCANTADO.func_77659_a(p.field_70170_p, p, Hand.MAIN_HAND);
        GameHost.tick(20);
        NaviosData.Navio n = dados().daTripulacao(server(), p.func_110124_au());
        assertNotNull(n, "launched: " + GameHost.drain(p));
        return n;
    }

    static ShipData ship(long id) { return VSGameUtilsKt.getShipObjectWorld(world()).getQueryableShipData().getById(id); }

    static List<String> chat(ServerPlayerEntity p) { return GameHost.drain(p); }

    static String texto(ServerPlayerEntity p) { return String.join("\n", GameHost.drain(p)); }
}
