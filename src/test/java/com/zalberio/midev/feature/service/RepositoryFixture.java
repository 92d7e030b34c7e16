package com.zalberio.midev.feature.service;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.example.FeatureServiceExample;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.LinearUnit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the tests on the sample tables: before each test, copies examples/data/* into a temporary folder and
 * loads examples/repository as the example does, with DataFile paths pointing at the copies.
 */
abstract class RepositoryFixture {

    static final SpatialInfo SI = new SpatialInfo(new CoordSys("EPSG:3857", LinearUnit.METER));
    final FeatureService m_service = new FeatureService(() -> 0);
    @TempDir
    Path m_dir;

    @BeforeEach
    void load() throws IOException {
        try (Stream<Path> files = Files.list(Paths.get("examples/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, m_dir.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        String prefix = m_dir.toAbsolutePath().toString().replace('\\', '/') + "/";
        FeatureServiceExample.loadDefinitions(Paths.get("examples/repository"),
                xml -> xml.replace("examples/data/", prefix));
    }
}
