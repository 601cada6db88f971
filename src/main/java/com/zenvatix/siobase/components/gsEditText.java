/*
 * A single-line text field control that wraps an Android EditText and binds it to an editor's
 * settings, a data domain and a data cursor. CreateVisualComponent builds the EditText, sets
 * alignment, length limit, side icons and keyboard type from the editor and domain, then loads the
 * current cursor column through SetValue. Numeric, money and percent domains keep two text forms:
 * an edit form with "." as decimal and no grouping while focused, and a grouped, fixed-decimal
 * locale form while unfocused. The focus listener switches between the two forms, and GetValue
 * always reports the edit form. The shared changed flag records whether the user edited during a
 * focus; on focus loss it decides whether the cursor and the change listener are told.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

public class gsEditText extends gsEditBaseControl {

	/**
	 * Set true by every text change and cleared on focus gain; the blur handler reads it to decide
	 * whether to report a change. Public, and it starts true.
	 */
	public boolean changed = true;
	private EditText component;

	/**
	 * Barcode callback, registered with pPipes only when the editor enables camera barcodes; null
	 * or empty results are ignored, and others go through SetValue, so they are formatted by the
	 * current focus state.
	 */
	pPipes.OnBarcodeReaded OBR = new pPipes.OnBarcodeReaded() {
		
		@Override
		public void BarcodeReaded(String barcode) {
			if (pBasics.isNotNullAndEmpty(barcode)) {
				SetValue(barcode);
			}
		}
	};	
	/**
	 * Built with no arguments, so it posts to the looper of the thread that constructs this
	 * control.
	 */
	private Handler mHandler = new Handler();	
	
	
	/**
	 * Null until CreateVisualComponent has run.
	 */
	public EditText getComponent() {
		return component;
	}
	
	@Override
	public void SetNextEditor(int valor) {
		this.NEXTEDITOR = valor;
		if (component != null) {
			component.setNextFocusLeftId(this.NEXTEDITOR);
			component.setNextFocusDownId(this.NEXTEDITOR);
		}
	}
	
	@Override
	public void setIdentifier(int i) {
		// The id reaches the EditText only inside CreateVisualComponent, so this must be called
		// before it.
		IDENTIFIER = i;
	}
	
	public gsEditText(Context context) {
		super(context);
	}
	
	public gsEditText(Context context, int xSize, int ySize) {
		super(context);
	}

	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();

		/*
		Capturar el evento 'Siguiente' de un EditText
		*/
		component = new EditText(theContext) {
			
			@Override
			public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
				//Fuerza la accion 'Siguiente' en el teclado
				outAttrs.imeOptions |= 5;
				return super.onCreateInputConnection(outAttrs);
			}
		};		
		component.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On the keyboard's Next action, focus moves to the next editor's control; each
				// link of the chain is null-checked. Returning false lets the platform's own
				// handling of the action run as well.
				if (actionId == EditorInfo.IME_ACTION_NEXT){
					
					if (getEditor() != null) {
						if (getEditor().getNextEditor() != null) {
							if (getEditor().getNextEditor().getComponentFinalReference() != null) {
								((gsEditBaseControl)getEditor().getNextEditor().getComponentFinalReference()).SetFocus();
							}
						}
					}					
					
					Log.d("gsEditText", "onEditorAction");
				}
				
				return false;
			}
		});
		


		component.setLines(1);
		component.setSingleLine(true);
		component.setGravity(Gravity.CENTER_VERTICAL);
		component.setTextColor(Color.BLACK);

		component.setFocusable(true);
				
		component.setTypeface(psCommon.tf_Normal);

		
		// Only the down direction is set here; SetNextEditor sets left too.
		if (this.NEXTEDITOR != 0) {
			component.setNextFocusDownId(this.NEXTEDITOR);			
		}

		if (this.IDENTIFIER != 0) {
			component.setId(this.IDENTIFIER);			
		}

		if (this.getEditor() != null) {
			if (this.getEditor().getTextMultiLanguage()) {
				// The icon must be set before the touch listener is built, because
				// RightDrawableOnTouchListener reads the right compound drawable in its
				// constructor; reversed, it would hold null and no touch would ever hit.
				component.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edittext_languages, 0);

				component.setOnTouchListener(new RightDrawableOnTouchListener(component) {
		            @Override
		            public boolean onDrawableTouch(final MotionEvent event) {
		                return onClickIdioma((View)component);
		            }
		        });					
			}

			// A View holds one OnTouchListener and one set of compound drawables, so when both
			// options are on, the barcode icon and listener replace the language ones.
			if (this.getEditor().getTextCameraBarcode()) {
		        pPipes.setOnBarcodeReaded(OBR);				
				component.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edittext_barcodes, 0);

				component.setOnTouchListener(new RightDrawableOnTouchListener(component) {
		            @Override
		            public boolean onDrawableTouch(final MotionEvent event) {
		                return onClickBarcode((View)component);
		            }
		        });					
			}
			
			
			if (pBasics.isNotNullAndEmpty(getEditor().getEditorDomain())) {
				gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(getEditor().getEditorDomain());
				if (DD != null) {
					// Any other alignment value keeps the CENTER_VERTICAL gravity set above.
					switch (DD.getDomain_Align()) {
					case Left:
						component.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);					
						break;
					case Center:
						component.setGravity(Gravity.CENTER);						
						break;
					case Right:
						component.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);						
						break;
					}				
				}
			}
			
			// Negative means no limit; a value of 10 caps input at 10 characters. setFilters
			// replaces any filters already on the view.
			if (this.getEditor().getTextMaxLength() > -1) {
				component.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.getEditor().getTextMaxLength()) });
			}
		}

				
		component.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (!pBasics.isPlus8Inch()) {
			component.setPadding(6, -1, 6, 0);
		}
		innerLayout.addView(component);


		component.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (onControlClickListener != null) {
					onControlClickListener.onClick(gsEditText.this, getEditor());
				}
			}
		});
		
		component.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});		
		
        // Add a listener to the Control
        component.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,	int count, int after) {
            }
            // Fires for programmatic setText calls too (SetValue and the focus reformatting),
            // which is why the focus handlers restore changed after they rewrite the text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	changed = true;
            	if (onControlChangeValueListener != null) {
            		onControlChangeValueListener.onChangeValue(gsEditText.this, GetValue()); 
        		}
            }
        });
        
        
        component.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					
					// Reset so only edits made during this focus count as a change.
					changed = false;
	    			InputMethodManager imm = (InputMethodManager)theContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    			imm.showSoftInput(component, 0);
					
					
	    			if (getEditor() != null) {
	    				String edt = getEditor().getEditorDomain();
	    				
	    				gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(edt);
	    				// An unknown domain returns here, which also skips the select-all below.
	    				if (DD == null) {
	    					return;
	    				}
	    				switch (DD.getDomain_InfoKind()) {
	    		        case Money_0_Dec:
	    		        case Money_1_Dec:
	    		        case Money_2_Dec:
	    		        case Money_3_Dec:
	    		        case Numeric_0_Dec:
	    		        case Numeric_1_Dec:
	    		        case Numeric_2_Dec:
	    		        case Numeric_3_Dec:
	    		        case Numeric_4_Dec:
	    		        case Numeric_Custom:
	    		        case Percent_0_Dec:
	    		        case Percent_1_Dec:
	    		        case Percent_2_Dec:
	    		        case Percent_3_Dec:
	    		        case Percent_4_Dec:
	    		        	// Locale form to edit form, e.g. "1.234,50" becomes "1234.50" when the
	    		        	// locale uses "," as decimal. The setText fires the watcher, hence the
	    		        	// reset on the next line.
	    		        	component.setText(ConvertLocalToEdit(component.getText().toString()));
	    		        	changed = false;
	    		        	break;
	    				}
	    				
	    				component.selectAll();
	    			}
	    				
						
				} else {
					
					if (getEditor() != null) {
						String edt = getEditor().getEditorDomain();
						
						gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(edt);
						if (DD != null) {
						switch (DD.getDomain_InfoKind()) {
						case Money_0_Dec:
						case Money_1_Dec:
						case Money_2_Dec:
						case Money_3_Dec:
						case Numeric_0_Dec:
						case Numeric_1_Dec:
						case Numeric_2_Dec:
						case Numeric_3_Dec:
						case Numeric_4_Dec:
						case Numeric_Custom:
						case Percent_0_Dec:
						case Percent_1_Dec:
						case Percent_2_Dec:
						case Percent_3_Dec:
						case Percent_4_Dec:
							// Reformatting is not a user edit: a field focused and left untouched
							// goes from "1234.50" back to "1.234,50" and still reports no change.
							boolean wasChanged = changed;
							component.setText(ConvertEditToLocal(component.getText().toString()));
							changed = wasChanged;
							break;
						}
						}
					}
				}
				
				
				// Commit step. Only an edited field notifies the cursor and ControlChangeValue,
				// and the value passed is in edit form because GetValue converts unfocused numeric
				// text back.
				if (!hasFocus) {
        			if (changed) {
            			if (getDataCursor() != null) {
            				getDataCursor().ColumnChange(getDataCursor(),null);
            			}
    	  			 	
            			ControlChangeValue(GetValue());
        			} 
				} 
			}
		});
		
		// Loads the stored column only for an existing record on a positioned, non-empty cursor.
		// The control is not focused yet, so SetValue's unfocused path shows the value in locale
		// form, e.g. "1234.5" as "1.234,50" for 2 decimals with a "," decimal.
		if (getDataCursor() != null && this.getEditor() != null && !this.getEditor().getNewRecord()) {
			if (this.getEditor().getEditorField() != null) {
				if (getDataCursor().getCursor().getPosition() >= 0) {
					if (getDataCursor().getCursor().getCount() > 0) {
						this.SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(this.getEditor().getEditorField().getFieldName())));
					}
				}
			}
		}
		
		if (this.getEditor() != null) {
			// Runs after the value is loaded.
			SetKeyboardKind(this.getEditor().getEditorDomain());
		}

		component.setSelectAllOnFocus(true);
		
		this.InitializeEnabledStatus();
	}
	
	  /**
	   * Returns false so the touch also reaches the EditText's normal handling, such as focus and
	   * cursor placement.
	   */
	  private boolean onClickIdioma(View view) {
		  if (this.getEditor() != null) {
			  this.getEditor().OnControlLanguageClickListener();
		  }
		  return false;
	  }

	 /**
	  * Starts a capture; the result comes back later through OBR.
	  */
	 private boolean onClickBarcode(View view) {
		 pPipes.TakeBarcode();	
		 return false;
	  }    	
	
	/**
	 * Two fixed domain ids get password input, numeric digits for the first and full text for the
	 * second, with the masking transformation added only when pBasics.isPlus30() is false.
	 * Numeric, money and percent domains get a signed decimal number keyboard; any other domain
	 * keeps the default input type.
	 */
	private void SetKeyboardKind(String edt) {

		if (pBasics.isEquals(edt, "DM_PASSWORD_100")) {
				component.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				if (!pBasics.isPlus30()) {
					component.setTransformationMethod(new PasswordTransformationMethod().getInstance());
				}
		} else if (pBasics.isEquals(edt, "DM_PASSWORD_100A")) {
			component.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);			
			if (!pBasics.isPlus30()) {
				component.setTransformationMethod(new PasswordTransformationMethod().getInstance());
			}
		} else {
			gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(edt);
			if (DD != null) {
				switch (DD.getDomain_InfoKind()) {
				case Money_0_Dec:
				case Money_1_Dec:
				case Money_2_Dec:
				case Money_3_Dec:
				case Numeric_0_Dec:
				case Numeric_1_Dec:
				case Numeric_2_Dec:
				case Numeric_3_Dec:
				case Numeric_4_Dec:
				case Numeric_Custom:
				case Percent_0_Dec:
				case Percent_1_Dec:
				case Percent_2_Dec:
				case Percent_3_Dec:
				case Percent_4_Dec:
					component.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					break;
				}
			}
		}
	}
	
	
	@Override
	public void SetValue(Object Valor) {
		if (component.isFocused()) {
			if (this.getEditor() != null) {
				String edt = this.getEditor().getEditorDomain();
				
				gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(edt);
				if (DD == null) {
					component.setText((String)Valor);
				} else {
					switch (DD.getDomain_InfoKind()) {
			        case Money_0_Dec:
			        case Money_1_Dec:
			        case Money_2_Dec:
			        case Money_3_Dec:
			        case Numeric_0_Dec:
			        case Numeric_1_Dec:
			        case Numeric_2_Dec:
			        case Numeric_3_Dec:
			        case Numeric_4_Dec:
			        case Numeric_Custom:
			        case Percent_0_Dec:
			        case Percent_1_Dec:
			        case Percent_2_Dec:
			        case Percent_3_Dec:
			        case Percent_4_Dec:
			        	component.setText(LimpiaStringForInput((String)Valor));
			        	break;
					default:
						component.setText((String)Valor);						
						break;
					}
					// Select-all runs only when a domain was found.
					component.selectAll();	
				}
			} else {
				component.setText((String)Valor);
			}
		} else {
			if (this.getEditor() != null) {
				String edt = this.getEditor().getEditorDomain();
				
				gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(edt);
				if (DD == null) {
					component.setText((String)Valor);
				} else {
					switch (DD.getDomain_InfoKind()) {
			        case Money_0_Dec:
			        case Money_1_Dec:
			        case Money_2_Dec:
			        case Money_3_Dec:
			        case Numeric_0_Dec:
			        case Numeric_1_Dec:
			        case Numeric_2_Dec:
			        case Numeric_3_Dec:
			        case Numeric_4_Dec:
			        case Numeric_Custom:
			        case Percent_0_Dec:
			        case Percent_1_Dec:
			        case Percent_2_Dec:
			        case Percent_3_Dec:
			        case Percent_4_Dec:
			        	component.setText(ConvertEditToLocal((String)Valor));
			        	break;
					default:
						component.setText((String)Valor);						
						break;
					}
					component.selectAll();	
				}
			} else {
				component.setText((String)Valor);
			}			
		}
	}
	
	/**
	 * Follows SetValue step for step. setText here still runs the text watcher, so changed is set
	 * and onControlChangeValueListener is called.
	 */
	public void SetValueNoEvents(Object Valor) {
		if (component.isFocused()) {
			if (this.getEditor() != null) {
				String edt = this.getEditor().getEditorDomain();
				
				gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(edt);
				if (DD == null) {
					component.setText((String)Valor);
				} else {
					switch (DD.getDomain_InfoKind()) {
			        case Money_0_Dec:
			        case Money_1_Dec:
			        case Money_2_Dec:
			        case Money_3_Dec:
			        case Numeric_0_Dec:
			        case Numeric_1_Dec:
			        case Numeric_2_Dec:
			        case Numeric_3_Dec:
			        case Numeric_4_Dec:
			        case Numeric_Custom:
			        case Percent_0_Dec:
			        case Percent_1_Dec:
			        case Percent_2_Dec:
			        case Percent_3_Dec:
			        case Percent_4_Dec:
			        	component.setText(LimpiaStringForInput((String)Valor));
			        	break;
					default:
						component.setText((String)Valor);						
						break;
					}
					component.selectAll();	
				}
			} else {
				component.setText((String)Valor);
			}
		} else {
			if (this.getEditor() != null) {
				String edt = this.getEditor().getEditorDomain();
				
				gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(edt);
				if (DD == null) {
					component.setText((String)Valor);
				} else {
					switch (DD.getDomain_InfoKind()) {
			        case Money_0_Dec:
			        case Money_1_Dec:
			        case Money_2_Dec:
			        case Money_3_Dec:
			        case Numeric_0_Dec:
			        case Numeric_1_Dec:
			        case Numeric_2_Dec:
			        case Numeric_3_Dec:
			        case Numeric_4_Dec:
			        case Numeric_Custom:
			        case Percent_0_Dec:
			        case Percent_1_Dec:
			        case Percent_2_Dec:
			        case Percent_3_Dec:
			        case Percent_4_Dec:
			        	component.setText(ConvertEditToLocal((String)Valor));
			        	break;
					default:
						component.setText((String)Valor);						
						break;
					}
					component.selectAll();	
				}
			} else {
				component.setText((String)Valor);
			}			
		}
	}	
	
	@Override
	public Object GetValue() {		
		//Devuelve el texto en formato de edicion
		return (component.getText() != null) ? PreGetFieldValue(component.getText().toString()) : "";
	}
	
	//Habilita o deshabilita el control
	@Override
	protected void _EnableDisable(Boolean isenabled) {
		// The null check covers calls made before CreateVisualComponent has built the EditText.
		super._EnableDisable(isenabled);
		if (component != null) {
			component.setEnabled(isenabled);
		}
	}

	//Metodo Substitutible. Poner el foco en el control
	@Override
	public void SetFocus() {
		if (component != null) {
	  		 // Posting defers requestFocus until the current event has finished, e.g. when it is
	  		 // called from inside onEditorAction.
	  		 mHandler.post(new Runnable() {
	  			     @Override
	  			     public void run() {
	  			         component.requestFocus();
	  			     }
  			});
		}
	}	
	
