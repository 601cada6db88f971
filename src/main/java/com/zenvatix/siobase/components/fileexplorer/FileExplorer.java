package com.zenvatix.siobase.components.fileexplorer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zenvatix.siobase.components.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds the file and folder counts from the last getSize(File) call, so one instance should not
 * run two size calculations at once.
 */
public class FileExplorer {
	
	private int numFiles;
	
	private int numFolders;
	
	/**
	 * A cut first copies into this name inside the destination folder, then renames it to the
	 * source name once the source is deleted.
	 */
	private final String tmpFile = "__temp_file_cut.tmp";
	
	public FileExplorer(){
		
	}
	
	//-----------------------------------------------------------------
	//-------------------------- PUBLIC FUNCTIONS ---------------------
	//-----------------------------------------------------------------
	
	/**	Returns date without hour of a timestamp */
	public String getDate(Long timestamp){
		// Unboxing a null timestamp throws NullPointerException.
		String date = null;
		
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
		
		// Calendar months start at zero, hence the +1. Fields are not zero-padded and use the
		// default time zone.
		date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
		
		return date;
	}
	
	/**	Returns date including hour */
	public String getDateFull(Long timestamp){
		String date = null;
		
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
		
		// Minute 7 prints as "7", not "07".
		date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
		
		return date;
	}
	
	/** Checks if a file is an image */
	public boolean isImage(File f){
		boolean image = false;
		// The extension match is case-sensitive, so "photo.JPG" is not treated as an image.
		if (f.isFile() && (f.getName().endsWith(".png") || f.getName().endsWith(".jpg") || f.getName().endsWith(".jpeg") || f.getName().endsWith(".gif") || f.getName().endsWith(".bmp"))){
			image = true;
		}
		return image;
	}
	
	/** Gets an icon to display the file properly */
	public int getIcon(File f){
		int icon = 0;
		
		// Directories are checked first, so a folder whose name ends in ".zip" still gets the
		// folder icon.
		if (f.isDirectory()){
			icon = R.drawable.folder_icon;
		}
		else if (f.getName().endsWith(".csv") || f.getName().endsWith(".xls")  || f.getName().endsWith(".xlsx")){
			icon = R.drawable.document_excel;
		}
		else if (f.getName().endsWith(".pdf")){
			icon = R.drawable.document_pdf;
		}
		else if (f.getName().endsWith(".xml")){
			icon = R.drawable.document_xml;
		}
		else if (f.getName().endsWith(".txt") || f.getName().endsWith(".dat")){
			icon = R.drawable.document_icon;
		}
		else if (f.getName().endsWith(".doc") || f.getName().endsWith(".docx") || f.getName().endsWith(".odt")){
			icon = R.drawable.document_word;
		}
		else if (f.getName().endsWith(".ppt") || f.getName().endsWith(".pptx") || f.getName().endsWith(".pps")){
			icon = R.drawable.document_powerpoint;
		}
		else if (f.getName().endsWith(".png") || f.getName().endsWith(".jpg") || f.getName().endsWith(".jpeg") || f.getName().endsWith(".gif") || f.getName().endsWith(".bmp")){
			icon = R.drawable.file_picture;
		}
		else if (f.getName().endsWith(".mp3") || f.getName().endsWith(".ogg") || f.getName().endsWith(".wma") || f.getName().endsWith(".wav") || f.getName().endsWith(".aiff")){
			icon = R.drawable.file_audio;
		}
		else if (f.getName().endsWith(".avi") || f.getName().endsWith(".mpeg") || f.getName().endsWith(".wmv") || f.getName().endsWith(".ogm") || f.getName().endsWith(".mov") || f.getName().endsWith(".3gp")){
			icon = R.drawable.file_video;
		}
		else if (f.getName().endsWith(".zip") || f.getName().endsWith(".rar") || f.getName().endsWith(".7z")){
			icon = R.drawable.file_zip;
		}
		else{
			icon = R.drawable.document_blank;
		}
		
		return icon;
	}
	
	/** Returns the read/write/execute permissions of a file as "rwx" text */
	@SuppressLint("NewApi")
	public String getPermissions(File f){
		String permissions = "";
		String read = "-";
		String write = "-";
		String execute = "-";
		
		if (f.canRead()){
			read = "r";
		}
		if (f.canWrite()){
			write = "w";
		}
		
		// canExecute exists only from API level 9. On older devices the execute flag stays "-".
		if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.GINGERBREAD){
			if (f.canExecute()){
				execute = "x";
			}
		}
		else{
			execute = "-";
		}
			
