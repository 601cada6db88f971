/*
 * Chooses and builds the FiscalBox that matches a country, model and enterprise, and publishes the
 * static lists a caller walks to pick those three values. getCountryList supplies the country
 * codes that getModelList takes. Those model codes, together with the country, feed
 * getEnterpriseList and also key getPrinterConfig. The enterprise code then selects the box in the
 * constructor. The static isDebuging flag is shared by every instance and is read by
 * FiscalBox.logD to decide whether to log.
 */
package com.zenvatix.siodroid.fiscalization;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.common.PrinterConfig;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBox;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBoxBelgium;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBoxBematech;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBoxHka;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBoxVmax;

import java.util.ArrayList;

public class Fiscal {

    private static final String TAG = "Fiscal";

    /**
     *  Enable the Fiscal's debug
     */
    public static boolean isDebuging = false;

    /**
     *  The country's fiscal printer
     */
    private String country;
    public String getCountry() {
        return country;
    }
    /**
     * Only stores the new value; the fiscalBox that already exists keeps the country it was built
     * with.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     *  The Enterprise's name for the fiscal printer
     */
    private String enterprise;
    public String getEnterprise() {
        return enterprise;
    }
    /**
     * Only stores the new value; it does not rebuild fiscalBox, so the box type stays as chosen in
     * the constructor.
     */
    public void setEnterprise(String value) {
        this.enterprise = value;
    }

    /**
     *  The model's name for this enterprise and country fiscal machine.
     *  Each Enterprise has different models
     */
    private String model;
    public String getModel() {
        return model;
    }
    public void setModel(String value) {
        this.model = value;
    }

    /**
     *  The interface with the real world to creating the fiscal ticket.
     */
    private FiscalBox fiscalBox;
    public FiscalBox getFiscalBox() {
        return fiscalBox;
    }
    public void setFiscalBox(FiscalBox value) {
        this.fiscalBox = value;
    }

    /**
     *  Fiscal constructor that receives the country, model and enterprise kinds
     *  and creates the matching fiscal box.
     */
    public Fiscal(Context context, String country, String model, String enterprise) {

        // The three fields are stored before the switch, so they are set even when no box gets
        // built.
        this.country = country;
        this.model = model;
        this.enterprise = enterprise;

        // The case strings are the enterprise codes from getEnterpriseList and match the
        // FiscalBox.Type names. Each branch passes the context and the country to the box it
        // builds. A null enterprise makes the switch throw NullPointerException. Any other
        // unmatched value only logs and leaves fiscalBox null, so getFiscalBox callers must check
        // for null.
        switch (enterprise) {
            case "BELGIUM": {
                this.fiscalBox = new FiscalBoxBelgium(context, country);
                break;
            }
            case "HKA": {
                this.fiscalBox = new FiscalBoxHka(context, country);
                break;
            }
            case "VMAX": {
                this.fiscalBox = new FiscalBoxVmax(context, country);
                break;
            }
            case "BEMATECH": {
                this.fiscalBox = new FiscalBoxBematech(context, country);
                break;
            }
            default: {
                Log.e(TAG, "Enterprise kind is wrong");
            }
        }
    }

    /**
     * Builds a new list on each call. In each pair, first is the code that the other lookups
     * switch on and second is a display label.
     */
    public static ArrayList<Pair<String, String>> getCountryList() {

        ArrayList<Pair<String, String>> countryList = new ArrayList<>();

        countryList.add(new Pair<>("BE", "Belgium"));
        countryList.add(new Pair<>("DO", "Dominic Republic"));
        countryList.add(new Pair<>("PA", "Panama"));

        return countryList;
    }

    /**
     * Second step of the chain: for example "PA" yields two pairs, CDS500 and MP-4000. An unknown
     * country logs an error and returns null rather than an empty list, and a null country throws
     * in the switch.
     */
    public static ArrayList<Pair<String, String>> getModelList(String country) {

        ArrayList<Pair<String, String>> modelList = null;

        switch (country) {
            case "BE": {
                modelList = new ArrayList<>();
                modelList.add(new Pair<>("FDM", "FDM"));
                break;
            }
            case "DO": {
                modelList = new ArrayList<>();
                modelList.add(new Pair<>("DT230", "Tally DT-230"));
                break;
            }
            case "PA": {
                modelList = new ArrayList<>();
                modelList.add(new Pair<>("CDS500", "Citizen CD-S500"));
                modelList.add(new Pair<>("MP-4000", "MP-4000 TH FI"));
                break;
            }
            default: {
                Log.e(TAG, "Country kind is wrong");
            }
        }
        return modelList;
    }

    /**
     * Gives a one-element list only for the country and model pairs listed below; for example
     * ("PA", "MP-4000") yields BEMATECH. A known country with an unlisted model returns null
     * without logging. An unknown country logs and returns null. With a listed country, a null
     * model throws on model.equals.
     */
    public static ArrayList<Pair<String, String>> getEnterpriseList(String country, String model) {

        ArrayList<Pair<String, String>> enterpriseList = null;

        switch (country) {
            case "BE": {
                if (model.equals("FDM")) {
                    enterpriseList = new ArrayList<>();
                    enterpriseList.add(new Pair<>("BELGIUM", "BELGIUM"));
                }
                break;
            }
            case "DO": {
                if (model.equals("DT230")) {
                    enterpriseList = new ArrayList<>();
                    enterpriseList.add(new Pair<>("HKA", "HKA"));
                }
                break;
            }
            case "PA": {
                // getModelList does not list DT230 under PA, so this branch runs only when a
                // caller passes that pair directly.
                if (model.equals("DT230")) {
                    enterpriseList = new ArrayList<>();
                    enterpriseList.add(new Pair<>("HKA", "HKA"));
                } else if (model.equals("CDS500")) {
                    enterpriseList = new ArrayList<>();
                    enterpriseList.add(new Pair<>("VMAX", "VMAX"));
                } else if (model.equals("MP-4000")) {
                    enterpriseList = new ArrayList<>();
                    enterpriseList.add(new Pair<>("BEMATECH", "BEMATECH"));
                }
                break;
            }
            default: {
                Log.e(TAG, "Country kind is wrong");
            }
        }
        return enterpriseList;
    }

    /**
     * Keyed by the model codes from getModelList. FDM has no entry, so a search by the Belgian
     * model finds nothing. DT230 differs from the other two entries only in the third constructor
     * argument.
     */
    public static ArrayList<Pair<String, PrinterConfig>> getPrinterConfig() {

        ArrayList<Pair<String, PrinterConfig>> printerConfig = new ArrayList<>();

        printerConfig.add(new Pair<>("DT230", new PrinterConfig(9600, 8, 2, 1)));
        printerConfig.add(new Pair<>("CDS500", new PrinterConfig(9600, 8, 0, 1)));
        printerConfig.add(new Pair<>("MP-4000", new PrinterConfig(9600, 8, 0, 1)));

        return printerConfig;
    }

}
