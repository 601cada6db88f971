/*
 * Keeps a static registry of named connections in one shared list. AddConnection and
 * RemoveConnection create the list lazily. GetDataConnectionById finds a connection by its
 * DatabaseName.
 */
package com.zenvatix.siobase.data.database;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;
import java.util.List;

public class gsGenericDataConnections
{
    /**
     * Null until an initializer, AddConnection or RemoveConnection runs. GetDataConnectionById
     * iterates it without a check.
     */
    public static List<gsGenericDataConnection> DataConnections = null;

    public static void InitializeConnections()
    {
        gsGenericDataConnections.DataConnections = new ArrayList<gsGenericDataConnection>();

    }

    /**
     * Adopts the caller's list object itself, so later additions and removals here also appear in
     * that list. A null argument falls back to a new empty list.
     */
    public static void InitializeConnections(ArrayList<gsGenericDataConnection> Connections)
    {
        if (Connections != null)
        {
            gsGenericDataConnections.DataConnections = Connections;
        }
        else
        {
            gsGenericDataConnections.InitializeConnections();
        }

    }

    /**
     * Duplicate names are not rejected; GetDataConnectionById then returns the earliest entry with
     * that name.
     */
    public static void AddConnection(String DatabaseName,String DatabaseFile)
    {
        if (gsGenericDataConnections.DataConnections == null)
        {
            gsGenericDataConnections.InitializeConnections();
        }

        gsGenericDataConnection DT = new gsGenericDataConnection();
        DT.DatabaseName = DatabaseName;
        DT.DatabaseFile = DatabaseFile;

        gsGenericDataConnections.DataConnections.add(DT);
    }

    public static void RemoveConnection(String DatabaseName)
    {
        if (gsGenericDataConnections.DataConnections == null)
        {
            gsGenericDataConnections.InitializeConnections();
        }
        gsGenericDataConnection DT = null;

        // The loop keeps overwriting DT, so with duplicate names the last matching entry is the
        // one removed, and only that one.
        for (gsGenericDataConnection gDC : gsGenericDataConnections.DataConnections)
        {
            if (pBasics.isEquals(gDC.DatabaseName, DatabaseName))
            {
                DT = gDC;
            }
        }

        if (DT != null)
        {
            gsGenericDataConnections.DataConnections.remove(DT);
        }
    }



    /**
     * Returns the first entry whose DatabaseName equals id, or null if none matches.
     */
    public static gsGenericDataConnection GetDataConnectionById(String id)
    {
        for (gsGenericDataConnection item : gsGenericDataConnections.DataConnections)
        {
            if (pBasics.isEquals(item.DatabaseName, id))
                return item;
        }

        return null;
    }




}
