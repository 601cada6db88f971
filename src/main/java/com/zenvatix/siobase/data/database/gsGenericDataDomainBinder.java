/*
 * Wires persistence-layer data domains to gsGenericDataSource. Initialize replaces the listeners
 * on gsDataDomainWrapper with three. Creation binds a lookup domain to a new long-lived data
 * source and lookup callbacks, drop closes and destroys that source, and refresh re-runs its
 * cursor. The find callback opens a short-lived data source per call to fetch a display value for
 * a key.
 */
package com.zenvatix.siobase.data.database;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainLookUp;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;

public class gsGenericDataDomainBinder 
{
	public static void Initialize()
	{
		// Clearing before each add keeps repeated Initialize calls from stacking listeners.
		gsDataDomainWrapper.clearOnDomainCreateBindinglistener();

		gsDataDomainWrapper.addOnDomainCreateBindingListener(new gsDataDomainWrapper.OnDomainCreateBindingListener() 
		{
			
			@Override
			public void onDomainCreateBinding(gsDataDomain domain) {
				gsDataDomainWrapper_OnDomainCreateBinding(domain);
			}
		});



        gsDataDomainWrapper.clearOnDomainDropBindinglistener();

        gsDataDomainWrapper.addOnDomainDropBindingListener(new gsDataDomainWrapper.OnDomainDropBindingListener()
        {

            @Override
            public void onDomainDropBinding(gsDataDomain domain) {
                // Only lookup domains own a data source here, so other kinds are ignored.
                if (domain.getDomain_Kind() == pEnum.DataDomainKind.LookupData)
                {
                    if ((domain.getDomain_Lookup() != null) && ( domain.getDomain_Lookup().getLookBBDD()!= null))
                    {
						((gsGenericDataSource)domain.getDomain_Lookup().getLookBBDD()).CloseDataConnection();
						((gsGenericDataSource)domain.getDomain_Lookup().getLookBBDD()).Destroy();
                        // Clearing the reference after Destroy keeps the refresh listener's null
                        // check from reaching a destroyed source.
                        domain.getDomain_Lookup().setLookBBDD(null);
                    }
                }
            }
        });


        gsDataDomainWrapper.clearOnDomainRefreshDataListener();

        gsDataDomainWrapper.addOnDomainRefreshDataListener(new gsDataDomainWrapper.OnDomainRefreshDataListener()
        {

            @Override
            public void onDomainRefreshData(gsDataDomain domain) {
                if (domain.getDomain_Kind() == pEnum.DataDomainKind.LookupData)
                {
                    if ((domain.getDomain_Lookup() != null) && ( domain.getDomain_Lookup().getLookBBDD()!= null))
                    {
                        ((gsGenericDataSource)domain.getDomain_Lookup().getLookBBDD()).RefreshCursor();
                    }
                }
            }
        });

	}
	
	/**
	 * For lookup domains, this creates a source configured from the lookup and stores it on the
	 * lookup before activating it. It then exposes the same cursor as both source and abstract
	 * binding. AttachBinding runs for every domain kind, not only lookups.
	 */
	static void gsDataDomainWrapper_OnDomainCreateBinding(gsDataDomain domain)
	{
		final gsDataDomain DOMAIN = domain;
		if (domain.getDomain_Kind() == pEnum.DataDomainKind.LookupData)
		{
			// This source lives as long as the domain and is closed only by the drop listener.
			final gsGenericDataSource datasource = new gsGenericDataSource(null);
			datasource.setId(domain.getDomain_Lookup().getLookupName());
			datasource.setConnectionId(domain.getDomain_Lookup().getDataConnection());
			datasource.setQuery(domain.getDomain_Lookup().getDataQuery());
			datasource.setIsSubscripted(domain.getDomain_IsSubscripted());
			datasource.setBBDDKeys(domain.getDomain_Lookup().getLookupSQLKeys());

			domain.getDomain_Lookup().setLookBBDD(datasource);
            datasource.ActivateDataConnection();

			domain.getDomain_Lookup().setLookSOURCE(datasource.GetCursor());

			domain.getDomain_Lookup().setLookABSTRACTBINDING(datasource.GetCursor());

			domain.getDomain_Lookup().setOnDataDomainLookUpDataSourceFindListener(new gsDataDomainLookUp.OnDataDomainLookUpDataSourceFindListener()
            {
				@Override
				public Object onDataSourceFind(Object origen, String SourceKey, String SourceDisplay) 
				{
					Object r = null;
					
					// A query without "%%" is run unchanged, and any key filter is applied through
					// getRecord.
					if (!DOMAIN.getDomain_Lookup().getDataQuery().contains("%%"))
					{
						gsGenericDataSource ds = new gsGenericDataSource(null);
						ds.setConnectionId(DOMAIN.getDomain_Lookup().getDataConnection());
						ds.setQuery(DOMAIN.getDomain_Lookup().getDataQuery());		
						ds.ActivateDataConnection();
						
					
						// A null origin returns the whole cursor of the new source, whose
						// connection is left open for the caller.
						if (origen == null)
						{
							r = (Object)ds.GetCursor();
						}
						else
						{					
							{
								ContentValues CV = null;
								// With a key column, this fetches a record where SourceKey equals
								// origin, passed as a bound argument. Without one, getRecord runs
								// with no filter.
								if(pBasics.isNotNullAndEmpty(SourceKey))
									CV = ds.getRecord(gsGenericDataSource.getTableName(DOMAIN.getDomain_Lookup().getDataQuery()), SourceKey + "=?", new String[]{(String)origen});
								else
									CV = ds.getRecord(gsGenericDataSource.getTableName(DOMAIN.getDomain_Lookup().getDataQuery()), null,null);
								
								ds.CloseDataConnection();
								ds.Destroy();
																						
								if (CV != null)
								{
									Object value = CV.get(SourceDisplay);																	
									r = value;
								}							
							}
						}
						
					}
					else
					{
						// the query holds a %% placeholder that takes an extra key filter
						String VALOR = (origen == null) ? null : ((String)origen).replace("'", "''");
						// Single quotes are doubled to keep the literal intact. For example, query
						// "SELECT * FROM T WHERE 1=1 %%", key "Id" and origin "O'K" give "SELECT *
						// FROM T WHERE 1=1  AND Id ='O''K' ". A null origin becomes the text
						// 'null'.
						String CADENA = DOMAIN.getDomain_Lookup().getDataQuery().replace("%%", (" AND " + SourceKey + " ='" + VALOR + "' "));
						gsGenericDataSource ds = new gsGenericDataSource(null);
						ds.setConnectionId(DOMAIN.getDomain_Lookup().getDataConnection());
						ds.setQuery(CADENA);		
						ds.ActivateDataConnection();
						ds.GetCursor().moveToFirst();

						// Reads the values of the row the cursor was just moved to.
						ContentValues CV = pBasics.getRecord(ds.GetCursor().getCursor());
						ds.CloseDataConnection();
						ds.Destroy();
												
						if (CV != null)
						{
							Object value = CV.get(SourceDisplay);																	
							r = value;
						}							
					}
					
					return r;
				}
				
			});

			
			// Returns the long-lived source's current cursor, so rows reflect its latest refresh.
			DOMAIN.getDomain_Lookup().setOnDataDomainLookUpDataSourceRowsListener(new gsDataDomainLookUp.OnDataDomainLookUpDataSourceRowsListener()
            {
				@Override
				public Object onDataSourceRows()
				{
					return (Object)datasource.GetCursor();
				}
				
			});

		}




       domain.getDomain_Lookup().AttachBinding();

	}

}
