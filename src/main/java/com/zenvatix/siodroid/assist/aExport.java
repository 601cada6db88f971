/*
 * Builds an assistant page that offers three export choices and writes the rows of the chosen
 * table to a file the user picks. The constructor inflates the shared assist page into the parent
 * and sets the help texts. RefreshView fills the page body with the options. Each option's tag
 * passes through a confirmation question and the activity's file selector, then comes back to
 * ActivityBackExecute. On RESULT_OK that method maps the tag to a mode and runs cCallExport, which
 * reads the matching table off the UI thread, collects its rows as ContentValues, passes them to
 * gsGenericImportExport.Export and reports success or failure through OnTaskCompleted.
 */
package com.zenvatix.siodroid.assist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.sioFileSelector;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsGenericImportExport;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.ArrayList;

public class aExport extends gsGenericData {

	public aExport(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);
		
		// Must be assigned before InstantiatePage below, which asks this context for the layout
		// inflater.
		context = theContext;
    	
    	Claves.add("Codigo");
		
		InstantiatePage((LinearLayout) theParent, R.string.Exportacion_de_Datos);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		form.setHelpCaption(R.string.Ayuda);
    	form.setHelpMessage(R.string.HELPEXPORTAR);
    	
    	form.setSHelpCaption("Ayuda");
    	form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DataExport));
    	
    	pEnum.pageLayout layout = PageLayout;
		PageLayout = pEnum.pageLayout.Single;
    	
    	ActivityMenu = form.ActivityMenu;
        ActivityForm = form;
        
        // ODAEL_MODULE is an instance field initializer, so Java has already assigned it once
        // super(null) returned; it is not null at this point.
        this.setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	protected gsAbstractEditGridView eGV;
	protected String ValorAnterior = "";
    protected OnRestartEvent onRestartEvent = null;
	
	/**
	 * Holds what inflating the assist page returns; with a non-null root, inflate attaches the
	 * layout and returns that root, so this is the parent layout passed to the constructor.
	 */
	private LinearLayout TMP;
	protected sioFileSelector sFS = null;

    public void setOnRestartEvent(OnRestartEvent listener) {
        onRestartEvent = listener;
    }
    
    public interface OnRestartEvent {
        public void OnRestart();
    }
	
	/**
	 * Inflates the shared assist page and keeps its body as viewRoot, where RefreshView later
	 * places the export options; the caption goes both to the title text and to the card caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption)
    {
    	LayoutInflater mInflater =(LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) mInflater.inflate(R.layout.assistpage, root);
		
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
	public void Close() {
    	super.Close();
    	// Clearing and nulling TMP here means a second Close call skips this block.
    	if (TMP != null){
    		TMP.removeAllViews();
    		TMP.removeAllViewsInLayout();
    		TMP = null; 
    	}
	}
	
	@Override
	public void CreateToolBar() {
		
	}

	@Override
	public void CreateFilterBar() {

	}
	
	@Override
	public Boolean CanClose() {
		return true;
	}
	
	@Override
	public void CreateFooterBar() {

	}
	
	@Override
	public void CreateActions() {

	}
	
	@Override
	public void CreateDataConnection() {

	}
	
	@Override
	public void RefreshView()
	{
		// Emptying the body first keeps repeated refreshes from stacking copies of the option
		// layout.
		if (viewRoot != null)
			viewRoot.removeAllViews();
		
		ManuallyCreateComponents();
	}
	
    @Override
    public void ManuallyCreateComponents()
    {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflating into viewRoot attaches the options there and returns viewRoot, so the lookups
        // below search the attached layout.
        View layout = inflater.inflate(R.layout.exporttables, viewRoot);

        LinearLayout ll_familias = (LinearLayout) layout.findViewById(R.id.ll_export_familias);
        LinearLayout ll_articulos = (LinearLayout) layout.findViewById(R.id.ll_export_articulos);
        LinearLayout ll_tarifas = (LinearLayout) layout.findViewById(R.id.ll_export_tarifas);

        // The tags Btn_1, Btn_2 and Btn_3 are carried through the file selector as infoextra and
        // turned into modes 1 to 3 in ActivityBackExecute.
        ll_familias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onOptionClick("Btn_1");
            }
        });

        ll_articulos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onOptionClick("Btn_2");
            }
        });

        ll_tarifas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onOptionClick("Btn_3");
            }
        });

    	
    }
    
	@Override
	public void CreateFields() {
		
	}
	
    /**
     * The file selector is launched only when the confirmation question returns true. context is
     * cast to cSiodroidActivity, so the page must be built with a context of that type.
     */
    public void onOptionClick(String editorName)
    {
		pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAEXPORTARDATOS), context);
        if (PQ.Run())
        {
	        ((cSiodroidActivity)context).LaunchFileSelectorDirectory(editorName, pEnum.sioFileSelectorKind.SelectFileToWrite, new cSiodroidActivity.FileSelectorListener() {
	    		public void FileSelected(int result, String path, String file, String infoextra)
	    		{
	    			ActivityBackExecute(result, path, file, infoextra);
	    		} 
	    	});
        }
    }
    
    /**
     * Only RESULT_OK starts an export; any other result code does nothing. For example, tag Btn_2
     * becomes Mode 2, which reads tm_articulos. The target is path followed directly by file, with
     * no separator added between them.
     */
    private void ActivityBackExecute(int result, String path, String file, String infoextra)
	{
		switch (result){
	    	case Activity.RESULT_OK:
	        {
	        	cCallExport cws = new cCallExport();
	        	cws.theContext = getContext();
	        	// Runs from onPostExecute on the UI thread and shows either the success or the
	        	// failure message.
	        	cws.setOnTaskCompleted(new OnTaskCompleted() {
	    	        public void TaskCompleted(Boolean resultado){
	    	        	if (resultado)
	    	            	pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONSUCCESS));
	    	        	else
	    	        		pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONFAILURE));	        	
	    	        	
	    	        }
	        	});
	        	cCallExportInfo cCEI = new cCallExportInfo();
	        	cCEI.Path = path;
	        	cCEI.File = file;

            if (pBasics.isEquals(infoextra, "Btn_1")){
                cCEI.Mode = 1;
            }

            if (pBasics.isEquals(infoextra, "Btn_2")){
                cCEI.Mode = 2;
            }

            if (pBasics.isEquals(infoextra, "Btn_3")){
                cCEI.Mode = 3;
            }

            // An AsyncTask instance can run only once, so each export builds a new cCallExport
            // before calling execute.
            cws.execute(cCEI);

        }
	        
	               
	}
  }

    /**
     * The switch has only a default branch, so this listener returns false for every action.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction Action) {
            switch (Action.getAction())
            {
            default:
                break;
            }

            return false;
        }
    };
    
    /**
     * Parameters for one export: the target folder, the file name, and a mode from 1 to 3 that
     * picks the table.
     */
    public class cCallExportInfo{
    	String Path;
    	String File;    	
    	Integer Mode;
    	
    }
    
    public class cCallExport extends AsyncTask<cCallExportInfo, String, Boolean>{

    	/**
    	 * Must be set before execute, because onPreExecute uses it to show the progress dialog.
    	 */
    	public Context theContext;
    	
    	cCallExportInfo INFO;
    	
    	public OnTaskCompleted onTaskCompleted = null;
        
        public void setOnTaskCompleted(OnTaskCompleted listener) {
            onTaskCompleted = listener;
        }
    	
    	private ProgressDialog dialog;

    	@Override
        protected void onPreExecute() {
    		// Shows an indeterminate dialog on the UI thread before the background work starts;
    		// onPostExecute cancels it.
    		dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___), cCommon.getLanguageString(R.string.EXPORTANDODATOS),true);
        }
    	
    	
    	@Override
		protected void onProgressUpdate(String... progress) {
    		dialog.setMessage(progress[0]);
    	}
    	
		@Override
		protected Boolean doInBackground(cCallExportInfo... arg0) {
		
			// Only the first argument passed to execute is read.
			INFO = arg0[0];

			
			String QUERY = "";
			// Mode 1 reads tm_familias, 2 reads tm_articulos, 3 reads tm_tarifasarticulos.
			switch (INFO.Mode){
				case 1:
					QUERY = "SELECT * FROM tm_familias";
					break;
				case 2:
					QUERY = "SELECT * FROM tm_articulos";
					break;
				case 3:
					QUERY = "SELECT * FROM tm_tarifasarticulos";
					break;	
			}
			
			
			gsGenericDataSource DS = new gsGenericDataSource(null);
			
			DS.setConnectionId("main");
			DS.setQuery(QUERY);
			
			DS.ActivateDataConnection();
			// On an empty result, isAfterLast is already true, so the loop never runs and Export
			// receives an empty list.
			DS.GetCursor().moveToFirst();

			ArrayList<ContentValues> aCV = new ArrayList<ContentValues>();
			
			while (!DS.GetCursor().getCursor().isAfterLast())
			{
				// Each row is converted to ContentValues by pBasics.getRecordWithoutImagesHexColor
				// before the cursor moves on.
				ContentValues CV = pBasics.getRecordWithoutImagesHexColor(DS.GetCursor().getCursor()); 
				aCV.add(CV);

				DS.GetCursor().moveToNext();
			}
				// The connection is closed and the source destroyed before the file is written.
				DS.CloseDataConnection();
			DS.Destroy();
			
			return gsGenericImportExport.Export(aCV, INFO.Path + INFO.File)?true:false;
		}

		/**
		 * Appends T to the key when training is true, so "X" becomes "XT"; otherwise input is
		 * returned as is.
		 */
		private String getKey(String input, boolean training){
			return training?(input+"T"):input;
		}
		
		/**
		 * Reads the CAJA setting and falls back to "01" when the stored value fails
		 * pBasics.isNotNullAndEmpty.
		 */
		private String getCaja(){
			//CAJA
			String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
			if (!pBasics.isNotNullAndEmpty(CAJA)) 
				CAJA = "01";
			
			return CAJA;
		}
		
		@Override
	      protected void onPostExecute(Boolean resultado) {
			
			// The dialog is cancelled before the listener runs; a null listener is skipped.
			dialog.cancel();
			if (onTaskCompleted != null)
	            onTaskCompleted.TaskCompleted(resultado);
	      }
    	
    }
    
    /**
     * Receives the Boolean returned by gsGenericImportExport.Export for the finished task.
     */
    public interface OnTaskCompleted {
        public void TaskCompleted(Boolean resultado);
    }
}
