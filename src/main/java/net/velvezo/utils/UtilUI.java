package net.velvezo.utils;

public class UtilUI
{
  
  // Masks all but the last four characters, grouping the mask in blocks of four
  public static String maskCardNumberGrouping(String txt)
  {
      Log.d("AppBenchmark","UtilUI " + Thread.currentThread().getId() + "maskCardNumbeGrouping");
      
	    String dn = "";

        if (null == txt)
        {
            txt = "";
        }

	    
	    if (txt.length() > 4)
	    {
	        int end = txt.length();
	        String lastFour = txt.substring(end-4, end);
	        for (int i = 0; i < end-4; i++)
	        {
	            if (i != 0 && (i % 4) == 0)
	            {
	                dn += " ";	                
	            }
	            dn += "•";
	        }
	          
	        dn += " " + lastFour;
	        
	    }
	    else
	    {
	        dn = txt;
	    }
      Log.i("UtilUI.maskCardNumberGrouping() /end:" + dn);
      return dn;
  }
  
  
  // Masks the middle of the PAN and the five characters after the '=' separator
  public static String getMaskedPAN(String StringToAdd) {
       String StringMasked = "";
	   char[] charArray = StringToAdd.toCharArray();
	   int iPos = StringToAdd.indexOf('=', 1);
	   if (iPos > -1) {
	      for (int i = 7; i < iPos - 4; i++) charArray[i] = 42;
	      for (int i = iPos+1; i < iPos + 6; i++) charArray[i] = 42;
	      StringMasked = new String(charArray);
	   }
	   return StringMasked;
  }
}
