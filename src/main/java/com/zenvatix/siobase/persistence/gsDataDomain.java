/*
 * Turns a field's raw value into the value to show. The domain kind chooses between passing the
 * value through, a static lookup list or a data-backed lookup, and the info kind and translation
 * flag refine the result. ResolveValue is the main path and uses the nested gsDataDomainLookUp for
 * the key-to-value step. The copy constructor builds non-master instances from a master and
 * translates the lookup texts once, at copy time. RefreshData and Destroy notify their listeners
 * only for LookupData domains.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum.DataDomainAlign;
import com.zenvatix.siobase.common.pEnum.DataDomainInfoKind;
import com.zenvatix.siobase.common.pEnum.DataDomainKind;

import java.util.ArrayList;

public class gsDataDomain {

	private String domain_Id;
	public String getDomain_Id() {
		return domain_Id;
	}

	public void setDomain_Id(String domain_Id) {
		this.domain_Id = domain_Id;
	}

	private DataDomainInfoKind domain_InfoKind;
	public DataDomainInfoKind getDomain_InfoKind() {
		return domain_InfoKind;
	}

	public void setDomain_InfoKind(DataDomainInfoKind domain_InfoKind) {
		this.domain_InfoKind = domain_InfoKind;
	}

	private DataDomainKind domain_Kind;
	public DataDomainKind getDomain_Kind() {
		return domain_Kind;
	}

	public void setDomain_Kind(DataDomainKind domain_Kind) {
		this.domain_Kind = domain_Kind;
	}

	private gsDataDomainLookUp domain_Lookup;
	public gsDataDomainLookUp getDomain_Lookup() {
		return domain_Lookup;
	}

	public void setDomain_Lookup(gsDataDomainLookUp domain_Lookup) {
		this.domain_Lookup = domain_Lookup;
	}

	private int domain_FieldSize;
	public int getDomain_FieldSize() {
		return domain_FieldSize;
	}

	public void setDomain_FieldSize(int domain_FieldSize) {
		this.domain_FieldSize = domain_FieldSize;
	}

	private DataDomainAlign domain_Align;
	public DataDomainAlign getDomain_Align() {
		return domain_Align;
	}

	public void setDomain_Align(DataDomainAlign domain_Align) {
		this.domain_Align = domain_Align;
	}

	/**
	 * Defaults to false, so a domain built without the Boolean constructor is not subscripted.
	 */
	private Boolean domain_IsSubscripted=false;
	public Boolean getDomain_IsSubscripted() {
		return domain_IsSubscripted;
	}

	public void setDomain_IsSubscripted(Boolean domain_IsSubscripted) {
		this.domain_IsSubscripted = domain_IsSubscripted;
	}

	/**
	 * When true, text results are passed through gsCore.getMasterLanguageString, and the copy
	 * constructor applies the same call to each lookup text it copies.
	 */
	private Boolean mustBeTranstated=false;
	public Boolean getMustBeTranstated() {
		return mustBeTranstated;
	}

	public void setMustBeTranstated(Boolean mustBeTranstated) {
		this.mustBeTranstated = mustBeTranstated;
	}

	/**
	 * Stays true for instances built by the no-arg or Boolean constructor, while the copy
	 * constructor sets it to false. ResolveValue uses it so that static lookup texts on copies are
	 * not translated a second time.
	 */
	private Boolean IsMaster=true;
	public Boolean getIsMaster() {
		return IsMaster;
	}

	public void setIsMaster(Boolean IsMaster) {
		this.IsMaster = IsMaster;
	}

	/**
	 * Every other constructor calls this one first, so domain_Lookup is in place before the copy
	 * constructor fills its fields.
	 */
	public gsDataDomain()
	{
		super();
		domain_Lookup =new gsDataDomainLookUp();
	}

	public gsDataDomain(Boolean IsSubScripted)
	{
		this();
		this.setDomain_IsSubscripted(IsSubScripted);
	}

	/**
	 * Scalar and lookup settings are copied by assignment, so lookupSourceList refers to the same
	 * object as in Origen. Lookup entries and SQL keys are added to the fresh lookup that this()
	 * created.
	 */
	public gsDataDomain(gsDataDomain Origen)
	{
		this();
		setDomain_Align(Origen.getDomain_Align());
		setDomain_FieldSize(Origen.getDomain_FieldSize());
		setDomain_Id(Origen.getDomain_Id());
		setDomain_InfoKind(Origen.getDomain_InfoKind());
		setDomain_Kind(Origen.getDomain_Kind());
		setDomain_IsSubscripted(Origen.getDomain_IsSubscripted());
		// This has to be set before the value loop below, which reads getMustBeTranstated to
		// decide whether to translate each copied text.
		setMustBeTranstated(Origen.getMustBeTranstated());
		getDomain_Lookup().setDataConnection(Origen.getDomain_Lookup().getDataConnection());
		getDomain_Lookup().setDataQuery(Origen.getDomain_Lookup().getDataQuery());
		getDomain_Lookup().setLookupKind(Origen.getDomain_Lookup().getLookupKind());
		getDomain_Lookup().setLookupName(Origen.getDomain_Lookup().getLookupName());
		getDomain_Lookup().setLookupSourceDisplay(Origen.getDomain_Lookup().getLookupSourceDisplay());
		getDomain_Lookup().setLookupSourceKey(Origen.getDomain_Lookup().getLookupSourceKey());
		getDomain_Lookup().setLookupSourceList(Origen.getDomain_Lookup().getLookupSourceList());
		getDomain_Lookup().setTableName(Origen.getDomain_Lookup().getTableName());
		// The copy is marked non-master whatever Origen held, because IsMaster is never copied
		// from it.
		setIsMaster(false);
		for (gsDataDomainLookUpValue lv : Origen.getDomain_Lookup().getLookupList())
		{
			// Each entry is recreated with the same key and status. With translation on, the
			// stored value is the result of getMasterLanguageString, so later static lookups on
			// this copy return text that is already translated.
			if (!this.getMustBeTranstated()) getDomain_Lookup().CreateValue(lv.getKey(), lv.getValue(),lv.getStat());
			else getDomain_Lookup().CreateValue(lv.getKey(), gsCore.getMasterLanguageString(lv.getValue()),lv.getStat());
		}
		for (String st : Origen.getDomain_Lookup().getLookupSQLKeys())
		{
			getDomain_Lookup().getLookupSQLKeys().add(st);
		}
	}

	/**
	 * Returns null for LookupStatic and for any kind not listed. For LookupData it asks the lookup
	 * with a null key: a List lookup matches no entry that has a non-null key, and a BBDD lookup
	 * passes null on to its find listener.
	 */
	public  Object GetAllValues()
	{
		Object vResult=null;
		switch (this.getDomain_Kind())
		{
			case LookupStatic:
				break;
			case LookupData:
				vResult= getDomain_Lookup().GetValueFromKey(null);
				break;
		}
		return vResult;
	}

	/**
	 * Maps a raw value to its display value by domain kind, and a null input gives null for every
	 * listed kind. Except for AsIs without translation, origen must be a String, because it is
	 * cast before the lookup.
	 */
	public Object ResolveValue(Object origen){
		Object vResult=null;
		if (origen==null)
		{
			switch (this.getDomain_Kind())
			{
				case LookupStatic:
					vResult=null;
					break;
				case AsIs:
					vResult=null;
					break;
				case LookupData:
					vResult=null;
					break;
			}
		}
		else
			{
			switch (this.getDomain_Kind())
			{
				case LookupStatic:
					// A master translates the looked-up text here. A non-master copy already
					// stored translated texts when it was built, so it returns them as found.
					if (this.getMustBeTranstated()) {
						if (IsMaster){
							vResult= gsCore.getMasterLanguageString((String) domain_Lookup.GetValueFromKey((String) origen));
						}else{
							vResult= domain_Lookup.GetValueFromKey((String) origen);
						}
					}
					else vResult= domain_Lookup.GetValueFromKey((String) origen);
					break;
				case AsIs:
					// AsIs returns the input unchanged, or its translated text when translation is
					// on.
					if (this.getMustBeTranstated()) vResult= gsCore.getMasterLanguageString((String) origen);
					else vResult=origen;
					break;
				case LookupData:
					// Translated LookupData results skip the info-kind conversion below, and the
					// lookup result is cast to String before it is translated.
					if (this.getMustBeTranstated()) vResult= gsCore.getMasterLanguageString((String) getDomain_Lookup().GetValueFromKey((String) origen));
					else {
						// Numeric, money and percent info kinds expect the lookup to return a
						// Float. A key with no match gives null, which becomes 0f, so an unknown
						// key resolves to 0.0 rather than null.
						switch(this.getDomain_InfoKind()) {
							case Numeric_Custom:
							case Numeric_0_Dec:
							case Numeric_1_Dec:
							case Numeric_2_Dec:
							case Numeric_3_Dec:
							case Money_0_Dec:
							case Money_1_Dec:
							case Money_2_Dec:
							case Money_3_Dec:
							case Percent_0_Dec:
							case Percent_1_Dec:
							case Percent_2_Dec:
							case Percent_3_Dec:
							case Percent_4_Dec:
								Float AA=(Float) domain_Lookup.GetValueFromKey((String) origen);
								Float BB;
								if (AA==null) BB=0f;
								else BB=AA;
								vResult =BB;
								break;
							default:
								vResult= getDomain_Lookup().GetValueFromKey((String) origen);
								break;
						}
					}
					break;
			}

		}

		return vResult;
	}

	//region LIstener for SQLDataDomain

	public interface OnDataDomainDropBindingListener
	{
		void onDomainDropBinding(gsDataDomain DC);
	}
	/**
	 * gsDataDomainWrapper.InstanciaDomain adds its drop forwarder to this list, and Destroy fires
	 * it.
	 */
	public ArrayList<OnDataDomainDropBindingListener> onDataDomainDropBindingListener = new ArrayList<OnDataDomainDropBindingListener>();

	public void addOnDataDomainDropBindingListener(OnDataDomainDropBindingListener listener) {
		onDataDomainDropBindingListener.add(listener);
	}

	public void removeOnDataDomainDropBindingListener(OnDataDomainDropBindingListener listener) {
		onDataDomainDropBindingListener.remove(listener);
	}

	public interface OnDataDomainRefreshDataListener
	{
		void onDomainRefreshData(gsDataDomain DC);
	}
	public ArrayList<OnDataDomainRefreshDataListener> onDataDomainRefreshDataListener = new ArrayList<OnDataDomainRefreshDataListener>();


	public void addOnDataDomainRefreshDataListener(OnDataDomainRefreshDataListener listener) {
		onDataDomainRefreshDataListener.add(listener);
	}

	public void removeOnDataDomainRefreshDataListener(OnDataDomainRefreshDataListener listener) {
		onDataDomainRefreshDataListener.remove(listener);
	}


	//endregion

	public  void RefreshData(){
		// Listeners hear of a refresh only for LookupData domains; for other kinds the method
		// returns without notifying anyone.
		if (this.getDomain_Kind()==DataDomainKind.LookupData){
			for (OnDataDomainRefreshDataListener DL : onDataDomainRefreshDataListener)
			{
				DL.onDomainRefreshData(this);
			}
		}
	}

	public  void Destroy(){
		// Uses the same LookupData guard as RefreshData, so a binding drop is announced only for
		// data-backed domains. No listener is removed from either list here.
		if (this.getDomain_Kind()==DataDomainKind.LookupData){
			for (OnDataDomainDropBindingListener DL : onDataDomainDropBindingListener)
			{
				DL.onDomainDropBinding(this);
			}
		}
	}


}
