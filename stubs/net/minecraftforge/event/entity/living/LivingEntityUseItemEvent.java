// Stand-in for Forge's LivingEntityUseItemEvent: an entity starts using (drinking, eating) an item; Start can be cancelled.
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.LivingEntity;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingEntityUseItemEvent extends EntityEvent {
    private final LivingEntity living;
    private final ItemStack item;
    private int duration;

    protected LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, int duration) {
        super(entity);
        this.living = entity;
        this.item = item;
        this.duration = duration;
    }

    public LivingEntity getEntityLiving() { return living; }

    public ItemStack getItem() { return item; }

    /**
     * No setDuration here; in Forge a listener can change the duration.
     */
    public int getDuration() { return duration; }

    @Cancelable
    public static class Start extends LivingEntityUseItemEvent {
        public Start(LivingEntity entity, ItemStack item, int duration) { super(entity, item, duration); }
    }
}
