// Stand-in for the LogPose Bukkit plugin's Ilha: an island, its position in the MineLio and the point its log pose shows from outside.
package com.minelio.logpose;

public class Ilha {
    final String nome;
    private final double x, z, xFora, zFora;

    Ilha(String nome, double x, double z, double xFora, double zFora) {
        this.nome = nome;
        this.x = x;
        this.z = z;
        this.xFora = xFora;
        this.zFora = zFora;
    }

    double xPara(boolean fora) { return fora ? xFora : x; }

    double zPara(boolean fora) { return fora ? zFora : z; }
}
