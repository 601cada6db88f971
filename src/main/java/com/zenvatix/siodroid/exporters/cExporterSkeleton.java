/*
 * Base for exporters: subclasses declare their editable settings through addField from
 * defineFields, and the base loads and stores the values of those settings in the configuration
 * store under a key prefix that each subclass supplies. The constructor sets the kind to Payment
 * and then calls defineFields, so the subclass override runs before that subclass's own field
 * initializers and constructor body. loadParameters fills each field's value from stored
 * configuration or from its default, and saveParameters writes the values back. Ticket-to-XML
 * conversion goes through ParseTicketToXML to an overridable hook that returns null here.
 */
package com.zenvatix.siodroid.exporters;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.sdTicket;

import java.util.ArrayList;

public abstract class cExporterSkeleton {

    protected ArrayList<fieldDefinition> fields;

    protected ExporterKindEnum mExporterKind;


    public cExporterSkeleton() {

        mExporterKind = ExporterKindEnum.Payment;

        // The subclass override runs during base construction; entries it adds to the base list
        // are kept.
        defineFields();

    }

    public ExporterKindEnum getExporterKind() {
        return mExporterKind;
    }

    public String ParseTicketToXML(sdTicket ticket) {

        return convertTicketToXML(ticket);

    }

    /**
     * Subclasses override this to produce XML; the base gives null.
     */
    protected String convertTicketToXML(sdTicket ticket) {

        return null;

    }

    abstract protected void defineFields();

    abstract public String getConfigurationCaption();

    abstract protected String getFieldHeader();

    public ArrayList<fieldDefinition> getFields() {
        return fields;
    }

    public void addField(String fieldName, pEnum.EditorKindEnum editorKind, int editorYPos, int editorWidth, String editorLabel, String editorDomain, boolean editorReadOnly, String variableName, cExporterSkeleton.variableClassEnum vce,
                         String defaultValue, boolean mandatory) {

        fieldDefinition fd = new fieldDefinition();

        fd.fieldName = fieldName;
        fd.editorKind = editorKind;
        fd.editorYPos = editorYPos;
        fd.editorWidth = editorWidth;
        fd.editorLabel = editorLabel;
        fd.editorDomain = editorDomain;
        fd.editorReadOnly = editorReadOnly;
        fd.variableName = variableName;
        // Scope mapping: All stores under the CLNT class, and any other value, Terminal or null
        // included, stores under CAJA.
        if (vce == variableClassEnum.All) {
            fd.variableClass = "CLNT";
        } else {
            fd.variableClass = "CAJA";
        }
        fd.defaultValue = defaultValue;
        fd.mandatory = mandatory;
        // Starts empty so that a later comparison against the loaded value has a baseline.
        fd.oldValue = "";

        // The list is created lazily, so a subclass that adds no fields leaves it null.
        if (fields == null) {
            fields = new ArrayList<>();
        }
        fields.add(fd);

    }

    public fieldDefinition getField(String fieldName) {

        fieldDefinition FF = null;

        // Returns the first field whose name matches, or null when none matches.
        for (fieldDefinition FD : fields) {

            if (pBasics.isEquals(fieldName, FD.fieldName)) {
                FF = FD;
                break;
            }

        }

        return FF;

    }

    public void saveParameters() {
        for (fieldDefinition fd : fields) {
            if (pBasics.isNotNullAndEmpty(fd.variableName)) {
                // The key is the subclass header plus the variable name, for example "SAFPT_" plus
                // the name; fields without a variable name are skipped.
                gsConfigData.SetConfig(fd.variableClass, getFieldHeader() + fd.variableName, fd.value);
            }
        }
    }

    public void loadParameters() {
        for (fieldDefinition fd : fields) {
            if (pBasics.isNotNullAndEmpty(fd.variableName)) {
                String VV = gsConfigData.GetConfig(fd.variableClass, getFieldHeader() + fd.variableName);
                // A missing or empty stored value falls back to the field's default, so the
                // default also replaces a value that was saved as empty.
                if (!pBasics.isNotNullAndEmpty(VV)) {
                    VV = fd.defaultValue;
                }
                fd.value = VV;
            }
        }

    }

    public enum ExporterKindEnum {
        PrePayment,
        PostPayment,
        Payment
    }

    public enum ExporterConfigurableEnum {
        Enabled,
        Disabled
    }

    public enum variableClassEnum {
        All,
        Terminal
    }

    public static class fieldDefinition {
        public Boolean editorReadOnly;
        public String editorDomain;
        public String fieldName;
        public pEnum.EditorKindEnum editorKind;
        public int editorYPos;
        public int editorWidth;
        public String editorLabel;
        public String defaultValue;
        public String variableName;
        public String variableClass;
        public String value;
        public String oldValue;
        public boolean mandatory;
    }
}
