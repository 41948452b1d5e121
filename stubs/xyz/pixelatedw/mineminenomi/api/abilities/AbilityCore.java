// Stand-in for Mine Mine no Mi's AbilityCore: an ability's definition (name, id, icon, unlock check) that makes its instances.
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import xyz.pixelatedw.mineminenomi.api.damagesource.SourceElement;
import xyz.pixelatedw.mineminenomi.api.damagesource.SourceHakiNature;

public class AbilityCore<A extends IAbility> extends net.minecraftforge.registries.ForgeRegistryEntry<AbilityCore<?>> {
    public interface IFactory<A extends IAbility> {
        A createAbility(AbilityCore<A> core);
    }

    private final String name;
    private final String id;
    /** The translation key of the name; "" shows the name as it is. */
    private String i18nId;
    private final AbilityType type;
    private final IFactory<A> factory;
    private ResourceLocation icon;
    private Predicate<LivingEntity> unlockCheck = entity -> true;

    private AbilityCore(Builder<A> b) {
        this.name = b.name;
        this.id = b.id;
        this.i18nId = "ability.mineminenomi." + b.id;
        this.type = b.type;
        this.factory = b.factory;
        this.icon = b.icon;
        if (b.unlockCheck != null) this.unlockCheck = b.unlockCheck;
    }

    public A createAbility() { return factory.createAbility(this); }

    public String getName() { return name; }

    public String getId() { return id; }

    public AbilityType getType() { return type; }

    public ResourceLocation getIcon() { return icon; }

    public boolean canUnlock(LivingEntity entity) { return unlockCheck.test(entity); }

    public static class Builder<A extends IAbility> {
        private final String name;
        private final String id;
        private final AbilityType type;
        private final IFactory<A> factory;
        private ResourceLocation icon;
        private Predicate<LivingEntity> unlockCheck;
        private final List<ITextComponent> description = new ArrayList<>();
        private final List<AbilityDescriptionLine> advancedDescription = new ArrayList<>();
        private SourceElement element;
        private SourceHakiNature hakiNature;

        /** The id is the name in lower case with underscores. */
        public Builder(String name, AbilityCategory category, IFactory<A> factory) {
            this(name, name.toLowerCase().replace(' ', '_'), category, AbilityType.ACTION, factory);
        }

        /**
         * The category argument is ignored in this stub, so a core built here keeps no category,
         * unlike the mod's AbilityCore, which stores the category it is given and reports it.
         */
        public Builder(String name, String id, AbilityCategory category, AbilityType type, IFactory<A> factory) {
            this.name = name;
            this.id = id;
            this.type = type;
            this.factory = factory;
        }

        public Builder<A> setIcon(ResourceLocation icon) {
            this.icon = icon;
            return this;
        }

        public Builder<A> setUnlockCheck(Predicate<LivingEntity> check) {
            this.unlockCheck = check;
            return this;
        }

        public Builder<A> addDescriptionLine(ITextComponent... lines) {
            description.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder<A> addDescriptionLine(String key) {
            description.add(new TranslationTextComponent(key));
            return this;
        }

        public Builder<A> addAdvancedDescriptionLine(AbilityDescriptionLine... lines) {
            advancedDescription.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder<A> setSourceElement(SourceElement element) {
            this.element = element;
            return this;
        }

        public Builder<A> setSourceHakiNature(SourceHakiNature nature) {
            this.hakiNature = nature;
            return this;
        }

        public AbilityCore<A> build() { return new AbilityCore<>(this); }
    }
}
