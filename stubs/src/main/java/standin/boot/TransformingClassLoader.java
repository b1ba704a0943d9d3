// Plain stand-in for the transforming class loader of NeoForge's launcher: it defines the game, server
// and mod classes itself after passing them through Mixin. Written from the mod's needs, not from the
// maker's code.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class TransformingClassLoader extends URLClassLoader {
    // The JDK, the real libraries and this bootstrap: one copy shared with Mixin, from the parent.
    private static final List<String> PARENT = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "com.llamalad7.", "org.objectweb.asm.", "com.google.gson.", "com.electronwill.",
            "it.unimi.", "org.slf4j.", "net.neoforged.bus.", "net.jodah.", "org.apache.logging.", "org.junit.",
            "org.opentest4j.", "org.apiguardian.", "standin.boot.");

    IMixinTransformer transformer;

    TransformingClassLoader(List<Path> mods, ClassLoader parent) {
        super(mods.stream().map(TransformingClassLoader::url).toArray(URL[]::new), parent);
    }

    private static URL url(Path path) {
        try {
            return path.toUri().toURL();
        } catch (MalformedURLException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = PARENT.stream().anyMatch(name::startsWith) ? null : classBytes(name);
                if (bytes == null) return getParent().loadClass(name);
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** The raw bytes of a class from the mod paths, else from the parent's resources; null if found nowhere. */
    byte[] classBytes(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = findResource(path);
        if (url == null) url = getParent().getResource(path);
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
