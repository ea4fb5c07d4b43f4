package hms.model.data.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The index value mapper keeps its table in the store as paired data: writeDetails writes it and
 * load, on a mapper with no table, reads it back (mapped values rounded to 5 decimals).
 */
class DssIndexValueMapperTest {

    @TempDir
    Path dir;

    @Test
    void tableWrittenToStoreIsLoadedBack() {
        String file = dir.resolve("mapping.dss").toString();
        String path = "//SOILS/INDEX-VALUE///MAP/";
        Map<Integer, Double> table = new LinkedHashMap<>();
        table.put(1, 2.5);
        table.put(3, 7.123456789);
        table.put(8, -3.4028234663852886E38);

        IndexValueMapper.builder().setValueMap(table).setDssFilename(file).setDssPathname(path)
                .build().writeDetails(new PrintWriter(new StringWriter()));

        IndexValueMapper loaded = IndexValueMapper.builder().setDssFilename(file)
                .setDssPathname(path).build();
        loaded.load();

        Map<Integer, Double> expected = new LinkedHashMap<>();
        expected.put(1, 2.5);
        expected.put(3, 7.12346);
        expected.put(8, -3.4028234663852886E38);
        assertEquals(expected, loaded.getValueMap());
    }
}
