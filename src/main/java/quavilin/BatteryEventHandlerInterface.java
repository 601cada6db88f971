package quavilin;

public interface BatteryEventHandlerInterface {
    /**
     * Represents the current battery state
     */
    public enum BATTERY_STATE {
        BS_NA, BS_CHARGING, BS_DISCHARGING;
        /**
         * convert integer value to a BATTERY_STATE
         *
         * @param value
         *            integer value of BATTERY_STATE
         * @return matching BATTERY_STATE.
         */
        public static BATTERY_STATE fromInteger(int value) {
            // Codes 0 to 2 follow declaration order. Unknown codes give null rather than BS_NA, so
            // decoded values need a null check.
            switch (value) {
                case 0:
                    return BATTERY_STATE.BS_NA;
                case 1:
                    return BATTERY_STATE.BS_CHARGING;
                case 2:
                    return BATTERY_STATE.BS_DISCHARGING;
                default:
                    return null;
            }
        }
    }
    /**
     * Represents the current battery level state relative to threshold
     */
    public enum BATTERY_LEVEL_STATE {
        BL_NA, BL_LEVEL_IS_BELOW_THRESHOLD, BL_LEVEL_IS_ABOVE_THRESHOLD;
        /**
         * convert integer value to a BATTERY_LEVEL_STATE
         *
         * @param value
         *            integer value of BATTERY_LEVEL_STATE
         * @return matching BATTERY_LEVEL_STATE.
         */
        public static BATTERY_LEVEL_STATE fromInteger(int value) {
            // Codes 0 to 2 follow declaration order. Any other value gives null, not BL_NA, so an
            // unknown code stays distinct from "not available".
            switch (value) {
                case 0:
                    return BATTERY_LEVEL_STATE.BL_NA;
                case 1:
                    return BATTERY_LEVEL_STATE.BL_LEVEL_IS_BELOW_THRESHOLD;
                case 2:
                    return BATTERY_LEVEL_STATE.BL_LEVEL_IS_ABOVE_THRESHOLD;
                default:
                    return null;
            }
        }
    }
    /**
     * @brief Battery callback.
     * @param battery_level
     *                    battery remaining level.
     * @param battery_state
     *          battery state.
     * @param batterylevel_state
     *          indicates if battery remaining level state relative to threshold.
     */
    void BatteryCallBack(int battery_level, BATTERY_STATE battery_state, BATTERY_LEVEL_STATE batterylevel_state);
}
