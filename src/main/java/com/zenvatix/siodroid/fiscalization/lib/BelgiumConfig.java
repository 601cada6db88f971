/*
 * Holds a module's network settings and keeps them in two binary forms. The field bytes is a
 * 35-byte image that each setter updates at a fixed offset: MAC 0-5, version 6, destination IP
 * 7-10, destination port 11-12, module IP 13-16, module port 17-18, gateway 19-22, mode 23,
 * constant block 24-30 and subnet mask 31-34. The byte-array constructor parses such an image back
 * into the string and int fields. getConfig instead builds a new 40-byte layout from the fields.
 * IP octets are stored in reverse order and ports as little-endian 16-bit values; the static
 * validators check input formats, but the setters do not call them.
 */
package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Responsible for generating Belgium VSC configuration.
 */

public class BelgiumConfig {

    public static int broadcastPort = 1500;
    private static final String TAG = "BelgiumConfig";
    /**
     * Constant blocks copied as they are: valueFixed1 only into getConfig at offset 6, valueFixed2
     * into both layouts, at 24 in bytes and at 29 in getConfig.
     */
    private static byte[] valueFixed1 = new byte[]{'1', '1', '0', '4', '1', '5'};
    private static byte[] valueFixed2 = new byte[]{0x00, 0x4B, 0x00, 0x03, 0x00, 0x00, 0x00};
    /**
     * The four mode values 0 to 3 that isModeValid accepts; setMode keeps the chosen value as the
     * byte at offset 23.
     */
    public static byte UDPclient = 0;
    public static byte UDPserver = 1;
    public static byte TCPclient = 2;
    public static byte TCPserver = 3;

    /**
     * Returns the internal array itself, so later setter calls change what a caller already holds.
     */
    public byte[] getBytes() {
        return bytes;
    }

    private byte[] bytes;


    private String mac;

    public String getMac() {
        return mac;
    }

    /**
     * mac must be six hex pairs separated by ':' or '-', since getMacAddress splits on those only.
     */
    public void setMac(String mac) {
        this.mac = mac;
        byte[] value = getMacAddress();
        System.arraycopy(value, 0, bytes, 0, 6);
    }

    private String version;

    public String getVersion() {
        return version;
    }

    /**
     * version must have the form "d.d"; the dot is dropped and the rest parsed, so "1.2" is stored
     * as 12.
     */
    public void setVersion(String version) {
        this.version = version;
        byte value = getVersionNumber();

        bytes[6] = value;
    }


    private String destinationIp;

    public String getDestinationIp() {
        return destinationIp;
    }

    /**
     * Stores the dotted address at offsets 7 to 10 in reversed octet order through getIp(String).
     */
    public void setDestinationIp(String destinationIp) {
        this.destinationIp = destinationIp;
        byte[] value = getIp(destinationIp);
        System.arraycopy(value, 0, bytes, 7, 4);

    }

    private int destinationPort;

    public int getDestinationPort() {
        return destinationPort;
    }

    /**
     * Only the low 16 bits are kept, written little-endian at offsets 11 and 12, so 1500 (0x05DC)
     * becomes DC 05.
     */
    public void setDestinationPort(int destinationPort) {
        this.destinationPort = destinationPort;
        byte[] value = getPort(destinationPort);
        System.arraycopy(value, 0, bytes, 11, 2);

    }

    private String moduleIp;

    public String getModuleIp() {
        return moduleIp;
    }

    public void setModuleIp(String moduleIp) {
        this.moduleIp = moduleIp;
        byte[] value = getIp(moduleIp);
        System.arraycopy(value, 0, bytes, 13, 4);
    }

    private int modulePort;

    public int getModulePort() {
        return modulePort;
    }

    public void setModulePort(int modulePort) {
        this.modulePort = modulePort;
        byte[] value = getPort(modulePort);
        System.arraycopy(value, 0, bytes, 17, 2);

    }

    private String defaultGateway;

    public String getDefaultGateway() {
        return defaultGateway;
    }

    public void setDefaultGateway(String defaultGateway) {
        this.defaultGateway = defaultGateway;
        byte[] value = getIp(defaultGateway);
        System.arraycopy(value, 0, bytes, 19, 4);
    }

    private int mode;

