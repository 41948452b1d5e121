package minelio.ragnir;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.loading.GameHost;
import net.mrmagicalcart.cartaddon.init.CartAbilities;

class AwakenedHybridTest {
    @Test
    void builds() {
        GameHost.start();
        ServerPlayerEntity p = GameHost.join("HybridA");
        CartAbilities.RISU_RISU_NO_MI_MODEL_RAGNIR.eat(p);
        MidnightAwakenedRatatoskrHybridAbility.INSTANCE.createAbility();
    }
}
