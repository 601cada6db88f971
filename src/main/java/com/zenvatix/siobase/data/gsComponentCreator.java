/*
 * Builds a tree of visual components from a flat list of gsEditor definitions, and later releases
 * them. CreateComponentsFromEditorCollection scans the whole list for the editors whose parent is
 * the current container. It builds each one with a Construct_ method, which stores the component
 * back on the editor. It then adds the view to the container object passed as card and calls
 * itself with that editor as the new container, so the list is scanned once for the root and once
 * more for every matched editor. Placement is relative and uses static counters: idActual keeps
 * growing across separate top-level calls, and only ResetEditors sets it back. DestructEditor
 * releases, one editor at a time, the domain object and the component that construction left on
 * it.
 */
package com.zenvatix.siobase.data;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditButtonSimple;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditDay;
import com.zenvatix.siobase.gateway.gsAbstractEditDummy;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditMemo;
import com.zenvatix.siobase.gateway.gsAbstractEditPanel;
import com.zenvatix.siobase.gateway.gsAbstractEditPanelLinear;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.gateway.gsAbstractEditTabPage;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractEditWeb;
import com.zenvatix.siobase.gateway.gsAbstractPage;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;

import java.util.ArrayList;

public class gsComponentCreator {

    /**
     * Counter bumped once for each matched editor before that editor is built, so the first editor
     * of a run gets 60000; these values are what toBelowOf, toTopOf, toRightOf and SetNextEditor
     * receive to refer to components.
     */
    private static int idActual = 59999;
    /**
     * Counter value of the first component in the current row; the first component of the next row
     * is placed below it. A value of -1 means no row has been placed yet at this level.
     */
    private static int idLastLine = -1;
    /**
     * Y position of the current row at this level, or -1 before the first non-column editor is
     * laid out; any change in Y starts a new row.
     */
    private static int idLastRow = -1;

    /**
     * Puts all three counters back to their starting values, so the next built component would
     * again get 60000.
     */
    private static void ResetEditors(){
        idLastLine = -1;
        idLastRow = -1;
        idActual = 59999;
    }

