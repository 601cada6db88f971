/*
 * Drives a character display that shows welcome, test, sale-line and payment screens. It picks a
 * path on each call. The special edition (device codes VFD00015 and VFD00016) hands whole screens
 * to vfdDevice callbacks. An Internal connection opens a vfdDevice and writes each row itself. Any
 * other connection builds one payload, with getCompound or getCompoundCitaq for device code
 * VFD00014, and sends it through the inherited port methods. Cache_Commands fills the COMMAND_*
 * fields and COLS/ROWS from the device model, and the payload builders and right-panel methods
 * read those fields. The right-panel getters return byte prefixes that sale lines and the welcome
 * screen put before the display text, so they reach the device in the same send.
 */
package com.zenvatix.siobase.components.devices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.compliant.api.vfdDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class gsDeviceVFD extends gsBaseDevice {

    /**
     * Command definitions picked out of the device model by Cache_Commands. Each stays null when
     * the model has no command of that name, so every user checks for null or goes through
     * isRightPanel first.
     */
    protected gsDeviceCommand COMMAND_ENABLESLIDESHOW;
    protected gsDeviceCommand COMMAND_DISABLESLIDESHOW;
    protected gsDeviceCommand COMMAND_DISPLAYPICTURE;
    protected gsDeviceCommand COMMAND_CLEARRIGHT;
    protected gsDeviceCommand COMMAND_ISRIGHT;
    protected gsDeviceCommand COMMAND_CLEAR;
    protected gsDeviceCommand COMMAND_POSITION;
    protected gsDeviceCommand COMMAND_SPECIALWELCOME;
    protected gsDeviceCommand COMMAND_RETURN;

    /**
     * Column count used by all padding and truncation. It starts at 20 and can be replaced by the
     * model's COLS value or, for Internal connections, by vfdDevice.getCols.
     */
    protected int COLS = 20;
    /**
     * Row count that chooses between the two-line and four-line layouts. It starts at 2 and is
     * replaced the same way as COLS.
     */
    protected int ROWS = 2;
    /**
     * Chosen by GetEdition from the device code. sunmivfd sends every screen through vfdDevice
     * callbacks, and regular builds the rows here.
     */
    private enum SpecialEdition {
        regular,
        sunmivfd
    }

    public gsDeviceVFD() {
    }

    /**
     * Replaced by every Internal or sunmivfd operation. The test and welcome callbacks read this
     * field when they run, not the instance that was current when they were registered.
     */
    vfdDevice internalDevice;

    /**
     * Builds this display from an existing base device through the super constructor. The command
     * fields stay unset until Cache_Commands runs.
     */
    public gsDeviceVFD(gsBaseDevice device) {
        super(device);
    }

    /**
     * Loads the display commands and the geometry after the base class has cached its own
     * commands.
     */
    @Override
    protected void Cache_Commands() {

        // The base commands are cached first, so the model's command list is ready before it is
        // scanned below.
        super.Cache_Commands();

        // Checks every command against each name, so a name that appears twice leaves the last
        // match in the field.
        for (gsDeviceCommand gsDC : getDeviceModel().getDeviceCommands().getCommands()) {

            if (gsDC.getCommand().equals("CLEAR")) COMMAND_CLEAR = gsDC;
            if (gsDC.getCommand().equals("RETURN")) COMMAND_RETURN = gsDC;
            if (gsDC.getCommand().equals("POSITION")) COMMAND_POSITION = gsDC;
            if (gsDC.getCommand().equals("CLEARRIGHT")) COMMAND_CLEARRIGHT = gsDC;
            if (gsDC.getCommand().equals("ISRIGHT")) COMMAND_ISRIGHT = gsDC;
            if (gsDC.getCommand().equals("DISPLAYPICTURE")) COMMAND_DISPLAYPICTURE = gsDC;
            if (gsDC.getCommand().equals("ENABLESLIDESHOW")) COMMAND_ENABLESLIDESHOW = gsDC;
            if (gsDC.getCommand().equals("DISABLESLIDESHOW")) COMMAND_DISABLESLIDESHOW = gsDC;
            if (gsDC.getCommand().equals("SPECIALWELCOME")) COMMAND_SPECIALWELCOME = gsDC;
            // A COLS or ROWS value that does not parse as an integer falls back to 20 or 2, so a
            // value such as "abc" still gives a 20x2 layout.
            if (gsDC.getCommand().equals("COLS")) try {
                COLS = Integer.parseInt(gsDC.getValue());
            } catch (Exception ex) {
                COLS = 20;
            }
            if (gsDC.getCommand().equals("ROWS")) try {
                ROWS = Integer.parseInt(gsDC.getValue());
            } catch (Exception ex) {
                ROWS = 2;
            }
        }

        // For Internal connections the device is asked for its own geometry, and the parsed value
        // is passed along as the second argument.
        switch (getConnectionKind()) {
            case Internal:
                COLS = vfdDevice.getCols(pCompliant.getDeviceIdentifier(), COLS);
                ROWS = vfdDevice.getRows(pCompliant.getDeviceIdentifier(), ROWS);
                break;
        }

    }

    /**
     * Shows one or two lines. Previous is a raw prefix that only the port payloads use. The
     * Internal path opens a fresh vfdDevice for this call alone, and the other paths build and
     * send a payload.
     */
    private void Command_Display(final String Previous, final String Line1, final String Line2) {

        switch (getConnectionKind()) {
            case Internal:
                internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
                // Nothing is written when open fails, but the close and the reset to null below
                // still run.
                if (internalDevice.open(null)) {
                    internalDevice.sendClear();
                    /**
                     * debo valorar si la pantalla a usar es de dos líneas o una.
                     * Si es solo de una debo considerar segundo segmento y omitir posición 2
                     */
                    if (Line2 != null) {
                        internalDevice.sendSetPosition(1, 1);
                    }
                    try {
                        // Each line is padded to GetCols characters and then cut to exactly that
                        // width before it is encoded with getTranslationPage. With 20 columns, a
                        // 25-character line keeps its first 20 characters.
                        internalDevice.sendCommand(pBasics.padRight(Line1, GetCols()).substring(0,GetCols()).getBytes(getTranslationPage()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    /**
                     * debo valorar si la pantalla a usar es de dos líneas o una.
                     * Si es solo de una debo considerar segundo segmento y omitir posición 2
                     */
                    if (Line2 != null) {
                        internalDevice.sendSetPosition(1, 2);
                        try {
                            internalDevice.sendCommand(pBasics.padRight(Line2, GetCols()).substring(0,GetCols()).getBytes(getTranslationPage()));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Closing and clearing the field here means no Internal device stays open between
                // display calls.
                internalDevice.close();
                internalDevice = null;
                break;

            default:
                // This model gets a clear and then only Line1 and Line2. Previous is not sent, and
                // the port is not closed afterwards here.
                if (pBasics.isDYNAMICA910inch()) {

                    Command_SendClear();
                    SendTextVfdAlternative(Line1, Line2);

                } else if (pBasics.isEquals("VFD00014", getDeviceModel().getDeviceCode())) {
                    // Device code VFD00014 takes the byte-level section format built by
                    // getCompoundCitaq, with empty third and fourth lines.
                    SendText(getCompoundCitaq(Previous, Line1, Line2, "", ""));
                    ClosePort();
                    DisposePort();
                } else {
                    // Other port devices get one string that holds the prefix, clear, positions
                    // and rows. The port is then closed and disposed, so the next send has to open
                    // it again.
                    SendText(getCompound(Previous, Line1, Line2));
                    ClosePort();
                    DisposePort();
                }
                break;
        }

    }

    /**
     * Four-line form of Command_Display. Rows 3 and 4 are written only when not null, and each is
     * positioned at column 1 of its row.
     */
    private void Command_Display(final String Previous, final String Line1, final String Line2, final String Line3, final String Line4) {

        switch (getConnectionKind()) {
            case Internal:
                internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
                if (internalDevice.open(null)) {
                    internalDevice.sendClear();
                    /**
                     * debo valorar si la pantalla a usar es de dos líneas o una.
                     * Si es solo de una debo considerar segundo segmento y omitir posición 2
                     */
                    if (Line2 != null) {
                        internalDevice.sendSetPosition(1, 1);
                    }
                    try {
                        internalDevice.sendCommand(pBasics.padRight(Line1, GetCols()).substring(0,GetCols()).getBytes(getTranslationPage()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    /**
                     * debo valorar si la pantalla a usar es de dos líneas o una.
                     * Si es solo de una debo considerar segundo segmento y omitir posición 2
                     */
                    if (Line2 != null) {
                        internalDevice.sendSetPosition(1, 2);
                        try {
                            internalDevice.sendCommand(pBasics.padRight(Line2, GetCols()).substring(0,GetCols()).getBytes(getTranslationPage()));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // Each extra row gets its own set-position call, so a null Line3 leaves that
                    // row as the clear left it.
                    if (Line3 != null) {
                        internalDevice.sendSetPosition(1, 3);
                        try {
                            internalDevice.sendCommand(pBasics.padRight(Line3, GetCols()).substring(0,GetCols()).getBytes(getTranslationPage()));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    if (Line4 != null) {
                        internalDevice.sendSetPosition(1, 4);
                        try {
                            internalDevice.sendCommand(pBasics.padRight(Line4, GetCols()).substring(0,GetCols()).getBytes(getTranslationPage()));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                }
                internalDevice.close();
                internalDevice = null;
                break;

            default:
                // The alternative send takes only two lines, so Line3 and Line4 are not shown on
                // this model.
                if (pBasics.isDYNAMICA910inch()) {

                    Command_SendClear();
                    SendTextVfdAlternative(Line1, Line2);

                } else if (pBasics.isEquals("VFD00014", getDeviceModel().getDeviceCode())) {
                    SendText(getCompoundCitaq(Previous, Line1, Line2, Line3, Line4));
                    ClosePort();
                    DisposePort();
                } else {
                    SendText(getCompound(Previous, Line1, Line2, Line3, Line4));
                    ClosePort();
                    DisposePort();
                }
                break;
        }

    }

    /**
     * Builds the two-row string payload in this order: Previous, then the CLEAR value, then the
     * position for row 1, Line1, the position for row 2 and Line2. Position steps are left out
     * when no POSITION command is cached, so the rows then follow each other with no position
     * bytes.
     */
    private String getCompound(String Previous, String Line1, String Line2) {

        String CC = "";

        //1.- Previous
        CC += Previous;

        //2.- CLEAR
        if (COMMAND_CLEAR != null) {
            // This clear is part of the payload itself, so screens built by getCompound are
            // cleared even when the caller does not clear first.
            CC += COMMAND_CLEAR.getValueConverted();
        }

        //3 .- POSITION
        if (COMMAND_POSITION != null) {

            // The position argument is two raw bytes, column then row, added after the command's
            // converted value.
            byte[] raw = {0x00, 0x00};

            // Byte.valueOf parses the decimal text, so column 1 becomes the byte 0x01.
            raw[0] = Byte.valueOf(String.valueOf(1), 10);
            raw[1] = Byte.valueOf(String.valueOf(1), 10);

            try {
                // The two bytes are decoded into characters with the same code page used for the
                // text, so they travel inside the String payload.
                CC += COMMAND_POSITION.getValueConverted() + new String(raw, getTranslationPage());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        //4.- CONTENIDO DE LINE 1
        CC += pBasics.padRight(pBasics.vfdString(Line1), GetCols()).substring(0,GetCols());

        //5 .- POSITION
        if (COMMAND_POSITION != null) {

            byte[] raw = {0x00, 0x00};

            raw[0] = Byte.valueOf(String.valueOf(1), 10);
            raw[1] = Byte.valueOf(String.valueOf(2), 10);

            try {
                CC += COMMAND_POSITION.getValueConverted() + new String(raw, getTranslationPage());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        //6.- CONTENIDO DE LINE 2
        CC += pBasics.padRight(pBasics.vfdString(Line2), GetCols()).substring(0,GetCols());


        // Each row adds exactly GetCols characters of vfdString-filtered text. With 20 columns the
        // two rows add 40 text characters after the control sequences.
        return CC;

    }

    /**
     * Adds rows 3 and 4 to the two-row payload, each with its own position step. Building on the
     * two-row form keeps the prefix and the clear as they are.
     */
    private String getCompound(String Previous, String Line1, String Line2, String Line3, String Line4) {

        String CC = getCompound(Previous, Line1, Line2);

        //7.- POSITION and CONTENIDO DE LINE 3 and LINE 4
        for (int row = 3; row <= 4; row++) {
            if (COMMAND_POSITION != null) {

                // Builds the column and row bytes directly, so row 3 gives {0x01, 0x03}.
                byte[] raw = {0x01, (byte) row};

                try {
                    CC += COMMAND_POSITION.getValueConverted() + new String(raw, getTranslationPage());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Row 3 takes Line3 and row 4 takes Line4, with the same padding and truncation as the
            // first two rows.
            CC += pBasics.padRight(pBasics.vfdString(row == 3 ? Line3 : Line4), GetCols()).substring(0,GetCols());
        }

        return CC;

    }

    /**
     * Builds the byte payload for device code VFD00014. It holds four sections, one per line, and
     * each has the same shape: a fixed two-byte header, two zero bytes, a two-byte offset, two
     * three-byte groups, one byte 0x01, the encoded text and 0x0D.
     */
    private byte[] getCompoundCitaq(String Previous, String Line1, String Line2, String Line3, String Line4) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // String.getBytes with a charset name throws UnsupportedEncodingException, which is an
        // IOException, so the catch below covers encoding as well as writing.
        try {

            // Previous is encoded with ISO-8859-1, one byte per char, while the line texts use
            // getTranslationPage. The code page selection is written after Previous, so any prefix
            // reaches the device before the table switch.
            out.write(Previous.getBytes("ISO-8859-1"));

            out.write(GetCitaqCodePage());

            //SECCION 1 - linea 1
            out.write(new byte[]{(byte) 0x1F, (byte) 0x43});
            // These fixed bytes come before the offset pair in every section.
            out.write(new byte[]{(byte) 0x00, (byte) 0x00});
            int i = 0;
            byte il;
            byte ih;
            // Splits the offset into a high and a low byte. For an offset of 0 this gives {0x00,
            // 0x00}.
            if (i > 255) {
                ih = (byte) 0x01;
                il = (byte) (i - 255);
            } else {
                ih = (byte) 0x00;
                il = (byte) i;
            }
            out.write(new byte[]{ih, il});
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
            out.write(new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00});
            out.write(new byte[]{(byte) 0x01});
            // vfdStringIntl filters the line before padding and truncation to GetCols, and the
            // result is encoded with getTranslationPage instead of the ISO-8859-1 used for
            // Previous.
            out.write(pBasics.padRight(pBasics.vfdStringIntl(Line1), GetCols()).substring(0, GetCols()).getBytes(getTranslationPage()));
            out.write(new byte[]{(byte) 0x0D});

            //SECCION 2 - linea 2
            out.write(new byte[]{(byte) 0x1F, (byte) 0x43});
            out.write(new byte[]{(byte) 0x00, (byte) 0x00});
            // The second section uses offset 68, giving {0x00, 68} as its offset pair.
            i = 68;
            if (i > 255) {
                ih = (byte) 0x01;
                il = (byte) (i - 255);
            } else {
                ih = (byte) 0x00;
                il = (byte) i;
            }
            out.write(new byte[]{ih, il});
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
            out.write(new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00});
            out.write(new byte[]{(byte) 0x01});
            out.write(pBasics.padRight(pBasics.vfdStringIntl(Line2), GetCols()).substring(0, GetCols()).getBytes(getTranslationPage()));
            out.write(new byte[]{(byte) 0x0D});


            //SECCION 3 - linea 3
            out.write(new byte[]{(byte) 0x1F, (byte) 0x43});
            out.write(new byte[]{(byte) 0x00, (byte) 0x00});
            // The third section uses offset 136. As a Java byte the low byte reads -120, but the
            // bits written are still 136.
            i = 136;
            if (i > 255) {
                ih = (byte) 0x01;
                il = (byte) (i - 255);
            } else {
                ih = (byte) 0x00;
                il = (byte) i;
            }
            out.write(new byte[]{ih, il});
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
            out.write(new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00});
            out.write(new byte[]{(byte) 0x01});
            out.write(pBasics.padRight(pBasics.vfdStringIntl(Line3), GetCols()).substring(0, GetCols()).getBytes(getTranslationPage()));
            out.write(new byte[]{(byte) 0x0D});

            //SECCION 4 - linea 4
            out.write(new byte[]{(byte) 0x1F, (byte) 0x43});
            out.write(new byte[]{(byte) 0x00, (byte) 0x00});
            // The fourth section uses offset 204, written as the bit pattern 0xCC.
            i = 204;
            if (i > 255) {
                ih = (byte) 0x01;
                il = (byte) (i - 255);
            } else {
                ih = (byte) 0x00;
                il = (byte) i;
            }
            out.write(new byte[]{ih, il});
            // Only the fourth section changes its second group with the content. A non-empty Line4
            // ends that group in 0xFF, and an empty one in 0x00.
            if (pBasics.isNotNullAndEmpty(Line4)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
                out.write(new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0xFF});
            } else {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
                out.write(new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00});
            }
            out.write(new byte[]{(byte) 0x01});
            out.write(pBasics.padRight(pBasics.vfdStringIntl(Line4), GetCols()).substring(0, GetCols()).getBytes(getTranslationPage()));
            out.write(new byte[]{(byte) 0x0D});


        } catch (IOException ex) {
            // After a failure the method returns whatever sections were already written, possibly
            // only a partial payload.
            ex.printStackTrace();
        }

        return out.toByteArray();

    }

    /**
     * Picks the three-byte code-page selection sent after Previous in the VFD00014 payload. The
     * region number from GetRegionFromProvider chooses the last byte.
     */
    private byte[] GetCitaqCodePage() {

        int REGION = GetRegionFromProvider();

        byte[] PG;

        // ESC t n : tabla de caracteres según la región
        switch (REGION) {

            // These six regions share one table value.
            case 1:
            case 2:
            case 3:
            case 12:
            case 19:
            case 23:
                PG = new byte[]{(byte) 0x1B, (byte) 0x74, (byte) 0x10};
                break;

            case 4:
                PG = new byte[]{(byte) 0x1B, (byte) 0x74, (byte) 0x00};
                break;

            case 5:
                PG = new byte[]{(byte) 0x1B, (byte) 0x74, (byte) 0x00};
                break;

            case 7:
                PG = new byte[]{(byte) 0x1B, (byte) 0x74, (byte) 0x00};
                break;

            case 15:
                PG = new byte[]{(byte) 0x1B, (byte) 0x74, (byte) 0x05};
                break;

            case 17:
            case 22:
                PG = new byte[]{(byte) 0x1B, (byte) 0x74, (byte) 0x02};
                break;

            // Regions not listed, including -1 when no region is set, get the same bytes as
            // regions 4, 5 and 7.
            default:
                PG = new byte[]{(byte) 0x1B, (byte) 0x74, (byte) 0x00};
                break;
        }


        return PG;

    }

    /**
     * Returns a code-page selection only for region 21. Every other region gets an empty array, so
     * adding the result to a payload changes nothing.
     */
    private byte[] GetCHDCodePage() {

        int REGION = GetRegionFromProvider();

        byte[] PG;

        switch (REGION) {

            case 21:
                PG = new byte[]{(byte) 0x1B, (byte) 0x74, (byte) 0x06};
                break;

            default:
                PG = new byte[0];
                break;
        }

        return PG;

    }

    /**
     * Reads the current region from psCommon. It returns -1 when the value is null or empty, and
     * Integer.parseInt throws NumberFormatException for non-numeric text, which reaches the
     * caller.
     */
    private int GetRegionFromProvider() {
        int rs = -1;
        if (pBasics.isNotNullAndEmpty(psCommon.CURRENT_REGION)) rs = Integer.parseInt(psCommon.CURRENT_REGION); else return rs;
        return rs;
    }

    /**
     * For Internal connections, opens a vfdDevice only to clear it and closes it again.
     */
    private void Command_SendClear_internal()
    {
        switch (getConnectionKind()) {
            case Internal:
                internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
                if (internalDevice.open(null)) {
                    internalDevice.sendClear();
                }
                internalDevice.close();
                internalDevice = null;
                break;
        }

        // This runs for every connection kind, so an Internal display whose model also has a CLEAR
        // command is cleared twice, once through vfdDevice and once through SendText.
        if (COMMAND_CLEAR != null) {
            SendText(COMMAND_CLEAR.getValueConverted());
        }

    }

    /**
     * Moves the cursor. Internal connections use a one-time vfdDevice, and other connections send
     * the POSITION value followed by two position bytes.
     */
    private void Command_Position(int xPos, int yPos)
    {
        switch (getConnectionKind()) {
            case Internal:
                internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
                if (internalDevice.open(null)) {
                    internalDevice.sendSetPosition(xPos,yPos);
                }
                internalDevice.close();
                internalDevice = null;
                break;

            default:
                if (COMMAND_POSITION != null) {

                    byte[] raw = {0x00, 0x00};

                    // Byte.valueOf accepts only -128 to 127, so a larger coordinate throws
                    // NumberFormatException instead of wrapping.
                    raw[0] = Byte.valueOf(String.valueOf(xPos), 10);
                    raw[1] = Byte.valueOf(String.valueOf(yPos), 10);

                    try {
                        SendText(COMMAND_POSITION.getValueConverted() + new String(raw, getTranslationPage()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Width used for each row. Internal connections ask vfdDevice on every call, passing the
     * cached COLS, and other connections use COLS as cached.
     */
    private int GetCols() {

        int rs;

        switch (getConnectionKind()) {
            case Internal:
                rs = vfdDevice.getCols(pCompliant.getDeviceIdentifier(), COLS);
                break;
            default:
                rs = COLS;
                break;
        }

        return rs;

    }

    /**
     * Height that chooses the layouts. It is resolved like GetCols, with vfdDevice asked only for
     * Internal connections.
     */
    private int GetRows() {

        int rs;

        switch (getConnectionKind()) {
            case Internal:
                rs = vfdDevice.getRows(pCompliant.getDeviceIdentifier(), ROWS);
                break;
            default:
                rs = ROWS;
                break;
        }

        return rs;

    }

    /**
     * The right panel counts as present only when the model has an ISRIGHT command whose value
     * equals "01". The right-panel methods check this before reading their own command fields.
     */
    private boolean isRightPanel() {
        return COMMAND_ISRIGHT != null && pBasics.isEquals(COMMAND_ISRIGHT.getValue(), "01");
    }

    /**
     * Sends the clear-right command on its own and closes the port. When there is no right panel,
     * nothing is sent.
     */
    public void clearRightPanel() {
        if (isRightPanel()) {
            SendText(COMMAND_CLEARRIGHT.getValueConverted().getBytes());
            ClosePort();
            DisposePort();
        }
    }

    /**
     * Byte form of the same command, for use as a payload prefix. The empty array for a
     * non-right-panel display lets callers append it without a check.
     */
    public byte[] getClearRightPanel() {

        if (isRightPanel()) {
            return COMMAND_CLEARRIGHT.getValueConverted().getBytes();
        } else {
            return new byte[0];
        }

    }

    /**
     * Like clearRightPanel, but for the slideshow enable command. It sends only when isRightPanel
     * is true.
     */
    public void enableSlideShow() {
        if (isRightPanel()) {
            SendText(COMMAND_ENABLESLIDESHOW.getValueConverted().getBytes());
            ClosePort();
            DisposePort();
        }
    }

    /**
     * Returns the enable command bytes, or an empty array when there is no right panel.
     */
    public byte[] getEnableSlideShow() {

        if (isRightPanel()) {
            return COMMAND_ENABLESLIDESHOW.getValueConverted().getBytes();
        } else {
            return new byte[0];
        }

    }

    /**
     * Sends the slideshow disable command and closes the port, only when there is a right panel.
     */
    public void disableSlideShow() {
        if (isRightPanel()) {
            SendText(COMMAND_DISABLESLIDESHOW.getValueConverted().getBytes());
            ClosePort();
            DisposePort();
        }
    }

    /**
     * Returns the disable command bytes, or an empty array. Sale lines prepend this before showing
     * an item picture.
     */
    public byte[] getDisableSlideShow() {

        if (isRightPanel()) {
            return COMMAND_DISABLESLIDESHOW.getValueConverted().getBytes();
        } else {
            return new byte[0];
        }

    }

    /**
     * Sends a picture request laid out as the DISPLAYPICTURE command bytes, one length byte and
     * the file name. The file name is the given name with ".jpg" added.
     */
    public void displayRightPicture(String Picture) {
        if (isRightPanel()) {

            String FILENAME = Picture + ".jpg";

            byte[] BB = new byte[1];

            // The length counts characters of the full file name, so "1234" becomes "1234.jpg" and
            // gives the byte 8. The cast keeps only the low eight bits of the length.
            BB[0] = (byte) FILENAME.length();

            // The array holds exactly the command, the length byte and the file name, copied in
            // that order. All of them use the platform default charset through getBytes().
            byte[] c = new byte[COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length + BB.length + FILENAME.getBytes().length];
            System.arraycopy(COMMAND_DISPLAYPICTURE.getValueConverted().getBytes(), 0, c, 0, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length);
            System.arraycopy(BB, 0, c, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length, BB.length);
            System.arraycopy(FILENAME.getBytes(), 0, c, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length + BB.length, FILENAME.getBytes().length);

            SendText(c);

            ClosePort();

            DisposePort();

        }
    }

    /**
     * Returns the same picture request as a byte array for a prefix, or an empty array when there
     * is no right panel.
     */
    public byte[] getDisplayRightPicture(String Picture) {

        if (isRightPanel()) {
            String FILENAME = Picture + ".jpg";

            byte[] BB = new byte[1];

            BB[0] = (byte) FILENAME.length();

            byte[] c = new byte[COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length + BB.length + FILENAME.getBytes().length];
            System.arraycopy(COMMAND_DISPLAYPICTURE.getValueConverted().getBytes(), 0, c, 0, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length);
            System.arraycopy(BB, 0, c, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length, BB.length);
            System.arraycopy(FILENAME.getBytes(), 0, c, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length + BB.length, FILENAME.getBytes().length);

            return c;

        } else {
            return new byte[0];
        }

    }

    /**
     * Charset name used to encode all display text. The language kind of the current region maps
     * to GBK or Shift_JIS, and every other language, including an unset region, gets ISO-8859-1.
     */
    protected String getTranslationPage() {
        String rs;
        switch (pBasics.getLanguageKindFromRegion(GetRegionFromProvider())) {
            case Chinesse:
                rs = "GBK";
                break;
            case Japanese:
                rs = "Shift_JIS";
                break;
            default:
                rs = "ISO-8859-1";
                break;
        }
        return rs;
    }

    /**
     * Device codes VFD00015 and VFD00016 map to sunmivfd, and every other code maps to regular.
     */
    private SpecialEdition GetEdition() {
        SpecialEdition returnValue = SpecialEdition.regular;
        if (pBasics.isEquals("VFD00015",getDeviceModel().getDeviceCode())) returnValue = SpecialEdition.sunmivfd;
        if (pBasics.isEquals("VFD00016",getDeviceModel().getDeviceCode())) returnValue = SpecialEdition.sunmivfd;

        return returnValue;
    }

    /**
     * True only when the model has a SPECIALWELCOME command whose value equals "YES".
     */
    public boolean hasSpecialWelcome() {
        return COMMAND_SPECIALWELCOME != null && pBasics.isEquals(COMMAND_SPECIALWELCOME.getValue(),"YES");
    }
    /**
     * Runs the test screen that matches the edition.
     */
    @Override
    public int Command_Test() {

        int rs;

        switch (GetEdition()) {
            case sunmivfd:
                rs = Command_Test_sunmit1();
                break;
            default:
                rs = Command_Test_regular();
                break;
        }

        return rs;

    }

    /**
     * Returns 0 at once. The test screen is shown later in the open callback.
     */
    private int Command_Test_sunmit1() {
        int rs = 0;

        internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier(),getDeviceModel().getDeviceCode(),psCommon.context);
        // The callback calls showTest whatever isopened reports. It closes the device only when
        // vfdDevice says it can be closed.
        internalDevice.open(new vfdDevice.IOpenedCallback() {
            @Override
            public void completed(boolean isopened) {
                internalDevice.showTest(pCompliant.getDeviceIdentifier());
                if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) {
                    internalDevice.close();
                }
            }
        });

        return rs;
    }

    /**
     * Shows a fixed test screen whose second line holds exactly 20 digits, so on a 20-column
     * display it fills the row. The method always returns 0.
     */
    private int Command_Test_regular() {
        int rs = 0;

        // Exactly two rows gets the two-line form, and any other count gets the four-line form.
        if (GetRows() == 2) {
            Command_Display("", "Test VFD", "12345678901234567890");
        } else {
            Command_Display("", "Test VFD", "12345678901234567890", "Line 3 ... abcdefghijk", "Line 4 ... abcdefghijk");
        }
        return rs;
    }

    /**
     * Lets a caller learn when the welcome screen has been sent, which for the special edition
     * happens inside an asynchronous callback.
     */
    public interface IWelcomeCompletedCallback {
        void completed();
    }
    /**
     * Shows the welcome screen and calls callback once it is done. A null callback is allowed on
     * both paths.
     */
    public void Command_ShowWelcome(String ANADIR, String SOFTWARE, String VERSION, final Context thecontext, final IWelcomeCompletedCallback callback) {

        switch (GetEdition()) {
            case sunmivfd:
                // The wrapper checks for null, so the special-edition path can call its callback
                // without a check.
                Command_ShowWelcome_sunmit1(ANADIR, SOFTWARE, VERSION, thecontext, new IWelcomeCompletedCallback() {
                    @Override
                    public void completed() {
                        if (callback != null) callback.completed();
                    }
                });
                break;
            case regular:
                // The regular path runs in the current thread, so the callback fires right after
                // the display calls return.
                Command_ShowWelcome_regular(ANADIR, SOFTWARE, VERSION);
                if (callback != null) {
                    callback.completed();
                }
                break;
        }
    }

    /**
     * Posts the work to the main looper. The caller returns before the device is even created, and
     * the callback runs once open reports back.
     */
    private void Command_ShowWelcome_sunmit1(final String ANADIR, final String SOFTWARE, final String VERSION, final Context thecontext, final IWelcomeCompletedCallback callback) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                //MANDAMOS LA SECUENCIA DE START UP
                internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier(),getDeviceModel().getDeviceCode(),thecontext);
                internalDevice.open(new vfdDevice.IOpenedCallback() {
                    @Override
                    public void completed(boolean isopened) {
                        // When open fails, the welcome step is skipped and the callback still
                        // runs, so callers waiting on it are not left hanging.
                        if (isopened) {
                            internalDevice.showWelcome(pCompliant.getDeviceIdentifier(), new vfdDevice.ICommandCompletedCallback() {
                                @Override
                                public void Completed() {
                                    // Closing comes before the callback, and only when vfdDevice
                                    // says this device can be closed.
                                    if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) {
                                        internalDevice.close();
                                    }
                                    if (callback!=null) callback.completed();
                                }
                            });
                        } else {
                            if (callback!=null) callback.completed();
                        }
                    }
                });
            }
        });

    }

    /**
     * Sends initialization and a clear, then shows SOFTWARE on row 1 and VERSION on row 2. ANADIR
     * is sent ahead of them as a raw prefix.
     */
    private void Command_ShowWelcome_regular(String ANADIR, String SOFTWARE, String VERSION) {
        // Decoding with ISO8859-1 maps each byte to one character, so the clear-right bytes can
        // travel inside the String prefix.
        if (isRightPanel()) try {
            ANADIR += new String(getClearRightPanel(), "ISO8859-1");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        //MANDAMOS LAS SECUENCIAS DE INICIALIZACION
        Command_SendInitialize();

        //MANDAMOS LA SECUENCIA DE START UP
        Command_SendClear();
        // Previous carries the prefix, so on port devices the clear-right bytes reach the device
        // before the clear and the rows.
        Command_Display(ANADIR, SOFTWARE, VERSION);

    }

    /**
     * Public entry for the clear sequence. Callers use it ahead of Command_Display.
     */
    public void Command_SendClear() {

        Command_SendClear_internal();

    }

    /**
     * Shows only the ticket total. Only the special edition acts on this call, and regular
     * displays show nothing.
     */
    public void Command_ShowSaleLine(Float TicketTotal, DecimalFormat uFormat, DecimalFormat nFormatNoSymbol) {
        switch (GetEdition()) {
            case sunmivfd:
                Command_ShowSaleLine_sunmit1(TicketTotal, uFormat, nFormatNoSymbol);
                break;
        }
    }

    /**
     * Keeps the new device in both a local and the field, and the open callback uses the local.
     */
    private void Command_ShowSaleLine_sunmit1(final Float TicketTotal, final DecimalFormat uFormat, final DecimalFormat nFormatNoSymbol) {

        final vfdDevice device = new vfdDevice(pCompliant.getDeviceIdentifier(),getDeviceModel().getDeviceCode(),psCommon.context);
        internalDevice = device;
        device.open(new vfdDevice.IOpenedCallback() {
            @Override
            public void completed(boolean isopened) {
                device.showSaleLine(TicketTotal,uFormat,nFormatNoSymbol);
                if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) {
                    device.close();
                }
            }
        });


    }

    /**
     * Shows one sale line with the item, price, line total and ticket total. FIRSTENTRY is used
     * only by the regular path.
     */
    public void Command_ShowSaleLine(double ticketnum, Float unidades, String articulo, Float precio, Float total, String codarticulo, Float TicketTotal, boolean FIRSTENTRY, DecimalFormat uFormat, DecimalFormat nFormatNoSymbol) {

        switch (GetEdition()) {
            case sunmivfd:
                Command_ShowSaleLine_sunmit1(ticketnum,unidades,articulo,precio,total,codarticulo,TicketTotal,uFormat,nFormatNoSymbol);
                break;
            default:
                Command_ShowSaleLine_regular(ticketnum,unidades,articulo,precio,total,codarticulo,TicketTotal,FIRSTENTRY,uFormat,nFormatNoSymbol);
                break;
        }

    }

    /**
     * The special edition passes every value to vfdDevice.showSaleLine inside the open callback,
     * and the callback does not check isopened.
     */
    private void Command_ShowSaleLine_sunmit1(final double ticketnum, final Float unidades, final String articulo, final Float precio, final Float total, final String codarticulo, final Float TicketTotal, final DecimalFormat uFormat, final DecimalFormat nFormatNoSymbol) {

        final vfdDevice device = new vfdDevice(pCompliant.getDeviceIdentifier(),getDeviceModel().getDeviceCode(),psCommon.context);
        internalDevice = device;
        device.open(new vfdDevice.IOpenedCallback() {
            @Override
            public void completed(boolean isopened) {
                device.showSaleLine(ticketnum,unidades,articulo,precio,total,codarticulo,TicketTotal,uFormat,nFormatNoSymbol);
                if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) {
                    device.close();
                }
            }
        });


    }

    /**
     * Formats the sale line for two or four rows. Serial connections on the listed device
     * identifiers run at once in the calling thread, and every other connection is posted to the
     * main looper.
     */
    private void Command_ShowSaleLine_regular(final double ticketnum, final Float unidades, final String articulo, final Float precio, final Float total, final String codarticulo, final Float TicketTotal, final boolean FIRSTENTRY, final DecimalFormat uFormat, final DecimalFormat nFormatNoSymbol) {
        // Only Serial connections reach the identifier check. Any other kind falls through to the
        // posted path.
        if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Serial) {
            switch (pCompliant.getDeviceIdentifier()) {
                case Poslab_Dynamic_A9_10inch:
                case Poslab_EcoPlus:
                case Poslab_Dynamic_A9_15inch:
                case Poslab_EcoPlus_A9:
                case PosLab_EcoPlus_8Core:

                    // Envío directo, sin pasar por el hilo principal
                    String ANADIR = "";
                    // The right-panel prefix is the clear (only when FIRSTENTRY is true), then the
                    // slideshow disable, then the picture named by codarticulo.
                    if (isRightPanel()) {
                        try {
                            if (FIRSTENTRY) ANADIR += new String(getClearRightPanel(), "ISO8859-1");
                            ANADIR += new String(getDisableSlideShow(), "ISO8859-1");
                            ANADIR += new String(getDisplayRightPicture(codarticulo), "ISO8859-1");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // A four-row display shows quantity by price, the article, the subtotal and
                    // the ticket total. Any other row count gets two rows.
                    switch (GetRows()) {
                        case 4:
                            // The port is opened before the clear and closed and disposed after
                            // the display, so the whole screen goes out in one open-close cycle.
                            OpenPort();
                            Command_SendClear();
                            String linea11 = uFormat.format(unidades) + " x " + nFormatNoSymbol.format(precio);
                            if (linea11.length() > GetCols()) {
                                linea11 = linea11.substring(0, GetCols());
                            }
                            String linea12 = pBasics.padRight(articulo, GetCols() ).substring(0,GetCols());
                            // The label is cut to GetCols - 9, then one space and an amount
                            // left-padded to 8 are added. With 20 columns that is 11 + 1 + 8 = 20
                            // characters.
                            String linea13 = pBasics.padRight(psCommon.getMasterLanguageString("SUBTOTAL:"), GetCols() - 9).substring(0,GetCols() - 9) + " " + pBasics.padLeft(nFormatNoSymbol.format(total), 8);
                            String linea14 = "";
                            // Any exception while building the total row leaves it empty, and the
                            // other three rows are still shown.
                            try {
                                linea14 = pBasics.padRight(psCommon.getMasterLanguageString("TOTAL:"), GetCols() - 9).substring(0,GetCols() - 9) + " " + pBasics.padLeft(nFormatNoSymbol.format(TicketTotal), 8);
                            }
                            catch (Exception ex) {
                            }
                            Command_Display(ANADIR, linea11, linea12, linea13, linea14);
                            ClosePort();
                            DisposePort();
                            break;
                        default:
                            OpenPort();
                            Command_SendClear();
                            String linea1 = uFormat.format(unidades) + " x " + nFormatNoSymbol.format(precio);
                            if (linea1.length() > GetCols()) {
                                linea1 = linea1.substring(0, GetCols());
                            }
                            // The article takes GetCols - 8 characters and the line total fills
                            // the last 8. With 20 columns that is 12 + 8 = 20, the total aligned
                            // right.
                            String linea2 = pBasics.padRight(articulo, GetCols() - 8).substring(0,GetCols()- 8) + pBasics.padLeft(nFormatNoSymbol.format(total), 8);
                            Command_Display(ANADIR, linea1, linea2);
                            ClosePort();
                            DisposePort();
                            break;
                    }

                    // Returning here skips the posted copy below, so the screen is sent only once.
                    return;

                default:
                    break;

            }
        }

        // Same layout as the direct path, but run on the main thread. This method returns before
        // the screen is sent.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String ANADIR = "";
                if (isRightPanel()) {
                    try {
                        if (FIRSTENTRY) ANADIR += new String(getClearRightPanel(), "ISO8859-1");
                        ANADIR += new String(getDisableSlideShow(), "ISO8859-1");
                        ANADIR += new String(getDisplayRightPicture(codarticulo), "ISO8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                switch (GetRows()) {
                    case 4:
                        OpenPort();
                        Command_SendClear();
                        String linea11 = uFormat.format(unidades) + " x " + nFormatNoSymbol.format(precio);
                        if (linea11.length() > GetCols()) {
                            linea11 = linea11.substring(0, GetCols());
                        }
                        String linea12 = pBasics.padRight(articulo, GetCols()).substring(0,GetCols());
                        String linea13 = pBasics.padRight(psCommon.getMasterLanguageString("SUBTOTAL:"), GetCols() - 9).substring(0,GetCols() - 9) + " " + pBasics.padLeft(nFormatNoSymbol.format(total), 8);
                        String linea14 = "";
                        try {
                            linea14 = pBasics.padRight(psCommon.getMasterLanguageString("TOTAL:"), GetCols() - 9).substring(0,GetCols() - 9) + " " + pBasics.padLeft(nFormatNoSymbol.format(TicketTotal), 8);
                        }
                        catch (Exception ex) {
                        }

                        Command_Display(ANADIR, linea11, linea12, linea13, linea14);
                        ClosePort();
                        DisposePort();
                        break;
                    default:
                        OpenPort();
                        Command_SendClear();
                        String linea1 = uFormat.format(unidades) + " x " + nFormatNoSymbol.format(precio);
                        if (linea1.length() > GetCols()) {
                            linea1 = linea1.substring(0, GetCols());
                        }
                        String linea2 = pBasics.padRight(articulo, GetCols() - 8).substring(0,GetCols() - 8) + pBasics.padLeft(nFormatNoSymbol.format(total), 8);
                        Command_Display(ANADIR, linea1, linea2);
                        ClosePort();
                        DisposePort();
                        break;
                }



            }
        });

    }

    /**
     * Shows the payment state through the path that matches the edition.
     */
    public void Command_ShowPayment(double ticketnum, Float total, Float pagado, Float pendiente, DecimalFormat nFormatNoSymbol) {
        switch (GetEdition()) {
            case sunmivfd:
                Command_ShowPayment_sunmit1(ticketnum,total,pagado,pendiente,nFormatNoSymbol);
                break;
            default:
                Command_ShowPayment_regular(ticketnum,total,pagado,pendiente,nFormatNoSymbol);
                break;
        }
    }

    /**
     * Builds the device and shows payment inside the open callback, closing it afterwards only
     * when vfdDevice allows.
     */
    public void Command_ShowPayment_sunmit1(final double ticketnum, final Float total, final Float pagado, final Float pendiente, final DecimalFormat nFormatNoSymbol) {

        final vfdDevice device = new vfdDevice(pCompliant.getDeviceIdentifier(),getDeviceModel().getDeviceCode(),psCommon.context);
        internalDevice = device;
        device.open(new vfdDevice.IOpenedCallback() {
            @Override
            public void completed(boolean isopened) {
                device.showPayment(ticketnum,total,pagado,pendiente,nFormatNoSymbol);
                if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) {
                    device.close();
                }
            }
        });



    }

    /**
     * Two rows or fewer get label and amount on the same right-aligned row. Three or more rows get
     * labels left-aligned and amounts right-aligned on separate rows.
     */
    public void Command_ShowPayment_regular(double ticketnum, Float total, Float pagado, Float pendiente, DecimalFormat nFormatNoSymbol) {

        // A display with one row still takes this two-line layout.
        if (GetRows() <= 2) {

            // The total row is left-padded to the full width. When it is too long, the leftmost
            // characters are dropped so the amount at the end stays visible.
            String linea1 = pBasics.padLeft(psCommon.getMasterLanguageString("Total") + ": " + nFormatNoSymbol.format(total), GetCols());
            if (linea1.length() > GetCols()) {
                linea1 = linea1.substring(linea1.length() - GetCols());
            }
            String linea2;
            // The label follows total minus paid: zero or less shows "Cambio", more shows
            // "Pendiente". Both show the pendiente amount, so for a total of 10 and 12 paid the
            // row reads "Cambio:" and the pendiente value.
            if ((total - pagado) <= 0) {
                linea2 = pBasics.padLeft(psCommon.getMasterLanguageString("Cambio") + ": " + nFormatNoSymbol.format(pendiente), GetCols());
                if (linea2.length() > GetCols()) {
                    linea2 = linea2.substring(linea2.length() - GetCols());
                }
            } else {
                linea2 = pBasics.padLeft(psCommon.getMasterLanguageString("Pendiente") + ": " + nFormatNoSymbol.format(pendiente), GetCols());
                if (linea2.length() > GetCols()) {
                    linea2 = linea2.substring(linea2.length() - GetCols());
                }
            }

            Command_SendClear();
            Command_Display("", linea1, linea2);

        } else {
            // In the four-row layout, text that is too long is cut from the right instead, keeping
            // the start of each label or amount.
            String linea1 = pBasics.padRight(psCommon.getMasterLanguageString("Total") + ":", GetCols());
            if (linea1.length() > GetCols()) {
                linea1 = linea1.substring(0, GetCols());
            }
            String linea2 = pBasics.padLeft(nFormatNoSymbol.format(total), GetCols());
            if (linea2.length() > GetCols()) {
                linea2 = linea2.substring(0, GetCols());
            }
            String linea3;
            if ((total - pagado) <= 0) {
                linea3 = pBasics.padRight(psCommon.getMasterLanguageString("Cambio") + ":", GetCols());
                if (linea3.length() > GetCols()) {
                    linea3 = linea3.substring(0, GetCols());
                }
            } else {
                linea3 = pBasics.padRight(psCommon.getMasterLanguageString("Pendiente") + ":", GetCols());
                if (linea3.length() > GetCols()) {
                    linea3 = linea3.substring(0, GetCols());
                }
            }
            // The pendiente amount is right-aligned on the last row under whichever label was
            // chosen above.
            String linea4 = pBasics.padLeft(nFormatNoSymbol.format(pendiente), GetCols());
            if (linea4.length() > GetCols()) {
                linea4 = linea4.substring(0, GetCols());
            }

            // Clearing first and then the four-line display, which clears again on port devices
            // inside getCompound, makes sure no earlier rows stay on screen.
            Command_SendClear();
            Command_Display("", linea1, linea2, linea3, linea4);

        }

    }


}
