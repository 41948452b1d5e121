// Stand-in for Mine Mine no Mi's IAbility: an ability instance an entity holds.
package xyz.pixelatedw.mineminenomi.api.abilities;

public interface IAbility {
    AbilityCore<?> getCore();
}
