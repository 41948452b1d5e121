// Stand-in for Mine Mine no Mi's ModIndirectEntityDamageSource: damage dealt through one entity (a projectile) on behalf of another.
package xyz.pixelatedw.mineminenomi.api.damagesource;

import net.minecraft.entity.Entity;
import xyz.pixelatedw.mineminenomi.init.ModDamageSource;

public class ModIndirectEntityDamageSource extends ModDamageSource {
    private final Entity direct;
    private final Entity indirect;

    public ModIndirectEntityDamageSource(String damageType, Entity direct, Entity indirect) {
        super(damageType);
        this.direct = direct;
        this.indirect = indirect;
    }

    @Override
    public Entity func_76364_f() { return direct; }

    @Override
    public Entity func_76346_g() { return indirect; }
}
