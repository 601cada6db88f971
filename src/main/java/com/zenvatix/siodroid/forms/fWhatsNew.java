/*
 * Shows a dialog whose single web editor displays a language-specific HTML page read from the app
 * assets. CreateFields builds the "Help" editor, and ViewInitialized later fills it with the text
 * from getWNContent, so the editor must exist before the view is initialized. When OK is pressed,
 * the current build number is saved under "VERSION" in the "languagedef" preferences. The dialog
 * is then dismissed and the optional close listener is notified.
 */
package com.zenvatix.siodroid.forms;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditWeb;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class fWhatsNew extends gsGenericData {

	/**
	 * Stays null unless a caller sets it; the OK handler checks for null, so the dialog also works
	 * without a listener.
	 */
	public OnWhatsNewCloseListener onWhatsNewCloseListener = null;

	public fWhatsNew() {
		super(null);

		setDialogKind(pEnum.sioDialogKind.WhatsNew);
		setCaption(cCommon.getLanguageString(R.string.WhatsNewCaption).toUpperCase());
	}

	@Override
	public void CreateActions() {
		
	}

	@Override
	public void CreateDataConnection() {

	}

	@Override
	public void CreateFields() {
		// Creates the only content editor, named "Help" in view "main"; ViewInitialized looks it
		// up by these same names to set the HTML.
		EditorAdd("main", pEnum.EditorKindEnum.Web, "Help", null, 0, 0, -1,	-1, "", null, null, 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Help").setWebClass("WhatsNew");
	}

	@Override
	public void CreateFooterBar() {
		FooterAdd("main", pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0,	-2, -2, cCommon.getLanguageString(R.string.Aceptar), null, null);

		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
	        @Override
	        public void onClick(Object sender, gsEditor editor) {
	        	
	        	// Actualizar el VERSION del shared preferences
	        	Context context = cMain.context;
	    		// Opens the private "languagedef" preferences file; commit writes the build number
	    		// synchronously, so it is stored before the dialog is dismissed.
	    		SharedPreferences SP =  context.getSharedPreferences("languagedef", cMain.context.MODE_PRIVATE); 
	    		SharedPreferences.Editor EDITOR = SP.edit();
	    		
	    		EDITOR.putInt("VERSION", cCommon.GetBuild());
	    		EDITOR.commit();
	    		
	    		// Cerrar el cuadro de diálogo
	    		theDialog.Dismiss();

	    		// The listener runs after the dismissal, so it sees the dialog already closed.
	    		if(onWhatsNewCloseListener!=null)
	        		onWhatsNewCloseListener.WhatsNewClose(this);
	        }
	    });
		
		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("INSERT");
	}

	@Override
	public void CreateToolBar() {

		
	}

	@Override
	public void CreateFilterBar() {
		
	}

	@Override
	protected void ViewInitialized() {
		// An IOException from opening or reading the asset is only printed, and the editor keeps
		// whatever value it had before.
		try {
			((gsAbstractEditWeb)GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(getWNContent());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    private String getWNContent() throws IOException {

		String SCRIPT = "";
		
		// Maps the language index to an asset: 0 to 3 and 19 give the Spanish page, 4 to 11 the
		// English page, and 18 the Japanese one; any other index, such as 12, falls to the English
		// default.
		switch (cCommon.GetIdioma()) {
		case 0:
			SCRIPT = "whatsnew_es.html";
			break;
		case 1:
			SCRIPT = "whatsnew_es.html";
			break;
		case 2:
			SCRIPT = "whatsnew_es.html";
			break;
		case 3:
			SCRIPT = "whatsnew_es.html";
			break;
		case 4:
			SCRIPT = "whatsnew_en.html";
			break;
		case 5:
			SCRIPT = "whatsnew_en.html";
			break;
		case 6:
			SCRIPT = "whatsnew_en.html";
			break;
		case 7:
			SCRIPT = "whatsnew_en.html";
			break;
		case 8:
			SCRIPT = "whatsnew_en.html";
			break;
		case 9:
			SCRIPT = "whatsnew_en.html";
			break;
		case 10:
			SCRIPT = "whatsnew_en.html";
			break;
		case 11:
			SCRIPT = "whatsnew_en.html";
			break;
		case 18:
			SCRIPT = "whatsnew_jp.html";
			break;
		case 19:
			SCRIPT = "whatsnew_es.html";
			break;
		default:
			SCRIPT = "whatsnew_en.html";
			break;
		}
		
		InputStream myInput = null;
		// Throws IOException if the asset is missing, before any reader exists; the exception goes
		// to ViewInitialized.
		myInput = cMain.context.getAssets().open(SCRIPT);

		String UTF8 = "UTF-8";
		BufferedReader reader = null;

		String resultado = "";
		String line = "";
		try {
			reader = new BufferedReader(new InputStreamReader(myInput, UTF8));
			while ((line = reader.readLine()) != null) {
				// Each line is ended with CRLF whatever the original line end was, so the lines
				// "a" and "b" become "a\r\nb\r\n".
				resultado += line + "\r\n";
			}
		} finally {
			// Closing the reader also closes the wrapped stream; the else branch closes the raw
			// stream when building the reader failed.
			if (reader != null)
				reader.close();
			else
				myInput.close();
		}
		
		return pBasics.debrandString(resultado, cMain.currentPragma, cCommon.GetRegion());
	}

	public void setOnWhatsNewCloseListener(OnWhatsNewCloseListener l)
	{
		onWhatsNewCloseListener = l;
	}

	public interface OnWhatsNewCloseListener {
		void WhatsNewClose(Object sender);
	}

}
