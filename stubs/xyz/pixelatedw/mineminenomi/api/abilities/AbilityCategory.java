// Stand-in for Mine Mine no Mi's AbilityCategory: where an ability comes from.
package xyz.pixelatedw.mineminenomi.api.abilities;

public enum AbilityCategory { DEVIL_FRUITS }
