// Stand-in for Mine Mine no Mi's FruitType: the kind of a devil fruit.
package xyz.pixelatedw.mineminenomi.api.enums;

public enum FruitType { PARAMECIA, LOGIA, ZOAN, MYTHICAL_ZOAN }
