/*
 * Writes a set of export files into one directory: an index.xml that describes every CSV table, a
 * copy of a bundled DTD, and seven semicolon-separated CSV files built from database queries.
 * ExportInformation runs the steps in a fixed order and stops at the first one that fails,
 * returning a code for it. The table and column model in BundledFiles only feeds index.xml, while
 * each CSV writer writes its own header row, so the two lists of columns have to be kept in step
 * by hand. The receipt writers run one query on the "main" connection and then the same kind of
 * query on the "training" connection, appending both into one file and labelling each row by the
 * sign of the receipt total. The static formatters iFormat and uFormat are shared state: each
 * receipt writer assigns them before it formats any row.
 */
package com.zenvatix.siodroid.exporters;

import android.content.ContentValues;
import android.util.Log;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.exporters.cExporterGERMANY.BundledFiles.BundledTable;
import com.zenvatix.siodroid.exporters.cExporterGERMANY.BundledFiles.BundledTable.BundledTableColumn;
import com.zenvatix.siodroid.exporters.cExporterGERMANY.BundledFiles.BundledTable.ColumnKind;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * The three overrides right below return fixed values to cExporterSkeleton; the export itself is
 * started through ExportInformation, which calls the generators of this class one after the other.
 */
public class cExporterGERMANY extends cExporterSkeleton {

    /**
     * Two-decimal formatter used by all four receipt row methods (the ones named ...Internal). It
     * stays null until one of the receipt writers assigns it, so those row methods must only be
     * called after their outer writer has run its setup. With pattern "0.00", 12.5 prints as 12
     * and 50 joined by the decimal separator taken from psCommon.siodroidDecimalFormatSymbols.
     */
    static DecimalFormat                     iFormat                = null;
    /**
     * Whole-number formatter with pattern "0", so 2.6 prints as "3". The receipt writers assign it
     * next to iFormat; GenerateCSVFileZ declares local variables with the same names that hide
     * both static fields.
     */
    static DecimalFormat                     uFormat                = null;
    /**
     * Holds the table definitions written to index.xml. It is null until FillTablesInformation
     * runs, and GenerateXMLString calls that method before every use, so each XML build starts
     * from a fresh instance and tables never pile up across calls.
     */
    private static BundledFiles              mBundledFiles          = null;

    /**
     * Bundled Files Definitions Class
     */
    public static class BundledFiles {

        /**
         * BundledTable internal class
         */
        public static class BundledTable {

            /**
             * Different kinds of Columns for export files
             *
             */
            public enum ColumnKind {
                /**
                 * The value picks the child element that GenerateXMLTable writes for a column:
                 * AlphaNumeric for Alphanumeric, and Numeric (with an optional Accuracy) for
                 * Numeric.
                 */
                Alphanumeric, Numeric,
            }

            /**
             * Column definition
             */
            public static class BundledTableColumn {
                /**
                 * Written as the Name of the VariableColumn; it has to match the text that the CSV
                 * writer puts in the header row at the same position.
                 */
                public String     NAME;

                public String     DESCRIPTION;

                public ColumnKind KIND;

                /**
                 * Set by both AddField overloads, with 0 for every Numeric column defined in
                 * FillTablesInformation; GenerateXMLTable does not write it into index.xml.
                 */
                public int        MAXLENGTH;

                /**
                 * Defaults to 2 so that it matches the two decimals of iFormat. Only the
                 * five-argument AddField overload changes it, and a value of 0 makes
                 * GenerateXMLTable leave out the Accuracy element entirely.
                 */
                public int        ACCURACY = 2;
            }

            /**
             * File name relative to the export directory. It must equal the name that the matching
             * GenerateCSVFile... method passes to new File(path, ...), or index.xml will point at
             * a file that does not exist.
             */
            public String              URL;

            public String              DESCRIPTION;

            public String              NAME;

            /**
             * Written as DecimalSymbol for every table. The numbers in the CSV files actually get
             * their separator from psCommon.siodroidDecimalFormatSymbols, so the two settings have
             * to agree for a reader that parses the files with index.xml.
             */
            public String              DECIMALSYMBOL  = ",";

            /**
             * Written as DigitGroupingSymbol. The patterns "0.00" and "0" used for the CSV values
             * contain no grouping, so no grouping character appears in the numbers themselves.
             */
            public String              DIGITGROUPINGSYMBOL  = ".";

            /**
             * The order of the list is the order of the VariableColumn elements in the XML, and it
             * must follow the order of the header row and of the row values written by the
             * matching CSV method.
             */
            public ArrayList<BundledTableColumn> COLUMNS        = new ArrayList<BundledTableColumn>();

            /**
             * Adds a column to the actual table
             *
             * @param NAME The column name
             * @param DESCRIPTION The column description
             * @param KIND The kind of column
             * @param MAXLENGTH The max chars possible alloweb on a column entry
             * @return The actual table object
             */
            public BundledTable AddField(String NAME, String DESCRIPTION, ColumnKind KIND, int MAXLENGTH) {
                // Appends a column and returns this table rather than the column, which lets
                // FillTablesInformation chain AddField calls. ACCURACY keeps its default of 2
                // here, so a Numeric column added this way is described with two decimals.
                BundledTableColumn BTC = new BundledTableColumn();
                BTC.DESCRIPTION = DESCRIPTION;
                BTC.NAME = NAME;
                BTC.KIND = KIND;
                BTC.MAXLENGTH = MAXLENGTH;

                COLUMNS.add(BTC);

                return this;
            }

            /**
             * Adds a column to the actual table
             *
             * @param NAME The column name
             * @param DESCRIPTION The column description
             * @param KIND The kind of column
             * @param MAXLENGTH The max chars possible alloweb on a column entry
             * @param ACCURACY The decimal accuracy
             * @return The actual table object
             */
            public BundledTable AddField(String NAME, String DESCRIPTION, ColumnKind KIND, int MAXLENGTH, int ACCURACY) {
                // Same as the four-argument overload but also sets ACCURACY. FillTablesInformation
                // uses it with 0 for the ZNummer and Zahler columns, whose values are written as
                // whole numbers.
                BundledTableColumn BTC = new BundledTableColumn();
                BTC.DESCRIPTION = DESCRIPTION;
                BTC.NAME = NAME;
                BTC.KIND = KIND;
                BTC.MAXLENGTH = MAXLENGTH;
                BTC.ACCURACY = ACCURACY;

                COLUMNS.add(BTC);

                return this;
            }

        }

        /**
         * The order of AddTable calls is the order of the Table elements that GenerateXMLString
         * writes under Media.
         */
        public ArrayList<BundledTable> BundledTables = new ArrayList<BundledTable>();

        /**
         * Adds a table to the bundled file system
         *
         * @param URL The file name
         * @param NAME The table name
         * @param DESCRIPTION The table description
         * @return The actual table object
         */
        public BundledTable AddTable(String URL, String NAME, String DESCRIPTION) {
            // Returns the new table rather than this container, so the AddField chain that follows
            // attaches its columns to that table, and the next AddTable call starts a new one.
            BundledTable BT = new BundledTable();
            BT.URL = URL;
            BT.NAME = NAME;
            BT.DESCRIPTION = DESCRIPTION;

            BundledTables.add(BT);

            return BT;
        }

    }


    /**
     * Left empty: this exporter builds its own file layouts below instead of defining fields here.
     */
    @Override
    protected void defineFields() {

    }

    @Override
    protected String getFieldHeader() {
        // Fixed prefix returned to cExporterSkeleton; nothing else in this class reads it.
        return "GERMANY_";
    }

    @Override
    public String getConfigurationCaption() {
        // Returns null where cExporterSkeleton asks for a configuration caption.
        return null;
    }


