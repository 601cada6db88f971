/*
 * Saves a byte array to a new file named from the data class and a date-based identifier. The file
 * goes into a fixed app directory on external storage when it is mounted, or under the data
 * directory otherwise.
 */
package com.zenvatix.siobase.common;

import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class pFileSaver {
	
	
    /**
     * For example, dataclass "log" gives "log-" followed by pBasics.getIdentifierFromDate.
     * FileOutputStream does not create missing parent directories, so the IOException reaches the
     * caller.
     */
    public static void writeFile(
    		final String dataclass, 
    		final byte[] data) throws IOException {
    	
    	
    	
        final String filename = dataclass + "-" + pBasics.getIdentifierFromDate(new Date());

    	writeFile(data,compoundFullPath(filename));
        
    }
	    
    private static void writeFile(
    		final byte[] data,
    		final String fileName) throws IOException {
     
    	
    	
        FileOutputStream out = new FileOutputStream(fileName);
        
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
    
    private static String compoundFullPath(final String filename){
        // compareTo returning 0 means the state string equals MEDIA_MOUNTED exactly.
        if (Environment.getExternalStorageState().compareTo(
                Environment.MEDIA_MOUNTED) == 0) {
        	String ep = Environment.getExternalStorageDirectory().getAbsolutePath();
            return ep + "/Android/data/com.zenvatix.siodroid/" + filename;
        } else {
        	String ep = Environment.getDataDirectory().getAbsolutePath();
        	return ep + "/Android/data/com.zenvatix.siodroid/" + filename;
        }
    }


}
