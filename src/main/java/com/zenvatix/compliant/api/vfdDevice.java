/*
 * Drives a customer display for the POS models that have one, behind a model enum. A constructor
 * picks the implementation: CHDROID always gets the chdroid class, SunmiT1 gets the citaq class
 * only from the three-argument constructor, and every other model gets nothing, so its calls
 * return false or do nothing. Instance methods switch on the stored model and forward to the
 * stored object, while getCols, getRows and isCloseable are static and need only an enum.
 * showWelcome and showTest switch on the enum passed in rather than the stored one.
 */
package com.zenvatix.compliant.api;

import android.content.Context;

import com.zenvatix.siobase.common.pCompliant;

import java.text.DecimalFormat;

public class vfdDevice {
	
	/**
	 * Reports the open outcome; on CHDROID it is called before open returns, on SunmiT1 whenever
	 * the citaq class invokes its own callback.
	 */
	public interface IOpenedCallback {
		public void completed(boolean isopened);
	}
	
	/**
	 * Called by showWelcome once the SunmiT1 welcome operation reports, whatever its result.
	 */
	public interface ICommandCompletedCallback {
		public void Completed();
	}

    //**********************************************************************************************
    
    private pCompliant.InternalDeviceEnum iDevice;
    /**
     * Holds the chdroid or citaq display object, or null for models without a display here; each
     * method casts it according to the model.
     */
    private Object internalReference;
	
	//**********************************************************************************************
	// Constructors
	//**********************************************************************************************

    public vfdDevice(pCompliant.InternalDeviceEnum a_iDevice)
    {
            // One-argument form: SunmiT1 is left null because its citaq object needs a context and
            // device code, so the SunmiT1 display methods need an instance from the three-argument
            // constructor.
            iDevice = a_iDevice;

            switch(iDevice)
            {
				case CHDROID:
				{
					internalReference = new com.zenvatix.compliant.chdroid.vfdDevice();
				}
				break;	

                case SunmiT1:
                {
                    internalReference = null;
                }
                break;

                default:
                {
                    internalReference = null;
                }
                break;
            }
    }

    //**********************************************************************************************

    /**
     * Create the object with the specified params
     * @param a_iDevice Internal device enum
     * @param codigodevice the device code
     * @param contexto the context
     */
    public vfdDevice(pCompliant.InternalDeviceEnum a_iDevice, String codigodevice, Context contexto) 
    {
            // Only SunmiT1 uses the context and device code; CHDROID ignores them.
            iDevice = a_iDevice;

            switch(iDevice)
            {
				case CHDROID:
				{
					internalReference = new com.zenvatix.compliant.chdroid.vfdDevice();
				}
				break;	
				
	            case SunmiT1:
	            {
	                internalReference = new com.zenvatix.compliant.citaq.vfdDevice(contexto,codigodevice);
	            }
	            break;
					
                default:
                {
                    internalReference = null;
                }
                break;
            }
    }
    

    //**********************************************************************************************
    // Methods
    //**********************************************************************************************

    public boolean open(IOpenedCallback callback)
    {
        // Returns whether an open was started, not whether it succeeded. CHDROID opens
        // synchronously, passes the outcome to the callback and returns true even when that
        // outcome is false; SunmiT1 returns the citaq open result and relays its callback. Other
        // models return false and never call the callback.
        boolean res = false;
        switch(iDevice)
        {
		case CHDROID:
		{
			if (internalReference != null)
			{
				boolean opened = ((com.zenvatix.compliant.chdroid.vfdDevice)internalReference).open();

                if (callback != null)
                    callback.completed(opened);
				
				res = true;
			}
	    }
	    break;	        
         
		case SunmiT1:
		{
			if (internalReference != null)
			{
				// The adapter converts the citaq callback type to this class's one; a null
				// callback is tolerated.
				res = ((com.zenvatix.compliant.citaq.vfdDevice)internalReference).open(new com.zenvatix.compliant.citaq.vfdDevice.IOpenedCallback() {
					
					@Override
					public void completed(boolean isopened) {
						if (callback != null)
		                    callback.completed(isopened);
					}
				});
			}
	    }
	    break;
		
            
            default:
            {

            }
            break;
        }

        return res;
    }

    //**********************************************************************************************

    public boolean close()
    {
        // Delegates for CHDROID and SunmiT1; any other model, or a missing display object, returns
        // false.
        boolean res = false;
        switch(iDevice)
        {
			case CHDROID:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.chdroid.vfdDevice theDevice = (com.zenvatix.compliant.chdroid.vfdDevice)internalReference;
					res  = theDevice.close();
				}
			}
	    	break;	
			
