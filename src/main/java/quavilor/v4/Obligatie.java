/*
 * Validates one obligation record of a declaration. It reads the record's attributes through the
 * shared validator, then looks the obligation code up in the parameter status table. It checks the
 * budget code, the reporting period, the due date, the payment evidence number, the tax rate and
 * the amounts against that table entry and against the parent Identificare's month, year and
 * dissolution date. Every amount is finally added into the parent's agg_11b total.
 * initialization() clears the fields so an instance can be reused for the next record, and
 * compareTo sorts records by code and then by due date.
 */
package quavilor.v4;

import quavilor.Parameters;

import dec.DECConst;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class Obligatie extends DataObjectRoot implements Comparable {
    /**
     * Both formatters are static, so one instance of each is shared by every Obligatie; they turn
     * the parsed due date into the sortable and the displayed text forms.
     */
    static SimpleDateFormat _dateFormatSort = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat _dateFormatDeclaratie = new SimpleDateFormat("dd.MM.yyyy");
    final String _idMask = "cod_oblig=@0@ scadenta=@1@";
    String _name;//numele obligatiei din tabela statusTable
    String _scadentaFormatSort;//scadenta in format yyyy-MM-dd
    String _scadentaFormatDeclaratie;//scadenta in format dd.MM.yyyy

    /**
     * Most attributes are kept twice: the raw text, and in the matching _f field the value the
     * validator parsed. The _ok flags record whether parsing succeeded, and they gate the rules
     * that depend on those values.
     */
    String cod_oblig;
    long cod_oblig_f;
    String cota;
    long cota_f;
    String cod_bugetar;
    String scadenta;
    Date scadenta_f;
    String nr_evid;
    String suma_dat_I;
    long suma_dat_I_f;
    String suma_dat_C;
    long suma_dat_C_f;
    String suma_ded_I;
    long suma_ded_I_f;
    String suma_ded_C;
    long suma_ded_C_f;
    String suma_plata_I;
    long suma_plata_I_f;
    String suma_plata_C;
    long suma_plata_C_f;
    String suma_bonif_I;
    long suma_bonif_I_f;
    String suma_bonif_C;
    long suma_bonif_C_f;
    String suma_rest_I;
    long suma_rest_I_f;
    String suma_rest_C;
    long suma_rest_C_f;
    boolean cod_oblig_ok;
    boolean scadenta_ok;
    boolean nr_evid_ok;


    /**
     * The sponsorship and AMEF pairs enter only the mode 8 corrected-payment formula for code 121
     * and the agg_11b total.
     */
    String suma_spons_I;
    long suma_spons_I_f;
    String suma_spons_C;
    long suma_spons_C_f;
    String suma_AMEF_I;
    long suma_AMEF_I_f;
    String suma_AMEF_C;
    long suma_AMEF_C_f;

 public Obligatie(ValidatorImpl validator, DataObjectRoot parent) {
        super(validator, parent);
    }

    /**
     * Runs all checks for one record between startValidation and endValidation. Errors are
     * reported through _validator.addError and nothing is returned. Most rules need a status table
     * entry, so they run only when cod_oblig parsed.
     */
    public void checkTag(int codTag) {
        startValidation(codTag);
        // The parent must be an Identificare; the cast throws ClassCastException otherwise. Its
        // luna, an and dissolution fields drive the period and due-date rules.
        Identificare ident = (Identificare)_parent;
        // val and val0 are scratch values: month and year while the due date is computed, then the
        // digit sum of the evidence-number check.
        long val = 0, val0 = 0;
        String txt = null, txt2 = null;
        // Errors raised while reading the two identifying attributes are held back so that they
        // can be reported with the record's code and due date.
        _validator.initDeferredError(_idMask);
        // The validator returns the attribute text and leaves the parsed number and the success
        // flag in its own fields. Each _f and _ok field is therefore copied right after its call,
        // before the next read.
        cod_oblig = _validator.nextAttributeInList(_params._listaCodOblig, "cod_oblig", 0, 1, 1);
        cod_oblig_f = _validator._integerValue;
        cod_oblig_ok = _validator._attributeOK;
        // scadenta is parsed as a date into _validator._dateValue. A failed parse leaves
        // scadenta_ok false, which skips the due-date formatting and the R15 check.
        scadenta = _validator.nextAttribute("scadenta", 0, 3, 1);
        scadenta_f = _validator._dateValue;
        scadenta_ok = _validator._attributeOK;
        _validator.exitDeferredError(new Object[]{cod_oblig, scadenta});
        cod_bugetar = _validator.nextAttribute("cod_bugetar", 10, 4, 1);
        // cota is accepted only in the interval 1 to 3; the R17 rules below decide whether it may
        // be present at all.
        cota = _validator.nextAttributeInInterval(1, 3, "cota", 0, 1, 0);
        cota_f = _validator._integerValue;
        nr_evid = _validator.nextAttribute("nr_evid", 23, 4, 1);
        nr_evid_ok = _validator._attributeOK;
        suma_dat_I = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_dat_I", 0, 1, 0);
        suma_dat_I_f = _validator._integerValue;
        suma_dat_C = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_dat_C", 0, 1, 0);
        suma_dat_C_f = _validator._integerValue;
        suma_ded_I = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_ded_I", 0, 1, 0);
        suma_ded_I_f = _validator._integerValue;
        suma_ded_C = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_ded_C", 0, 1, 0);
        suma_ded_C_f = _validator._integerValue;
        suma_plata_I = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_plata_I", 0, 1, 0);
        suma_plata_I_f = _validator._integerValue;
        suma_plata_C = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_plata_C", 0, 1, 0);
        suma_plata_C_f = _validator._integerValue;
        suma_rest_I = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_rest_I", 0, 1, 0);
        suma_rest_I_f = _validator._integerValue;
        suma_rest_C = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_rest_C", 0, 1, 0);
        suma_rest_C_f = _validator._integerValue;
        suma_bonif_I = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_bonif_I", 0, 1, 0);
        suma_bonif_I_f = _validator._integerValue;
        suma_bonif_C = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_bonif_C", 0, 1, 0);
        suma_bonif_C_f = _validator._integerValue;

        suma_spons_I = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_spons_I", 0, 1, 0);
        suma_spons_I_f = _validator._integerValue;
        suma_spons_C = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_spons_C", 0, 1, 0);
        suma_spons_C_f = _validator._integerValue;
        suma_AMEF_I = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_AMEF_I", 0, 1, 0);
        suma_AMEF_I_f = _validator._integerValue;
        suma_AMEF_C = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_AMEF_C", 0, 1, 0);
        suma_AMEF_C_f = _validator._integerValue;

        // The two text forms are produced once here and reused by R15 (dd.MM.yyyy), by R16 and by
        // compareTo (yyyy-MM-dd).
        if (scadenta_ok) {
            _scadentaFormatSort = _dateFormatSort.format(scadenta_f);
            _scadentaFormatDeclaratie = _dateFormatDeclaratie.format(scadenta_f);
        }

        if (cod_oblig_ok) {
            Parameters.StatusTable entry = new Parameters.StatusTable();
            entry._codOblig = (int)cod_oblig_f;
            // Arrays.binarySearch needs _statusTable sorted by the ordering StatusTable defines.
            // The key carries only the code. A negative result means the code is absent, which is
            // reported as an internal error instead of a record error.
            int valI = Arrays.binarySearch(_params._statusTable, entry);
            if (valI < 0) {
                _validator.addError(3, "eroare interna", "", _validator.fillParams("cod obligatie (@0@) negasit in tabela statusTable", new Object[]{cod_oblig}));
            } else {
                //preiau numele obligatiei
                entry = _params._statusTable[valI];
                // The table entry supplies the name, the expected budget code, the reporting
                // period (T or S), the due-date type for R15 and the amount model for the R14-21
                // rules.
                _name = entry._name;
                valI = Arrays.binarySearch(_params._contUnic, cod_oblig_f);
                // A table budget code of "X" disables both R14 checks. Otherwise the declared code
                // is compared after every X and x has been removed, so "5502XX" matches "5502".
                // R14a covers only table codes 5502 and 20470101 and also accepts a declared 5503.
                if (!entry._codBugetar.equals("X")) {
                    //R14a
                    if (!entry._codBugetar.equals(cod_bugetar.replaceAll("X", "").replaceAll("x", ""))
                        && !"5503".equals(cod_bugetar.replaceAll("X", "").replaceAll("x", ""))
                        && (entry._codBugetar.equals("5502")
                        || entry._codBugetar.equals("20470101"))) {
                        _validator.addError(1, "R14a", "", _validator.fillParams("cod bugetar (@0@) trebuie sa fie = @1@ pt. acest cod_oblig", new Object[]{cod_bugetar, entry._codBugetar}));
                    }
                    //R14b
                    if (!entry._codBugetar.equals(cod_bugetar.replaceAll("X", "").replaceAll("x", ""))
                        && !entry._codBugetar.equals("5502")
                        && !entry._codBugetar.equals("20470101")) {
                        // R14b covers every other table code: the stripped declared code must
                        // equal the table code exactly, with no alternative accepted.
                        _validator.addError(1, "R14b", "", _validator.fillParams("cod bugetar (@0@) trebuie sa fie = @1@ pt. acest cod_oblig", new Object[]{cod_bugetar, entry._codBugetar}));
                    }
                }
                //R13
                if (ident._d_dizolv_f == 0
                    || (cod_oblig_f != 102 && cod_oblig_f != 121 && cod_oblig_f != 130 && cod_oblig_f != 450
                    && cod_oblig_f != 455 && cod_oblig_f != 456 && cod_oblig_f != 755 && cod_oblig_f != 756 && cod_oblig_f != 758)) {
                    // The period rules are skipped only when the parent has a dissolution date and
                    // the code is one of the nine listed. A T entry needs a month divisible by 3:
                    // luna 5 gives 5 % 3 = 2 and is reported.
                    if (entry._period.equals("T") && ident.luna_f % 3 != 0) {
                        _validator.addError(1, "R13", "", _validator.fillParams("cod obligatie (@0@) necesita raportare trimestriala si luna (@1@) trebuie sa fie 3, 6, 9 sau 12", new Object[]{cod_oblig, ident.luna}));
                    }
                    // For 2017, a semester code needs month 6 or 12. Code 130 is the exception and
                    // may also use month 7.
                    if (ident.an_f == 2017) {
                        if (entry._period.equals("S") && ident.luna_f % 6 != 0 && cod_oblig_f != 130) {
                            _validator.addError(1, "R13a", "", _validator.fillParams("cod obligatie (@0@) necesita raportare semestriala si luna (@1@) trebuie sa fie 6 sau 12", new Object[]{cod_oblig, ident.luna}));
                        }
                        if (entry._period.equals("S") && ident.luna_f != 6 && ident.luna_f != 7 && ident.luna_f != 12 && cod_oblig_f == 130) {
                            _validator.addError(1, "R13a1", "", _validator.fillParams("pt cod obligatie (@0@), luna (@1@) trebuie sa fie 6, 7 sau 12", new Object[]{cod_oblig, ident.luna}));
                        }
                    }
                    // From 2018 on, the semester rule applies to every code, including 130, with
                    // no month 7 exception.
                    if (ident.an_f > 2017) {
                        if (entry._period.equals("S") && ident.luna_f % 6 != 0) {
                            _validator.addError(1, "R13a", "", _validator.fillParams("cod obligatie (@0@) necesita raportare semestriala si luna (@1@) trebuie sa fie 6 sau 12", new Object[]{cod_oblig, ident.luna}));
                        }
                    }
                    if (entry._period.equals("T") && ident.luna_f % 3 != 0) {
                        _validator.addError(1, "R13", "", _validator.fillParams("cod obligatie (@0@) necesita raportare trimestriala si luna (@1@) trebuie sa fie 3, 6, 9 sau 12", new Object[]{cod_oblig, ident.luna}));
                    }
                    //R13
                    if (entry._period.equals("S") && ident.luna_f % 6 != 0 && ident.an_f != 2017) {
                        _validator.addError(1, "R13", "", _validator.fillParams("cod obligatie (@0@) necesita raportare semestriala si luna (@1@) trebuie sa fie 6 sau 12", new Object[]{cod_oblig, ident.luna}));
                    }
                    // These checks raise the same 2017 conditions again under the R13 code, so a
                    // failing 2017 record gets both R13a and R13 messages.
                    if (ident.an_f == 2017) {
                        if (entry._period.equals("S") && ident.luna_f % 6 != 0 && cod_oblig_f != 130) {
                            _validator.addError(1, "R13", "", _validator.fillParams("cod obligatie (@0@) necesita raportare semestriala si luna (@1@) trebuie sa fie 6 sau 12", new Object[]{cod_oblig, ident.luna}));
                        }
                        if (entry._period.equals("S") && ident.luna_f != 7 && ident.luna_f != 6 && ident.luna_f != 12 && cod_oblig_f == 130) {
                            _validator.addError(1, "R13", "", _validator.fillParams("cod obligatie (@0@) necesita luna de raportare = 7 pt an = 2017 sau raportare semestriala si luna (@1@) trebuie sa fie 6 sau 12 ", new Object[]{cod_oblig, ident.luna}));
                        }
                    }
                }
                //R15.1
                if (cod_oblig_f == 103 && ident.an_f == 2012 && ident.luna_f == 12) {
                    _validator.addError(1, "R15.1", "", _validator.fillParams("cod obligatie = @0@ nu poate fi folosit pt. perioada 12.2012", new Object[]{cod_oblig}));
                }
                //R15
                if (scadenta_ok && ident.luna_ok && ident.an_ok) {
                    // R15 needs the due date and the parent's month and year all parsed. The
                    // table's due-date type selects how the expected date is derived from the
                    // reporting month val and year val0. Most types produce a fixed day 25, which
                    // is compared at the end.
                    valI = entry._scadentaType;
                    val0 = ident.an_f; val = ident.luna_f;
                    switch (valI) {
                        case 1:
                            // Type 1 is the 25th of the following month. Some codes and periods
                            // for 130 and 121 add extra months: code 121 in luna 12 of 2021 gives
                            // 12 + 1 + 5 = 18, which wraps to 25.06.2022.
                            val += 1;
                            if (cod_oblig_f == 130 && ident.an_f == 2020 && ident.luna_f == 6) {
                                val += 3;
                            }
                            if (cod_oblig_f == 130 && ident.an_f == 2021 && ident.luna_f == 6) {
                                val += 5;
                            }
                            if (cod_oblig_f == 130 && ident.luna_f == 12 && ident.an_f == 2021) {
                                val += 5;
                            }
                            if (cod_oblig_f == 121 && ident.luna_f == 12 && ident.an_f == 2021) {
                                val += 5;
                            }
                            // Wrapping past December moves the year forward once. This is enough
                            // because the largest value reachable here is 18.
                            if (val > 12) {
                                val0 += 1; val -= 12;
                            }
                            // The month is zero-padded so that the text has the same dd.MM.yyyy
                            // shape as _scadentaFormatDeclaratie: month 6 of 2022 becomes
                            // "25.06.2022".
                            txt = "25." + (val<10?"0":"") + Long.toString(val) + "." + Long.toString(val0);
                            break;
                        case 2:
                            val += 1;
                            if (val > 12) {
                                val0 += 1; val -= 12;
                            }
                            txt = "25." + (val<10?"0":"") + Long.toString(val) + "." + Long.toString(val0);
                            // Type 2 accepts either the 25th of the next month or any day inside
                            // the reporting month itself. Characters 3 to 5 of dd.MM.yyyy are the
                            // declared month, so luna 4 with due date 10.04.2019 passes.
                            if (!txt.equals(_scadentaFormatDeclaratie)) {
                                if (ident.luna_f != Integer.parseInt(_scadentaFormatDeclaratie.substring(3, 5)))
                                    _validator.addError(1, "R15", "", _validator.fillParams("scadenta (@0@) ar fi trebuit sa fie @1@ sau orice data din luna @2@", new Object[]{_scadentaFormatDeclaratie, txt, ident.luna}), 0);
                            }
                            // txt is set to the declared date so that the shared check after the
                            // switch cannot report this record a second time.
                            txt = _scadentaFormatDeclaratie;
                            break;
                        case 3:
                            // Type 3 is the next month, except that December stays in December of
                            // the same year: luna 12 of 2019 gives 25.12.2019.
                            if (val!=12) {
                                val += 1;
                            }
                            txt = "25." + (val<10?"0":"") + Long.toString(val) + "." + Long.toString(val0);
                            break;
                        case 4:
                            // Type 4 is the next month for January to May, and 25.06 of the same
                            // year for June onward.
                            if (val>=6) { val = 6; }
                            else val += 1;
                            txt = "25." + (val<10?"0":"") + Long.toString(val) + "." + Long.toString(val0);
                            break;
                        case 5:
                            // Type 5 accepts any due date.
                            txt = _scadentaFormatDeclaratie;
                            break;
                        case 6 :
                            // Type 6 is two months later: luna 11 of 2019 gives 13, which wraps to
                            // 25.01.2020.
                            val += 2;
                            if (val > 12) {
                                val0 += 1; val -= 12;
                            }
                            txt = "25." + (val<10?"0":"") + Long.toString(val) + "." + Long.toString(val0);
                            break;
                        case 7:
                            val += 1;
                            if (val > 12) {
                                val0 += 1; val -= 10;
                            }
                            txt = "25." + (val<10?"0":"") + Long.toString(val) + "." + Long.toString(val0);
                            break;
                        case 8:
                            // Type 8 expects the 25th of the next month. For December it also
                            // accepts the 25th two months further on: luna 12 of 2019 accepts
                            // 25.01.2020 or 25.03.2020. The error is raised here, and txt is then
                            // set to the declared date.
                            val += 1;
                            if (val > 12) {
                                val0 += 1; val -= 12;
                            }
                            txt = "25." + (val<10?"0":"") + Long.toString(val) + "." + Long.toString(val0);
                            if (!txt.equals(_scadentaFormatDeclaratie)) {
                                if (ident.luna_f == 12) {
                                    val += 2;
                                    String txt1 = "25." + (val<10?"0":"") + Long.toString(val) + "." + Long.toString(val0);
                                    if (!txt1.equals(_scadentaFormatDeclaratie))
                                        _validator.addError(1, "R15", "", _validator.fillParams("scadenta (@0@) ar fi trebuit sa fie @1@ sau @2@ pt. cod obligatie=@3@", new Object[]{_scadentaFormatDeclaratie, txt, txt1, cod_oblig}));
                                }
                            }
                            txt = _scadentaFormatDeclaratie;
                            break;
                        case 9:
                            // Type 9 is a July date in the reporting year: the 28th when the year
                            // is divisible by 4, otherwise the 29th. For example, 2020 gives
                            // 28.07.2020.
                            txt =  val0 % 4 == 0 ? "28" : "29";
                            txt += ".07." + Long.toString(val0);
                            break;
                        case 10:
                            // Type 10 is always 25.05 of the reporting year.
                            txt = "25.05." + Long.toString(val0);
                            break;
                        case 11 :
                            // Type 11 accepts the 25th of the reporting month (txt2) or of the
                            // next month (txt). Luna 12 of 2019 accepts 25.12.2019 or 25.01.2020,
                            // and an error is added only when both differ.
                            txt2 = "25." + (val<10?"0":"") + Long.toString(val) + "." + Long.toString(val0);
                            val += 1;
                            if (val > 12) {
                                val0 += 1; val -= 12;
                            }
                            txt = "25." + (val<10?"0":"") + Long.toString(val) + "." + Long.toString(val0);
                            if (!txt.equals(_scadentaFormatDeclaratie)) if (!txt2.equals(_scadentaFormatDeclaratie)) {
                                _validator.addError(1, "R15", "", _validator.fillParams("scadenta (@0@) ar fi trebuit sa fie @1@ sau  @2@", new Object[]{_scadentaFormatDeclaratie, txt, txt2}), 0);
                            }
                            txt = _scadentaFormatDeclaratie;
                            break;
                        case 12:
                            // Type 12 is four months later: luna 9 of 2019 gives 13, which wraps
                            // to 25.01.2020.
                            val += 4;
                            if (val > 12) {
                                val0 += 1; val -= 12;
                            }
                            txt = "25." + (val<10?"0":"") + Long.toString(val) + "." + Long.toString(val0);
                            break;
                        default:
                            break;
                    }
                    // Shared final comparison for the types that produced a single expected date.
                    // The types that handled their own alternatives reset txt above so that they
                    // pass here.
                    if (!txt.equals(_scadentaFormatDeclaratie)) {
                        _validator.addError(1, "R15", "", _validator.fillParams("scadenta (@0@) ar fi trebuit sa fie @1@", new Object[]{_scadentaFormatDeclaratie, txt}));
                    }
                }
            }
            //R16
            if (nr_evid_ok && ident.luna_ok && ident.an_ok) {
                // R16 checks the 23-character evidence number. Only the length is checked when it
                // is wrong, because the substring positions below assume all 23 characters.
                if (nr_evid.length() != 23) {
                    _validator.addError(1, "R16", "Nr. de evidenta a platii este eronat" , _validator.fillParams("nr_evid (@0@) trebuie sa aibe lungimea de 23 caractere", new Object[]{nr_evid}));
                } else {
                    // Characters 0-1, 5-6 and 17-20 are fixed and must join to exactly "10010000".
                    if (!(nr_evid.substring(0, 2) + nr_evid.substring(5, 7) + nr_evid.substring(17, 21)).equals("10010000")) {
                        _validator.addError(1, "R16", "Nr. de evidenta a platii este eronat" , _validator.fillParams("nr_evid (@0@) - pozitii fixe eronate", new Object[]{nr_evid}));
                    }
                    // Characters 2-4 repeat the obligation code padded to three digits: code 21
                    // must appear as "021".
                    if (!nr_evid.substring(2,5).equals(String.format("%03d", cod_oblig_f))) {
                        _validator.addError(1, "R16", "Nr. de evidenta a platii este eronat" , _validator.fillParams("nr_evid (@0@) - cod obligatie (pozitiile 3-5) nu concorda cod_oblig (@1@)", new Object[]{nr_evid, cod_oblig}));
                    }
                    // Characters 7-10 hold the two-digit month followed by the last two characters
                    // of the year text. Luna 3 with an "2019" must read "0319".
                    if (!nr_evid.substring(7,11).equals((ident.luna_f<10?"0":"")+Long.toString(ident.luna_f) + ident.an.substring(2))) {
                        _validator.addError(1, "R16", "Nr. de evidenta a platii este eronat" , _validator.fillParams("nr_evid (@0@) - perioada raportare eronata", new Object[]{nr_evid}));
                    }
                    if (scadenta_ok) {
                        // Characters 11-16 hold the due date as ddMMyy, rebuilt from yyyy-MM-dd:
                        // 2019-04-25 gives "250419". This runs only when the due date parsed.
                        txt = _scadentaFormatSort.substring(8) + _scadentaFormatSort.substring(5, 7) + _scadentaFormatSort.substring(2, 4);
                        if (!nr_evid.substring(11,17).equals(txt))
                            _validator.addError(1, "R16", "Nr. de evidenta a platii este eronat" , _validator.fillParams("nr_evid (@0@) - scadenta platii eronata", new Object[]{nr_evid}));
                    }
                    //cifra de control = suma primelor 21 de pozitii, scrisa pe ultimele 2 pozitii
                    char[] bin = _validator.getBinaryValues(nr_evid);
                    // val holds the sum of the first 21 values and must equal the last two values
                    // read as a two-digit number. A sum of 47 needs values 4 and 7 at positions 21
                    // and 22.
                    val = 0;
                    for (int i=0; i<21; i++) {
                        val += bin[i];
                    }
                    if (val != bin[21]*10 + bin[22])
                        _validator.addError(1, "R16", "Nr. de evidenta a platii este eronat" , _validator.fillParams("nr_evid (@0@) - cifra control eronata", new Object[]{nr_evid}));
                }
            }
            //R17
            if (cota_f == 0 && cod_oblig_f == 121) {
                // The tax rate is required for code 121, and the next rules forbid it for every
                // other code.
                _validator.addError(1, "R17", "Cota impozitare eronata", _validator.fillParams("cota (@0@) - cota impozitare valoare eronata pt cod obligatie = 121", new Object[]{cota}));
            }
            //R17a
            // Cota 2 is refused for code 121 from February 2017 on.
            if ((ident.an_f > 2017 || (ident.an_f == 2017 && ident.luna_f > 1)) && cota_f == 2 && cod_oblig_f == 121) {
                _validator.addError(1, "R17a", "Cota impozitare eronata", _validator.fillParams("cota (@0@) - cota impozitare nu mai este valabila incepand cu februarie 2017 pt cod obligatie 121", new Object[]{cota}));
            }
            // Any non-zero rate on another code is refused. Together with the rule above, cota is
            // present exactly when the code is 121.
            if (cota_f != 0 && cod_oblig_f != 121) {
                _validator.addError(1, "R17", "Cota impozitare eronata", _validator.fillParams("cota (@0@) - cota impozitare nu se completeaza pt cod obligatie diferit de 121", new Object[]{cota}));
            }
            // The table's model number sets how the initial (I) and corrected (C) amounts must
            // relate. Each side is checked on its own. Models not listed impose no rule.
            switch (entry._mode) {
                case 1:
                    // Models 1 and 2 apply the same rule: payment equals the due amount, and
                    // deduction and remainder stay zero. Only the message text differs.
                    if (suma_ded_I_f > 0 || suma_rest_I_f > 0 || suma_plata_I_f != suma_dat_I_f) {
                        _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 1#, la sumele initiale, suma_plata (@0@) = suma_dat (@1@) iar suma_ded (@2@) si suma_rest (@3@) nu se completeaza", new Object[]{suma_plata_I, suma_dat_I, suma_ded_I, suma_rest_I}));
                    }
                    if (suma_ded_C_f > 0 || suma_rest_C_f > 0 || suma_plata_C_f != suma_dat_C_f) {
                        _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 1#,  la sumele corectate, suma_plata (@0@) = suma_dat (@1@) iar suma_ded (@2@) si suma_rest (@3@) nu se completeaza", new Object[]{suma_plata_C, suma_dat_C, suma_ded_C, suma_rest_C}));
                    }
                    break;
                case 2:
                    if (suma_ded_I_f > 0 || suma_rest_I_f > 0 || suma_plata_I_f != suma_dat_I_f) {
                        _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 2#, la sumele initiale, suma_plata (@0@) = suma_dat (@1@) iar suma_ded (@2@) si suma_rest (@3@) nu se completeaza", new Object[]{suma_plata_I, suma_dat_I, suma_ded_I, suma_rest_I}));
                    }
                    if (suma_ded_C_f > 0 || suma_rest_C_f > 0 || suma_plata_C_f != suma_dat_C_f) {
                        _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 2#, la sumele corectate, suma_plata (@0@) = suma_dat (@1@) iar suma_ded (@2@) si suma_rest (@3@) nu se completeaza", new Object[]{suma_plata_C, suma_dat_C, suma_ded_C, suma_rest_C}));
                    }
                    break;
                case 3:
                    // Model 3 branches on the remainder. With a remainder, every other amount must
                    // be zero. Without one, payment must equal the due amount and the deduction
                    // must be zero.
                    if (suma_rest_I_f > 0) {
                        if (suma_dat_I_f > 0 || suma_ded_I_f > 0 || suma_plata_I_f > 0) {
                            _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 3#, la sumele initiale, daca suma_rest (@0@) > 0 atunci suma_dat (@1@), suma_ded (@2@) si suma_plata (@3@) nu se completeaza", new Object[]{suma_rest_I, suma_dat_I, suma_ded_I, suma_plata_I}));
                        }
                    }
                    else if (suma_rest_I_f == 0) {
                        if (suma_ded_I_f > 0 || suma_dat_I_f != suma_plata_I_f) {
                            _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 3#, la sumele initiale, daca suma_rest (@0@) = 0 atunci suma_dat (@1@) = suma_plata (@2@) si suma_ded (@3@) nu se completeaza", new Object[]{suma_rest_I, suma_dat_I, suma_plata_I, suma_ded_I}));
                        }
                    }
                    if (suma_rest_C_f > 0) {
                        if (suma_dat_C_f > 0 || suma_ded_C_f > 0 || suma_plata_C_f > 0) {
                            _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 3#, la sumele corectate, daca suma_rest (@0@) > 0 atunci suma_dat (@1@), suma_ded (@2@) si suma_plata (@3@) nu se completeaza", new Object[]{suma_rest_C, suma_dat_C, suma_ded_C, suma_plata_C}));
                        }
                    }
                    else if (suma_rest_C_f == 0) {
                        if (suma_ded_C_f > 0 || suma_dat_C_f != suma_plata_C_f) {
                            _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 3#, la sumele corectate, daca suma_rest (@0@) = 0 atunci suma_dat (@1@) = suma_plata (@2@) si suma_ded (@3@) nu se completeaza", new Object[]{suma_rest_C, suma_dat_C, suma_plata_C, suma_ded_C}));
                        }
                    }
                    break;
                case 4:
                    // Model 4 allows only the due amount; deduction, payment and remainder must
                    // all stay zero.
                    if (suma_ded_I_f > 0 || suma_rest_I_f > 0 || suma_plata_I_f > 0) {
                        _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 4#, la sumele initiale, suma_ded (@0@), suma_plata (@1@) si suma_rest (@2@) nu se completeaza", new Object[]{suma_ded_I, suma_plata_I, suma_rest_I}));
                    }
                    if (suma_ded_C_f > 0 || suma_rest_C_f > 0 || suma_plata_C_f > 0) {
                        _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 4#, la sumele corectate, suma_ded (@0@), suma_plata (@1@) si suma_rest (@2@) nu se completeaza", new Object[]{suma_ded_C, suma_plata_C, suma_rest_C}));
                    }
                    break;
                case 5:
                    // Model 5 only fixes the payment as the due amount minus the deduction,
                    // floored at zero: 100 due with 30 deducted must pay 70, and 30 due with 100
                    // deducted must pay 0.
                    if (suma_plata_I_f != Math.max((suma_dat_I_f - suma_ded_I_f), 0)) {
                        _validator.addError(1, "R17-20.5", "", _validator.fillParams("Cf. model 5# la sumele initiale, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0)", new Object[]{suma_plata_I, suma_dat_I, suma_ded_I}));
                    }
                    if (suma_plata_C_f != Math.max((suma_dat_C_f - suma_ded_C_f), 0)) {
                        _validator.addError(1, "R17-20.5", "", _validator.fillParams("Cf. model 5# la sumele corectate, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0)", new Object[]{suma_plata_C, suma_dat_C, suma_ded_C}));
                    }
                    break;
                case 6:
                    // Model 6 uses the model 5 payment formula and also forbids a remainder.
                    if (suma_rest_I_f > 0 || suma_plata_I_f != Math.max((suma_dat_I_f - suma_ded_I_f), 0)) {
                        _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 6#, la suma initiala, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0) si suma_rest (@3@) nu se completeaza", new Object[]{suma_plata_I, suma_dat_I, suma_ded_I, suma_rest_I}));
                    }
                    if (suma_rest_C_f > 0 || suma_plata_C_f != Math.max((suma_dat_C_f - suma_ded_C_f), 0)) {
                        _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 6#, la suma corectata, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0) si suma_rest (@3@) nu se completeaza", new Object[]{suma_plata_C, suma_dat_C, suma_ded_C, suma_rest_C}));
                    }
                    break;
                case 7:
                    // Model 7 splits the difference. A positive difference must be paid; when the
                    // deduction reaches or exceeds the due amount, the excess must appear as
                    // remainder. For example, 100 due with 150 deducted needs payment 0 and
                    // remainder 50.
                    val = suma_dat_I_f - suma_ded_I_f;
                    if (suma_plata_I_f != Math.max(val, 0)) {
                        _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 7#, la suma initiala, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0) si suma_rest (@3@) nu se completeaza", new Object[]{suma_plata_I, suma_dat_I, suma_ded_I, suma_rest_I}));
                    }
                    if (val <= 0) {
                        val = Math.abs(val);
                        if (suma_rest_I_f != Math.max(val, 0)) {
                            _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 7#, la suma initiala, suma_rest (@0@) = Maximum(suma_ded (@1@) - suma_dat (@2@), 0) si suma_plata (@3@) nu se completeaza", new Object[]{suma_rest_I, suma_ded_I, suma_dat_I, suma_plata_I}));
                        }
                    }
                    val = suma_dat_C_f - suma_ded_C_f;
                    if (suma_plata_C_f != Math.max(val, 0)) {
                        _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 7#, la suma corectata, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0) si suma_rest (@3@) nu se completeaza", new Object[]{suma_plata_C, suma_dat_C, suma_ded_C, suma_rest_C}));
                    }
                    if (val <= 0) {
                        val = Math.abs(val);
                        if (suma_rest_C_f != Math.max(val, 0)) {
                            _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 7#, la suma corectata, suma_rest (@0@) = Maximum(suma_ded (@1@) - suma_dat (@2@), 0) si suma_plata (@3@) nu se completeaza", new Object[]{suma_rest_C, suma_ded_C, suma_dat_C, suma_plata_C}));
                        }
                    }
                    break;
                case 8:
                    // For codes other than 121, model 8 needs the initial payment to equal the due
                    // amount, with no deduction or remainder. For code 121 the initial amounts are
                    // not checked here.
                    if (suma_ded_I_f > 0 || suma_rest_I_f > 0 || suma_plata_I_f != Math.max(suma_dat_I_f, 0)) {
                        if (cod_oblig_f != 121) {
                            _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 8# suma_plata_I (@0@) = suma_dat_I (@1@) iar suma_ded_I (@2@) si suma_rest_I (@3@) nu se completeaza", new Object[]{suma_plata_I, Long.toString(suma_dat_I_f), suma_ded_I, suma_rest_I}));
                        }
                    }
                    // For code 121 only, the corrected payment must equal the due amount minus the
                    // deduction, sponsorship and AMEF amounts, floored at zero. For example, 1000
                    // - 100 - 50 - 20 gives 830, and the remainder must be zero.
                    if (suma_rest_C_f > 0 || suma_plata_C_f != Math.max(suma_dat_C_f - suma_ded_C_f - suma_spons_C_f  - suma_AMEF_C_f

                        , 0)) {
                        if (cod_oblig_f == 121 ) {
                            _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 8#, la suma corectata, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@)- suma_spons (@4@)- suma_AMEF (@5@), 0) si suma_rest (@3@) nu se completeaza", new Object[]{suma_plata_C, suma_dat_C, suma_ded_C, suma_rest_C, suma_spons_C, suma_AMEF_C}));
                        }
                    }
                    // Under model 8 no bonus amount may be declared, whatever the code.
                    if (suma_bonif_I_f > 0 || suma_bonif_C_f > 0) {
                        _validator.addError(1, "Rbonif", "", _validator.fillParams("suma_bonif_I(@0@), suma_bonif_C (@1@) nu pot fi > 0", new Object[]{suma_bonif_I, suma_bonif_C}));
                    }
                    // For codes other than 121, the corrected amounts follow the same
                    // payment-equals-due rule as the initial ones.
                    if (suma_ded_C_f > 0 || suma_rest_C_f > 0 || suma_plata_C_f != Math.max(suma_dat_C_f, 0)) {
                        if (cod_oblig_f != 121) {
                            _validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 8# suma_plata_C (@0@) = suma_dat_C  (@1@) iar suma_ded_C (@2@) si suma_rest_C (@3@) nu se completeaza", new Object[]{suma_plata_C, Long.toString(suma_dat_C_f), suma_ded_C, suma_rest_C}));
                        }
                    }
                    break;
                default:
                    break;
            }
            }
            // Runs for every record, even when the code failed to parse or was not found in the
            // table. All fourteen parsed amounts are added to the parent's running total; amounts
            // that failed to parse add their _f value.
            ident.agg_11b += suma_dat_I_f + suma_dat_C_f + suma_ded_I_f + suma_ded_C_f +
                suma_plata_I_f + suma_plata_C_f + suma_rest_I_f + suma_rest_C_f + suma_bonif_I_f
                + suma_bonif_C_f+ suma_AMEF_I_f  + suma_AMEF_C_f +  suma_spons_I_f + suma_spons_C_f ;
        endValidation(codTag);
    }

    public void aggregation(int codTag) {
    }

    /**
     * Clears the attribute text, the parsed values and the flags before the instance is reused for
     * another record. It does not touch _name or the two formatted due-date fields.
     */
    public void initialization() {
        cod_oblig = null;
        cod_oblig_f = 0;
        cota = null;
        cota_f = 0;
        cod_bugetar = null;
        scadenta = null;
        scadenta_f = null;
        nr_evid = null;
        suma_dat_I = null;
        suma_dat_I_f = 0;
        suma_dat_C = null;
        suma_dat_C_f = 0;
        suma_ded_I = null;
        suma_ded_I_f = 0;
        suma_ded_C = null;
        suma_ded_C_f = 0;
        suma_plata_I = null;
        suma_plata_I_f = 0;
        suma_plata_C = null;
        suma_plata_C_f = 0;
        suma_rest_I = null;
        suma_rest_I_f = 0;
        suma_rest_C = null;
        suma_rest_C_f = 0;
        cod_oblig_ok = false;
        scadenta_ok = false;
        nr_evid_ok = false;
        suma_bonif_I = null;
        suma_bonif_I_f = 0;
        suma_bonif_C = null;
        suma_bonif_C_f = 0;

        suma_spons_I= null;
        suma_spons_I_f=0;
        suma_spons_C= null;
        suma_spons_C_f=0;
        suma_AMEF_I= null;
        suma_AMEF_I_f=0;
        suma_AMEF_C= null;
        suma_AMEF_C_f=0;

    }

    @Override
    public int compareTo(Object o) {
        // Records are ordered by obligation code first and then by due date. The yyyy-MM-dd text
        // sorts in date order, so 2019-04-25 comes before 2019-10-25. Both records must have a
        // formatted due date whenever their codes are equal.
        int rez = (int)(cod_oblig_f - ((Obligatie)o).cod_oblig_f);
        if (rez == 0)
            rez = _scadentaFormatSort.compareTo(((Obligatie)o)._scadentaFormatSort);
        return rez;
    }

    @Override
    public String toString() {
        // _name stays null until the status table lookup succeeds.
        return cod_oblig + " " + scadenta + " " + _name;
    }
}
