/*
 * Table-driven tests of the validation rules: each case builds a one-row declaration, runs it
 * through v4, v5 or both, and asserts that a fragment of the printed errors is present or absent.
 * The test methods group cases by rule family through check, and the last method drives Main.run
 * directly with bad arguments and malformed XML.
 */
package quavilor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class RulesTest {
    /**
     * Each case: the version ("v4", "v5", or "" for both), the declaratie's attributes, its one
     * row's, and a fragment that one of the errors, as Main prints them, must hold, or, led by
     * "!", that none may hold.
     */
    static void check(String[][] cases) throws Exception {
        for (String[] c : cases) {
            // An empty version field expands to both validators, so the same expectation must hold
            // for v4 and for v5.
            for (String versiune : c[0].isEmpty() ? new String[]{"v4", "v5"} : new String[]{c[0]}) {
                // The attributes are pasted as given into single-quoted XML, with the obligatie
                // always inside the declaratie so that the row has a parent.
                List<String> erori = ValidatorTest.erori(versiune, "<declaratie " + c[1] + "><obligatie " + c[2] + "/></declaratie>")
                    .stream().map(Object::toString).toList();
                // Matching is by substring, so '!R14' also forbids R14a, R14b and R14-21, '!R13'
                // forbids R13a and R13a1, and '!R15' forbids R15.1.
                boolean absent = c[3].startsWith("!");
                String fragment = absent ? c[3].substring(1) : c[3];
                // The failure message carries the version, the whole case and every error found,
                // so a failing case can be read from the message alone.
                assertEquals(versiune + " " + String.join(" | ", c) + " -> " + erori,
                    absent, erori.stream().noneMatch(e -> e.contains(fragment)));
            }
        }
    }

    /**
     * March 2026 without totalPlata_A, which Identificare requires, so every case using it also
     * gets a missing-attribute error that its fragment ignores.
     */
    static final String MARTIE = "luna='3' an='2026'";

    @Test
    public void readingAttributes() throws Exception {
        // The date and code cases expect the row's error to be led by its cod_oblig and scadenta;
        // the length case, matched from the level on, expects no such prefix.
        check(new String[][]{
            {"v4", "an='2026'", "", "atribut: atributul obligatoriu luna lipseste"},
            {"v4", "luna='3' an='20x6'", "", "atribut: an (20x6) nu este un numar intreg"},
            {"v4", "luna='13' an='2026'", "", "atribut: luna (13) trebuie sa fie intre 1 si 12"},
            {"v4", MARTIE, "cod_oblig='102' scadenta='31.02.2021'",
                "atribut: cod_oblig=102 scadenta=31.02.2021 scadenta (31.02.2021) nu este o data valida"},
            {"v4", MARTIE, "cod_oblig='999' scadenta='25.04.2026'",
                "atribut: cod_oblig=999 scadenta=25.04.2026 cod_oblig (999) nu este o valoare permisa"},
            {"v4", MARTIE, "cod_oblig='102' cod_bugetar='20470101xxx'",
                "1 atribut: cod_bugetar (20470101xxx) depaseste lungimea maxima de 10 caractere"},
        });
    }

    @Test
    public void controlTotal() throws Exception {
        // A totalPlata_A of 5 against a single row with suma_dat_I 3 expects R11b quoting 5 and 3.
        check(new String[][]{
            {"", MARTIE + " totalPlata_A='5'", "cod_oblig='102' suma_dat_I='3'",
                "R11b: totalPlata_A (5) trebuie sa fie egal cu suma sumelor din obligatii (3)"},
        });
    }

    @Test
    public void budgetCodeAndPeriod() throws Exception {
        // Code 121 accepts the budget codes 5502XX and 5503 but rejects 1234; code 450 accepts
        // 20010101x but rejects 5503; code 130 gets no R14 error at all. Code 121 with luna 4
        // expects R13 unless d_dizolv is 1, and code 130 expects R13a in March 2026, nothing in
        // July 2017 and R13a1 in March 2017.
        check(new String[][]{
            {"", MARTIE, "cod_oblig='121' cod_bugetar='5502XX'", "!R14a"},
            {"", MARTIE, "cod_oblig='121' cod_bugetar='5503'", "!R14a"},
            {"", MARTIE, "cod_oblig='121' cod_bugetar='1234'", "R14a: cod bugetar (1234) trebuie sa fie = 5502"},
            {"", MARTIE, "cod_oblig='450' cod_bugetar='20010101x'", "!R14b"},
            {"", MARTIE, "cod_oblig='450' cod_bugetar='5503'", "R14b: cod bugetar (5503) trebuie sa fie = 20010101"},
            {"", MARTIE, "cod_oblig='130' cod_bugetar='1234'", "!R14"},
            {"", "luna='4' an='2026'", "cod_oblig='121'", "R13: cod obligatie (121) necesita raportare trimestriala si luna (4)"},
            {"", "luna='4' an='2026' d_dizolv='1'", "cod_oblig='121'", "!R13"},
            {"", MARTIE, "cod_oblig='130'", "R13a: cod obligatie (130) necesita raportare semestriala si luna (3)"},
            {"", "luna='7' an='2017'", "cod_oblig='130'", "!R13"},
            {"", "luna='3' an='2017'", "cod_oblig='130'", "R13a1: pt cod obligatie (130), luna (3) trebuie sa fie 6, 7 sau 12"},
            {"", "luna='12' an='2012'", "cod_oblig='103'", "R15.1: cod obligatie = 103 nu poate fi folosit pt. perioada 12.2012"},
        });
    }

    @Test
    public void dueDateByType() throws Exception {
        // December 2026, where a due date in a later month falls in 2027.
        String dec = "luna='12' an='2026'";
        // Worked expectations: for March 2026, code 121 expects 25.04.2026 and code 758 expects
        // 25.05.2026, while code 103 accepts 25.04.2026 or any date in March. In December 2026,
        // code 450 expects 25.12.2026, code 456 expects 25.02.2027, and code 755 accepts
        // 25.01.2027 or 25.03.2027 but not 25.02.2027. Code 756 accepts 28.07.2024 for 2024 but
        // expects 29.07.2026 for 2026.
        check(new String[][]{
            {"", dec, "cod_oblig='121' scadenta='25.01.2027'", "!R15"},
            {"", MARTIE, "cod_oblig='121' scadenta='25.03.2026'", "R15: scadenta (25.03.2026) ar fi trebuit sa fie 25.04.2026"},
            {"", "luna='6' an='2020'", "cod_oblig='130' scadenta='25.10.2020'", "!R15"},
            {"", "luna='12' an='2021'", "cod_oblig='121' scadenta='25.06.2022'", "!R15"},
            {"", MARTIE, "cod_oblig='103' scadenta='25.04.2026'", "!R15"},
            {"", MARTIE, "cod_oblig='103' scadenta='10.03.2026'", "!R15"},
            {"", MARTIE, "cod_oblig='103' scadenta='10.04.2026'",
                "R15: scadenta (10.04.2026) ar fi trebuit sa fie 25.04.2026 sau orice data din luna 3"},
            {"", dec, "cod_oblig='450' scadenta='25.01.2027'", "R15: scadenta (25.01.2027) ar fi trebuit sa fie 25.12.2026"},
            {"", "luna='8' an='2026'", "cod_oblig='455' scadenta='25.09.2026'", "R15: scadenta (25.09.2026) ar fi trebuit sa fie 25.06.2026"},
            {"", dec, "cod_oblig='456' scadenta='25.01.2027'", "R15: scadenta (25.01.2027) ar fi trebuit sa fie 25.02.2027"},
            {"v4", dec, "cod_oblig='552' scadenta='25.01.2027'", "R15: scadenta (25.01.2027) ar fi trebuit sa fie 25.03.2027"},
            {"", dec, "cod_oblig='755' scadenta='25.01.2027'", "!R15"},
            {"", dec, "cod_oblig='755' scadenta='25.03.2027'", "!R15"},
            {"", dec, "cod_oblig='755' scadenta='25.02.2027'",
                "R15: scadenta (25.02.2027) ar fi trebuit sa fie 25.01.2027 sau 25.03.2027 pt. cod obligatie=755"},
            {"", MARTIE, "cod_oblig='755' scadenta='10.10.2026'", "!R15"},
            {"", "luna='3' an='2024'", "cod_oblig='756' scadenta='28.07.2024'", "!R15"},
            {"", MARTIE, "cod_oblig='756' scadenta='28.07.2026'", "R15: scadenta (28.07.2026) ar fi trebuit sa fie 29.07.2026"},
            {"", MARTIE, "cod_oblig='758' scadenta='25.04.2026'", "R15: scadenta (25.04.2026) ar fi trebuit sa fie 25.05.2026"},
            {"", MARTIE, "cod_oblig='102' scadenta='25.03.2026'", "!R15"},
            {"", MARTIE, "cod_oblig='102' scadenta='25.05.2026'",
                "R15: scadenta (25.05.2026) ar fi trebuit sa fie 25.04.2026 sau  25.03.2026"},
            {"v4", "luna='10' an='2026'", "cod_oblig='551' scadenta='25.01.2027'", "R15: scadenta (25.01.2027) ar fi trebuit sa fie 25.02.2027"},
            // v5 leaves codes 551 and 552 out of the last comparison.
            {"v5", "luna='10' an='2026'", "cod_oblig='551' scadenta='25.01.2027'", "!R15"},
            {"v5", dec, "cod_oblig='552' scadenta='25.01.2027'", "!R15"},
        });
    }

    @Test
    public void paymentNumber() throws Exception {
        // Every case shares this row and changes only nr_evid.
        String row = "cod_oblig='121' scadenta='25.04.2026' nr_evid=";
        String mesaj = "R16 Nr. de evidenta a platii este eronat: nr_evid (";
        // The first number is accepted; each failing one changes one group of it, and most also
        // change the last digit. The groups are: one digit fewer for the length, 01 to 02 for the
        // fixed positions, 121 to 102 or AB1 for the code, 0326 to 0426 for the period, 250426 to
        // 250526 for the due date, and only the last digit for the control digit.
        check(new String[][]{
            {"", MARTIE, row + "'10121010326250426000036'", "!R16"},
            {"", MARTIE, row + "'1012101032625042600003'", mesaj + "1012101032625042600003) trebuie sa aibe lungimea de 23 caractere"},
            {"", MARTIE, row + "'10121020326250426000037'", mesaj + "10121020326250426000037) - pozitii fixe eronate"},
            {"", MARTIE, row + "'10102010326250426000035'", mesaj + "10102010326250426000035) - cod obligatie (pozitiile 3-5) nu concorda cod_oblig (121)"},
            {"", MARTIE, row + "'10AB1010326250426000036'", mesaj + "10AB1010326250426000036) - cod obligatie (pozitiile 3-5) nu concorda cod_oblig (121)"},
            {"", MARTIE, row + "'10121010426250426000037'", mesaj + "10121010426250426000037) - perioada raportare eronata"},
            {"", MARTIE, row + "'10121010326250526000037'", mesaj + "10121010326250526000037) - scadenta platii eronata"},
            {"", MARTIE, row + "'10121010326250426000037'", mesaj + "10121010326250426000037) - cifra control eronata"},
        });
    }

    @Test
    public void taxRate() throws Exception {
        // Code 121 without cota expects an error, cota is refused for other codes, and in 2017 a
        // cota of 2 fails in March but not in January.
        check(new String[][]{
            {"", MARTIE, "cod_oblig='121'", "R17 Cota impozitare eronata: cota () - cota impozitare valoare eronata pt cod obligatie = 121"},
            {"", MARTIE, "cod_oblig='450' cota='1'", "R17 Cota impozitare eronata: cota (1) - cota impozitare nu se completeaza pt cod obligatie diferit de 121"},
            {"", "luna='3' an='2017'", "cod_oblig='121' cota='2'", "R17a Cota impozitare eronata: cota (2)"},
            {"", "luna='1' an='2017'", "cod_oblig='121' cota='2'", "!R17a"},
        });
    }

    @Test
    public void amountModes() throws Exception {
        // Mode 8 worked through: 1000 - 100 ded - 50 spons - 20 AMEF = 830, so suma_plata_C 830
        // passes and 840 fails. In mode 7, 130 ded - 100 dat = 30, so suma_rest 30 passes and 20
        // fails. In mode 3, a positive suma_rest_I together with suma_dat_I 10 fails.
        check(new String[][]{
            {"", MARTIE, "cod_oblig='130' suma_dat_I='100' suma_plata_I='100' suma_dat_C='100' suma_plata_C='100'", "!R14-21"},
            {"v4", MARTIE, "cod_oblig='130' suma_dat_I='100' suma_plata_I='90'", "R14-21: Cf. model 1#, la sumele initiale, suma_plata (90)"},
            {"v4", MARTIE, "cod_oblig='130' suma_dat_C='100' suma_plata_C='90'", "R14-21: Cf. model 1#,  la sumele corectate, suma_plata (90)"},
            {"", MARTIE, "cod_oblig='103' suma_ded_I='5'", "R14-21: Cf. model 2#, la sumele initiale"},
            {"", MARTIE, "cod_oblig='103' suma_rest_C='5'", "R14-21: Cf. model 2#, la sumele corectate"},
            {"", MARTIE, "cod_oblig='450' suma_rest_I='50' suma_rest_C='50'", "!R14-21"},
            {"", MARTIE, "cod_oblig='450' suma_rest_I='50' suma_dat_I='10'", "R14-21: Cf. model 3#, la sumele initiale, daca suma_rest (50) > 0"},
            {"", MARTIE, "cod_oblig='450' suma_rest_I='0' suma_dat_I='10' suma_plata_I='5'",
                "R14-21: Cf. model 3#, la sumele initiale, daca suma_rest (0) = 0 atunci suma_dat (10) = suma_plata (5)"},
            {"", MARTIE, "cod_oblig='450' suma_rest_C='50' suma_ded_C='10'", "R14-21: Cf. model 3#, la sumele corectate, daca suma_rest (50) > 0"},
            {"", MARTIE, "cod_oblig='450' suma_rest_C='0' suma_ded_C='10'", "R14-21: Cf. model 3#, la sumele corectate, daca suma_rest (0) = 0"},
            {"", MARTIE, "cod_oblig='455' suma_dat_I='10' suma_dat_C='10'", "!R14-21"},
            {"", MARTIE, "cod_oblig='455' suma_plata_I='5'", "R14-21: Cf. model 4#, la sumele initiale"},
            {"", MARTIE, "cod_oblig='455' suma_ded_C='5'", "R14-21: Cf. model 4#, la sumele corectate"},
            {"", MARTIE, "cod_oblig='102' suma_dat_I='100' suma_ded_I='130' suma_dat_C='100' suma_ded_C='130'", "!R17-20.5"},
            {"", MARTIE, "cod_oblig='102' suma_dat_I='100' suma_plata_I='10'", "R17-20.5: Cf. model 5# la sumele initiale, suma_plata (10)"},
            {"", MARTIE, "cod_oblig='102' suma_dat_C='100' suma_plata_C='10'", "R17-20.5: Cf. model 5# la sumele corectate, suma_plata (10)"},
            {"", MARTIE, "cod_oblig='456' suma_rest_I='5'", "R14-21: Cf. model 6#, la suma initiala"},
            {"", MARTIE, "cod_oblig='456' suma_dat_C='100' suma_ded_C='30' suma_plata_C='100'", "R14-21: Cf. model 6#, la suma corectata, suma_plata (100)"},
            {"", MARTIE, "cod_oblig='551' suma_dat_I='100' suma_ded_I='130' suma_rest_I='30' suma_dat_C='150' suma_ded_C='100' suma_plata_C='50'", "!R14-21"},
            {"", MARTIE, "cod_oblig='551' suma_dat_I='100' suma_ded_I='130' suma_plata_I='0' suma_rest_I='20'",
                "R14-21: Cf. model 7#, la suma initiala, suma_rest (20) = Maximum(suma_ded (130) - suma_dat (100), 0) si suma_plata (0)"},
            {"", MARTIE, "cod_oblig='551' suma_dat_C='100' suma_ded_C='130' suma_plata_C='0' suma_rest_C='20'",
                "R14-21: Cf. model 7#, la suma corectata, suma_rest (20) = Maximum(suma_ded (130) - suma_dat (100), 0) si suma_plata (0)"},
            {"", MARTIE, "cod_oblig='551' suma_dat_C='100' suma_plata_C='10'", "R14-21: Cf. model 7#, la suma corectata, suma_plata (10)"},
            // Mode 8, code 121: only the corrected side, less ded, spons and AMEF.
            {"", MARTIE, "cod_oblig='121' suma_dat_I='100' suma_dat_C='1000' suma_ded_C='100' suma_spons_C='50' suma_AMEF_C='20' suma_plata_C='830'", "!R14-21"},
            {"", MARTIE, "cod_oblig='121' suma_dat_C='1000' suma_ded_C='100' suma_spons_C='50' suma_AMEF_C='20' suma_plata_C='840'",
                "R14-21: Cf. model 8#, la suma corectata, suma_plata (840)"},
            {"v4", MARTIE, "cod_oblig='121' suma_bonif_I='5'", "Rbonif: suma_bonif_I(5), suma_bonif_C () nu pot fi > 0"},
        });
    }

    @Test
    public void v5Reductions() throws Exception {
        // v5 also subtracts suma_redu: mode 1 expects 1000 - 200 = 800, and mode 8 expects 1000 -
        // 100 - 200 - 50 - 20 = 630, so 830 now fails. suma_redu may not exceed suma_dat and is
        // refused for codes other than 121 and 130.
        check(new String[][]{
            {"v5", MARTIE, "cod_oblig='121' suma_dat_I='100' suma_redu_I='50'", "!Rredu"},
            {"v5", MARTIE, "cod_oblig='121' suma_dat_C='100' suma_redu_C='150'", "Rredu: suma_redu_I, suma_redu_C nu pot fi mai mari decat suma_dat_I, suma_dat_C"},
            {"v5", MARTIE, "cod_oblig='450' suma_dat_I='100' suma_redu_I='50'", "Rredu: suma_redu_I(50), suma_redu_C () nu pot fi > 0 pt cod_oblig diferit de 121, 130"},
            {"v5", MARTIE, "cod_oblig='450' suma_bonif_C='5'", "Rbonif: suma_bonif_I(), suma_bonif_C (5) nu pot fi > 0"},
            {"v5", MARTIE, "cod_oblig='130' suma_dat_I='1000' suma_redu_I='200' suma_plata_I='800' suma_dat_C='1000' suma_redu_C='200' suma_plata_C='800'", "!R14-21"},
            {"v5", MARTIE, "cod_oblig='130' suma_dat_I='1000' suma_redu_I='200' suma_plata_I='1000'",
                "R14-21: Cf. model 1# suma_plata_I (1000) = suma_dat_I - suma_redu_I - suma_ded_I (800)"},
            {"v5", MARTIE, "cod_oblig='130' suma_dat_C='1000' suma_redu_C='200' suma_plata_C='1000'",
                "R14-21: Cf. model 1# suma_plata_C (1000) = suma_dat_C - suma_redu_C - suma_ded_C (800)"},
            {"v5", MARTIE, "cod_oblig='121' suma_dat_C='1000' suma_ded_C='100' suma_redu_C='200' suma_spons_C='50' suma_AMEF_C='20' suma_plata_C='630'", "!R14-21"},
            {"v5", MARTIE, "cod_oblig='121' suma_dat_C='1000' suma_ded_C='100' suma_redu_C='200' suma_spons_C='50' suma_AMEF_C='20' suma_plata_C='830'",
                "R14-21: Cf. model 8#, la suma corectata, suma_plata (830)"},
        });
    }

    @Test
    public void mainRefusesWrongArgumentsAndBadXmlWithOneLine() throws Exception {
        // An unterminated start tag, so the parse throws SAXException.
        Path file = Files.writeString(Files.createTempFile("declaratie", ".xml"), "<declaratie luna='3'");
        // 'v6' and a lone argument fail the argument check before any file is opened; only the
        // third case reaches the parser.
        for (String[] args : new String[][]{{"v6", "examples/declaratie.xml"}, {"v4"}, {"v5", file.toString()}}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            assertEquals(2, Main.run(args, new PrintStream(out, true)));
            // Each refusal prints exactly one line before returning 2.
            assertEquals(1, out.toString().lines().count());
        }
    }
}
