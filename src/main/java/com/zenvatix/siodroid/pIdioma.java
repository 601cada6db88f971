/*
 * Shows a language picker screen and records the chosen language. SetScreenView builds the layout,
 * applies themed colours and images, and embeds a cIdiomasNewComponent. That component is seeded
 * with the index from GetIdioma, which reads it from the private "languagedef" preferences or, on
 * first run, from the device. When the user picks a language, the listener persists it through
 * SetIdioma, returns result code 1 with the launching intent, and finishes. The back key is
 * swallowed, so a selection is the only way to leave.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.components.cIdiomasNewComponent;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.Locale;

public class pIdioma extends cSiodroidActivity {
	public static final String TAG = "Menu";
	/**
	 * Set to true only by GetIdioma, when no language has been stored yet; the selection listener
	 * reads it to decide whether to build a locale configuration.
	 */
	boolean PRIMERAVEZ = false;
	private Context context;
	/**
	 * Holds the index picked on first run, used by the locale switch in the listener.
	 */
	private int _IDIOMA = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Activity State: onCreate()");
        super.onCreate(savedInstanceState);
        
        cCommon.UpdateContext(pIdioma.this);
		context = this;
		
		SetTitle(R.string.Seleccion_del_IDIOMA);
		sHelpCaption = "AYUDA_LANGUAGES";
		sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Languages);

		// Kept in its own method so onConfigurationChanged can rebuild the whole screen, component
		// and listener included, after rotation.
		SetScreenView();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      
      SetScreenView();
    }

    /**
     * Writes the index to the launching intent's "Idioma" extra (returned by setResult), to
     * preferences and to psCommon.CURRENT_LANGUAGE, then reinitializes help so it follows the new
     * language.
     */
    public void SetIdioma(int Valor){
    	getIntent().putExtra("Idioma",Valor);
    	SharedPreferences SP = getSharedPreferences("languagedef", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = SP.edit();
    	editor.putInt("IDIOMA", Valor);
    	// commit writes synchronously, so the value is stored before the listener calls finish.
    	editor.commit();
    	psCommon.CURRENT_LANGUAGE = Valor;
    	cSecuence.InitializeHelpSystem();
    }

    /**
     * Calling this has a side effect: when the "IDIOMA" key is absent it sets PRIMERAVEZ and uses
     * cCommon.GetIdiomaFromDevice as the fallback returned by getInt.
     */
    public int GetIdioma(){
    	int DEFAULT_IDIOMA = 0;
    	
    	SharedPreferences SP = getSharedPreferences("languagedef", Context.MODE_PRIVATE);
    	if(!SP.contains("IDIOMA")){
    		PRIMERAVEZ = true;
        	DEFAULT_IDIOMA = cCommon.GetIdiomaFromDevice();
    	}
    	return SP.getInt("IDIOMA", DEFAULT_IDIOMA);	
    }
    
    private void SetScreenView() {
        setContentView(R.layout.idioma);    	
        
    	RelativeLayout lv = (RelativeLayout)findViewById(R.layout.idioma);
        lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "splashbackgroundcolor", ""));
        // In landscape the welcome image width becomes half the screen height minus 20, e.g. a
        // height of 720 gives 340.
        if(!IsDisplayPortrait()){
        	ImageView imB =(ImageView)findViewById(R.id.idioma_bienvenida);
        	imB.getLayoutParams().width = (int)(pBasics.getScreenHeight(this)/2.0F - 20.0F);
        }
        
        // Each image is set only if the inflated layout contains that view.
        if (findViewById(R.id.idioma_bienvenida)!= null){
            ((ImageView)findViewById(R.id.idioma_bienvenida)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "welcome", ""));
        }        
        if (findViewById(R.id.idioma_seleccione)!= null){
            ((ImageView)findViewById(R.id.idioma_seleccione)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "seleccione", ""));
        }        
        if (findViewById(R.id.idioma_seleccione1)!= null){
            ((ImageView)findViewById(R.id.idioma_seleccione1)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "seleccione1", ""));
        }        
        
        LinearLayout mCabecera = (LinearLayout)findViewById(R.id.idioma_cabecera);
        MountCabecera(context,mCabecera);    
           
        cIdiomasNewComponent INC = new cIdiomasNewComponent(context); 
 	    INC.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));  
 	    INC.CreateVisualComponent(lv);
 		// GetIdioma runs here, before any selection can arrive, so PRIMERAVEZ is already settled
 		// when Selected fires.
 		INC.Run(GetIdioma());        
 		INC.setOnComponentListener(new cIdiomasNewComponent.OnComponentListener() {
 			// Receives the chosen index; on first run it also records it in cMain.CURRENT_IDIOMA,
 			// then always persists it and closes with result 1.
 			public void Selected(int LANGUAGE) {
 				if(PRIMERAVEZ){
 			        _IDIOMA = LANGUAGE;
 					cMain.CURRENT_IDIOMA = LANGUAGE;
 			        Resources standardResources = getBaseContext().getResources(); 
 	 			    AssetManager assets = standardResources.getAssets(); 
 	 			    DisplayMetrics metrics = standardResources.getDisplayMetrics(); 
 	 			    // The configuration is copied from the base context's resources so the
 	 			    // original is not modified.
 	 			    Configuration config = new Configuration(standardResources.getConfiguration()); 
 	 			    // Maps the index to a Locale, e.g. 4 gives en_GB and 12 gives en_US; any index
 	 			    // outside 0 to 20 falls to plain "en".
 	 			    switch (_IDIOMA) {
				    	case 0 :config.locale = new Locale("es"); break; 
				    	case 1 : config.locale = new Locale("ca"); break; 
				    	case 2 : config.locale = new Locale("gl"); break;
				    	case 3 : config.locale = new Locale("eu"); break; 
				    	case 4 : config.locale = new Locale("en","GB"); break; 
				    	case 5 : config.locale = new Locale("fr"); break;  
				    	case 6 : config.locale = new Locale("de"); break;
				    	case 7 : config.locale = new Locale("it"); break; 
				    	case 8 : config.locale = new Locale("pt"); break;
				    	case 9 : config.locale = new Locale("zh"); break;
				    	case 10 : config.locale = new Locale("nl"); break;
				    	case 11 : config.locale = new Locale("ru"); break;
				    	case 12 : config.locale = new Locale("en","US"); break;
				    	case 13 : config.locale = new Locale("pt","BR"); break;
				    	case 14 : config.locale = new Locale("no"); break;
				    	case 15 : config.locale = new Locale("iw"); break;
				    	case 16 : config.locale = new Locale("tr"); break;
				    	case 17 : config.locale = new Locale("ar"); break;
				    	case 18 : config.locale = new Locale("ja"); break;
				    	case 19 : config.locale = new Locale("es","PE"); break;
				    	case 20 : config.locale = new Locale("en","AU"); break;
				    	default : config.locale = new Locale("en"); break;   
 	 			    } 
 	 			    new Resources(assets, metrics, config); 
 				}
 				SetIdioma(LANGUAGE);
	            setResult(1,getIntent());
	            finish();
 			}
 		});
    }
    
    private Locale getLocale(String language, String country) {
    	return null;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the screen cannot be dismissed without choosing a
        // language.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            return true;
        } else {
            return super.onKeyDown(keyCode,event);
        }
    }
    
    protected void ShowSincronizarForm(){
    	// Starts pSincronizar on top of this activity without finishing it.
    	Intent sincronizar = new Intent(this,pSincronizar.class);
		this.startActivity(sincronizar);
    }
}
