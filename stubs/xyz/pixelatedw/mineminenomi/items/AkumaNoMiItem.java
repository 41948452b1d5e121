// Stand-in for Mine Mine no Mi's AkumaNoMiItem: a devil fruit with its abilities; eat() is what eating it does.
package xyz.pixelatedw.mineminenomi.items;

import net.minecraft.entity.LivingEntity;
import net.minecraft.item.Item;
import net.minecraftforge.common.MinecraftForge;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityType;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.enums.FruitType;
import xyz.pixelatedw.mineminenomi.api.events.ability.ModifyDevilFruitEvent;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

public class AkumaNoMiItem extends Item {
    static {
        // Mine Mine no Mi's own fruits are in the item registry once fruit items exist.
        ModAbilities.registerFruits();
    }

    private final String name;
    private final FruitType type;
    private final AbilityCore<?>[] abilities;

    public AkumaNoMiItem(String name, int tier, FruitType type, AbilityCore<?>[] abilities) {
        super(new Item.Properties());
        this.name = name;
        this.type = type;
        this.abilities = abilities;
    }

    public String getName() { return name; }

    public AbilityCore<?>[] getAbilities() { return abilities; }

    /** Eating: the fruit is set, ModifyDevilFruitEvent shapes its ability list, and each unlocked ability goes on the bar (passives aside). */
    public void eat(LivingEntity entity) {
        DevilFruitCapability.get(entity).setDevilFruit(this);
        ModifyDevilFruitEvent event = new ModifyDevilFruitEvent(entity, this, abilities.clone());
        MinecraftForge.EVENT_BUS.post(event);
        IAbilityData data = AbilityDataCapability.get(entity);
        for (AbilityCore<?> core : event.getAbilities()) {
            if (!core.canUnlock(entity)) continue;
            IAbility ability = core.createAbility();
            (core.getType() == AbilityType.PASSIVE ? data.getPassiveAbilities() : data.getEquippedAbilities()).add(ability);
        }
    }
}
