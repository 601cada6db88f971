/*
 * Plain data holders for list and button-style screens. ComboBoxData pairs a code with display
 * text and an optional attached object. DeviceButton carries a device's code, label, two
 * configuration lines, kind, enabled and filled flags, and the device object itself.
 * ParametroButton describes one parameter editor: its keys, original and current value, yes/no
 * values and labels, a default, flags and a kind. No setter validates or transforms its argument;
 * each stores the reference it is given. ParametroButton also holds a click-callback slot that the
 * class itself never calls.
 */
package com.zenvatix.siobase.common;

// ---------------------------------------------------------------------------------------------------
// C O M M O N C L A S E S  [ pCommonClases ]
// ---------------------------------------------------------------------------------------------------
public class pCommonClases {

    // ---------------------------------------------------------------------------------------------------
    // ComboBox
    // ---------------------------------------------------------------------------------------------------
    public static class ComboBoxData {

        private String itemCodigo;
        private String itemText;
        /**
         * Starts true, so items built by any constructor are enabled until setIsEnabled(false). As
         * a Boolean it can also be set to null, and getIsEnabled then returns null, which throws
         * NullPointerException if unboxed directly in a condition.
         */
        private Boolean isEnabled = true;
        /**
         * Arbitrary payload carried alongside the code/text pair; callers must cast it back to its
         * real type when reading it.
         */
        private Object itemObject;

        /**
         * Leaves code, text and payload null; only isEnabled has a value.
         */
        public ComboBoxData()
        {}

        /**
         * Goes through the setters rather than assigning fields, and leaves itemObject null.
         */
        public ComboBoxData(String Codigo,String Text)
        {
            this.setItemCodigo(Codigo);
            this.setItemText(Text);
        }

        /**
         * Same as the two-argument form but also stores the payload object.
         */
        public ComboBoxData(String Codigo,String Text,Object Item)
        {
            this.setItemCodigo(Codigo);
            this.setItemText(Text);
            this.setItemObject(Item);
        }

        public String getItemCodigo() {
            return itemCodigo;
        }

        public void setItemCodigo(String itemCodigo) {
            this.itemCodigo = itemCodigo;
        }

        public String getItemText() {
            return itemText;
        }

        public void setItemText(String itemText) {
            this.itemText = itemText;
        }

        public Boolean getIsEnabled() {
            return isEnabled;
        }

        public void setIsEnabled(Boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public Object getItemObject() {
            return itemObject;
        }

        public void setItemObject(Object itemObject) {
            this.itemObject = itemObject;
        }
    }

    // ---------------------------------------------------------------------------------------------------
    // Dispositivo - Boton
    // ---------------------------------------------------------------------------------------------------
    public static class DeviceButton {

        private String itemCodigo;
        private String itemText;
        /**
         * Two free-text configuration lines with no format enforced here; both stay null until
         * set.
         */
        private String configLine1;
        private String configLine2;
        /**
         * New buttons are enabled and not filled until these flags are changed; both are Boolean
         * and can be set to null.
         */
        private Boolean isEnabled = true;
        private Boolean isFilled = false;
        /**
         * Null until setDeviceKind is called, since no constructor sets it.
         */
        private pEnum.DeviceKindEnum deviceKind;

        /**
         * Untyped device reference, so readers must cast it to the concrete device class they
         * expect.
         */
        private Object device;

        public String getItemCodigo() {
            return itemCodigo;
        }

        public void setItemCodigo(String itemCodigo) {
            this.itemCodigo = itemCodigo;
        }

        public String getItemText() {
            return itemText;
        }

        public void setItemText(String itemText) {
            this.itemText = itemText;
        }

        public Boolean getIsEnabled() {
            return isEnabled;
        }

        public void setIsEnabled(Boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public pEnum.DeviceKindEnum getDeviceKind() {
            return deviceKind;
        }

        public void setDeviceKind(pEnum.DeviceKindEnum deviceKind) {
            this.deviceKind = deviceKind;
        }

        public String getConfigLine1() {
            return configLine1;
        }

        public void setConfigLine1(String configLine1) {
            this.configLine1 = configLine1;
        }

        public String getConfigLine2() {
            return configLine2;
        }

        public void setConfigLine2(String configLine2) {
            this.configLine2 = configLine2;
        }

        public Boolean getIsFilled() {
            return isFilled;
        }

        public void setIsFilled(Boolean isFilled) {
            this.isFilled = isFilled;
        }

        public Object getDevice() {
            return device;
        }

        public void setDevice(Object device) {
            this.device = device;
        }
    }

