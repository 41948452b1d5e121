/*
 * Mod entry class whose constructor only prints a load message; its id also names the texture
 * hook's resource namespace.
 */
package com.minelio.okuchiretexture;

import net.minecraftforge.fml.common.Mod;

@Mod("grandlineokuchiretexture")
public class MinelioOkuchiRetexture {
    public static final String MOD_ID = "grandlineokuchiretexture";

    public MinelioOkuchiRetexture() {
        System.out.println("[Minelio Okuchi Retexture] 1.0.0 carregado. Modelo original mantido.");
    }
}
