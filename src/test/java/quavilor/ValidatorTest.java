/*
 * End-to-end checks against examples/declaratie.xml, read relative to the working directory: the
 * file must pass both validators, a one-field change must give R15 and R16, and Main must print
 * its rows sorted. RulesTest also uses erori.
 */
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
    static String example() throws Exception {
        return Files.readString(Path.of("examples/declaratie.xml"));
    }

    static String wrongDueDate() throws Exception {
        // Moves the due date of the row whose nr_evid begins 10450 by one day; if the example's
        // text changes, the replace matches nothing and the R15 assertions fail.
        return example().replace("scadenta=\"25.04.2026\" nr_evid=\"10450", "scadenta=\"26.04.2026\" nr_evid=\"10450");
    }

    /** The errors that validator v4 or v5 reports on xml. */
    static List<ValidatorImpl.Eroare> erori(String versiune, String xml) throws Exception {
        // The v5 validator extends the v4 one, so both fit this type.
        ValidatorImpl validator = versiune.equals("v5") ? new quavilor.v5.ValidatorImpl() : new ValidatorImpl();
        validator.validate(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // This is the validator's own list, not a copy.
        return validator._erori;
    }

    static List<String> coduri(String versiune, String xml) throws Exception {
        return erori(versiune, xml).stream().map(ValidatorImpl.Eroare::cod).toList();
    }

    @Test
    public void v4ExamplePassesAndWrongDueDateReportsR15() throws Exception {
        assertEquals(List.of(), coduri("v4", example()));
        // The due date is also written in nr_evid, hence R16.
        assertEquals(List.of("R15", "R16"), coduri("v4", wrongDueDate()));
    }

    @Test
    public void v5ExamplePassesAndWrongDueDateReportsR15() throws Exception {
        assertEquals(List.of(), coduri("v5", example()));
        assertEquals(List.of("R15", "R16"), coduri("v5", wrongDueDate()));
    }

    @Test
    public void mainListsRowsByCodeThenDueDate() {
        for (String versiune : new String[]{"v4", "v5"}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Main.run is called directly so that the exit code can be checked without
            // System.exit.
            assertEquals(0, Main.run(new String[]{versiune, "examples/declaratie.xml"}, new PrintStream(out, true)));
            // The two rows of code 102 stand in the file in the other order.
            assertEquals("102 25.03.2026 obligatia 102\n102 25.04.2026 obligatia 102\n"
                + "121 25.04.2026 obligatia 121\n450 25.04.2026 obligatia 450\n", out.toString());
        }
    }
}
