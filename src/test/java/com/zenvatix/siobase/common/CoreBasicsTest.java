package com.zenvatix.siobase.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvatix.siobase.syncro.cCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The rules of pBasics that the data and the printouts depend on: the stored date forms, the
 * rounding factor, the serial settings as dDevices stores them, the brand/region texts. They need
 * none of the program's start-up, so they run on a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreBasicsTest {

    @Test
    public void databaseDatesSortAsTextAndReadBack() {
        Date d = new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 23, 5, 9).getTime();
        String f = pBasics.getFieldFromDate(d);
        assertEquals("20240229230509", f);
        assertEquals(d, pBasics.getDateFromField(f));
        // a bare day (as aListadoZClosed/cZReport pad it) is midnight
        assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29).getTime(), pBasics.getDateFromField("20240229"));
        assertNull(pBasics.getDateFromField("garbage"));
        assertNull(pBasics.getDateFromField(null));
        // the printouts catch the formatter's failure on an unreadable date and print today
        String printed;
        try {
            printed = pBasics.getStringFromDate(pBasics.getDateFromField("x"));
        } catch (Exception e) {
            printed = pBasics.getStringFromDate(new Date());
        }
        assertEquals(pBasics.getStringFromDate(new Date()), printed);
    }

    @Test
    public void paymentStampReadsBackWithTheEscapedPatternOfTheTicket() {
        Date d = new GregorianCalendar(2023, Calendar.DECEMBER, 1, 8, 30, 0).getTime();
        String stamp = pBasics.getTransactionFieldFromDate(d);
        assertEquals("20231201 08:30:00", stamp);
        assertEquals(d, pBasics.getDateFromTransactionField(stamp));
        // cTicket writes the pattern with escaped colons
        assertEquals(d, pBasics.getDateFromTextAndFormat(stamp, "yyyyMMdd HH\\:mm\\:ss"));
    }

    @Test
    public void roundTakesAScaleFactor() {
        assertEquals(2.35f, pBasics.round(2.346f, pBasics.pow(10, 2)), 0.0001f);
        assertEquals(2.1f, pBasics.round(10f * 21f / 100f, 100.0), 0.0001f);
        assertEquals(1.667, pBasics.roundd(5.0 / 3.0, 1000.0), 1e-9);
    }

    @Test
    public void serialSettingsRoundTripAsStored() {
        for (pEnum.SerialPortSpeedEnum s : pEnum.SerialPortSpeedEnum.values())
            assertEquals(s, pBasics.EnumFromBaud(pBasics.BaudFromEnum(s)));
        assertEquals(115200, pBasics.BaudFromEnum(pEnum.SerialPortSpeedEnum.bps_115200));
        // cDefaultDevices stores device_bits 1 for 8 bits
        assertEquals(pEnum.SerialPortBitsEnum.b_8, pBasics.EnumFromSerialPortBits(1));
        assertEquals(pEnum.SerialPortStopBitsEnum.sb_15, pBasics.EnumFromSerialPortStopBits(pEnum.SerialPortStopBitsEnum.sb_15.value()));
        assertEquals(pEnum.DeviceKindEnum.DRA, pBasics.EnumFromDeviceKind("DRA"));
        assertEquals(pEnum.DeviceConnectionKindEnum.Bluetooth, pBasics.EnumFromConnectionKind(7));
    }

    @Test
    public void deviceCommandsReadAsBytes() {
        assertArrayEquals(new byte[]{0x1B, 0x70, 0x00, 0x19, (byte) 0xFA},
                pBasics.TextToByteArrayNoString("1B,70,00,19,FA", pEnum.StringBase.Base16));
        assertArrayEquals(new byte[]{0x1B, 0x40}, pBasics.TextToByteArrayNoString("1B40", pEnum.StringBase.Base16));
        assertEquals("\u001B@", pBasics.TextToByteArray("1B 40", pEnum.StringBase.Base16));
        assertEquals(2, pBasics.findArray("ab</rawdata>".getBytes(), "</rawdata>".getBytes()));
        assertEquals("00FF10", pBasics.toHexString(new byte[]{0, (byte) 0xFF, 0x10}));
    }

    @Test
    public void textsForSqlAndPrinters() {
        assertEquals("O''Brien", pBasics.Normalize("O'Brien"));
        assertEquals("", pBasics.Normalize(null));
        assertEquals("ab''", pBasics.NormalizeAndEnter("ab'cd", 3));
        assertEquals("   ab", pBasics.padLeft("ab", 5));
        assertEquals("ab   ", pBasics.padRight("ab", 5));
        assertArrayEquals(new String[]{"one two", "three", "abcdefg", "h"}, pBasics.SplitIntoLines("one two three\nabcdefgh", 7));
        assertEquals(3, pBasics.StringToArrayList("a\r\nb\nc").size());
        assertEquals("Cafe", pBasics.vfdString("Café"));
        assertTrue(pBasics.isEquals((String) null, null));
        assertFalse(pBasics.isNotNullAndEquals(null, null));
    }

    @Test
    public void brandAndRegionWordsAreReplaced() {
        pRegionDictionarys.Initialize(); // as cSecuence does at start-up
        pPragma pragma = new pPragma(pPragma.pragmaKindEnum.white_market, "", false, false, "MYPOS");
        pragma.addDictionary("Siodroid", "MyPos");
        String r = pBasics.debrandString("SIODROID - Siodroid VAT:", pragma, "26");
        assertEquals("MYPOS - MyPos GST:", r);
    }

    @Test
    public void amountsInSpanishWords() {
        assertEquals("MIL DOSCIENTOS TREINTA Y CUATRO LEMPIRAS CON 50/100",
                pNumberToLetterSpanish.convertNumberToLetter(1234.5f, "LEMPIRAS"));
        assertEquals("CIEN LEMPIRAS CON 00/100", pNumberToLetterSpanish.convertNumberToLetter(100f, "LEMPIRAS"));
        assertEquals("VEINTIUN MIL UN LEMPIRAS CON 05/100", pNumberToLetterSpanish.convertNumberToLetter(21001.05f, "LEMPIRAS"));
    }

    @Test
    public void robolectricIsNoPosTerminal() {
        assertEquals(pCompliant.InternalDeviceEnum.Unknown, pCompliant.getDeviceIdentifier());
        assertFalse(pBasics.isMotherboardBased());
        assertTrue(pBasics.isPlus30());
    }

    /** The built-in hardware is told from what the machine reports, first match wins. */
    @Test
    public void builtInHardwareIsDetectedFromTheMachine() {
        ShadowBuild.setManufacturer("CITAQ");
        ShadowBuild.setModel("H10");
        assertEquals(pCompliant.InternalDeviceEnum.Citaq, pCompliant.getDeviceIdentifier());
        ShadowBuild.setModel("H10-58");
        assertEquals(pCompliant.InternalDeviceEnum.Citaq2I, pCompliant.getDeviceIdentifier());
        ShadowBuild.setModel("V1");
        assertEquals(pCompliant.InternalDeviceEnum.CitaqV1, pCompliant.getDeviceIdentifier());
        ShadowBuild.setManufacturer("SUNMI");
        ShadowBuild.setModel("T1mini");
        assertEquals(pCompliant.InternalDeviceEnum.SunmiT1, pCompliant.getDeviceIdentifier());
        assertTrue(pBasics.isMotherboardBased());
        ShadowBuild.setManufacturer("POSLAB");
        ShadowBuild.setModel("EcoPlus A9");
        assertEquals(pCompliant.InternalDeviceEnum.Poslab_EcoPlus_A9, pCompliant.getDeviceIdentifier());
        assertEquals("POSLAB_ECOPLUS_A9", pCompliant.getCodeFromIdentifier(pCompliant.getDeviceIdentifier()));
    }

    /** A stored row comes back typed; a query with no row gives no record (a new ticket/parte). */
    @Test
    public void recordOfTheCurrentRowOrNone() {
        android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"Codigo", "Precio", "Imagen", "Color"});
        c.moveToFirst();
        assertNull(pBasics.getRecord(c));
        c.addRow(new Object[]{"A1", 2.5, new byte[]{1, 2}, 0xFF102030L});
        c.moveToFirst();
        android.content.ContentValues cv = pBasics.getRecord(c);
        assertEquals("A1", cv.getAsString("Codigo"));
        assertEquals(2.5, cv.getAsDouble("Precio"), 0.0);
        assertArrayEquals(new byte[]{1, 2}, cv.getAsByteArray("Imagen"));
        android.content.ContentValues hex = pBasics.getRecordWithoutImagesHexColor(c);
        assertFalse(hex.containsKey("Imagen"));
        assertEquals("#102030", hex.getAsString("Color"));
        c.moveToNext();
        assertNull(pBasics.getRecordWithoutImages(c));
    }

    @Test
    public void imageAlreadyAtTheSlotSizeKeepsItsSizeAndStaysUsable() throws Exception {
        Bitmap logo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLUE);
        File out = File.createTempFile("pimage", ".jpg");
        Bitmap shown = pImage.SetFileFromBitmapAndResize(logo, out.getPath(), 100, 50);
        assertEquals(100, shown.getWidth());
        assertEquals(50, shown.getHeight());
        assertFalse(shown.isRecycled());
    }

    @Test
    public void syncedTextKeepsAClosingQuoteAndStripsOnlyTheOuterOnes() {
        assertEquals("Pantalla 15\"", cCommon.ClearJSONString("\"Pantalla 15\\\"\""));
        assertEquals("abc", cCommon.ClearJSONString("\"abc\"\n"));   // HTTP body with its line end
        assertEquals("", cCommon.ClearJSONString("\"\"\n"));          // empty body
        assertEquals("", cCommon.ClearJSONString("\""));              // a lone quote
    }
}
