/*
 * Builds a static registry of exporter entries, each pairing a numeric code, a kind, a
 * configurability flag, a display name and a fully qualified class name. Each construction clears
 * the shared list and refills it, so the list holds the same two entries however many times an
 * instance is created.
 */
package com.zenvatix.siodroid.exporters;

import java.util.ArrayList;

public class cExporterEnum {

    /**
     * Shared by all instances and empty until the constructor first runs.
     */
    static ArrayList<cExporterItem> items = new ArrayList<>();

    public cExporterEnum() {
        items.clear();
        items.add(newItem(1000, cExporterSkeleton.ExporterKindEnum.Payment, cExporterSkeleton.ExporterConfigurableEnum.Enabled, "Payment Elements", "com.zenvatix.siodroid.exporters.cExporterPaymentElements"));
        items.add(newItem(1001, cExporterSkeleton.ExporterKindEnum.Payment, cExporterSkeleton.ExporterConfigurableEnum.Enabled, "Transax", "com.zenvatix.siodroid.exporters.cExporterTransax"));
    }

    /**
     * Copies the arguments into a new item; only the constructor uses it.
     */
    private static cExporterItem newItem(int exporterCodigo, cExporterSkeleton.ExporterKindEnum exporterKind, cExporterSkeleton.ExporterConfigurableEnum exporterConfigurable, String exporterName, String exporterClass) {
        cExporterItem IT = new cExporterItem();
        IT.exporterCodigo = exporterCodigo;
        IT.exporterKind = exporterKind;
        IT.exporterConfigurable = exporterConfigurable;
        IT.exporterName = exporterName;
        IT.exporterClass = exporterClass;
        return IT;
    }

    /**
     * Plain record; its fields have package access, so only code in this package reads them.
     */
    public static class cExporterItem {

        int exporterCodigo;
        String exporterName;
        cExporterSkeleton.ExporterKindEnum exporterKind;
        cExporterSkeleton.ExporterConfigurableEnum exporterConfigurable;
        String exporterClass;

    }
}
