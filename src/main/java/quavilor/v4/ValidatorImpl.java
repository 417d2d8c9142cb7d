/*
 * Parses one declaration with SAX and hands each element to a checking object: declaratie creates
 * a root object, and each obligatie creates a row object whose parent is the latest root and which
 * is kept in _obligatii in document order. Attribute reads go through nextAttribute and its range
 * and list variants, which report problems through addError and leave the parsed number, date and
 * success flag in shared fields for the caller to copy. Errors can be held back between
 * initDeferredError and exitDeferredError so that each one gets a prefix.
 */
package quavilor.v4;

import quavilor.Parameters;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads one declaration: the root element declaratie becomes an Identificare, each child
 * obligatie an Obligatie with the root as parent. Each element's checkTag runs at its start tag,
 * its aggregation at its end tag, and the errors they raise are collected in _erori.
 */
public class ValidatorImpl extends DefaultHandler {
    /**
     * STRICT with uuuu rejects impossible dates such as 31.02.2021 instead of clamping them to the
     * end of the month.
     */
    static final DateTimeFormatter _dateFormat = DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT);

    public final Parameters _params;
    /**
     * Neither list is cleared by validate, so a second parse adds to the results of the first.
     */
    public final List<Eroare> _erori = new ArrayList<>();
    public final List<DataObjectRoot> _obligatii = new ArrayList<>();

    /** Set by each nextAttribute* call for the attribute it read. */
    public long _integerValue;
    public Date _dateValue;
    public boolean _attributeOK;

    /**
     * These are the current start tag's attributes; a SAX parser only guarantees them during
     * startElement, so attribute reads belong inside checkTag.
     */
    Attributes _attributes;
    DataObjectRoot _identificare;
    DataObjectRoot _obligatie;
    String _deferredMask;
    /**
     * This is non-null only between initDeferredError and exitDeferredError; while it is set,
     * addError collects errors here instead of in _erori.
     */
    List<Eroare> _deferredErori;

    public record Eroare(int nivel, String cod, String titlu, String mesaj) {
        @Override
        public String toString() {
            // Level 1, code R16 and title 'Nr. de evidenta a platii este eronat' give '1 R16 Nr.
            // de evidenta a platii este eronat: ...'; an empty title drops its space, giving '1
            // atribut: ...'.
            return nivel + " " + cod + (titlu.isEmpty() ? "" : " " + titlu) + ": " + mesaj;
        }
    }

    public ValidatorImpl() throws IOException {
        _params = new Parameters();
    }

    protected DataObjectRoot newIdentificare() {
        return new Identificare(this, null);
    }

    protected DataObjectRoot newObligatie(DataObjectRoot parent) {
        return new Obligatie(this, parent);
    }

    public void validate(InputStream in) throws IOException, SAXException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, this);
        } catch (ParserConfigurationException e) {
            // Wrapped so that callers face only IOException and SAXException; Main reports the
            // latter and exits 2.
            throw new SAXException(e);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        _attributes = attributes;
        if (qName.equals("declaratie")) {
            _identificare = newIdentificare();
            // Each declaratie start tag creates a new root object with tag code 0; rows get tag
            // code 1.
            _identificare.checkTag(0);
        } else if (qName.equals("obligatie")) {
            _obligatie = newObligatie(_identificare);
            _obligatie.checkTag(1);
            // Added after checkTag, so the list only holds rows whose attributes have already been
            // read.
            _obligatii.add(_obligatie);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("declaratie")) {
            // The root's end tag comes after all its rows' end tags, so its aggregation runs after
            // every row's aggregation.
            _identificare.aggregation(0);
        } else if (qName.equals("obligatie")) {
            _obligatie.aggregation(1);
        }
    }

    /**
     * Reads an attribute of the current element and returns its text, "" when it is absent.
     * type: 1 a whole number, 3 a date dd.MM.yyyy, 4 text; maxLength 0 means no limit;
     * required 1 or 0.
     */
    public String nextAttribute(String name, int maxLength, int type, int required) {
        String value = _attributes.getValue(name);
        // Cleared first so that an absent or failed attribute leaves 0, null and false rather than
        // the previous attribute's values.
        _integerValue = 0;
        _dateValue = null;
        _attributeOK = false;
        if (value == null) {
            // An absent optional attribute returns "" without an error, still with _attributeOK
            // false.
            if (required == 1)
                addError(1, "atribut", "", fillParams("atributul obligatoriu @0@ lipseste", new Object[]{name}));
            return "";
        }
        // Length is checked on the raw text before parsing: a cod_bugetar of '20470101xxx' has 11
        // characters against a limit of 10 and is never parsed.
        if (maxLength > 0 && value.length() > maxLength) {
            addError(1, "atribut", "", fillParams("@0@ (@1@) depaseste lungimea maxima de @2@ caractere", new Object[]{name, value, maxLength}));
            return value;
        }
        try {
            // Long.parseLong accepts a leading sign, so '-5' parses and only a range check rejects
            // it. A date becomes midnight in the system default zone. Text (type 4) parses nothing
            // and passes once its length fits.
            if (type == 1)
                _integerValue = Long.parseLong(value);
            else if (type == 3)
                _dateValue = Date.from(LocalDate.parse(value, _dateFormat).atStartOfDay(ZoneId.systemDefault()).toInstant());
        } catch (NumberFormatException e) {
            addError(1, "atribut", "", fillParams("@0@ (@1@) nu este un numar intreg", new Object[]{name, value}));
            return value;
        } catch (DateTimeParseException e) {
            addError(1, "atribut", "", fillParams("@0@ (@1@) nu este o data valida zz.ll.aaaa", new Object[]{name, value}));
            return value;
        }
        _attributeOK = true;
        return value;
    }

    public String nextAttributeInInterval(long min, long max, String name, int maxLength, int type, int required) {
        String value = nextAttribute(name, maxLength, type, required);
        // Only a successful read is range-checked, so a missing or malformed value gives one
        // error, not two. luna='13' parses to 13, exceeds 12 and turns _attributeOK false.
        if (_attributeOK && (_integerValue < min || _integerValue > max)) {
            addError(1, "atribut", "", fillParams("@0@ (@1@) trebuie sa fie intre @2@ si @3@", new Object[]{name, value, min, max}));
            _attributeOK = false;
        }
        return value;
    }

    public String nextAttributeInList(long[] list, String name, int maxLength, int type, int required) {
        String value = nextAttribute(name, maxLength, type, required);
        // A linear scan, so the list need not be sorted; cod_oblig='999', which is not in it,
        // gives 'nu este o valoare permisa'.
        if (_attributeOK && Arrays.stream(list).noneMatch(v -> v == _integerValue)) {
            addError(1, "atribut", "", fillParams("@0@ (@1@) nu este o valoare permisa", new Object[]{name, value}));
            _attributeOK = false;
        }
        return value;
    }

    public void addError(int level, String code, String title, String message) {
        addError(level, code, title, message, 0);
    }

    public void addError(int level, String code, String title, String message, int flag) {
        (_deferredErori != null ? _deferredErori : _erori).add(new Eroare(level, code, title, message));
    }

    /** Puts values[i] in place of each @i@ of mask. */
    public String fillParams(String mask, Object[] values) {
        // Mask '@0@ (@1@)' with {"luna", 13} becomes 'luna (13)'; a null value prints as 'null'.
        for (int i = 0; i < values.length; i++)
            mask = mask.replace("@" + i + "@", String.valueOf(values[i]));
        return mask;
    }

    /** Holds back the errors raised until exitDeferredError. */
    public void initDeferredError(String mask) {
        // Must come before exitDeferredError, which fills this mask.
        _deferredMask = mask;
        _deferredErori = new ArrayList<>();
    }

    /** Reports the held-back errors, each message led by the mask filled from values. */
    public void exitDeferredError(Object[] values) {
        String id = fillParams(_deferredMask, values);
        // If the mask fills to 'cod_oblig=102 scadenta=31.02.2021', a held date error reads
        // 'cod_oblig=102 scadenta=31.02.2021 scadenta (31.02.2021) nu este o data valida
        // zz.ll.aaaa'.
        for (Eroare e : _deferredErori)
            _erori.add(new Eroare(e.nivel(), e.cod(), e.titlu(), id + " " + e.mesaj()));
        // Setting the list to null sends later errors straight to _erori again.
        _deferredErori = null;
    }

    /** The digit value of each character: '7' gives 7. */
    public char[] getBinaryValues(String s) {
        char[] bin = s.toCharArray();
        // This is plain subtraction: digits map to 0-9, 'A' gives 17, and characters below '0'
        // wrap round to large char values.
        for (int i = 0; i < bin.length; i++)
            bin[i] -= '0';
        return bin;
    }
}
