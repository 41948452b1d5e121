// Stand-in for the LogPose Bukkit plugin's Jogador: a player's record (the island their log pose is set to).
package com.minelio.logpose;

import java.util.UUID;

public class Jogador {
    final UUID id;
    String destino;

    Jogador(UUID id) { this.id = id; }
}
