package com.zenvatix.siobase.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

/**
 * Abstract key panel with a visor, an optional special key and key regions selected as pages.
 * Subclasses supply getDefaultKeyboard. Regions, keys and the special key must be defined before
 * CreateVisualComponent, which reads them, and setPage comes after it.
 */
public abstract class gsKeyboardPanel extends LinearLayout {
	
	// PATAS DEL TECLADO
	// El botón de la derecha
	LinearLayout CABINSIDEBUTTON;
	// El panel con el valor numérico
	private TextView textoVisor;
	// El relativeLayout (main) donde se asientan CABINSIDEBUTTON y el otro panel
	RelativeLayout CAB;
	// La tabla de contenidos
	private TableLayout gridBotonera;
	// Tal vez no lo usemos
	private LinearLayout layoutBotonera;
	// El panel sobre el que debe pintarse el teclado
	ViewGroup viewKeyboard;
	// El panel superior, cuyo tamaño se ajusta según el teclado
	ViewGroup viewSuperior;
	// Vector con los altos internos de cada fila
	protected float[] ROWS_HEIGHTS;

	protected boolean IS_FIXED_KEYBOARDMODE=false; 
	protected gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode FIXED_KEYBOARD_MODE;
	
	// Indica si el teclado es de tamaño máximo
	public boolean isMaxi = false;
	// lista de keys definiciones por regiones
	ArrayList<KeyRegion> keyRegions = new ArrayList<KeyRegion>();
	// Si se define un botón especial a la derecha
	protected KeyDefinition SpecialKey=null;
	// El componente controlador del SpecialKey, para su posterior activación o desactivación
	protected gsKeyboardPanelKey SpecialKeyComponent=null;
	// la lista de botones
	private ArrayList<gsKeyboardPanelKey> buttons = new ArrayList<gsKeyboardPanelKey>();
	// Indica si el teclado debe constrainerse con relación a la viewSuperior.getParent() (true) o con relación al viewSuperior (false)
	protected boolean UPPER_HAS_PARENT = true;
	
	// Controlares de cambios de modo de teclado "dinámico"
	private gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode keyboardButtonMode=gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon;

	// Indica si la tabla de teclas ocupa todo el alto disponible
	boolean fullFill = true;

	Boolean FirstTime = false;

	public gsKeyboardPanel(Context mcontext, String id)
	{
		super(mcontext);
		// Inicialización general
		context=mcontext;
		ID=id;
		// Needs context and ID set first, because the stored mode is read from preferences keyed
		// by ID.
		RecoverSavedButtonMode();

		setOrientation(LinearLayout.VERTICAL);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}

	public gsKeyboardPanel(Context mcontext, String id, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode fixmode)
	{
		super(mcontext);
		// Inicialización general
		context=mcontext;
		ID=id;
		// The fixed mode must be set before RecoverSavedButtonMode, which otherwise applies the
		// stored mode.
		IS_FIXED_KEYBOARDMODE=true;
		FIXED_KEYBOARD_MODE=fixmode;
		RecoverSavedButtonMode();

		setOrientation(LinearLayout.VERTICAL);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}



	/**
	 * Regions keep insertion order and lookups return the first match, so a duplicate id or name
	 * shadows the later region.
	 */
	public KeyRegion AddKeyRegion(int id,String name) {
		KeyRegion KR = new KeyRegion();
		KR.id=id;
		KR.name=name;
		keyRegions.add(KR);
		return KR;
	}

	/**
	 * Id 0 always resolves to the default keyboard by name, so a region registered with id 0 is
	 * never found by id. REGION_ACTUAL starts at 0, which makes the default keyboard current
	 * before any page is set.
	 */
	public KeyRegion GetRegionById(int id) {
		if (id == 0) {
			return GetRegionByName(getDefaultKeyboard());
		} else {
			for (KeyRegion kr : keyRegions) {
				if (kr.id == id)
					return kr;
			}
		}
		return null;
	}
	
	public KeyRegion GetRegionByName(String name) {
		for (KeyRegion kr :  keyRegions) 
		{
			if (pBasics.isEquals(kr.name,name)) return kr;
		}
		return null;
	}
	
	/**
	 * El botón especial es único; una nueva llamada lo sustituye.
	 * @param codigo
	 * @param texto
	 * @param image
	 * @param kind
	 * @return
	 */
	public KeyDefinition AddSpecialKey(String codigo, String texto, Drawable image, gsKeyboardPanelKeyButtonKindEnum kind) 
	{
		KeyDefinition KEY=new KeyDefinition();
		KEY.code=codigo;
		KEY.text=texto;
		KEY.image=image;
		KEY.buttonKind=kind;
		SpecialKey=KEY;
		return KEY;
	}

	/**
	 * El botón especial es único; una nueva llamada lo sustituye.
	 * @param codigo
	 * @param texto
	 * @param image
	 * @param kind
	 * @param color
	 * @return
	 */
	public KeyDefinition AddSpecialKey(String codigo, String texto, Drawable image, gsKeyboardPanelKeyButtonKindEnum kind,gsKeyboardPanelKeyButtonColorEnum color) 
	{
		KeyDefinition KEY=new KeyDefinition();
		KEY.code=codigo;
		KEY.text=texto;
		KEY.image=image;
		KEY.buttonKind=kind;
		KEY.buttonColor=color;
		SpecialKey=KEY;
		return KEY;
	}

	/**
	 * El botón especial es único; una nueva llamada lo sustituye.
	 * @param codigo
	 * @param texto
	 * @param image
	 * @param kind
	 * @param color
	 * @param span
	 * @return
	 */
	public KeyDefinition AddspecialKey(String codigo, String texto, Drawable image, gsKeyboardPanelKeyButtonKindEnum kind,gsKeyboardPanelKeyButtonColorEnum color, int span) 
	{
		KeyDefinition KEY=new KeyDefinition();
		KEY.code=codigo;
		KEY.text=texto;
		KEY.image=image;
		KEY.buttonKind=kind;
		KEY.buttonColor=color;
		KEY.colspan=span;
		SpecialKey=KEY;
		return KEY;
	}
	
