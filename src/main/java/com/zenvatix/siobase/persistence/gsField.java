/*
 * Holds one field's metadata (name, kind, size, flags, domain, default) and its current value, and
 * acts as an event source. Setting the value notifies every registered change listener, but only
 * when the value really differs. A single optional external provider can be asked for the field's
 * next value. Listeners and provider are called synchronously on the caller's thread, and change
 * listeners run in the order they were added.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;

public class gsField {

	// Origen del dato Datasource -->
	private Object dataSource;

	public Object getDataSource() {
		return (dataSource);
	}

	public void setDataSource(Object dataSource) {
		this.dataSource = dataSource;
	}

	// Dominio del dato si tiene
	private String fieldDomain;

	public String getFieldDomain() {
		return (fieldDomain);
	}

	public void setFieldDomain(String fieldDomain) {
		this.fieldDomain = fieldDomain;
	}

	// Tipo de campo
	private pEnum.FieldKindEnum fieldKind;

	public pEnum.FieldKindEnum getFieldKind() {
		return (fieldKind);
	}

	public void setFieldKind(pEnum.FieldKindEnum fieldKind) {
		this.fieldKind = fieldKind;
	}

	// Name
	private String fieldName;

	public String getFieldName() {
		return (fieldName);
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	// Read Only
	private Boolean fieldOnlyRead;

	/**
	 * Unlike fieldIsCode and isUnbound, this and fieldRequired start as null, so unboxing the
	 * result into a boolean before it is set throws NullPointerException.
	 */
	public Boolean getFieldOnlyRead() {
		return (fieldOnlyRead);
	}

	public void setFieldOnlyRead(Boolean fieldOnlyRead) {
		this.fieldOnlyRead = fieldOnlyRead;
	}

	// Requerido
	private Boolean fieldRequired;

	public Boolean getFieldRequired() {
		return (fieldRequired);
	}

	public void setFieldRequired(Boolean fieldRequired) {
		this.fieldRequired = fieldRequired;
	}

	// Es código
	private Boolean fieldIsCode = false;

	public Boolean getFieldIsCode() {
		return (fieldIsCode);
	}

	public void setFieldIsCode(Boolean fieldIsCode) {
		this.fieldIsCode = fieldIsCode;
	}

	// Tamaño
	private int fieldSize;

	public int getFieldSize() {
		return (fieldSize);
	}

	public void setFieldSize(int fieldSize) {
		this.fieldSize = fieldSize;
	}

	// Valor del campo
	private Object value;

	public Object getValue() {
		return (value);
	}

	/**
	 * Fires FieldValueChanged only on a real change judged by equals: with value "A", setting "A"
	 * does nothing and setting "B" stores it and fires; null to null fires nothing, while a
	 * non-null value set to null is stored and fires, since equals returns false for null.
	 */
	public void setValue(Object newvalue) {

		// Comprobamos si hay cambio
		if (value != null) {
			if (!value.equals(newvalue)) {
				value = newvalue;
				FieldValueChanged();
			}
		} else {
			// Añadir
			if (newvalue != null) {
				value = newvalue;
				FieldValueChanged();
			}
		}

	}

	// Valor por defecto
	private Object fieldDefaultValue;

	public Object getFieldDefaultValue() {
		return (fieldDefaultValue);
	}

	public void setFieldDefaultValue(Object fieldDefaultValue) {
		this.fieldDefaultValue = fieldDefaultValue;
	}

	// Es un unbound o no
	private Boolean isUnbound = false;

	public Boolean getIsUnbound() {
		return (isUnbound);
	}

	public void setIsUnbound(Boolean isUnbound) {
		this.isUnbound = isUnbound;
	}

	// Información para el unbound
	private gsUnbound unboundInfo;

	public gsUnbound getUnboundInfo() {
		return (unboundInfo);
	}

	public void setUnboundInfo(gsUnbound unboundInfo) {
		this.unboundInfo = unboundInfo;
	}

	// El objeto dominio
	private Object fieldDomainObject;

	public Object getFieldDomainObject() {
		return (fieldDomainObject);
	}

	public void setFieldDomainObject(Object fieldDomainObject) {
		this.fieldDomainObject = fieldDomainObject;
	}

	// Propiedad Next
	private String fieldDomainNext;

	public String getFieldDomainNext() {
		return (fieldDomainNext);
	}

	public void setFieldDomainNext(String fieldDomainNext) {
		this.fieldDomainNext = fieldDomainNext;
	}

	// Evento OnFieldValueChanged

	public ArrayList<OnFieldValueChangedListener> onFieldValueChangedListener = new ArrayList<OnFieldValueChangedListener>();

	public interface OnFieldValueChangedListener {
		void OnFieldValueChanged(gsField sender);
	}

	/**
	 * Returns the live list, so changes made through it affect later dispatches directly.
	 */
	public ArrayList<OnFieldValueChangedListener> getOnFieldValueChangedListener() {
		return onFieldValueChangedListener;
	}

	/**
	 * Replaces the whole list, so listeners added earlier are dropped; passing null makes later
	 * add and dispatch calls throw NullPointerException.
	 */
	public void setOnFieldValueChangedListener(
			ArrayList<OnFieldValueChangedListener> onFieldValueChangedListener) {
		this.onFieldValueChangedListener = onFieldValueChangedListener;
	}

	public void addOnFieldValueChangedListener(
			OnFieldValueChangedListener listener) {
		// Duplicates are allowed: a listener added twice is called twice per change, and remove
		// takes out only one occurrence.
		this.onFieldValueChangedListener.add(listener);
	}

	public void removeOnFieldValueChangedListener(OnFieldValueChangedListener listener) {
		this.onFieldValueChangedListener.remove(listener);
	}

	/**
	 * Public, so callers can force a notification without a value change. A listener must not add
	 * or remove listeners while it runs, because the ArrayList iterator then throws
	 * ConcurrentModificationException.
	 */
	public void FieldValueChanged() {
		for (OnFieldValueChangedListener AL : onFieldValueChangedListener) {
			AL.OnFieldValueChanged(this);
		}

	}
	
	// Evento OnFieldNextValueExternalListener
	
	public interface OnFieldNextValueExternalListener {
		String OnNextValue(gsField sender);
	}
	
	public OnFieldNextValueExternalListener onFieldNextValueExternalListener = null;
	
	public void setOnFieldNextValueExternalListener(OnFieldNextValueExternalListener listener) {
		this.onFieldNextValueExternalListener = listener;
	}
	
	public void removeOnFieldNextValueExternalListener(OnFieldNextValueExternalListener listener) {
		// Clears only when the same instance is passed, so removing a stale provider leaves a
		// newer one in place.
		if (this.onFieldNextValueExternalListener == listener) this.onFieldNextValueExternalListener = null;
	}
	
	public String FielNextValueExternalLaunch() {
		// Returns an empty string when no provider is set; isNextValueExternalListener tells that
		// apart from a provider that itself returns "".
		return (this.onFieldNextValueExternalListener!=null) ? this.onFieldNextValueExternalListener.OnNextValue(this) : "";
	}
	
	public boolean isNextValueExternalListener() {
		return (this.onFieldNextValueExternalListener!=null);
	}
}