		permissions = read+write+execute;
		
		return permissions;
	}
	
	/** Given a size, returns a nice view of the file size */
	public String getSize(long size){
		String sizeFile = null;
		
		if (size < 1024){
			sizeFile = size + " B";
		}
		else if (size < 1024 * 1024){
			// The units are binary and String.format uses the default locale. For example, 1536
			// gives "1.50 KB", with a comma as the separator in some locales.
			sizeFile = String.format("%.2f",(size / (double)1024))+ " KB";
		}
		else if (size < 1024 * 1024 * 1024){
			sizeFile = String.format("%.2f",(size / (double)(1024 * 1024)))+ " MB";
		}
		else{
			sizeFile = String.format("%.2f",(size / (double)(1024 * 1024 * 1024)))+ " GB";
		}
		
		return sizeFile;
	}
	
	
	/** Number of files within a File directory */
	public int getnumFiles(){
		return numFiles;
	}
	
	/** Number of subdirectories within a File directory */
	public int getnumFolders(){
		return numFolders;
	}
	
	/** Recursively gets the size of a file or directory (if any) */
	public String getSize(File file){
		String size = null;
		long sizeFile = 0;
		
		// The counters are reset on every call. The starting directory counts as a folder, so a
		// folder holding two files gives 1 folder and 2 files.
		numFolders = 0;
		numFiles = 0;
		
		//Recursively gets folder size if given file is a directory
		sizeFile = getSizeRecursive(file, sizeFile);
		
		//Nice view of the size
		if (sizeFile< 1024){
			size = sizeFile + " B";
		}
		else if (sizeFile < 1024 * 1024){
			size = String.format("%.2f",(sizeFile / (double)1024))+ " KB";
		}
		else if (sizeFile < 1024 * 1024 * 1024){
			size = String.format("%.2f",(sizeFile / (double)(1024 * 1024)))+ " MB";
		}
		else{
			size = String.format("%.2f",(sizeFile / (double)(1024 * 1024 * 1024)))+ " GB";
		}
		
		return size;
	}
	
	/** Deletes the file and/or directory */
	public boolean deleteFile(String route){
		File file = new File(route);
		boolean deleted = false;
		
		if (file != null){
			//Checks if directory and subfiles are writable
			if (availableToWriteRecursive(file)){
				deleted = DeleteRecursive(file);
			}
		}
		
		return deleted;
	}
	
	
	/** Creates new directory inside current path */
	public boolean newFolder(String currentPath,String name){
		boolean isCreated = false;
		
		File newFolder = new File(currentPath, name);
		
		//Checks if SD card can be writable
		if (availableToWrite() && !newFolder.exists()){
			isCreated = newFolder.mkdirs();
		}
		
		return isCreated;
	}
	
	/** Pastes the content to current directory if possible (both in a cut or copy situation) */
	public boolean pasteFile(File f, String currentFolder, boolean copy, boolean cut){
		boolean pasted = false;
		if (f != null){
			// Exactly one of copy and cut must be true. Both or neither returns false.
			if (!copy || !cut){
				if (copy || cut){
					//Checks if a directory and subfiles are readable
					if(availableToReadRecursive(f)){
						if (copy && !cut){
							// As for cut, rejects a destination inside the source, such as copying a
							// folder into its own subfolder.
							if (!(currentFolder + "/").startsWith(f.getAbsolutePath() + "/")){
								pasted = copyFile(f, currentFolder, copy, cut);
							}
						}
						else if (cut && !copy){
							pasted = cutFile(f, currentFolder, copy, cut);
						}
					}
				}
			}
		}
		return pasted;
	}
	
	/** Renames file or directory at current path with new nameFile */
	public boolean renameFile(File f, String currentFolder, String nameFile){
		File newFile = new File(currentFolder, nameFile);
		return f.renameTo(newFile);
	}
	
	//-----------------------------------------------------------
	//----------private functions ------------------------
	
	/** Copies a file or directory */
	private boolean copyFile(File f, String currentFolder, boolean copy, boolean cut){
		boolean isCreated = false;
		File targetFile = new File(currentFolder, f.getName());
		
		//In case we copy, add _copy# to the path
		if (targetFile.getAbsolutePath().equals(f.getPath()) && copy && !cut){
			String nameFile = null;
			String extensionFile = "";
			String currentFolderAux = currentFolder;
			
			if (f.isFile()){
				// Splits at the last dot, so "a.tar.gz" becomes "a.tar_copy1.gz". A name with no
				// dot gets the suffix at the end.
				int i = f.getName().lastIndexOf(".");
				
				if (i == -1){
					nameFile = f.getName();
				}
				else{
					nameFile = f.getName().substring(0, i);
					extensionFile = f.getName().substring(i);
				}
			}
			else{
				nameFile = f.getName();
			}
			
			// Avoids a double slash when pasting at the root.
			if (! currentFolder.equals("/")){
				currentFolderAux +="/";
			}
			
			int i = 0;
			// Uses the first free number: if "x_copy1.txt" exists, "x_copy2.txt" is used.
			do{
				i++;
				String targetPath = currentFolderAux+nameFile+ "_copy" + i + extensionFile;
				targetFile = new File(targetPath);
			}while(targetFile.exists());
		}
		//In case we move the file or menas a renaming
		else if (cut){
			//Create temp file in destinity, copy content in it, and when completed delete original file
			targetFile = new File(currentFolder, tmpFile);
		}
		
		try {
			copyDirectory(f, targetFile);
			isCreated = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isCreated;
	}
	
	/** Copies the content of a directory to another path */
	private void copyDirectory(File sourceLocation , File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            String[] children = sourceLocation.list();
        	
            //Creates the target directory if it does not exist
            if (!targetLocation.exists()) {
                // mkdir creates only the last level, so the target's parent must already exist.
                targetLocation.mkdir();
            }
           
            //Paste one by one the content
            for (int i=0; i<children.length ; i++) {
                copyDirectory(new File(sourceLocation, children[i]),new File(targetLocation, children[i]));
            }
        } else {
        	//If is not a directory just a new copied file is created
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the file content
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            
            //Close streams
            in.close();
            out.close();
        }
    }
	
	/** Removes the file and paste it to the current path */
	private boolean cutFile(File f, String currentFolder, boolean copy, boolean cut){
		boolean isCut = false;
		
		//Parent path of the source
		int index = f.getPath().length()-f.getName().length()-1;
		String targetPath = f.getAbsolutePath().substring(0,index);
		
		//Only if the target differs from the source folder and the source is writable
		if (!targetPath.equals(currentFolder) && availableToWriteRecursive(f)){
			new File(currentFolder);
			
			// Rejects a destination whose path contains the source path, such as moving a folder
			// into its own subfolder.
			if (!currentFolder.contains(f.getAbsolutePath())){
				//Copy the file, and once copied, delete the original one
				if (copyFile(f,currentFolder, copy, cut)){
					File tempFile = new File(currentFolder, tmpFile);
					if (deleteFile(f.getAbsolutePath())){
						isCut = renameFile(tempFile, currentFolder, f.getName());
					}
				}
			}
		}
		
		return isCut;
	}
	
	/** Checks if given directory and its subfiles can be read */
	private boolean availableToReadRecursive(File selectedFile){
		boolean available = false;
		
		if (selectedFile.isDirectory()){
			// A directory that cannot be listed (unreadable, or an I/O error) reports false at
			// once.
			if (selectedFile.listFiles() != null){
				for (File f:selectedFile.listFiles()){
					if (!availableToReadRecursive(f)){
						return available;
					}
				}
			}
			else{
				return available;
			}
		}
		
		if (selectedFile.canRead()){
			available = true;
		}
		else{
			available = false;
		}
		
		return available;
	}
	
	/** Checks if SD card can be written */
	private boolean availableToWrite(){
		boolean availableWrite = false;
		boolean availableRead = false;
	    String state = Environment.getExternalStorageState();
	
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        availableRead = true;
	        availableWrite = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        availableRead = true;
	        availableWrite = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
	        availableRead = false;
	        availableWrite = false;
	    }
	
	    return availableRead && availableWrite;
	}
	
	/** Checks if given file or directory can be written */
	private boolean availableToWriteRecursive(File selectedFile){
		boolean available = false;
		
		if (selectedFile.isDirectory()){
			// A directory that cannot be listed reports false at once.
			if (selectedFile.listFiles() != null){
				for (File f:selectedFile.listFiles()){
					if (!availableToWriteRecursive(f)){
						return available;
					}
				}
			}
			else{
				return available;
			}
		}
		
		if (selectedFile.canWrite()){
			available = true;
		}
		else{
			available = false;
		}
		
		return available;
	}
	
	/** Deletes a file recursively */
	private boolean DeleteRecursive(File file){
		boolean deleted = false;
		
		if (file != null){
			if (file.isDirectory()){
				// If the contents cannot be listed, nothing is deleted and false is returned.
				if (file.listFiles() != null){
					for (File f:file.listFiles()){
						DeleteRecursive(f);
					}
				}
				else{
					return deleted;
				}
			}
			
			// A directory can only be deleted once it is empty, so its children are removed first.
			deleted = file.delete();
		}
		
		return deleted;
		
	}
	
	/** Recursively sums the size of a file or directory, counting files and folders */
	 private long getSizeRecursive(File file, long sizeFile){
		 
		if (file.isDirectory()){
			numFolders++;
			if (file.listFiles() != null){
				for (File f:file.listFiles()){
					sizeFile = getSizeRecursive(f, sizeFile);
				}
			}
			else{
				return sizeFile;
			}
		}
		else{
			sizeFile += file.length();
			numFiles++;
		}
		
		return sizeFile;
		 
	 }
	 
	 /** Collects a file or directory and all its contents into a list */
	 private ArrayList<File> getDirectoryFiles(File file, ArrayList<File> listFiles ){
		 
		// A directory is added only when it can be listed. Its children follow it in the list.
		if (file.isDirectory()){
			if (file.listFiles() != null){
				listFiles.add(file);
				for (File f:file.listFiles()){
					listFiles = getDirectoryFiles(f, listFiles);
				}
			}
			else{
				return listFiles;
			}
		}
		else{
			listFiles.add(file);
		}
		
		return listFiles;
		 
	 }
	 
	 /** Compresses a file ot directory into a new file path */
	 public boolean compressFile(File file, String newPath, Context context){
       boolean compressed = false;
       ArrayList<File> listFiles = new ArrayList<File>();
       
       //First get all the files which are inside during recursion of the path
       listFiles = getDirectoryFiles(file, listFiles);
    
       try {
           BufferedInputStream origin = null;
           FileOutputStream dest = new FileOutputStream(newPath);
           ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
           byte data[] = new byte[2048];
       
           //Write one by one all the bytes of all the content so it can be compressed into one .zip 
           for(int i=0; i < listFiles.size(); i++) {
               // The list holds the folders too; only files are read into entries
               if (listFiles.get(i).isDirectory()) continue;
               Log.d("Compress", "Adding: " + listFiles.get(i).getAbsolutePath());
               FileInputStream fi = new FileInputStream(listFiles.get(i).getAbsolutePath());
               origin = new BufferedInputStream(fi, 2048);
       
               // Each entry keeps its path from the compressed file or folder's own name on, so
               // files with the same name in different subfolders get different entries.
               ZipEntry entry = new ZipEntry(listFiles.get(i).getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1));
               out.putNextEntry(entry);
               int count;
       
               while ((count = origin.read(data, 0, 2048)) != -1) {
                  out.write(data, 0, count);
               }
               origin.close();
           }
       
           out.close();
           
           compressed = true;
           
       } catch(Exception e) {
           e.printStackTrace();
       }
       
       return compressed;
  }
	
	 /* Zips a directory keeping the paths relative to it */
	public static final void zipDirectory(File dirObj, File target) throws IOException {

		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));

		zip(dirObj, dirObj, out);

		out.close();

	}

	private static final void zip(File directory, File base, ZipOutputStream out) throws IOException {

		File[] files = directory.listFiles();
		byte[] buffer = new byte[8192];
		int read = 0;
		for (int i = 0, n = files.length; i < n; i++) {

			if(files[i].isDirectory()) {

				zip(files[i], base, out);

			}

			else {

				FileInputStream in = new FileInputStream(files[i]);

				// store not only short name, but also the path with the name
				ZipEntry entry = new ZipEntry(files[i].getPath().substring(base.getPath().length() + 1));

				out.putNextEntry(entry);

				while(-1 != (read = in.read(buffer))) {

					out.write(buffer, 0, read);

				}

				in.close();

			}

		}

	}


	
}
