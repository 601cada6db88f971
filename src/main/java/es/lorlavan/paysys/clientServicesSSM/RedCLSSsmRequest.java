package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

/**
 * Base of the requests to the SSM server: the context they are made in, and the XML body each
 * request writes.
 */
public abstract class RedCLSSsmRequest
{
    private Context context = null;

    public Context getContext()
    {
        return context;
    }

    public void setContext(final Context context)
    {
        this.context = context;
    }

    public abstract String generateXML();
}
