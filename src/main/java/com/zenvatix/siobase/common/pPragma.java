/*
 * Holds one build configuration: a kind from a fixed enum, error-reporting settings, a set of
 * public flags, and an ordered list of string pairs. The kind drives two switch methods that turn
 * it into a short id and a display descriptor, and a static lookup turns an id back into a kind.
 * Every field is public and mutable, so callers can set flags such as ISCLI or VALIDUNTIL directly
 * after construction. The constructors fill only the kind, reporting settings, beta flag and
 * custom name.
 */
package com.zenvatix.siobase.common;

import java.util.ArrayList;
import java.util.Calendar;

public class pPragma {

    public pPragma(){}
    /**
     * Sets CUSTOMPROGRAMNAME to null explicitly, matching its field default; every flag other than
     * ISBETA keeps its default.
     */
    public pPragma(pragmaKindEnum pPragmaKind, String pHockeyAppId, boolean pSendErrorsToHockey, boolean pIsBeta){
        PRAGMAKIND = pPragmaKind;
        HOCKEYAPPID = pHockeyAppId;
        SENDERRORSTOHOCKEY = pSendErrorsToHockey;
        CUSTOMPROGRAMNAME = null;
        ISBETA = pIsBeta;
    }
    /**
     * Same as the shorter constructor but also stores a custom program name, which may still be
     * null.
     */
    public pPragma(pragmaKindEnum pPragmaKind, String pHockeyAppId,boolean pSendErrorsToHockey, boolean pIsBeta, String pCustomProgramName){
        PRAGMAKIND = pPragmaKind;
        HOCKEYAPPID = pHockeyAppId;
        SENDERRORSTOHOCKEY = pSendErrorsToHockey;
        CUSTOMPROGRAMNAME = pCustomProgramName;
        ISBETA = pIsBeta;
    }

    /**
     * Each constant except none has one id in getPragmaId, one descriptor in getDescriptor and one
     * branch in getPragmaFromId; a new constant needs all three, or it maps to empty strings and
     * cannot be read back from its id.
     */
    public enum pragmaKindEnum {
        none,
        common_market,
        common_beta,
        chd_market,
        posx_beta,
        posx_market,
        vendingjura_market,
        cashr_market,
        cashr_beta,
        royal_market,
        royal_beta,
        cli_market,
        cli_beta,
        royal_cli_market,
        royal_cli_beta,
        hello_market,
        hello_beta,
        hello_cashr_market,
        hello_cashr_beta,
        hello_cli_market,
        hello_cli_beta,
        white_market,
        white_beta,
        sampos_market,
        sampos_beta,
        sampos_cashr_market,
        sampos_cashr_beta,
        sampos_cli_market,
        sampos_cli_beta
    }

    public String HOCKEYAPPID = "";
    public pragmaKindEnum PRAGMAKIND = pragmaKindEnum.none;
    public boolean SENDERRORSTOHOCKEY = false;
    public String CUSTOMPROGRAMNAME = null;
    public boolean ISBETA = false;
    public boolean ISAUTORUN = false;
    /**
     * Null by default; no constructor sets it.
     */
    public Calendar VALIDUNTIL = null;
    public boolean ONLYINBATTERYPOWERED = false;
    public boolean ISCLI = false;
    public boolean ISLAUNCHER = false;
    public pEnum.ColorDominant COLORDOMINANT = pEnum.ColorDominant.blue;

    public ArrayList<dictionary> dictionaries = new ArrayList<dictionary>();
    /**
     * Inner non-static class, so each instance is tied to a pPragma, as created in addDictionary;
     * its fields are package-private, so code outside this package cannot read the pairs.
     */
    public class dictionary {
        String origen;
        String destino;
    }

    /**
     * Appends without checking for duplicates, so the same origin can appear more than once, and
     * insertion order is kept. The list is rebuilt when null because the public field can be set
     * to null from outside.
     */
    public void addDictionary(String pOrigen, String pDestino) {
        dictionary DCT = new dictionary();
        DCT.origen = pOrigen;
        DCT.destino = pDestino;
        if (dictionaries == null) dictionaries = new ArrayList<dictionary>();
        dictionaries.add(DCT);
    }
    /**
     * Returns false for both a null list and an empty one.
     */
    public boolean hasDictionaryElements() {
        if (dictionaries != null) {
            if (dictionaries.size() > 0) return true;
        }
        return false;
    }

