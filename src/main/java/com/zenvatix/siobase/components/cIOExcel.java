/*
 * Reads and writes semicolon-separated CSV files through the opencsv library, representing each
 * row as a ContentValues keyed by zero-based column position ("0", "1", ...). Import turns every
 * line of a file into one ContentValues and returns them in file order. Export reverses the
 * mapping, renders all rows into an in-memory string first, and writes it to a file under the
 * external storage root only when availableToWrite reports the storage mounted with write access.
 */
package com.zenvatix.siobase.components;

import android.content.ContentValues;
import android.os.Environment;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class cIOExcel {

    private static final String TAG = "IEcsv";
    /**
     * When true, Import logs every cell it reads.
     */
    private static final boolean D = true;

    public static ArrayList<ContentValues> Import(String filename) throws IOException{
        ArrayList<ContentValues> data = new ArrayList<ContentValues>();

        CSVReader reader = null;
        try{
            // Fields are split on ';' and may be quoted with '"'.
            reader = new CSVReader(new FileReader(filename), ';', '"', '\n');
            String [] row;
            int i = 1;
            ContentValues cValues;
            while((row = reader.readNext()) != null){

                cValues = new ContentValues();
                for (int j=0;j<row.length;j++){
                    // Keys are zero-based column indices, so the line a;b gives {"0":"a","1":"b"};
                    // rows of different lengths produce ContentValues of different sizes.
                    cValues.put(String.valueOf(j), row[j]);
                    // The log shows row and column numbers counted from one.
                    if(D) Log.d(TAG,"Row " + i + " - Column " + (j+1) + " of " + row.length + " - Value: " + row[j]);
                }
                data.add(cValues);
                i++;
            }
        }catch(Exception e){
            Log.e(TAG + ".Import", "Error to read the file ");
            // The error is logged and rethrown to the caller; the finally block still closes the
            // reader and ignores a failure while closing.
            throw e;
        }finally{
            if(reader != null) try{ reader.close(); }catch(IOException e){}
        }

        return data;
    }

    public static boolean Export(ArrayList<ContentValues> cValues, String filename){
        boolean isOk = false;
        String[] temp;

        CSVWriter writer;
        List<String[]> allElements = new ArrayList<String[]>();

        ContentValues cv;
        Iterator<ContentValues> i ;
        i = cValues.iterator();

        StringWriter out = new StringWriter();

        while(i.hasNext()){
            cv = i.next();
            // Keys "0" to size-1 are read, so a row keyed "0" and "2" has size 2 and yields
            // ["value0", null].
            temp = new String[cv.size()];
            for (int j=0; j < cv.size(); j++){
                temp[j]=cv.getAsString(String.valueOf(j));
            }
            allElements.add(temp);
        }

        // All rows are built before this check, and when storage cannot be written nothing is
        // written and false is returned.
        if(!availableToWrite()){
            Log.d(TAG + ".Export", "Error unavailable the access to memory");
        }else{
            try{
                // The CSV is written into the StringWriter first, so a failure here returns false
                // before any file is created.
                writer = new CSVWriter(out, ';', '"', '\n');
                writer.writeAll(allElements);
            }catch(Exception e){
                Log.e(TAG + ".Export", "Error to build the file");
                return isOk;
            }
            OutputStreamWriter fout = null;
            try{
                File route_sd = Environment.getExternalStorageDirectory();
                File file = new File(route_sd.getAbsolutePath(), filename);
                // filename is taken relative to the external storage root; FileOutputStream opened
                // this way replaces an existing file's content.
                fout = new OutputStreamWriter(new FileOutputStream(file));
                fout.write(out.toString());
                fout.close();

                // isOk becomes true only after the text has been written and the stream closed
                // without an exception.
                isOk = true;
            }catch(Exception e){
                Log.e(TAG + ".Export", "Error to write the file \"" + filename + "\"");
            }finally{
                if(fout != null) try{ fout.close(); }catch(IOException e){}
            }
        }
        return isOk;
    }

    public static boolean availableToWrite(){
        boolean sdAvailable = false;
        boolean sdWriteAccess = false;

        String SDstorageState = Environment.getExternalStorageState();

        // MEDIA_MOUNTED sets both flags; MEDIA_MOUNTED_READ_ONLY sets only sdAvailable, so it
        // returns false like every other state.
        if(SDstorageState.equals(Environment.MEDIA_MOUNTED)){
            sdAvailable = sdWriteAccess = true;
        }else if(SDstorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
            sdAvailable = true;
        }

        return (sdAvailable && sdWriteAccess);

    }
}
