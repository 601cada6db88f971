package es.lorlavan.paysys.Operative.DTO;

/**
 * Clase que almacena la configuración de un PinPad.
 */
public class RedCLSConfigurationPinPadData {
    /**
     * USB: Conexión por USB.
     */
    public static final int USB_CONNECTION = 1;
    /**
     * WIFI: Conexión por WIFI.
     */
    public static final int WIFI_CONNECTION = 2;
    /**
     * BLUETOOTH: Conexión por bluetooth.
     */
    public static final int BLUETOOTH_CONNECTION = 0;
    /**
     * No se ha especificado una conexión
     */
    public static final int NOT_ESPEFICIED_CONNECTION = -1;
    /**
     * Número de puerto destino.
     */
    private int destPort;
    /**
     * Tipo de conexión a utilizar
     */
    private int physicalConnection = -1;
    /**
     * Nombre del dispositivo al que se quiere conectar
     */
    private String name = null;
    /**
     * dirección del dispositivo al que se quiere conectar
     */
    private String addrDestination = null;
    /**
     * Version de las peticiones a usar con el dispositivo Pin Pad
     */
    private String petitionVersion = null;
    /**
     * Versión de la estructura Pin Pad UnPack que se quiere emplear
     */
    private int pupVersion = 14;
    /**
     * Tamaño de buffer para el intercambio de mensajes
     */
    private int sizeBufferPinPad = 1024;
    /**
     * Tiempo máximo de espera por la interacción del usuario
     */
    private int timeOutUser = 60000;
    /**
     * Tiempo máximo de espera para las respuestas NACK o ACK
     */
    private int timeOutMsg = 40000;

    /**
     * Constructor por defecto.Usa conexión bluetooth.
     */
    public RedCLSConfigurationPinPadData() {
        // Defaults to bluetooth, so a configuration built without arguments never reports
        // NOT_ESPEFICIED_CONNECTION.
        this(BLUETOOTH_CONNECTION);
    }

    /**
     * @param physycalConnection Tipo conexión. Si no es válido se usa NOT_ESPEFICIED_CONNECTION
     */
    public RedCLSConfigurationPinPadData(int physycalConnection) {
        // Every constructor ends up here, so petitionVersion is always "1.0" until
        // setPetitionVersion changes it.
        this.petitionVersion = "1.0";
        // Only 0, 1 and 2 are accepted; any other value, for example 5, is stored as -1 instead of
        // being rejected.
        if ((physycalConnection == BLUETOOTH_CONNECTION) || (physycalConnection == USB_CONNECTION) || (physycalConnection == WIFI_CONNECTION)) {
            this.physicalConnection = physycalConnection;
        } else {
            this.physicalConnection = NOT_ESPEFICIED_CONNECTION;
        }
    }

    /**
     * @param physicalConnection  tipo conexión
     * @param addrDestinationPort Nombre del dispositivo
     */
    public RedCLSConfigurationPinPadData(int physicalConnection, String addrDestinationPort) {
        this(physicalConnection);
        if (addrDestinationPort != null) {
            // The string is stored as the device name, not in addrDestination. addrDestination
            // stays null and destPort stays 0 until their setters run.
            this.name = addrDestinationPort;
        } else {
            this.name = null;
        }
    }

    /**
     * @param nameBT Nombre del dispositivo bluetooth
     */
    public RedCLSConfigurationPinPadData(String nameBT) {
        // Chains to the default constructor, so a device named this way always uses a bluetooth
        // connection.
        this();
        if (nameBT != null) {
            this.name = nameBT;
        } else {
            this.name = null;
        }
    }

    public String getAddrDestination() {
        return addrDestination;
    }

    public int getDestPort() {
        return destPort;
    }

    public String getName() {
        return name;
    }

    public String getPetitionVersion() {
        return petitionVersion;
    }

    public int getPhysicalConnection() {
        return physicalConnection;
    }

    public int getPupVersion() {
        return pupVersion;
    }

    public int getSizeBufferPinPad() {
        return sizeBufferPinPad;
    }

    public int getTimeOutMsg() {
        return timeOutMsg;
    }

    public int getTimeOutUser() {
        return timeOutUser;
    }

    public void setAddrDestination(String addrDestination) {
        this.addrDestination = addrDestination;
    }

    public void setDestPort(int destPort) {
        this.destPort = destPort;
    }

    public void setPetitionVersion(String petitionVersion) {
        this.petitionVersion = petitionVersion;
    }

    public void setPupVersion(int pupVersion) {
        this.pupVersion = pupVersion;
    }

    public void setSizeBufferPinPad(int sizeBufferPinPad) {
        this.sizeBufferPinPad = sizeBufferPinPad;
    }

    public void setTimeOutMsg(int timeOutMsg) {
        this.timeOutMsg = timeOutMsg;
    }

    public void setTimeOutUser(int timeOutUser) {
        this.timeOutUser = timeOutUser;
    }
}
