/*
 * Shows a spinner whose choices come from one of four sources: a static lookup list of the
 * editor's data domain, a database lookup cursor of that domain, the cursor in DataSourceList, or
 * a list of ComboBoxData. CreateVisualComponent builds the Spinner, creates exactly one adapter
 * for the first source that applies, and installs a selection listener that stores the chosen key
 * in KEY and reports it through ControlChangeValue. SetValue goes the other way, scanning the
 * active adapter for an item with the given key and selecting it. REQUIRED is settled during
 * CreateVisualComponent and makes the static and database adapters add a blank row at position 0.
 * DataSourceList, ForceNotRequired, isSorted and sortEditor are read while CreateVisualComponent
 * runs, so they have to be set before it is called.
 */
package com.zenvatix.siobase.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases.ComboBoxData;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum.DataDomainKind;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainLookUpValue;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The four adapter fields double as the record of which source is active: SetValue and RefreshData
 * test which one is non-null.
 */
public class gsEditComboBox extends gsEditBaseControl {

	/**
	 * Callback that ForceDomainRefresh invokes with this combo, so a container can reload the
	 * domain's lookup data before RefreshData builds a new database adapter over it.
	 */
	public interface OnDataDomainRefreshListener {
		public void onRefresh(gsEditComboBox combo);
	}

	/**
	 * Holds the last key chosen by a listener or passed to SetValue. GetValue falls back to it
	 * whenever the selected item cannot be read as a ComboBoxData.
	 */
	private String KEY = null;
	/**
	 * Used when there is no editor, or the editor has no data domain. Besides feeding
	 * DatabaseDirectAdapter, it is moved to the chosen row on every selection, so other code
	 * reading this cursor sees the selected record.
	 */
	public pCursor DataSourceList = null;
	/**
	 * Column name whose text is displayed for each DataSourceList row; sorted mode also orders
	 * rows by it.
	 */
	public String DataSourceListPath;
	/**
	 * Column name whose value is returned as the item key for DataSourceList rows.
	 */
	public String DataSourceListKey;

	/**
	 * List shown by GenericAdapter; while null, the adapter reports zero items.
	 */
	private ArrayList<ComboBoxData> Data = null;

	/**
	 * Only one of these four is created by CreateVisualComponent.
	 */
	private DatabaseAdapter dbadapter;
	private StaticAdapter adapter;
	private GenericAdapter genadapter;
	private DatabaseDirectAdapter directadapter;

	/**
	 * When true, item texts from GenericAdapter and DatabaseDirectAdapter pass through
	 * cComponentsCommon.getMasterLanguageString before display and before sorting.
	 */
	public boolean MustTranslate = false;

	/**
	 * Forces REQUIRED to false, but only in the branch of CreateVisualComponent where an editor
	 * exists.
	 */
	public boolean ForceNotRequired = false;

	/**
	 * Starts true and can only be turned off in CreateVisualComponent. StaticAdapter sizes its
	 * arrays from the value it has at construction, while its getCount and getItem read the field
	 * on every call.
	 */
	private boolean REQUIRED = true;
	/**
	 * Switches GenericAdapter to colour swatches: each item's getItemObject is used as an Integer
	 * background colour and its text is not shown.
	 */
	public boolean isColors = false;
	/**
	 * In GenericAdapter's collapsed view this also switches to an AutoResizeTextView limited to
	 * one line.
	 */
	public boolean AutoResize = false; // The text will fit the TextField
	/**
	 * Null until CreateVisualComponent runs; the methods that touch it check for null, except
	 * ReAttach, GetValue's guarded cast and RefreshData.
	 */
	private Spinner component;

	/**
	 * Sorting in DatabaseDirectAdapter happens only when this is true and sortEditor is also
	 * non-null; the code only tests sortEditor for null.
	 */
	public boolean isSorted = false;
	public gsEditor sortEditor = null;

	public gsEditComboBox(Context context) {
		super(context);
	}

	/**
	 * Before CreateVisualComponent, the list is only stored and the GenericAdapter built later
	 * picks it up. Afterwards it is pushed into the live adapter and the selection is reset to 0,
	 * which can fire the selection listener. When another adapter is active, the list is stored
	 * but not shown.
	 */
	public void setComboBoxData(final ArrayList<ComboBoxData> data) {
		Data = data;
		if (genadapter != null) {
			genadapter.setData(Data);
			genadapter.notifyDataSetChanged();
			if (component != null) {
				component.setSelection(0);
			}
		}
	}

	/**
	 * If the spinner already exists, both left and down focus targets are applied at once;
	 * otherwise CreateVisualComponent later applies NEXTEDITOR as the down target only.
	 */
	@Override
	public void SetNextEditor(int valor) {
		NEXTEDITOR = valor;
		if (component != null) {
			component.setNextFocusLeftId(NEXTEDITOR);
			component.setNextFocusDownId(NEXTEDITOR);
		}
	}

	/**
	 * The order of steps matters. super.CreateVisualComponent runs before innerLayout is used, the
	 * adapter is chosen after REQUIRED is settled because the static and database adapters read
	 * it, and the stored value is applied only once an adapter exists for SetValue to scan.
	 */
	@SuppressLint("NewApi")
	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();


