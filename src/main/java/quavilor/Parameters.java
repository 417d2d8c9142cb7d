package quavilor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The obligation table, read from statusTable.txt beside this class: a header line, then one
 * row per code, "cod;cod_bugetar;perioada;tip_scadenta;model;cont_unic;denumire".
 */
public class Parameters {
    /** Sorted by _codOblig, so that Arrays.binarySearch finds a row from a probe. */
    public StatusTable[] _statusTable;
    /** The sorted codes of the table: the values cod_oblig may take. */
    public long[] _listaCodOblig;
    /** The sorted codes whose cont_unic is 1. */
    public long[] _contUnic;

    public static class StatusTable implements Comparable<StatusTable> {
        public int _codOblig;
        public String _codBugetar;
        public String _period;
        public int _scadentaType;
        public int _mode;
        public String _name;

        @Override
        public int compareTo(StatusTable o) {
            return Integer.compare(_codOblig, o._codOblig);
        }
    }

    public Parameters() throws IOException {
        List<StatusTable> rows = new ArrayList<>();
        List<Long> contUnic = new ArrayList<>();
        // A missing statusTable.txt yields a null stream, and the reader constructor then throws
        // NullPointerException.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Parameters.class.getResourceAsStream("statusTable.txt"), StandardCharsets.UTF_8))) {
            // Discards the header line; a file with nothing after it gives an empty table.
            in.readLine();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.isBlank())
                    continue;
                // Limit 7 keeps any semicolons of denumire inside the last field; a row with fewer
                // than seven fields throws ArrayIndexOutOfBoundsException.
                String[] f = line.split(";", 7);
                StatusTable row = new StatusTable();
                row._codOblig = Integer.parseInt(f[0]);
                row._codBugetar = f[1];
                row._period = f[2];
                row._scadentaType = Integer.parseInt(f[3]);
                row._mode = Integer.parseInt(f[4]);
                row._name = f[6];
                rows.add(row);
                // Only the exact text "1" marks a code as cont_unic.
                if (f[5].equals("1"))
                    contUnic.add((long)row._codOblig);
            }
        }
        _statusTable = rows.toArray(new StatusTable[0]);
        // Sorted here, so the file may list codes in any order; duplicate codes are kept.
        Arrays.sort(_statusTable);
        _listaCodOblig = Arrays.stream(_statusTable).mapToLong(row -> row._codOblig).toArray();
        // Collected in file order, so sorted separately.
        _contUnic = contUnic.stream().mapToLong(Long::longValue).sorted().toArray();
    }
}
