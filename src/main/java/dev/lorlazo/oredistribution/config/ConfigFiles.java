/*
 * Opens and saves NightConfig TOML files for the config loaders. open creates the parent
 * directories, builds a synchronous, insertion-ordered config that saves by atomic replace, and
 * loads the file only if it exists. saveIfChanged writes only when the rendered TOML differs from
 * what is on disk. Every failure surfaces as LoadException.
 */
package dev.lorlazo.oredistribution.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ConfigFiles {
    private ConfigFiles() {
    }

    public static final class LoadException extends IllegalStateException {
        public LoadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static CommentedFileConfig open(Path path) {
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
            CommentedFileConfig config = CommentedFileConfig.builder(path)
                    .preserveInsertionOrder()
                    .sync()
                    .writingMode(WritingMode.REPLACE_ATOMIC)
                    .build();
            try {
                // A missing file is left unloaded so callers fill in defaults; a parse failure
                // closes the config and throws before any save, so the broken file stays as it is.
                if (Files.exists(path)) config.load();
                return config;
            } catch (RuntimeException failure) {
                config.close();
                throw new LoadException("Cannot parse " + path + "; the original file was not overwritten", failure);
            }
        } catch (IOException failure) {
            throw new LoadException("Cannot open " + path, failure);
        }
    }

    public static void saveIfChanged(CommentedFileConfig config) {
        // Renders the config in memory and compares it with the file text, so an unchanged config
        // never rewrites the file.
        StringWriter rendered = new StringWriter();
        new TomlWriter().write(config, rendered);
        try {
            Path path = config.getNioPath();
            if (!Files.exists(path) || !Files.readString(path).equals(rendered.toString())) config.save();
        } catch (IOException failure) {
            throw new LoadException("Cannot save " + config.getNioPath(), failure);
        }
    }
}
