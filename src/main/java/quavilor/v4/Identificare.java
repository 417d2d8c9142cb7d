/*
 * Checks the root element's attributes at its start tag and, at its end tag, compares the declared
 * total with agg_11b. checkTag first clears every field through startValidation, then reads each
 * attribute through the validator and copies _integerValue and _attributeOK straight away, since
 * the next read overwrites them.
 */
package quavilor.v4;

import dec.DECConst;

/**
 * The root element declaratie: the reporting period, the dissolution flag and the control
 * total, which must equal the amounts of all rows, added into agg_11b.
 */
public class Identificare extends DataObjectRoot {
    String luna;
    long luna_f;
    boolean luna_ok;
    String an;
    long an_f;
    boolean an_ok;
    String d_dizolv;
    long _d_dizolv_f;
    String totalPlata_A;
    long totalPlata_A_f;
    boolean totalPlata_A_ok;
    long agg_11b;

    public Identificare(ValidatorImpl validator, DataObjectRoot parent) {
        super(validator, parent);
    }

    public void checkTag(int codTag) {
        startValidation(codTag);
        // luna must be a whole number of at most 2 characters in 1..12, so a value such as '013'
        // fails on length before any parse.
        luna = _validator.nextAttributeInInterval(1, 12, "luna", 2, 1, 1);
        luna_f = _validator._integerValue;
        luna_ok = _validator._attributeOK;
        an = _validator.nextAttributeInInterval(2000, 2099, "an", 4, 1, 1);
        an_f = _validator._integerValue;
        an_ok = _validator._attributeOK;
        // d_dizolv is optional: when it is absent no error is raised and _d_dizolv_f stays 0.
        d_dizolv = _validator.nextAttributeInInterval(0, 1, "d_dizolv", 1, 1, 0);
        _d_dizolv_f = _validator._integerValue;
        totalPlata_A = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "totalPlata_A", 0, 1, 1);
        totalPlata_A_f = _validator._integerValue;
        totalPlata_A_ok = _validator._attributeOK;
        endValidation(codTag);
    }

    public void aggregation(int codTag) {
        //R11b
        if (totalPlata_A_ok && totalPlata_A_f != agg_11b) {
            // Skipped when totalPlata_A was absent, not a number or out of range. For example,
            // totalPlata_A='5' against a total of 3 gives R11b quoting 5 and 3.
            _validator.addError(1, "R11b", "", _validator.fillParams("totalPlata_A (@0@) trebuie sa fie egal cu suma sumelor din obligatii (@1@)", new Object[]{totalPlata_A, agg_11b}));
        }
    }

    public void initialization() {
        luna = null;
        luna_f = 0;
        luna_ok = false;
        an = null;
        an_f = 0;
        an_ok = false;
        d_dizolv = null;
        _d_dizolv_f = 0;
        totalPlata_A = null;
        totalPlata_A_f = 0;
        totalPlata_A_ok = false;
        agg_11b = 0;
    }
}
