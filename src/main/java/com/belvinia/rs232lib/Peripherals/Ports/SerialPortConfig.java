/*
 * Holds serial port settings as typed enum values, defaulting to 115200 baud, 8 data bits, no
 * parity, 1 stop bit, no flow control and an empty port. Each nested enum carries an int code that
 * SerialPortEsc reads with getValue when it opens the native port. Each enum also converts to and
 * from display strings and lists its constants in a fixed order. That shared order keeps the
 * getEntries and getEntryNames arrays index-aligned, which BaudRate.fromString relies on.
 */
package com.belvinia.rs232lib.Peripherals.Ports;

/**
 * Serial port configuration
 */
public class SerialPortConfig {
        /**
         * isValid stays false until this is given a non-empty value.
         */
        public String port = "";
        public BaudRate baudRate = BaudRate.BAUD_RATE_115200;
        public DataBits dataBits = DataBits.DATA_BITS_8;
        public Parity parity = Parity.PARITY_NONE;
        public StopBits stopBits = StopBits.STOP_BITS_1;
        public FlowControl flowControl = FlowControl.FLOW_CONTROL_NONE;

        public SerialPortConfig() {
        }

        /**
         * Only the baud rate changes; e.g. passing BAUD_RATE_9600 gives 9600 baud, 8 data bits, no
         * parity, 1 stop bit and no flow control.
         */
        public SerialPortConfig(BaudRate baudRate) {
            this.baudRate = baudRate;
        }

        /**
         * Data bits, parity and stop bits keep the field defaults.
         */
        public SerialPortConfig(BaudRate baudRate, FlowControl flowControl) {
            this.baudRate = baudRate;
            this.flowControl = flowControl;
        }

        /**
         * A null argument leaves every default in place instead of throwing; the copied fields are
         * enum constants and an immutable String, so later changes to either object's fields do
         * not affect the other.
         */
        public SerialPortConfig(SerialPortConfig config) {
            if (config != null) {
                this.port = config.port;
                this.baudRate = config.baudRate;
                this.dataBits = config.dataBits;
                this.parity = config.parity;
                this.stopBits = config.stopBits;
                this.flowControl = config.flowControl;
            }
        }

        /**
         * Check whether this instance holds valid values.
         *
         * @return true if all fields are not null and the port is not empty
         */
        public boolean isValid() {
            // port is null-checked before port.equals, so a null port yields false rather than a
            // NullPointerException.
            return (port != null
                    && baudRate != null
                    && dataBits != null
                    && parity != null
                    && stopBits != null
                    && flowControl != null
                    && !port.equals(""));
        }

        /**
         * Flow control possible values
         */
        public enum FlowControl {
            /**
             * getValue returns these codes, starting at 1, and fromValue maps them back.
             */
            FLOW_CONTROL_NONE(1),
            FLOW_CONTROL_RTS_CTS(2);

            private int value;

            FlowControl(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }

            /**
             * Linear search in getEntries order; an unknown code such as 0 or 3 returns null, so
             * callers must null-check the result.
             */
            public static FlowControl fromValue(int value) {
                for (FlowControl flowControl : FlowControl.getEntries()) {
                    if (flowControl.getValue() == value) {
                        return flowControl;
                    }
                }

                return null;
            }

            @Override
            public String toString() {
                // The final null branch cannot be reached while the enum has only these two
                // constants.
                if (this == FLOW_CONTROL_NONE) {
                    return "None";
                } else if (this == FLOW_CONTROL_RTS_CTS) {
                    return "";
                } else {
                    return null;
                }
            }

            /**
             * Matches against each constant's toString in declaration order. A null argument
             * throws NullPointerException because equals is called on it, and an unmatched name
             * returns null.
             */
            public static FlowControl fromString(String stringName) {
                if (stringName.equals(FLOW_CONTROL_NONE.toString())) {
                    return FLOW_CONTROL_NONE;
                } else if (stringName.equals(FLOW_CONTROL_RTS_CTS.toString())) {
                    return FLOW_CONTROL_RTS_CTS;
                } else {
                    return null;
                }
            }


            /**
             * Labels come from toString in getEntries order, so index i names getEntries()[i].
             */
            public static String[] getEntryNames() {
                FlowControl[] entries = getEntries();
                String[] entryNames = new String[entries.length];

                for (int i = 0; i < entries.length; i++) {
                    entryNames[i] = entries[i].toString();
                }

                return entryNames;
            }

            /**
             * A new array is built on each call, so a caller may modify it without affecting other
             * callers.
             */
            public static FlowControl[] getEntries() {
                return new FlowControl[]{FLOW_CONTROL_NONE, FLOW_CONTROL_RTS_CTS};
            }
        }


        /**
         * Each code equals the number of stop bits, so toString can print it directly.
         */
        public enum StopBits {
            STOP_BITS_1(1),
            STOP_BITS_2(2);

            private int value;

            StopBits(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }

            /**
             * For example, 2 returns STOP_BITS_2 and 3 returns null.
             */
            public static StopBits fromValue(int value) {
                for (StopBits stopBits : StopBits.getEntries()) {
                    if (stopBits.getValue() == value) {
                        return stopBits;
                    }
                }

                return null;
            }

            /**
             * For example, STOP_BITS_2 gives "2", which fromString maps back to the same constant.
             */
            @Override
            public String toString() {
                return String.valueOf(getValue());
            }