    /**
     * Fills the tables descriptions for bundles files
     */
    private static void FillTablesInformation() {

        // Replaces any earlier instance, so calling this twice never doubles the tables. Each
        // table's columns must stay in the same count and order as the header row of its CSV
        // writer; for example ReceiptHeaders.csv gets ten columns here and ten headers from
        // GenerateCSVFileReceiptsHeaders.
        mBundledFiles = new BundledFiles();
        // Logs.csv carries only text columns because GenerateCSVFileLogs writes date, time, user
        // and action as plain strings.
        mBundledFiles.AddTable("Logs.csv", "Program logs", "List of all modifications done on Setup Mode.")
                .AddField("Datum", "Event date", ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Event time", ColumnKind.Alphanumeric, 5)
                .AddField("Benutzer", "User that creates the event", ColumnKind.Alphanumeric, 20)
                .AddField("Aktion", "Program modification done", ColumnKind.Alphanumeric, 1024);

        mBundledFiles.AddTable("Users.csv", "Users List", "List of all users in the system.")
                .AddField("Code", "User code", ColumnKind.Alphanumeric, 50)
                .AddField("Name", "User name", ColumnKind.Alphanumeric, 60)
                .AddField("Zugriffstyp", "User type", ColumnKind.Alphanumeric, 50);

        // The four Numeric columns keep the default accuracy of 2, so index.xml states two
        // decimals, which is what iFormat produces for them in
        // GenerateCSVFileReceiptsHeadersInternal.
        mBundledFiles.AddTable("ReceiptHeaders.csv", "Receipt Totals", "List of all issued receipts with the total amounts.")
                .AddField("Typ", "Receipt type", ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", ColumnKind.Alphanumeric, 5)
                .AddField("Benutzer", "User that finalizes the receipt", ColumnKind.Alphanumeric, 2)
                .AddField("Wert", "Amount of the receipt with taxes included", ColumnKind.Numeric, 0)
                .AddField("Steuerpflichtig", "Amount of the receipt without taxes", ColumnKind.Numeric, 0)
                .AddField("Steuern", "Taxes of the receipt", ColumnKind.Numeric, 0)
                .AddField("Rabatt", "Amount of discounts", ColumnKind.Numeric, 0);

        // Linie is declared Numeric with two decimals, but the row method writes the Linea value
        // as it comes from the cursor and does not pass it through iFormat.
        mBundledFiles.AddTable("ReceiptLines.csv", "Receipt Lines", "List of all lines of the issued receipts.")
                .AddField("Typ", "Receipt type", ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", ColumnKind.Alphanumeric, 5)
                .AddField("Linie", "Receipt line", ColumnKind.Numeric, 0)
                .AddField("Artikel", "Name of the article of the line", ColumnKind.Alphanumeric, 50)
                .AddField("Einheiten", "Units sold", ColumnKind.Numeric, 0)
                .AddField("Betrag", "Unit price", ColumnKind.Numeric, 0)
                .AddField("LinieBetrag", "Total amount of the line", ColumnKind.Numeric, 0)
                .AddField("Steuern", "Tax applied to the line", ColumnKind.Alphanumeric, 50)
                .AddField("RabattProzent", "Discount percentage applied to the line", ColumnKind.Numeric, 0);

        mBundledFiles.AddTable("ReceiptTaxes.csv", "Receipt Taxes", "List of all taxes of the issued receipts.")
                .AddField("Typ", "Receipt type", ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", ColumnKind.Alphanumeric, 5)
                .AddField("Steuern", "Applied tax", ColumnKind.Alphanumeric, 50)
                .AddField("Steuerpflichtig", "Taxable Amount", ColumnKind.Numeric, 0)
                .AddField("Betrag", "Tax amount", ColumnKind.Numeric, 0);

        mBundledFiles.AddTable("ReceiptPayments.csv", "Receipt payment media", "List of all payment media of the issued receipts.")
                .AddField("Typ", "Receipt type", ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", ColumnKind.Alphanumeric, 5)
                .AddField("Zahlungsmittel", "Payment media", ColumnKind.Alphanumeric, 50)
                .AddField("Wert", "Amount paid", ColumnKind.Numeric, 0);

        // ZNummer and Zahler use accuracy 0 so that no Accuracy element is written;
        // GenerateCSVFileZ writes Zahler with the "0" pattern and ZNummer as the raw Codigo_Z
        // string.
        mBundledFiles.AddTable("ZReports.csv", "Closed Z Reports", "List of all closed Z reports.")
                .AddField("ZNummer", "Z report number", ColumnKind.Numeric, 0, 0)
                .AddField("Terminal", "Terminal number", ColumnKind.Alphanumeric, 2)
                .AddField("VonDatum", "Z report Initial Date", ColumnKind.Alphanumeric, 8)
                .AddField("VonZeit", "Z report Initial Time", ColumnKind.Alphanumeric, 5)
                .AddField("BisDatum", "Z report End Date", ColumnKind.Alphanumeric, 8)
                .AddField("BisZeit", "Z report End Time", ColumnKind.Alphanumeric, 5)
                .AddField("VonRechnung", "Initial Receipt number", ColumnKind.Alphanumeric, 8)
                .AddField("BisRechnung", "End Receipt number", ColumnKind.Alphanumeric, 8)
                .AddField("Konzept", "Information concept", ColumnKind.Alphanumeric, 50)
                .AddField("Zahlungsmittel", "Payment media used", ColumnKind.Alphanumeric, 50)
                .AddField("Zahler", "Payment media counter", ColumnKind.Numeric, 0, 0)
                .AddField("Betrag", "Payment media amount", ColumnKind.Numeric, 0)
                .AddField("SteuerTyp", "Applied Tax", ColumnKind.Alphanumeric, 50)
                .AddField("Steuerpflichtig", "Taxable amount", ColumnKind.Numeric, 0)
                .AddField("Steuer", "Tax amount", ColumnKind.Numeric, 0);

    }



    /**
     * Generates the XMl file, DATA CONTAINER
     */
    public boolean GenerateXMLFile(String path) {
        // Returns true only after index.xml has been written and closed; any IOException on open,
        // write or close leaves it false. GenerateXMLString always returns a writer, so the null
        // check does not skip the write in practice.
        boolean result = false;

        File file = new File(path, "index.xml");

        try {
            // The file is opened with append set to false, so any previous index.xml is truncated
            // before the new XML is generated.
            FileOutputStream myFile = new FileOutputStream(file, false);

            StringWriter writer = GenerateXMLString();

            if (writer != null) {
                String xml = writer.toString();
                if (pBasics.isNotNullAndEmpty(xml)) {
                    // XmlSerializer.text escapes '&' as "&amp;", so the RecordDelimiter value
                    // "&#13;&#10;" would reach the file as "&amp;#13;&amp;#10;". This turns it
                    // back into the character references for CR and LF, which match the "\r\n"
                    // that AddCSVLine ends each record with.
                    xml = xml.replace("&amp;", "&");
                }
                // getBytes() without a charset uses the platform default, which on Android is
                // UTF-8 and so matches the encoding named in the XML declaration.
                myFile.write(xml.getBytes());
            }

            // Close the streams
            myFile.close();

            // Reached only when every stream call succeeded; the catch below leaves result at
            // false.
            result = true;

        } catch (IOException e) {

        }

        return result;
    }

    /**
     * Fills an attribute at the sended serializer
     * @param xmlSerializer
     * @param prefix
     * @param attribute
     * @param value
     */
    public void GenerateAtribute(XmlSerializer xmlSerializer, String prefix, String attribute, String value) {

        // Writes a child element whose tag is the attribute argument and whose text is the value,
        // not an XML attribute; for example ("Name", "CD Nummer 1") gives <Name>CD Nummer
        // 1</Name>. The prefix argument is not read, and every element goes into the empty
        // namespace. With a null serializer nothing is written, and an IOException is printed and
        // swallowed, so the caller carries on with the next element.
        if (xmlSerializer != null) {
            try {
                xmlSerializer.startTag("", attribute);
                xmlSerializer.text(value);
                xmlSerializer.endTag("", attribute);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Generates the XMl in a StringWriter
     */
    public StringWriter GenerateXMLString() {

        // Must run before the table loop below, because mBundledFiles is null until this call
        // fills it.
        FillTablesInformation();

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            // Turns on the indent feature of XmlPull so each element is written on its own
            // indented line.
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // Declares UTF-8 and standalone="no"; the declaration has to be written before any
            // other output.
            xmlSerializer.startDocument("UTF-8", false);
            // Writes a DOCTYPE that points at the DTD file by a relative name. GenerateDTDFile
            // copies the asset under exactly this name into the same directory, so the three
            // occurrences of the name must stay equal.
            xmlSerializer.docdecl(" DataSet SYSTEM \"gdpdu-01-08-2002.dtd\"");
            // Root element. Its children are written in a fixed order: Version, then DataSupplier,
            // then Media holding every Table.
            xmlSerializer.startTag("", "DataSet");

            // Version
            GenerateAtribute(xmlSerializer, "", "Version", "1.0");

            // DataSupplier
            GenerateXMLDataSupplier(xmlSerializer);

            // Media
            xmlSerializer.startTag("", "Media");
            // Media has one fixed name, and all tables are listed under this single Media element.
            GenerateAtribute(xmlSerializer, "", "Name", "CD Nummer 1");
            //{Tables
            for (BundledTable BT : mBundledFiles.BundledTables) {
                GenerateXMLTable(xmlSerializer, BT);
            }
            //}Tables
            xmlSerializer.endTag("", "Media");

            xmlSerializer.endTag("", "DataSet");
            xmlSerializer.endDocument();
        } catch (IOException e) {
        }

        // The writer is returned even when an IOException cut the document short, so a caller may
        // receive partial XML.
        return writer;
    }

    /**
     * Generates the Data Supplier in the xml
     *
     * @param xmlSerializer
     * @throws IOException
     */
    private void GenerateXMLDataSupplier(XmlSerializer xmlSerializer) throws IOException {

        // DataSupplier gets a Name built from the version string returned by pBasics.GetVersion,
        // plus empty Location and Comment elements.
        xmlSerializer.startTag("", "DataSupplier");
        GenerateAtribute(xmlSerializer, "", "Name", "SIODROID " + pBasics.GetVersion());
        GenerateAtribute(xmlSerializer, "", "Location", "");
        GenerateAtribute(xmlSerializer, "", "Comment", "");
        xmlSerializer.endTag("", "DataSupplier");

    }

    /**
     * Generates the Table in the xml
     *
     * @param xmlSerializer
     * @param tableinfo The table to show
     * @throws IOException
     */
    private void GenerateXMLTable(XmlSerializer xmlSerializer, BundledTable tableinfo) throws IOException {

        // Builds one Table element: its identity, the number symbols, a Range element, then a
        // VariableLength block with the delimiters and one VariableColumn for each column.
        xmlSerializer.startTag("", "Table");
        GenerateAtribute(xmlSerializer, "", "URL", tableinfo.URL);
        GenerateAtribute(xmlSerializer, "", "Name", tableinfo.NAME);
        GenerateAtribute(xmlSerializer, "", "Description", tableinfo.DESCRIPTION);
        GenerateAtribute(xmlSerializer, "", "DecimalSymbol", tableinfo.DECIMALSYMBOL);
        GenerateAtribute(xmlSerializer, "", "DigitGroupingSymbol", tableinfo.DIGITGROUPINGSYMBOL);
        xmlSerializer.startTag("", "Range");
        GenerateAtribute(xmlSerializer, "", "From", "2");
        xmlSerializer.endTag("", "Range");

        xmlSerializer.startTag("", "VariableLength");
        // Must match the ";" that AddCSVLine puts between fields and strips from inside them.
        GenerateAtribute(xmlSerializer, "", "ColumnDelimiter", ";");
        // This value only becomes a CR LF reference after the "&amp;" replacement in
        // GenerateXMLFile, so a change to either place must be made in both.
        GenerateAtribute(xmlSerializer, "", "RecordDelimiter", "&#13;&#10;");
        // The columns are written in list order, which is the order of fields in each CSV record.
        for (BundledTableColumn BTC : tableinfo.COLUMNS) {
            xmlSerializer.startTag("", "VariableColumn");
            GenerateAtribute(xmlSerializer, "", "Name", BTC.NAME);
            GenerateAtribute(xmlSerializer, "", "Description", BTC.DESCRIPTION);

            // There is no default branch; the two cases cover every ColumnKind value, and a new
            // kind would produce a VariableColumn with no type element.
            switch (BTC.KIND) {
                case Alphanumeric:
                    xmlSerializer.startTag("", "AlphaNumeric");
                    xmlSerializer.endTag("", "AlphaNumeric");
                    break;
                case Numeric:
                    xmlSerializer.startTag("", "Numeric");
                    // An accuracy of 0 writes an empty Numeric element, which is how the
                    // whole-number columns of ZReports.csv are marked.
                    if (BTC.ACCURACY != 0) {
                        GenerateAtribute(xmlSerializer, "", "Accuracy", String.valueOf(BTC.ACCURACY));
                    }
                    xmlSerializer.endTag("", "Numeric");
                    break;
            }

            xmlSerializer.endTag("", "VariableColumn");
        }
        xmlSerializer.endTag("", "VariableLength");

        xmlSerializer.endTag("", "Table");

    }


    /**
     * Encoding used for the CSV rows and for the DTD copy. String.getBytes replaces characters
     * that ISO-8859-1 cannot hold with '?', so names outside Latin-1 do not survive into the
     * files.
     */
    private static String CHARSET           = "ISO-8859-1";

    /**
     * Generates the DTD file
     */
    private boolean GenerateDTDFile(String path) {
        // Opens the asset before creating the destination file, so a missing asset returns false
        // without leaving an empty DTD behind. The result becomes true only when TransferDTD has
        // copied through to the end of the input.
        boolean RESULT = false;
        InputStream myInput;
        try {
            myInput = cCore.context.getAssets().open("gdpdu-01-08-2002.dtd");
        } catch (IOException e) {
            return RESULT;
        }

        File file = new File(path, "gdpdu-01-08-2002.dtd");

        try {
            // Truncates any existing copy; if opening or closing the output throws, the method
            // returns false right away.
            FileOutputStream myFile = new FileOutputStream(file, false);

            RESULT = TransferDTD(myInput, myFile);

            myFile.close();
        } catch (IOException e) {
            return false;
        }

        // The input is closed only on the success path; an error closing it is printed but does
        // not change RESULT.
        try {
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return RESULT;
    }

    /**
     * Copies the bundled DTD asset to the destination file
     */
    private boolean TransferDTD(InputStream IS, FileOutputStream OS) {
        // Decodes the asset as UTF-8, then writes it line by line in ISO-8859-1 with "\r\n" added
        // after every line, so LF endings become CR LF and a last line without a newline gains
        // one. The result is true only on reaching end of input; an exception returns false after
        // whatever lines were already written.
        boolean result = false;
        BufferedReader read;
        try {
            String UTF8 = "UTF-8";
            read = new BufferedReader(new InputStreamReader(IS, UTF8));

            //read 1st line
            String line = null;
            while (true) {
                line = read.readLine();
                // readLine returns null only at end of stream, which is the single way to reach
                // result = true.
                if (line == null) {
                    result = true;
                    break;
                }

                //iterate till EOF
                if (line != null) {
                    OS.write((line + "\r\n").getBytes(CHARSET));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds a line to the CSV file
     *
     * @param out The file object
     * @param params The file fields
     * @return If the line can be added to the file of not
     */
    public boolean AddCSVLine(FileOutputStream out, String... params) {
        // Builds one record by stripping every ";" from each field and joining the fields with
        // ";". For example ("A;B", "C") is written as "AB;C\r\n", so the number of separators is
        // always the number of fields minus one. A null output stream returns false without
        // writing; a null field throws NullPointerException from replace, and the callers' catch
        // blocks turn that into a false result.
        boolean result = false;

        String outcad = "";
        if (out != null) {
            for (String s : params) {
                String field = s.replace(";", "");
                outcad += field + ";";
            }

            // Remove last ;
            outcad = outcad.substring(0, outcad.length() - 1);
            // Add carrier return
            outcad += "\r\n";

            // Add the line to the file
            try {
                // Encodes the record in ISO-8859-1 and reports true only if the write itself
                // succeeds.
                out.write(outcad.getBytes(CHARSET));
                result = true;
            } catch (UnsupportedEncodingException e) {
                // ISO-8859-1 is a charset that every Java platform must support, so this branch is
                // not reached in practice; if it were, a message in the default charset is written
                // and the result stays false.
                try {
                    out.write(("Character conversion failure using " + CHARSET).getBytes());
                } catch (Exception ex) {

                }
            } catch (IOException e) {
                result = false;
            }

        }

        return result;
    }

    /**
     * Generate the CSV File of ticket headers
     *
     * @param myFile The file to use
     * @param cursor The cursor that represent the data to export and its the type of receipt
     * @return Whether to could add the lines correctly or not
     */
    protected boolean GenerateCSVFileReceiptsHeadersInternal(FileOutputStream myFile, pCursor cursor, String tipo) {

        // Date and time both come from the same FechaCobro text, parsed by
        // pBasics.getDateFromField and then formatted separately for the Datum and Zeit columns.
        String FACDATE = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(cursor.getString("FechaCobro")));
        String FACHOUR = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(cursor.getString("FechaCobro")));

        double DESCUENTO = cursor.getDouble("Descuento");

        // Treats any discount strictly between -0.02 and 0.02 as zero, so a stored 0.01 is
        // exported as zero rather than as a stray cent.
        if (DESCUENTO < 0.02 && DESCUENTO > -0.02) {
            DESCUENTO = 0;
        }

        // Flips the sign so the exported Rabatt is the negated stored value; a stored 2.5 comes
        // out as -2.50.
        DESCUENTO *= -1;

        // The ten values follow the header order of GenerateCSVFileReceiptsHeaders; a change here
        // needs the same change there and in the ReceiptHeaders table definition.
        return AddCSVLine(myFile, //
                tipo, // "Typ"
                cursor.getString("CajaFiscal"), // "Terminal"
                cursor.getString("CodigoFiscal"), // "Rechnung"
                FACDATE, // "Datum"
                FACHOUR, // "Zeit"
                cursor.getString("UsuarioCobro"), // "Benutzer"
                iFormat.format(cursor.getDouble("Importe")), // "Wert"
                iFormat.format(cursor.getDouble("BaseImponible")), // "Steuerpflichtig"
                iFormat.format(cursor.getDouble("Impuestos")), // "Steuern"
                iFormat.format(DESCUENTO) // "Rabatt"
        );
    }

    /**
     * Generate the CSV File of ticket headers
     *
     * @param path The path in which to create the file
     * @return Whether to could create the file correctly or not
     */
    protected boolean GenerateCSVFileReceiptsHeaders(String path, pDateRange DATES) {
        // Writes a header row, then every receipt header from the main connection, then every one
        // from the training connection, all into one file. Any failed row sets HasErrors but the
        // loops go on, so the file is complete as far as possible and the method still returns
        // false.
        boolean result = false;

        File file = new File(path, "ReceiptHeaders.csv");

        // Sets the shared static formatters that GenerateCSVFileReceiptsHeadersInternal reads;
        // without this line that method would dereference a null iFormat on a first run.
        iFormat = new DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
        uFormat = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

        try {

            boolean HasErrors = false;

            FileOutputStream myFile = new FileOutputStream(file, false);

            // A failed header write only flags an error; the data rows are still written after it.
            if (!AddCSVLine(myFile, //
                    "Typ", // Tipo
                    "Terminal", // Terminal
                    "Rechnung", // Receipt number
                    "Datum", // Fecha
                    "Zeit", // Hora
                    "Benutzer", // User
                    "Wert", // Amount
                    "Steuerpflichtig", // Taxable amount
                    "Steuern", // Taxes
                    "Rabatt" // Discount
            )) {
                HasErrors = true;
            }

            String QUERY = "";

            // Only receipts with Estado 'A' are exported, in FechaCobro order. When a range is
            // given, both bounds are inclusive and are compared as text against the values that
            // pBasics.getFieldFromDate produces.
            if (DATES.AllDates) {
                QUERY = "SELECT * FROM td_CabecerasTicket " //
                        + "where Estado = 'A' " //
                        + "order by FechaCobro asc";
            } else {
                QUERY = "SELECT * FROM td_CabecerasTicket " //
                        + "where Estado = 'A' " //
                        + "and FechaCobro >= '" + pBasics.getFieldFromDate(DATES.FromDate) + "' " //
                        + "and Fechacobro <= '" + pBasics.getFieldFromDate(DATES.ToDate) + "' " //
                        + "order by FechaCobro asc";
            }

            // Real
            gsGenericDataSource dstemp = new gsGenericDataSource(null);
            // The same QUERY string is reused later on the "training" connection, so it must be
            // valid on both databases.
            dstemp.setConnectionId("main");
            dstemp.setQuery(QUERY);
            dstemp.ActivateDataConnection(true);

            // Iterates until the cursor returned by getCursor() is after the last row; on an empty
            // result that check is true right away and no rows are written.
            for (dstemp.GetCursor().moveToFirst(); (!dstemp.GetCursor().getCursor().isAfterLast()); dstemp.GetCursor().moveToNext()) {

                // A total of zero or more marks a normal receipt and a negative total marks the
                // credit type; the training block below uses the same test with its own labels.
                if (dstemp.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsHeadersInternal(myFile, dstemp.GetCursor(), "Normal")) {
                        HasErrors = true;
                    }
                } else {
                    if (!GenerateCSVFileReceiptsHeadersInternal(myFile, dstemp.GetCursor(), "Gutschrift")) {
                        HasErrors = true;
                    }
                }

            }
            dstemp.CloseDataConnection();
            dstemp.Destroy();

            // Training
            dstemp = new gsGenericDataSource(null);
            dstemp.setConnectionId("training");
            dstemp.setQuery(QUERY);
            dstemp.ActivateDataConnection(true);

            for (dstemp.GetCursor().moveToFirst(); (!dstemp.GetCursor().getCursor().isAfterLast()); dstemp.GetCursor().moveToNext()) {

                if (dstemp.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsHeadersInternal(myFile, dstemp.GetCursor(), "Training")) {
                        HasErrors = true;
                    }
                } else {
                    if (!GenerateCSVFileReceiptsHeadersInternal(myFile, dstemp.GetCursor(), "Gutschrift Training")) {
                        HasErrors = true;
                    }
                }

            }
            dstemp.CloseDataConnection();
            dstemp.Destroy();

            // Close the streams
            myFile.close();

            // Only the flags from AddCSVLine decide the result here; exceptions are handled by the
            // catch blocks below.
            result = !HasErrors;

        } catch (IOException iex) {
            iex.printStackTrace();
            result = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Generate the CSV File of ticket lines
     *
     * @param myFile The file to use
     * @param cursor The cursor that represent the data to export and its the type of receipt
     * @param tipo The type of receipt
     * @return Whether to could add the lines correctly or not
     */
    protected boolean GenerateCSVFileReceiptsLinesInternal(FileOutputStream myFile, pCursor cursor, String tipo, String impuesto, String articulo) {

        // Same date and time handling as the header rows; the tax and article names come from the
        // caller because the main and training queries obtain them in different ways.
        String FACDATE = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(cursor.getString("FechaCobro")));
        String FACHOUR = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(cursor.getString("FechaCobro")));

        // Negates the stored percentage, so a line with PorcentajeDescuento 10 is exported as
        // -10.00 under RabattProzent.
        double DESCUENTO = cursor.getDouble("PorcentajeDescuento") * -1;

        // Linea is passed as the raw cursor string, while the three amounts go through iFormat;
        // the order matches the header written by GenerateCSVFileReceiptsLines.
        return AddCSVLine(myFile, //
                tipo, // "Typ"
                cursor.getString("CajaFiscal"), // "Terminal"
                cursor.getString("CodigoFiscal"), // "Rechnung"
                FACDATE, // "Datum"
                FACHOUR, // "Zeit"
                cursor.getString("Linea"), // "Linie"
                articulo, // "Artikel"
                iFormat.format(cursor.getDouble("Unidades")), // "Einheiten"
                iFormat.format(cursor.getDouble("ImporteUnitario")), // "Betrag"
                iFormat.format(cursor.getDouble("ImporteTotal")), // "LinieBetrag"
                impuesto, // "Steuern"
                iFormat.format(DESCUENTO) // "RabattProzent"
        );
    }

    /**
     * Generate the CSV File of ticket lines
     *
     * @param path The path in which to create the file
     * @return Whether to could create the file correctly or not
     */
    protected boolean GenerateCSVFileReceiptsLines(String path, pDateRange DATES) {
        // Same two-pass layout as the header export, but the main and training passes build
        // different queries: the main query joins in the article and tax names, and the training
        // pass looks them up row by row.
        boolean result = false;

        File file = new File(path, "ReceiptLines.csv");

        // Sets the shared formatters read by GenerateCSVFileReceiptsLinesInternal before any row
        // is written.
        iFormat = new DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
        uFormat = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

        try {

            boolean HasErrors = false;

            FileOutputStream myFile = new FileOutputStream(file, false);

            if (!AddCSVLine(myFile, //
                    "Typ", // Tipo
                    "Terminal", // Terminal
                    "Rechnung", // Receipt number
                    "Datum", // Fecha
                    "Zeit", // Hora
                    "Linie", // Line number
                    "Artikel", // Article name
                    "Einheiten", // Units
                    "Betrag", // Unit price
                    "LinieBetrag", // Line total
                    "Steuern", // Tax name
                    "RabattProzent" // Discount percentage
            )) {
                HasErrors = true;
            }

            String QUERY = "";

            // Real
            gsGenericDataSource dstemp = new gsGenericDataSource(null);
            dstemp.setConnectionId("main");

            // Joins each active line to its active header and to one row of
            // td_LineasTicketImpuestos per line; the subquery groups those rows by box, ticket and
            // line, so a line with several tax rows is exported once. The article and tax names
            // are taken from joins and aliased ArtNombre and TaxNombre for the loop below.
            if (DATES.AllDates) {
                QUERY = "SELECT LT.*, CT.*, LI.*, AR.Nombre as \"ArtNombre\", IM.Nombre as \"TaxNombre\" " //
                        + "FROM td_LineasTicket LT " //
                        + " join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket " //
                        + " inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) " //
                        + " LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea " //
                        + " join tm_Articulos AR on AR.Codigo = LT.Articulo  " //
                        + " join tm_Impuestos IM on IM.Codigo = LI.Impuesto  " //
                        + " where CT.Estado = 'A' " //
                        + " and LT.Estado = 'A' " //
                        + " order by CT.FechaCobro asc";
            } else {
                // Here the date range sits in the join condition on td_CabecerasTicket, which acts
                // as a filter because the join is an inner join.
                QUERY = "SELECT LT.*, CT.*, LI.*, AR.Nombre as \"ArtNombre\", IM.Nombre as \"TaxNombre\" " //
                        + "FROM td_LineasTicket LT " //
                        + " join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket and CT.FechaCobro >= '" + pBasics.getFieldFromDate(DATES.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DATES.ToDate) + "' " //
                        + " inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) " //
                        + " LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea " //
                        + " join tm_Articulos AR on AR.Codigo = LT.Articulo  " //
                        + " join tm_Impuestos IM on IM.Codigo = LI.Impuesto  " //
                        + " where CT.Estado = 'A' " //
                        + " and LT.Estado = 'A' " //
                        + "order by CT.FechaCobro asc";
            }

            dstemp.setQuery(QUERY);
            // Marks the data source read-only, since this pass only reads rows.
            dstemp.setIsReadOnly(true);
            dstemp.ActivateDataConnection(true);

            for (dstemp.GetCursor().moveToFirst(); (!dstemp.GetCursor().getCursor().isAfterLast()); dstemp.GetCursor().moveToNext()) {

                // Reads the names through the aliases defined in the main query; the training
                // query has no such aliases, which is why its loop calls cTicket instead.
                String TAXNAME = dstemp.GetCursor().getString("TaxNombre");
                String ARTNAME = dstemp.GetCursor().getString("ArtNombre");

                // The Importe read here comes from the joined row, and its sign selects the label
                // in the same way as in the receipt header export.
                if (dstemp.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsLinesInternal(myFile, dstemp.GetCursor(), "Normal", TAXNAME, ARTNAME)) {
                        HasErrors = true;
                    }
                } else {
                    if (!GenerateCSVFileReceiptsLinesInternal(myFile, dstemp.GetCursor(), "Gutschrift", TAXNAME, ARTNAME)) {
                        HasErrors = true;
                    }
                }

            }
            dstemp.CloseDataConnection();
            dstemp.Destroy();

            // Training
            dstemp = new gsGenericDataSource(null);
            dstemp.setConnectionId("training");

            // Training query without the article and tax joins; the names are resolved for each
            // row through cTicket from the Impuesto and Articulo codes.
            if (DATES.AllDates) {
                QUERY = "SELECT LT.*, CT.*, LI.* " //
                        + "FROM td_LineasTicket LT " //
                        + " join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket " //
                        + " inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) " //
                        + " LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea " //
                        + " where CT.Estado = 'A' " //
                        + " and LT.Estado = 'A' " //
                        + " order by CT.FechaCobro asc";
            } else {
                QUERY = "SELECT LT.*, CT.*, LI.* " //
                        + "FROM td_LineasTicket LT " //
                        + " join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket and CT.FechaCobro >= '" + pBasics.getFieldFromDate(DATES.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DATES.ToDate) + "' " //
                        + " inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) " //
                        + " LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea " //
                        + " where CT.Estado = 'A' " //
                        + " and LT.Estado = 'A' " //
                        + "order by CT.FechaCobro asc";
            }

            dstemp.setQuery(QUERY);
            dstemp.setIsReadOnly(true);
            dstemp.ActivateDataConnection(true);

            for (dstemp.GetCursor().moveToFirst(); (!dstemp.GetCursor().getCursor().isAfterLast()); dstemp.GetCursor().moveToNext()) {

                // One lookup per row for the tax name and one for the article name, instead of
                // joining tm_Impuestos and tm_Articulos in the query.
                String TAXNAME = cTicket.GetNombreImpuesto(dstemp.GetCursor().getString("Impuesto"));
                String ARTNAME = cTicket.GetNombreArticulo(dstemp.GetCursor().getString("Articulo"));

                if (dstemp.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsLinesInternal(myFile, dstemp.GetCursor(), "Training", TAXNAME, ARTNAME)) {
                        HasErrors = true;
                    }
                } else {
                    if (!GenerateCSVFileReceiptsLinesInternal(myFile, dstemp.GetCursor(), "Gutschrift Training", TAXNAME, ARTNAME)) {
                        HasErrors = true;
                    }
                }

            }
            dstemp.CloseDataConnection();
            dstemp.Destroy();

            // Close the streams
            myFile.close();

            result = !HasErrors;

        } catch (IOException iex) {
            iex.printStackTrace();
            result = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Generate the CSV File of receipts taxes
     *
     * @param myFile The file to use
     * @param cursor The cursor that represent the data to export and its the type of receipt
     * @param tipo The type of receipt
     * @return Whether to could add the lines correctly or not
     */
    protected boolean GenerateCSVFileReceiptsTaxesInternal(FileOutputStream myFile, pCursor cursor, String tipo) {

        // The tax name is looked up from the Impuesto code for each row, and BaseCalculo and
        // ImporteCuota fill the taxable amount and tax amount columns.
        String FACDATE = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(cursor.getString("FechaCobro")));
        String FACHOUR = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(cursor.getString("FechaCobro")));

        return AddCSVLine(myFile, //
                tipo, // "Typ"
                cursor.getString("CajaFiscal"), // "Terminal"
                cursor.getString("CodigoFiscal"), // "Rechnung"
                FACDATE, // "Datum"
                FACHOUR, // "Zeit"
                cTicket.GetNombreImpuesto(cursor.getString("Impuesto")), // "Steuern"
                iFormat.format(cursor.getDouble("BaseCalculo")), // "Steuerpflichtig"
                iFormat.format(cursor.getDouble("ImporteCuota")) // "Betrag"
        );
    }

    /**
     * Generate the CSV File of receipts taxes
     *
     * @param path The path in which to create the file
     * @return Whether to could create the file correctly or not
     */
    protected boolean GenerateCSVFileReceiptsTaxes(String path, pDateRange DATES) {
        // Exports one row for each tax entry of each active receipt, main connection first and
        // then training, with the same error flagging as the other receipt writers.
        boolean result = false;

        File file = new File(path, "ReceiptTaxes.csv");

        // Sets the formatters that GenerateCSVFileReceiptsTaxesInternal reads.
        iFormat = new DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
        uFormat = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

        try {

            boolean HasErrors = false;

            FileOutputStream myFile = new FileOutputStream(file, false);

            if (!AddCSVLine(myFile, //
                    "Typ", // Tipo
                    "Terminal", // Terminal
                    "Rechnung", // Receipt number
                    "Datum", // Fecha
                    "Zeit", // Hora
                    "Steuern", // Tax name
                    "Steuerpflichtig", // Taxable amount
                    "Betrag" // Tax amount
            )) {
                HasErrors = true;
            }

            String QUERY = "";

            if (DATES.AllDates) {
                // Uses an implicit join through the WHERE clause; a receipt with no rows in
                // td_ImpuestosTicket gives no output lines.
                QUERY = "SELECT IT.*, CT.* FROM td_ImpuestosTicket IT, td_CabecerasTicket CT " //
                        + "where CT.Estado = 'A' " //
                        + "and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket " //
                        + " order by CT.FechaCobro asc";
            } else {
                QUERY = "SELECT IT.*, CT.* FROM td_ImpuestosTicket IT, td_CabecerasTicket CT " //
                        + "where CT.Estado = 'A' " //
                        + "and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket" //
                        + " and CT.FechaCobro >= '" + pBasics.getFieldFromDate(DATES.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DATES.ToDate) + "' " //
                        + " order by CT.FechaCobro asc";
            }

            // Real
            gsGenericDataSource dstemp = new gsGenericDataSource(null);
            dstemp.setConnectionId("main");
            dstemp.setQuery(QUERY);
            dstemp.ActivateDataConnection(true);

            for (dstemp.GetCursor().moveToFirst(); (!dstemp.GetCursor().getCursor().isAfterLast()); dstemp.GetCursor().moveToNext()) {

                // IT.* and CT.* are both selected, and the Importe read here decides between the
                // normal label and the credit label.
                if (dstemp.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsTaxesInternal(myFile, dstemp.GetCursor(), "Normal")) {
                        HasErrors = true;
                    }
                } else {
                    if (!GenerateCSVFileReceiptsTaxesInternal(myFile, dstemp.GetCursor(), "Gutschrift")) {
                        HasErrors = true;
                    }
                }

            }
            dstemp.CloseDataConnection();
            dstemp.Destroy();

            // Training
            dstemp = new gsGenericDataSource(null);
            dstemp.setConnectionId("training");
            dstemp.setQuery(QUERY);
            dstemp.ActivateDataConnection(true);

            for (dstemp.GetCursor().moveToFirst(); (!dstemp.GetCursor().getCursor().isAfterLast()); dstemp.GetCursor().moveToNext()) {

                if (dstemp.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsTaxesInternal(myFile, dstemp.GetCursor(), "Training")) {
                        HasErrors = true;
                    }
                } else {
                    if (!GenerateCSVFileReceiptsTaxesInternal(myFile, dstemp.GetCursor(), "Gutschrift Training")) {
                        HasErrors = true;
                    }
                }

            }
            dstemp.CloseDataConnection();
            dstemp.Destroy();

            // Close the streams
            myFile.close();

            result = !HasErrors;

        } catch (IOException iex) {
            iex.printStackTrace();
            result = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Generate the CSV File of receipts payments
     *
     * @param myFile The file to use
     * @param cursor The cursor that represent the data to export and its the type of receipt
     * @param tipo The type of receipt
     * @return Whether to could add the lines correctly or not
     */
    protected boolean GenerateCSVFileReceiptsCobrosInternal(FileOutputStream myFile, pCursor cursor, String tipo) {

        // The payment media name is looked up from the MedioPago code, and the amount comes from
        // the ImporteDelPago alias defined in the query.
        String FACDATE = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(cursor.getString("FechaCobro")));
        String FACHOUR = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(cursor.getString("FechaCobro")));

        return AddCSVLine(myFile, //
                tipo, // "Typ"
                cursor.getString("CajaFiscal"), // "Terminal"
                cursor.getString("CodigoFiscal"), // "Rechnung"
                FACDATE, // "Datum"
                FACHOUR, // "Zeit"
                cTicket.GetNombreMedioPagoByCodigo(cursor.getString("MedioPago")), // "Zahlungsmittel"
                iFormat.format(cursor.getDouble("ImporteDelPago")) // "Wert"
        );
    }

    /**
     * Generate the CSV File of receipts a payments
     *
     * @param path The path in which to create the file
     * @return Whether to could create the file correctly or not
     */
    protected boolean GenerateCSVFileReceiptsCobros(String path, pDateRange DATES) {
        // Exports one row for each active payment of each active receipt, main connection first
        // and then training.
        boolean result = false;

        File file = new File(path, "ReceiptPayments.csv");

        // Sets the formatter that GenerateCSVFileReceiptsCobrosInternal uses for ImporteDelPago.
        iFormat = new DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
        uFormat = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

        try {

            boolean HasErrors = false;

            FileOutputStream myFile = new FileOutputStream(file, false);

            if (!AddCSVLine(myFile, //
                    "Typ", // Tipo
                    "Terminal", // Terminal
                    "Rechnung", // Receipt number
                    "Datum", // Fecha
                    "Zeit", // Hora
                    "Zahlungsmittel", // Payment media
                    "Wert" // Amount paid
            )) {
                HasErrors = true;
            }

            String QUERY = "";

            if (DATES.AllDates) {
                // Selects only the columns the row method needs. The payment amount is aliased
                // ImporteDelPago so that Importe still holds the receipt total from
                // td_CabecerasTicket, which the loop uses for the sign check.
                QUERY = "SELECT CT.CajaFiscal, CT.CodigoFiscal, IT.MedioPago, IT.Importe as \"ImporteDelPago\", CT.FechaCobro, CT.Importe FROM td_CobrosTicket IT, td_CabecerasTicket CT " //
                        + "where IT.Estado = 'A' " //
                        + "and CT.Estado = 'A' " //
                        + "and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket " //
                        + " order by CT.FechaCobro asc";
            } else {
                QUERY = "SELECT CT.CajaFiscal, CT.CodigoFiscal, IT.MedioPago, IT.Importe as \"ImporteDelPago\", CT.FechaCobro, CT.Importe FROM td_CobrosTicket IT, td_CabecerasTicket CT " //
                        + "where IT.Estado = 'A' " //
                        + "and CT.Estado = 'A' " //
                        + "and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket" //
                        + " and CT.FechaCobro >= '" + pBasics.getFieldFromDate(DATES.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DATES.ToDate) + "' " //
                        + " order by CT.FechaCobro asc";
            }

            // Real
            gsGenericDataSource dstemp = new gsGenericDataSource(null);
            dstemp.setConnectionId("main");
            dstemp.setQuery(QUERY);
            dstemp.ActivateDataConnection(true);

            for (dstemp.GetCursor().moveToFirst(); (!dstemp.GetCursor().getCursor().isAfterLast()); dstemp.GetCursor().moveToNext()) {

                // Because the sign check uses the receipt total, every payment row takes the type
                // of its receipt; a positive payment on a credit receipt is still labelled as a
                // credit.
                if (dstemp.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsCobrosInternal(myFile, dstemp.GetCursor(), "Normal")) {
                        HasErrors = true;
                    }
                } else {
                    if (!GenerateCSVFileReceiptsCobrosInternal(myFile, dstemp.GetCursor(), "Gutschrift")) {
                        HasErrors = true;
                    }
                }
            }
            dstemp.CloseDataConnection();
            dstemp.Destroy();

            // Training
            dstemp = new gsGenericDataSource(null);
            dstemp.setConnectionId("training");
            dstemp.setQuery(QUERY);
            dstemp.ActivateDataConnection(true);

            for (dstemp.GetCursor().moveToFirst(); (!dstemp.GetCursor().getCursor().isAfterLast()); dstemp.GetCursor().moveToNext()) {

                if (dstemp.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsCobrosInternal(myFile, dstemp.GetCursor(), "Training")) {
                        HasErrors = true;
                    }
                } else {
                    if (!GenerateCSVFileReceiptsCobrosInternal(myFile, dstemp.GetCursor(), "Gutschrift Training")) {
                        HasErrors = true;
                    }
                }

            }
            dstemp.CloseDataConnection();
            dstemp.Destroy();

            // Close the streams
            myFile.close();

            result = !HasErrors;

        } catch (IOException iex) {
            iex.printStackTrace();
            result = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Generate the CSV File of programming logs
     *
     * @param path The path in which to create the file
     * @return Whether to could create the file correctly or not
     */
    protected boolean GenerateCSVFileLogs(String path, pDateRange DATES) {
        // Reads only the main connection and ignores the return values of AddCSVLine, so the
        // result is true unless an exception is thrown. Dates and times are formatted with the
        // same pBasics helpers as the receipt files.
        boolean result = false;

        File file = new File(path, "Logs.csv");

        try {
            FileOutputStream myFile = new FileOutputStream(file, false);

            AddCSVLine(myFile, //
                    "Datum", // Date
                    "Zeit", // Time
                    "Benutzer", // User
                    "Aktion" // Action
            );

            String QUERY = "";

            if (DATES.AllDates) {
                // With a range, both Date bounds are inclusive and compared as text against the
                // values from pBasics.getFieldFromDate; rows come out in Date order.
                QUERY = "SELECT * FROM ts_ProgrammingLog order by Date";
            } else {
                QUERY = "SELECT * FROM ts_ProgrammingLog where Date >= '" + pBasics.getFieldFromDate(DATES.FromDate) + "' and Date <= '" + pBasics.getFieldFromDate(DATES.ToDate) + "' order by Date";
            }

            gsGenericDataSource dstemp = new gsGenericDataSource(null);
            dstemp.setConnectionId("main");
            dstemp.setQuery(QUERY);
            dstemp.ActivateDataConnection(true);

            for (dstemp.GetCursor().moveToFirst(); (!dstemp.GetCursor().getCursor().isAfterLast()); dstemp.GetCursor().moveToNext()) {
                // Date and time are both taken from the single Date column of the log row.
                String FACDATE = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(dstemp.GetCursor().getString("Date")));
                String FACHOUR = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(dstemp.GetCursor().getString("Date")));

                AddCSVLine(myFile, //
                        FACDATE, //
                        FACHOUR, //
                        dstemp.GetCursor().getString("User"), //
                        dstemp.GetCursor().getString("Action") //
                );
            }
            dstemp.CloseDataConnection();
            dstemp.Destroy();

            // Close the streams
            myFile.close();

            result = true;

        } catch (IOException iex) {
            iex.printStackTrace();
            result = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Generate the CSV File of program users
     *
     * @param path The path in which to create the file
     * @return Whether to could create the file correctly or not
     */
    protected boolean GenerateCSVFileUsers(String path) {
        // Starts as true and turns false only when an exception is thrown; failed row writes are
        // not checked. The export lists every user in ts_Usuarios and ignores the date range.
        boolean result = true;

        File file = new File(path, "Users.csv");

        try {

            FileOutputStream myFile = new FileOutputStream(file, false);

            AddCSVLine(myFile, //
                    "Code", //
                    "Name", //
                    "Zugriffstyp" //
            );

            gsGenericDataSource dstemp = new gsGenericDataSource(null);
            dstemp.setConnectionId("main");
            dstemp.setQuery("SELECT * FROM ts_Usuarios");
            dstemp.ActivateDataConnection(true);

            for (dstemp.GetCursor().moveToFirst(); (!dstemp.GetCursor().getCursor().isAfterLast()); dstemp.GetCursor().moveToNext()) {

                String KIND = "";

                // Only a TipoAcceso equal to "T" yields "Training User"; any other value,
                // including a null one, is exported as "Regular User".
                if (pBasics.isEquals("T", dstemp.GetCursor().getString("TipoAcceso"))) {
                    KIND = "Training User";
                } else {
                    KIND = "Regular User";
                }
                AddCSVLine(myFile, //
                        dstemp.GetCursor().getString("Codigo"), //
                        dstemp.GetCursor().getString("Nombre"), //
                        KIND //
                );
            }

            dstemp.CloseDataConnection();
            dstemp.Destroy();

            // Close the streams
            myFile.close();

        } catch (IOException iex) {
            iex.printStackTrace();
            result = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Generate the CSV File of Z reports
     *
     * @param path The path in which to create the file
     * @return Whether to could create the file correctly or not
     */
    protected boolean GenerateCSVFileZ(String path, pDateRange DATES) {
        // For each Z report, reads or rebuilds its stored JSON summary, saves a rebuilt summary
        // back, and then writes several rows that all carry the Z number: one per range, one per
        // aggregated income, payment and sales entry, optional discount and discarded-receipt
        // rows, one per tax, and a TOTAL row. Every row has exactly fifteen fields to match the
        // header.
        boolean result = false;

        File file = new File(path, "ZReports.csv");

        // Local formatters with the same names hide the static fields, so this method does not
        // depend on any receipt writer running first.
        DecimalFormat iFormat = new DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
        DecimalFormat uFormat = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

        try {

            FileOutputStream myFile = new FileOutputStream(file, false);

            // Fifteen headers; each later row fills only its own group of columns and leaves the
            // rest as empty strings.
            AddCSVLine(myFile, //
                    "ZNummer", // Z number
                    "Terminal", // Caja
                    "VonDatum", // Z initial date
                    "VonZeit", // Z initial hour
                    "BisDatum", // Z final date
                    "BisZeit", // Z final hour
                    "VonRechnung", // Initial ticket number
                    "BisRechnung", // Final ticket number
                    "Konzept", // Concept
                    "Zahlungsmittel", // Payment media
                    "Zahler", // Count of operations
                    "Betrag", // Amount
                    "SteuerTyp", // Tax name
                    "Steuerpflichtig", // Taxable amount
                    "Steuer" // amount of taxes
            );

            String QUERY = "";

            if (DATES.AllDates) {
                // With a range, a Z report is included only when its start DeFecha_Z is at or
                // after FromDate and its end AFecha_Z is at or before ToDate, so a report that
                // straddles either bound is left out.
                QUERY = "SELECT * FROM td_InformesZ order by Codigo_Z asc";
            } else {
                QUERY = "SELECT * FROM td_InformesZ where DeFecha_Z >= '" + pBasics.getFieldFromDate(DATES.FromDate) + "' and AFecha_Z <= '" + pBasics.getFieldFromDate(DATES.ToDate) + "' order by Codigo_Z asc";
            }

            gsGenericDataSource dstemp = new gsGenericDataSource(null);
            dstemp.setConnectionId("main");
            dstemp.setQuery(QUERY);
            dstemp.ActivateDataConnection(true);

            for (dstemp.GetCursor().moveToFirst(); (!dstemp.GetCursor().getCursor().isAfterLast()); dstemp.GetCursor().moveToNext()) {

                // Read the stored Z data of the current record
                String DATATOCONVERT = dstemp.GetCursor().getString("Generated");
                ZData data = null;
                if (pBasics.isNotNullAndEmpty(DATATOCONVERT)) {
                    Gson gson = new GsonBuilder().create();
                    data = gson.fromJson(DATATOCONVERT, ZData.class);
                }

                boolean SAVENEWSTRUCT = false;

                if (data == null) {
                    // Rebuilds the closed Z identified by Codigo_Z through
                    // cZReport.GenerateZInsideThread and marks the result to be saved back.
                    data = cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ, true, true, new pDateRange(), dstemp.GetCursor().getInt("Codigo_Z"), false);
                    SAVENEWSTRUCT = true;
                }

                // If the structure exists, check that the range dates were serialized;
                // otherwise the Z has to be regenerated
                if (data != null) {
                    // We must check if there is any missing date at "ZRangosData"
                    boolean MUSTBEREMADE = false;

                    // Any range whose start or end date field is null or empty forces a full
                    // rebuild of the report, because the range rows below need both dates.
                    if (data.Rangos != null) {
                        for (ZData.ZRangosData rango : data.Rangos) {
                            if (!pBasics.isNotNullAndEmpty(rango.defechafield)) MUSTBEREMADE = true;
                            if (!pBasics.isNotNullAndEmpty(rango.afechafield)) MUSTBEREMADE = true;
                        }
                    }

                    if (MUSTBEREMADE) {
                        //Create again the Z
                        Log.v("GenerateCSVFileZ", "Recreating ... " + dstemp.GetCursor().getInt("Codigo_Z"));
                        data = cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ, true, true, new pDateRange(), dstemp.GetCursor().getInt("Codigo_Z"), false);
                        SAVENEWSTRUCT = true;
                    }
                }


                // If even a rebuild produced nothing, the else branch writes one row that holds
                // only the Z number.
                if (data != null) {

                    // 1st save if proced -------------------------------------
                    if (SAVENEWSTRUCT) {
                        Log.v("GenerateCSVFileZ", "Saving ... " + dstemp.GetCursor().getInt("Codigo_Z"));
                        gsGenericDataSource dstemp1 = new gsGenericDataSource(null);
                        dstemp1.setConnectionId("main");
                        Gson gson1 = new GsonBuilder().create();
                        String FINAL_VALUE = gson1.toJson(data, ZData.class);
                        ContentValues CVZM = new ContentValues();
                        CVZM.put("Generated", FINAL_VALUE);
                        dstemp1.Modify("td_InformesZ", CVZM, "Codigo_Z = ?", new String[]{String.valueOf(dstemp.GetCursor().getInt("Codigo_Z"))});
                        dstemp1.CloseDataConnection();
                        dstemp1.Destroy();
                    }

                    // Write registers
                    for (ZData.ZRangosData rango : data.Rangos) {
                        String INIDATE = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(rango.defechafield));
                        String ENDDATE = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(rango.afechafield));
                        String INIHOUR = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(rango.defechafield));
                        String ENDHOUR = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(rango.afechafield));

                        AddCSVLine(myFile, //
                                dstemp.GetCursor().getString("Codigo_Z"), //
                                rango.caja, //
                                INIDATE, //
                                INIHOUR, //
                                ENDDATE, //
                                ENDHOUR, //
                                rango.denumero, //
                                rango.anumero, //
                                "", //
                                "", //
                                "", //
                                "", //
                                "", //
                                "", //
                                "");
                    }

                    // 1st get all different kind of values

                    ArrayList<zvalue> ZVALUES = new ArrayList<zvalue>();

                    // Income entries go in with a count of 1 each, so entries that share a payment
                    // media are merged into one line whose counter is the number of entries and
                    // whose amount is their sum.
                    if (data.Ingresos != null) {
                        for (ZData.ZIngresosData ingre : data.Ingresos) {
                            AddZValue(ZVALUES, zvaluekind.Ingresos, ingre.mediopago, 1, ingre.total.floatValue());
                        }
                    }

                    if (data.Pagos != null) {
                        for (ZData.ZPagosData pago : data.Pagos) {
                            AddZValue(ZVALUES, zvaluekind.Pagos, pago.mediopago, 1, pago.total.floatValue());
                        }
                    }

                    // Sales entries add their own unit counts instead of 1, so the Zahler column
                    // for Vertrieb sums units.
                    if (data.Medios != null) {
                        for (ZData.ZEntData medio : data.Medios) {
                            AddZValue(ZVALUES, zvaluekind.Ventas, medio.medio_pago, medio.unidades.floatValue(), medio.importe.floatValue());
                        }
                    }

                    // 2st output values

                    // Incoming
                    for (zvalue zv : ZVALUES) {
                        if (zv.Concepto == zvaluekind.Ingresos) {
                            AddCSVLine(myFile, //
                                    dstemp.GetCursor().getString("Codigo_Z"), //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "Einnahmen", //
                                    zv.FormaPago, //
                                    uFormat.format(zv.Contador), //
                                    iFormat.format(zv.Importe), //
                                    "", //
                                    "", //
                                    "");
                        }
                    }

                    for (zvalue zv : ZVALUES) {
                        if (zv.Concepto == zvaluekind.Pagos) {
                            AddCSVLine(myFile, //
                                    dstemp.GetCursor().getString("Codigo_Z"), //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "Zahlungen", //
                                    zv.FormaPago, //
                                    uFormat.format(zv.Contador), //
                                    iFormat.format(zv.Importe), //
                                    "", //
                                    "", //
                                    "");
                        }
                    }

                    // Sales

                    for (zvalue zv : ZVALUES) {
                        if (zv.Concepto == zvaluekind.Ventas) {
                            AddCSVLine(myFile, //
                                    dstemp.GetCursor().getString("Codigo_Z"), //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "Vertrieb", //
                                    zv.FormaPago, //
                                    uFormat.format(zv.Contador), //
                                    iFormat.format(zv.Importe), //
                                    "", //
                                    "", //
                                    "");
                        }
                    }

                    // Discounts

                    double nDtos = 0;
                    // The discount row is written whenever the list is non-null; an empty list
                    // still produces a Rabatte row with zero count and amount.
                    double iDtos = 0;

                    if (data.Descuentos != null) {
                        for (ZData.ZDtoData dto : data.Descuentos) {
                            nDtos += dto.unidades_descuento;
                            iDtos += dto.importe_descuento;
                        }

                        AddCSVLine(myFile, //
                                dstemp.GetCursor().getString("Codigo_Z"), //
                                "", //
                                "", //
                                "", //
                                "", //
                                "", //
                                "", //
                                "", //
                                "Rabatte", //
                                "", //
                                uFormat.format(nDtos), //
                                iFormat.format(iDtos), //
                                "", //
                                "", //
                                "");
                    }

                    // Discarded tickets

                    double nDesc = 0;
                    // Counts each discarded receipt as 1 and sums their totals into a single row,
                    // which is written when the list is non-null, even if it is empty.
                    double iDesc = 0;
                    if (data.TDescartados != null) {
                        for (ZData.ZTicketDescartadoData tdd : data.TDescartados) {
                            nDesc += 1;
                            iDesc += tdd.total;
                        }

                        AddCSVLine(myFile, //
                                dstemp.GetCursor().getString("Codigo_Z"), //
                                "", //
                                "", //
                                "", //
                                "", //
                                "", //
                                "", //
                                "", //
                                "Abgebrochene bon", //
                                "", //
                                uFormat.format(nDesc), //
                                iFormat.format(iDesc), //
                                "", //
                                "", //
                                "");
                    }

                    // Taxes
                    if (data.Imps != null) {

                        // One row per tax entry, filling only the last three columns: the tax
                        // name, the taxable base and the tax amount.
                        for (ZData.ZImpData imp : data.Imps) {
                            AddCSVLine(myFile, //
                                    dstemp.GetCursor().getString("Codigo_Z"), //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    "", //
                                    imp.nombre_impuesto, //
                                    iFormat.format(imp.base_imponible), //
                                    iFormat.format(imp.cuota_impuesto));
                        }
                    }

                    // Totals

                    AddCSVLine(myFile, //
                            dstemp.GetCursor().getString("Codigo_Z"), //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "TOTAL", //
                            "", //
                            "", //
                            iFormat.format(data.total), //
                            "", //
                            "", //
                            "");

                } else {
                    // Keeps the Z number in the file even when no summary could be obtained, with
                    // all other fourteen fields empty.
                    AddCSVLine(myFile, //
                            dstemp.GetCursor().getString("Codigo_Z"), //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "", //
                            "");
                }


            }

            dstemp.CloseDataConnection();
            dstemp.Destroy();

            // Close the streams
            myFile.close();

            // Set after the loop regardless of AddCSVLine results; only an exception makes this
            // method return false.
            result = true;

        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Adds the payment values to an ZValue list
     *
     * @param ZVALUES
     * @param Concepto
     * @param FormaPago
     * @param Contador
     * @param Importe
     */
    private void AddZValue(ArrayList<zvalue> ZVALUES, zvaluekind Concepto, String FormaPago, double Contador, double Importe) {

        // Merges into an existing entry with the same kind and payment media, comparing the media
        // with pBasics.isEquals, or appends a new entry. For example, adding Ingresos "Cash" 1/10
        // and then Ingresos "Cash" 1/5 leaves one entry with count 2 and amount 15. A null list is
        // ignored.
        if (ZVALUES != null) {

            boolean found = false;
            for (zvalue zv : ZVALUES) {
                if (zv.Concepto == Concepto
                        && pBasics.isEquals(zv.FormaPago, FormaPago)) {
                    zv.Contador += Contador;
                    zv.Importe += Importe;
                    found = true;
                    break;
                }
            }

            if (!found) {
                zvalue zv = new zvalue();
                zv.Concepto = Concepto;
                zv.FormaPago = FormaPago;
                zv.Contador = Contador;
                zv.Importe = Importe;

                ZVALUES.add(zv);
            }
        }

    }

    /**
     * Generates the whole export package (XML index, DTD and CSV files)
     *
     * @param path The path in which to create the file
     * @return The exportresultcode with the return status
     */
    public ExportResultCodes ExportInformation(String path, pDateRange DATES) {

        // Runs the steps in a fixed order and returns the code of the first step that fails; files
        // written by the earlier steps stay in the directory. Each step logs its start time.
        Log.v("ExportInformation", "Begin XML ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateXMLFile(path)) {
            return ExportResultCodes.XMLFAIL;
        }

        Log.v("ExportInformation", "Begin DTD ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateDTDFile(path)) {
            return ExportResultCodes.DTDFAIL;
        }

        Log.v("ExportInformation", "Begin USERS ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileUsers(path)) {
            return ExportResultCodes.USERERROR;
        }

        Log.v("ExportInformation", "Begin RECEIPT HEADER ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileReceiptsHeaders(path, DATES)) {
            return ExportResultCodes.RECIPTHEADERSERROR;
        }

        Log.v("ExportInformation", "Begin RECEIPT LINES ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileReceiptsLines(path, DATES)) {
            return ExportResultCodes.RECEIPTLINESERROR;
        }

        Log.v("ExportInformation", "Begin RECEIPT TAXES ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileReceiptsTaxes(path, DATES)) {
            return ExportResultCodes.RECEIPTTAXESERROR;
        }

        Log.v("ExportInformation", "Begin RECEIPT PAYMENTS ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileReceiptsCobros(path, DATES)) {
            return ExportResultCodes.RECEIPTPAYMENTSERROR;
        }

        Log.v("ExportInformation", "Begin LOGS ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileLogs(path, DATES)) {
            return ExportResultCodes.LOGERROR;
        }

        Log.v("ExportInformation", "Begin Z ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileZ(path, DATES)) {
            return ExportResultCodes.ZERROR;
        }

        Log.v("ExportInformation", "END ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        return ExportResultCodes.OK;
    }


// ---------------------------------------------------------------------------------------------------------------------

    public static enum ExportResultCodes {
        /**
         * One code per step of ExportInformation; OK is returned only after all nine steps
         * succeed.
         */
        OK, //
        XMLFAIL, //
        DTDFAIL, //
        RECIPTHEADERSERROR, //
        RECEIPTLINESERROR, //
        RECEIPTTAXESERROR, //
        RECEIPTPAYMENTSERROR, //
        LOGERROR, //
        USERERROR, //
        ZERROR //
    }

    /**
     * Groups Z summary values so that AddZValue merges entries only within the same kind, and the
     * output loops select rows by kind.
     */
    enum zvaluekind {
        Ingresos, //
        Pagos, //
        Ventas,
    }

    /**
     * Inner (non-static) class, created from the instance method AddZValue; it holds one merged
     * line of the Z income, payment or sales output.
     */
    class zvalue {
        zvaluekind Concepto;

        String     FormaPago;

        /**
         * Kept as a double because sales entries add unit counts that may be fractional; it is
         * printed through the "0" pattern, so it appears rounded to a whole number.
         */
        double     Contador = 0;

        /**
         * Sum of the float amounts passed to AddZValue, printed with two decimals in the Betrag
         * column.
         */
        double     Importe  = 0;
    }

}
