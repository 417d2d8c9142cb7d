/*
 * Validates one obligation record of a declaration and adds its amounts to the parent's running
 * total. checkTag reads the attributes in a fixed order through the shared validator, keeping each
 * raw string and its parsed number or date, then applies cross-field rules and reports each
 * failure through addError with a rule code. The parent must be an Identificare: its month, year
 * and dissolution value drive the period and due-date rules, and its agg_11b total receives this
 * record's sums. A binary search of the Parameters status table by obligation code supplies the
 * name, budget code, reporting period, due-date type and amount model that choose which rules run.
 * initialization clears the read fields between records, and compareTo orders records by code and
 * then by due date.
 */
package quavilor.v5;

import quavilor.Parameters;

import dec.DECConst;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Comparable is implemented raw, so compareTo accepts any Object and casts it, and comparing with
 * anything other than an Obligatie throws ClassCastException.
 */
public class Obligatie extends DataObjectRoot implements Comparable {
	
	/**
	 * Shared by all instances. The yyyy-MM-dd form sorts as plain text in date order, which
	 * compareTo relies on, and its substrings feed the due-date part of the nr_evid check.
	 */
	static SimpleDateFormat _dateFormatSort = new SimpleDateFormat ("yyyy-MM-dd");
	/**
	 * The expected due dates in checkTag are built as dd.MM.yyyy strings with two-digit day and
	 * month, so they can be compared with this format's output.
	 */
	static SimpleDateFormat _dateFormatDeclaratie = new SimpleDateFormat ("dd.MM.yyyy");
	
	final String _idMask = "cod_oblig=@0@ scadenta=@1@";
	
	/**
	 * Set from the matching status-table entry and read only by toString; initialization does not
	 * reset it.
	 */
	String	_name;
	/**
	 * Written only when scadenta parsed; initialization does not reset this field or the next one,
	 * so both keep their earlier values until a later valid scadenta overwrites them.
	 */
	String	_scadentaFormatSort;
	String	_scadentaFormatDeclaratie;
	
	/**
	 * Each attribute is kept twice: the raw string as read, and in the _f field the value the
	 * validator parsed (_integerValue or _dateValue), copied right after that read.
	 */
	String		cod_oblig;
	long		cod_oblig_f;
	String		cota;
	long		cota_f;
	String		cod_bugetar;
	String		scadenta;
	Date		scadenta_f;
	String		nr_evid;
	String		suma_dat_I;
	long		suma_dat_I_f;
	String		suma_dat_C;
	long		suma_dat_C_f;
	String		suma_ded_I;
	long		suma_ded_I_f;
	String		suma_ded_C;
	long		suma_ded_C_f;
	String		suma_plata_I; 
	long		suma_plata_I_f;
	String      suma_plata_C; 
	long        suma_plata_C_f;
	String      suma_redu_I; 
	long        suma_redu_I_f;
	String      suma_redu_C; 
	long        suma_redu_C_f;
	String      suma_bonif_I; 
	long        suma_bonif_I_f;
	String      suma_bonif_C; 
	long        suma_bonif_C_f;
	String      suma_rest_I; 
	long        suma_rest_I_f;
	String      suma_rest_C; 
	long        suma_rest_C_f;
	/**
	 * Copies of _attributeOK taken right after each read; they gate the later checks that need a
	 * parsed value.
	 */
	boolean		cod_oblig_ok;
	boolean		scadenta_ok;
	boolean		nr_evid_ok;
	
	/**
	 * These are used only in the model 8 formula for code 121 and in the agg_11b total.
	 */
	String		suma_spons_I;
	long		suma_spons_I_f;
	String		suma_spons_C;
	long		suma_spons_C_f;
	String		suma_AMEF_I;
	long		suma_AMEF_I_f;
	String		suma_AMEF_C;
	long		suma_AMEF_C_f;
	
	public Obligatie (ValidatorImpl validator, DataObjectRoot parent) {
		super(validator, parent);
	}

