package quavilor;

import quavilor.v4.ValidatorImpl;

import org.xml.sax.SAXException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

/**
 * java -jar quavilor.jar v4|v5 FILE.xml: prints the declaration's errors and exits 1, or its
 * rows sorted by code and due date and exits 0; exits 2 on wrong arguments or a file that
 * cannot be read as XML.
 */
public class Main {
    public static void main(String[] args) {
        System.exit(run(args, System.out));
    }

    static int run(String[] args, PrintStream out) {
        if (args.length != 2 || !(args[0].equals("v4") || args[0].equals("v5"))) {
            out.println("utilizare: java -jar quavilor.jar v4|v5 FISIER.xml");
            return 2;
        }
        ValidatorImpl validator;
        try (InputStream in = new FileInputStream(args[1])) {
            // The v5 validator extends the v4 one, so one variable serves both; its constructor
            // reads the obligation table, so a missing table also exits 2.
            validator = args[0].equals("v4") ? new ValidatorImpl() : new quavilor.v5.ValidatorImpl();
            validator.validate(in);
        } catch (IOException e) {
            out.println("fisierul " + args[1] + " nu poate fi citit: " + e.getMessage());
            return 2;
        } catch (SAXException e) {
            out.println("fisierul " + args[1] + " nu este un XML corect: " + e.getMessage());
            return 2;
        }
        // Any error suppresses the row listing.
        if (!validator._erori.isEmpty()) {
            validator._erori.forEach(out::println);
            return 1;
        }
        // Sorts _obligatii in place; its elements must be mutually Comparable or sort throws
        // ClassCastException.
        List rows = validator._obligatii;
        Collections.sort(rows);
        rows.forEach(out::println);
        return 0;
    }
}
