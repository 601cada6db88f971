/*
 * Holds the editor definitions of one data view as gsEditor items in EditorCollection; the
 * EditorAdd overloads build them and EditorCollectionFindByName finds them again. Each overload
 * creates a new editor, copies its arguments onto it and appends it, so adding the same name twice
 * keeps both entries and a lookup returns the first. The overloads differ in whether they take a
 * height, an explicit read-only flag, and a bound gsField or an untyped data source.
 */
package com.zenvatix.siobase.data;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;

import java.util.ArrayList;

public class gsGenericDataView {

	private Object parent;
	public ArrayList<gsEditor> EditorCollection;

	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Compares names with equals and returns the first match in insertion order, or null when none
	 * matches.
	 */
	public gsEditor EditorCollectionFindByName(String theEditor) {

		gsEditor result = null;

		for (gsEditor editor : EditorCollection) {

			if(editor.getEditorName().equals(theEditor)) {

				result = editor;
				break;
			}

		}

		return result;
	}

	/**
	 * The collection is created here, so adds and lookups work straight after construction.
	 */
	public gsGenericDataView(Object theParent) {

		setParent(theParent);
		EditorCollection = new ArrayList<gsEditor>();

	}

	/**
	 * This overload is the only one without a height or a read-only argument, and the only one
	 * that marks the editor read-only when its parent is a Grid editor.
	 */
	public void EditorAdd(pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, String editorLabel, gsField editorField, String editorDomain, int Layer, Boolean isInsert) {

		gsEditor editorItem = new gsEditor();

		editorItem.setEditorKind(editorKind);
		editorItem.setEditorLabel(editorLabel);
		editorItem.setEditorWidth(editorWidth);
		editorItem.setEditorXPos(editorXPos);
		editorItem.setEditorYPos(editorYPos);
		editorItem.setEditorField(editorField);
		editorItem.setEditorName(editorName);
		editorItem.setEditorParent(editorParent);
		editorItem.setEditorDomain(editorDomain);
		editorItem.setLayer(Layer);
		editorItem.setNewRecord(isInsert);

		// A null parent skips the check, leaving the read-only flag at whatever a new gsEditor
		// starts with.
		if(editorParent!=null)
			if(editorParent.getEditorKind()== pEnum.EditorKindEnum.Grid)
				editorItem.setEditorReadOnly(true);

		EditorCollection.add(editorItem);

	}

	/**
	 * Same as the first overload plus a height, but here a child of a Grid is not made read-only.
	 */
	public void EditorAdd(pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, gsField editorField, String editorDomain, int Layer, Boolean isInsert) {

		gsEditor editorItem = new gsEditor();

		editorItem.setEditorKind(editorKind);
		editorItem.setEditorLabel(editorLabel);
		editorItem.setEditorWidth(editorWidth);
		editorItem.setEditorHeight(editorHeight);
		editorItem.setEditorXPos(editorXPos);
		editorItem.setEditorYPos(editorYPos);
		editorItem.setEditorField(editorField);
		editorItem.setEditorName(editorName);
		editorItem.setEditorParent(editorParent);
		editorItem.setEditorDomain(editorDomain);
		editorItem.setLayer(Layer);
		editorItem.setNewRecord(isInsert);

		EditorCollection.add(editorItem);
	}

	/**
	 * In this overload readOnly comes after editorDomain, while the data-source overload with
	 * readOnly takes it before editorDomain, so the argument order must match the signature being
	 * called.
	 */
	public void EditorAdd(pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, gsField editorField, String editorDomain, Boolean readOnly, int Layer, Boolean isInsert) {

		gsEditor editorItem = new gsEditor();

		editorItem.setEditorKind(editorKind);
		editorItem.setEditorLabel(editorLabel);
		editorItem.setEditorWidth(editorWidth);
		editorItem.setEditorHeight(editorHeight);
		editorItem.setEditorXPos(editorXPos);
		editorItem.setEditorYPos(editorYPos);
		editorItem.setEditorField(editorField);
		editorItem.setEditorName(editorName);
		editorItem.setEditorParent(editorParent);
		editorItem.setEditorDomain(editorDomain);
		editorItem.setEditorReadOnly(readOnly);
		editorItem.setLayer(Layer);
		editorItem.setNewRecord(isInsert);

		EditorCollection.add(editorItem);
	}

	/**
	 * Binds an untyped data source instead of a gsField; a gsField argument in this position
	 * selects the gsField overload instead, because that is the more specific match.
	 */
	public void EditorAdd(pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, Object dataSource, String editorDomain, int Layer, Boolean isInsert) {

		gsEditor editorItem = new gsEditor();

		editorItem.setEditorKind(editorKind);
		editorItem.setEditorLabel(editorLabel);
		editorItem.setEditorWidth(editorWidth);
		editorItem.setEditorHeight(editorHeight);
		editorItem.setEditorXPos(editorXPos);
		editorItem.setEditorYPos(editorYPos);
		editorItem.setDataSource(dataSource);
		editorItem.setEditorName(editorName);
		editorItem.setEditorParent(editorParent);
		editorItem.setEditorDomain(editorDomain);
		editorItem.setLayer(Layer);
		editorItem.setNewRecord(isInsert);

		EditorCollection.add(editorItem);
	}

	/**
	 * Read-only variant of the data-source overload; no editorField is set on the editor here.
	 */
	public void EditorAdd(pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, Object dataSource, Boolean readOnly, String editorDomain, int Layer, Boolean isInsert) {

		gsEditor editorItem = new gsEditor();

		editorItem.setEditorKind(editorKind);
		editorItem.setEditorLabel(editorLabel);
		editorItem.setEditorWidth(editorWidth);
		editorItem.setEditorHeight(editorHeight);
		editorItem.setEditorXPos(editorXPos);
		editorItem.setEditorYPos(editorYPos);
		editorItem.setDataSource(dataSource);
		editorItem.setEditorName(editorName);
		editorItem.setEditorParent(editorParent);
		editorItem.setEditorDomain(editorDomain);
		editorItem.setEditorReadOnly(readOnly);
		editorItem.setLayer(Layer);
		editorItem.setNewRecord(isInsert);

		EditorCollection.add(editorItem);
	}


}
