/*
 * Tests the compat hooks that run around a partial Zoan morph render and around accessory layers.
 * beforeHybridRender and afterHybridRender are called as a pair with the same renderer, player and
 * stack. While the player hides race features, before leaves only the whitelisted accessory layer
 * in the list. after puts the race layers back, adds no duplicates, brings the matrix stack depth
 * down, and lets PlayerRenderHandler record pre then post. HybridAccessoryHooks brackets a layer
 * pass with begin and end: begin copies the hybrid head's rotation onto the player model, and end
 * restores it.
 */
package minelio.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;
import com.mojang.brigadier.CommandDispatcher;

import lain.mods.cos.impl.client.PlayerRenderHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.PlayerRenderer;
import net.minecraft.client.renderer.entity.layers.BipedArmorLayer;
import net.minecraft.client.renderer.entity.model.BipedModel;
import net.minecraft.client.renderer.model.ModelRenderer;
import net.minecraft.command.CommandSource;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.loading.GameHost;
import net.mrmagicalcart.cartaddon.renderers.layers.OniFeaturesLayer;
import top.theillusivec4.curios.client.render.CuriosLayer;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.api.morph.MorphModel;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;
import xyz.pixelatedw.mineminenomi.renderers.layers.MinkFeaturesLayer;
import xyz.pixelatedw.mineminenomi.renderers.morphs.ZoanMorphRenderer;

class HybridRenderTest {
    /** A fruit's hybrid form: a head and a wing on the model. */
    public static class HybridModel extends MorphModel<LivingEntity> {
        /**
         * head is the part whose rotation the accessory hooks copy, set to 0.7 in the pose test.
         */
        public final ModelRenderer head = new ModelRenderer();
        public final ModelRenderer left_wing = new ModelRenderer();
        public float ageSeen;

        public HybridModel() { super(0F, false); }

        /**
         * Setup only stores ageInTicks, so a test can see which age was passed in. Rendering draws
         * nothing.
         */
        @Override
        public void func_225597_a_(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { ageSeen = ageInTicks; }

        @Override
        public void func_225598_a_(MatrixStack stack, IVertexBuilder buffer, int light, int overlay, float red, float green, float blue, float alpha) {}
    }

    public static class HybridMorph extends MorphInfo {
        /**
         * A single model instance per morph, so the pose test can set its head rotation and the
         * renderer sees the same object. partial decides whether the hooks treat the morph as a
         * hybrid, and preRenderCallback logs each layer it receives.
         */
        final HybridModel model = new HybridModel();
        final boolean partial;
        public final List<Object> preRendered = new ArrayList<>();

        HybridMorph(boolean partial) { this.partial = partial; }

        @Override public String getForm() { return "hybrid"; }
        @Override public String getDisplayName() { return "Hybrid"; }
        @Override public AkumaNoMiItem getDevilFruit() { return null; }
        @Override public boolean isPartial() { return partial; }
        @Override public HybridModel getModel() { return model; }
        @Override public net.minecraft.util.ResourceLocation getTexture() { return new net.minecraft.util.ResourceLocation("test", "hybrid.png"); }

        public void preRenderCallback(Object layer, Object model, float partialTicks) { preRendered.add(layer); }
    }

    static class Renderer extends ZoanMorphRenderer {
        /**
         * Built on the game's render manager. layers() exposes the inherited layer list so the
         * tests can add to it and inspect it directly.
         */
        Renderer(MorphInfo info) { super(Minecraft.func_71410_x().func_175598_ae(), info); }

        List<Object> layers() { return field_177097_h; }
    }

    /**
     * Every texture request gets a new BufferBuilder, and nothing drawn into it is inspected.
     */
    static final IRenderTypeBuffer BUFFERS = texture -> new BufferBuilder();

    /**
     * Runs the race command's ocultar sub-command as the joined player on a private dispatcher, so
     * that player counts as hiding race features.
     */
    static ServerPlayerEntity hidden(String name) throws Exception {
        ServerPlayerEntity p = GameHost.join(name);
        CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();
        CompatHooks.registerRaceCommandsDirect(dispatcher);
        dispatcher.execute("caracderaca ocultar", CommandSource.of(p));
        return p;
    }

    /**
     * The layers' classes in order, so lists compare without depending on the layer instances.
     */
    private static List<Class<?>> classes(List<Object> layers) {
        List<Class<?>> out = new ArrayList<>();
        for (Object l : layers) out.add(l.getClass());
        return out;
    }

