// Stand-in for Mine Mine no Mi's SourceHakiNature: how haki interacts with a damage source.
package xyz.pixelatedw.mineminenomi.api.damagesource;

public enum SourceHakiNature { UNKNOWN, SPECIAL }