    // ---------------------------------------------------------------------------------------------------
    // P A R A M E T R O  B U T T O N
    // ---------------------------------------------------------------------------------------------------
    public enum ParametroButtonKind {
        /**
         * Switch is the Kind a new ParametroButton gets when setKind is never called.
         */
        Switch,
        ComboBox,
        Edit,
        Time,
        Button
    }

    public static class ParametroButton {
        private String Domain;
        private String Clave;
        private String Codigo;
        /**
         * OriginalValue and CurrentValue are independent fields. Nothing here copies one into the
         * other or compares them, so setting one leaves the other untouched.
         */
        private String OriginalValue;
        private String CurrentValue;
        private String LabelText;
        /**
         * Defaults for the two values a switch-style parameter toggles between; setValueYes and
         * setValueNo replace them.
         */
        private String ValueYes = "S";
        private String ValueNo = "N";
        private String LabelYes;
        private String LabelNo;
        /**
         * The default value starts equal to the default ValueYes, but the two are separate fields
         * and changing one does not change the other.
         */
        private String ValueDefault = "S";
        private String Clase = "CLNT";
        /**
         * Primitive booleans that default to false and, unlike the Boolean flags in the classes
         * above, cannot hold null.
         */
        private boolean ReadOnly = false;
        private boolean Mandatory = false;
        private ParametroButtonKind Kind = ParametroButtonKind.Switch;

        public boolean getMandatory() {
            return Mandatory;
        }

        public void setMandatory(boolean value) {
            this.Mandatory = value;
        }

        public boolean getReadOnly() {
            return ReadOnly;
        }

        public void setReadOnly(boolean value) {
            this.ReadOnly = value;
        }

        public ParametroButtonKind getKind() {
            return Kind;
        }

        public void setKind(ParametroButtonKind kind) {
            this.Kind = kind;
        }

        public String getDomain() {
            return Domain;
        }

        public void setDomain(String domain) {
            this.Domain = domain;
        }

        public String getClave() {
            return Clave;
        }

        public void setClave(String clave) {
            this.Clave = clave;
        }

        public String getClase() {
            return Clase;
        }

        public void setClase(String clase) {
            this.Clase = clase;
        }

        public String getCodigo() {
            return Codigo;
        }

        public void setCodigo(String codigo) {
            this.Codigo = codigo;
        }

        public String getOriginalValue() {
            return OriginalValue;
        }

        public void setOriginalValue(String originalValue) {
            this.OriginalValue = originalValue;
        }

        public String getCurrentValue() {
            return CurrentValue;
        }

        public void setCurrentValue(String currentValue) {
            this.CurrentValue = currentValue;
        }

        public String getLabelText() {
            return LabelText;
        }

        public void setLabelText(String labelText) {
            this.LabelText = labelText;
        }

        public String getValueYes() {
            return ValueYes;
        }

        public void setValueYes(String valueYes) {
            this.ValueYes = valueYes;
        }

        public String getValueNo() {
            return ValueNo;
        }

        public void setValueNo(String valueNo) {
            this.ValueNo = valueNo;
        }

        public String getLabelYes() {
            return LabelYes;
        }

        public void setLabelYes(String labelYes) {
            this.LabelYes = labelYes;
        }

        public String getLabelNo() {
            return LabelNo;
        }

        public void setLabelNo(String labelNo) {
            this.LabelNo = labelNo;
        }

        public String getValueDefault() { return ValueDefault; }

        public void setValueDefault(String valueDefault) {
            this.ValueDefault = valueDefault;
        }

        /**
         * Public and also settable through setOnControlClickListener. It stays null until
         * assigned, so any code that fires it must check for null first.
         */
        public OnControlClickListener onControlClickListener = null;
        public void setOnControlClickListener(OnControlClickListener listener) { onControlClickListener = listener; }

        /**
         * Callback that receives a ParametroButton when invoked.
         */
        public interface OnControlClickListener {
            void onClick(ParametroButton button);
        }
    }
}
