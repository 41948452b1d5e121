/*
 * Exercises the mixins on Eureka and on the Valkyrien Skies pipelines against a running server.
 * Helpers register throwaway items by id, build shapeless recipe JSON and fill a 3x3 crafting
 * grid, so recipe tests can load recipes and match grids through the server's recipe manager.
 * Other tests launch a ship on a fresh patch of sea and check several behaviours. The helm block,
 * its entity and its menu must change nothing. Physics frames far from a teleport target are
 * dropped until a near one confirms it. The physics stage resets a body with an absurd velocity
 * and keeps frames pushed past a backlog. A throwing physics tick escapes the background task only
 * while resources are being deleted.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBic;
import org.junit.jupiter.api.Test;

import net.Zitoen.zitoenpiece.data.profession.data.ProfessionDataCapability;
import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;
import net.melvitro.valkyrienskiesbeyond.mixin.accessors.PhysShipAccessor;
import net.melvitro.valkyrienskiesbeyond.mixin.accessors.VSPhysicsPipelineStageAccessor;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.CraftResultInventory;
import net.minecraft.inventory.CraftingInventory;
import net.minecraft.inventory.container.WorkbenchContainer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.IRecipeType;
import net.minecraft.item.crafting.RecipeManager;
import net.minecraft.item.crafting.ShapelessRecipe;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.registries.ForgeRegistries;

import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.pipelines.VSGameFrame;
import org.valkyrienskies.core.pipelines.VSGamePipelineStage;
import org.valkyrienskies.core.pipelines.VSPhysicsFrame;
import org.valkyrienskies.core.pipelines.VSPhysicsPipelineBackgroundTask;
import org.valkyrienskies.core.pipelines.VSPhysicsPipelineStage;
import org.valkyrienskies.core.pipelines.VSPipeline;
import org.valkyrienskies.eureka.block.ShipHelmBlock;
import org.valkyrienskies.eureka.blockentity.ShipHelmBlockEntity;
import org.valkyrienskies.eureka.gui.shiphelm.ShipHelmScreenMenu;
import org.valkyrienskies.eureka.ship.EurekaShipControl;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.physics_api.PoseVel;
import org.valkyrienskies.physics_api.RigidBodyReference;

/** The mixins on Eureka (crafting, recipes, the helm) and on the physics pipeline. */
class MixinsEurekaTest {
    /**
     * Synchronized so two callers cannot both find the id missing and register it twice. A plain
     * item is registered only when the id is absent, and whatever the registry then holds is
     * returned, so an item that already exists is reused.
     */
    private static synchronized Item item(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        if (!ForgeRegistries.ITEMS.containsKey(rl)) ForgeRegistries.ITEMS.register(rl, new Item(new Item.Properties()));
        return ForgeRegistries.ITEMS.getValue(rl);
    }

    /**
     * Builds shapeless crafting JSON by hand. Each input becomes one {"item": id} ingredient, with
     * a comma before every one after the first, and the output goes in result. Every id passes
     * through item(), so each item is in the registry before the recipe is parsed. Example:
     * receita("a:x", "b:y") gives ingredients [{"item":"b:y"}] and result {"item":"a:x"}.
     */
    private static JsonElement receita(String saida, String... entradas) {
        StringBuilder s = new StringBuilder("{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[");
        for (int i = 0; i < entradas.length; i++) s.append(i > 0 ? "," : "").append("{\"item\":\"").append(item(entradas[i]).getRegistryName()).append("\"}");
        return new JsonParser().parse(s.append("],\"result\":{\"item\":\"").append(item(saida).getRegistryName()).append("\"}}").toString());
    }

    /**
     * Puts one of each item into the grid's first slots, in order, and leaves the rest of the nine
     * empty; the grid is built with no container behind it.
     */
    private static CraftingInventory grade(String... itens) {
        CraftingInventory g = new CraftingInventory(null, 3, 3);
        for (int i = 0; i < itens.length; i++) g.func_70299_a(i, new ItemStack(item(itens[i])));
        return g;
    }

    private static RecipeManager receitas() { return Mar.server().func_199529_aN(); }

