package com.zalberio.midev.feature.service;

import com.zalberio.midev.example.FeatureServiceExample;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Loads the sample tables into the repository, on copies of their data files. */
public final class RepositoryFixture {

    private RepositoryFixture() {
    }

    /**
     * Copies examples/data/* into folder and loads examples/repository, with DataFile paths pointing at the copies.
     * Loading again replaces the nodes.
     *
     * @param folder an empty folder, e.g. a JUnit @TempDir
     * @return folder
     */
    public static Path load(final Path folder) throws IOException {
        try (Stream<Path> files = Files.list(Paths.get("examples/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, folder.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        String prefix = folder.toAbsolutePath().toString().replace('\\', '/') + "/";
        FeatureServiceExample.loadDefinitions(Paths.get("examples/repository"),
                xml -> xml.replace("examples/data/", prefix));
        return folder;
    }
}