    @Test
    void hybridRenderAddsWhitelistedLayersHidesRaceLayersAndRepairsTheMatrix() throws Exception {
        ServerPlayerEntity p = hidden("HybridHidden");
        Renderer renderer = new Renderer(new HybridMorph(true));
        // The renderer starts with only an OniFeaturesLayer. handled is read first so that only
        // the entries added by this test are compared.
        renderer.layers().add(new OniFeaturesLayer(renderer, false));
        MatrixStack stack = new MatrixStack();
        int handled = PlayerRenderHandler.INSTANCE.handled.size();

        CompatHooks.beforeHybridRender(renderer, p, 0F, stack, BUFFERS, 15);
        assertEquals(java.util.Arrays.asList(CuriosLayer.class), classes(renderer.layers()));
        // Three pushes are left open between the hooks, and afterHybridRender brings the stack
        // back to depth 2.
        stack.func_227860_a_();
        stack.func_227860_a_();
        stack.func_227860_a_();
        CompatHooks.afterHybridRender(renderer, p, 0F, stack, BUFFERS, 15);
        assertEquals(java.util.Arrays.asList(OniFeaturesLayer.class, CuriosLayer.class, MinkFeaturesLayer.class), classes(renderer.layers()));
        assertEquals(2, stack.depth());
        assertEquals(java.util.Arrays.asList("pre", "post"), PlayerRenderHandler.INSTANCE.handled.subList(handled, handled + 2));

        // Layers are added once; a visible player keeps the race layers.
        ServerPlayerEntity shown = GameHost.join("HybridShown");
        // For a visible player, before keeps all three layers and adds no copies.
        CompatHooks.beforeHybridRender(renderer, shown, 0F, stack, BUFFERS, 15);
        assertEquals(3, renderer.layers().size());
        CompatHooks.afterHybridRender(renderer, shown, 0F, stack, BUFFERS, 15);

        // A full (non-partial) morph renderer is left alone.
        Renderer full = new Renderer(new HybridMorph(false));
        // A non-partial renderer gets no layers at all.
        CompatHooks.beforeHybridRender(full, p, 0F, stack, BUFFERS, 15);
        assertTrue(full.layers().isEmpty());
    }

    @Test
    void accessoriesFollowTheHybridPose() {
        ServerPlayerEntity p = GameHost.join("HybridPose");
        HybridMorph morph = new HybridMorph(true);
        HybridModel hybrid = morph.model;
        Renderer posed = new Renderer(morph);
        // The hybrid head is set to 0.7 and the player model's head to 0.1, so copying and
        // restoring can be told apart.
        hybrid.head.field_78796_g = 0.7F;
        BipedModel playerModel = ((PlayerRenderer) Minecraft.func_71410_x().func_175598_ae().func_78713_a(p)).func_217764_d();
        playerModel.field_78116_c.field_78796_g = 0.1F;

        // begin puts an armor layer first and copies 0.7 onto the player model's head.
        // followHeadRotations copies it to each given curio part, and end restores 0.1.
        HybridAccessoryHooks.beginHybridLayers(posed, p);
        assertTrue(posed.layers().get(0) instanceof BipedArmorLayer);
        assertEquals(0.7F, playerModel.field_78116_c.field_78796_g);
        ModelRenderer curio = new ModelRenderer();
        HybridAccessoryHooks.followHeadRotations(p, new ModelRenderer[] {curio});
        assertEquals(0.7F, curio.field_78796_g);
        HybridAccessoryHooks.endHybridLayers(posed, p);
        assertEquals(0.1F, playerModel.field_78116_c.field_78796_g);

        // Outside a hybrid pass the body follows the player's own model.
        BipedModel worn = new BipedModel(0.5F);
        // Outside a pass, followBodyRotations copies from the player's own model, giving 0.1.
        HybridAccessoryHooks.followBodyRotations(p, new BipedModel[] {worn});
        assertEquals(0.1F, worn.field_78116_c.field_78796_g);

        // A second begin and end pair leaves one layer, so the armor layer is added only once and
        // end keeps it.
        HybridAccessoryHooks.beginHybridLayers(posed, p);
        HybridAccessoryHooks.endHybridLayers(posed, p);
        assertEquals(1, posed.layers().size());
    }
}
