// Stand-in for Mine Mine no Mi's ModifyDevilFruitEvent: lets listeners add abilities to a fruit's list.
package xyz.pixelatedw.mineminenomi.api.events.ability;

import java.util.Arrays;

import net.minecraft.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

public class ModifyDevilFruitEvent extends EntityEvent {
    private final AkumaNoMiItem fruit;
    private AbilityCore<?>[] abilities;

    public ModifyDevilFruitEvent(LivingEntity entity, AkumaNoMiItem fruit, AbilityCore<?>[] abilities) {
        super(entity);
        this.fruit = fruit;
        this.abilities = abilities;
    }

    public AkumaNoMiItem getFruitItem() { return fruit; }

    public AbilityCore<?>[] getAbilities() { return abilities; }

    public void addAbilityCore(AbilityCore<?> core) {
        abilities = Arrays.copyOf(abilities, abilities.length + 1);
        abilities[abilities.length - 1] = core;
    }
}
