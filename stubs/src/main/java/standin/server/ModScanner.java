// Plain stand-in for FML's mod discovery, written from the mod's needs, not from the maker's code.
package standin.server;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** Finds the @Mod and @EventBusSubscriber classes of each mod jar or class folder, without loading them. */
final class ModScanner {
    private ModScanner() {
    }

    /** Returns the @Mod classes and adds the subscriber classes to {@code subscribers}. */
    static List<String> scan(List<Path> mods, List<String> subscribers) throws IOException {
        List<String> modClasses = new ArrayList<>();
        for (Path mod : mods) {
            try (FileSystem jar = Files.isDirectory(mod) ? null : FileSystems.newFileSystem(mod)) {
                Path root = jar == null ? mod : jar.getPath("/");
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        String[] found = new String[1];
                        new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                            @Override
                            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                                if (descriptor.equals("Lnet/neoforged/fml/common/Mod;")) found[0] = "mod";
                                // A class that carries both annotations counts only as a
                                // subscriber here, because the later match overwrites found[0].
                                // FML would take it as a mod class and also register it as a
                                // subscriber.
                                if (descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) found[0] = "subscriber";
                                return null;
                            }
                        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                        String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                        name = name.substring(0, name.length() - ".class".length());
                        if ("mod".equals(found[0])) modClasses.add(name);
                        if ("subscriber".equals(found[0])) subscribers.add(name);
                    }
                }
            }
        }
        return modClasses;
    }
}