            /**
             * Compares fixed literals rather than toString results; a null argument throws
             * NullPointerException.
             */
            public static StopBits fromString(String stringName) {
                if (stringName.equals("1")) {
                    return STOP_BITS_1;
                } else if (stringName.equals("2")) {
                    return STOP_BITS_2;
                } else {
                    return null;
                }
            }


            /**
             * This hard-coded list must stay in the same order as getEntries.
             */
            public static String[] getEntryNames() {
                return new String[] {"1", "2"};
            }

            public static StopBits[] getEntries() {
                return new StopBits[] {STOP_BITS_1, STOP_BITS_2};
            }
        }


        /**
         * Codes run from 1 to 3 in the order none, odd, even.
         */
        public enum Parity {
            PARITY_NONE(1),
            PARITY_ODD(2),
            PARITY_EVEN(3);

            private int value;

            Parity(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }

            /**
             * For example, 3 returns PARITY_EVEN and 4 returns null.
             */
            public static Parity fromValue(int value) {
                for (Parity parity : Parity.getEntries()) {
                    if (parity.getValue() == value) {
                        return parity;
                    }
                }

                return null;
            }

            @Override
            public String toString() {
                if (this == PARITY_NONE) {
                    return "None";
                } else if (this == PARITY_ODD) {
                    return "";
                } else if (this == PARITY_EVEN) {
                    return "Even";
                } else {
                    return null;
                }
            }

            /**
             * Checks run in the order none, odd, even, and the first match wins; a null argument
             * throws NullPointerException.
             */
            public static Parity fromString(String stringName) {
                if (stringName.equals(PARITY_NONE.toString())) {
                    return PARITY_NONE;
                } else if (stringName.equals(PARITY_ODD.toString())) {
                    return PARITY_ODD;
                } else if (stringName.equals(PARITY_EVEN.toString())) {
                    return PARITY_EVEN;
                } else {
                    return null;
                }
            }

            /**
             * Labels are built from toString, so index i names getEntries()[i].
             */
            public static String[] getEntryNames() {
                Parity[] entries = getEntries();
                String[] entryNames = new String[entries.length];

                for (int i = 0; i < entries.length; i++) {
                    entryNames[i] = entries[i].toString();
                }

                return entryNames;
            }

            public static Parity[] getEntries() {
                return new Parity[] {PARITY_NONE, PARITY_ODD, PARITY_EVEN};
            }
        }


        /**
         * Each code equals the number of data bits per character.
         */
        public enum DataBits {
            DATA_BITS_7(7),
            DATA_BITS_8(8);

            private int value;

            DataBits(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }

            /**
             * For example, 8 returns DATA_BITS_8 and 6 returns null.
             */
            public static DataBits fromValue(int value) {
                for (DataBits dataBits : DataBits.getEntries()) {
                    if (dataBits.getValue() == value) {
                        return dataBits;
                    }
                }

                return null;
            }

            @Override
            public String toString() {
                return String.valueOf(getValue());
            }

            /**
             * Compares fixed literals; a null argument throws NullPointerException.
             */
            public static DataBits fromString(String stringName) {
                if (stringName.equals("7")) {
                    return DATA_BITS_7;
                } else if (stringName.equals("8")) {
                    return DATA_BITS_8;
                } else {
                    return null;
                }
            }

            /**
             * This hard-coded list must stay in the same order as getEntries.
             */
            public static String[] getEntryNames() {
                return new String[] {"7", "8"};
            }

            public static DataBits[] getEntries() {
                return new DataBits[] {DATA_BITS_7, DATA_BITS_8};
            }
        }


        /**
         * Each code is the rate in bits per second, which toString prints in decimal.
         */
        public enum BaudRate {
            BAUD_RATE_9600(9600),
            BAUD_RATE_19200(19200),
            BAUD_RATE_38400(38400),
            BAUD_RATE_57600(57600),
            BAUD_RATE_115200(115200);

            private int value;

            BaudRate(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }

            /**
             * For example, 38400 returns BAUD_RATE_38400, while an unlisted rate such as 4800
             * returns null.
             */
            public static BaudRate fromValue(int value) {
                for (BaudRate baudRate : BaudRate.getEntries()) {
                    if (baudRate.getValue() == value) {
                        return baudRate;
                    }
                }

                return null;
            }

            @Override
            public String toString() {
                return String.valueOf(getValue());
            }

            /**
             * Relies on both arrays sharing getEntries order. For example, "57600" matches at
             * index 3 and returns BAUD_RATE_57600. Because equals is called on the stored names, a
             * null argument returns null instead of throwing.
             */
            public static BaudRate fromString(String stringName) {
                BaudRate baudRates[] = getEntries();
                String baudRateNames[] = getEntryNames();

                for (int i = 0; i < baudRateNames.length; i++) {
                    if (baudRateNames[i].equals(stringName)) {
                        return baudRates[i];
                    }
                }

                return null;
            }

            /**
             * Index i of the result names getEntries()[i], which fromString depends on.
             */
            public static String[] getEntryNames() {
                BaudRate[] entries = getEntries();
                String[] entryNames = new String[entries.length];

                for (int i = 0; i < entries.length; i++) {
                    entryNames[i] = entries[i].toString();
                }

                return entryNames;
            }

            /**
             * A new array is built on each call, in ascending rate order.
             */
            public static BaudRate[] getEntries() {
                return new BaudRate[] {
                        BAUD_RATE_9600, BAUD_RATE_19200, BAUD_RATE_38400, BAUD_RATE_57600, BAUD_RATE_115200
                };
            }
        }

    }
