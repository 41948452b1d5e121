// Stand-in for Mine Mine no Mi's ModDamageSource: a damage source with element, haki nature, types, unavoidability and piercing.
package xyz.pixelatedw.mineminenomi.init;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.DamageSource;
import xyz.pixelatedw.mineminenomi.api.damagesource.SourceElement;
import xyz.pixelatedw.mineminenomi.api.damagesource.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesource.SourceType;

public class ModDamageSource extends DamageSource {
    private SourceElement element = SourceElement.NONE;
    private SourceHakiNature hakiNature = SourceHakiNature.UNKNOWN;
    private List<SourceType> types = new ArrayList<>();
    private boolean unavoidable;
    private float piercing;

    public ModDamageSource(String damageType) { super(damageType); }

    public ModDamageSource setSourceElement(SourceElement element) {
        this.element = element;
        return this;
    }

    public ModDamageSource setHakiNature(SourceHakiNature nature) {
        this.hakiNature = nature;
        return this;
    }

    public ModDamageSource setSourceTypes(List<SourceType> types) {
        this.types = types;
        return this;
    }

    public ModDamageSource setUnavoidable() {
        this.unavoidable = true;
        return this;
    }

    public ModDamageSource setPiercing(float piercing) {
        this.piercing = piercing;
        return this;
    }
}
