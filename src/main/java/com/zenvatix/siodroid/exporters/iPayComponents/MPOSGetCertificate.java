/*
 * Runs the certificate transaction and keeps its results in app-private files. MakeTransaction
 * runs the base flow, then FifthStage only if the base flow succeeded. The save and read helpers
 * share one naming scheme in which an index replaces the "1" in a primary or secondary file name.
 * What SaveFingerprints or SaveCertificates writes is therefore what ReadFingerprints or
 * ReadCertificate later finds.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.content.Context;
import android.util.Log;

import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MPOSGetCertificate extends TransactionFlow{
	
	/**
	 * Constructor
	 */
	public MPOSGetCertificate(MPOSRequest oRequest) {
		super(oRequest);
	}
	
	public MPOSGetCertificate(){}
	
	@Override
	public boolean MakeTransaction(){
		boolean bResult = true;
		
		
		//FIRST STAGE FIRST COMMUNICATION
		if(!super.MakeTransaction())
			bResult = false;
		
		//FIFTH STAGE
		if(!(bResult && FifthStage()))
			bResult = false;
		
		return bResult;
	}
	
	/**
	 * Each fingerprint present in the response is written to its own file, and absent keys leave
	 * any existing file untouched.
	 */
	public void SaveFingerprints(MPOSResponse response){
		if(response.getResponse("FINGERPRINT11")!=null){
			writeFile(response.getResponse("FINGERPRINT11"),"PrimaryFingerprint1.dat");
		}
		
		if(response.getResponse("FINGERPRINT12")!=null)
			writeFile(response.getResponse("FINGERPRINT12"),"PrimaryFingerprint2.dat");
		
		if(response.getResponse("FINGERPRINT13")!=null)
			writeFile(response.getResponse("FINGERPRINT13"),"PrimaryFingerprint3.dat");
		
		if(response.getResponse("FINGERPRINT14")!=null)
			writeFile(response.getResponse("FINGERPRINT14"),"PrimaryFingerprint4.dat");
		
		if(response.getResponse("FINGERPRINT21")!=null)
			writeFile(response.getResponse("FINGERPRINT21"),"SecondaryFingerprint1.dat");
		
		if(response.getResponse("FINGERPRINT22")!= null)
			writeFile(response.getResponse("FINGERPRINT22"),"SecondaryFingerprint2.dat");
		
		if(response.getResponse("FINGERPRINT23")!= null)
			writeFile(response.getResponse("FINGERPRINT23"),"SecondaryFingerprint3.dat");
		
		if(response.getResponse("FINGERPRINT24")!=null)
			writeFile(response.getResponse("FINGERPRINT24"),"SecondaryFingerprint4.dat");
		
		// These two run last, so when present they overwrite the index-1 files already written
		// from FINGERPRINT11 or FINGERPRINT21.
		if(response.getResponse("PRIMARY_FINGERPRINT")!=null)
			writeFile(response.getResponse("PRIMARY_FINGERPRINT"),"PrimaryFingerprint1.dat");
		
		if(response.getResponse("SECONDARY_FINGERPRINT")!=null)
			writeFile(response.getResponse("SECONDARY_FINGERPRINT"),"SecondaryFingerprint1.dat");
	}
	
	public byte[] ReadFingerprints(boolean bPrimary, int index){
		
		String path = "";
		byte[] Fingerprint = null;
		
		if(bPrimary){
			path = "PrimaryFingerprint1.dat";
		}else{
			path = "SecondaryFingerprint1.dat";
		}
		
		try{
			// Index 3 turns "PrimaryFingerprint1.dat" into "PrimaryFingerprint3.dat"; a file that
			// cannot be opened yields null because readFile catches its own errors.
			path = path.replace("1", String.valueOf(index));
			Fingerprint = readFile(path);
		}catch(Exception e){
			Log.e("Error:", " Error reading fingerprints.");
		}
		
		return Fingerprint;
	}
	
	public byte[] ReadCertificate(boolean bPrimary, int index){
		
		String path = "";
		byte[] certificate = null;
		
		if(bPrimary){
			path = "primary1.crt";
		}else{
			path = "secondary1.crt";
		}
		
		try{
			path = path.replace("1", String.valueOf(index));
			certificate = readFile(path);
		}catch(Exception e){
			Log.e("Error:", " Error reading certificate.");
		}
		
		return certificate;
	}
	
	public void SaveCertificates(boolean bPrimary, byte[] Certificate, int index){
		try{
			if(bPrimary){
				String path = "primary1.crt";
				// Uses the same naming as ReadCertificate, so index 2 gives "primary2.crt"; write
				// errors are logged, not thrown.
				path = path.replace("1", String.valueOf(index));
				writeFile(Certificate, path);
			}else{
				String path = "secondary1.crt";
				path = path.replace("1", String.valueOf(index));
				writeFile(Certificate, path);
			}
		}catch(Exception e){
			Log.e("Error:", "Error saving certificates.");
		}
	}
	
	/**
	 * Returns a name without an index, unlike the indexed files that the save and read methods
	 * use.
	 */
	public String GetCertificateName(boolean bPrimary){
		if(bPrimary){
			return "primary.crt";
		}else{
			return "secondary.crt";
		}
	}
	

	/**
	 * Compares contents byte by byte: the same reference, including both null, is true, while one
	 * null or differing lengths is false.
	 */
	public boolean equals(byte[] a1, byte[] a2) {
	    if (a1==a2)
	        return true;
	    if (a1==null || a2==null)
	        return false;
	    int length = a1.length;
	    if (a2.length != length)
	        return false;

	    for (int i=0; i<length; i++)
	        if (a1[i] != a2[i])
	            return false;

	    return true;
	}
	
	/**
	 * Writes into app-private storage through the static cCore.context; MODE_PRIVATE replaces any
	 * existing file of that name, and errors are printed rather than thrown.
	 */
	public void writeFile(byte[] data, String fileName) {
	    FileOutputStream out = null;
	    try {
	    	out = cCore.context.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
	        out.write(data);
	        out.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (out != null) {
	            try { out.close(); } catch (IOException e) { e.printStackTrace(); }
	        }
	    }
	}
	
	/**
	 * Sizes the array from available() and reads once; if the file cannot be opened, the error is
	 * printed and null is returned.
	 */
	public static byte[] readFile(String file) throws IOException {
		byte[] data = null;
		FileInputStream inputStream = null;
		try {
			inputStream = cCore.context.getApplicationContext().openFileInput(file);
	    	int lenght =  inputStream.available();
	    	data = new byte[lenght];
	    	inputStream.read(data);
	    	inputStream.close();
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
	    
	    return data;
	}
}
