// Stand-in for Valkyrien Skies' ServerShip: a ship as the server holds it.
package org.valkyrienskies.core.api;

public interface ServerShip extends Ship {}
