/*
 * Drives a panel inside an existing view that edits one document line. The panel shows "units x
 * article name", has plus and minus buttons that change the units by one, and has a cancel button
 * that asks for confirmation and then marks the line deleted. Call Initialize once after
 * construction to wire the pad_linea buttons, then call setLinea to choose the line. setLinea
 * refreshes the panel and reports the new line, or null, to the optional listener. The hidden
 * actions button forwards to onShowDocumento.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.database.cDBUsuarios;

public class dDocumentoProductoLinea extends cSiodroidComponent {


    /**
     * Null means no line is selected; the panel then shows empty text and hides the plus and minus
     * buttons.
     */
    private sdDocumentoLinea linea = null;
    /**
     * Only stored and returned here; none of the panel actions read it.
     */
    private sdDocumento documento = null;
    private Context mContext;
    private View mView;

    OnProductoLineaListener onProductoLineaListener = null;

    public dDocumentoProductoLinea(Context pContext, View pView) {
        mContext = pContext;
        mView = pView;
    }


    public sdDocumento getDocumento() {
        return documento;
    }

    public void setDocumento(sdDocumento documento) {
        this.documento = documento;
    }


    public sdDocumentoLinea getLinea() {
        return linea;
    }

    /**
     * Refreshes the panel before notifying the listener, so the listener sees an updated display.
     * The listener is called with null too, which happens after a deletion.
     */
    public void setLinea(sdDocumentoLinea value) {
        this.linea = value;
        ShowLinea();


        if (onProductoLineaListener != null) {
            onProductoLineaListener.onSelectLinea(linea);
        }

    }

    public void setOnProductoLineaListener(OnProductoLineaListener listener) {
        onProductoLineaListener = listener;
    }

    public void Initialize() {

        ((TextView) mView.findViewById(R.id.pad_linea_textoproducto)).setText("");


        Button bt_plus = (Button) mView.findViewById(R.id.pad_linea_button_plus);
        bt_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action_Plus();
            }
        });

        Button bt_minus = (Button) mView.findViewById(R.id.pad_linea_button_minus);
        bt_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action_Minus();
            }
        });

        Button bt_cancel = (Button) mView.findViewById(R.id.pad_linea_button_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action_Cancel();
            }
        });

        Button bt_acciones = (Button) mView.findViewById(R.id.pad_linea_button_acciones);
        // The actions button is hidden but still has its listener, so making it visible is enough
        // to enable it.
        bt_acciones.setVisibility(View.GONE);
        bt_acciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action_Actions();
            }
        });


        // Applies the current line, which is null unless setLinea was called before Initialize.
        ShowLinea();
    }


    private void ShowLinea() {
        if (linea != null)
            mView.setVisibility(View.VISIBLE);
        else
            mView.setVisibility(View.VISIBLE);


        // The text is the units formatted with cMain.uFormat, then " x ", then the article name;
        // it is empty when there is no line.
        String CADENA = "";
        if (linea != null) {

            CADENA = cMain.uFormat.format(linea.getUnidades().doubleValue());
            CADENA = CADENA + " x ";
            CADENA = CADENA + linea.getNombreArticulo();
        }

        ((TextView) mView.findViewById(R.id.pad_linea_textoproducto)).setText(CADENA);


        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift when a
        // line is selected or cleared.
        if (linea != null) {
            ((Button) mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.VISIBLE);
            ((Button) mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.INVISIBLE);
            ((Button) mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds 1.0 to the units and redraws; the listener is not notified of the change.
     */
    private void Action_Plus() {
        if (this.linea != null)
            linea.setUnidades(linea.getUnidades() + 1.0F);
        ShowLinea();
    }

    /**
     * Subtracts 1.0 and redraws, the same way as Action_Plus.
     */
    private void Action_Minus() {
        if (this.linea != null)
            linea.setUnidades(linea.getUnidades() - 1.0F);
        ShowLinea();
    }

    private void Action_Cancel() {
        if (this.linea != null) {
            DeleteLinea(this.linea);
        }
    }

    /**
     * TL is final so the dialog callback can reach it after this method has returned.
     */
    private void DeleteLinea(final sdDocumentoLinea TL) {
        if (TL == null)
            return;

        // Without the UP_BORRARLINEAS permission the method returns silently and no dialog is
        // shown.
        if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS))
            return;

        // The dialog is non-modal, so the deletion happens later in onResult; code after this call
        // cannot assume the line is already deleted.
        pQuestion.RunNoModal(
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.deseaeliminarlinea),
                cMain.context,
                cCommon.getLanguageString("Aceptar"),
                cCommon.getLanguageString("Cancelar"),
                new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult resultado) {
                        if (resultado == pQuestion.DialogResult.OK) {
                            // Only OK changes the line. The estado "D" and the zero units are set
                            // between Freeze and UnFreeze. setLinea(null) then clears the panel
                            // and sends null to onSelectLinea.
                            TL.Freeze();
                            TL.setEstado("D");
                            TL.setUnidades(0.0F);
                            TL.UnFreeze();
                            setLinea(null);

                        }
                    }
                });

    }


    /**
     * The listener decides what showing the document means; without a listener the button does
     * nothing.
     */
    private void Action_Actions() {

        if (onProductoLineaListener != null) {
            onProductoLineaListener.onShowDocumento();
        }

    }


    public interface OnProductoLineaListener {
        public abstract void onSelectLinea(sdDocumentoLinea linea);


        public abstract void onShowDocumento();
    }

}
