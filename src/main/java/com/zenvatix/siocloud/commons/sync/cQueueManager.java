/*
 * Maps queue item states to one-letter status codes and back, and lets callers add a queue element
 * either on their own thread or on a new one. addElement's strong flag picks the thread, and
 * AddElement then prepares a data source on the "main" connection with a fixed query and activates
 * it. The two GetStatus overloads are static and share no state with the instance.
 */
package com.zenvatix.siocloud.commons.sync;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cQueueManager
{

    public static enum SendPolicy
    {
        Deferred, InmediateOnlyThis, InmediateAllQueue
    }

    public static enum ItemStatus
    {
        Pending, Finished, Retriying, Error, Unknown
    }

    public static class cQueueElement
    {
        public SendPolicy policy;

        public cQueueElement()
        {

        }
    }

    public cQueueManager()
    {

    }
    
    protected class AddElementRunnable implements Runnable
    {
        cQueueElement mElement;
        
        public AddElementRunnable( cQueueElement element )
        {
            mElement = element;
        }
        
        @Override
        public void run()
        {
            AddElement( mElement );
        }
    }

    /**
     * With strong true this returns at once and AddElement runs on a new, unjoined thread; with
     * false it blocks until AddElement finishes.
     */
    public void addElement( cQueueElement element, boolean strong )
    {
        if ( strong )
        {
            Thread threadToStart = new Thread( new AddElementRunnable( element ) );
            threadToStart.start();
        }
        else
        {
            AddElement( element );
        }
    }

    protected void AddElement( cQueueElement element )
    {
        gsGenericDataSource gds_Queue = new gsGenericDataSource( null );

        gds_Queue.setConnectionId( "main" );
        gds_Queue.setQuery( "SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = '1' order by Nombre" );

        gds_Queue.ActivateDataConnection( false );
    }

    /**
     * Any code other than "A", "F", "R" or "E" gives Unknown; for example "X" maps to Unknown.
     */
    public static ItemStatus GetStatus( String StatusCode )
    {
        return pBasics.isEquals( "A", StatusCode ) ? ItemStatus.Pending : pBasics.isEquals( "F", StatusCode ) ? ItemStatus.Finished
                : pBasics.isEquals( "R", StatusCode ) ? ItemStatus.Retriying : pBasics.isEquals( "E", StatusCode ) ? ItemStatus.Error
                        : ItemStatus.Unknown;
    }

    /**
     * Inverse of the string overload; Unknown has no case and yields "", so it does not
     * round-trip. A null status throws NullPointerException at the switch.
     */
    public static String GetStatus( ItemStatus status )
    {
        String StatusCode = "";

        switch ( status )
        {
            case Pending:
                StatusCode = "A";
                break;

            case Finished:
                StatusCode = "F";
                break;

            case Retriying:
                StatusCode = "R";
                break;

            case Error:
                StatusCode = "E";
                break;
        }

        return StatusCode;
    }
}
