/*
 * Shows a field's image blob in an ImageView and lets the user replace it through an
 * inoutImagePicker dialog or clear it after a confirmation question. CreateVisualComponent builds
 * the ImageView inside a RelativeLayout, loads the current cursor column as a blob when editing an
 * existing record, and wires taps and long presses on the image, on the press hint and on the
 * control itself. Every value change goes through SetValue, which keeps internalvalue as the
 * byte[] that GetValue returns. User edits then mark the cursor column changed and call
 * ControlChangeValue. CallDialog needs CreateVisualComponent to have run first, because accepting
 * a result calls SetValue, which draws into component.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.inoutImagePicker;

public class gsEditImage extends gsEditBaseControl{

    /**
     * Passed to the picker dialog in CallDialog; defaults to Normal.
     */
    public pEnum.imageSize ImageSize = pEnum.imageSize.Normal;

    /**
     * Handed to the picker dialog as they are in CallDialog; they stay null unless a caller sets
     * them.
     */
    public pCursor cursorCategorias = null;
    public pCursor cursorImagenes = null;

	/**
	 * Hint overlay created by InitializeMessage only when the control is enabled and not
	 * read-only; otherwise it stays null.
	 */
	private TextView pressMessage;

	private ImageView component = null;

    /**
     * The image bytes that GetValue returns; null means no image, even while a placeholder
     * drawable is on screen.
     */
    private byte[] internalvalue = null;

    private Boolean mustDelete = null;

    /**
     * Holds the ImageView and, stacked over it, the press hint; it is itself added to the base
     * class's innerLayout.
     */
    private RelativeLayout possitionLayout;

	// ---------------------------------------------------------

	public gsEditImage(Context context)
	{
		super(context);
	}
	
	// --------------------------------------------------------- 
	@Override  
	public void CreateVisualComponent()
	{
		super.CreateVisualComponent();

		// The image fills possitionLayout, and adjustViewBounds keeps the bitmap's aspect ratio
		// when it is scaled.
		component = new ImageView(theContext);
		RelativeLayout.LayoutParams LP= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		component.setLayoutParams(LP);
		component.setAdjustViewBounds(true);
		possitionLayout = new RelativeLayout(theContext);
		possitionLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		innerLayout.addView(possitionLayout);
		possitionLayout.addView(component);

		// Read-only editors drop the button background and padding so the image sits flush.
		component.setBackgroundResource(R.drawable.button_image_background);
		if (getEditor() != null) {
			if (getEditor().getEditorReadOnly()) {
				component.setBackgroundColor(Color.TRANSPARENT);
				component.setPadding(0, 0, 0, 0);
			}
		}

		component.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) {
			}
		});
        // A tap opens the context menu only when enabled; with an editor it also needs the editor
        // not to be read-only, while with no editor it opens regardless.
        component.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    if (getEditor() != null) {
                        if (!getEditor().getEditorReadOnly()) {
                            component.showContextMenu();
                        }
                    } else
                        component.showContextMenu();
                }
            }
        });

        // Same gating as the tap, but it asks to delete the image; returning true marks the long
        // press handled, so the view does not also open its context menu.
        component.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isEnabled()) {
                    if (getEditor() != null) {
                        if (!getEditor().getEditorReadOnly()) {
                            DeleteImage();
                        }
                    } else
                        DeleteImage();
                }
                return true;
            }
        });

		//Metemos el valor de los datos
		if (getDataCursor() != null && getEditor() != null)
		{
			//Cargamos el valor del campo
			if(getEditor().getNewRecord()==false)
			{
				// Each branch that cannot read a blob calls SetValue(null), which shows the
				// placeholder unless the editor is read-only.
				if ( getEditor().getEditorField() != null)
				{
					// The cursor must be on a row and non-empty before getBlob; the column is
					// found by the editor field's name.
					if (getDataCursor().getCursor().getPosition()>=0 && getDataCursor().getCursor().getCount()>0)
						SetValue(getDataCursor().getCursor().getBlob(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
					else
						SetValue(null);
				}
				else
					SetValue(null);
			}
			else
				SetValue(null);
		}

		// Enabled status is set before InitializeMessage, which reads isEnabled to decide whether
		// to add the hint.
		InitializeEnabledStatus();
        InitializeMessage();
        // The control itself also reacts to taps and long presses, but these handlers check only
        // isEnabled, not the editor's read-only flag.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEnabled()) {
                    component.showContextMenu();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isEnabled()) {
                    DeleteImage();
                }
                return true;
            }
        });
    }
	
	/**
	 * Accepts null, a Drawable or a byte[]; any other type fails the byte[] cast. A Drawable is
	 * converted to bytes with pImage so GetValue yields bytes or null. When there is nothing to
	 * show, the noimagen placeholder appears unless the editor is read-only, in which case the
	 * view keeps whatever it showed before.
	 */
	@Override
	public void SetValue(Object Valor)
	{
        if (Valor==null){
            internalvalue = (byte[])Valor;
            if (getEditor() == null || !getEditor().getEditorReadOnly())
                component.setImageDrawable(cComponentsCommon.context.getResources().getDrawable(R.drawable.noimagen));
        }else if (Valor instanceof Drawable)
        {
            // If the conversion gives null, internalvalue is null and the placeholder rule applies
            // just as for a null value.
            internalvalue = pImage.GetBytesFromDrawable((Drawable)Valor);
            if (internalvalue!=null)
                component.setImageDrawable((Drawable)Valor);
            else
                if (getEditor() == null || !getEditor().getEditorReadOnly())
                    component.setImageDrawable(cComponentsCommon.context.getResources().getDrawable(R.drawable.noimagen));
        }
		else
		{
            internalvalue = (byte[])Valor;
            if (internalvalue!=null)
				component.setImageDrawable(pImage.GetImagefromBytes((byte[])Valor, getContext()));
			else
                if (getEditor() == null || !getEditor().getEditorReadOnly())
                    component.setImageDrawable(cComponentsCommon.context.getResources().getDrawable(R.drawable.noimagen));
		}
	}

    /**
     * Writes the colour only when a data cursor, an editor and its colour field all exist; null
     * clears it, as DeleteImage and the non-Color picker results do.
     */
    public void SetColorValue(Integer color){
        if (getDataCursor()!=null && getEditor() != null && getEditor().getFieldColor()!= null) {
            getEditor().getFieldColor().setValue(color);
        }
    }

	@Override
	public Object GetValue()
	{
		return internalvalue;
	}

	@Override
	protected void _EnableDisable(Boolean isenabled)
	{
		super._EnableDisable(isenabled);
		// component is still null if the enabled state changes before CreateVisualComponent has
		// run.
		if (component!=null) component.setEnabled(isenabled);
	}

	@Override
	public void Dispose()
	{
		super.Dispose(); 
		// Needs CreateVisualComponent to have run, since component is used without a null check;
		// the drawable is cleared before the reference is dropped.
		component.setImageDrawable(null);
		component = null;
	}

    /**
     * Asks a non-modal yes/no question. Only an OK result clears the image bytes and colour, marks
     * the cursor column changed and reports the null value through ControlChangeValue; any other
     * result leaves everything as it was.
     */
    public void DeleteImage(){
        mustDelete = false;
        pQuestion.RunNoModal(
                cComponentsCommon.getMasterLanguageString("Confirmación")
                , cComponentsCommon.getMasterLanguageString("¿Desea eliminar la imagen asignada?")
                , getContext()
                , new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult resultado) {

                        if (resultado == pQuestion.DialogResult.OK) {
                            SetValue(null);
                            SetColorValue(null);
                            if (getDataCursor() != null)
                                getDataCursor().ColumnChange(getDataCursor(), null);
                            ControlChangeValue(GetValue());
                        }
                    }
                }
        );
    }

	/**
	 * The open picker; set by CallDialog and reset to null when its result listener cancels or
	 * accepts.
	 */
	private inoutImagePicker theDialog;

	/**
	 * Builds a new picker on each call, copies the cursors and size, wires its listeners and shows
	 * it; pantalla goes to SetPantalla unchanged. The control's click listener is notified right
	 * after ShowModal returns.
	 */
	public void CallDialog(int pantalla)
	{
        theDialog = new inoutImagePicker(getContext());

		// Cargamos los cursores para el diálogo
        theDialog.cursorCategorias = cursorCategorias;
        theDialog.cursorImagenes = cursorImagenes;

		// Ajustamos el tamaño
        theDialog.ImageSize=ImageSize;
		
		// Configuramos el diálogo
        theDialog.setCaption(getCaption());
        theDialog.setCancelable(true);
        // Cancelling with back or an outside touch only dismisses; unlike the result listener's
        // onCancel it neither calls Dispose nor clears theDialog.
        theDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                theDialog.dismiss();
            }
        });
        theDialog.setOnDialogResultListener(new inoutImagePicker.OnDialogResultListener() {
            @Override
            public void onCancel(Object sender) {
                // Cerramos el diálogo
                theDialog.dismiss();
                theDialog.Dispose();
                theDialog=null;
            }

            @Override
            public void onAccept(Object sender, pEnum.ImagePickerKind kind, Object Data, Integer color) {
                mustDelete = true;

                // Each of the three kinds stores Data as bytes, marks the column changed and
                // reports the value; only Color keeps the chosen colour, the other two clear it.
                // Data must be a byte[] or null or the cast fails, and any other kind stores
                // nothing but still closes the dialog.
                switch (kind) {
                    case Premade:
                        SetValue((byte[])Data);
                        SetColorValue(null);
                        if (getDataCursor()!=null)
                            getDataCursor().ColumnChange(getDataCursor(), null);
                        ControlChangeValue(GetValue());
                        break;
                    case Camera:
                        SetValue((byte[])Data);
                        SetColorValue(null);
                        if (getDataCursor()!=null)
                            getDataCursor().ColumnChange(getDataCursor(), null);
                        ControlChangeValue(GetValue());
                        break;
                    case Color:
                        SetValue((byte[])Data);
                        SetColorValue(color);
                        if (getDataCursor()!=null)
                            getDataCursor().ColumnChange(getDataCursor(), null);
                        ControlChangeValue(GetValue());
                        break;
                }

                // Cerramos el diálogo
                if (theDialog!=null) {
                    theDialog.dismiss();
                    theDialog.Dispose();
                    theDialog = null;
                }
            }
        });

        theDialog.setDialogKind(pEnum.sioDialogKind.Help);
        theDialog.setCaption(getCaption());

        // CreateView runs after the kind and caption are set and before the footer size, pantalla
        // and default category are applied.
        theDialog.CreateView();
        theDialog.SetFooterDimension(2, 1);
        theDialog.SetPantalla(pantalla);


        if (getEditor() != null) {
            // A default category is applied only when the editor's value passes
            // pBasics.isNotNullAndEmpty.
            if (pBasics.isNotNullAndEmpty(getEditor().getImageDefaultCategory()))
                theDialog.SetInitialValueForCategory(getEditor().getImageDefaultCategory()); // inicializamos una categoría por defecto si existe
        }
		theDialog.ShowModal();

        if (onControlClickListener!=null)
			onControlClickListener.onClick(this, getEditor());
	}

    /**
     * Adds a vertically centred white hint strip over the image only when the control is enabled
     * and the editor, if there is one, is not read-only. Its tap and long press do what the
     * image's do. Disabling the control later does not remove the strip; its handlers just check
     * isEnabled again.
     */
    public void InitializeMessage(){
        boolean RONLY = false;;
        if (getEditor() != null && getEditor().getEditorReadOnly())
            RONLY = true;

        if (isEnabled() && !RONLY){
            pressMessage = new TextView(theContext);
            pressMessage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams)pressMessage.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

            pressMessage.setBackgroundResource(R.drawable.image_presstoedit);
            pressMessage.setTextColor(Color.WHITE);
            pressMessage.setTypeface(psCommon.tf_Normal);
            pressMessage.setTextSize(12);
            pressMessage.setText(
                    psCommon.getMasterLanguageString("Pulse para seleccionar una imagen")
            );
            pressMessage.setGravity(Gravity.CENTER_HORIZONTAL);

            pressMessage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled()) {
                        component.showContextMenu();
                    }
                }
            });
            pressMessage.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (isEnabled()) {
                        DeleteImage();
                    }
                    return true;
                }
            });

            // Added after the ImageView, so it is drawn on top of the image inside
            // possitionLayout.
            possitionLayout.addView(pressMessage);
        }
    }

}
