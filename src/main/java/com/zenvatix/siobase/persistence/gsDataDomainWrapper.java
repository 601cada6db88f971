/*
 * Creates working domain instances from shared definitions and connects them to process-wide
 * listener lists. InstanciaDomain copies the definition found by id through the gsDataDomain copy
 * constructor, so every instance it returns is non-master. It then registers two static forwarders
 * on the copy and announces it to the create listeners. The drop and refresh lists are static, so
 * a listener added once hears about every domain created here until it is removed or cleared.
 */
package com.zenvatix.siobase.persistence;

import java.util.ArrayList;

public class gsDataDomainWrapper {

    public gsDataDomainWrapper() {
    }

    //region On Domain Create

    public interface OnDomainCreateBindingListener {
        void onDomainCreateBinding(gsDataDomain domain);
    }

    public static ArrayList<OnDomainCreateBindingListener> onDomainCreateBindingListener = new ArrayList<>();

    public static void addOnDomainCreateBindingListener(OnDomainCreateBindingListener listener) {
        onDomainCreateBindingListener.add(listener);
    }

    public static void removeOnDomainCreateBindingListener(OnDomainCreateBindingListener listener) {
        onDomainCreateBindingListener.remove(listener);
    }

    public static void clearOnDomainCreateBindinglistener(){
        if (onDomainCreateBindingListener!=null) {
            onDomainCreateBindingListener.clear();
        }
    }

    /**
     * Runs after both forwarders are attached, so a create listener receives a domain that is
     * already fully wired.
     */
    private static void DomainCreateBinding(gsDataDomain domain) {
        for (OnDomainCreateBindingListener DC : onDomainCreateBindingListener) {
            DC.onDomainCreateBinding(domain);
        }
    }

    //endregion

    //region On Domain Drop

    public interface OnDomainDropBindingListener {
        void onDomainDropBinding(gsDataDomain domain);
    }

    public static ArrayList<OnDomainDropBindingListener> onDomainDropBindingListener = new ArrayList<>();

    public static void addOnDomainDropBindingListener(OnDomainDropBindingListener listener) {
        onDomainDropBindingListener.add(listener);
    }

    public static void removeOnDomainDropBindingListener(OnDomainDropBindingListener listener) {
        onDomainDropBindingListener.remove(listener);
    }

    public static void clearOnDomainDropBindinglistener(){
        if (onDomainDropBindingListener!=null) {
            onDomainDropBindingListener.clear();
        }
    }

    /**
     * One shared forwarder is added to each domain. A domain's Destroy reaches it only for
     * LookupData domains, and it passes the notice to the drop listeners registered at that
     * moment.
     */
    private static gsDataDomain.OnDataDomainDropBindingListener DomainDropBinding= new gsDataDomain.OnDataDomainDropBindingListener() {
        @Override
        public void onDomainDropBinding(gsDataDomain DC) {
            for (OnDomainDropBindingListener DL : onDomainDropBindingListener) {
                DL.onDomainDropBinding(DC);
            }
        }
    };

    //endregion

    //region On Domain Refresh

    public interface OnDomainRefreshDataListener {
        void onDomainRefreshData(gsDataDomain domain);
    }

    public static ArrayList<OnDomainRefreshDataListener> onDomainRefreshDataListener = new ArrayList<>();

    public static void addOnDomainRefreshDataListener(OnDomainRefreshDataListener listener) {
        onDomainRefreshDataListener.add(listener);
    }

    public static void removeOnDomainRefreshDataListener(OnDomainRefreshDataListener listener) {
        onDomainRefreshDataListener.remove(listener);
    }

    public static void clearOnDomainRefreshDataListener(){
        if (onDomainRefreshDataListener!=null) {
            onDomainRefreshDataListener.clear();
        }
    }

    /**
     * Refresh counterpart of DomainDropBinding, reached through gsDataDomain.RefreshData under the
     * same LookupData rule.
     */
    private static gsDataDomain.OnDataDomainRefreshDataListener DomainRefreshData= new gsDataDomain.OnDataDomainRefreshDataListener() {
        @Override
        public void onDomainRefreshData(gsDataDomain DC) {
            for (OnDomainRefreshDataListener DL : onDomainRefreshDataListener) {
                DL.onDomainRefreshData(DC);
            }
        }
    };

    //endregion

    public static gsDataDomain InstanciaDomain(String Origen){
        gsDataDomain vResult;
        // Whatever GetDataDomainFindById returns goes straight to the copy constructor, which
        // reads its fields, so the id must resolve to a domain.
        vResult=new gsDataDomain(gsCommonDomains.GetDataDomainFindById(Origen));
        vResult.addOnDataDomainDropBindingListener(DomainDropBinding);
        vResult.addOnDataDomainRefreshDataListener(DomainRefreshData);
        DomainCreateBinding(vResult);
        return vResult;
    }

}
