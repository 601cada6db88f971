/*
 * Routes document reads, deletions, saves and next-number requests to cDocumento instead of the
 * network. Each method runs only when cCore.ConnectionKind is sioges, siodroid or local; other
 * kinds skip the work. In those cases it first calls cDocumento.setConnectionId with the TRAINING
 * flag and then the document operation.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;

public class syDocumentos {

    /**
     * TRAINING must not be null, since the if statement unboxes it. Returns the document from
     * cDocumento, or null for other connection kinds.
     */
    public static Object getDocumento(Boolean TRAINING, String CLASE, Integer CODIGO){

        if (TRAINING){

        }

        Object result = null;

        switch(cCore.ConnectionKind){
            case sioges:case siodroid:case local:
                cDocumento.setConnectionId(TRAINING);
                result = (sdDocumento) cDocumento.GetDocumentoByCodigo(CLASE, CODIGO);
                break;
        }

        return result;
    }

    /**
     * Looks the document up through getDocumento, which sets the connection again with the same
     * flag, then passes it with true to AccionDescartar. Returns syOK in every case, including
     * connection kinds that do nothing.
     */
    public static Object deleteDocumento(Boolean TRAINING, String CLASE, Integer CODIGO){

        if (TRAINING){

        }

        Object result = syResult.syOK;

        switch(cCore.ConnectionKind){
            case sioges:case siodroid:case local:
                cDocumento.setConnectionId(TRAINING);
                cDocumento.AccionDescartar(CLASE, (sdDocumento) getDocumento(TRAINING, CLASE, CODIGO), true);
                result = syResult.syOK;
                break;
        }

        return result;
    }

    /**
     * Returns syOK after AccionGuardar, or null for connection kinds outside the switch.
     */
    public static syResult saveDocumento(Boolean TRAINING, String CLASE, sdDocumento DOCUMENTO){

        if (TRAINING){

        }

        syResult result = null;

        switch(cCore.ConnectionKind){
            case sioges:case siodroid:case local:
                cDocumento.setConnectionId(TRAINING);
                cDocumento.AccionGuardar(CLASE, DOCUMENTO);
                result = syResult.syOK;
                break;
        }

        return result;
    }

    /**
     * Returns the next number as text through String.valueOf, or null for other connection kinds.
     */
    public static String nextDocumento(Boolean TRAINING, String CLASE){

        if (TRAINING){

        }

        String result = null;

        switch(cCore.ConnectionKind){
            case sioges:case siodroid:case local:
                cDocumento.setConnectionId(TRAINING);
                result = String.valueOf(cDocumento.NextDocumento(CLASE));
                break;
        }

        return result;
    }

    /**
     * This enum is separate from syClientes.syResult, and syOK is the only constant this class
     * returns.
     */
    public enum syResult {
        syOK,
        syERROR,
        sySERVERERROR,
        syIOERROR
    }
}