		// On HONEYCOMB and later, the four-argument constructor passes mode 0, which is
		// Spinner.MODE_DIALOG, so the choices open in a dialog. Older devices get the one-argument
		// constructor and its default mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			component = new Spinner(this.theContext, null, android.R.attr.spinnerStyle, 0) {
				@Override
				public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
					// OR-ing IME_ACTION_NEXT into imeOptions asks the soft keyboard to offer a
					// Next action while keeping any flags already set.
					outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
					InputConnection ic = super.onCreateInputConnection(outAttrs);
					return ic;
				}
			};
		} else {
			component = new Spinner(this.theContext) {
				@Override
				public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
					outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
					InputConnection ic = super.onCreateInputConnection(outAttrs);
					return ic;
				}
			};
		}

		// Zero means no target was set, so the spinner's default focus order is left alone.
		if (this.NEXTEDITOR != 0) {
			component.setNextFocusDownId(this.NEXTEDITOR);
		}
		if (this.IDENTIFIER != 0) {
			component.setId(this.IDENTIFIER);
		}

		// The spinner fills innerLayout in both directions.
		ViewGroup.LayoutParams linlaHeaderParam = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		component.setLayoutParams(linlaHeaderParam);
		this.innerLayout.addView(component);

		// The field's own required flag is used when the editor has a field, otherwise the
		// editor's mandatory flag; ForceNotRequired is applied afterwards and overrides both.
		if (this.getEditor() != null) {
			if (this.getEditor().getEditorField() != null) {
				if (!this.getEditor().getEditorField().getFieldRequired()) {
					REQUIRED = false;
				}
			} else {
				if (!this.getEditor().getValueMandatory()) {
					REQUIRED = false;
				}
			}

			if (ForceNotRequired) {
				REQUIRED = false;
			}

			// LookupStatic selects StaticAdapter and LookupData selects DatabaseAdapter. A domain
			// of any other kind leaves the spinner without an adapter or listener.
			gsDataDomain dom;
			dom = (gsDataDomain) this.getEditor().getEditorDomainObject();

			if (dom != null) {

				if (dom.getDomain_Kind() == DataDomainKind.LookupStatic) {
					adapter = new StaticAdapter(this.theContext, dom);
					component.setAdapter(adapter);
					component.setOnItemSelectedListener(new OnItemSelectedListener() {
						// StaticAdapter returns a gsDataDomainLookUpValue for real rows and the
						// String "" for the blank row, so both types are checked. Choosing the
						// blank row therefore reports the key "".
						public void onItemSelected(AdapterView<?> adapterThis, View v, int position, long id) {
							String Code = "";
							if (adapterThis.getItemAtPosition(position) instanceof gsDataDomainLookUpValue) {
								Code = ((gsDataDomainLookUpValue) adapterThis.getItemAtPosition(position)).getKey();
							}
							if (adapterThis.getItemAtPosition(position) instanceof String) {
								Code = ((String) adapterThis.getItemAtPosition(position));
							}

							KEY = Code;
							ControlChangeValue(KEY);
						}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}

				if (dom.getDomain_Kind() == DataDomainKind.LookupData) {
					dbadapter = new DatabaseAdapter(this.theContext, dom);
					component.setAdapter(dbadapter);
					component.setOnItemSelectedListener(new OnItemSelectedListener() {
						// DatabaseAdapter.getItem returns the key column as a String, or "" for
						// the blank row, so the cast holds for every position.
						public void onItemSelected(AdapterView<?> adapterThis, View v, int position, long id) {
							String code = ((String) adapterThis.getItemAtPosition(position));
							component.setSelection(position);
							KEY = code;
							ControlChangeValue(KEY);
						}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}
			} else {
				// With an editor but no domain, the direct cursor is preferred and the
				// ComboBoxData list is the fallback.
				if (DataSourceList != null) {
					directadapter = new DatabaseDirectAdapter(this.theContext, DataSourceList);
					component.setAdapter(directadapter);
					component.setOnItemSelectedListener(new OnItemSelectedListener() {
						// The key string is reported first. The cursor is then moved to the real
						// row, not the spinner position: in sorted mode with rows shown as [Apple,
						// Fig, Pear] from cursor rows [1, 2, 0], position 2 maps to row 0. Any
						// exception from the move is swallowed.
						public void onItemSelected(AdapterView<?> adapterThis, View v, int position, long id) {
							String Code = ((String) adapterThis.getItemAtPosition(position));

							KEY = Code;
							ControlChangeValue(((String) adapterThis.getItemAtPosition(position)));
							try {
								if (directadapter != null) {
									DataSourceList.moveToPosition(directadapter.getNormalizedPosition(position));
								} else {
									DataSourceList.moveToPosition(position);
								}
							} catch (Exception e) {
								;
							}
						}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				} else {
					// This listener passes the whole ComboBoxData object to ControlChangeValue,
					// while the other listeners pass only a key string.
					genadapter = new GenericAdapter(this.theContext, Data);
					component.setAdapter(genadapter);
					component.setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> adapterThis, View v, int position, long id) {
							String Code = ((ComboBoxData) adapterThis.getItemAtPosition(position)).getItemCodigo();

							KEY = Code;
							ControlChangeValue(((ComboBoxData) adapterThis.getItemAtPosition(position)));
						}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}
			}
		} else {
			// Without an editor, REQUIRED keeps its default of true, no domain is consulted, and
			// only the direct cursor or the ComboBoxData list can be used.
			if (DataSourceList != null) {
				directadapter = new DatabaseDirectAdapter(this.theContext, DataSourceList);
				component.setAdapter(directadapter);
				component.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterThis, View v, int position, long id) {
						String Code = ((String) adapterThis.getItemAtPosition(position));

						KEY = Code;
						ControlChangeValue(((String) adapterThis.getItemAtPosition(position)));
						try {
							// Without an editor, the spinner position is also mapped through
							// getNormalizedPosition before it reaches the cursor.
							DataSourceList.moveToPosition(directadapter.getNormalizedPosition(position));
						} catch (Exception e) {
							;
						}

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			} else {
				// Same generic list path as above: KEY gets the item code, and the change
				// notification receives the ComboBoxData itself.
				genadapter = new GenericAdapter(this.theContext, Data);
				component.setAdapter(genadapter);
				component.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterThis, View v, int position, long id) {
						String Code = ((ComboBoxData) adapterThis.getItemAtPosition(position)).getItemCodigo();

						KEY = Code;
						ControlChangeValue(((ComboBoxData) adapterThis.getItemAtPosition(position)));
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
		}

		// The stored value is loaded only for an existing record with an editor field, and only
		// when the data cursor sits on a row of a non-empty result. The column is found by the
		// field's name. Any failure, such as a missing column, is logged with the editor's name
		// and the spinner keeps its default selection.
		if (this.getDataCursor() != null) {
			if (this.getEditor() != null && !this.getEditor().getNewRecord()) {
				if (this.getEditor().getEditorField() != null && (this.getDataCursor().getCursor().getPosition() >= 0) && (this.getDataCursor().getCursor().getCount() > 0)) {
					try {
						this.SetValue(this.getDataCursor().getCursor().getString(this.getDataCursor().getCursor().getColumnIndex(this.getEditor().getEditorField().getFieldName())));
					} catch (Exception e) {
						Log.e("ERROR COMBOBOX", this.getEditor().getEditorName());
					}
				}
			}
		}

		InitializeEnabledStatus();
	}

	/**
	 * The argument is cast to String, so any other type throws ClassCastException. KEY is stored
	 * even when nothing matches. Every matching item calls setSelection, so with duplicate keys
	 * the last match wins. When no item matches, the current selection stays as it was. Called
	 * before CreateVisualComponent, every adapter is null and only KEY is recorded.
	 */
	@Override
	public void SetValue(Object Valor) {
		String CAD = (String) Valor;
		KEY = CAD;
		if (this.getEditor() != null) {
			if ((gsDataDomain) this.getEditor().getEditorDomainObject() != null) {
				// For StaticDomains
				if (((gsDataDomain) this.getEditor().getEditorDomainObject()).getDomain_Kind() == DataDomainKind.LookupStatic && adapter != null) {
					for (int i = 0; i < adapter.getCount(); i++) {
						if (adapter.getItem(i) instanceof gsDataDomainLookUpValue) {
							if (((gsDataDomainLookUpValue) adapter.getItem(i)).getKey().equals(CAD)) {
								component.setSelection(i);
							}

						}
						if (adapter.getItem(i) instanceof String) {
							if (((String) adapter.getItem(i)).equals(CAD)) {
								component.setSelection(i);
							}

						}

					}
				}
				// For DynamicDomains
				if (((gsDataDomain) this.getEditor().getEditorDomainObject()).getDomain_Kind() == DataDomainKind.LookupData && dbadapter != null) {
					// Each dbadapter.getItem call moves the domain's shared lookup cursor, so
					// after this scan the cursor sits on the last row examined.
					for (int i = 0; i < dbadapter.getCount(); i++) {
						if (pBasics.isEquals((String) dbadapter.getItem(i), CAD)) {
							component.setSelection(i);
						}
					}
				}
			} else {
				if (DataSourceList != null) {
					if (directadapter != null) {
						// directadapter.getItem moves DataSourceList itself, so after the scan the
						// cursor is on the last row checked rather than on the selected one.
						for (int i = 0; i < directadapter.getCount(); i++) {
							if (pBasics.isEquals(((String) directadapter.getItem(i)), CAD)) {
								component.setSelection(i);
							}
						}
					}
				} else {

					if (genadapter != null) {
						for (int i = 0; i < genadapter.getCount(); i++) {
							// Items are compared by getItemCodigo, the same code the generic
							// listener stores in KEY.
							if (pBasics.isEquals(((ComboBoxData) genadapter.getItem(i)).getItemCodigo(), CAD)) {
								component.setSelection(i);
							}
						}
					}
				}
			}

		} else {

			// The no-editor path repeats the same scans as the branch above for a missing domain.
			if (DataSourceList != null) {
				if (directadapter != null) {
					for (int i = 0; i < directadapter.getCount(); i++) {
						if (pBasics.isEquals(((String) directadapter.getItem(i)), CAD)) {
							component.setSelection(i);
						}
					}
				}
			} else {

				if (genadapter != null) {
					for (int i = 0; i < genadapter.getCount(); i++) {
						if (pBasics.isEquals(((ComboBoxData) genadapter.getItem(i)).getItemCodigo(), CAD)) {
							component.setSelection(i);
						}
					}
				}
			}
		}

	}

	/**
	 * The new listener casts every item to ComboBoxData, so it only fits while GenericAdapter is
	 * active; with any other adapter the first selection throws ClassCastException. Unlike the
	 * original generic listener, it passes the key string to ControlChangeValue.
	 */
	public void ReAttach() {
		component.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterThis, View v, int position, long id) {
				String Code = ((ComboBoxData) adapterThis.getItemAtPosition(position)).getItemCodigo();

				KEY = Code;
				ControlChangeValue(KEY);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Only GenericAdapter items are ComboBoxData. For the other adapters the cast throws and KEY
	 * is returned instead. With nothing selected, the position is -1, getItemAtPosition yields
	 * null, and the resulting NullPointerException also falls back to KEY.
	 */
	@Override
	public Object GetValue() {
		String R = "";
		try {
			ComboBoxData CBX = (ComboBoxData) component.getItemAtPosition(component.getSelectedItemPosition());
			R = CBX.getItemCodigo();
		} catch (Exception e) {
			R = KEY;
		}

		return R;
	}

	/**
	 * The spinner is enabled or disabled together with the base control, once it exists.
	 */
	@Override
	protected void _EnableDisable(Boolean isenabled) {
		super._EnableDisable(isenabled);

		if (component != null) {
			component.setEnabled(isenabled);
		}
	}

	/**
	 * Shows the ComboBoxData list: getItemText gives the label and getItemCodigo gives the key
	 * used by the listeners and SetValue. DATA is the same list reference as the outer Data until
	 * setData swaps it.
	 */
	public class GenericAdapter extends BaseAdapter implements SpinnerAdapter {
		private Context mContext;
		private ArrayList<ComboBoxData> DATA = null;
		gsDataDomain dDom;

		public GenericAdapter(Context localContext, ArrayList<ComboBoxData> data) {
			mContext = localContext;
			DATA = data;
		}

		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged, as setComboBoxData
		 * does.
		 */
		public void setData(ArrayList<ComboBoxData> data) {
			DATA = data;
		}

		public int getCount() {
			if (DATA != null) {
				return DATA.size();
			}
			return 0;
		}

		/**
		 * Returns null while DATA is null; a position outside the list throws from ArrayList.get.
		 */
		public Object getItem(int position) {
			if (DATA != null) {
				return DATA.get(position);
			}
			return null;

		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds the collapsed view, a LinearLayout holding a LinearLayout holding the text view.
		 * A recycled view is reused by finding its text view by id, except in AutoResize mode,
		 * where a new tree is built on every call. In colour mode the background colour carries
		 * the meaning and the text is blank.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tl;

			LinearLayout lL;
			LinearLayout lTexto;

			LinearLayout LINLA = (LinearLayout) convertView;

			if (!isColors) {
				if (LINLA == null) {
					if (!AutoResize) {
						tl = new TextView(mContext);
						// This id is how a recycled view's text is found again below.
						tl.setId(0x01);

						if (!MustTranslate) {
							tl.setText(DATA.get(position).getItemText());
						} else {
							tl.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));
						}

						LayoutParams linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						tl.setLayoutParams(linlaHeaderParam);
						tl.setGravity(Gravity.CENTER_VERTICAL);
						tl.setTextColor(Color.BLACK);
						tl.setPadding(0, 0, 0, 0);
						if (getEditor() != null) {
							// Only the BIG_BOLD web class switches to the bold typeface; the size
							// is 17 in every case.
							if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
								tl.setTypeface(psCommon.tf_Bold);
								tl.setTextSize(17.0F);
							} else {
								tl.setTypeface(psCommon.tf_Normal);
								tl.setTextSize(17.0F);
							}
						} else {
							tl.setTypeface(psCommon.tf_Normal);
							tl.setTextSize(17.0F);
						}

						if (!pBasics.isPlus8Inch()) {

						}

						lTexto = new LinearLayout(mContext);
						linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						lTexto.setLayoutParams(linlaHeaderParam);
						lTexto.setOrientation(LinearLayout.VERTICAL);
						lTexto.setPadding(4, 0, 0, 0);
						lTexto.addView(tl);

						lL = new LinearLayout(mContext);
						linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						lL.setLayoutParams(linlaHeaderParam);
						lL.setPadding(0, 0, 0, 0);
						lL.addView(lTexto);
					} else {
						AutoResizeTextView tl2;
						tl2 = new AutoResizeTextView(mContext);
						tl2.setId(0x01);

						if (!MustTranslate) {
							tl2.setText(DATA.get(position).getItemText());
						} else {
							tl2.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));
						}

						LayoutParams linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						tl2.setLayoutParams(linlaHeaderParam);
						tl2.setGravity(Gravity.CENTER_VERTICAL);
						tl2.setTextColor(Color.BLACK);
						tl2.setPadding(0, 0, 0, 0);
						tl2.setMaxLines(1);
						if (getEditor() != null) {
							if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
								tl2.setTypeface(psCommon.tf_Bold);
								tl2.setTextSize(17.0F);
							} else {
								tl2.setTypeface(psCommon.tf_Normal);
								tl2.setTextSize(17.0F);
							}
						} else {
							tl2.setTypeface(psCommon.tf_Normal);
							tl2.setTextSize(17.0F);
						}

						if (!pBasics.isPlus8Inch()) {

						}


						lTexto = new LinearLayout(mContext);
						linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						lTexto.setLayoutParams(linlaHeaderParam);
						lTexto.setOrientation(LinearLayout.VERTICAL);
						lTexto.setPadding(4, 0, 0, 0);
						lTexto.addView(tl2);

						lL = new LinearLayout(mContext);
						linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						lL.setLayoutParams(linlaHeaderParam);
						lL.setPadding(0, 0, 0, 0);
						lL.addView(lTexto);
					}
				} else {
					if (!AutoResize) {
						// Assumes the recycled view was built in non-AutoResize text mode;
						// changing isColors or AutoResize after views exist would hand back a
						// layout of another shape.
						tl = (TextView) LINLA.findViewById(0x01);

						if (!MustTranslate) {
							tl.setText(DATA.get(position).getItemText());
						} else {
							tl.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));
						}

						lL = LINLA;
					} else {
						AutoResizeTextView tl2;
						tl2 = new AutoResizeTextView(mContext);
						tl2.setId(0x01);

						if (!MustTranslate) {
							tl2.setText(DATA.get(position).getItemText());
						} else {
							tl2.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));
						}

						LayoutParams linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						tl2.setLayoutParams(linlaHeaderParam);
						tl2.setGravity(Gravity.CENTER_VERTICAL);
						tl2.setTextColor(Color.BLACK);
						tl2.setPadding(0, 0, 0, 0);
						tl2.setMaxLines(1);
						if (getEditor() != null) {
							if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
								tl2.setTypeface(psCommon.tf_Bold);
								tl2.setTextSize(17.0F);
							} else {
								tl2.setTypeface(psCommon.tf_Normal);
								tl2.setTextSize(17.0F);
							}
						} else {
							tl2.setTypeface(psCommon.tf_Normal);
							tl2.setTextSize(17.0F);
						}

						if (!pBasics.isPlus8Inch()) {

						}


						lTexto = new LinearLayout(mContext);
						linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						lTexto.setLayoutParams(linlaHeaderParam);
						lTexto.setOrientation(LinearLayout.VERTICAL);
						lTexto.setPadding(4, 0, 0, 0);
						lTexto.addView(tl2);

						lL = new LinearLayout(mContext);
						linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						lL.setLayoutParams(linlaHeaderParam);
						lL.setPadding(0, 0, 0, 0);
						lL.addView(lTexto);
					}
				}

			} else {
				if (LINLA == null) {
					tl = new TextView(mContext);
					tl.setId(0x01);

					// The swatch has no label; the spaces give the TextView content to measure, so
					// the coloured row has a visible size.
					tl.setText("     ");

					LayoutParams linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					tl.setLayoutParams(linlaHeaderParam);
					tl.setGravity(Gravity.CENTER_VERTICAL);
					tl.setTextColor(Color.BLACK);
					tl.setPadding(0, 0, 0, 0);
					if (getEditor() != null) {
						if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
							tl.setTypeface(psCommon.tf_Bold);
							tl.setTextSize(17.0F);
						} else {
							tl.setTypeface(psCommon.tf_Normal);
							tl.setTextSize(17.0F);
						}
					} else {
						tl.setTypeface(psCommon.tf_Normal);
						tl.setTextSize(17.0F);
					}
					lTexto = new LinearLayout(mContext);
					linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lTexto.setLayoutParams(linlaHeaderParam);
					lTexto.setOrientation(LinearLayout.VERTICAL);
					lTexto.setPadding(0, 0, 0, 0);
					lTexto.addView(tl);

					lL = new LinearLayout(mContext);
					linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lL.setLayoutParams(linlaHeaderParam);
					lL.setPadding(0, 0, 0, 0);
					lL.addView(lTexto);

					// getItemObject must hold an Integer colour value; any other type throws
					// ClassCastException here.
					lL.setBackgroundColor(((Integer) DATA.get(position).getItemObject()));
					// Id 0x02 is set on the outer layout, which becomes the returned root view.
					lL.setId(0x02);
				} else {

					// findViewById also matches the view it is called on, so this returns the
					// recycled root itself, whose background is then recoloured.
					lL = (LinearLayout) LINLA.findViewById(0x02);
					lL.setBackgroundColor(((Integer) DATA.get(position).getItemObject()));
					lL = LINLA;

				}
			}
			return lL;
		}

		/**
		 * Builds the rows of the open choice list: wrapped size, bold 17 text in dark blue, with
		 * extra padding. Recycling works like getView, with no AutoResize variant.
		 */
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView tl;

			LinearLayout lL;
			LinearLayout lTexto;

			LinearLayout LINLA = (LinearLayout) convertView;

			if (!isColors) {
				if (LINLA == null) {
					tl = new TextView(mContext);
					tl.setId(0x01);

					if (!MustTranslate) {
						tl.setText(DATA.get(position).getItemText());
					} else {
						tl.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));
					}

					LayoutParams linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tl.setLayoutParams(linlaHeaderParam);

					tl.setPadding(0, 10, 0, 10);
					tl.setTypeface(psCommon.tf_Bold);
					tl.setTextSize(17.0F);
					tl.setTextColor(Color.parseColor("#000080"));
					lTexto = new LinearLayout(mContext);
					lTexto.setOrientation(LinearLayout.VERTICAL);
					lTexto.setPadding(10, 0, 0, 0);
					lTexto.addView(tl);

					lL = new LinearLayout(mContext);
					lL.setPadding(0, 13, 0, 13);
					lL.addView(lTexto);
				} else {
					tl = (TextView) LINLA.findViewById(0x01);

					if (!MustTranslate) {
						tl.setText(DATA.get(position).getItemText());
					} else {
						tl.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));
					}

					lL = LINLA;
				}
			} else {
				if (LINLA == null) {
					tl = new TextView(mContext);
					tl.setId(0x01);

					tl.setText("     ");

					LayoutParams linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tl.setLayoutParams(linlaHeaderParam);

					tl.setPadding(0, 10, 0, 10);
					tl.setTypeface(psCommon.tf_Bold);
					tl.setTextSize(17.0F);
					tl.setTextColor(Color.parseColor("#000080"));
					lTexto = new LinearLayout(mContext);
					linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lTexto.setLayoutParams(linlaHeaderParam);

					lTexto.setOrientation(LinearLayout.VERTICAL);
					lTexto.setPadding(0, 13, 0, 13);
					// In the drop-down, the colour and id 0x02 go on the inner layout, not the
					// root, so the recycled lookup below finds that inner layout.
					lTexto.setBackgroundColor(((Integer) DATA.get(position).getItemObject()));
					lTexto.setId(0x02);
					lTexto.addView(tl);

					lL = new LinearLayout(mContext);
					lL.setPadding(0, 3, 0, 3);
					lL.addView(lTexto);
				} else {
					// Recolours the inner layout, then returns the recycled root.
					lL = (LinearLayout) LINLA.findViewById(0x02);
					lL.setBackgroundColor(((Integer) DATA.get(position).getItemObject()));
					lL = LINLA;
				}
			}

			return lL;
		}
	}

	/**
	 * Shows rows of the domain's lookup cursor, using getLookupSourceKey as the key column and
	 * getLookupSourceDisplay as the text column. When REQUIRED is false, position 0 is a blank row
	 * and position p shows cursor row p-1: with 3 rows the count is 4, and position 2 reads row 1.
	 * Every call moves the shared cursor.
	 */
	public class DatabaseAdapter extends BaseAdapter implements SpinnerAdapter {
		private Context mContext;
		pCursor iCursor;
		gsDataDomain dDom;

		public DatabaseAdapter(Context localContext, gsDataDomain dom) {
			mContext = localContext;
			dDom = dom;
			// The cursor is taken once; RefreshData builds a new adapter to pick up a replaced
			// source list.
			iCursor = (pCursor) dom.getDomain_Lookup().getLookupSourceList();
		}

		/**
		 * Only delegates to the domain's own refresh when a domain is present.
		 */
		public void RefreshData() {
			if (dDom != null) {
				dDom.RefreshData();
			}
		}

		/**
		 * Starts at 1 so that a non-required list whose cursor is missing, or whose count throws,
		 * still shows its blank row. A required list with no cursor reports 0.
		 */
		public int getCount() {
			int returned = 1;
			if (REQUIRED) {
				returned = iCursor != null ? iCursor.getCursor().getCount() : 0;
			} else {

				try {
					if (iCursor != null && iCursor.getCursor() != null) {
						returned = iCursor.getCursor().getCount() + 1;
					}
				} catch (Exception e) {
				}
			}
			return returned;
		}

		/**
		 * Returns the key string of the mapped row, "" for the blank row, or null when there is no
		 * cursor.
		 */
		public Object getItem(int position) {
			String returned = null;
			if (REQUIRED) {
				if (iCursor != null) {
					iCursor.getCursor().moveToPosition(position);
					returned = iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceKey()));
				}
			} else {
				if (iCursor != null) {
					if (position >= 1) {
						iCursor.getCursor().moveToPosition(position - 1);
						returned = iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceKey()));
					} else {
						returned = "";
					}
				}
			}
			return returned;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The cursor is positioned first because the text below is read from whatever row is
		 * current. For the blank row the cursor is not moved and the text is cleared.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (REQUIRED) {
				if (iCursor != null) {
					iCursor.getCursor().moveToPosition(position);
				}
			} else {
				// Is not required, make a placeholder in position 0
				if (position > 0) {
					if (iCursor != null) {
						iCursor.getCursor().moveToPosition(position - 1);
					}
				}
			}
			TextView tl;

			LayoutParams linlaHeaderParam2;

			TextView LINLA = (TextView) convertView;

			if (LINLA == null) {
				tl = new TextView(mContext);
				tl.setId(0x01);

				linlaHeaderParam2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				tl.setLayoutParams(linlaHeaderParam2);
				tl.setGravity(Gravity.CENTER_VERTICAL);
				tl.setTextColor(Color.BLACK);
				tl.setPadding(0, 0, 0, 0);
				if (getEditor() != null) {
					if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
						tl.setTypeface(psCommon.tf_Bold);
						tl.setTextSize(17.0F);
					} else {
						tl.setTypeface(psCommon.tf_Normal);
						tl.setTextSize(17.0F);
					}
				} else {
					tl.setTypeface(psCommon.tf_Normal);
					tl.setTextSize(17.0F);
				}

				if (!pBasics.isPlus8Inch()) {

				}
				if (!REQUIRED && position == 0) {
					tl.setText("");
				} else {
					// Translation applies only when the editor's domain is LookupData with lookup
					// kind BBDD and that domain's getMustBeTranstated is true; otherwise the raw
					// display column is shown.
					boolean MTR = false;
					if (getEditor() != null) {
						// Data Domains
						if ((gsDataDomain) getEditor().getEditorDomainObject() != null) {
							if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Kind() == DataDomainKind.LookupData) {
								if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() != null) {
									if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == gsDataDomainLookUpKindEnum.BBDD) {
										MTR = ((gsDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated();
									}
								}
							}
						}

					}
					if (!MTR) {
						tl.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay())));
					} else {
						tl.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay()))));
					}
				}

				LINLA = tl;

			} else {
				tl = LINLA;

				if (!REQUIRED && position == 0) {
					tl.setText("");
				} else {
					boolean MTR = false;
					if (getEditor() != null) {
						// Data Domains
						if ((gsDataDomain) getEditor().getEditorDomainObject() != null) {
							if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Kind() == DataDomainKind.LookupData) {
								if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() != null) {
									if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == gsDataDomainLookUpKindEnum.BBDD) {
										MTR = ((gsDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated();
									}
								}
							}
						}

					}
					if (!MTR) {
						tl.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay())));
					} else {
						tl.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay()))));
					}
				}

			}
			return LINLA;
		}

		/**
		 * Same row mapping and translation rule as getView, with drop-down styling: full width,
		 * wrapped height, bold dark blue text and padding.
		 */
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (REQUIRED) {
				if (iCursor != null) {
					iCursor.getCursor().moveToPosition(position);
				}
			} else {
				// Is not required, make a placeholder in position 0
				if (position > 0) {
					if (iCursor != null) {
						iCursor.getCursor().moveToPosition(position - 1);
					}
				}
			}
			TextView tl;
			TextView LINLA = (TextView) convertView;

			if (LINLA == null) {

				tl = new TextView(mContext);
				tl.setId(0x01);

				ViewGroup.LayoutParams linlaHeaderParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				tl.setLayoutParams(linlaHeaderParam);

				tl.setPadding(10, 20, 10, 20);
				tl.setTextSize(17.0F);
				tl.setTypeface(psCommon.tf_Bold);
				tl.setTextColor(Color.parseColor("#000080"));

				if (!REQUIRED && position == 0) {
					tl.setText("");
				} else {

					boolean MTR = false;
					if (getEditor() != null) {
						// Data Domains
						if ((gsDataDomain) getEditor().getEditorDomainObject() != null) {
							if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Kind() == DataDomainKind.LookupData) {
								if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() != null) {
									if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == gsDataDomainLookUpKindEnum.BBDD) {
										MTR = ((gsDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated();
									}
								}
							}
						}

					}
					if (!MTR) {
						tl.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay())));
					} else {
						tl.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay()))));
					}
				}
				LINLA = tl;

			} else {

				tl = LINLA;

				if (!REQUIRED && position == 0) {
					tl.setText("");
				} else {

					boolean MTR = false;
					if (getEditor() != null) {
						// Data Domains
						if ((gsDataDomain) getEditor().getEditorDomainObject() != null) {
							if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Kind() == DataDomainKind.LookupData) {
								if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() != null) {
									if (((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == gsDataDomainLookUpKindEnum.BBDD) {
										MTR = ((gsDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated();
									}
								}
							}
						}

					}
					if (!MTR) {
						tl.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay())));
					} else {
						tl.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay()))));
					}
				}

			}
			return LINLA;
		}
	}

	/**
	 * Copies keys and display values into arrays when constructed, and prepends a blank entry when
	 * REQUIRED is false. Views read the arrays, while getCount and getItem read the live lookup
	 * list. Example: values [A, B] not required give tmpValues ["", A, B], a count of 3, and
	 * getItem(1) returns A's lookup value.
	 */
	public class StaticAdapter extends BaseAdapter implements SpinnerAdapter {
		private Context mContext;
		private String[] tmpValues;
		private String[] tmpKeys;

		gsDataDomain dDom;

		public StaticAdapter(Context localContext, gsDataDomain dom) {
			mContext = localContext;
			dDom = dom;
			ArrayList<gsDataDomainLookUpValue> values;
			values = (ArrayList<gsDataDomainLookUpValue>) dom.getDomain_Lookup().getLookupSourceList();
			if (values != null) {
				int Cantidad = values.size();
				// One extra slot is reserved for the blank first row.
				if (!REQUIRED) {
					Cantidad += 1;
				}

				tmpValues = new String[Cantidad];
				tmpKeys = new String[Cantidad];

				if (!REQUIRED) {
					tmpKeys[0] = "";
					tmpValues[0] = "";

					for (int i = 0; i < Cantidad - 1; i++) {
						tmpKeys[i + 1] = values.get(i).getKey();
						tmpValues[i + 1] = values.get(i).getValue();
					}

				} else {
					for (int i = 0; i < Cantidad; i++) {
						tmpKeys[i] = values.get(i).getKey();
						tmpValues[i] = values.get(i).getValue();
					}
				}

			} else {
				// A null list leaves both arrays null when REQUIRED is true; getCount then returns
				// 0, so no view asks for a row.
				if (!REQUIRED) {
					tmpValues = new String[1];
					tmpKeys = new String[1];
					tmpKeys[0] = "";
					tmpValues[0] = "";
				}
			}
		}

		/**
		 * Required: the list size, or 0 with no list. Not required: size + 1, or 1 for the lone
		 * blank row.
		 */
		public int getCount() {
			return REQUIRED ? ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList() != null ? ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList()).size() : 0) : ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList() != null ? ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList()).size() + 1 : 1);
		}

		/**
		 * Returns "" for the blank row and whenever the list is null; real rows return
		 * gsDataDomainLookUpValue objects, which is why the listener and SetValue test both types.
		 */
		public Object getItem(int position) {
			return REQUIRED ? ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList() != null ? ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList()).get(position) : "") : ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList() != null ? (position >= 1 ? ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList()).get(position - 1) : "") : "");
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tl;

			LayoutParams linlaHeaderParam2;

			TextView LINLA = (TextView) convertView;

			if (LINLA == null) {
				tl = new TextView(mContext);
				tl.setId(0x01);

				// The label comes from the array copied at construction, indexed by the same
				// position as getItem.
				tl.setText(tmpValues[position]);

				linlaHeaderParam2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				tl.setLayoutParams(linlaHeaderParam2);
				tl.setGravity(Gravity.CENTER_VERTICAL);
				tl.setTextColor(Color.BLACK);
				tl.setPadding(0, 0, 0, 0);
				if (getEditor() != null) {
					if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
						tl.setTypeface(psCommon.tf_Bold);
						tl.setTextSize(17.0F);
					} else {
						tl.setTypeface(psCommon.tf_Normal);
						tl.setTextSize(17.0F);
					}
				} else {
					tl.setTypeface(psCommon.tf_Normal);
					tl.setTextSize(17.0F);
				}

				if (!pBasics.isPlus8Inch()) {

				}

				LINLA = tl;

			} else {
				tl = LINLA;
				tl.setText(tmpValues[position]);
			}
			return LINLA;
		}

		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView tl;
			TextView LINLA = (TextView) convertView;

			if (LINLA == null) {

				tl = new TextView(mContext);
				tl.setId(0x01);

				tl.setText(tmpValues[position]);

				// Drop-down rows span the list width and wrap their height, with larger padding
				// than the collapsed view.
				ViewGroup.LayoutParams linlaHeaderParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				tl.setLayoutParams(linlaHeaderParam);

				tl.setPadding(10, 20, 10, 20);
				tl.setTypeface(psCommon.tf_Bold);
				tl.setTextSize(17.0F);
				tl.setTextColor(Color.parseColor("#000080"));

				LINLA = tl;

			} else {

				tl = LINLA;
				tl.setText(tmpValues[position]);
			}
			return LINLA;
		}
	}

	/**
	 * Orders by the display text with String.compareTo, which compares UTF-16 code units and is
	 * case-sensitive: "Zoo" sorts before "apple", and a null text, read as "", sorts first.
	 */
	class innerValuesComparer implements Comparator<innerValue> {
		@Override
		public int compare(innerValue o1, innerValue o2) {
			return o1.getTranslated().compareTo(o2.getTranslated());
		}
	}

	/**
	 * Pairs a row's display text with its original cursor position, so the sorted order can be
	 * mapped back to cursor rows.
	 */
	class innerValue {
		public String translated;
		public int numreg;

		public String getTranslated() {
			return translated == null ? "" : translated;
		}

	}

	/**
	 * Shows the rows of DataSourceList, with text from DataSourceListPath and key from
	 * DataSourceListKey. In sorted mode, spinner position p maps to cursor row iValues[p].numreg:
	 * texts [Pear, Apple, Fig] in rows 0 to 2 sort to rows [1, 2, 0]. Each access moves the shared
	 * cursor.
	 */
	public class DatabaseDirectAdapter extends BaseAdapter implements SpinnerAdapter {
		private Context mContext;
		pCursor iCursor;

		/**
		 * Filled only by the constructor, so rows added to the cursor later are not in the sort
		 * order until a new adapter is built.
		 */
		List<innerValue> iValues = new ArrayList<innerValue>();

		public DatabaseDirectAdapter(Context localContext, pCursor CURSOR) {
			mContext = localContext;

			iCursor = CURSOR;

			// Sorted mode: cache the cursor positions ordered by display text
			if (isSorted && sortEditor != null) {
				iValues.clear();

				// Cleared while the cursor is walked and set back to true afterwards, the same
				// pattern getView uses around its cursor moves.
				pBasics.autoRefreshImagenes = false;

				// Walks every row from the first to past the last, recording each row's position
				// and its translated or raw text.
				iCursor.moveToFirst();
				while (!iCursor.getCursor().isAfterLast()) {
					innerValue IV = new innerValue();
					IV.numreg = iCursor.getCursor().getPosition();
					if (MustTranslate) {
						IV.translated = cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)));
					} else {
						IV.translated = iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath));
					}

					iValues.add(IV);

					iCursor.moveToNext();
				}
				Collections.sort(iValues, new innerValuesComparer());

				pBasics.autoRefreshImagenes = true;
				// Leaves the cursor on the first row in sorted order, which matches spinner
				// position 0.
				if (iValues.size() > 0) {
					iCursor.moveToPosition(iValues.get(0).numreg);
				}
			}

		}

		/**
		 * Equals iValues.size() in sorted mode only while the cursor's row count has not changed
		 * since construction.
		 */
		public int getCount() {
			return iCursor != null ? iCursor.getCursor().getCount() : 0;
		}

		public Object getItem(int position) {
			if (iCursor != null) {
				if (isSorted && sortEditor != null) {
					iCursor.getCursor().moveToPosition(iValues.get(position).numreg);
					return iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListKey));
				} else {
					iCursor.getCursor().moveToPosition(position);
					return iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListKey));
				}
			} else {
				return null;
			}
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Maps a spinner position to a cursor row, unchanged when unsorted. A missing cursor, or a
		 * position outside iValues, gives 0.
		 */
		public int getNormalizedPosition(int position) {
			int returned = 0;
			if (iCursor != null) {

				try {
					if (isSorted && sortEditor != null) {
						returned = iValues.get(position).numreg;
					} else {
						returned = position;
					}
				} catch (Exception e) {
					returned = 0;
				}

			} else {
				returned = 0;
			}

			return returned;
		}

		/**
		 * Inverse of getNormalizedPosition: a linear search for the spinner position showing a
		 * given cursor row. In the example above, row 0 gives position 2, and an unknown row gives
		 * 0.
		 */
		public int getVirtualPosition(int position) {
			int returned = 0;
			if (iCursor != null) {
				try {
					if (isSorted && sortEditor != null) {
						for (innerValue IV : iValues) {
							if (IV.numreg == position) {
								returned = iValues.indexOf(IV);
								break;
							}
						}
					} else {
						returned = position;
					}
				} catch (Exception e) {
					returned = 0;
				}

			} else {
				returned = 0;
			}

			return returned;
		}

		/**
		 * Moves the cursor to the mapped row before any text is read, because the text calls below
		 * read the current row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (iCursor != null) {
				pBasics.autoRefreshImagenes = false;
				if (isSorted && sortEditor != null) {
					iCursor.getCursor().moveToPosition(iValues.get(position).numreg);
				} else {
					iCursor.getCursor().moveToPosition(position);
				}
				pBasics.autoRefreshImagenes = true;
			}

			TextView tl;
			LinearLayout lL;
			LinearLayout lTexto;

			LinearLayout LINLA = (LinearLayout) convertView;

			if (LINLA == null) {

				tl = new TextView(mContext);
				tl.setId(0x01);

				if (!MustTranslate) {
					tl.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)));
				} else {
					tl.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath))));
				}

				LayoutParams linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				tl.setLayoutParams(linlaHeaderParam);
				tl.setGravity(Gravity.CENTER_VERTICAL);
				tl.setTextColor(Color.BLACK);
				tl.setPadding(0, 0, 0, 0);
				if (getEditor() != null) {
					if (pBasics.isEquals(getEditor().getWebClass(), "BIG_BOLD")) {
						tl.setTypeface(psCommon.tf_Bold);
						tl.setTextSize(17.0F);
					} else {
						tl.setTypeface(psCommon.tf_Normal);
						tl.setTextSize(17.0F);
					}
				} else {
					tl.setTypeface(psCommon.tf_Normal);
					tl.setTextSize(17.0F);
				}

				if (!pBasics.isPlus8Inch()) {

				}

				lTexto = new LinearLayout(mContext);
				linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lTexto.setLayoutParams(linlaHeaderParam);
				lTexto.setOrientation(LinearLayout.VERTICAL);
				lTexto.setPadding(0, 0, 0, 0);
				lTexto.addView(tl);

				lL = new LinearLayout(mContext);
				linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lL.setLayoutParams(linlaHeaderParam);
				lL.setPadding(0, 0, 0, 0);
				lL.addView(lTexto);

				LINLA = lL;

			} else {
				tl = (TextView) LINLA.findViewById(0x01);

				if (!MustTranslate) {
					tl.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)));
				} else {
					tl.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath))));
				}
			}
			return LINLA;
		}

		/**
		 * Same row mapping as getView, with drop-down styling; recycled views only have their text
		 * replaced.
		 */
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (iCursor != null) {
				pBasics.autoRefreshImagenes = false;
				if (isSorted && sortEditor != null) {
					iCursor.getCursor().moveToPosition(iValues.get(position).numreg);
				} else {
					iCursor.getCursor().moveToPosition(position);
				}
				pBasics.autoRefreshImagenes = true;
			}

			TextView tl;
			LinearLayout lL;
			LinearLayout lTexto;

			LinearLayout LINLA = (LinearLayout) convertView;

			if (LINLA == null) {

				tl = new TextView(mContext);
				tl.setId(0x01);

				if (!MustTranslate) {
					tl.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)));
				} else {
					tl.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath))));
				}

				LayoutParams linlaHeaderParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tl.setLayoutParams(linlaHeaderParam);

				tl.setPadding(0, 10, 0, 10);
				tl.setTypeface(psCommon.tf_Bold);
				tl.setTextSize(17.0F);
				tl.setTextColor(Color.parseColor("#000080"));
				lTexto = new LinearLayout(mContext);
				lTexto.setOrientation(LinearLayout.VERTICAL);
				lTexto.setPadding(10, 0, 0, 0);
				lTexto.addView(tl);

				lL = new LinearLayout(mContext);
				lL.setPadding(0, 13, 0, 13);
				lL.addView(lTexto);

				LINLA = lL;
			} else {
				tl = (TextView) LINLA.findViewById(0x01);

				if (!MustTranslate) {
					tl.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)));
				} else {
					tl.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath))));
				}
			}
			return LINLA;
		}
	}

	// Bubble to any container the refresh
	public OnDataDomainRefreshListener onDataDomainRefreshListener = null;

	/**
	 * Registering a listener lets ForceDomainRefresh reach a container; with none set, the refresh
	 * does nothing.
	 */
	public void setOnDataDomainRefreshListener(OnDataDomainRefreshListener listener) {
		this.onDataDomainRefreshListener = listener;
	}

	/**
	 * The current key is captured first because a new adapter resets the selection. With
	 * DatabaseAdapter items being Strings, GetValue returns KEY. For every other source, this only
	 * re-applies the captured value.
	 */
	public void RefreshData() {
		String VV = (String) GetValue();

		// dbadapter exists only in the editor branch of CreateVisualComponent, so getEditor is
		// non-null here.
		if (dbadapter != null) {
			ForceDomainRefresh();
			gsDataDomain dom = (gsDataDomain) getEditor().getEditorDomainObject();
			if (dom != null) {
				if (dom.getDomain_Kind() == DataDomainKind.LookupData) {

					// The new adapter reads getLookupSourceList again, so the listener must have
					// refreshed or replaced the domain's cursor before this point.
					dbadapter = new DatabaseAdapter(this.theContext, dom);
					component.setAdapter(dbadapter);
					dbadapter.notifyDataSetChanged();
				}
			}
		}
		SetValue(VV);
	}

	/**
	 * Opens the choice list as if the user had tapped the spinner; it does nothing before
	 * CreateVisualComponent.
	 */
	public void SpinSpan() {
		if (component != null) {
			component.performClick();
		}

	}

	/**
	 * Returns without effect when no listener is registered.
	 */
	public void ForceDomainRefresh() {
		if (this.onDataDomainRefreshListener != null) {
			this.onDataDomainRefreshListener.onRefresh(this);
		}
	}
}