    /**
     * Loads four recipes through the manager's load step, then checks which survive by matching
     * grids. The single-ingredient engine and balloon recipes must find no match, while dyeing a
     * balloon and the oak-plank helm still match.
     */
    @Test
    void loadingRecipesDropsTheCheapEngineAndBalloons() {
        Map<ResourceLocation, JsonElement> json = new HashMap<>();
        json.put(new ResourceLocation("vs_eureka:engine"), receita("vs_eureka:engine", "minecraft:iron_ingot"));
        json.put(new ResourceLocation("vs_eureka:balloon"), receita("vs_eureka:balloon", "minecraft:leather"));
        json.put(new ResourceLocation("vs_eureka:white_balloon"), receita("vs_eureka:white_balloon", "vs_eureka:balloon", "minecraft:white_dye"));
        json.put(new ResourceLocation("vs_eureka:oak_ship_helm"), receita("vs_eureka:oak_ship_helm", "minecraft:oak_planks"));
        // Feeds the map straight into the manager's load step, with no resource manager or
        // profiler.
        receitas().func_212853_a_(json, null, null);
        assertFalse(receitas().func_215371_a(IRecipeType.field_222149_a, grade("minecraft:iron_ingot"), Mar.world()).isPresent());
        assertFalse(receitas().func_215371_a(IRecipeType.field_222149_a, grade("minecraft:leather"), Mar.world()).isPresent());
        assertTrue(receitas().func_215371_a(IRecipeType.field_222149_a, grade("vs_eureka:balloon", "minecraft:white_dye"), Mar.world()).isPresent());
        assertTrue(receitas().func_215371_a(IRecipeType.field_222149_a, grade("minecraft:oak_planks"), Mar.world()).isPresent());
    }

    /**
     * Recipes are put into the manager by reflection after loading, so only the workbench's own
     * check can stop them. For a non-carpenter both the engine and the helm come out empty, and
     * the last packet sent is a slot update carrying an empty stack. Once the profession is set to
     * shipwright level 1, the helm recipe yields a helm.
     */
    @Test
    void theWorkbenchClearsTheEngineAndTheHelmForNonCarpenters() throws Exception {
        ServerPlayerEntity p = GameHost.join("MixBancada");
        IRecipe<?> motor = new ShapelessRecipe(new ResourceLocation("othermod:engine"), new ItemStack(item("vs_eureka:engine")),
                java.util.Collections.singletonList(new net.minecraft.item.crafting.Ingredient(new ItemStack(item("minecraft:gold_ingot")))));
        IRecipe<?> leme = new ShapelessRecipe(new ResourceLocation("othermod:helm"), new ItemStack(item("vs_eureka:oak_ship_helm")),
                java.util.Collections.singletonList(new net.minecraft.item.crafting.Ingredient(new ItemStack(item("minecraft:oak_log")))));
        // Recipes another mod puts in after the load, past the load filter.
        java.lang.reflect.Field f = RecipeManager.class.getDeclaredField("field_199522_d");
        f.setAccessible(true);
        // Replaces the manager's whole recipe map with just these two, keyed by id under the
        // crafting type; the shared server's manager keeps this map after the test.
        f.set(receitas(), ImmutableMap.of(IRecipeType.field_222149_a, ImmutableMap.of(motor.func_199560_c(), motor, leme.func_199560_c(), leme)));
        CraftResultInventory saida = new CraftResultInventory();
        WorkbenchContainer.func_217066_a(7, Mar.world(), p, grade("minecraft:gold_ingot"), saida);
        assertTrue(saida.func_70301_a(0).func_190926_b(), "the engine is never crafted");
        WorkbenchContainer.func_217066_a(7, Mar.world(), p, grade("minecraft:oak_log"), saida);
        assertTrue(saida.func_70301_a(0).func_190926_b());
        // The last packet sent to the player must be the slot update from the craft above, or the
        // cast fails.
        net.minecraft.network.play.server.SSetSlotPacket ultimo = (net.minecraft.network.play.server.SSetSlotPacket)
                p.field_71135_a.sent.get(p.field_71135_a.sent.size() - 1);
        assertTrue(ultimo.func_149174_e().func_190926_b(), "the client is told the slot is empty");
        ProfessionDataCapability.set(p, "shipwright", 1);
        WorkbenchContainer.func_217066_a(7, Mar.world(), p, grade("minecraft:oak_log"), saida);
        assertSame(item("vs_eureka:oak_ship_helm"), saida.func_70301_a(0).func_77973_b(), "a carpenter makes helms");
    }

