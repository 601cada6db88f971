/*
 * Decodes a device reply made of KEY=VALUE lines ended by CR LF into an ordered map from key
 * strings to raw value bytes, and reads values back by key. Parse walks the bytes once as a small
 * state machine driven by three flags. Plain values end at CR LF. DATA and CERT values end after a
 * length taken from their first two bytes. Fingerprint values keep '=' and stray CR or LF bytes.
 * toString prints the map for logging and hides DATA.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MPOSResponse {

    /**
     * Keeps keys in first-insertion order, so toString lists entries as they arrived; a repeated
     * key overwrites its value but keeps its original position.
     */
    private Map<String, byte[]> mResponse;

    public MPOSResponse() {
        mResponse = new LinkedHashMap<String, byte[]>();
    }

    /**
     * Parses KEY=VALUE pairs separated by CRLF. DATA and CERT values are
     * binary, with their length given by the first two bytes.
     */
    public static MPOSResponse Parse(byte[] response, int offset, int count) {
        MPOSResponse data = new MPOSResponse();

        if ((response == null) || (response.length == 0)) {
            return data;
        }

        // Bad bounds return an empty response instead of throwing; if offset is not below count,
        // the loop below does not run and the result is also empty.
        if ((count <= 0) || (offset < 0) || (offset > response.length)
                || (count > response.length)) {
            return data;
        }

        String strCrlf = "\r\n";
        byte crlf[] = strCrlf.getBytes();
        // Holds the previous byte so a CR LF pair can be spotted; it starts at 0, so the first
        // byte can never close an entry.
        byte lastChar = 0;

        // True while bytes belong to the key; the first '=' on a line switches to the value.
        boolean fillKeyArray = true;

        // Set after DATA= or CERT=; every following byte, including '=', CR and LF, then goes to
        // the value until its declared length is reached.
        boolean readingCryptoData = false;
        // Set after a fingerprint key; it lets '=' and lone CR or LF bytes stay in the value, and
        // it is cleared by the CR LF that ends the line.
        boolean readingCertData = false;

        // Total value length in bytes, counting the two length bytes themselves; it is replaced
        // once the second value byte arrives.
        int cryptoDataLenght = 2;

        List<Byte> keyArray = new ArrayList<Byte>();
        List<Byte> valueArray = new ArrayList<Byte>();
        // Scans positions offset through count - 1. Example: "A=1\r\nB=2\r\n" gives A -> "1" and B
        // -> "2"; a last line without CR LF is never stored.
        for (int i = offset; i < count; i++) {
            if ((!readingCryptoData)
                    && (!((response[i] == '=') || (response[i] == crlf[0]) || (response[i] == crlf[1])))) {
                if (fillKeyArray) {
                    keyArray.add(response[i]);
                } else {
                    valueArray.add(response[i]);
                }
            } else if ((!readingCryptoData) && (response[i] == '=')) {
                if (readingCertData) {
                    valueArray.add(response[i]);
                } else {
                    // For keys that are not fingerprints, a later '=' on the same line also lands
                    // here and is dropped, because the key is only read again.
                    fillKeyArray = false;
                    byte key[] = ByteArray.toByteArray(keyArray);
                    String keyName = new String(key);
                    // Key names are matched ignoring case, but the stored key keeps the case it
                    // arrived in.
                    if ((keyName.equalsIgnoreCase("DATA"))
                            || (keyName.equalsIgnoreCase("CERT"))) {
                        readingCryptoData = true;
                    }
                    if ((keyName.equalsIgnoreCase("FINGERPRINT"))
                            || (keyName.equalsIgnoreCase("PRIMARY_FINGERPRINT"))
                            || (keyName.equalsIgnoreCase("SECONDARY_FINGERPRINT"))
                            || (keyName.equalsIgnoreCase("FINGERPRINT11"))
                            || (keyName.equalsIgnoreCase("FINGERPRINT12"))
                            || (keyName.equalsIgnoreCase("FINGERPRINT13"))
                            || (keyName.equalsIgnoreCase("FINGERPRINT14"))
                            || (keyName.equalsIgnoreCase("FINGERPRINT21"))
                            || (keyName.equalsIgnoreCase("FINGERPRINT22"))
                            || (keyName.equalsIgnoreCase("FINGERPRINT23"))
                            || (keyName.equalsIgnoreCase("FINGERPRINT24"))
                            ) {
                        readingCertData = true;
                    }
                }
            } else if ((!readingCryptoData) && (lastChar == crlf[0]) && (response[i] == crlf[1])) {
                fillKeyArray = true;
                if(keyArray.size() > 0){
                    byte key[] = ByteArray.toByteArray(keyArray);
                    String keyName = new String(key);
                    data.setmResponse(keyName,
                            ByteArray.toByteArray(valueArray));
                }
                keyArray.clear();
                valueArray.clear();
                // Fingerprint handling lasts for one line only.
                readingCertData = false;
            } else if (readingCryptoData) {
                valueArray.add(response[i]);

                // Example: if the first two bytes become the hex text "0005", the length is 5, so
                // the value holds those 2 bytes plus 3 more. A declared length below 2 is never
                // reached, so the rest of the input goes into that value and it is never stored;
                // the same happens if the input ends early.
                if (valueArray.size() == 2) {
                    byte[] value = ByteArray.toByteArray(valueArray);
                    String lenght = MPOSCommunication.bytesToHex(value);
                    cryptoDataLenght = Integer.parseInt(lenght, 16);
                }
                if (valueArray.size() == cryptoDataLenght) {
                    fillKeyArray = true;
                    readingCryptoData = false;
                    // The stored DATA or CERT value still begins with its two length bytes.
                    if(keyArray.size() > 0){
                        byte key[] = ByteArray.toByteArray(keyArray);
                        String keyName = new String(key);
                        data.setmResponse(keyName,
                                ByteArray.toByteArray(valueArray));
                    }
                    keyArray.clear();
                    valueArray.clear();
                }
            } else if ((readingCertData) && (response[i] == '=')) {
                valueArray.add(response[i]);
            } else if ((readingCertData) && ((i + 1 >= count) || (response[i + 1] != crlf[1]))) {
                valueArray.add(response[i]);
            }
            lastChar = response[i];
        }
        return data;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MPOSResponse\r\n");
        sb.append("{\r\n");
        for (Map.Entry<String, byte[]> pair : mResponse.entrySet()) {
            sb.append("\tKey = ");
            sb.append(pair.getKey());
            // Only the exact key "DATA" is masked; every other key, CERT and a lowercase "data"
            // included, is printed as text decoded with the default charset.
            if (!"DATA".equals(pair.getKey())) {
                sb.append(", Value = ");
                sb.append(new String(pair.getValue()));
            } else {
                sb.append(", Value = Crypt Data");
            }
            sb.append(";\r\n");
        }
        sb.append("}\r\n");
        return sb.toString();
    }

    /**
     * Lookup is case-sensitive on the key as received; a missing key gives an empty array rather
     * than null, so callers can test its length.
     */
    public byte[] getResponse(String key) {
        if (mResponse.containsKey(key)) {
            return mResponse.get(key);
        }
        return new byte[0];
    }

    /**
     * Stores the array as given; an existing key is overwritten.
     */
    public void setmResponse(String key, byte[] value) {
        mResponse.put(key, value);
    }

} // end of MPOSResponse
