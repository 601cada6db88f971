/*
 * Builds a full-window dialog card for a record insert, a record edit, a device view or a generic
 * popup, with a header, a body of added views and a footer grid of buttons. Callers set the
 * caption, the card kind and Scrolling, then call a CreateView overload. That call inflates the
 * layout for the kind and binds the body containers and the web view. The footer is filled in a
 * fixed order: SetFooterDimension, then AddFooterComponent for each button, then EndFooter, which
 * pads the shared footerComponents list with dummy buttons and gives it to the grid through
 * ButtonAdapterCard. A long press on an image editor records that view, and the chosen image menu
 * item is sent back to it.
 */
package com.zenvatix.siobase.components.forms;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class inoutCard extends Dialog implements android.view.View.OnClickListener{

	/**
	 * Bound from the layout only when the body FlowLayout is bound; stays null for the Device and
	 * DeviceParams kinds.
	 */
	private WebView webview;

    /**
     * Header text shown by CreateViewInternal, so it must be set before CreateView to appear.
     */
    protected String caption;

    /**
     * Target of AddBodyComponent; null for the Device and DeviceParams kinds, because only the
     * other kinds bind it.
     */
    private FlowLayout body;
    /**
     * Target of AddBodyLinearComponent; bound only when the kind is DeviceParams.
     */
    private LinearLayout bodyLinear;

    /**
     * Chooses the layout and header in CreateViewInternal; it must be set first, because switching
     * on a null enum throws NullPointerException.
     */
    private pEnum.CardKind cardKind;

    /**
     * Read only for Insert and Edit, to choose between their scrolling and non-scrolling layouts;
     * other kinds ignore it.
     */
    public boolean Scrolling = true;

    //Footer
    private int footerCols;
    /**
     * Found in SetFooterDimension, so EndFooter fails with a NullPointerException unless
     * SetFooterDimension ran first.
     */
    private GridView footerGrid;
    /**
     * Ordered footer cells, shared live with ButtonAdapterCard; null entries are allowed and
     * render as empty views.
     */
    private ArrayList<View> footerComponents = new ArrayList<View>();
    /**
     * The image editor that opened the context menu; onMenuItemSelected sends the chosen action to
     * it.
     */
    gsEditImage EIDUMMY = null;

    /**
     * Field initializers run after the super constructor returns, so getContext already yields the
     * dialog's themed context here.
     */
    protected Context context=this.getContext();

    @SuppressLint("NewApi")
	public inoutCard(Context context) {
        super(context,R.style.SIODROIDDialog);

        // Must come before any content view is set, because window features cannot be requested
        // after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (pBasics.forceFullScreen()){
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        // Resizes the window when the soft keyboard opens, so that form fields are not hidden
        // behind it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        psCommon.ApplyForInmersive(getWindow().getDecorView());
    }

    public WebView getWebView(){
    	return this.webview;
    }

    public String getCaption(){
    	return this.caption;
    }

    public void setCaption(String caption){
    	this.caption=caption;
    }

    public void setCardKind(pEnum.CardKind dialogKind) {
        this.cardKind=dialogKind;
    }

    public pEnum.CardKind getCardKind() {
        return cardKind;
    }

    public Context getDialogContext(){
    	return this.getContext();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Called by every CreateView overload before it touches window attributes, and it must run
     * before SetFooterDimension or the Add methods, because they look up views in the layout
     * inflated here.
     */
    protected void CreateViewInternal(){

        switch (this.getCardKind()){
            case Insert:
                if (Scrolling){
                    setContentView(R.layout.lsiocardinsert);
                }else{
                    setContentView(R.layout.lsiocardinsertnoscroll);
                }

                break;
            case Edit:
                if (Scrolling){
                    setContentView(R.layout.lsiocardedit);
                }else{
                    setContentView(R.layout.lsiocardeditnoscroll);
                }
                break;
            case Device:
            case DeviceParams:
                setContentView(R.layout.lsiocarddevice);
                break;
            default:
                setContentView(R.layout.lsiopopup);
                break;
        }

        // The header logo height starts from the action bar height and is then normalized for
        // captions; it becomes the fixed height of imageView1 below.
        int iSize = pBasics.getActionBarHeight();

        iSize = pBasics.getCaptionNormalizedSize(iSize);

        switch (this.getCardKind()){
            case Insert:
                // Width 0 with a weight lets the logo share the header row by weight: 1.0 in
                // portrait and 3.0 in landscape, so it gets a larger share when the screen is
                // wide.
                LinearLayout.LayoutParams LL;
                if (pBasics.IsDisplayPortrait()){
                    LL = new LinearLayout.LayoutParams(0, iSize,1.0f);
                    ((ImageView)findViewById(R.id.imageView1)).setLayoutParams(LL);
                }else{
                    LL = new LinearLayout.LayoutParams(0, iSize,3.0f);
                    ((ImageView)findViewById(R.id.imageView1)).setLayoutParams(LL);
                }

                // Screens of 8 inches and up get the "logosiodroid_w" drawable; smaller ones get
                // "logosiodroid_t" and, below, 14 sp caption text.
                if (pBasics.isPlus8Inch()){
                    ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
                }else{
                    ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
                }

                ((TextView)findViewById(R.id.lsiopopup_precaption)).setText(cComponentsCommon.getMasterLanguageString("INSERT_NEW_RECORD"));
                ((TextView)findViewById(R.id.lsiopopup_precaption)).setTypeface(psCommon.tf_Bold);
                ((TextView)findViewById(R.id.lsiopopup_caption)).setText(getCaption());
                ((TextView)findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

                if (!pBasics.isPlus8Inch()) {
                    ((TextView)findViewById(R.id.lsiopopup_precaption)).setTextSize(14);
                    ((TextView)findViewById(R.id.lsiopopup_caption)).setTextSize(14);
                }

                // Inside the Insert branch this test always passes, so Insert cards always bind
                // body and webview; the DeviceParams test below never passes here.
                if (getCardKind()!=pEnum.CardKind.Device && getCardKind()!=pEnum.CardKind.DeviceParams){
                    body=(FlowLayout)findViewById(R.id.lsiopopup_cuerpo);
                    body.setBackgroundColor(Color.TRANSPARENT);

                    webview = (WebView)findViewById(R.id.lsiopopup_web);
                }

                if (getCardKind()==pEnum.CardKind.DeviceParams){
                    findViewById(R.id.linearLayout3).setVisibility(View.GONE);
                    bodyLinear=(LinearLayout)findViewById(R.id.device_layout_panel);
                }

                break;
            // Repeats the Insert setup except for the localized "EDIT_RECORD" pre-caption.
            case Edit:
                if (pBasics.IsDisplayPortrait()){
                    LL = new LinearLayout.LayoutParams(0, iSize,1.0f);
                    ((ImageView)findViewById(R.id.imageView1)).setLayoutParams(LL);
                }else{
                    LL = new LinearLayout.LayoutParams(0, iSize,3.0f);
                    ((ImageView)findViewById(R.id.imageView1)).setLayoutParams(LL);
                }

                if (pBasics.isPlus8Inch()){
                    ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
                }else{
                    ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
                }

                ((TextView)findViewById(R.id.lsiopopup_precaption)).setText(cComponentsCommon.getMasterLanguageString("EDIT_RECORD"));
                ((TextView)findViewById(R.id.lsiopopup_precaption)).setTypeface(psCommon.tf_Bold);
                ((TextView)findViewById(R.id.lsiopopup_caption)).setText(getCaption());
                ((TextView)findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

                if (!pBasics.isPlus8Inch()) {
                    ((TextView)findViewById(R.id.lsiopopup_precaption)).setTextSize(14);
                    ((TextView)findViewById(R.id.lsiopopup_caption)).setTextSize(14);
                }

                if (getCardKind()!=pEnum.CardKind.Device && getCardKind()!=pEnum.CardKind.DeviceParams){
                    body=(FlowLayout)findViewById(R.id.lsiopopup_cuerpo);
                    body.setBackgroundColor(Color.TRANSPARENT);

                    webview = (WebView)findViewById(R.id.lsiopopup_web);
                }

                if (getCardKind()==pEnum.CardKind.DeviceParams){
                    findViewById(R.id.linearLayout3).setVisibility(View.GONE);
                    bodyLinear=(LinearLayout)findViewById(R.id.device_layout_panel);
                }

                break;
            // For these two kinds the body test below always fails, so body and webview stay null;
            // DeviceParams alone hides linearLayout3 and binds bodyLinear.
            case Device:
            case DeviceParams:
                if (pBasics.IsDisplayPortrait()){
                    LL = new LinearLayout.LayoutParams(0, iSize,1.0f);
                    ((ImageView)findViewById(R.id.imageView1)).setLayoutParams(LL);
                }else{
                    LL = new LinearLayout.LayoutParams(0, iSize,3.0f);
                    ((ImageView)findViewById(R.id.imageView1)).setLayoutParams(LL);
                }

                if (pBasics.isPlus8Inch()){
                    ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
                }else{
                    ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
                }

                ((TextView)findViewById(R.id.lsiopopup_precaption)).setText(cComponentsCommon.getMasterLanguageString("DEVICES"));
                ((TextView)findViewById(R.id.lsiopopup_precaption)).setTypeface(psCommon.tf_Bold);
                ((TextView)findViewById(R.id.lsiopopup_caption)).setText(getCaption());
                ((TextView)findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

                if (!pBasics.isPlus8Inch()) {
                    ((TextView)findViewById(R.id.lsiopopup_precaption)).setTextSize(14);
                    ((TextView)findViewById(R.id.lsiopopup_caption)).setTextSize(14);
                }

                if (getCardKind()!=pEnum.CardKind.Device && getCardKind()!=pEnum.CardKind.DeviceParams){
                    body=(FlowLayout)findViewById(R.id.lsiopopup_cuerpo);
                    body.setBackgroundColor(Color.TRANSPARENT);

                    webview = (WebView)findViewById(R.id.lsiopopup_web);
                }

                if (getCardKind()==pEnum.CardKind.DeviceParams){
                    findViewById(R.id.linearLayout3).setVisibility(View.GONE);
                    bodyLinear=(LinearLayout)findViewById(R.id.device_layout_panel);
                }

                break;
            // Generic popups show only the caption, in bold, under the header logo, and bind body
            // and webview like Insert and Edit.
            default:
                if (pBasics.IsDisplayPortrait()){
                    LL = new LinearLayout.LayoutParams(0, iSize,1.0f);
                    ((ImageView)findViewById(R.id.imageView1)).setLayoutParams(LL);
                }else{
                    LL = new LinearLayout.LayoutParams(0, iSize,3.0f);
                    ((ImageView)findViewById(R.id.imageView1)).setLayoutParams(LL);
                }

                ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_header"));
                ((TextView)findViewById(R.id.lsiopopup_caption)).setText(getCaption());
                ((TextView)findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);

                if (!pBasics.isPlus8Inch()) {
                    ((TextView)findViewById(R.id.lsiopopup_caption)).setTextSize(14);
                }

                if (getCardKind()!=pEnum.CardKind.Device && getCardKind()!=pEnum.CardKind.DeviceParams){
                    body=(FlowLayout)findViewById(R.id.lsiopopup_cuerpo);
                    body.setBackgroundColor(Color.TRANSPARENT);

                    webview = (WebView)findViewById(R.id.lsiopopup_web);
                }

                if (getCardKind()==pEnum.CardKind.DeviceParams){
                    findViewById(R.id.linearLayout3).setVisibility(View.GONE);
                    bodyLinear=(LinearLayout)findViewById(R.id.device_layout_panel);
                }

                break;
        }

    }

    /**
     * Full-window variant: it sets the window attribute object to fill the parent, centered with
     * no dim.
     */
    @SuppressLint("NewApi")
	public void CreateView(){
		CreateViewInternal();

        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount=0.0f;
        }else{
            ViewGroup.LayoutParams params;
            int width = psCommon.context.getResources().getDisplayMetrics().widthPixels;
            // On FROYO and older the attributes use the display size in pixels, with 30 pixels
            // taken off the height; on 1080x1920 that gives 1080x1890.
            int height = psCommon.context.getResources().getDisplayMetrics().heightPixels-30;

            params = new ViewGroup.LayoutParams(width,height);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount=0.0f;
        }

	}

    /**
     * Like CreateView, but the caller gives pixel sizes for the centered window attributes.
     */
    public void CreateView(int width,int height){
        CreateViewInternal();
        ViewGroup.LayoutParams params;

        params = new ViewGroup.LayoutParams(width,height);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount=0.0f;

    }

    public void CreateView(int left,int top,int width,int height){
        CreateViewInternal();
        ViewGroup.LayoutParams params;

        params = new ViewGroup.LayoutParams(width,height);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = left;
        lp.y = top;
        lp.width = width;
        lp.height = height;
        // With TOP | LEFT gravity, x and y count from the top-left corner of the screen, so left
        // and top are absolute pixel offsets.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.dimAmount=0.0f;
    }

    /**
     * Needs the content view from CreateView, because the grid is looked up in it; the column
     * count set here is the one EndFooter later widens.
     */
    public void SetFooterDimension(int cols,int rows){
        this.footerCols=cols;
        this.footerGrid=(GridView)findViewById(R.id.lsiopopup_piegrid);
        this.footerGrid.setNumColumns(cols);
        // The spacing value is in pixels, not dp.
        this.footerGrid.setHorizontalSpacing(20);
    }

    /**
     * Components are appended in display order, and a null still takes a cell: the adapter shows
     * an empty view in its place.
     */
    public void AddFooterComponent(View component){

        if(component!=null){
            // Each button fills its cell's width, and its height is GLOBAL_MIN_BUTTON_HEIGHT dp
            // turned into pixels for the current screen density.
            AbsListView.LayoutParams rLayout = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics()));
            component.setLayoutParams(rLayout);
        }

        footerComponents.add(component);
    }

    /**
     * Builds a filler footer button with a hidden caption and an editor of web class "DUMMY",
     * sized like a real footer button, for EndFooter to use as padding.
     */
    public gsEditButtonSimple CreateDummyFooterComponent(){
        gsEditButtonSimple EBT =new gsEditButtonSimple(context);
        EBT.setViewTop(0);
        EBT.setViewLeft(0);
        EBT.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        EBT.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        EBT.setCaption("Dummy");
        EBT.setHideCaption(true);
        EBT.setNoCaption(false);

        gsEditor EDT=new gsEditor();
        EDT.setWebClass("DUMMY");
        EDT.setEditorLabel("Dummy");
        EDT.setEditorHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        EDT.setEditorWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        EBT.setEditor(EDT);

        AbsListView.LayoutParams rLayout = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics()));

        EBT.setLayoutParams(rLayout);

        EBT.CreateVisualComponent();

        return EBT;
    }

    /**
     * Pads the footer with dummy buttons so the real buttons are centered in the grid.
     */
    public void EndFooter(){

        // On screens of 6 inches and up, one dummy goes at each end of the list; with two columns
        // a third goes between the buttons. For example, A,B becomes D,A,D,B,D.
        if (pBasics.isPlus6Inch()){

            if (this.footerCols<=2){
                if(this.footerCols==1){
                    this.footerComponents.add(0,CreateDummyFooterComponent());
                    this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
                }
                // With two columns and no components, inserting at index 2 into a one-item list
                // throws IndexOutOfBoundsException, so at least one component must be added first.
                if(this.footerCols==2){
                    this.footerComponents.add(0,CreateDummyFooterComponent());
                    this.footerComponents.add(2,CreateDummyFooterComponent());
                    this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
                }
            }else{
                this.footerComponents.add(0,CreateDummyFooterComponent());
                this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
            }

            int cols=this.footerCols;

            // The column count grows to match the padding: 3 columns become 5, 1 becomes 3 and 2
            // becomes 5. A count of 0 adds no dummies and gives 1 column.
            if (cols>=3){
                cols=cols+2;
            }else{
                cols=(cols*2)+1;
            }

            this.footerGrid.setNumColumns(cols);
        }else{
            // Smaller screens pad only a single button, D,A,D in 3 columns; other counts keep
            // their layout unchanged.
            if (this.footerCols==1){
                this.footerComponents.add(0,CreateDummyFooterComponent());
                this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
            }


            int cols=this.footerCols;

            if (cols==1){
                cols=3;
            }

            this.footerGrid.setNumColumns(cols);

        }

        // Setting the adapter last makes the grid read the list after all padding is in place.
        this.footerGrid.setAdapter(new ButtonAdapterCard(this.getContext()));
    }

    /**
     * Valid only after CreateView for kinds that bind body; for Device and DeviceParams cards body
     * is null and this throws.
     */
    public void AddBodyComponent(View component){
        this.body.addView(component);
    }

    /**
     * Valid only for DeviceParams cards, the one kind that binds bodyLinear.
     */
    public void AddBodyLinearComponent(View component){
        this.bodyLinear.addView(component);
    }

    /**
     * Empties whichever body containers this card bound, and skips those that are null.
     */
    public void Destroy(){
        if (this.body!=null) this.body.removeAllViews();
        if (this.bodyLinear!=null) this.bodyLinear.removeAllViews();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu1, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int id = v.getId();
        // The cast throws ClassCastException unless the context menu was registered only on
        // gsEditImage views; the stored view is the target of the later menu action.
        EIDUMMY=(gsEditImage)v;
        createMenu(R.menu.image_menu, menu1,psCommon.getMasterLanguageString("ASIGNAR_IMAGEN"));
    }

    /**
     * Inflates the image menu, gives each item a localized title and sets the header title.
     */
    private void createMenu(int menuID, ContextMenu menu, String title) {
        MenuInflater mInflater = new MenuInflater(this.getContext());
        mInflater.inflate(menuID, menu);

        menu.findItem(R.id.imagen_catalogo).setTitle(psCommon.getMasterLanguageString("IMAGEN_CATALOGO"));
        menu.findItem(R.id.imagen_colores).setTitle(psCommon.getMasterLanguageString("IMAGEN_COLORES"));
        menu.findItem(R.id.imagen_galeria).setTitle(psCommon.getMasterLanguageString("IMAGEN_GALERIA"));
        menu.findItem(R.id.imagen_camara).setTitle(psCommon.getMasterLanguageString("IMAGEN_CAMARA"));
        menu.findItem(R.id.imagen_eliminar).setTitle(psCommon.getMasterLanguageString("IMAGEN_ELIMINAR"));

        PackageManager pm = context.getPackageManager();
        pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        // Only the rear camera feature decides the camera item: without it the item is both
        // disabled and hidden.
        boolean rearCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if (!rearCam){
            menu.findItem(R.id.imagen_camara).setEnabled(false);
            menu.findItem(R.id.imagen_camara).setVisible(false);
        }

        menu.setHeaderTitle(title);

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Catalog, colors, gallery and camera map to CallDialog codes 0 to 3 on the recorded image
        // editor.
        if (itemId == R.id.imagen_catalogo) {
            if (this.EIDUMMY!=null) this.EIDUMMY.CallDialog(0);
        } else if (itemId == R.id.imagen_colores) {
            if (this.EIDUMMY!=null) this.EIDUMMY.CallDialog(1);
        }  else if (itemId == R.id.imagen_galeria) {
            if (this.EIDUMMY!=null) this.EIDUMMY.CallDialog(2);
        } else if (itemId == R.id.imagen_camara) {
            if (this.EIDUMMY!=null) this.EIDUMMY.CallDialog(3);
        } else if (itemId == R.id.imagen_eliminar) {
            if (this.EIDUMMY!=null) this.EIDUMMY.DeleteImage();
        } else {
            return super.onMenuItemSelected(featureId, menuItem);
        }


        // Image menu items count as handled even when no image editor was recorded, so they never
        // reach the superclass.
        return true;
    }

    /**
     * Inner class, so it reads the outer card's footerComponents, and changes to that list show up
     * in the counts it reports.
     */
    public class ButtonAdapterCard extends BaseAdapter {
        private Context mContext;


        public ButtonAdapterCard(Context c) {
            mContext = c;


        }

        public int getCount() {
            return footerComponents.size();
        }

        public Object getItem(int position) {
            return footerComponents.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the stored component itself and ignores convertView, so each cell always keeps
         * its own view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // A null entry from AddFooterComponent becomes a new empty View here.
            return footerComponents.get(position) != null ? footerComponents.get(position) : new View(parent.getContext());



        }
    }

}
