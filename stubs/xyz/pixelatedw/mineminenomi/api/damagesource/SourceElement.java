// Stand-in for Mine Mine no Mi's SourceElement: the element of a damage source.
package xyz.pixelatedw.mineminenomi.api.damagesource;

public enum SourceElement { NONE, LIGHTNING }
