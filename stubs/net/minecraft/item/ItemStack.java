// Stand-in for Minecraft's ItemStack: an item, a count and an NBT tag (display name in display.Name).
package net.minecraft.item;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.util.text.ITextComponent;

public class ItemStack {
    /** EMPTY */
    public static final ItemStack field_190927_a = new ItemStack(Items.field_190931_a, 0);

    private final Item item;
    private int count;
    private CompoundNBT tag;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    /** isEmpty */
    public boolean func_190926_b() { return this == field_190927_a || item == null || item == Items.field_190931_a || count <= 0; }

    /** getItem */
    public Item func_77973_b() { return func_190926_b() ? Items.field_190931_a : item; }

    /** getCount */
    public int func_190916_E() { return func_190926_b() ? 0 : count; }

    /** shrink */
    public void func_190918_g(int n) { count -= n; }

    /** splitStack */
    public ItemStack func_77979_a(int n) {
        int k = Math.min(n, func_190916_E());
        ItemStack out = func_77946_l();
        out.count = k;
        count -= k;
        return k == 0 ? field_190927_a : out;
    }

    /** hasTag */
    public boolean func_77942_o() { return tag != null; }

    /** getTag */
    public CompoundNBT func_77978_p() { return tag; }

    /** setTag */
    public void func_77982_d(CompoundNBT t) { tag = t; }

    /** getOrCreateTag */
    public CompoundNBT func_196082_o() {
        if (tag == null) tag = new CompoundNBT();
        return tag;
    }

    /** getOrCreateChildTag */
    public CompoundNBT func_190925_c(String key) {
        CompoundNBT t = func_196082_o();
        // Minecraft replaces a key that holds a non-compound; this stub keeps it, so the compound
        // returned is not stored.
        if (!t.func_74764_b(key)) t.func_218657_a(key, new CompoundNBT());
        return t.func_74775_l(key);
    }

    /** setDisplayName */
    public ItemStack func_200302_a(ITextComponent name) {
        // Minecraft removes the name when given null; this stub has no null case.
        func_190925_c("display").func_218657_a("Name", StringNBT.func_229705_a_(ITextComponent.Serializer.func_150696_a(name)));
        return this;
    }

    /** copy */
    public ItemStack func_77946_l() {
        if (func_190926_b()) return field_190927_a;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.copy();
        return c;
    }

    @Override
    public String toString() { return func_190916_E() + " " + func_77973_b(); }
}