			case SunmiT1:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.citaq.vfdDevice theDevice = (com.zenvatix.compliant.citaq.vfdDevice)internalReference;					
					res  = theDevice.close();
				}
	        }
	        break;
	        default:
            {

            }
            break;
        }

        return res;
    }

    //**********************************************************************************************

    public boolean sendCommand(byte [] command)
    {
        // Sends the raw command bytes unchanged to the model's display object; false when the
        // model has none.
        boolean res = false;
        switch(iDevice)
        {
        	case CHDROID:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.chdroid.vfdDevice theDevice = (com.zenvatix.compliant.chdroid.vfdDevice)internalReference;
					res = theDevice.sendCommand(command);
				}
         
	    	}
	    	break;
	    	
		   case SunmiT1:
		    {
		      if (internalReference != null)
		      {
		          com.zenvatix.compliant.citaq.vfdDevice theDevice = (com.zenvatix.compliant.citaq.vfdDevice)internalReference;
		          
		          res = theDevice.sendCommand(command);
		      }
		    }
		    break;
			
            default:
            {

            }
            break;
        }

        return res;
    }
    //**********************************************************************************************

    public boolean sendCommand(byte [] command1,byte [] command2)
    {
        // Returns false for every model; neither array is sent.
        boolean res = false;
        switch(iDevice)
        {
            default:
            {

            }
            break;
        }

        return res;
    }

    //**********************************************************************************************

    public boolean sendClear()
    {
        // Clears the display on CHDROID or SunmiT1 through the wrapped object; false for every
        // other model.
        boolean res = false;
        switch(iDevice)
        {
        	case CHDROID:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.chdroid.vfdDevice theDevice = (com.zenvatix.compliant.chdroid.vfdDevice)internalReference;
					res  = theDevice.sendClear();
				}
         
	    	}
	        break;
	        
	        case SunmiT1:
	        {
	          if (internalReference != null)
	          {
	              com.zenvatix.compliant.citaq.vfdDevice theDevice = (com.zenvatix.compliant.citaq.vfdDevice)internalReference;
	             
	              res = theDevice.sendClear();
	          }
	        }
	        break;

            default:
            {

            }
            break;
        }

        return res;
    }

    //**********************************************************************************************

    public boolean sendSetPosition(int xCol,int yCol)
    {
        // Only CHDROID supports cursor placement; SunmiT1 and all other models return false
        // without sending anything.
        boolean res = false;
        switch(iDevice)
        {
        	case CHDROID:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.chdroid.vfdDevice theDevice = (com.zenvatix.compliant.chdroid.vfdDevice)internalReference;
					res = theDevice.sendSetPosition(xCol,yCol);
				}
         
	    	}
	    	break;
	    	
	        default:
	        {

	        }
        }

        return res;
    }

    //**********************************************************************************************

    public static int getCols(pCompliant.InternalDeviceEnum a_iDevice,int COLS)
    {
        // The COLS argument is unused: CHDROID and SunmiT1 report their own width, and every other
        // model gets 20.
        int resCOLS = 20;
        pCompliant.InternalDeviceEnum iDevice = a_iDevice;

        switch(iDevice)
        {
			case CHDROID:
			{
				resCOLS = com.zenvatix.compliant.chdroid.vfdDevice.getCols();
			}
			break;
	
			case SunmiT1:
			{
	          resCOLS = com.zenvatix.compliant.citaq.vfdDevice.getCols();
			}
			break;

            default:
            {

            }
        }

        return resCOLS;
    }

    //**********************************************************************************************

    /**
     * Return the rows
     * @param a_iDevice Internal device enum
     * @param ROWS not used; devices without their own value report 2 rows
     * @return the rows
     */
    public static int getRows(pCompliant.InternalDeviceEnum a_iDevice,int ROWS)
    {
        // Static, so no instance or opened display is needed; CHDROID and SunmiT1 ask their own
        // classes.
        int resROWS = 2;
        pCompliant.InternalDeviceEnum iDevice = a_iDevice;

        switch(iDevice)
        {
			case CHDROID:
			{
				resROWS = com.zenvatix.compliant.chdroid.vfdDevice.getRows();
			}
			break;
					
			case SunmiT1:
			{
				resROWS = com.zenvatix.compliant.citaq.vfdDevice.getRows();
			}
			break;

            default:
            {

            }
        }

        return resROWS;
    }

    /**
     * Branches on a_iDevice, not the stored model, so passing SunmiT1 requires this instance to
     * hold a citaq object. The SunmiT1 block has no break and falls into the empty CHDROID block
     * before leaving the switch. The callback fires once the citaq operation reports, and the
     * result, image id and error details are discarded.
     */
    public void showWelcome(pCompliant.InternalDeviceEnum a_iDevice,final ICommandCompletedCallback callback)
    {
        pCompliant.InternalDeviceEnum iDevice = a_iDevice;

        switch(iDevice)
        {				
			case SunmiT1:
			{
				com.zenvatix.compliant.citaq.vfdDevice theDevice = (com.zenvatix.compliant.citaq.vfdDevice)internalReference;
				
				theDevice.showWelcome(new com.zenvatix.compliant.citaq.vfdDevice.ICurrentOperationCallback() {
					
					@Override
					public void onResult(boolean result, long imageid, int errorid, String errorexplanation) {
						
						if (callback != null)
							callback.Completed();
					}
				});
		    }
            case CHDROID:
            {
            
            }
            break;
            default:
            {

            }
            break;
        }
    }
    
    /**
     * Same branching as showWelcome: SunmiT1 shows the citaq test screen and then falls through
     * the empty CHDROID block; other models do nothing.
     */
    public void showTest(pCompliant.InternalDeviceEnum a_iDevice)
    {
        pCompliant.InternalDeviceEnum iDevice = a_iDevice;

        switch(iDevice)
        {				
			case SunmiT1:
			{
				com.zenvatix.compliant.citaq.vfdDevice theDevice = (com.zenvatix.compliant.citaq.vfdDevice)internalReference;
				theDevice.showTest();
		    }

            case CHDROID:
            {
            
            }
            break;
            default:
            {

            }
            break;
        }
    }
    
    /**
     * False only for SunmiT1; CHDROID and all other models give true.
     */
    public static boolean isCloseable(pCompliant.InternalDeviceEnum a_iDevice)
    {
    	boolean res = true;
        pCompliant.InternalDeviceEnum iDevice = a_iDevice;

        switch(iDevice)
        {				
			case SunmiT1:
			{
				res = false;
		    }
			break;

            case CHDROID:
            {
            	res = true;															
            }
            break;
            default:
            {
            	res = true;
            }
            break;
        }   
        
        return res;
    }
    
    /**
     * Show the line values on the vfd device
     * @param ticketnum The ticket id
     * @param unidades the uds
     * @param articulo the article description
     * @param precio the article price
     * @param total the article total
     * @param codarticulo the article alphanumeric code
     * @param TicketTotal the total of this ticket
     * @param uFormat the unit formatter
     * @param nFormatNoSymbol the amount formatter without currency symbol (do not use "€" or other on amount, just 11,00 or 25,00)
     */
    public void showSaleLine(double ticketnum,Float unidades, String articulo, Float precio, Float total,String codarticulo,Float TicketTotal,DecimalFormat uFormat, DecimalFormat nFormatNoSymbol)
    {
        // Only SunmiT1 renders the line, passing every value and both formatters to the citaq
        // class; CHDROID and other models ignore the call. It casts the stored object, so it needs
        // an instance built with the three-argument constructor.
        pCompliant.InternalDeviceEnum iDevice = this.iDevice;

        switch(iDevice)
        {				
	        case SunmiT1:
	        {
	            com.zenvatix.compliant.citaq.vfdDevice theDevice = (com.zenvatix.compliant.citaq.vfdDevice)internalReference;
	            
	            theDevice.ShowSaleLine(ticketnum,unidades,articulo,precio,total,codarticulo,TicketTotal,uFormat,nFormatNoSymbol);
	        }
	        break;

	        case CHDROID:
	        {
	        
	        }
	        break;
	        default:
	        {

	        }
	        break;
        }    	
    }
    
    /**
     * Show the ticket total
     * @param TicketTotal the total of this ticket
     * @param uFormat the units format object
     * @param nFormatNoSymbol the amount formatter without currency symbol
     */
    public void showSaleLine(Float TicketTotal,DecimalFormat uFormat, DecimalFormat nFormatNoSymbol)
    {
        // Total-only form: same routing as the per-line overload, forwarding just the total and
        // the two formatters to the citaq class.
        pCompliant.InternalDeviceEnum iDevice = this.iDevice;

        switch(iDevice)
        {				
	        case SunmiT1:
	        {
	            com.zenvatix.compliant.citaq.vfdDevice theDevice = (com.zenvatix.compliant.citaq.vfdDevice)internalReference;
	            
	            theDevice.ShowSaleLine(TicketTotal,uFormat,nFormatNoSymbol);
	        }
	        break;

	        case CHDROID:
	        {
	        
	        }
	        break;
	        default:
	        {

	        }
	        break;
        }    	
    }
    
    /**
     * Shows the payment line
     * @param ticketnum The ticket id
     * @param total the total of the ticket
     * @param pagado the amount paid
     * @param pendiente the amount pending
     * @param nFormatNoSymbol the amount formatter without currency symbol (do not use "€" or other on amount, just 11,00 or 25,00)
     */
    public void showPayment(double ticketnum,Float total, Float pagado, Float pendiente, DecimalFormat nFormatNoSymbol)
    {
        // Forwards the ticket, total, paid and pending amounts to the citaq class for SunmiT1; all
        // other models, including CHDROID, show nothing.
        pCompliant.InternalDeviceEnum iDevice = this.iDevice;

        switch(iDevice)
        {				
	        case SunmiT1:
	        {
	            com.zenvatix.compliant.citaq.vfdDevice theDevice = (com.zenvatix.compliant.citaq.vfdDevice)internalReference;
	            
	            theDevice.ShowPayment(ticketnum,total,pagado,pendiente,nFormatNoSymbol);
	        }
	        break;

	        case CHDROID:
	        {
	        
	        }
	        break;
	        default:
	        {

	        }
	        break;
        }  
    }
}
