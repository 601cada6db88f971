package quavilin;

/**
 * How to reach the terminal. Interface_id picks the link: 1 serial, 2 TCP/IP, 3 Bluetooth, 4 USB.
 */
public class Comm_Settings {
    public int Interface_id;
    public String BT_Name = "";
    public String IP_Address = "";
    public String Port_num = "";
}
