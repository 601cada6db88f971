/*
 * Resolves a lookup value into a result. Setting a changed find value triggers an immediate lookup
 * chosen by kind, and only the Domain kind does anything, asking the domain to resolve the value.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

public class gsUnbound {	
	
	// Dominio
	private gsDataDomain domain;
	
	public gsDataDomain getDomain() {
		return domain;
	}

	public void setDomain(gsDataDomain domain) {
		this.domain = domain;
	}
	
	// Find Value
	private Object findValue;
	
	public Object getFindValue() {
		return findValue;
	}

	/**
	 * While findValue is null, any set, even null, triggers a lookup; afterwards only a value
	 * unequal by equals does, so setting the same value twice resolves once.
	 */
	public void setFindValue(Object findValue) {
		//Comprobamos si hay cambio
		if (this.findValue != null) {
			if (!this.findValue.equals(findValue)) {
				this.findValue = findValue;
				//Forzamos la actualización			
				FindValueNow();
			}
		} else {
			//Añadir
			this.findValue = findValue;
			FindValueNow();
		}			
		
	}
	
	// Kind
	private pEnum.gsUnboundKindEnum kind;	
	
	public pEnum.gsUnboundKindEnum getKind() {
		return kind;
	}

	public void setKind(pEnum.gsUnboundKindEnum kind) {
		this.kind = kind;
	}
	
	// Result value
	private Object resultValue;
	
	public Object getResultValue() {
		return resultValue;
	}
	
	public void setResultValue(Object resultValue) {
		this.resultValue = resultValue;
	}
	
	// Origen Field
	private String originField;
	
	public String getOriginField() {
		return originField;
	}

	public void setOriginField(String originField) {
		this.originField = originField;
	}

	protected void FindValueNow() {
		
		// Kind must be set before a lookup is triggered, since switching on a null enum throws
		// NullPointerException; other kinds leave resultValue unchanged.
		switch (getKind()) {
		case Domain:
			FindValueNowDomain();
			break;
		default:
			break;
		}
				
	}
	
	private void FindValueNowDomain() {
		// With no domain or no find value, the result is reset to null.
		if (getDomain()!=null) {
			if (getFindValue()!=null) {						
				setResultValue(getDomain().ResolveValue(this.findValue));
			} else {
				this.resultValue=null;
			}
		} else {
			setResultValue(null);
		}
	}
}