    /**
     * A helm block and entity are placed one block above the ship's voxel box and registered in
     * its chunk. The test counts ship records and VS ships, then calls assemble, disassemble and
     * align, and checks that both counts, the ship object and the aligning flag are unchanged. The
     * menu's buttons do nothing, the entity offers no menu, and using the block opens nothing but
     * points to /navio menu in the status line.
     */
    @Test
    void theHelmNeitherAssemblesDisassemblesAlignsNorOpensAMenu() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("MixLeme");
        ShipData ship = Mar.ship(mar.lancar(p).shipId);
        EurekaShipControl controle = new EurekaShipControl(ship);
        ship.setAttachment(EurekaShipControl.class, controle);
        AABBic v = ship.getShipVoxelAABB();
        BlockPos pos = new BlockPos(v.minX(), v.maxY() + 1, v.minZ());
        Mar.world().set(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), "vs_eureka:oak_ship_helm");
        ShipHelmBlockEntity leme = new ShipHelmBlockEntity();
        leme.place(Mar.world(), pos);
        // Stores the entity under pos in a map held by the chunk at (x >> 4, z >> 4); e.g. x 3005
        // gives chunk x 187.
        Mar.world().func_212866_a_(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4).func_177434_r().put(pos, leme);
        int navios = Mar.dados().todos().size();
        int naviosVs = 0;
        for (ShipData s : VSGameUtilsKt.getShipObjectWorld(Mar.world()).getQueryableShipData()) naviosVs++;

        ShipHelmScreenMenu menu = new ShipHelmScreenMenu(1, leme);
        assertFalse(menu.func_75140_a(p, 0), "the buttons do nothing");
        assertFalse(menu.func_75145_c(p), "and the screen closes");
        leme.assemble();
        leme.disassemble();
        leme.align();
        int depois = 0;
        for (ShipData s : VSGameUtilsKt.getShipObjectWorld(Mar.world()).getQueryableShipData()) depois++;
        assertEquals(naviosVs, depois);
        assertSame(ship, Mar.ship(ship.getId()));
        assertFalse(controle.getAligning());
        assertEquals(navios, Mar.dados().todos().size());
        assertNull(leme.createMenu(1, p.field_71071_by, p));

        ShipHelmBlock bloco = new ShipHelmBlock("vs_eureka:oak_ship_helm");
        bloco.func_225533_a_(Mar.world().func_180495_p(pos), Mar.world(), pos, p, Hand.MAIN_HAND);
        assertSame(p.field_71069_bz, p.field_71070_bA, "no menu opened");
        assertTrue(p.statusMessages.get(p.statusMessages.size() - 1).contains("/navio menu"));
    }

    /**
     * After a teleport, a frame putting the ship 20 blocks from the target is ignored. A frame 1
     * block below the target is applied and counts as confirmation, and from then on the same far
     * frame is applied.
     */
    @Test
    void farPhysicsFramesAreDroppedUntilATeleportIsConfirmed() {
        Mar mar = new Mar();
        ShipData ship = Mar.ship(mar.lancar(mar.jogador("MixFiltro")).shipId);
        Vector3d alvo = new Vector3d(mar.x0 + 20.5, 66, 30.5);
        // Teleports to the target with identity rotation; the frames below are judged against this
        // target.
        PhysicsBridge.teleport(ship, alvo, new Quaterniond(), false, true);
        VSGamePipelineStage jogo = new VSGamePipelineStage();
        jogo.applyPhysicsFrame(quadro(ship, new Vector3d(alvo).add(0, 0, -20)), VSGameUtilsKt.getShipObjectWorld(Mar.world()).getQueryableShipData());
        assertEquals(alvo, ship.getShipTransform().getShipPositionInWorldCoordinates(), "an old frame from before the teleport");
        Vector3d perto = new Vector3d(alvo).add(0, -1, 0);
        jogo.applyPhysicsFrame(quadro(ship, perto), VSGameUtilsKt.getShipObjectWorld(Mar.world()).getQueryableShipData());
        assertEquals(perto, ship.getShipTransform().getShipPositionInWorldCoordinates());
        jogo.applyPhysicsFrame(quadro(ship, new Vector3d(alvo).add(0, 0, -20)), VSGameUtilsKt.getShipObjectWorld(Mar.world()).getQueryableShipData());
        assertEquals(new Vector3d(alvo).add(0, 0, -20), ship.getShipTransform().getShipPositionInWorldCoordinates(), "confirmed: frames pass again");
    }

    /**
     * A physics frame holding only this ship's pose: the given position, identity rotation and
     * zero velocities.
     */
    private static VSPhysicsFrame quadro(ShipData ship, Vector3dc pos) {
        VSPhysicsFrame f = new VSPhysicsFrame();
        f.poses.put(ship.getId(), new PoseVel(pos, new Quaterniond(), new Vector3d(), new Vector3d()));
        return f;
    }

    /**
     * A game frame carrying the ship and a pose at its current world position, with identity
     * rotation and zero velocities; after it is pushed, the later lookup by id expects the physics
     * stage to hold the ship.
     */
    private static VSGameFrame quadroJogo(ShipData ship) {
        VSGameFrame f = new VSGameFrame();
        f.ships.add(ship);
        f.setByGame.add(new PoseVel(ship.getShipTransform().getShipPositionInWorldCoordinates(), new Quaterniond(), new Vector3d(), new Vector3d()));
        return f;
    }

    /**
     * Two normal ticks run first, then the body's velocity is set to 5000 along x. The next tick
     * must return it within 1 block of its last good pose and with speed under 5. A second stage
     * with 100 empty frames queued must make the next push wait at least 5 ms, and the next tick
     * must still use that frame.
     */
    @Test
    void thePhysicsStageRestoresAbsurdPosesAndKeepsFramesInABacklog() {
        Mar mar = new Mar();
        ShipData ship = Mar.ship(mar.lancar(mar.jogador("MixFisica")).shipId);
        Vector3d g = new Vector3d(0, -10, 0);
        VSPhysicsPipelineStage fisica = new VSPhysicsPipelineStage();
        fisica.pushGameFrame(quadroJogo(ship));
        fisica.tickPhysics(g, 0.05, false);
        fisica.tickPhysics(g, 0.05, false);
        // Reaches the stage's physics ships through accessor interfaces; the casts go through
        // Object because the compiler cannot see that the mixins make these classes implement the
        // accessors.
        RigidBodyReference corpo = ((PhysShipAccessor) (Object) ((VSPhysicsPipelineStageAccessor) (Object) fisica).vsb$getPhysShips().get(ship.getId())).vsb$getRigidBodyReference();
        PoseVel boa = corpo.getPoseVel();
        // Keeps the good position and rotation but sets 5000 blocks/s on x; at 0.05 s per step
        // that alone would move the body 250 blocks.
        corpo.setPoseVel(new PoseVel(boa.getPos(), boa.getRot(), new Vector3d(5000, 0, 0), new Vector3d()));
        PoseVel depois = fisica.tickPhysics(g, 0.05, false).poses.get(ship.getId());
        assertTrue(depois.getVel().length() < 5, "restored at rest before the step: " + depois.getVel());
        assertTrue(depois.getPos().distance(boa.getPos()) < 1);

        VSPhysicsPipelineStage atrasada = new VSPhysicsPipelineStage();
        for (int i = 0; i < 100; i++) atrasada.pushGameFrame(new VSGameFrame());
        // Times only the push made past the 100-frame backlog.
        long t0 = System.nanoTime();
        atrasada.pushGameFrame(quadroJogo(ship));
        assertTrue(System.nanoTime() - t0 >= 5_000_000L, "the game waits a little for physics");
        assertTrue(atrasada.tickPhysics(g, 0.05, false).poses.containsKey(ship.getId()), "the frame past the backlog is kept");
    }

    @Test
    void aThrowingPhysicsTickDoesNotEndThePhysicsTask() {
        // A pipeline whose physics tick always throws, to see how the background task treats the
        // error.
        VSPipeline quebrado = new VSPipeline() {
            @Override
            public void tickPhysics(Vector3dc gravity, double timeStep) { throw new IllegalStateException("Krunch"); }
        };
        // With resources not being deleted the error must stay inside run(), or the test fails
        // here.
        new VSPhysicsPipelineBackgroundTask(quebrado).run();
        quebrado.setDeleteResources(true);
        assertThrows(IllegalStateException.class, () -> new VSPhysicsPipelineBackgroundTask(quebrado).run(), "shutting down: the error goes on");
    }
}