	/**
	 * Runs between startValidation and endValidation for the same tag. Each _f field is copied
	 * from the validator's shared _integerValue or _dateValue immediately after its own read,
	 * because the next read replaces that value, so a new attribute must be inserted together with
	 * its copy line.
	 */
	public void checkTag (int codTag) {
		startValidation(codTag);
		
		// The cast requires that the parent given to the constructor is an Identificare; any other
		// parent throws ClassCastException here.
		Identificare ident = (Identificare) _parent;
		
		long	val = 0;
		long	val0 = 0;
		String	txt = null;
		String	txt2 = null;

		// cod_oblig and scadenta are read inside one deferred-error scope, so an error on either
		// can be reported with both raw values filled into _idMask.
		_validator.initDeferredError(_idMask);
		// The code must be one of the values in _params._listaCodOblig.
		cod_oblig = _validator.nextAttributeInList(_params._listaCodOblig, "cod_oblig", 0, 1, 1);
		cod_oblig_f = _validator._integerValue;
		cod_oblig_ok = _validator._attributeOK;
		scadenta = _validator.nextAttribute("scadenta", 0, 3, 1);
		scadenta_f = _validator._dateValue;
		scadenta_ok = _validator._attributeOK;
		_validator.exitDeferredError(new Object[]{cod_oblig, scadenta});
		cod_bugetar = _validator.nextAttribute("cod_bugetar", 10, 4, 1);
		// cota must lie between 1 and 3; the R17 rules below treat a cota_f of 0 as not filled in.
		cota = _validator.nextAttributeInInterval(1, 3, "cota", 0, 1, 0);
		cota_f = _validator._integerValue;
		nr_evid = _validator.nextAttribute("nr_evid", 23, 4, 1);
		nr_evid_ok = _validator._attributeOK;
		// Every amount shares the range 0 to DECConst.LONG_15; the _I fields hold the initial sums
		// and the _C fields the corrected sums, as the error texts below name them.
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
		suma_redu_I = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_redu_I", 0, 1, 0);
		suma_redu_I_f = _validator._integerValue;
		suma_redu_C = _validator.nextAttributeInInterval(0, DECConst.LONG_15, "suma_redu_C", 0, 1, 0);
		suma_redu_C_f = _validator._integerValue;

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
		
		// Reductions may not exceed the declared amount, checked separately for the initial and
		// corrected sums; one error covers both sides.
		if (suma_redu_I_f > suma_dat_I_f ||
			suma_redu_C_f > suma_dat_C_f)
		{
			_validator.addError (1, "Rredu", "", _validator.fillParams("suma_redu_I, suma_redu_C nu pot fi mai mari decat suma_dat_I, suma_dat_C", new Object [] {suma_redu_I, suma_redu_C}));
		}

		// The bonif amounts must be 0. The read already rejects negatives, so any value above 0
		// fails here.
		if (suma_bonif_I_f > 0 ||
			suma_bonif_C_f > 0)
		{
			_validator.addError (1, "Rbonif", "", _validator.fillParams("suma_bonif_I(@0@), suma_bonif_C (@1@) nu pot fi > 0", new Object [] {suma_bonif_I, suma_bonif_C}));
		}
		
		// Reductions are allowed only for codes 121 and 130.
		if ((suma_redu_I_f > 0 || suma_redu_C_f > 0) &&
			cod_oblig_f != 121 && cod_oblig_f != 130)
		{
			_validator.addError (1, "Rredu", "", _validator.fillParams("suma_redu_I(@0@), suma_redu_C (@1@) nu pot fi > 0 pt cod_oblig diferit de 121, 130", new Object [] {suma_redu_I, suma_redu_C}));
		}
		
		// Both formats are produced only from a parsed date; every later use of them is guarded by
		// scadenta_ok.
		if (scadenta_ok) {
			_scadentaFormatSort = _dateFormatSort.format(scadenta_f);
			_scadentaFormatDeclaratie = _dateFormatDeclaratie.format(scadenta_f);
		}

		// The status-table, nr_evid, cota and amount-model checks all run only when the code
		// passed validation.
		if (cod_oblig_ok) {
			Parameters.StatusTable	entry;
			int		valI;
			
			// Arrays.binarySearch needs _params._statusTable sorted by StatusTable's natural
			// ordering, and the probe carries only _codOblig, so that ordering has to decide on
			// the code.
			entry = new Parameters.StatusTable();
			entry._codOblig = (int) cod_oblig_f;
			valI = Arrays.binarySearch(_params._statusTable, entry); 
			// A missing code is reported at level 3; the checks after this if-else (nr_evid, cota
			// and the amount model) still run.
			if (valI < 0) {
				_validator.addError (3, "eroare interna", "", _validator.fillParams("cod obligatie (@0@) negasit in tabela statusTable", new Object [] {cod_oblig}));
			} else {
				entry = _params._statusTable[valI];
				_name = entry._name;

				valI = Arrays.binarySearch(_params._contUnic, cod_oblig_f); 
				
				// An entry budget code of "X" turns off the budget-code comparison. The declared
				// code is compared after every X and x is removed, so "5502XXXX" compares as
				// "5502".
				if (!entry._codBugetar.equals("X")) {
					// R14a is raised only when the entry expects 5502 or 20470101; in that case a
					// declared 5503 (after stripping X) is also accepted.
					if(!entry._codBugetar.equals(cod_bugetar.replaceAll("X", "").replaceAll("x","")) && !"5503".equals(cod_bugetar.replaceAll("X", "").replaceAll("x",""))){
						if (entry._codBugetar.equals("5502") || entry._codBugetar.equals("20470101")) {
							_validator.addError (1, "R14a", "", _validator.fillParams("cod bugetar (@0@) trebuie sa fie = @1@ pt. acest cod_oblig",new Object [] {cod_bugetar, entry._codBugetar}));
						}
					}
					// For any other expected code the stripped declared code must match exactly,
					// with no alternative.
					if (!entry._codBugetar.equals(cod_bugetar.replaceAll("X", "").replaceAll("x","")) && !entry._codBugetar.equals("5502") && !entry._codBugetar.equals("20470101")) {
						_validator.addError (1, "R14b", "", _validator.fillParams("cod bugetar (@0@) trebuie sa fie = @1@ pt. acest cod_oblig",new Object [] {cod_bugetar, entry._codBugetar}));
					}
				}
				// The period rules are skipped only when the parent has a nonzero _d_dizolv_f and
				// the code is one of the nine listed; otherwise they run.
				if ((ident._d_dizolv_f==0 || (cod_oblig_f != 102 && cod_oblig_f != 121 && cod_oblig_f != 130 && cod_oblig_f != 450 && cod_oblig_f != 455 && cod_oblig_f != 456 && cod_oblig_f != 755 && cod_oblig_f != 756 && cod_oblig_f != 758))){
					// Quarterly codes need a month divisible by 3; month 4 gives 4 % 3 = 1 and
					// raises R13.
					if (entry._period.equals("T") && (ident.luna_f % 3) != 0) {
						_validator.addError (1, "R13", "", _validator.fillParams("cod obligatie (@0@) necesita raportare trimestriala si luna (@1@) trebuie sa fie 3, 6, 9 sau 12",new Object [] {cod_oblig, ident.luna}));
					}
					// In the year this literal names, code 130 may use month 6, 7 or 12, while
					// other semi-annual codes need month 6 or 12.
					if(ident.an_f==2017){
						if (entry._period.equals("S") && (ident.luna_f % 6) != 0 && cod_oblig_f != 130) {				
							_validator.addError (1, "R13a", "", _validator.fillParams("cod obligatie (@0@) necesita raportare semestriala si luna (@1@) trebuie sa fie 6 sau 12",new Object [] {cod_oblig, ident.luna}));
						}
						if (entry._period.equals("S") && (ident.luna_f !=6 && ident.luna_f!=7 && ident.luna_f!=12) && cod_oblig_f == 130){
							_validator.addError(1, "R13a1","",_validator.fillParams("pt cod obligatie (@0@), luna (@1@) trebuie sa fie 6, 7 sau 12",new Object [] {cod_oblig, ident.luna}));
						}
					}
					// After that year every semi-annual code needs month 6 or 12; month 9 gives 9
					// % 6 = 3 and fails.
					if(ident.an_f > 2017 && entry._period.equals("S") && (ident.luna_f % 6) != 0){
						_validator.addError (1, "R13a", "", _validator.fillParams("cod obligatie (@0@) necesita raportare semestriala si luna (@1@) trebuie sa fie 6 sau 12",new Object [] {cod_oblig, ident.luna}));
					}
					if (entry._period.equals("T") && (ident.luna_f % 3) != 0) {
						_validator.addError (1, "R13", "", _validator.fillParams("cod obligatie (@0@) necesita raportare trimestriala si luna (@1@) trebuie sa fie 3, 6, 9 sau 12",new Object [] {cod_oblig, ident.luna}));
					}
					if (entry._period.equals("S") && (ident.luna_f % 6) != 0 && ident.an_f != 2017) {
						_validator.addError (1, "R13", "", _validator.fillParams("cod obligatie (@0@) necesita raportare semestriala si luna (@1@) trebuie sa fie 6 sau 12",new Object [] {cod_oblig, ident.luna}));
					}
					if(ident.an_f==2017){
						if (entry._period.equals("S") && (ident.luna_f % 6) != 0 && cod_oblig_f != 130) {
							_validator.addError (1, "R13", "", _validator.fillParams("cod obligatie (@0@) necesita raportare semestriala si luna (@1@) trebuie sa fie 6 sau 12",new Object [] {cod_oblig, ident.luna}));
						}
						if (entry._period.equals("S") && (ident.luna_f != 7 && ident.luna_f!=6 && ident.luna_f != 12) && cod_oblig_f == 130) {
							_validator.addError (1, "R13", "", _validator.fillParams("cod obligatie (@0@) necesita luna de raportare = 7 pt an = 2017 sau raportare semestriala si luna (@1@) trebuie sa fie 6 sau 12 ",new Object [] {cod_oblig, ident.luna}));
						}
					}
				}
				// Code 103 is rejected only for month 12 of the year named by the literal.
				if (cod_oblig_f == 103 && ident.an_f==2012 && ident.luna_f == 12) {
					_validator.addError (1, "R15.1", "", _validator.fillParams("cod obligatie = @0@ nu poate fi folosit pt. perioada 12.2012",new Object [] {cod_oblig}));
				}
				// Builds the expected due date in txt as a dd.MM.yyyy string and compares it with
				// the declared one after the switch. Cases that accept more than one date do their
				// own check and then set txt to the declared date, so that final comparison
				// passes.
				if (scadenta_ok && ident.luna_ok && ident.an_ok) {
					// expected due date depends on the scadenta type of the obligation
					valI = entry._scadentaType;
					// val holds the month and val0 the year; each case moves val to the due month
					// and carries any overflow past 12 into val0.
					val0 = ident.an_f;
					val = ident.luna_f;
					switch (valI) {
						// Due on the 25th of the following month; month 12 becomes 13, wraps to 1
						// and the year rises by one, giving 25.01 of the next year. For code 130,
						// month 6 with the +3 shift gives 6 + 1 + 3 = 10, so the date is 25.10.
						case 1:
							val++;
							if (cod_oblig_f == 130 && ident.an_f==2020 && ident.luna_f ==6 ){
								val=val+3;
							}
							if (cod_oblig_f == 130 && ident.an_f==2021 && ident.luna_f ==6 ){
								val=val+5;
							}
							if (cod_oblig_f == 130 && ident.luna_f ==12 && ident.an_f ==2021 ){
								val=val+5;
							}
							if (cod_oblig_f == 121 && ident.luna_f ==12 && ident.an_f == 2021){
								val=val+5;
							}
							if (val > 12) {
								val=val-12;
								val0=val0+1;
							}
							txt = "25." + (val < 10 ? "0" : "") + Long.toString(val) + "." + Long.toString(val0);
							break;
						
						// Accepts the 25th of the next month, or any day whose month equals the
						// declaration month.
						case 2:
							val++;
							if (val > 12) {
								val=val-12;
								val0=val0+1;
							}
							txt = "25." + (val < 10 ? "0" : "") + Long.toString(val) + "." + Long.toString(val0);
							
							// substring(3, 5) is the MM part of the dd.MM.yyyy string.
							if (!txt.equals(_scadentaFormatDeclaratie) && ident.luna_f != Integer.parseInt(_scadentaFormatDeclaratie.substring(3, 5))) {
								_validator.addError (1, "R15", 
										"",
										_validator.fillParams("scadenta (@0@) ar fi trebuit sa fie @1@ sau orice data din luna @2@", 
										new Object [] {_scadentaFormatDeclaratie, txt, ident.luna}),
										0);
							}
							txt = _scadentaFormatDeclaratie;
							break;
						
						// Next month on the 25th, except that month 12 stays at 12 in the same
						// year: month 12 gives 25.12 of that year.
						case 3:
							if (val != 12 ) {
								val++;
							}
							txt = "25." + (val < 10 ? "0" : "") + Long.toString(val) + "." + Long.toString(val0);
							break;
						
						// The due month is capped at 6: month 2 gives 25.03, while month 9 gives
						// 25.06 of the same year.
						case 4:
							if (val >= 6){
								val=6;
							} else {
								val++;
							}
							txt = "25." + (val < 10 ? "0" : "") + Long.toString(val) + "." + Long.toString(val0);
							break;
						
						// Any declared date is accepted.
						case 5:
							txt = _scadentaFormatDeclaratie;
							break;
						
						// Two months later: month 11 becomes 13, wraps to 1, and the year rises by
						// one.
						case 6:
							val += 2;
							if (val > 12) {
								val=val-12;
								val0++;
							}
							txt = "25." + (val < 10 ? "0" : "") + Long.toString(val) + "." + Long.toString(val0);
							break;
						
						// Month 12 becomes 13, then 13 - 10 = 3 and the year rises by one, giving
						// 25.03 of the next year; other months give the 25th of the following
						// month.
						case 7:
							val++;
							if (val > 12) {
								val0=val0+1;
								val=val-10;
							}
							txt = "25." + (val < 10 ? "0" : "") + Long.toString(val) + "." + Long.toString(val0);
							break;
						
						// For month 12 the accepted dates are 25.01 and 25.03 of the next year
						// (val 1, then 1 + 2). For any other month txt is replaced by the declared
						// date, so any date passes.
						case 8:
							val++;
							if (val > 12) {
								val=val-12;
								val0++;
							}
							txt = "25." + (val < 10 ? "0" : "") + Long.toString(val) + "." + Long.toString(val0);
							String txt1;
							
							if (!txt.equals(_scadentaFormatDeclaratie) && ident.luna_f == 12) {
								val += 2;
								txt1 = "25." + (val < 10 ? "0" : "") + Long.toString(val) + "." + Long.toString(val0);
								if (!txt1.equals(_scadentaFormatDeclaratie)) {
									_validator.addError (1, "R15", 
											"", 
											_validator.fillParams("scadenta (@0@) ar fi trebuit sa fie @1@ sau @2@ pt. cod obligatie=@3@",
											new Object [] {_scadentaFormatDeclaratie, txt, txt1, cod_oblig}));
								}
							}
							txt = _scadentaFormatDeclaratie;
							break;
						
						// 28 July when the year is divisible by 4, otherwise 29 July of the
						// declaration year.
						case 9:
							txt = (val0 % 4 == 0 ? "28" : "29") + ".07." + Long.toString(val0);
							break;
						
						// Fixed at 25 May of the declaration year.
						case 10:
							txt = "25.05." + Long.toString(val0);
							break;
						
						// Accepts the 25th of the declaration month (txt2) or of the following
						// month (txt); month 3 allows 25.03 or 25.04.
						case 11:
							txt2 = "25." + (val < 10 ? "0" : "") + Long.toString(val) + "." + Long.toString(val0);
							val ++;
							if (val > 12){
								val0 += 1;
								val = val - 12;
							}
							txt = "25." + (val < 10 ? "0" : "") + Long.toString(val) + "." + Long.toString(val0);
							if (!txt.equals(_scadentaFormatDeclaratie) && !txt2.equals(_scadentaFormatDeclaratie)){
								_validator.addError(1, "R15", "", _validator.fillParams("scadenta (@0@) ar fi trebuit sa fie @1@ sau  @2@",new Object[] {_scadentaFormatDeclaratie, txt, txt2}),0);
							}
							txt = _scadentaFormatDeclaratie;
							break;
							
						// Four months later: month 10 becomes 14, wraps to 2, and the year rises
						// by one.
						case 12:
							val+=4;
							if (val > 12){
								val0 = val0 + 1;
								val = val - 12;
							}
							txt = "25." + (val < 10 ? "0" : "") + Long.toString(val) + "." + Long.toString(val0);
							break;
							
						default:
							break;
					}
				
					// Codes 551 and 552 are exempt from the due-date comparison.
					if (!txt.equals(_scadentaFormatDeclaratie) && cod_oblig_f != 551 && cod_oblig_f != 552) {
						_validator.addError (1, "R15", 
								"", 
								_validator.fillParams("scadenta (@0@) ar fi trebuit sa fie @1@", 
								new Object [] {_scadentaFormatDeclaratie, txt}));
					}
				}
			}
			
			// The 23-character number is checked in five parts. Counting from 1: characters 1-2,
			// 6-7 and 18-21 are fixed; 3-5 hold the code; 8-11 hold the month and year; 12-17 hold
			// the due date; 22-23 hold a check value.
			if (nr_evid_ok && ident.luna_ok && ident.an_ok) {
				if (nr_evid.length() != 23) {
					_validator.addError (1, "R16", "Nr. de evidenta a platii este eronat", _validator.fillParams("nr_evid (@0@) trebuie sa aibe lungimea de 23 caractere",
							new Object [] {nr_evid}));
				} else {
					// Those three fixed pieces, joined, must equal the 8-character literal.
					if (!(nr_evid.substring(0, 2) + nr_evid.substring(5, 7) + 
							nr_evid.substring(17, 21)).equals("10010000")) {
						_validator.addError (1, "R16", "Nr. de evidenta a platii este eronat", _validator.fillParams("nr_evid (@0@) - pozitii fixe eronate",new Object [] {nr_evid}));
					}
					// Positions 3-5 hold the obligation code as three digits, so "103" matches
					// cod_oblig 103.
					if (!nr_evid.substring(2, 5).equals(String.format("%03d", cod_oblig_f))) {
						_validator.addError (1, "R16", "Nr. de evidenta a platii este eronat", _validator.fillParams("nr_evid (@0@) - cod obligatie (pozitiile 3-5) nu concorda cod_oblig (@1@)",new Object [] {nr_evid, cod_oblig}));
					}
					// Characters 8-11 must be the two-digit month followed by the year text from
					// its third character on; month 3 with a four-character year gives "03" plus
					// the year's last two characters.
					if (!nr_evid.substring(7, 11).equals((ident.luna_f < 10 ? "0" : "") + Long.toString(ident.luna_f) + ident.an.substring(2))) {
						_validator.addError (1, "R16", "Nr. de evidenta a platii este eronat", _validator.fillParams("nr_evid (@0@) - perioada raportare eronata",new Object [] {nr_evid}));
					}
					if (scadenta_ok) {
						// Rebuilds the due date as ddMMyy from yyyy-MM-dd: substring(8) is the
						// day, 5-7 the month and 2-4 the two-digit year.
						txt = _scadentaFormatSort.substring(8) + _scadentaFormatSort.substring(5, 7) + _scadentaFormatSort.substring(2, 4);
						if (!nr_evid.substring(11, 17).equals(txt)) {
							_validator.addError (1, "R16", "Nr. de evidenta a platii este eronat", _validator.fillParams("nr_evid (@0@) - scadenta platii eronata",new Object [] {nr_evid}));
						}
					}
					// the last two digits must equal the sum of the first 21 digits
					char [] bin = _validator.getBinaryValues(nr_evid);
					val = 0;
					// Only the first 21 positions are summed, and bin[21] * 10 + bin[22] reads
					// positions 22 and 23 as one two-digit number.
					for (int i = 0; i < 21; i++) {
						val += bin[i];
					}
					if (val != (bin[21] * 10 + bin[22])) {
						_validator.addError (1, "R16", "Nr. de evidenta a platii este eronat", _validator.fillParams("nr_evid (@0@) - cifra control eronata",new Object [] {nr_evid}));
					}
				}
			}
			
			// Code 121 needs a cota other than 0.
			if (cota_f == 0 && cod_oblig_f == 121) {
				_validator.addError (1, "R17", "Cota impozitare eronata", _validator.fillParams("cota (@0@) - cota impozitare valoare eronata pt cod obligatie = 121",new Object [] {cota}));
			}
			
			// For code 121, cota 2 is rejected from month 2 of the literal year onward and in
			// every later year.
			if ((ident.an_f>2017 || (ident.an_f==2017 && ident.luna_f>1)) && cota_f == 2 && cod_oblig_f == 121) {
				_validator.addError (1, "R17a", "Cota impozitare eronata", _validator.fillParams("cota (@0@) - cota impozitare nu mai este valabila incepand cu februarie 2017 pt cod obligatie 121",new Object[] {cota}));
			}
			
			// Any code other than 121 must leave cota at 0.
			if (cota_f != 0 && cod_oblig_f != 121) {
				_validator.addError (1, "R17", "Cota impozitare eronata", _validator.fillParams("cota (@0@) - cota impozitare nu se completeaza pt cod obligatie diferit de 121",new Object [] {cota}));
			}
			

			// The entry's amount model decides how plata, ded and rest must relate to dat, checked
			// separately for the initial and corrected sums.
			switch (entry._mode) {
				// For codes other than 121 and 130, plata must equal dat and ded and rest must be
				// 0. For 121 and 130 ded must be 0, so plata must equal dat minus redu: dat 1000
				// and redu 100 require plata 900.
				case 1:
					if ((suma_ded_I_f > 0 || suma_rest_I_f > 0 || suma_plata_I_f != suma_dat_I_f) && cod_oblig_f != 121 && cod_oblig_f!= 130) {
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 1#, la sumele initiale, suma_plata (@0@) = suma_dat (@1@) iar suma_ded (@2@) si suma_rest (@3@) nu se completeaza",
								new Object [] {suma_plata_I, suma_dat_I, suma_ded_I, suma_rest_I}));
					}
					if ((suma_ded_C_f > 0 || suma_rest_C_f > 0 || suma_plata_C_f != suma_dat_C_f) && cod_oblig_f != 121 && cod_oblig_f!= 130) {
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 1#,  la sumele corectate, suma_plata (@0@) = suma_dat (@1@) iar suma_ded (@2@) si suma_rest (@3@) nu se completeaza",
								new Object [] {suma_plata_C, suma_dat_C, suma_ded_C, suma_rest_C}));
					}

					if ((suma_ded_I_f > 0 || suma_rest_I_f > 0 || suma_plata_I_f != (suma_dat_I_f - suma_redu_I_f - suma_ded_I_f)) && cod_oblig_f == 121) {
						_validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 1# suma_plata_I (@0@) = suma_dat_I - suma_redu_I - suma_ded_I (@1@) iar suma_rest_I (@2@) nu se completeaza pt cod_oblig = 121", 
								new Object [] {suma_plata_I, Long.toString(suma_dat_I_f - suma_redu_I_f - suma_ded_I_f), suma_rest_I}));
					}

					if ((suma_ded_I_f > 0 || suma_rest_I_f > 0 || suma_plata_I_f != (suma_dat_I_f - suma_redu_I_f - suma_ded_I_f)) && cod_oblig_f == 130) {
						_validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 1# suma_plata_I (@0@) = suma_dat_I - suma_redu_I - suma_ded_I (@1@) iar suma_rest_I (@2@) nu se completeaza pt cod_oblig = 130", 
								new Object [] {suma_plata_I, Long.toString(suma_dat_I_f - suma_redu_I_f - suma_ded_I_f), suma_rest_I}));
					}

					if ((suma_ded_C_f > 0 || suma_rest_C_f > 0 || suma_plata_C_f != (suma_dat_C_f - suma_redu_C_f - suma_ded_C_f)) && cod_oblig_f == 121) {
						_validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 1# suma_plata_C (@0@) = suma_dat_C - suma_redu_C - suma_ded_C (@1@) iar suma_rest_C (@2@) nu se completeaza pt cod_oblig = 121", 
								new Object [] {suma_plata_C, Long.toString(suma_dat_C_f - suma_redu_C_f - suma_ded_C_f), suma_rest_C}));
					}
					
					if ((suma_ded_C_f > 0 || suma_rest_C_f > 0 || suma_plata_C_f != (suma_dat_C_f - suma_redu_C_f - suma_ded_C_f)) &&  cod_oblig_f == 130) {
						_validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 1# suma_plata_C (@0@) = suma_dat_C - suma_redu_C - suma_ded_C (@1@) iar suma_rest_C (@2@) nu se completeaza pt cod_oblig = 130", 
								new Object [] {suma_plata_C, Long.toString(suma_dat_C_f - suma_redu_C_f - suma_ded_C_f), suma_rest_C}));
					}
					break;

				// Model 2 has no code exceptions: plata must equal dat, and ded and rest must be
				// 0.
				case 2:
					if (suma_ded_I_f > 0 || suma_rest_I_f > 0 || suma_plata_I_f != suma_dat_I_f) {
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 2#, la sumele initiale, suma_plata (@0@) = suma_dat (@1@) iar suma_ded (@2@) si suma_rest (@3@) nu se completeaza",
								new Object [] {suma_plata_I, suma_dat_I, suma_ded_I, suma_rest_I}));
					}

					if (suma_ded_C_f > 0 || suma_rest_C_f > 0 || suma_plata_C_f != suma_dat_C_f) {
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 2#, la sumele corectate, suma_plata (@0@) = suma_dat (@1@) iar suma_ded (@2@) si suma_rest (@3@) nu se completeaza",
								new Object [] {suma_plata_C, suma_dat_C, suma_ded_C, suma_rest_C}));
					}
					break;
					
				// Either rest alone is filled in, or rest is 0, ded is 0 and plata equals dat. A
				// rest above 0 alongside any of dat, ded or plata is rejected.
				case 3:
					if (suma_rest_I_f > 0 && (suma_dat_I_f > 0 || suma_ded_I_f > 0 || suma_plata_I_f > 0)) {				
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 3#, la sumele initiale, daca suma_rest (@0@) > 0 atunci suma_dat (@1@), suma_ded (@2@) si suma_plata (@3@) nu se completeaza",
								new Object [] {suma_rest_I, suma_dat_I, suma_ded_I, suma_plata_I}));
					} else {
						if (suma_rest_I_f == 0 && (suma_ded_I_f > 0 || suma_dat_I_f != suma_plata_I_f)) {
							_validator.addError(1, "R14-21",
									"",
									_validator.fillParams("Cf. model 3#, la sumele initiale, daca suma_rest (@0@) = 0 atunci suma_dat (@1@) = suma_plata (@2@) si suma_ded (@3@) nu se completeaza",
									new Object [] {suma_rest_I, suma_dat_I, suma_plata_I, suma_ded_I}));
						}
					}
					if (suma_rest_C_f > 0 && (suma_dat_C_f > 0 || suma_ded_C_f > 0 || suma_plata_C_f > 0)) {
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 3#, la sumele corectate, daca suma_rest (@0@) > 0 atunci suma_dat (@1@), suma_ded (@2@) si suma_plata (@3@) nu se completeaza",
								new Object [] {suma_rest_C, suma_dat_C, suma_ded_C, suma_plata_C}));
					} else {
						if (suma_rest_C_f == 0 && (suma_ded_C_f > 0 || suma_dat_C_f != suma_plata_C_f)) {
							_validator.addError(1, "R14-21",
									"",
									_validator.fillParams("Cf. model 3#, la sumele corectate, daca suma_rest (@0@) = 0 atunci suma_dat (@1@) = suma_plata (@2@) si suma_ded (@3@) nu se completeaza",
									new Object [] {suma_rest_C, suma_dat_C, suma_plata_C, suma_ded_C}));
						}
					}
					break;
					
				// Only dat may be filled in; ded, plata and rest must all be 0.
				case 4:
					if (suma_ded_I_f > 0 || suma_rest_I_f > 0 || suma_plata_I_f > 0) {
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 4#, la sumele initiale, suma_ded (@0@), suma_plata (@1@) si suma_rest (@2@) nu se completeaza",
								new Object [] {suma_ded_I, suma_plata_I, suma_rest_I}));
					}

					if (suma_ded_C_f > 0 || suma_rest_C_f > 0 || suma_plata_C_f > 0) {
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 4#, la sumele corectate, suma_ded (@0@), suma_plata (@1@) si suma_rest (@2@) nu se completeaza",
								new Object [] {suma_ded_C, suma_plata_C, suma_rest_C}));
					}
					break;
					
				// plata must equal dat minus ded, floored at 0, and rest is not checked: dat 500
				// with ded 700 requires plata 0.
				case 5:
					if (suma_plata_I_f != Math.max(suma_dat_I_f - suma_ded_I_f, 0)) {
						_validator.addError(1, "R17-20.5",
								"",
								_validator.fillParams("Cf. model 5# la sumele initiale, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0)",
								new Object [] {suma_plata_I, suma_dat_I, suma_ded_I}));
					}
					if (suma_plata_C_f != Math.max(suma_dat_C_f - suma_ded_C_f, 0)) {
						_validator.addError(1, "R17-20.5",
								"",
								_validator.fillParams("Cf. model 5# la sumele corectate, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0)",
								new Object [] {suma_plata_C, suma_dat_C, suma_ded_C}));
					}
					break;
					
				// Same formula as model 5, and rest must also be 0.
				case 6: 
					if (suma_rest_I_f > 0 || suma_plata_I_f != Math.max((suma_dat_I_f - suma_ded_I_f), 0)) {
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 6#, la suma initiala, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0) si suma_rest (@3@) nu se completeaza",
								new Object [] {suma_plata_I, suma_dat_I, suma_ded_I, suma_rest_I}));
					}
					if (suma_rest_C_f > 0 || suma_plata_C_f != Math.max((suma_dat_C_f - suma_ded_C_f), 0)) {
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 6#, la suma corectata, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0) si suma_rest (@3@) nu se completeaza",
								new Object [] {suma_plata_C, suma_dat_C, suma_ded_C, suma_rest_C}));
					}
					break;
					
				// plata must equal dat minus ded, floored at 0. When ded is at least dat, rest
				// must equal ded minus dat: dat 300 with ded 500 gives val -200, so plata must be
				// 0 and rest 200. When dat exceeds ded, rest is not checked.
				case 7:
					val = suma_dat_I_f - suma_ded_I_f;
					if (suma_plata_I_f != Math.max(val, 0)) {
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 7#, la suma initiala, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0) si suma_rest (@3@) nu se completeaza",
								new Object [] {suma_plata_I, suma_dat_I, suma_ded_I, suma_rest_I}));
					}
					if (val <= 0) {
						val = Math.abs(val);
						if (suma_rest_I_f != Math.max(val, 0)) {
							_validator.addError(1, "R14-21",
									"",
									_validator.fillParams("Cf. model 7#, la suma initiala, suma_rest (@0@) = Maximum(suma_ded (@1@) - suma_dat (@2@), 0) si suma_plata (@3@) nu se completeaza",
									new Object [] {suma_rest_I, suma_ded_I, suma_dat_I, suma_plata_I}));
						}
					}
					val = suma_dat_C_f - suma_ded_C_f;
					if (suma_plata_C_f != Math.max(val, 0)) {
						_validator.addError(1, "R14-21",
								"",
								_validator.fillParams("Cf. model 7#, la suma corectata, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@), 0) si suma_rest (@3@) nu se completeaza",
								new Object [] {suma_plata_C, suma_dat_C, suma_ded_C, suma_rest_C}));
					}
					if (val <= 0) {
						val = Math.abs(val);
						if (suma_rest_C_f != Math.max(val, 0)) {
							_validator.addError(1, "R14-21",
									"",
									_validator.fillParams("Cf. model 7#, la suma corectata, suma_rest (@0@) = Maximum(suma_ded (@1@) - suma_dat (@2@), 0) si suma_plata (@3@) nu se completeaza",
									new Object [] {suma_rest_C, suma_ded_C, suma_dat_C, suma_plata_C}));
						}
					}
					break;	

				// For codes other than 121, initial plata must be dat minus redu, floored at 0,
				// with ded and rest at 0. For code 121 only the corrected side is checked, against
				// dat minus ded, redu, spons and AMEF, floored at 0.
				case 8:
					if ((suma_ded_I_f > 0 || suma_rest_I_f > 0 || suma_plata_I_f != Math.max((suma_dat_I_f-suma_redu_I_f), 0)) && cod_oblig_f !=121) {
						_validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 8# suma_plata_I (@0@) = suma_dat_I (@1@) - suma_redu_I (@4@) iar suma_ded_I (@2@) si suma_rest_I (@3@) nu se completeaza", 
								new Object [] {suma_plata_I, Long.toString(suma_dat_I_f), suma_ded_I, suma_rest_I, suma_redu_I}));
					}

					if ((suma_rest_C_f > 0 || suma_plata_C_f != Math.max((suma_dat_C_f - suma_ded_C_f - suma_redu_C_f -suma_spons_C_f -suma_AMEF_C_f), 0)) && cod_oblig_f ==121) {
						_validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 8#, la suma corectata, suma_plata (@0@) = Maximum(suma_dat (@1@) - suma_ded (@2@)- suma_redu_C(@6@)- suma_spons (@4@)- suma_AMEF (@5@), 0) si suma_rest (@3@) nu se completeaza",
								new Object [] {suma_plata_C, suma_dat_C, suma_ded_C, suma_rest_C, suma_spons_C, suma_AMEF_C,suma_redu_C}));
					}

					// Corrected sums for codes other than 121 and 130 need plata equal to dat.
					// Code 130 subtracts redu instead, and ded and rest must be 0 in both checks.
					if ((suma_ded_C_f > 0 || suma_rest_C_f > 0 || suma_plata_C_f != Math.max(suma_dat_C_f, 0)) && cod_oblig_f != 121 && cod_oblig_f != 130) {
						_validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 8# suma_plata_C (@0@) = suma_dat_C  (@1@) iar suma_ded_C (@2@) si suma_rest_C (@3@) nu se completeaza", 
								new Object [] {suma_plata_C, Long.toString(suma_dat_C_f), suma_ded_C, suma_rest_C}));
					}
					
					if ((suma_ded_C_f > 0 || suma_rest_C_f > 0 || suma_plata_C_f != Math.max((suma_dat_C_f-suma_redu_C_f), 0)) && cod_oblig_f == 130) {
						_validator.addError(1, "R14-21", "", _validator.fillParams("Cf. model 8# suma_plata_C (@0@) = suma_dat_C(@1@)- suma_redu_C(@4@) iar suma_ded_C (@2@) si suma_rest_C (@3@) nu se completeaza", 
								new Object [] {suma_plata_C, Long.toString(suma_dat_C_f), suma_ded_C, suma_rest_C, suma_redu_C}));
					}
					break;

				default:
					break;
			}
		}
		// This total is added even when cod_oblig failed validation. The suma_bonif_* amounts
		// are not included.
		ident.agg_11b += suma_dat_I_f + suma_dat_C_f + suma_ded_I_f + suma_ded_C_f + suma_plata_I_f + suma_plata_C_f + suma_rest_I_f + suma_rest_C_f + suma_redu_I_f + suma_redu_C_f + suma_AMEF_I_f + suma_AMEF_C_f + suma_spons_I_f + suma_spons_C_f;
		endValidation(codTag);
	}	
	
	/**
	 * Has no body; this record's share of the parent total is added at the end of checkTag.
	 */
	public void aggregation (int codTag) {
	}
	
	/**
	 * Resets the raw values, parsed values and _ok flags before the next record is read. _name and
	 * both scadenta format strings are left unchanged.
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
		suma_redu_I = null;
		suma_redu_I_f = 0;
		suma_redu_C = null;
		suma_redu_C_f = 0;

		suma_spons_I = null;
		suma_spons_I_f = 0;
		suma_spons_C = null;
		suma_spons_C_f = 0;
		suma_AMEF_I = null;
		suma_AMEF_I_f = 0;
		suma_AMEF_C = null;
		suma_AMEF_C_f = 0;
	}

	/**
	 * Orders by code, taking the difference of the parsed codes as an int, and then by the
	 * yyyy-MM-dd due-date text, which orders by date. When codes are equal, both records must have
	 * had a valid scadenta, because only then is _scadentaFormatSort set.
	 */
	@Override
	public int compareTo(Object o) {
		int rez = (int) (this.cod_oblig_f - ((Obligatie) o).cod_oblig_f);
		if (rez == 0) {
			rez = this._scadentaFormatSort.compareTo(((Obligatie) o)._scadentaFormatSort);
		}
		return rez;
	}

	/**
	 * Joins the raw code, the raw due date and the name from the status table, which stays null
	 * until a lookup succeeds.
	 */
	@Override
	public String toString() {
		return cod_oblig + " " + scadenta + " " + _name;
	}
}
