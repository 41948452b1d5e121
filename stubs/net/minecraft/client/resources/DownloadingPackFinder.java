// Stand-in for Minecraft's DownloadingPackFinder: the resource pack a server sent, installed until cleared.
package net.minecraft.client.resources;

public class DownloadingPackFinder {
    /** Host side: the server's pack, or null. */
    public String serverPack;

    /** clearResourcePack */
    public void func_195749_c() { serverPack = null; }
}
