// Stand-in for Forge's ModConfig: a mod's config spec, its type and file name; the host keeps every one registered.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private static final List<ModConfig> CONFIGS = new ArrayList<>();
    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
        CONFIGS.add(this);
    }

    public String getFileName() { return fileName; }

    /** Host side: loads every config of this type from the folder (server configs when the server starts). */
    public static void loadAll(Type type, Path folder) {
        for (ModConfig c : CONFIGS) if (c.type == type) c.spec.load(folder.resolve(c.fileName));
    }
}
