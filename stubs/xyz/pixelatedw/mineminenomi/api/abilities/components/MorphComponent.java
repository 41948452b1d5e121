// Stand-in for Mine Mine no Mi's MorphComponent: puts its user into a morph (current morph and zoan point) and back out.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit;

public class MorphComponent extends AbilityComponent {
    private final IAbility ability;

    public MorphComponent(IAbility ability) { this.ability = ability; }

    public void startMorphing(LivingEntity entity, MorphInfo morph) {
        IDevilFruit props = DevilFruitCapability.get(entity);
        props.setCurrentMorph(morph);
        props.setZoanPoint(morph.getForm());
        morphed = true;
    }

    public void stopMorphing(LivingEntity entity) {
        IDevilFruit props = DevilFruitCapability.get(entity);
        props.setCurrentMorph(null);
        props.setZoanPoint("");
        morphed = false;
    }

    @Override
    public IAbility getAbility() { return ability; }

    private boolean morphed;

    public boolean isMorphed() { return morphed; }
}
