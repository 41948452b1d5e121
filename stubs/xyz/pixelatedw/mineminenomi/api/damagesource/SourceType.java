// Stand-in for Mine Mine no Mi's SourceType: the kinds a damage source belongs to.
package xyz.pixelatedw.mineminenomi.api.damagesource;

public enum SourceType { UNKNOWN, INTERNAL }
