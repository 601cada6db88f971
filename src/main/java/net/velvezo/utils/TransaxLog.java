/*
 * Records timestamped log lines into a text buffer held in a static field, so every instance
 * shares it, and into a file on external storage when file logging is chosen at construction. With
 * file logging on, the constructor relaxes the calling thread's StrictMode disk policy and
 * CloseLogFile restores it. Log only writes after InitializeLogFile has set LogToggle, and
 * getContents returns the buffered text.
 */
package net.velvezo.utils;

import android.os.Environment;
import android.os.StrictMode;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class TransaxLog
{
  FileOutputStream LogFile;
  boolean LogToggle;
  /**
   * Each constructor call replaces this shared buffer, so text from earlier instances is
   * discarded.
   */
  private static StringBuffer lines;
  boolean LogToFile = false;
  private StrictMode.ThreadPolicy currentPolicy;
  public static String logFilePath = "";
  public TransaxLog(boolean log)
  {
      LogToFile=log;
      lines = new StringBuffer();
      
      if (LogToFile)
      {
          // Allow disk access on the calling thread while file logging is active
          currentPolicy = StrictMode.getThreadPolicy();
          
          if (null != currentPolicy)
          {   StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(currentPolicy).permitDiskWrites().permitDiskReads().build());
          }
      }
  }
  
  
  public static String getContents()
  {
      String lg = "";
      
      if (lines == null)
      {
          return lg;
      }
      else
      {
          lg = lines.toString();
          return lg;
      }
   }
  
  
  
  public void Log(String Text1, String Text2)
  {
    if (LogToggle)
    {
      Date d = new Date();
      
      String Buffer = (String)DateFormat.format("yyyyMMdd@hh:mm:ss ", d);
      if (null == Buffer) Buffer="";
      if (Text1 != null) Buffer = Buffer + Text1;
      // Text2 is added with a separating space only when non-empty; for example, Log("Start", "")
      // yields the timestamp, then "Start", then CRLF.
      if (Text2 != null && Text2.length() > 0) Buffer = Buffer + " " + Text2;
      if (Buffer.length() > 0) Buffer = Buffer + "\r\n";
      try
      {
          // If the file write throws, the append below is skipped too, so that line is lost from
          // the buffer as well.
          if (LogFile!=null)
              LogFile.write(Buffer.getBytes());
          if (null == lines)
          {
              lines = new StringBuffer();
          }
          lines.append(Buffer);
      }
      catch (Exception localException) {}
    }
  }
  
  void LogValue(String Text1, int Value)
  {
    if (LogToggle) {
      Log(Text1 + " " + Value, "");
    }
  }
  
  void LogValueDouble(String Text1, double Value)
  {
    if (LogToggle) {
      Log(Text1 + " " + Value, "");
    }
  }
  
  public int InitializeLogFile()
  {
    if (LogToFile)
    {
      try
      {
        String Path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String Filename = "TRXPaymentGateway.txt";
        
        File file = new File(Path, Filename);
        logFilePath = file.getParent() + "/" + Filename;

        // Deleting first means append mode starts from an empty file, so each initialization
        // begins a fresh log.
        if(file.exists() )
        file.delete();

        LogFile = new FileOutputStream(file, true);
        LogToggle = true;
      }
      catch (Exception e)
      {
    	LogToggle = false;
      }
      return LogToggle ? 0 : -1;
    }
    else
    {
      // With LogToggle false, Log does nothing, so no text reaches the memory buffer either.
      LogToggle = false;
    }
    return 0;
  }
  
  public void CloseLogFile()
    throws Exception
  {
    if (LogToFile)
    {
      try
      {
        if (LogFile!=null)
        LogFile.close();
        
        // This runs only if close did not throw, because an exception jumps straight to the empty
        // catch.
        if (null != currentPolicy)
        {   StrictMode.setThreadPolicy(currentPolicy);
        }

      }
      catch (Exception e) {}
    }
  }
}
