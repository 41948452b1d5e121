// Stand-in for Mine Mine no Mi's AbilityType: an ability used with a key, or always on.
package xyz.pixelatedw.mineminenomi.api.abilities;

public enum AbilityType { ACTION, PASSIVE }