/*
 * 
 *  CONVERSION LOCAL <-> En Edicion
 * 
 * */

	//SOLO PONE LOS SEPARADORES
	private String formatValueInEdit(String vvv) {
		if (!pBasics.isNotNullAndEmpty(vvv)) {
			return vvv;
		}
		
		if (this.getEditor() == null) {
			return vvv;
		}

		gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(this.getEditor().getEditorDomain());
		if (DD == null) {
			return vvv;
		}
		
		String vv = "";
		
        switch(DD.getDomain_InfoKind()) {
        case Money_0_Dec:
        case Numeric_0_Dec:
        case Percent_0_Dec:
        	vv = LimpiaStringForInput(vvv);
        	try {
        		vv = new DecimalFormat("###,###,##0").format(parseStringTofloat(vv));
        	} catch (Exception e) {
        		vv = new DecimalFormat("###,###,##0").format(0);
        	}
        	break;
        case Money_1_Dec:
        case Numeric_1_Dec:
        case Percent_1_Dec:
        	vv = LimpiaStringForInput(vvv);
        	try {
        		vv = new DecimalFormat("###,###,##0.0").format(parseStringTofloat(vv));
        	} catch (Exception e) {
        		vv = new DecimalFormat("###,###,##0.0").format(0);
        	}
        	
        	break;
        case Money_2_Dec:
        case Numeric_2_Dec:
        case Percent_2_Dec:
        	vv = LimpiaStringForInput(vvv);
        	try {
        		vv = new DecimalFormat("###,###,##0.00").format(parseStringTofloat(vv));
        	} catch (Exception e) {
        		vv = new DecimalFormat("###,###,##0.00").format(0);
        	}
        	break;
        case Money_3_Dec:
        case Numeric_3_Dec:
        case Percent_3_Dec:
        	vv = LimpiaStringForInput(vvv);
        	try {
        		vv = new DecimalFormat("###,###,##0.000").format(parseStringTofloat(vv));
        	} catch (Exception e) {
        		vv = new DecimalFormat("###,###,##0.000").format(0);
        	}
        	break;
        case Numeric_4_Dec:
        case Percent_4_Dec:
        	vv = LimpiaStringForInput(vvv);
        	try {
        		vv = new DecimalFormat("###,###,##0.0000").format(parseStringTofloat(vv));
        	} catch (Exception e) {
        		vv = new DecimalFormat("###,###,##0.0000").format(0);
        	}
        	break;
		default:		
			vv = vvv;
			break;        	        	
        }        		
		return vv;		
	}
	
	/**
	 * Pads to the domain's fixed decimals with the siodroid symbols, e.g. "1234,5" to "1.234,50"
	 * for 2 decimals when decimal is "," and grouping "." in that locale. Any parse failure shows
	 * 0. Values are parsed as double.
	 */
	private String formatValueInLocale(String vvv) {
		// Null or empty text, a missing editor or an unknown domain all return the input
		// unchanged. Numeric_Custom falls to the default branch, so it is never padded.
		if (!pBasics.isNotNullAndEmpty(vvv)) {
			return vvv;
		}
		
		if (this.getEditor() == null) {
			return vvv;
		}

		gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(this.getEditor().getEditorDomain());
		if (DD == null) {
			return vvv;
		}
		
		String vv = "";
		
        switch(DD.getDomain_InfoKind()) {
        case Money_0_Dec:
        case Numeric_0_Dec:
        case Percent_0_Dec:
        	vv = LimpiaStringForInput(vvv);
        	try {
        		vv = new DecimalFormat("###,###,##0",psCommon.siodroidDecimalFormatSymbols).format(parseStringTodouble(vv));
        	} catch (Exception e) {
        		vv = new DecimalFormat("###,###,##0",psCommon.siodroidDecimalFormatSymbols).format(0);
        	}
        	break;
        case Money_1_Dec:
        case Numeric_1_Dec:
        case Percent_1_Dec:
        	vv = LimpiaStringForInput(vvv);
        	try {
        		vv = new DecimalFormat("###,###,##0.0",psCommon.siodroidDecimalFormatSymbols).format(parseStringTodouble(vv));
        	} catch (Exception e) {
        		vv = new DecimalFormat("###,###,##0.0",psCommon.siodroidDecimalFormatSymbols).format(0);
        	}
        	
        	break;
        case Money_2_Dec:
        case Numeric_2_Dec:
        case Percent_2_Dec:
        	vv = LimpiaStringForInput(vvv);
        	try {
        		vv = new DecimalFormat("###,###,##0.00",psCommon.siodroidDecimalFormatSymbols).format(parseStringTodouble(vv));
        	} catch (Exception e) {
        		vv = new DecimalFormat("###,###,##0.00",psCommon.siodroidDecimalFormatSymbols).format(0);
        	}
        	break;
        case Money_3_Dec:
        case Numeric_3_Dec:
        case Percent_3_Dec:
        	vv = LimpiaStringForInput(vvv);
        	try {
        		vv = new DecimalFormat("###,###,##0.000",psCommon.siodroidDecimalFormatSymbols).format(parseStringTodouble(vv));        		
        	} catch (Exception e) {
        		vv = new DecimalFormat("###,###,##0.000",psCommon.siodroidDecimalFormatSymbols).format(0);
        	}
        	break;
        case Numeric_4_Dec:
        case Percent_4_Dec:
        	vv = LimpiaStringForInput(vvv);
        	try {
        		vv = new DecimalFormat("###,###,##0.0000",psCommon.siodroidDecimalFormatSymbols).format(parseStringTodouble(vv));        		
        	} catch (Exception e) {
        		vv = new DecimalFormat("###,###,##0.0000",psCommon.siodroidDecimalFormatSymbols).format(0);
        	}
        	break;
		default:		
			vv = vvv;
			break;        	        	
        }        		
		return vv;		
	}		
	
	/*
     	LIMPIA EL STRING PARA PODERLO HACER INPUT EN CONTROLES NUMERICOS
		Cogemos el signo '-' si esta
    */
	public String LimpiaStringForInput(String vvv) {
		String vv = vvv;
		if (pBasics.isNotNullAndEmpty(vvv)) {
			vv = vvv;
			
			int i = -1;
		    // Every minus sign is removed and a single one is placed in front: "12-3" becomes
		    // "-123", "--5" becomes "-5".
		    i = vv.indexOf("-");
		    if (i>=0) {
		    	vv = vv.replace("-", "");
		    	vv = "-" + vv;
			}
		    
			// A lone separator becomes "0". The test runs before stripping, so a separator with
			// stray characters around it is not caught here.
			if (pBasics.isEquals(vv, ".")) {
				vv = "0";
			}
			
			if (pBasics.isEquals(vv, ",")) {
				vv = "0";
			}
		    
		    // Keeps only digits, the signs and both separators; "EUR 1.234,5" becomes "1.234,5".
		    vv = vv.replaceAll("[^0-9-+,.]", "");
		    		
		    
			// Only an exception that escapes the parse and format steps turns the text into "0";
			// the formatted result itself is discarded.
			try {
	    		DecimalFormat formater = new DecimalFormat("###,###,##0.00");
	    		formater.format(this.parseStringTofloat(vv));
	    	} catch (Exception e) {
	    		vv = "0";
	    	}				
			
			
		}
		
		return vv;
	}

	/**
	 * Parses with siodroidLocale rules, reading the leading number: under a "," decimal locale
	 * "1.234,5" gives 1234.5 and "12abc" gives 12. Text with no leading number prints the
	 * ParseException and yields 0.
	 */
	public Float parseStringTofloat(String value) {
		Float valueFormated = (float) 0;
		NumberFormat nf = NumberFormat.getInstance(psCommon.siodroidLocale);
		try {
			valueFormated = nf.parse(value).floatValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return valueFormated;		
	}

	/**
	 * Same rules as parseStringTofloat but in double precision, returning 0 on a ParseException.
	 */
	private double parseStringTodouble(String value) {
		try {
			return NumberFormat.getInstance(psCommon.siodroidLocale).parse(value).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Locale form to edit form: the locale's decimal separator becomes "." and its grouping
	 * separator is removed. Null or empty text is returned unchanged.
	 */
	public String ConvertLocalToEdit(String vv) {
		if (pBasics.isNotNullAndEmpty(vv)) {
			
			DecimalFormatSymbols symbols = psCommon.siodroidDecimalFormatSymbols;
			String SEPARADOR_DECIMALES = String.valueOf(symbols.getDecimalSeparator());
			String SEPARADOR_MILES = String.valueOf(symbols.getGroupingSeparator());
			
			String SEPARADOR_DECIMALES_EDIT = ".";
			String SEPARADOR_MILES_EDIT = "";
			
		    // Placeholders keep the two swaps apart. With "," as decimal and "." as grouping,
		    // "1.234,50" goes to "1A234B50", then "1A234.50", then "1234.50". Without them, the
		    // new "." would be wiped with the grouping marks.
		    if (!pBasics.isEquals(SEPARADOR_DECIMALES, SEPARADOR_DECIMALES_EDIT)) {
		    	String INTERMEDIO_MILES = "A";
		    	String INTERMEDIO_DECIMALES = "B";
		    	vv = vv.replace(SEPARADOR_DECIMALES, INTERMEDIO_DECIMALES)
				.replace(SEPARADOR_MILES, INTERMEDIO_MILES)
		    	
		    	.replace(INTERMEDIO_DECIMALES, SEPARADOR_DECIMALES_EDIT)
		    	.replace(INTERMEDIO_MILES, SEPARADOR_MILES_EDIT)
				;
		    } else {
		    	// The decimal is already ".", so only grouping is removed: "1,234.50" becomes
		    	// "1234.50".
		    	String INTERMEDIO_MILES = "A";
				vv = vv.replace(SEPARADOR_MILES, INTERMEDIO_MILES)
		    	.replace(INTERMEDIO_MILES, SEPARADOR_MILES_EDIT);
		    }			
		}
		
		return vv;
	}
	
	/**
	 * Edit form to locale form, then padded and grouped by formatValueInLocale. Null or empty text
	 * is returned unchanged.
	 */
	public String ConvertEditToLocal(String vvv) {
		String vv = vvv;
		
		if (pBasics.isNotNullAndEmpty(vvv)) {
			
			DecimalFormatSymbols symbols = psCommon.siodroidDecimalFormatSymbols;
			String SEPARADOR_DECIMALES = String.valueOf(symbols.getDecimalSeparator());
			String SEPARADOR_MILES = String.valueOf(symbols.getGroupingSeparator());
			
			String SEPARADOR_DECIMALES_EDIT = ".";
			// Edit text carries no grouping, so this placeholder only matches a literal "Z".
			String SEPARADOR_MILES_EDIT = "Z";			
		
		    // When the locale's decimal is already ".", the edit text can be formatted directly.
		    if (pBasics.isEquals(SEPARADOR_DECIMALES, SEPARADOR_DECIMALES_EDIT)) {
		    	vv = formatValueInLocale(vvv);
		    } else {
		    	String INTERMEDIO_MILES = "A";
		    	String INTERMEDIO_DECIMALES = "B";
				// With a "," decimal, "1234.5" becomes "1234B5", then "1234,5", and
				// formatValueInLocale turns it into "1.234,50" for 2 decimals. Numeric_Custom text
				// gets this swap but is left unpadded.
				vv = vvv.replace(SEPARADOR_DECIMALES_EDIT, INTERMEDIO_DECIMALES)
		    	.replace(SEPARADOR_MILES_EDIT, INTERMEDIO_MILES)
		    	
		    	.replace(INTERMEDIO_DECIMALES, SEPARADOR_DECIMALES)
		    	.replace(INTERMEDIO_MILES, SEPARADOR_MILES)	;
		    	vv = formatValueInLocale(vv);
		    }
		    
		}

		
		return vv;		
	}	

	/**
	 * Unfocused numeric text, Numeric_Custom included, is converted back to edit form.
	 */
	private String PreGetFieldValue(String vvv) {
		if (pBasics.isNotNullAndEmpty(vvv)) {
			if (this.getEditor() != null) {					
				gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(this.getEditor().getEditorDomain());
				if (DD != null) {
					// Focused text needs no conversion because focus gain has already put it in
					// edit form.
					if (!component.isFocused()) {					
				        switch(DD.getDomain_InfoKind()) {
				        case Money_0_Dec:
				        case Money_1_Dec:
				        case Money_2_Dec:
				        case Money_3_Dec:
				        case Numeric_0_Dec:
				        case Numeric_1_Dec:
				        case Numeric_2_Dec:
				        case Numeric_3_Dec:
				        case Numeric_4_Dec:
				        case Numeric_Custom:
				        case Percent_0_Dec:
				        case Percent_1_Dec:
				        case Percent_2_Dec:
				        case Percent_3_Dec:
				        case Percent_4_Dec:
				        	vvv = ConvertLocalToEdit(vvv);
				        	break;
				        default:
				        	break;
				        }
					}
				}
			}
		}
		
		return vvv;		
	}

	public void GETSOFTKEYBOARD(){
		InputMethodManager imm = (InputMethodManager) theContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		 InputMethodSubtype ims = imm.getCurrentInputMethodSubtype();
		 ims.getLocale();
	}
	
	/**
	 * Detects touches on the right compound drawable of a TextView and hands them to
	 * onDrawableTouch.
	 */
	public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
		
	    /**
	     * Slack in pixels added around the icon's hit area on every side.
	     */
	    private int fuzz = 10;
	    Drawable drawable ;

	    public RightDrawableOnTouchListener(TextView view) {
	    	
		    	// Index 2 of getCompoundDrawables is the right drawable; it is captured once, so a
		    	// later icon change is not seen.
		    	Drawable[] drawables = view.getCompoundDrawables();
		        if (drawables != null && drawables.length == 4) {
		            this.drawable = drawables[2];
		        }	    	
	    }

	    @Override
	    public boolean onTouch(final View v, final MotionEvent event) {
	        // Only the initial press is tested; moves and releases return false.
	        if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {

	            int x = (int)event.getX();
	            int y = (int)event.getY();

	            Rect bounds = this.drawable.getBounds();

	            // With a right edge of 500, an icon 48 wide and right padding of 6, x from 442 to
	            // 504 hits; y may range from 10 above the top padding to 10 below the bottom
	            // padding.
	            if (x >= (v.getRight() - bounds.width() - this.fuzz) && x <= (v.getRight() - v.getPaddingRight() + this.fuzz) && y >= (v.getPaddingTop() - this.fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + this.fuzz)) {
	                return onDrawableTouch(event);
	            }
	        }
	        // Returning false leaves the touch to the view's default handling.
	        return false;
	    }

	    public abstract boolean onDrawableTouch(final MotionEvent event);
	}	
	
	
}