    public int getMode() {
        return mode;
    }

    /**
     * Only the low byte of mode is kept, so 3 stays 3 and 256 would become 0.
     */
    public void setMode(int mode) {
        this.mode = mode;
        bytes[23] = getEthernetMode(mode);
    }

    private String subnetMask;

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
        byte[] value = getIp(subnetMask);
        System.arraycopy(value, 0, bytes, 31, 4);

    }

    public BelgiumConfig(String mac,
                         String version,
                         String destinationIp,
                         int destinationPort,
                         String moduleIp,
                         int modulePort,
                         String defaultGateway,
                         int mode,
                         String subnetMask
    ) {
        // The image must exist before the setters run, because each one writes into it. Their byte
        // ranges do not overlap, so their order does not matter, and the constant block fills the
        // remaining gap at 24 to 30.
        bytes = new byte[35];

        setMac(mac);
        setVersion(version);
        setDestinationIp(destinationIp);
        setDestinationPort(destinationPort);
        setModuleIp(moduleIp);
        setDefaultGateway(defaultGateway);
        setMode(mode);
        setSubnetMask(subnetMask);
        setModulePort(modulePort);

        System.arraycopy(valueFixed2, 0, bytes, 24, 7);
    }

    public BelgiumConfig(byte[] data) {

        // data is adopted as bytes, not copied, so later setters write into the caller's array; it
        // needs at least 35 bytes.
        bytes = data;
        byte[] value = new byte[6];
        System.arraycopy(data, 0, value, 0, 6);

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < value.length; i++) {
            // Each byte becomes two uppercase hex digits joined by ':', the form that isMacValid
            // accepts and setMac can parse back.
            sb.append(String.format("%02X%s", value[i], (i < value.length - 1) ? ":" : ""));
        }

        this.mac = sb.toString();


        // The version byte is printed as two digits and split by a dot: 12 gives "1.2", and 5
        // gives "05", then "0.5".
        this.version = (data[6] >= 0 && data[6] < 10 ? "0" : "") + data[6];
        this.version = this.version.charAt(0) + "." + this.version.charAt(1);

        value = new byte[4];
        System.arraycopy(this.bytes, 7, value, 0, 4);
        this.destinationIp = getIp(value);

        value = new byte[2];
        System.arraycopy(this.bytes, 11, value, 0, 2);
        // The two bytes are read back little-endian, so DC 05 yields 1500.
        this.destinationPort = convertToLittleEndian(value);

        value = new byte[4];
        System.arraycopy(this.bytes, 13, value, 0, 4);
        this.moduleIp = getIp(value);

        value = new byte[2];
        System.arraycopy(this.bytes, 17, value, 0, 2);
        this.modulePort = convertToLittleEndian(value);

        value = new byte[4];
        System.arraycopy(this.bytes, 19, value, 0, 4);
        this.defaultGateway = getIp(value);

        // Masked so the mode reads as an unsigned value from 0 to 255.
        this.mode = data[23] & 0xFF;

        // Reuses the four-byte buffer from the gateway step, and all four of its bytes are
        // overwritten.
        System.arraycopy(this.bytes, 31, value, 0, 4);
        this.subnetMask = getIp(value);
    }

    public static Boolean isMacValid(String value) {
        // Accepts only uppercase hex pairs, and ':' and '-' may be mixed within one value.
        String patternString = "^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static Boolean isIpValid(String value) {
        // Each octet alternative caps the value at 255 and allows leading zeros such as "007".
        String patternString = "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static Boolean isVersionValid(String value) {
        String patternString = "^[0-9]\\.[0-9]$";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static Boolean isModeValid(int port) {
        // The inclusive range 0 to 3, matching UDPclient through TCPserver.
        return ((port > -1) && (port < 4));
    }

    public static Boolean isPortValid(int port) {
        // Accepts 1024 to 65535, so ports below 1024 are refused.
        return ((port > 1023) && (port < 65536));
    }

    /**
     * Any parse failure, including null or non-numeric text, is logged and reported as false.
     */
    public static Boolean isPortValid(String port) {

        try {
            int value = Integer.parseInt(port);
            return ((value > 1023) && (value < 65536));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return false;
    }

    /**
     * Built from the fields, not from bytes. valueFixed1 takes offsets 6 to 11 where bytes has the
     * version, so every later field sits five bytes further on, for example mode at 28 and subnet
     * mask at 36 to 39.
     */
    public byte[] getConfig() {

        byte[] result = new byte[40];

        byte[] value = getMacAddress();
        System.arraycopy(value, 0, result, 0, 6);
        System.arraycopy(valueFixed1, 0, result, 6, 6);

        byte[] ip = getIp(this.destinationIp);
        System.arraycopy(ip, 0, result, 12, 4);


        byte[] port = getPort(this.destinationPort);
        System.arraycopy(port, 0, result, 16, 2);

        ip = getIp(this.moduleIp);
        System.arraycopy(ip, 0, result, 18, 4);

        port = getPort(this.modulePort);
        System.arraycopy(port, 0, result, 22, 2);

        ip = getIp(this.defaultGateway);
        System.arraycopy(ip, 0, result, 24, 4);

        result[28] = getEthernetMode(this.mode);

        System.arraycopy(valueFixed2, 0, result, 29, 7);

        ip = getIp(this.subnetMask);
        System.arraycopy(ip, 0, result, 36, 4);

        return result;
    }

    public static byte getEthernetMode(int d) {

        // Takes the first little-endian byte, which is d modulo 256 as a signed byte.
        byte[] v = convertToLittleEndian(d);
        return v[0];
    }

    private byte getVersionNumber() {
        String s = this.version;
        String test = s.replace(".", "");
        return (byte) Integer.parseInt(test);
    }

    private byte[] getPort(int num) {

        // Keeps the two low bytes, so values above 65535 lose their upper bits.
        byte[] result = new byte[2];
        byte[] value = convertToLittleEndian(num);
        System.arraycopy(value, 0, result, 0, 2);

        return result;

    }

    /**
     * Least significant byte first: 0x05DC gives DC 05 00 00.
     */
    public static byte[] convertToLittleEndian(int number) {
        byte[] result = new byte[4];
        result[0] = (byte) (number & 0xFF);
        result[1] = (byte) ((number >> 8) & 0xFF);
        result[2] = (byte) ((number >> 16) & 0xFF);
        result[3] = (byte) ((number >> 24) & 0xFF);

        return result;
    }

    private byte[] getMacAddress() {
        // Splits on either separator. Each pair is parsed in base 16 and byteValue keeps the low 8
        // bits, so "FF" becomes -1 as a byte.
        String[] macAddressParts = mac.split("[:-]");

        byte[] macAddressBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            Integer hex = Integer.parseInt(macAddressParts[i], 16);
            macAddressBytes[i] = hex.byteValue();
        }

        return macAddressBytes;
    }

    /**
     * Reads the array as a little-endian number: each byte above index 0 is shifted by 8 times its
     * index and index 0 is added last, so {0xDC, 0x05} gives 1500.
     */
    public static int convertToLittleEndian(byte[] array) {
        int result = 0;

        int pos = array.length - 1;
        //MSD
        for (int i = pos; i > 0; i--) {
            int shift = i * 8;
            result += (array[i] & 0xFF) << shift;
        }

        //LSD
        result += array[0] & 0xFF;

        return result;
    }

    /**
     * Walks the bytes from last to first, undoing the reversed storage, so {d, c, b, a} gives
     * "a.b.c.d"; masking makes a stored -56 read as 200.
     */
    private String getIp(byte[] value) {

        int pos = value.length - 1;

        String ip = "" + Integer.toString(value[pos] & 0xFF);

        for (int i = pos - 1; i >= 0; i--) {
            ip += "." + Integer.toString(value[i] & 0xFF);
        }

        return ip;
    }

    private byte[] getIp(String value) {

        byte[] result = new byte[4];
        // Dots become 'x' before splitting, because split takes a regex in which a bare '.'
        // matches every character.
        String test = value.replace(".", "x");
        String values[] = test.split("x");

        int j = 0;
        // Fills the result from the last octet backwards, so "a.b.c.d" is stored as {d, c, b, a};
        // octets from 128 to 255 become negative bytes when cast.
        for (int i = values.length - 1; i >= 0; i--) {
            result[j] = (byte) Integer.parseInt(values[i]);

            j++;
        }

        return result;
    }
}
