// Stand-in for Forge's FMLEnvironment: the dist the host started as (system property grandline.dist=client for the client).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = "client".equals(System.getProperty("grandline.dist")) ? Dist.CLIENT : Dist.DEDICATED_SERVER;
}
