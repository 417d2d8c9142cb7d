package quavilor;

import static org.junit.Assert.assertEquals;

import quavilor.v4.ValidatorImpl;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class ValidatorTest {
    static final String WRONG_DUE_DATE = "cod_oblig=\"450\" cod_bugetar=\"20010101\" scadenta=\"26.04.2026\"";

    static String example() throws Exception {
        return Files.readString(Path.of("examples/declaratie.xml"));
    }

    static String wrongDueDate() throws Exception {
        return example().replace(WRONG_DUE_DATE.replace("26.04", "25.04"), WRONG_DUE_DATE);
    }

    /** The codes of the errors that validator reports on xml. */
    static List<String> coduri(ValidatorImpl validator, String xml) throws Exception {
        validator.validate(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return validator._erori.stream().map(ValidatorImpl.Eroare::cod).toList();
    }

    @Test
    public void v4ExamplePassesAndWrongDueDateReportsR15() throws Exception {
        assertEquals(List.of(), coduri(new ValidatorImpl(), example()));
        // The due date is also written in nr_evid, hence R16.
        assertEquals(List.of("R15", "R16"), coduri(new ValidatorImpl(), wrongDueDate()));
    }

    @Test
    public void v5ExamplePassesAndWrongDueDateReportsR15() throws Exception {
        assertEquals(List.of(), coduri(new quavilor.v5.ValidatorImpl(), example()));
        assertEquals(List.of("R15", "R16"), coduri(new quavilor.v5.ValidatorImpl(), wrongDueDate()));
    }

    @Test
    public void mainListsRowsByCodeThenDueDate() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(0, Main.run(new String[]{"v5", "examples/declaratie.xml"}, new PrintStream(out, true)));
        assertEquals("102 25.03.2026 obligatia 102\n102 25.04.2026 obligatia 102\n"
            + "121 25.04.2026 obligatia 121\n450 25.04.2026 obligatia 450\n", out.toString());
    }
}
