// Stand-in for the LogPose Bukkit plugin's player data: each player's record, by UUID.
package com.minelio.logpose;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Dados {
    final Map<UUID, Jogador> jogadores = new HashMap<>();

    /** The player's record, or null if they never set a destination. */
    Jogador de(UUID id) { return jogadores.get(id); }
}
