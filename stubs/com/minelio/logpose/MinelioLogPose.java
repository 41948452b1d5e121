// Stand-in for the LogPose Bukkit plugin's main class: its islands, each player's destination and the MineLio area.
package com.minelio.logpose;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class MinelioLogPose {
    private final Map<String, Ilha> ilhas = new HashMap<>();
    private final Dados dados = new Dados();
    /** The MineLio spans x and z from -raioMineLio to raioMineLio. */
    private double raioMineLio = 1_000_000;

    Dados dados() { return dados; }

    /** The island the player's log pose points to, or null. */
    Ilha destinoDe(Player player, Jogador jogador) { return jogador.destino == null ? null : ilhas.get(jogador.destino); }

    boolean naMineLio(Location loc) { return Math.abs(loc.getX()) <= raioMineLio && Math.abs(loc.getZ()) <= raioMineLio; }

    /** Adds an island: where it lies in the MineLio, and where its log pose points from outside. */
    public void ilha(String nome, double x, double z, double xFora, double zFora) { ilhas.put(nome, new Ilha(nome, x, z, xFora, zFora)); }

    /** Sets the island a player's log pose is set to. */
    public void destino(UUID jogador, String ilha) { dados.jogadores.computeIfAbsent(jogador, Jogador::new).destino = ilha; }
}
