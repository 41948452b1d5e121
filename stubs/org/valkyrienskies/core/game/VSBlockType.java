// Stand-in for Valkyrien Skies' VSBlockType: how physics sees a block.
package org.valkyrienskies.core.game;

public enum VSBlockType { AIR, SOLID, WATER, LAVA }
