package com.zenvatix.siobase.data;

import android.content.ContentValues;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * Import and export of table rows as a CSV file (';' separated, UTF-8): the first line holds the
 * column names, each further line one row. A null value is written as an empty field.
 */
public class gsGenericImportExport {

    private static final String TAG = "gsGenericImportExport";

    /**
     * Reads the rows of a CSV file written by Export.
     *
     * @param filename full path of the file
     * @return one ContentValues a row, keyed by the header's column names (null for a file
     *         with no header line)
     */
    public static ArrayList<ContentValues> Import(String filename) throws IOException {

        CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"), ';', '"', 0);
        try {
            String[] header = reader.readNext();
            if (header == null)
                return null;

            ArrayList<ContentValues> data = new ArrayList<ContentValues>();
            String[] row;
            while ((row = reader.readNext()) != null) {
                // a blank line reads as one empty field
                if (row.length == 1 && row[0].length() == 0)
                    continue;
                ContentValues CV = new ContentValues();
                for (int j = 0; j < header.length && j < row.length; j++)
                    CV.put(header[j], row[j]);
                data.add(CV);
            }
            return data;
        } finally {
            reader.close();
        }
    }

    /**
     * Writes the rows to a CSV file, with the union of their column names as its header.
     *
     * @param rows     the rows
     * @param filename full path of the file, or of a folder (a picked folder), which gets a new file
     * @return true when the file was written
     */
    public static boolean Export(ArrayList<ContentValues> rows, String filename) {

        if (new File(filename).isDirectory())
            filename = new File(filename, "export_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".csv").getPath();

        LinkedHashSet<String> columns = new LinkedHashSet<String>();
        for (ContentValues CV : rows)
            columns.addAll(CV.keySet());
        String[] header = columns.toArray(new String[0]);

        try {
            CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"), ';');
            try {
                writer.writeNext(header);
                for (ContentValues CV : rows) {
                    String[] line = new String[header.length];
                    for (int j = 0; j < header.length; j++) {
                        Object value = CV.get(header[j]);
                        line[j] = value == null ? "" : value.toString();
                    }
                    writer.writeNext(line);
                }
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Export " + filename + ": " + e.getMessage());
            return false;
        }
    }
}