    /**
     * One id per non-none kind, but the id prefix does not always follow the constant name:
     * cli_beta yields "COMMON_CLI_B", not "CLI_B".
     */
    public String getPragmaId() {
        switch (PRAGMAKIND) {
            case common_beta:
                return "COMMON_B";
            case common_market:
                return "COMMON_M";
            case chd_market:
                return "CHD_M";
            case posx_beta:
                return "POSX_B";
            case posx_market:
                return "POSX_M";
            case vendingjura_market:
                return "VENDINGJURA_M";
            case cashr_beta:
                return "CASHR_B";
            case cashr_market:
                return "CASHR_M";
            case royal_beta:
                return "ROYAL_B";
            case royal_market:
                return "ROYAL_M";
            case royal_cli_beta:
                return "ROYAL_CLI_B";
            case royal_cli_market:
                return "ROYAL_CLI_M";
            case cli_beta:
                return "COMMON_CLI_B";
            case cli_market:
                return "COMMON_CLI_M";
            case hello_beta:
                return "HELLO_B";
            case hello_market:
                return "HELLO_M";
            case hello_cashr_beta:
                return "HELLO_CASHR_B";
            case hello_cashr_market:
                return "HELLO_CASHR_M";
            case hello_cli_beta:
                return "HELLO_CLI_B";
            case hello_cli_market:
                return "HELLO_CLI_M";
            case white_beta:
                return "WHITE_B";
            case white_market:
                return "WHITE_M";
            case sampos_beta:
                return "SAMPOS_B";
            case sampos_market:
                return "SAMPOS_M";
            case sampos_cashr_beta:
                return "SAMPOS_CASHR_B";
            case sampos_cashr_market:
                return "SAMPOS_CASHR_M";
            case sampos_cli_beta:
                return "SAMPOS_CLI_B";
            case sampos_cli_market:
                return "SAMPOS_CLI_M";
        }
        // Reached only for none, since every other constant returns inside the switch.
        return "";
    }