	/**
	 * Returns the live list, which transferInternalTable clears and refills on every page build.
	 */
	public ArrayList<gsKeyboardPanelKey> getButtons() {
		return buttons;
	}

	/**
	 * Replaces the list the panel works on with the caller's list itself, not a copy.
	 */
	public void setButtons(ArrayList<gsKeyboardPanelKey> buttons) {
		this.buttons = buttons;
	}

	/**
	 * @return the keyboardButtonMode
	 */
	public gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode getKeyboardButtonMode() {
		return keyboardButtonMode;
	}

	/**
	 * @param value the keyboardButtonMode to set
	 */
	public void setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode value) {
		// Only a real change is saved and pushed to the keys, so repeated calls with the same mode
		// write nothing.
		if (this.keyboardButtonMode!=value)
		{
			this.keyboardButtonMode = value;
			SaveCurrentButtonMode();
			setKeyMode();
		}
	}
	
	protected void SaveCurrentButtonMode() 
	{
		SharedPreferences SP = context.getSharedPreferences("keyboardmode",Context.MODE_PRIVATE);
		SharedPreferences.Editor ED = SP.edit();
		// Modes are stored as 1 for Icon, 2 for Text and 3 for IconText. RecoverSavedButtonMode
		// must read back the same numbers.
		switch (getKeyboardButtonMode()) 
		{
		case Icon:
			ED.putInt(ID, 1);
			break;
		case Text:
			ED.putInt(ID, 2);
			break;
		case IconText:
			ED.putInt(ID, 3);
			break;
		}
	    // commit writes synchronously on the calling thread.
	    ED.commit();
	}

	protected void RecoverSavedButtonMode() 
	{
		SharedPreferences SP = context.getSharedPreferences("keyboardmode",Context.MODE_PRIVATE);
		// -1 means nothing is stored for this ID: a new keypad starts in IconText. Any unknown
		// number falls back to Icon.
		int Mode=SP.getInt(ID, -1);
		if (!IS_FIXED_KEYBOARDMODE)
		{
			switch (Mode) 
			{
			case 1: default:
				setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
				break;
			case 2:
				setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
				break;
			case 3: case -1:
				setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.IconText);
				break;
			}
		}
		else
		{
			// In fixed mode the stored value is ignored. setKeyboardButtonMode still saves the
			// fixed mode under this ID when it differs from the current one.
			setKeyboardButtonMode(FIXED_KEYBOARD_MODE);
		}
	}

	protected void SelectNextButtonMode() 
	{
		if (!IS_FIXED_KEYBOARDMODE)
		{
			switch (getKeyboardButtonMode()) {
			case Icon:
				setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
			    break;
			case Text:
				setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.IconText);
				break;
			case IconText:
				setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
				break;
			}
		}
		else
		{
			// In fixed mode this re-applies the same mode, which setKeyboardButtonMode turns into
			// a no-op.
			setKeyboardButtonMode(FIXED_KEYBOARD_MODE);
		}
	}

	/**
	 * 
	 * Construye el visual del componente
	 * @param view Punto de inserción
	 * @param activity Actividad
	 * @param initialview Nombre del teclado inicial
	 * @param viewSuperior Panel que define el tamaño que utilizará el keyboard
	 */
	public void CreateVisualComponent(ViewGroup view,
			AppCompatActivity activity, String initialview, ViewGroup viewSuperior) {
		// El panel sobre el que pinto el teclado
		this.viewSuperior = viewSuperior;
		this.viewKeyboard = view;
		
		CAB = new RelativeLayout(this.context);
		CAB.setPadding(0, 2, 0, 2);
		CAB.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lypCAB;
		if (!fullFill) {
			lypCAB = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			lypCAB = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		if (SpecialKey==null) lypCAB.setMargins(0, 0, 0, 0);
		else lypCAB.setMargins(0, 0, 0, 0);
		CAB.setLayoutParams(lypCAB);

		CABINSIDEBUTTON = null;
		if (SpecialKey!=null) 
		{
			CABINSIDEBUTTON = new LinearLayout(this.context);
			// The fixed id lets the text panel be placed LEFT_OF this button.
			CABINSIDEBUTTON.setId(9997);
			
			int FORCEDIMENSION=0;
			// The button starts with zero height, and setDimensions resizes it once the row height
			// is known.
			ForceNewButtonResize(FORCEDIMENSION);

			// Creo el botón!!!!
			SpecialKeyComponent = AddKey(SpecialKey.code, SpecialKey.text, SpecialKey.image, SpecialKey.buttonKind, SpecialKey.readableText, SpecialKey.readableAltText,false);
			// Aprovecho para decirle de qué color debe pintarse, si procede
			SpecialKeyComponent.setButtonColor(SpecialKey.buttonColor);
			SpecialKeyComponent.setColspan(SpecialKey.colspan);
			SpecialKeyComponent.setEnabled(SpecialKey.enabled);
			SpecialKeyComponent.setClickable(SpecialKey.enabled);
			SpecialKeyComponent.setKeyboardButtonMode(getKeyboardButtonMode());
            if (SpecialKey.enabled) SpecialKeyComponent.setAlpha(1f);
            else SpecialKeyComponent.setAlpha(0.2f);

			// Añado el segundo estado si existe
			if (SpecialKey.hasStates) {
				gsKeyboardPanelKey PK1 = SpecialKeyComponent.AddKeyOnFill(SpecialKey.altCode, SpecialKey.altText, SpecialKey.altImage, SpecialKey.altButtonKind);
				PK1.setButtonColor(SpecialKey.altButtonColor);
				PK1.setColspan(SpecialKey.altColspan);
			}

			CABINSIDEBUTTON.addView(SpecialKeyComponent);
		}
		else SpecialKeyComponent=null;

		LinearLayout CABINSIDETEXT = new LinearLayout(this.context);
		CABINSIDETEXT.setBackgroundResource(cComponentsCommon.getMasterDrawableThemeResource("my_closedborderbuttonbotonera_editor"));
		RelativeLayout.LayoutParams lypCABINSIDETEXT = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (SpecialKey!=null) {
			lypCABINSIDETEXT.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lypCABINSIDETEXT.addRule(RelativeLayout.CENTER_VERTICAL);
			lypCABINSIDETEXT.addRule(RelativeLayout.LEFT_OF, CABINSIDEBUTTON.getId());
		}
		CABINSIDETEXT.setLayoutParams(lypCABINSIDETEXT);
		textoVisor = new TextView(this.context);
		LinearLayout.LayoutParams AA3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textoVisor.setTextSize(25);
		textoVisor.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textoVisor.setTextColor(Color.BLACK);
		textoVisor.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		textoVisor.setLines(1);
		textoVisor.setSingleLine();
		textoVisor.setText("");
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB&&Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR2) textoVisor.setMinHeight(35);
		AA3.setMargins(0, 0, 0, 0);
		textoVisor.setLayoutParams(AA3);
		CABINSIDETEXT.addView(textoVisor);

		if (SpecialKey!=null) CAB.addView(CABINSIDEBUTTON);
		CAB.addView(CABINSIDETEXT);

		addView(CAB);
		// Hidden until constructPage shows it for regions whose visor is visible.
		CAB.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams AA;
		if (!fullFill){
			AA = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			AA = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		AA.setMargins(0, 0, 0, 0);
		gridBotonera = new TableLayout(this.context);
		gridBotonera.setLayoutParams(AA);
		addView(gridBotonera);
		
		view.addView(this);

		// CAB and the table must exist before setPage, which fills and sizes them.
		setPage(initialview);
	}

	protected void ForceNewButtonResize(int dimension) {
		// viewSuperior must already have a parent. Before the first layout pass getWidth returns
		// 0, which gives a zero-width button.
		int MAXWIDTH = ((View) viewSuperior.getParent()).getWidth();
		int correctionHeight = pBasics.DPtoPixels(60);
		if (!pBasics.isPlus8Inch())
			correctionHeight = pBasics.DPtoPixels(45);
		else {
			if(isMaxi)
				correctionHeight = pBasics.DPtoPixels(60);
			else
				correctionHeight = pBasics.DPtoPixels(50);
		}
		
		// El botón derecho debe tener espacio para el botón y 4 dígitos y espaciado
		MAXWIDTH = MAXWIDTH - 15 - 15;
		
		int CURHEIGHT = dimension;

		
		// Example: a parent 1080 px wide leaves 1050 px after the two 15 px gaps, and the button
		// gets a fifth of that, 210 px.
		RelativeLayout.LayoutParams lypCABINSIDEBUTTON = new RelativeLayout.LayoutParams(MAXWIDTH/5, CURHEIGHT);
		lypCABINSIDEBUTTON.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lypCABINSIDEBUTTON.setMargins(20, 0, 2, 0);
		CABINSIDEBUTTON.setLayoutParams(lypCABINSIDEBUTTON);
	}

	protected gsKeyboardPanelKey AddKey(String codigo, String texto, Drawable image, gsKeyboardPanelKeyButtonKindEnum kind, String readableText, String ReadableAltText) {
		return AddKey(codigo,texto,image,kind,readableText,ReadableAltText,true);
	}
	
	/**
	 * Crea una tecla; si addtobuttons es true, la añade también a la lista de botones.
	 * @param codigo
	 * @param texto
	 * @param image
	 * @param kind
	 * @return
	 */
	protected gsKeyboardPanelKey AddKey(String codigo, String texto,
			Drawable image, gsKeyboardPanelKeyButtonKindEnum kind,
			String readableText, String ReadableAltText, boolean addtobuttons) {
		// The root of the inflated layout must be a gsKeyboardPanelKey. With no parent given, the
		// root's layout parameters are not applied.
		gsKeyboardPanelKey KEY = (gsKeyboardPanelKey) inflater
				.inflate(R.layout.button_botonera, null, false);
		KEY.findViewById(R.id.RelativeLayout1).setBackgroundResource(cComponentsCommon.getMasterDrawableThemeResource("button_botonera_drawable"));
		KEY.setCode(codigo);
		KEY.setText(texto);
		KEY.setImage(image);
		KEY.setButtonKind(kind);
		KEY.setReadableText(readableText);
		KEY.setReadableAltText(ReadableAltText);
		// All keys share the panel's click and long-click listeners, so a long press on any key
		// cycles the button mode.
		KEY.setOnClickListener(OCL);
		KEY.setOnLongClickListener(OLCL);
		if (addtobuttons)
			buttons.add(KEY);
		return KEY;
	}
	
	protected void setKeyMode() 
	{
		if (buttons!=null) 
		{
				for (gsKeyboardPanelKey kPK:buttons) 
				{
					kPK.setKeyboardButtonMode(getKeyboardButtonMode());
				}
		}
		// The special key is outside buttons, so it needs its own update.
		if(SpecialKeyComponent != null) SpecialKeyComponent.setKeyboardButtonMode(getKeyboardButtonMode());
	}
	
	
	protected void setModeNormal() 
	{    
			for (gsKeyboardPanelKey key : buttons) 
			{
				key.setFillState(false);
			}
	}

	protected void setModeAlt() 
	{
			for (gsKeyboardPanelKey key : buttons) 
			{
				key.setFillState(true);
			}
	}
			
	public interface OnKeyboardPanelListener {
		public void onKeyPress(String valor, gsKeyboardPanelKey key);

		public void onPageSelected(String lastpage, String nextpage);
	}

	OnClickListener OCL = new OnClickListener() {
		public void onClick(View v) {
			// SELECTED holds the key's text, not its code, and that text is what the listeners
			// receive.
			SELECTED = ((gsKeyboardPanelKey) v).getText();
			// Custom keys only notify the listeners and leave the visor untouched.
			if (((gsKeyboardPanelKey) v).getButtonKind() != gsKeyboardPanelKeyButtonKindEnum.Custom) // Si se trata de un botón
				// custom no hay nada
				// más que hacer
				Do(SELECTED);
			// A Delete key clears the visor after Do has already run on its text.
			if (((gsKeyboardPanelKey) v).getButtonKind() == gsKeyboardPanelKeyButtonKindEnum.Delete) // Si se ha pulsado el
				// botón Delete
				clearValue();
			if (onKeyboardPanelListener != null)
				onKeyboardPanelListener.onKeyPress(SELECTED,
						(gsKeyboardPanelKey) v);
			if (onKeyboardPanelListener2 != null)
				onKeyboardPanelListener2.onKeyPress(SELECTED,
						(gsKeyboardPanelKey) v);
		}
	};

	/** Pulsación larga: cambia al siguiente modo de botón */
	OnLongClickListener OLCL = new OnLongClickListener() 
	{
		public boolean onLongClick(View v) 
		{
			SelectNextButtonMode();
			return true;
		}
	};
	
	/**
	 * El evento principal
	 */
	OnKeyboardPanelListener onKeyboardPanelListener = null;

	/*
	 * El evento secundario
	 */
	OnKeyboardPanelListener onKeyboardPanelListener2 = null;

	/**
	 * Keys are matched by code and only the first match counts. The press runs the same path as a
	 * tap.
	 */
	public void SimulateKeyPress(String codigo) 
	{
		boolean found=false;
		for (gsKeyboardPanelKey KPK:buttons) 
		{
			if (pBasics.isEquals(KPK.getCode(),codigo))
			{
				OCL.onClick(KPK);
				found=true;
				break;
			}
		}
		// With no Enter key on the current page, a temporary Enter key is inflated just for the
		// listeners. The visor does not change, and the listeners receive the last SELECTED text.
		if (!found&&pBasics.isEquals(codigo,"Enter")) 
		{
			gsKeyboardPanelKey v = (gsKeyboardPanelKey) inflater.inflate(R.layout.button_botonera, null, false);
			v.setCode("Enter");
			v.setAltCode("Enter");
			v.setButtonKind(gsKeyboardPanelKeyButtonKindEnum.Enter);
			v.setAltButtonKind(gsKeyboardPanelKeyButtonKindEnum.Enter);
			if (onKeyboardPanelListener != null)
				onKeyboardPanelListener.onKeyPress(SELECTED,v);
			if (onKeyboardPanelListener2 != null)
				onKeyboardPanelListener2.onKeyPress(SELECTED,v);
		}
	}
	
	int TABLE_ROWS = 5;
	int TABLE_COLUMNS = 5;

	public void setOnKeyboardPanelListener(OnKeyboardPanelListener listener) {
		onKeyboardPanelListener = listener;
	}

	public void setOnKeyboardPanelListener2(OnKeyboardPanelListener listener) {
		onKeyboardPanelListener2 = listener;
	}

	public void setDimensions(int COLS, int ROWS, TableLayout TABLE_LAYOUT) {
		// Cálculo de las dimensiones del teclado y del panel superior
		if(viewKeyboard!=null&&viewSuperior !=null){ 
		int iROWS = ROWS;
		KeyRegion KR = GetRegionById(REGION_ACTUAL);
		// When the current region shows the visor, the visor takes the height of one extra row.
		if (KR != null && KR.mVisorVisible)
			iROWS = iROWS + 1;
        int MAXHEIGHT;
        if (UPPER_HAS_PARENT)
        {
            // UPPER_HAS_PARENT chooses whether the available height is the parent's or the upper
            // panel's own.
            MAXHEIGHT = ((View) viewSuperior.getParent()).getHeight();
        }
        else
        {
            MAXHEIGHT = viewSuperior.getHeight();
        }
        
    	int MAXHEIGHT_PER_ROW = (int) (MAXHEIGHT/2.6/5);
        
		if(isMaxi)
			MAXHEIGHT_PER_ROW = (int) (MAXHEIGHT/2./5);
        if(!isMaxi)
        	MAXHEIGHT_PER_ROW = (int) cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND,"KeyboardHeightNormal", "");
        else
        	MAXHEIGHT_PER_ROW = (int) cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND,"KeyboardHeightNormalMaxi", "");

        int CORRECT = ((View) viewSuperior.getParent()).getPaddingBottom()+((View) viewSuperior.getParent()).getPaddingTop();
        CORRECT = CORRECT + getPaddingBottom() + getPaddingTop();
        
        // Only LinearLayout and RelativeLayout parameters are handled, here and below. With any
        // other layout type the margins stay out of CORRECT and the heights are left unchanged.
        if (viewKeyboard.getLayoutParams() instanceof  LinearLayout.LayoutParams)
            CORRECT = CORRECT + ((LinearLayout.LayoutParams)viewKeyboard.getLayoutParams()).topMargin + ((LinearLayout.LayoutParams)viewKeyboard.getLayoutParams()).bottomMargin;
        if (viewKeyboard.getLayoutParams() instanceof  RelativeLayout.LayoutParams)
            CORRECT = CORRECT + ((RelativeLayout.LayoutParams)viewKeyboard.getLayoutParams()).topMargin + ((RelativeLayout.LayoutParams)viewKeyboard.getLayoutParams()).bottomMargin;

        if (viewSuperior.getLayoutParams() instanceof  LinearLayout.LayoutParams){ 
            LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) viewSuperior.getLayoutParams();
            // The upper panel gets whatever height the rows and the visor leave, with no lower
            // bound applied. Example: MAXHEIGHT 1000, row height 80, 5 rows plus the visor and
            // CORRECT 20 give 1000 - 480 - 20 = 500.
            LP.height = MAXHEIGHT-MAXHEIGHT_PER_ROW*iROWS-CORRECT;
            viewSuperior.setLayoutParams(LP);
        }
        if (viewSuperior.getLayoutParams() instanceof  RelativeLayout.LayoutParams){ 
            RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) viewSuperior.getLayoutParams();
            LP.height = MAXHEIGHT-MAXHEIGHT_PER_ROW*iROWS-CORRECT;
            viewSuperior.setLayoutParams(LP);
        }
        if (viewKeyboard.getLayoutParams() instanceof LinearLayout.LayoutParams)
        {
            LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) viewKeyboard.getLayoutParams();
            // The keyboard fills the room the upper panel leaves.
            LP.height=LinearLayout.LayoutParams.MATCH_PARENT;
            viewKeyboard.setLayoutParams(LP);
        }
        if (viewKeyboard.getLayoutParams() instanceof RelativeLayout.LayoutParams)
        {
            RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) viewKeyboard.getLayoutParams();
            LP.height=RelativeLayout.LayoutParams.MATCH_PARENT;
            viewKeyboard.setLayoutParams(LP);
        }

        
        if (CAB != null) {
    		LinearLayout.LayoutParams lypCAB;
    		if (!fullFill) {
    			lypCAB = new LinearLayout.LayoutParams(
    					LayoutParams.MATCH_PARENT, MAXHEIGHT_PER_ROW);
    		} else {
    			lypCAB = new LinearLayout.LayoutParams(
    					LayoutParams.MATCH_PARENT, MAXHEIGHT_PER_ROW);
    		}
    		if (SpecialKey==null) lypCAB.setMargins(0, 0, 0, 0);
    		else lypCAB.setMargins(0, 0, 0, 0);
            CAB.setLayoutParams(lypCAB);
        }
        
        Log.d("KEYBOARD","Teclado: "+ID+" - MAXHEIGHT: " + MAXHEIGHT + " - ROWS: " + iROWS + " - ROWHEIGHT: " + MAXHEIGHT_PER_ROW + " - CORRECT: " + CORRECT);

		if (SpecialKey!=null) 
		{
			// Subtracting 4 matches the 2 px top and 2 px bottom padding of CAB.
			ForceNewButtonResize(MAXHEIGHT_PER_ROW - 4);
		}
		}
		// These are stored even when viewKeyboard or viewSuperior is null, so the table can still
		// be built without any resizing.
		TABLE_COLUMNS = COLS;
		TABLE_ROWS = ROWS;
		this.TABLE_LAYOUT = TABLE_LAYOUT;
	}

	/**
	 * La tabla sobre la que se construye el teclado
	 */
	TableLayout TABLE_LAYOUT;

	/**
	 * Ayudante para crear el objeto el teclado
	 */
	private void constructInternalTable() {
		if (!isConstructed) {
			// The cells array and both loops use TABLE_ROWS and TABLE_COLUMNS from the last
			// setDimensions call, so that call must come first. isConstructed blocks a second
			// build until constructPage resets it.
			cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];
			TABLE_LAYOUT.removeAllViews();

			// When ROWS_HEIGHTS is set it must have at least TABLE_ROWS entries, because each row
			// reads its weight from it.
			if (ROWS_HEIGHTS != null) {
				// Total percentage per weight
				float wFinal = 0f;
				for (int jj = 0; jj < TABLE_ROWS; jj++) {
					wFinal = wFinal + ROWS_HEIGHTS[jj];
				}
			}

			for (int i = 0; i < TABLE_ROWS; i++) {
				TableRow tableRow = new TableRow(context);
				// If it is a weighted row we can give it's proper percentage
				// value
				TableLayout.LayoutParams rowParams;
				if (ROWS_HEIGHTS == null) {
					rowParams = new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT,
							TableLayout.LayoutParams.WRAP_CONTENT);
					// With no ROWS_HEIGHTS every row gets weight 1, so the rows share the table
					// height equally.
					rowParams.weight = 1f;
				} else {
					rowParams = new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT,
							TableLayout.LayoutParams.WRAP_CONTENT);
					rowParams.weight = ROWS_HEIGHTS[i];
				}
				// The weight sum equals the column count and each cell has weight 1, so a cell
				// takes 1 / TABLE_COLUMNS of the row width.
				tableRow.setWeightSum(TABLE_COLUMNS);
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				for (int j = 0; j < TABLE_COLUMNS; j++) {
					cells[TABLE_COLUMNS * i + j] = new LinearLayout(context);
					cells[TABLE_COLUMNS * i + j].setPadding(2, 2, 2, 2);
					View VV = getView(TABLE_COLUMNS * i + j, null, null);
					TableRow.LayoutParams cellParams = new TableRow.LayoutParams(
							0, TableRow.LayoutParams.MATCH_PARENT, 1f);
					cellParams.weight = 1f;

					// Do Columnspan if necessary
					if (VV != null
							&& ((gsKeyboardPanelKey) VV).getColspan() > 1) {
						cellParams.span = ((gsKeyboardPanelKey) VV)
								.getColspan();
					}

					if (VV != null) {
						// A Dummy key keeps its position in buttons but adds no cell to the row.
						if (((gsKeyboardPanelKey) VV).getButtonKind() != gsKeyboardPanelKeyButtonKindEnum.Dummy) {
							cells[TABLE_COLUMNS * i + j].addView(VV);
							tableRow.addView(
									cells[TABLE_COLUMNS * i + j],
									cellParams);
						}
					} else {
						cells[TABLE_COLUMNS * i + j].addView(VV);
						tableRow.addView(cells[TABLE_COLUMNS * i + j], cellParams);
					}
				}
				if (ROWS_HEIGHTS == null) {
					TABLE_LAYOUT.addView(tableRow, rowParams);
				} else {
					TABLE_LAYOUT.addView(tableRow, rowParams);
				}
			}
			isConstructed = true;
		}
	}

	public void transferInternalTable() {
		// buttons is rebuilt from the current region's definitions, in their order. With no region
		// it stays empty.
		buttons.clear();
		if (GetRegionById(REGION_ACTUAL)!=null) 
		{
			for (KeyDefinition KD : GetRegionById(REGION_ACTUAL).keys) 
			{
				gsKeyboardPanelKey PK = AddKey(KD.code, KD.text, KD.image, KD.buttonKind,KD.readableText,KD.readableAltText);
				PK.setButtonColor(KD.buttonColor);
				PK.setColspan(KD.colspan);
				PK.setEnabled(KD.enabled);
				PK.setClickable(KD.enabled);
				PK.setKeyboardButtonMode(getKeyboardButtonMode());
	            if (KD.enabled) PK.setAlpha(1f);
	            else PK.setAlpha(0.2f);
				// Pongo el segundo estado (si lo hay)
				if (KD.hasStates) {
					gsKeyboardPanelKey PK1 = PK.AddKeyOnFill(KD.altCode, KD.altText, KD.altImage, KD.altButtonKind);
					PK1.setButtonColor(KD.altButtonColor);
					PK1.setColspan(KD.altColspan);
				}
			}
		}
	}

	boolean isConstructed = false;

	/**
	 * Contenedor de células
	 */
	LinearLayout[] cells;

	/**
	 * Método necesario para cargar el visual de las celdas (sobre todo, en las
	 * porciones vacías.
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every grid position needs an entry in buttons, so fewer than TABLE_ROWS * TABLE_COLUMNS
		// keys in the region makes get throw IndexOutOfBoundsException. Keys of kind Empty are
		// replaced by a new placeholder view on each call.
		if (buttons.get(position) != null
				&& buttons.get(position).getButtonKind() == gsKeyboardPanelKeyButtonKindEnum.Empty) {
			return getEmptyView();
		} else {
			return buttons.get(position);		
		}
	}

	private String SELECTED;

	private void Do(String selected) {
		// selected must not be null. "del" and "enter" are matched on the text without regard to
		// case. Any other text is appended to the visor.
		if (selected.equalsIgnoreCase("del")) {
			clearValue();
		} else if (selected.equalsIgnoreCase("enter")) { // Enter no modifica el visor

		} else {
			textoVisor.setText(textoVisor.getText() + selected);
			// A non-empty value switches every key in buttons to its fill state, and an empty one
			// switches them back to normal.
			if (pBasics.isNotNullAndEmpty(getValueAsString())) {
				setModeAlt();
			} else {
				setModeNormal();
			}
		}
	}

	public float getValueAsFloat() {
		float f = 0;
		try {
			// Returns 0 when the visor is empty, is not a number, or when getText does not return
			// a String, because the exception is swallowed.
			f = Float.valueOf(((String) textoVisor.getText()));
		} catch (Exception e) {
		}
		return f;
	}

	public String getValueAsString() {
		if (textoVisor != null) {
			// Visor text containing either marker, in any case, reads as empty.
			if (textoVisor.getText().toString().toUpperCase().contains("ARBEIDIN"))
				return "";
			else if (textoVisor.getText().toString().toUpperCase().contains("ARBEIDUIT"))
				return "";
			else
				return textoVisor.getText().toString();
		} else
			return "";
	}

	public void setValue(Float valor) {
		if (textoVisor != null) {
			textoVisor.setText(String.valueOf(valor));
		}
		// String.valueOf never returns an empty string, so this always switches the keys to fill
		// state.
		if (pBasics.isNotNullAndEmpty(String.valueOf(valor))) {
			setModeAlt();
		} else {
			setModeNormal();
		}
	}

	public void setValue(String valor) {
		if (textoVisor != null) {
			textoVisor.setText(valor);
		}
		if (pBasics.isNotNullAndEmpty(valor)) {
			setModeAlt();
		} else {
			setModeNormal();
		}
	}

	public void clearValue() {
		if (textoVisor != null) {
				// The text is cleared through a Handler posted to the calling thread's looper, so
				// it changes only after the current event returns, while setModeNormal below runs
				// at once. getValueAsString called right after clearValue still returns the old
				// text.
				Handler textViewHandler = new Handler();
		        final Runnable updateTextView = new Runnable() {
		             public void run() {
						 textoVisor.setText("");
						 textoVisor.setVisibility(View.GONE);
						 textoVisor.setVisibility(View.VISIBLE);
		             }
		        };
		        textViewHandler.post(updateTextView);
		}
		setModeNormal();
	}

	public boolean isTextEntered() {
		if (textoVisor != null) {
			return pBasics.isNotNullAndEmpty((String) textoVisor.getText());
		}
		return false;
	}

	private LayoutInflater inflater;

	private Context context;

	private String ID;

	// Región de teclas del teclado
	public class KeyRegion {
		public int id;

		public String name;

		// Visibilidad del visor
		public boolean mVisorVisible = true;

		// Texto adaptativo
		public boolean mTextoAdaptivo = false;

		// Número de columnas del teclado
		private int numColumns = 5;

		// Número de filas del teclado
		private int numRows = 5;

		/**
		 * Keys fill the grid row by row in list order.
		 */
		public ArrayList<KeyDefinition> keys = new ArrayList<KeyDefinition>();

		public KeyDefinition AddKey(String codigo, String texto, Drawable image,
				gsKeyboardPanelKeyButtonKindEnum kind) {
			KeyDefinition KEY = new KeyDefinition();
			KEY.code = codigo;
			KEY.text = texto;
			KEY.image = image;
			KEY.buttonKind = kind;
			keys.add(KEY);
			return KEY;
		}

		public KeyDefinition AddKey(String codigo, String texto,
				Drawable image, gsKeyboardPanelKeyButtonKindEnum kind,
				gsKeyboardPanelKeyButtonColorEnum color) {
			KeyDefinition KEY = new KeyDefinition();
			KEY.code = codigo;
			KEY.text = texto;
			KEY.image = image;
			KEY.buttonKind = kind;
			KEY.buttonColor = color;
			keys.add(KEY);
			return KEY;
		}

		public KeyDefinition AddKey(String codigo, String texto,
				Drawable image, gsKeyboardPanelKeyButtonKindEnum kind,
				gsKeyboardPanelKeyButtonColorEnum color, int span) {
			KeyDefinition KEY = new KeyDefinition();
			KEY.code = codigo;
			KEY.text = texto;
			KEY.image = image;
			KEY.buttonKind = kind;
			KEY.buttonColor = color;
			KEY.colspan = span;
			keys.add(KEY);
			return KEY;
		}

		public int getNumColumns() {
			return numColumns;
		}

		public void setNumColumns(int numColumns2) {
			this.numColumns = numColumns2;
		}

		public int getNumRows() {
			return numRows;
		}

		public void setNumRows(int numRows2) {
			this.numRows = numRows2;
		}

	}

	/**
	 * The default keyboard... this is the keyboard that will be activated when the keyboard is initialized
	 * @return
	 */
	public abstract String getDefaultKeyboard();
	
	int REGION_ACTUAL = 0;

	/**
	 * Counts pages when the first page holds PAGE_SIZE - 1 elements and each later page holds
	 * PAGE_SIZE - 2. Example: PAGE_SIZE 25 and 60 elements give running counts 24, 47, 70, so 3
	 * pages. It must agree with the offsets in getElementPosition.
	 */
	private int processNumPages(int PAGE_SIZE, int TOTAL_ELEMENTOS) {
		int COUNT_ELEMENTOS = 0;
		int NUM_PAGES = 0;
		int i = TOTAL_ELEMENTOS - 1;
		while (COUNT_ELEMENTOS < i) {
			if (COUNT_ELEMENTOS == 0)
				COUNT_ELEMENTOS += PAGE_SIZE - 1;
			else
				COUNT_ELEMENTOS += PAGE_SIZE - 2;
			NUM_PAGES += 1;
		}
		return NUM_PAGES;
	}

	/**
	 * Constructs the view for the current page of the keyboard
	 */
	public void constructPage() {
		KeyRegion KRG = GetRegionById(REGION_ACTUAL);
		if (KRG != null) {
			if (KRG.mVisorVisible) {
				// CAB must exist here, so CreateVisualComponent has to run before any page is set.
				CAB.setVisibility(View.VISIBLE);
			} else {
				CAB.setVisibility(View.GONE);
			}
		}
		// Clears the old cells before buttons is replaced. The loop uses the previous dimensions,
		// which match the existing cells array.
		if (cells != null) {
			for (int ii = 0; ii < TABLE_COLUMNS * TABLE_ROWS; ii++) {
				if (cells[ii] != null)
					cells[ii].removeAllViews();
			}
		}
		// Uso el vector "buttons" para pasar los elementos que corresponden a
		// la
		// región de los keyregions
		transferInternalTable();
		// Cambiar las dimensiones
		if (KRG != null)
			setDimensions(KRG.getNumColumns(), KRG.getNumRows(), gridBotonera);
		// Fuerza la reconstrucción de la tabla
		isConstructed = false;

		// isConstructed was reset just above, so this always rebuilds.
		constructInternalTable();

		if (buttons != null) {
			if (buttons.size() > 0) {
			}
		}
	}

	/**
	 * Sets (fills) the empty view for the key's cell when there is no more
	 * keys
	 * 
	 * @return
	 */
	public View getEmptyView() {
		gsKeyboardPanelKey KEY = (gsKeyboardPanelKey) inflater.inflate(R.layout.button_botonera, null, false);
		KEY.findViewById(R.id.RelativeLayout1).setBackgroundColor(Color.TRANSPARENT);
		if (pBasics.isYarvik()) {
			KEY.setLayoutParams(new TableRow.LayoutParams(0, 42, 1f));
		} else {
			if (!fullFill)
				KEY.setLayoutParams(new TableRow.LayoutParams(0, 60, 1f));
			else
				KEY.setLayoutParams(new TableRow.LayoutParams(0,
						TableRow.LayoutParams.MATCH_PARENT, 1f));
		}

		KEY.setCode(null);
		KEY.setText("");
		KEY.setImage(null);
		// Custom kind keeps the visor untouched if a click ever reaches this key.
		KEY.setButtonKind(gsKeyboardPanelKeyButtonKindEnum.Custom);
		KEY.setOnClickListener(null);
		// Not clickable, not focusable and without listeners, so a placeholder ignores taps and
		// long presses.
		KEY.setClickable(false);
		KEY.setFocusable(false);
		return KEY;
	}

	/**
	 * Calculates the position of the element in the buttons vector
	 * 
	 * @param _PAGINA
	 * @param _ROW
	 * @param _COL
	 * @return
	 */
	public int getElementPosition(int _PAGINA, int _ROW, int _COL) {
		// Page 1 maps straight to row * columns + col. Later pages skip the elements of earlier
		// pages and shift by one. Example with a 5x5 table: page 2, row 0, col 1 gives 24 + 0 + 1
		// - 1 = 24, the first element after the 24 (0 to 23) counted for page 1.
		int ELEMENTO = -1;
		if (_PAGINA == 1)
			ELEMENTO = TABLE_COLUMNS * _ROW + _COL;
		else // Por filas...
		ELEMENTO = TABLE_COLUMNS * TABLE_ROWS - 1 + (_PAGINA - 2)
					* (TABLE_COLUMNS * TABLE_ROWS - 2) + (TABLE_COLUMNS * _ROW + _COL)
					- 1;
		return ELEMENTO;
	}

	/**
	 * Cambia el estado de activación de una tecla
	 * @param mRegion
	 * @param mKey
	 * @param mEnabled
	 */
	
	public void setKeyState(String mRegion,String mKey,boolean mEnabled)
	{
		// Only the definition changes, and only the first key with that code. The displayed key
		// follows after refreshCurrentKeyboard or the next page build.
		KeyRegion KR= GetRegionByName(mRegion);
		if (KR!=null)
		{
			for (KeyDefinition KD:KR.keys)
			{
				if (pBasics.isEquals(KD.code,mKey))
				{
					KD.enabled=mEnabled;
					break;
				}
			}
		}
	}
	
	/**
	 * Releer la página actual... para refrescar el estado de las teclas
	 */
	public void refreshCurrentKeyboard()
	{
		KeyRegion KR = GetRegionById(REGION_ACTUAL);
		if (KR!=null) 
		{
			// Every displayed key whose code matches a definition takes that definition's enabled
			// state. The special key is not in buttons and is not refreshed.
			for (gsKeyboardPanelKey PK:buttons)
			{
				for (KeyDefinition KD : KR.keys)
				{
					if (pBasics.isEquals(PK.getCode(),KD.code))
					{
						PK.setEnabled(KD.enabled);
						PK.setClickable(KD.enabled);
			            if (KD.enabled) PK.setAlpha(1f);
			            else PK.setAlpha(0.2f);
					}
				}
			}
		}
	}
	
	/**
	 * Selects a page and adapts (if necessary) all the keys
	 * 
	 * @param nPage
	 */
	public void setPage(int nPage) {
		int REGION_ANTERIOR = REGION_ACTUAL;
		REGION_ACTUAL = nPage;
		// The previous region's name is looked up after the switch. Listeners get null for any
		// name that matches no region.
		constructPage();
		String NAME_ANTERIOR = null;
		String NAME_ACTUAL = null;
		if (GetRegionById(REGION_ANTERIOR)!=null) NAME_ANTERIOR=GetRegionById(REGION_ANTERIOR).name;
		if (GetRegionById(REGION_ACTUAL)!=null) NAME_ACTUAL=GetRegionById(REGION_ACTUAL).name;
		// Clearing after the build puts the new keys in normal state.
		clearValue();
		if (onKeyboardPanelListener != null)
			onKeyboardPanelListener.onPageSelected(NAME_ANTERIOR, NAME_ACTUAL);
		if (onKeyboardPanelListener2 != null)
			onKeyboardPanelListener2.onPageSelected(NAME_ANTERIOR, NAME_ACTUAL);
	}

	public String getRegionActual()
	{
		String s="";
		try{
		if (GetRegionById(REGION_ACTUAL)!=null) s = GetRegionById(REGION_ACTUAL).name;
		} catch(Exception exc) {}
		// Returns an empty string when no region is current.
		return s;
	}

	/**
	 * Selects a page considering the name of the region...
	 * @param nPage
	 */
	public void setPage(String nPage) {
		// "*" selects the default keyboard. A name that matches no region changes nothing and
		// fires no event.
		if (pBasics.isEquals("*",nPage)) nPage=getDefaultKeyboard(); 
		int REGION_ANTERIOR = REGION_ACTUAL;
		if (GetRegionByName(nPage) != null) {
			REGION_ACTUAL = GetRegionByName(nPage).id;
			constructPage();
			String NAME_ANTERIOR = null;
			String NAME_ACTUAL = null;
			if (GetRegionById(REGION_ANTERIOR)!=null) NAME_ANTERIOR=GetRegionById(REGION_ANTERIOR).name;
			if (GetRegionById(REGION_ACTUAL)!=null) NAME_ACTUAL=GetRegionById(REGION_ACTUAL).name;
			clearValue();
			if (onKeyboardPanelListener != null)
				onKeyboardPanelListener.onPageSelected(NAME_ANTERIOR,NAME_ACTUAL);
			if (onKeyboardPanelListener2 != null)
				onKeyboardPanelListener2.onPageSelected(NAME_ANTERIOR,NAME_ACTUAL);
		}
	}

	
	public int getNumPages() 
	{
		int NUM_MAX = TABLE_COLUMNS * TABLE_ROWS;
		if (buttons!=null)
		{
			// A single page whenever the keys fit the table; more keys are counted by
			// processNumPages.
			if (buttons.size()<=NUM_MAX) return 1;
			else return processNumPages(NUM_MAX, buttons.size());
		}
		else return 0;
	}

	public class KeyDefinition 
	{
		public String code; // El código original

		public String text; // El texto que se muestra y se devuelve al pulsar
		public String readableText=null; // Código legible de la "funcion programada" 

		public String altCode; // Código alternativo al que transmutará en el paso de mode a fill

		public String altText; // El texto que se muestra en pantalla cuando el botón pasa a fill
		public String readableAltText=null; // Código legible de la funcion alternativa 

		public Drawable image; // La imagen que muestra la tecla

		public Drawable altImage; // La imagen alternativa en fillState

		public gsKeyboardPanelKeyButtonKindEnum buttonKind; // La clase de botón

		public gsKeyboardPanelKeyButtonKindEnum altButtonKind; // La clase de botón en fillState

		// Controlador de estado disabled/enabled para la tecla
		public boolean enabled = true;

		// El color del teclado
		public gsKeyboardPanelKeyButtonColorEnum buttonColor = gsKeyboardPanelKeyButtonColorEnum.Common;

		// controlador de colspan
		public int colspan = 1;

		// Controlador de alterar el comportamiento del botón según el estado.
		// (modo btn.code) o (fillstate btn.altCode)
		// A un estado (true) o al otro (false)
		public boolean fillState = false;

		// Controlador del segundo estado
		public boolean hasStates = false;

		// Controlador del double size
		public boolean doubleSize = false;

		public boolean altEnabled = true;

		// Controlador de colspan del modo fill
		public int altColspan = 1;

		// Controlador del color del modo fill
		public gsKeyboardPanelKeyButtonColorEnum altButtonColor = gsKeyboardPanelKeyButtonColorEnum.Common;

		/**
		 * Añade un segundo estado para una tecla
		 * 
		 * @param altCodigo
		 * @param altTexto
		 * @param altImagen
		 * @param altKind
		 * @return
		 */
		public KeyDefinition AddKeyOnFill(String altCodigo, String altTexto,
				Drawable altImagen, gsKeyboardPanelKeyButtonKindEnum altKind) {
			// Marks the key as two-state. The alt values apply while the key's fill state is on.
			this.hasStates = true;
			this.altCode = altCodigo;
			this.altText = altTexto;
			this.altImage = altImagen;
			this.altButtonKind = altKind;
			return this;
		}

		/**
		 * Establece el color del botón. Una cascadita
		 * 
		 * @param color
		 * @return
		 */
		public KeyDefinition SetButtonColor(
				gsKeyboardPanelKeyButtonColorEnum color) {
			this.buttonColor = color;
			return this;
		}

		/**
		 * Establece el texto legible de la tecla
		 * 
		 * @param texto
		 * @return
		 */
		public KeyDefinition SetReadableText(String texto) {
			this.readableText = texto;
			return this;
		}

		/**
		 * Establece el texto legible para cuando se pase a fillState
		 * 
		 * @param texto
		 * @return
		 */
		public KeyDefinition SetReadableAltText(String texto) {
			this.readableAltText = texto;
			return this;
		}
	}

	/**
	 * Button kind enum
	 */
	public enum gsKeyboardPanelKeyButtonKindEnum 
	{
		Key, Delete, Enter, Custom, Dummy, Empty
	}

	/**
	 * Color enum
	 */
	public enum gsKeyboardPanelKeyButtonColorEnum 
	{
		Common, Blue, Red, Orange, Green
	}
}
