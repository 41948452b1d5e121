// Stand-in for Curios' CuriosApi: each living entity's curio slots, one set of stacks per slot type registered by IMC (register_type).
package top.theillusivec4.curios.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.entity.LivingEntity;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.items.IItemHandlerModifiable;

public final class CuriosApi {
    private static final Helper HELPER = new Helper();

    private CuriosApi() {}

    public static Helper getCuriosHelper() { return HELPER; }

    public static final class Helper {
        private final Map<LivingEntity, Handler> handlers = Collections.synchronizedMap(new WeakHashMap<>());

        /**
         * Every living entity gets a handler here, made on its first call, whereas Curios gives an
         * empty LazyOptional to entities it has not given the curios capability, which by default
         * it gives only to players.
         */
        public LazyOptional<Handler> getCuriosHandler(LivingEntity entity) {
            return LazyOptional.of(handlers.computeIfAbsent(entity, e -> new Handler()));
        }
    }

    /** An entity's curios: the slot types asked for through IMC, each with its stacks. */
    public static final class Handler {
        private final Map<String, StacksHandler> slots = new HashMap<>();

        Handler() {
            InterModComms.getMessages("curios").filter(m -> m.getMethod().equals("register_type")).forEach(m -> {
                SlotTypeMessage type = (SlotTypeMessage) m.getMessageSupplier().get();
                slots.put(type.getIdentifier(), new StacksHandler(type.getSize()));
            });
        }

        public Optional<StacksHandler> getStacksHandler(String identifier) { return Optional.ofNullable(slots.get(identifier)); }
    }

    public static final class StacksHandler {
        private final Stacks stacks;

        StacksHandler(int size) { stacks = new Stacks(size); }

        public Stacks getStacks() { return stacks; }
    }

    public static final class Stacks implements IItemHandlerModifiable {
        private final ItemStack[] items;

        Stacks(int size) {
            items = new ItemStack[size];
            java.util.Arrays.fill(items, ItemStack.field_190927_a);
        }

        @Override
        public int getSlots() { return items.length; }

        @Override
        public ItemStack getStackInSlot(int slot) { return items[slot]; }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) { items[slot] = stack; }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return simulate ? items[slot].func_77946_l().func_77979_a(amount) : items[slot].func_77979_a(amount);
        }
    }
}
