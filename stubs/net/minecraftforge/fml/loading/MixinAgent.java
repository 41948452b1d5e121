// Stand-in for Forge's mod loader (ModLauncher's Mixin service): the Java agent that boots Mixin and passes every loaded class through it.
package net.minecraftforge.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent implements ClassFileTransformer {

    /** The mods' mixin configs, as the mod jar's manifest names them (MixinConfigs). */
    public static final String[] CONFIGS = {"valkyrienskiesbeyond.mixins.json"};

    /** Classes never passed to Mixin: the JDK, Mixin and its libraries, test tooling, this package. */
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/",
        "org/spongepowered/", "org/objectweb/asm/", "org/apache/logging/", "com/google/",
        "org/junit/", "junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/",
        "net/minecraftforge/fml/loading/",
    };

    private static final List<Throwable> FAILURES = Collections.synchronizedList(new ArrayList<Throwable>());

    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /** -javaagent:agent.jar[=extra.mixins.json,other.mixins.json]: the extra names are added after the mods' own. */
    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (String config : CONFIGS) {
            Mixins.addConfiguration(config);
        }
        if (args != null) {
            for (String config : args.split(",")) {
                if (!config.trim().isEmpty()) {
                    Mixins.addConfiguration(config.trim());
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new MixinAgent(MixinService.transformerFactory().createTransformer()));
    }

    /** Every error Mixin raised while transforming a class, in order (each is also printed when it happens). */
    public static List<Throwable> failures() {
        return new ArrayList<>(FAILURES);
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || loader == null || redefined != null || skipped(name)) {
            return null;
        }
        String dotted = name.replace('/', '.');
        try {
            byte[] out = this.transformer.transformClassBytes(dotted, dotted, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            // The JVM would ignore a thrown error and load the class unmixed: print it, and hand back
            // bytes that are no class file, so loading this class fails (ClassFormatError) as Forge would crash.
            FAILURES.add(t);
            System.err.println("[MixinAgent] Mixin failed on " + dotted + "; the class will not load:");
            t.printStackTrace();
            return new byte[] {0};
        }
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
