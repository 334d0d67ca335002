// Stand-in for NeoForge's loader: applies the mods' mixins with the real Mixin library.
package net.neoforged.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public class MixinAgent {
    public static void premain(String args, Instrumentation inst) throws Exception {
        System.setProperty("mixin.service", MixinLoaderService.class.getName()); // whatever the class path order
        MixinBootstrap.init();
        for (URL toml : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            String section = "";
            try (var in = toml.openStream()) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().map(String::strip).toList()) {
                    if (line.startsWith("[")) section = line;
                    else if (section.equals("[[mixins]]") && line.startsWith("config"))
                        Mixins.addConfiguration(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                }
            }
        }
        // as Fabric's loader does: INIT, then DEFAULT
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                // Only this package's classes get mixins here, and redefinitions are skipped,
                // while NeoForge's loader also transforms Minecraft's own classes.
                if (name == null || redefined != null || !name.startsWith("com/munur35/")) return null;
                try {
                    String dotted = name.replace('/', '.');
                    return MixinLoaderService.transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    t.printStackTrace(); // the JVM would ignore it
                    return null;
                }
            }
        });
    }
}
