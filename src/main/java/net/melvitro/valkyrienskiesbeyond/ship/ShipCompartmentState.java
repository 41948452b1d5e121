package net.melvitro.valkyrienskiesbeyond.ship;

/** Onde um ponto esta em relacao aos compartimentos de um navio. */
public enum ShipCompartmentState {
    /** Fora de qualquer navio, ou num bloco solido dele. */
    OUTSIDE,
    /** Num compartimento do navio que a agua de fora nao alcanca. */
    DRY_INTERIOR,
    /** Num compartimento do navio ligado a agua de fora. */
    FLOODED_INTERIOR
}
