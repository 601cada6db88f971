package jp.co.dradania.vx.framework.device;

/**
 * Drawer control class
 */

public class Drawer {

    // Drawer number constant definition
    /** Drawer number 1 */
    public static final int DEVICE_DRAWER_NO1			= 1;
    /** Drawer number 2 */
    public static final int DEVICE_DRAWER_NO2			= 2;
    /** Drawer number 3 */
    public static final int DEVICE_DRAWER_NO3			= 3;
    /** Drawer number 4 */
    public static final int DEVICE_DRAWER_NO4			= 4;

    // Drawer status constant definition
    /** Drawer no. 1 status open flag */
    public static final int DEVICE_DRAWER_STATUS_NO1	= 1;
    /** Drawer no. 2 status open flag */
    public static final int DEVICE_DRAWER_STATUS_NO2	= 2;
    /** Drawer no. 3 status open flag */
    public static final int DEVICE_DRAWER_STATUS_NO3	= 4;
    /** Drawer no. 4 status open flag */
    public static final int DEVICE_DRAWER_STATUS_NO4	= 8;

    // Open mode constant definition
    /** Open mode: Open shared */
    public static final int OPENMODE_COMMON										= 1;
    /** Open mode: Open exclusive */
    public static final int OPENMODE_EXCLUSIVE									= 2;

    // Host name constant definition
    /** Host name: local device (Default) */
    public static final String DEVICE_HOST_LOCALHOST							= "localhost";

    /**
     * Null means not open. Every call except the two open methods returns ERR_NOTOPEN while this
     * is null.
     */
    DrawerPortBase mDrawerPort = null;

    /** Close drawer device */
    /*
     *	@return Response result
     */
    public int close() {
        if (mDrawerPort == null)
            return Response.ERR_NOTOPEN;
        int rsp = mDrawerPort.close();
        // The port is dropped even when its close fails, so the next open(int, String) builds a
        // fresh RegIODrawerPort instead of reusing this one.
        mDrawerPort = null;
        return rsp;
    }

    /** Get drawer status */
    /*
     *	@param drawerNo Drawer number
     *	@param opend    Array receiving the drawer status (false: drawer is closed, true: drawer is open)
     *	@return Response result
     */
    public int getStatus(int drawerNo, boolean[] opend) {
        // The array is checked before the open state, so a null array gives ERR_PARAMETER even
        // when the device is not open.
        if (opend == null)
            return Response.ERR_PARAMETER;
        if (mDrawerPort == null)
            return Response.ERR_NOTOPEN;
        // The status is written into the caller's array (false: closed, true: open); the length it
        // needs is up to the port.
        return mDrawerPort.getStatus(drawerNo, opend);
    }

    /** Open drawer device */
    /*
     *	@param openMode open mode
     *	@param hostName host name
     *	@return Response result
     */
    public int open(int openMode, String hostName) {
        // An existing port is reused as is. openMode and hostName reach the constructor only when
        // the port is created here, and a repeated call opens the same port again.
        if (mDrawerPort == null) {
            mDrawerPort = new RegIODrawerPort(openMode, hostName);
        }
        if (mDrawerPort == null)
            return Response.ERR_PARAMETER;
        return mDrawerPort.open(openMode, hostName);
    }

    /** Driver port open **/
    /*
     * @param drawerPort Driver Port
     * @return Response result
     */
    public int open(DrawerPortBase drawerPort){
        if (drawerPort == null){
            return Response.ERR_PARAMETER;
        }

        // A port that is already held is closed first. If that close fails, the old port stays in
        // place and the new one is neither stored nor opened.
        if (mDrawerPort != null){
            int rsp = mDrawerPort.close();
            if(rsp != Response.SUCCESS){
                return rsp;
            }
        }

        // The port is stored before it is opened, so it is kept even if its open fails, and a
        // later close() will close it.
        mDrawerPort = drawerPort;
        return mDrawerPort.open();
    }

    /** Set the drawer to open **/
    /*
     *	@param drawerNo Drawer number
     *	@return Response result
     */
    public int setOpen(int drawerNo) {
        if (mDrawerPort == null)
            return Response.ERR_NOTOPEN;
        return mDrawerPort.setOpen(drawerNo);
    }

    /**
     * Response results
     */
    public class Response {
        /** Success */
        public static final int SUCCESS             = 0;
        /** Parameter error */
        public static final int ERR_PARAMETER       = -1;
        /** Device not open */
        public static final int ERR_NOTOPEN         = -2;
        /** Device already open */
        public static final int ERR_OPENCONFLICT    = -3;
        /** Service not running */
        public static final int ERR_SERVICE_NOTRUNNING  = -4;
        /** An error occurred communicating with the service */
        public static final int ERR_SERVICE_CONNECTION  = -5;
        /** Board not running */
        public static final int ERR_BOARD_NOTRUNNING    = -6;
        /** An error occurred communicating with the board */
        public static final int ERR_BOARD_CONNECTION    = -7;
        /** Power failure status */
        public static final int ERR_POWER_FAILURE       = -8;
        /** Timeout */
        public static final int ERR_TIMEOUT             = -9;
        /** Paper jam */
        public static final int ERR_PAPERJAM            = -103;
        /** Paper empty */
        public static final int ERR_PAPEREMPTY          = -104;
        /** Head open */
        public static final int ERR_HEADOPEN            = -105;
        /** Head overheated */
        public static final int ERR_OVERHEAT            = -106;
        /** Offline */
        public static final int ERR_OFFLINE             = -108;
        /** Printer connection error */
        public static final int ERR_PRINTER_CONNECTION  = -109;
        /** Busy */
        public static final int ERR_BUSY                = -112;
        /** Buffer overflow */
        public static final int ERR_BUFFEROVER          = -115;
        /** Unrecoverable error */
        public static final int ERR_UNRECOVERABLE       = -116;
        /** Undefined error */
        public static final int ERR_UNDEFINED           = -117;
        /** Canceled */
        public static final int CANCELED                = -118;
    }
}
