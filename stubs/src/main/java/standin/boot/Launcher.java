// Plain stand-in for what NeoForge's launcher does for this mod: boot Mixin and MixinExtras, load the
// mods and the game through a transforming class loader, then start the server. Written from the mod's
// needs, not from the maker's code.
package standin.boot;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    public static void main(String[] args) {
        int code;
        try {
            code = launch(args);
        } catch (Throwable t) {
            t.printStackTrace();
            code = 1;
        }
        System.exit(code);
    }

    private static int launch(String[] args) throws Throwable {
        Map<String, String> options = options(args);
        List<Path> mods = mods(Path.of(options.getOrDefault("gameDir", "run")), options.get("mods"));
        TransformingClassLoader loader = new TransformingClassLoader(mods, Launcher.class.getClassLoader());
        // The service reads class bytes through the loader, so it must exist before Mixin starts.
        StandInMixinService.loader = loader;
        MixinBootstrap.init();
        for (Path mod : mods) {
            for (String config : mixinConfigs(mod)) Mixins.addConfiguration(config);
        }
        loader.transformer = StandInMixinService.factory.createTransformer();
        // MixinExtras needs the transformer to exist; without it its injectors are skipped silently.
        MixinExtrasBootstrap.init();
        // Mixins apply only from DEFAULT on.
        StandInMixinService.phases.accept(Phase.DEFAULT);
        Thread.currentThread().setContextClassLoader(loader);
        try {
            return (int) Class.forName("standin.server.StandInServer", true, loader)
                    .getMethod("run", Map.class, List.class).invoke(null, options, mods);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** --name value pairs; a --name followed by another option or nothing is a flag, "true". */
    private static Map<String, String> options(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("--")) continue;
            boolean flag = i + 1 >= args.length || args[i + 1].startsWith("--");
            options.put(args[i].substring(2), flag ? "true" : args[++i]);
        }
        return options;
    }

    private static List<Path> mods(Path gameDir, String list) throws Exception {
        if (list != null) {
            return Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(Path::of).toList();
        }
        Path dir = gameDir.resolve("mods");
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.getFileName().toString().endsWith(".jar")).sorted().toList();
        }
    }

    /** The config of each [[mixins]] table in the mod's neoforge.mods.toml. */
    private static List<String> mixinConfigs(Path mod) throws Exception {
        try (FileSystem jar = Files.isDirectory(mod) ? null : FileSystems.newFileSystem(mod)) {
            Path toml = (jar == null ? mod : jar.getPath("/")).resolve("META-INF/neoforge.mods.toml");
            if (!Files.exists(toml)) return List.of();
            try (Reader reader = Files.newBufferedReader(toml)) {
                List<Config> mixins = new TomlParser().parse(reader).getOrElse("mixins", List.of());
                return mixins.stream().map(m -> m.<String>get("config")).toList();
            }
        }
    }
}
