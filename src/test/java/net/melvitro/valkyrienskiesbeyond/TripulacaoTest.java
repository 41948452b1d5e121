/*
 * Checks the one-ship-per-crew rule through the ExtendedWorldData crew calls and the sake-cup
 * LivingEntityUseItemEvent.Start. Ships are launched from separate Mar instances so that a captain
 * and a newcomer can each own one. The tests then compare the Navio's tripulacao field, the
 * NaviosData lookups, the hull's blocks and the chat each player received. Where the crew already
 * has a ship, the first attempt, whether joinCrew or a sip, is refused with a warning, and the
 * second goes through.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.data.world.ExtendedWorldData;

import org.joml.primitives.AABBic;

/** One ship per crew: joining a crew, and the sake cup that confirms it. */
class TripulacaoTest {
    /**
     * An unregistered item carrying only the registry name mineminenomi:sake_cup, used to build
     * the cup stack.
     */
    private static final Item SAKE = new Item(new Item.Properties()).setRegistryName("mineminenomi", "sake_cup");

    /**
     * The crew has no ship, so joinCrew returns true at once. The newcomer's ship takes the crew
     * name, the captain is told, and daTripulacao for the captain's UUID returns that same Navio.
     */
    @Test
    void aShipOfANewMemberBecomesTheCrewShipWhenTheCrewHasNone() {
        Mar mar = new Mar();
        ServerPlayerEntity capitao = mar.jogador("CrewCapA");
        ServerPlayerEntity novo = mar.jogador("CrewNovoA");
        NaviosData.Navio n = mar.lancar(novo);
        ExtendedWorldData crews = ExtendedWorldData.get(Mar.world());
        Crew crew = crews.createCrew("SemNavio", capitao);
        assertTrue(crews.joinCrew(novo, crew));
        assertEquals("SemNavio", n.tripulacao);
        assertTrue(Mar.texto(capitao).contains("O navio de §fCrewNovoA§a agora é o navio da tripulação!"));
        assertSame(n, Mar.dados().daTripulacao(Mar.server(), capitao.func_110124_au()));
    }

    /**
     * The first joinCrew returns false with a warning and keeps the newcomer's ship in NaviosData.
     * The second returns true, removes the ship and leaves air at the minimum corner of the hull's
     * voxel box.
     */
    @Test
    void joiningACrewThatHasAShipMustBeConfirmedAndDiscardsTheOwnShip() {
        Mar mar = new Mar();
        Mar outro = new Mar();
        ServerPlayerEntity capitao = mar.jogador("CrewCapB");
        ServerPlayerEntity novo = outro.jogador("CrewNovoB");
        mar.lancar(capitao);
        NaviosData.Navio proprio = outro.lancar(novo);
        AABBic casco = Mar.ship(proprio.shipId).getShipVoxelAABB();
        ExtendedWorldData crews = ExtendedWorldData.get(Mar.world());
        Crew crew = crews.createCrew("ComNavio", capitao);
        Mar.texto(novo);
        assertFalse(crews.joinCrew(novo, crew));
        assertTrue(Mar.texto(novo).contains("Entrar descarta o seu"));
        assertNotNull(Mar.dados().get(proprio.shipId));
        assertTrue(crews.joinCrew(novo, crew));
        assertNull(Mar.dados().get(proprio.shipId));
        assertTrue(Mar.world().func_180495_p(new net.minecraft.util.math.BlockPos(casco.minX(), casco.minY(), casco.minZ())).func_196958_f(),
                "the discarded hull's blocks are gone");
        assertTrue(Mar.texto(novo).contains("Seu navio foi descartado"));
    }

    /**
     * The cup's leader tag holds the captain's UUID. EVENT_BUS.post returns true, meaning the
     * event was cancelled, on the first sip, which only warns. It returns false on the second,
     * which confirms.
     */
    @Test
    void theFirstSipOfTheSakeWarnsAndTheSecondConfirms() {
        Mar mar = new Mar();
        Mar outro = new Mar();
        ServerPlayerEntity capitao = mar.jogador("CrewCapC");
        ServerPlayerEntity novo = outro.jogador("CrewNovoC");
        mar.lancar(capitao);
        outro.lancar(novo);
        ExtendedWorldData.get(Mar.world()).createCrew("Sake", capitao);
        ItemStack copo = new ItemStack(SAKE);
        copo.func_196082_o().func_74778_a("leader", capitao.func_110124_au().toString());
        Mar.texto(novo);
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(novo, copo, 32)));
        assertTrue(Mar.texto(novo).contains("já tem um navio, e cada tripulação só pode ter um"));
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(novo, copo, 32)));
        assertTrue(Mar.texto(novo).contains("Confirmado"));
    }
}