    /**
     * card must be what the children go into: a LinearLayout or gsAbstractPage at the top, or the
     * parent editor's component reference when recursing. The order of EditorCollection decides
     * the order of siblings, and a null gsEContainer selects the top-level editors.
     */
    public static void CreateComponentsFromEditorCollection(ArrayList<gsEditor> EditorCollection, gsEditor gsEContainer, Context context, Object card){

        // Last Edit editor built at this level. Each new Edit is chained to it, so the Edit
        // editors of one level form a chain in list order, and editors of other kinds in between
        // do not break that chain.
        gsEditor LASTEDITEDITOR = null;

        // Id of the previous laid-out component at this level, used to place same-row siblings.
        int idPrevious = -1;

        // Each level lays out its own rows, so the row state starts empty here and the caller's
        // row state is put back when this level is done.
        int savedLastLine = idLastLine;
        int savedLastRow = idLastRow;
        // Clearing both values means the first child at this level starts a row with no blank line
        // before it and no toBelowOf call.
        idLastLine = -1;
        idLastRow = -1;

        for (gsEditor gsE : EditorCollection){

            // Match treats two nulls as equal, so with a null container only the editors that have
            // no parent are picked up here.
            if (Match(gsE.getEditorParent(), gsEContainer)){

                // Nested calls also increment this counter, so idActual - 1 may be a child of the
                // previous sibling. Same-row placement uses idPrevious instead.
                idActual += 1;

                // A child of a Grid editor is treated as a column: it gets no component of its
                // own, no blank row and no placement, yet it still uses up one counter value.
                Boolean IsGridColumn = false;

                // Only the direct container's kind counts here, so an editor nested one level
                // deeper inside a grid column is laid out normally.
                if ((gsEContainer != null)&&(gsEContainer.getEditorKind() == pEnum.EditorKindEnum.Grid)){
                    IsGridColumn = true;
                }

                if (!IsGridColumn){

                    // The blank dummy goes in before the first component of every row except the
                    // first. It takes no counter value, so the counter values used for placement
                    // are unchanged by it.
                    if (gsE.getEditorYPos() != idLastRow && idLastRow != -1){
                        gsAbstractEditDummy eDD = new gsAbstractEditDummy();
                        eDD.setContext(context);
                        eDD.CreateVisualComponent();

                        if (card instanceof LinearLayout) {
                            // Esto crea una linea en blanco
                            ((LinearLayout) card).addView((View) eDD.getComponent());
                        }
                        if (card instanceof gsAbstractEditTabPage) {
                            // Esto crea una linea en blanco
                            ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) eDD.getComponent(), ((gsAbstractEditTabPage) card).codigo);
                        }
                    }

                    // Each branch builds the component, then adds its view to the card. For most
                    // kinds the card is used only when it is a LinearLayout or a
                    // gsAbstractEditTabPage; on a tab page, the view goes into the owning tab
                    // component under the page's codigo. A card of any other type gets nothing
                    // added.
                    switch (gsE.getEditorKind()){
                        // A tab component sits either on a LinearLayout or on a gsAbstractPage,
                        // where it is added to the layer returned by getLayer.
                        case TabComponent:{
                            Construct_TabComponent(gsE, context);
                            if (card instanceof LinearLayout) {
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractPage) {
                                ((gsAbstractPage) card).AddBodyComponent((View) ((gsAbstractEditTabComponent) gsE.getComponentReference()).getComponent(), gsE.getLayer());
                            }
                        } break;
                        // A page needs its enclosing editor to be a TabComponent that is already
                        // built, because Construct_TabComponentPage casts that editor's component
                        // reference. The page is then registered on the tab component card; when
                        // it is not scrollable, the four-argument AddNewPage is used with false.
                        case TabPage:{
                            Construct_TabComponentPage(gsE, gsEContainer);
                            if (card instanceof gsAbstractEditTabComponent) {
                                if (gsE.getTabPageIsScrollable()) {
                                    ((gsAbstractEditTabComponent) card).AddNewPage(gsE.getEditorName(), gsE.getEditorLabel(), true);
                                } else {
                                    ((gsAbstractEditTabComponent) card).AddNewPage(gsE.getEditorName(), gsE.getEditorLabel(), true, false);
                                }
                            }
                        } break;
                        case Edit:{
                            Construct_Edit(gsE, context);

                            // The previous Edit's component receives this component's counter
                            // value through SetNextEditor, and the previous editor receives this
                            // editor through setNextEditor.
                            if (LASTEDITEDITOR != null){
                                // Vincular
                                ((gsAbstractEditText)LASTEDITEDITOR.getComponentReference()).SetNextEditor(idActual);
                                // Vinculo inverso
                                LASTEDITEDITOR.setNextEditor(gsE);
                            }

                            // Set after linking, so the next Edit at this level links from this
                            // one.
                            LASTEDITEDITOR = gsE;

                            if (card instanceof LinearLayout) {
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        case Switch:{
                            Construct_Switch(gsE, context);

                            if (card instanceof LinearLayout){
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        case Grid:{
                            Construct_Grid(gsE, context);

                            if (card instanceof LinearLayout){
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        // A ButtonsGrid is built as a gsAbstractEditGridView, and in Edit mode
                        // Construct_ButtonsGrid also writes selection changes back to the table.
                        case ButtonsGrid:{
                            Construct_ButtonsGrid(gsE, context);

                            if (card instanceof LinearLayout){
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        case Memo:{
                            Construct_Memo(gsE, context);

                            if (card instanceof LinearLayout){
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        case Button:{
                            Construct_Button(gsE, context);

                            if (card instanceof LinearLayout){
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        case Label:{
                            Construct_Label(gsE,context);

                            if (card instanceof LinearLayout){
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        case Lookup:{
                            Construct_Lookup(gsE, context);

                            if (card instanceof LinearLayout){
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        case ComboBox:{
                            Construct_ComboBox(gsE, context);

                            if (card instanceof LinearLayout){
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        case ComboDate:{
                            Construct_ComboDate(gsE, context);

                            if (card instanceof LinearLayout){
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        case Image:{
                            Construct_Image(gsE, context);

                            if (card instanceof LinearLayout){
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        // A panel becomes the card for its own children in the recursive call
                        // below. Children land inside it only if its component reference is a
                        // LinearLayout or a gsAbstractEditTabPage.
                        case Panel:{
                            Construct_Panel(gsE, context);

                            if (card instanceof LinearLayout) {
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        case PanelLinear:{
                            Construct_PanelLinear(gsE,context);

                            if (card instanceof LinearLayout) {
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        case DateRange:{
                            Construct_DateRange(gsE,context);

                            if (card instanceof LinearLayout) {
                                ((LinearLayout) card).addView((View) ((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
                            }
                            if (card instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) card).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl) gsE.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) card).codigo);
                            }
                        } break;
                        default:{

                        } break;
                    }

                    // For a new row, the component is placed below the first component of the
                    // previous row and left-aligned, and idLastLine becomes its id. Otherwise it
                    // is placed to the right of, and top-aligned with, the previous component at
                    // this level. For
                    // example, editors at Y=0 get ids 60000 and 60001, and an editor at Y=1 gets
                    // 60002 and goes below 60000.
                    if (gsE.getEditorYPos() != idLastRow){
                        // Only a row after the first is placed below anything: its first component
                        // goes below idLastLine, which is the first component of the previous row.
                        if (idLastRow != -1){
                            ((gsAbstractEditBaseControl) gsE.getComponentReference()).toBelowOf(idLastLine);
                            idLastLine = idActual;
                        }
                        else{
                            idLastLine = idActual;
                        }
                        // The row's Y is remembered, so the following editors with the same Y join
                        // this row.
                        idLastRow = gsE.getEditorYPos();

                        idLastLine = idActual;
                        ((gsAbstractEditBaseControl) gsE.getComponentReference()).toLeftAlign();
                    }
                    else{
                        ((gsAbstractEditBaseControl) gsE.getComponentReference()).toTopOf(idPrevious);
                        ((gsAbstractEditBaseControl) gsE.getComponentReference()).toRightOf(idPrevious);
                    }
                    // idPrevious is updated before the recursion, and it is local to this call, so
                    // a child's counter value never becomes the left neighbour of the next
                    // sibling. Example: a panel at Y=0 gets 60000 and its child gets 60001; a
                    // sibling at Y=0 then gets 60002 and goes to the right of 60000.
                    idPrevious = idActual;
                }
                else{
                    // Esta es una columna
                    ((gsAbstractEditGrid)gsEContainer.getComponentReference()).AddColumn(gsE);
                }

                // Recursion runs after this editor's component exists, so its children can use it
                // as their card and, for tab pages, reach the tab component through it. When the
                // call returns, idLastLine and idLastRow hold this level's values again, because
                // the call restores them.
                CreateComponentsFromEditorCollection(EditorCollection, gsE, context, gsE.getComponentReference());

                if (!IsGridColumn){
                    // A grid gets DoNow only after the recursion above has passed every child
                    // column to AddColumn; a grid with a null component reference is skipped.
                    if (gsE.getEditorKind() == pEnum.EditorKindEnum.Grid){
                        if (gsE.getComponentReference() != null) {
                            ((gsAbstractEditGrid) gsE.getComponentReference()).DoNow();
                        }
                    }
                }

                // Run is called only once the recursion has added every page of this tab
                // component.
                if (gsE.getEditorKind() == pEnum.EditorKindEnum.TabComponent){
                    ((gsAbstractEditTabComponent)gsE.getComponentReference()).Run();
                }

            }
        }

        // Restoring the caller's row state lets the caller keep placing siblings in the row it was
        // in. idActual is not restored, so counter values are never handed out twice within a run.
        idLastLine = savedLastLine;
        idLastRow = savedLastRow;
    }

    /**
     * Same steps as Construct_Button, but with gsAbstractEditButtonSimple: the caption comes from
     * the editor label, values are copied before CreateVisualComponent, and the component is
     * stored on the editor.
     */
    private static void Construct_Button_Simple(gsEditor Editor, Context contexto){
        gsAbstractEditButtonSimple aEB = new gsAbstractEditButtonSimple();
        aEB.setEditor(Editor);
        aEB.setContext(contexto);
        aEB.setCaption(Editor.getEditorLabel());
        aEB.SetValuesFromEditor();
        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);
    }

    /**
     * Common build order: set the editor and context, take the caption from the label, copy values
     * with SetValuesFromEditor, create the view, then store it with setComponentReference. The
     * caller relies on that reference right after this returns, to add and place the view.
     */
    private static void Construct_Button(gsEditor Editor, Context contexto){
        gsAbstractEditButton aEB = new gsAbstractEditButton();
        aEB.setEditor(Editor);
        aEB.setContext(contexto);
        aEB.setCaption(Editor.getEditorLabel());
        aEB.SetValuesFromEditor();
        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);
    }

    /**
     * Like Construct_Button, but the given WebView is handed to the component before its view is
     * created.
     */
    private static void Construct_Web(gsEditor Editor, Context contexto, WebView webview){

        gsAbstractEditWeb aEB = new gsAbstractEditWeb();
        aEB.setEditor(Editor);
        aEB.setContext(contexto);
        aEB.setCaption(Editor.getEditorLabel());
        aEB.setWebView(webview);
        aEB.SetValuesFromEditor();
        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);
    }

    /**
     * A tab page keeps only its codigo, taken from the editor name, and the tab component it
     * belongs to. It gets no context and creates no view, and its children reach the tab component
     * through it.
     */
    private static void Construct_TabComponentPage(gsEditor Editor, gsEditor EditorContainer){
        gsAbstractEditTabPage aEB = new gsAbstractEditTabPage();
        aEB.codigo = Editor.getEditorName();
        aEB.tabComponent = (gsAbstractEditTabComponent)EditorContainer.getComponentReference();
        Editor.setComponentReference(aEB);
    }

    /**
     * Builds only the tab strip component; its pages are added later by its TabPage children, and
     * the caller calls Run once they are all in.
     */
    private static void Construct_TabComponent(gsEditor Editor, Context context){
        gsAbstractEditTabComponent aEB = new gsAbstractEditTabComponent();
        aEB.setEditor(Editor);
        aEB.setContext(context);
        aEB.setCaption(Editor.getEditorLabel());
        aEB.SetValuesFromEditor();
        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);
    }


    /**
     * The label is bound only when the editor has a field with a data source. The cursor comes
     * from that same data source, and both are set before CreateVisualComponent.
     */
    private static void Construct_Label(gsEditor Editor, Context context){

        gsAbstractEditLabel aEB = new gsAbstractEditLabel();
        aEB.setEditor(Editor);
        aEB.setContext(context);
        aEB.setCaption(Editor.getEditorLabel());
        aEB.SetValuesFromEditor();

        if ((Editor.getEditorField() != null )&&(Editor.getEditorField().getDataSource() != null)) {
            aEB.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
            aEB.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
        }

        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);
    }

    private static void Construct_Switch(gsEditor Editor, Context context){

        gsAbstractEditSwitch aEB = new gsAbstractEditSwitch();
        aEB.setEditor(Editor);
        aEB.setContext(context);
        aEB.setCaption(Editor.getEditorLabel());

        // Without a field, the switch is not required and is read-only. Its data source and editor
        // are both set to null, which replaces the setEditor call above.
        if (Editor.getEditorField() != null ){

            aEB.setRequired(Editor.getEditorField().getFieldRequired());
            aEB.setOnlyRead(Editor.getEditorField().getFieldOnlyRead());
            aEB.setEditor(Editor);
        }
        else{
            aEB.setRequired(false);
            aEB.setOnlyRead(true);
            aEB.setDataSource(null);
            aEB.setEditor(null);
        }

        // The stored on and off values and the texts shown for them come from the lookup of the
        // editor's domain, picked by the True and False statuses. SetValuesFromEditor runs only
        // after all four are set.
        aEB.setValueYes(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusKey(pEnum.gsDataDomainLookUpValueStatEnum.True));
        aEB.setValueNo(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusKey(pEnum.gsDataDomainLookUpValueStatEnum.False));

        aEB.setTextYes(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusValue(pEnum.gsDataDomainLookUpValueStatEnum.True));
        aEB.setTextNo(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusValue(pEnum.gsDataDomainLookUpValueStatEnum.False));

        aEB.SetValuesFromEditor();

        // The field check is repeated here; with no field, the null data source set above stays.
        if ((Editor.getEditorField() != null )&&(Editor.getEditorField().getDataSource() != null)) {
            aEB.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
            aEB.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
        }

        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);
    }

    /**
     * Same build order as Construct_Label: the text component is bound to the field's data source
     * and cursor only when both exist.
     */
    private static void Construct_Edit(gsEditor Editor, Context context){

        gsAbstractEditText aEB = new gsAbstractEditText();
        aEB.setEditor(Editor);
        aEB.setContext(context);
        aEB.setCaption(Editor.getEditorLabel());
        aEB.SetValuesFromEditor();

        if ((Editor.getEditorField() != null )&&(Editor.getEditorField().getDataSource() != null)) {
            aEB.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
            aEB.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
        }

        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);
    }


    /**
     * Unlike the field-bound controls, a grid takes its data source and cursor from the editor
     * itself, not from the editor's field.
     */
    private static void Construct_Grid(gsEditor Editor, Context context){

        gsAbstractEditGrid aEB = new gsAbstractEditGrid();
        aEB.setEditor(Editor);
        aEB.setContext(context);
        aEB.setCaption(Editor.getEditorLabel());
        aEB.SetValuesFromEditor();

        if (Editor.getDataSource()!= null) {
            aEB.setDataSource((gsGenericDataSource) Editor.getDataSource());
            aEB.setDataCursor(((gsGenericDataSource) Editor.getDataSource()).GetCursor());
        }

        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);
    }

    /**
     * The view is built from the editor's own data source. In Edit mode a listener is attached
     * after the view exists, so selection changes are written back to the table.
     */
    private static void Construct_ButtonsGrid(gsEditor Editor, Context context){

        gsAbstractEditGridView aEB = new gsAbstractEditGridView();
        aEB.setEditor(Editor);
        aEB.setContext(context);
        aEB.setCaption(Editor.getEditorLabel());
        aEB.SetValuesFromEditor();

        if (Editor.getDataSource()!= null) {
            aEB.setDataSource((gsGenericDataSource) Editor.getDataSource());
            aEB.setDataCursor(((gsGenericDataSource) Editor.getDataSource()).GetCursor());
        }

        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);

        if ((Editor.getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit)){

            aEB.setOnItemMultiSelectChange(new gsAbstractEditGridView.OnItemMultiSelectChange() {
                @Override
                public void onChange(gsEditor editor, int posicion, boolean valor) {

                    // The editor passed to the listener supplies the data source, table and key
                    // fields. If any of them is missing, the call ends without a write.
                    if (editor == null){return;}

                    gsGenericDataSource DS = (gsGenericDataSource)editor.getDataSource();
                    if ((DS == null)||(!pBasics.isNotNullAndEmpty(editor.getTableName()))||(editor.getKeyFields()==null)){
                        return;
                    }

                    // AL holds one argument per key field, in the same order as the ? markers
                    // added to CL.
                    int i = 0;
                    String[] AL = new String[editor.getKeyFields().length];

                    String CL = "";
                    // The cursor is moved to the changed row first, so the key values read below
                    // belong to that row.
                    DS.GetCursor().moveToPosition(posicion);
                    // Builds the where clause and its arguments from the key fields. For keys k1
                    // and k2 this gives CL = "k1=? and k2=?" and AL with that row's k1 and k2
                    // values. With zero key fields, CL stays empty and AL has length 0.
                    for (String ST : editor.getKeyFields()){
                        if ("".equals(CL)){
                            CL += ST + "=?";
                        }
                        else{
                            CL += " and " + ST + "=?";
                        }
                        // If the cursor cannot read a key column, the call ends before any write.
                        try {
                            AL[i] = DS.GetCursor().getString(ST);
                        }
                        catch(Exception e){
                            return; // No se encuentra la clave
                        }
                        i++;
                    }

                    ContentValues newValues = new ContentValues();
                    if (valor){
                       newValues.put(editor.getFieldSelected().getFieldName(), "A");
                    }
                    else{
                        newValues.put(editor.getFieldSelected().getFieldName(), "I");
                    }

                    // The cursor is refreshed only when Modify reports success; otherwise it is
                    // left as it was.
                    if (DS.Modify(editor.getTableName(), newValues, CL, AL)){
                        DS.RefreshCursor();
                    }
                }
            });

        }
    }

    /**
     * Same as Construct_Edit, but with gsAbstractEditMemo; the data source is bound before the
     * view is created.
     */
    private static void Construct_Memo(gsEditor Editor, Context context){
        gsAbstractEditMemo aEB = new gsAbstractEditMemo();
        aEB.setEditor(Editor);
        aEB.setContext(context);
        aEB.setCaption(Editor.getEditorLabel());

        aEB.SetValuesFromEditor();

        if ((Editor.getEditorField() != null )&&(Editor.getEditorField().getDataSource() != null)) {
            aEB.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
            aEB.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
        }
        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);
    }

    private static void Construct_Lookup(gsEditor Editor, Context context){

    }

    private static void Construct_ComboBox(gsEditor Editor, Context context){

        gsAbstractEditComboBox aEB = new gsAbstractEditComboBox();
        aEB.setEditor(Editor);
        aEB.setContext(context);
        aEB.setCaption(Editor.getEditorLabel());

        aEB.SetValuesFromEditor();

        if ((Editor.getEditorField() != null )&&(Editor.getEditorField().getDataSource() != null)) {
            aEB.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
            aEB.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
        }

        // The list source is set only when the domain is found and its kind is not AsIs; otherwise
        // the combo box gets no list source from here.
        gsDataDomain tDomain = gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain());
        if (tDomain != null){

            if (tDomain.getDomain_Kind() != pEnum.DataDomainKind.AsIs){

                // A separate domain object is instantiated for this editor and stored on it, and
                // DestructEditor later destroys it through getEditorDomainObject. The list source,
                // key and display path all come from its lookup.
                gsDataDomain ee = gsDataDomainWrapper.InstanciaDomain(Editor.getEditorDomain());

                Editor.setEditorDomainObject(ee);

                aEB.setDataSourceList(ee.getDomain_Lookup().getLookupSourceList());
                aEB.setDataSourceListKey(ee.getDomain_Lookup().getLookupSourceKey());
                aEB.setDataSourceListPath(ee.getDomain_Lookup().getLookupSourceDisplay());
            }
        }

        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);
    }

    private static void Construct_ComboDate(gsEditor Editor, Context context){

    }

    /**
     * Besides the usual steps, the image component gets the cursorCategorias and cursorImagenes
     * held in gsGenericCommonValues, before data binding and before its view is created.
     */
    private static void Construct_Image(gsEditor Editor, Context context){
       gsAbstractEditImage aEB = new gsAbstractEditImage();
        aEB.setEditor(Editor);
        aEB.setContext(context);
        aEB.setCaption(Editor.getEditorLabel());
        aEB.SetValuesFromEditor();
        aEB.cursorCategorias = gsGenericCommon.gsGenericCommonValues.cursorCategorias;
        aEB.cursorImagenes = gsGenericCommon.gsGenericCommonValues.cursorImagenes;

        if ((Editor.getEditorField() != null )&&(Editor.getEditorField().getDataSource() != null)) {
            aEB.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
            aEB.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
        }

        aEB.CreateVisualComponent();
        Editor.setComponentReference(aEB);
    }

    /**
     * A panel takes no data source; its children are added later, when the caller recurses with
     * the panel as card.
     */
    private static void Construct_Panel(gsEditor Editor, Context context){
        gsAbstractEditPanel aEB = new gsAbstractEditPanel();

        aEB.setEditor(Editor);
        aEB.setContext(context);

        aEB.setCaption(Editor.getEditorLabel());

        aEB.SetValuesFromEditor();
        aEB.CreateVisualComponent();

        Editor.setComponentReference(aEB);
    }


    /**
     * Same steps as Construct_Panel, but with gsAbstractEditPanelLinear.
     */
    private static void Construct_PanelLinear(gsEditor Editor, Context context){
        gsAbstractEditPanelLinear aEB = new gsAbstractEditPanelLinear();

        aEB.setEditor(Editor);
        aEB.setContext(context);

        aEB.setCaption(Editor.getEditorLabel());

        aEB.SetValuesFromEditor();
        aEB.CreateVisualComponent();

        Editor.setComponentReference(aEB);
    }

    private static void Construct_DateRange(gsEditor Editor, Context context){

    }

    /**
     * Releases what construction left on one editor: first the domain object set by
     * Construct_ComboBox, then the component, with both references cleared to null. A null
     * reference is skipped, so a second call on the same editor disposes nothing again. Child
     * editors are not visited here, so the caller must pass each one in.
     */
    public static void DestructEditor(gsEditor gsE){

        if (gsE.getEditorDomainObject() != null){
            ((gsDataDomain)gsE.getEditorDomainObject()).Destroy();
            gsE.setEditorDomainObject(null);
        }

        // The cast must match the class the kind was built with; Lookup is disposed as a
        // gsAbstractEditComboBox and ComboDate as a gsAbstractEditDay. Kinds not listed, TabPage
        // among them, keep their component reference.
        switch (gsE.getEditorKind()){
            case TabComponent:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditTabComponent) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case Edit:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditText) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case Switch:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditSwitch) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case Grid:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditGrid) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case ButtonsGrid:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditGridView) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case Memo:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditMemo) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case Button:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditButton) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case Label:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditLabel) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case Lookup:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditComboBox) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case ComboBox:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditComboBox) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case ComboDate:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditDay) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case Image:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditImage) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;

            case Panel:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditPanel)gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            case PanelLinear:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditPanelLinear)gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }

            }break;
            case DateRange:{
                if (gsE.getComponentReference() != null) {
                    ((gsAbstractEditDateRange) gsE.getComponentReference()).Dispose();
                    gsE.setComponentReference(null);
                }
            }break;
            default:{

            }break;
        }

    }

    /**
     * Null-aware equality: two nulls match, a null source never matches a non-null destination,
     * and otherwise source.equals(destination) decides.
     */
    private static boolean Match(gsEditor source, gsEditor destination){
        boolean ret = true;
        if ((source != null)||(destination != null)){
            if ((source == null)&&(destination != null)){
                ret = false;
            }
            else{
                if (!source.equals(destination)){
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Same null rules as the gsEditor overload, applied to gsField.
     */
    private static boolean Match(gsField source, gsField destination){
        boolean ret = true;
        if ((source != null)||(destination != null)){
            if ((source == null)&&(destination != null)){
                ret = false;
            }
            else{
                if (!source.equals(destination)){
                    ret = false;
                }
            }
        }
        return ret;
    }


}