    /**
     * Inverse of getPragmaId, checked branch by branch in order; each id string appears in exactly
     * one branch.
     */
    public static pragmaKindEnum getPragmaFromId(String pPragmaId) {
        if (pBasics.isEquals("COMMON_B", pPragmaId)) return pragmaKindEnum.common_beta;
        if (pBasics.isEquals("COMMON_M", pPragmaId)) return pragmaKindEnum.common_market;
        if (pBasics.isEquals("CHD_M", pPragmaId)) return pragmaKindEnum.chd_market;
        if (pBasics.isEquals("POSX_B", pPragmaId)) return pragmaKindEnum.posx_beta;
        if (pBasics.isEquals("POSX_M", pPragmaId)) return pragmaKindEnum.posx_market;
        if (pBasics.isEquals("VENDINGJURA_M", pPragmaId)) return pragmaKindEnum.vendingjura_market;
        if (pBasics.isEquals("CASHR_B", pPragmaId)) return pragmaKindEnum.cashr_beta;
        if (pBasics.isEquals("CASHR_M", pPragmaId)) return pragmaKindEnum.cashr_market;
        if (pBasics.isEquals("ROYAL_B", pPragmaId)) return pragmaKindEnum.royal_beta;
        if (pBasics.isEquals("ROYAL_M", pPragmaId)) return pragmaKindEnum.royal_market;
        if (pBasics.isEquals("ROYAL_CLI_B", pPragmaId)) return pragmaKindEnum.royal_cli_beta;
        if (pBasics.isEquals("ROYAL_CLI_M", pPragmaId)) return pragmaKindEnum.royal_cli_market;
        if (pBasics.isEquals("COMMON_CLI_B", pPragmaId)) return pragmaKindEnum.cli_beta;
        if (pBasics.isEquals("COMMON_CLI_M", pPragmaId)) return pragmaKindEnum.cli_market;
        if (pBasics.isEquals("HELLO_B", pPragmaId)) return pragmaKindEnum.hello_beta;
        if (pBasics.isEquals("HELLO_M", pPragmaId)) return pragmaKindEnum.hello_market;
        if (pBasics.isEquals("HELLO_CASHR_B", pPragmaId)) return pragmaKindEnum.hello_cashr_beta;
        if (pBasics.isEquals("HELLO_CASHR_M", pPragmaId)) return pragmaKindEnum.hello_cashr_market;
        if (pBasics.isEquals("HELLO_CLI_B", pPragmaId)) return pragmaKindEnum.hello_cli_beta;
        if (pBasics.isEquals("HELLO_CLI_M", pPragmaId)) return pragmaKindEnum.hello_cli_market;
        if (pBasics.isEquals("WHITE_B", pPragmaId)) return pragmaKindEnum.white_beta;
        if (pBasics.isEquals("WHITE_M", pPragmaId)) return pragmaKindEnum.white_market;
        if (pBasics.isEquals("SAMPOS_B", pPragmaId)) return pragmaKindEnum.sampos_beta;
        if (pBasics.isEquals("SAMPOS_M", pPragmaId)) return pragmaKindEnum.sampos_market;
        if (pBasics.isEquals("SAMPOS_CASHR_B", pPragmaId)) return pragmaKindEnum.sampos_cashr_beta;
        if (pBasics.isEquals("SAMPOS_CASHR_M", pPragmaId)) return pragmaKindEnum.sampos_cashr_market;
        if (pBasics.isEquals("SAMPOS_CLI_B", pPragmaId)) return pragmaKindEnum.sampos_cli_beta;
        if (pBasics.isEquals("SAMPOS_CLI_M", pPragmaId)) return pragmaKindEnum.sampos_cli_market;
        // Any id matching no branch falls back to common_market rather than none, so this method
        // never returns none and a none kind does not survive a round trip through its id.
        return pragmaKindEnum.common_market;
    }

    /**
     * Independent of the id: a slash with a BT or MK suffix and hyphens in compound names, so
     * royal_cli_beta gives "ROYAL-CLI/BT" while its id is "ROYAL_CLI_B"; the posx kinds use a
     * different prefix here than in their ids.
     */
    public String getDescriptor() {
        switch (PRAGMAKIND) {
            case common_beta:
                return "COMMON/BT";
            case common_market:
                return "COMMON/MK";
            case chd_market:
                return "CHD/MK";
            case posx_beta:
                return "MYNTPOS/BT";
            case posx_market:
                return "MYNTPOS/MK";
            case vendingjura_market:
                return "VENDINGJURA/MK";
            case cashr_beta:
                return "CASHR/BT";
            case cashr_market:
                return "CASHR/MK";
            case royal_beta:
                return "ROYAL/BT";
            case royal_market:
                return "ROYAL/MK";
            case royal_cli_beta:
                return "ROYAL-CLI/BT";
            case royal_cli_market:
                return "ROYAL-CLI/MK";
            case cli_beta:
                return "CLI/BT";
            case cli_market:
                return "CLI/MK";
            case hello_beta:
                return "HELLO/BT";
            case hello_market:
                return "HELLO/MK";
            case hello_cashr_beta:
                return "HELLO-CASHR/BT";
            case hello_cashr_market:
                return "HELLO-CASHR/MK";
            case hello_cli_beta:
                return "HELLO-CLI/BT";
            case hello_cli_market:
                return "HELLO-CLI/MK";
            case white_beta:
                return "WHITE/BT";
            case white_market:
                return "WHITE/MK";
            case sampos_beta:
                return "SAMPOS/BT";
            case sampos_market:
                return "SAMPOS/MK";
            case sampos_cashr_beta:
                return "SAMPOS-CASHR/BT";
            case sampos_cashr_market:
                return "SAMPOS-CASHR/MK";
            case sampos_cli_beta:
                return "SAMPOS-CLI/BT";
            case sampos_cli_market:
                return "SAMPOS-CLI/MK";
        }
        // Reached only for none.
        return "";
    }
}
