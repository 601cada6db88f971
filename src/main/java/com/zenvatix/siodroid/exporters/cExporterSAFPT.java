/*
 * Exporter that defines no fields, stores any settings under the "SAFPT_" key prefix and gives no
 * configuration caption.
 */
package com.zenvatix.siodroid.exporters;

public class cExporterSAFPT extends cExporterSkeleton {

    public cExporterSAFPT() {

    }

    @Override
    protected String getFieldHeader() {
        return "SAFPT_";
    }

    @Override
    protected void defineFields() {

    }

    @Override
    public String getConfigurationCaption() {
        return null;
    }
}
