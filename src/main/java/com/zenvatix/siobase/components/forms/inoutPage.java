/*
 * Builds a page from one or more panels, each a RelativeLayout holding a FlowLayout body and,
 * optionally, a toolbar column on its right. SetMode, or direct edits to the public layouts list,
 * decides the panels. CreateView then builds their views: on screens that pBasics reports as 8
 * inches or more, the panels sit side by side in rootView; otherwise a ViewPager shows one panel
 * per page. rootView must be set before CreateView, because the small-screen builder adds to it
 * without a null check. After that, AddBodyComponent and AddToolbarComponent fill panels by index,
 * and the page-change listener keeps only the focused panel's toolbar component visible.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsToolBar;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class inoutPage {

	
	protected String caption;
    private RelativeLayout rootView;
	public RelativeLayout getRootView(){
		return rootView;
	}
	public void setRootView(RelativeLayout value){
		rootView=value;
	}
	
	private WebView webview;
	public WebView getWebView(){
		return webview;
	}
	
	public String getCaption() {
		return caption;
	}
	
	public void setCaption(String caption){
		this.caption=caption;
	}
	
	private pEnum.CardKind cardKind;
	public void setCardKind(pEnum.CardKind dialogKind){
		this.cardKind=dialogKind;		
	}
	public pEnum.CardKind getCardKind(){
		return this.cardKind;
	}
	
	
	protected Context context; 
	public Context getDialogContext(){
		return this.context;
	}
	
	
	/**
	 * Describes one panel. The outer class reads and writes its private fields directly, and
	 * CreateView fills in the view fields.
	 */
	public static class MultiLayout{
		private FlowLayout body;
		private RelativeLayout toolbar;
		private RelativeLayout layout;
		private ScrollView scroll;
		public Boolean hasToolbar=true;
		public Boolean isScrollable=false;
		/**
		 * Panel width. A positive value is read as pixels on a 1280px-wide screen. Zero or
		 * negative values are passed straight through as RelativeLayout constants such as
		 * MATCH_PARENT.
		 */
		public int layout_params;
		/**
		 * Set by AddToolbarComponent and shown or hidden by MyPageChangeListener when the page
		 * changes.
		 */
		private gsToolBar toolbar_component;		
	}
	
	
	/**
	 * In Manual mode this field is replaced by the caller's list itself, so later changes the
	 * caller makes to that list change this page.
	 */
	public ArrayList<MultiLayout> layouts=new ArrayList<MultiLayout>();

	/**
	 * Index of the panel last passed to MyPageChangeListener.onPageSelected, starting at 0.
	 */
	public int focusedPage=0;
	public LinearLayout layoutActionsPDA;
	
	public inoutPage(Context _context) {
		
		this.context = _context;		
    }
	
	/**
	 * Drops the WebView reference and detaches every built panel layout from rootView. rootView
	 * must be set whenever any panel has been built, since it is dereferenced for each such panel.
	 */
	public void Dispose(){
		if (this.webview!=null){this.webview=null;}			
		
		for (MultiLayout lly : layouts) {				
			if (lly.layout!=null){rootView.removeView(lly.layout);}
		}
	}
	
	
	public void AddLayout(RelativeLayout.LayoutParams body_params,RelativeLayout.LayoutParams toolbar_params,Boolean hasToolbar){
	}
		
	/**
	 * Returns null when the index is past the end or CreateView has not built the body yet. The
	 * index must be non-negative, because a negative one passes the size check and ArrayList.get
	 * throws.
	 */
	public FlowLayout getBody(int lyout){
		return layouts.size()>lyout?layouts.get(lyout).body:null;		
	}
	
	public RelativeLayout getToolbar(int lyout){
		return layouts.size()>lyout?layouts.get(lyout).toolbar:null;
	}
	
		
	protected void CreateViewInternal(){
		
		
		// View ids start at 40000 and go up by one per panel, and each toolbar gets its panel id
		// plus 1000. With three panels the panels get 40000 to 40002 and the toolbars 41000 to
		// 41002. A lViewRightOf of 0 marks the first panel, which has no left neighbour.
		int lViewRightOf=0;
		int lView=40000;		
		
		if (pBasics.isPlus12Inch()){
		}
        if (pBasics.getScreenWidth()>900){
            int scaledWidth=pBasics.getScreenWidth()*100/1280;
        }
		
		for (MultiLayout lly : layouts) {
			
			lly.layout=new RelativeLayout(context);
			RelativeLayout.LayoutParams LP2;
			// positive widths are given for a 1280px wide screen and scaled to the real one
			if (lly.layout_params>0){
				 // Example: a layout_params of 640 on a 1920px-wide screen gives 640*1920/1280 =
				 // 960px.
				 LP2= new RelativeLayout.LayoutParams((lly.layout_params*pBasics.getScreenWidth())/1280, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			else{
				 LP2= new RelativeLayout.LayoutParams(lly.layout_params, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			// Each panel after the first is placed to the right of the one built before it, which
			// chains the panels from left to right in list order.
			if (!(lViewRightOf==0)){LP2.addRule(RelativeLayout.RIGHT_OF,lViewRightOf);}
			
			LP2.setMargins(0, 0, 0, 0);
			
			lly.layout.setLayoutParams(LP2);
			lly.layout.setId(lView);				
			lly.layout.setPadding(0, 0, 0, 0);
			
			lViewRightOf=lView;
			
			// The toolbar takes the full panel height against its right edge. Its known id lets
			// the body or scroll view be laid out LEFT_OF it.
			if (lly.hasToolbar){
				lly.toolbar=new RelativeLayout(context);
				lly.toolbar.setBackgroundResource(cComponentsCommon.getMasterDrawableThemeResource("toolbar_border"));				 
				RelativeLayout.LayoutParams LP= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				LP.setMargins(5, 0, 0, 0);
				
				
				lly.toolbar.setLayoutParams(LP);
				lly.toolbar.setId(lView+1000);				
				lly.toolbar.setPadding(5, 5, 5, 5);
				if (lly.layout!=null){lly.layout.addView(lly.toolbar);}
			}
			else{
				lly.toolbar=null;
			}
			
			// When scrollable, the LEFT_OF rule goes on the ScrollView and the body fills the
			// scroll view. Otherwise the rule goes on the body itself. The two paths also use
			// different body padding: 14/3 dp against 6/2 dp.
			if (lly.isScrollable){
				lly.scroll=new ScrollView(context);
				RelativeLayout.LayoutParams LPs= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				LPs.addRule(RelativeLayout.LEFT_OF,lView+1000);
				
				lly.scroll.setLayoutParams(LPs);
				
				lly.body=new FlowLayout(context);				
				RelativeLayout.LayoutParams LP1= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lly.body.setPadding(pUnits.dpToPx(14), pUnits.dpToPx(3), pUnits.dpToPx(14), pUnits.dpToPx(3));
				lly.body.setLayoutParams(LP1);
			}
			else{
				lly.body=new FlowLayout(context);				
				RelativeLayout.LayoutParams LP1= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				LP1.addRule(RelativeLayout.LEFT_OF,lView+1000);
				lly.body.setPadding(pUnits.dpToPx(6), pUnits.dpToPx(2), pUnits.dpToPx(6), pUnits.dpToPx(2));
				lly.body.setLayoutParams(LP1);
			}
						
			if (lly.layout!=null){
				if (lly.isScrollable){				
					lly.layout.addView(lly.scroll);
					lly.scroll.addView(lly.body);
				}
				else{
					lly.layout.addView(lly.body);
				}
			}
			
			// Panels are attached to rootView only if it is set. Without it they stay detached
			// until a caller adds them.
			if (rootView!=null){rootView.addView(lly.layout);}
			
			lView += 1;	
			
		}	
		
		
	}
	
	/**
	 * Fields used only by the small-screen, pager-based layout. They stay null when
	 * CreateViewInternal is used.
	 */
	private LinearLayout swipeDots;
	private MyPageChangeListener mList;
	private ViewPager vPager;
	private inoutPagerAdapter vPageAdapter;
	CirclePageIndicator indicator;
	
	/**
	 * Builds the same panel structure as CreateViewInternal, but with unscaled widths, zero-margin
	 * wrap-content toolbars, one fixed 5 dp body padding, and no attachment to rootView. Here the
	 * panels reach the screen only through the ViewPager adapter. At least one panel is needed,
	 * since the final onPageSelected(0) reads layouts.get(0).
	 */
	protected void CreateViewInternalLittle(){
		
		
		int lViewRightOf=0;
		int lView=40000;		
		
		for (MultiLayout lly : layouts) {
			
			lly.layout=new RelativeLayout(context);
			RelativeLayout.LayoutParams LP2= new RelativeLayout.LayoutParams(lly.layout_params, RelativeLayout.LayoutParams.MATCH_PARENT);
			if (!(lViewRightOf==0)){LP2.addRule(RelativeLayout.RIGHT_OF,lViewRightOf);}
			
			LP2.setMargins(0, 0, 0, 0);
			
			lly.layout.setLayoutParams(LP2);
			lly.layout.setId(lView);				
			lly.layout.setPadding(0, 0, 0, 0);
			
			lViewRightOf=lView;
			
			if (lly.hasToolbar){
				lly.toolbar=new RelativeLayout(context);
				RelativeLayout.LayoutParams LP= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				LP.setMargins(0, 0, 0, 0);
				lly.toolbar.setLayoutParams(LP);
				lly.toolbar.setId(lView+1000);				
				lly.toolbar.setPadding(0, 0, 0, 0);
			}
			else{
				lly.toolbar=null;
			}
			
			if (lly.isScrollable){
				lly.scroll=new ScrollView(context);
				RelativeLayout.LayoutParams LPs= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lly.scroll.setLayoutParams(LPs);
			}
			
			lly.body=new FlowLayout(context);				
			RelativeLayout.LayoutParams LP1= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lly.body.setPadding(pUnits.dpToPx(5), pUnits.dpToPx(5), pUnits.dpToPx(5), pUnits.dpToPx(5));
			lly.body.setLayoutParams(LP1);

						
			if (lly.layout!=null){
				if (lly.isScrollable){				
					lly.layout.addView(lly.scroll);
					lly.scroll.addView(lly.body);
				}
				else{
					lly.layout.addView(lly.body);
				}
			}
			
			lView += 1;	
			
		}	
		
		
		this.vPageAdapter = new inoutPagerAdapter(); // adapter
		this.vPager = new ViewPager(context);
		RelativeLayout.LayoutParams LP2= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		vPager.setLayoutParams(LP2);

		// With several panels, a wrapper RelativeLayout takes the next free id (40000 plus the
		// panel count). It stacks the inflated swipe header, holding the circle indicator, above
		// the pager.
		if (layouts.size()>1){

			RelativeLayout TTSS = new RelativeLayout (context);
			RelativeLayout.LayoutParams TTSSRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			TTSS.setLayoutParams(TTSSRL);
			TTSS.setId(lView);				
			TTSS.setPadding(0, 0, 0, 0);

			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
			View convertView = infalInflater.inflate(R.layout.swipe, rootView,false);
			swipeDots=(LinearLayout)convertView.findViewById(R.id.swipelayout);

			indicator = new CirclePageIndicator(context);		
			indicator.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			indicator.setBackgroundColor(0x00000000);   
			indicator.setFillColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "indicatorfillcolor",""));
			swipeDots.addView(indicator);
			
			// The fixed id lets the pager's BELOW rule point at the header. The pager also gets a
			// 6px top gap.
			convertView.setId(12345);
			RelativeLayout.LayoutParams vPagerRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			vPagerRL.addRule(RelativeLayout.BELOW,12345);
			vPagerRL.setMargins(0, 6, 0, 0);
			vPager.setLayoutParams(vPagerRL);

			rootView.addView(TTSS);
			TTSS.addView(convertView);
			TTSS.addView(vPager);

			// The adapter must be set before CirclePageIndicator.setViewPager, which needs a pager
			// that already has an adapter. The listener is then given to the indicator, which
			// registers itself on the pager and forwards page events on.
			vPager.setAdapter(vPageAdapter);
			indicator.setViewPager(vPager);

			mList = new MyPageChangeListener(); 
			indicator.setOnPageChangeListener(mList);
			// Called directly so that panel 0's toolbar visibility is applied at once, without
			// waiting for a page change.
			mList.onPageSelected(0);
			mList.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);			
		}
		else{		
			// With a single panel there is no indicator, so the listener goes straight on the
			// pager, which then fills rootView.
			mList = new MyPageChangeListener(); 
			this.vPager.setOnPageChangeListener(mList);
			rootView.addView(vPager);
			vPager.setAdapter(vPageAdapter);
			mList.onPageSelected(0);
			mList.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		}
		
	}
	
	
	/**
	 * On each selection it records focusedPage and hides the toolbar component of every panel that
	 * has one. It then shows the focused panel's component if that panel has one. Both isShown
	 * branches lead to the same result.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener{

        // Called when a new page becomes selected.
        @Override
        public void onPageSelected(int position) {
            focusedPage=position;
        	if (layouts.get(focusedPage).toolbar_component!=null) {
        		if (layouts.get(focusedPage).toolbar_component.isShown ) {
        			for(MultiLayout LL: layouts) {
        				if (LL.hasToolbar) {
		            		if (LL.toolbar_component!=null) {
		            			LL.toolbar_component.Hide();
		            		}
        				}
	            		
        			}
        			layouts.get(focusedPage).toolbar_component.Show();
            	}
        		else {
        			for(MultiLayout LL: layouts) {
        				if (LL.hasToolbar) {
		            		if (LL.toolbar_component!=null) {
		            			LL.toolbar_component.Hide();
		            		}
        				}
        			}
        			layouts.get(focusedPage).toolbar_component.Show();
        		}
        	}
        	else {
        		for(MultiLayout LL: layouts) {
        			if (LL.hasToolbar) {
		        		if (LL.toolbar_component!=null) {
		        			LL.toolbar_component.Hide();
		        		}
        			}
        		}
        	}
        	
        
        }
        // Called when the scroll state changes: 
        // SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }
	
	/**
	 * Has no effect before the pager exists, which includes the whole wide-screen mode. Toolbar
	 * visibility is updated before the pager moves. The pager may then call the listener again for
	 * the same page, which repeats the same hide-then-show steps.
	 */
	public void setFocusedPage(int page) {
		if (this.vPager!=null) {	
			mList.onPageSelected(page);
			vPager.setCurrentItem(page);
		}
	}
	
	

    /**
     * Serves the panel layouts already built, rather than creating views. instantiateItem attaches
     * the stored layout and destroyItem detaches it, so the same view objects are reused each time
     * a page comes back into range.
     */
    private class inoutPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return layouts.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the layout view itself, so an identity check is enough to
            // match a page to its view.
            return arg0 == ((RelativeLayout) arg1);
        }

        @Override
        public Object instantiateItem(View container, int position) {

            RelativeLayout theObject = layouts.get(position).layout;
            ( (ViewPager) container).addView((View) theObject, 0);


            return theObject;
        }

        @Override
        public void destroyItem(View container, int position, Object object){
            ( (ViewPager) container).removeView((RelativeLayout) object);
        }

        @Override
        public void finishUpdate(View container) {}

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {}

    }
    
    
	
	/**
	 * Every named mode clears the list and adds exactly one full-width panel. Only Single turns
	 * the toolbar off. Double and Double_Actions also produce one panel here. Manual keeps the
	 * caller's list without clearing or copying it.
	 */
	public void SetMode(pEnum.pageLayout modo,ArrayList<MultiLayout> manuallayout){
		
		switch (modo){
			case Single:{
				layouts.clear();
				MultiLayout ml=new MultiLayout();
				ml.hasToolbar=false;
				ml.layout_params=RelativeLayout.LayoutParams.MATCH_PARENT;
				layouts.add(ml);
				break;
			}
			case Single_Actions:{
				layouts.clear();
				MultiLayout ml=new MultiLayout();
				ml.hasToolbar=true;
				ml.layout_params=RelativeLayout.LayoutParams.MATCH_PARENT;
				layouts.add(ml);
				break;
			}
			case Double:{
				layouts.clear();
				MultiLayout ml=new MultiLayout();
				ml.hasToolbar=true;
				ml.layout_params=RelativeLayout.LayoutParams.MATCH_PARENT;
				layouts.add(ml);
				break;
			}
			case Double_Actions:{
				layouts.clear();
				MultiLayout ml=new MultiLayout();
				ml.hasToolbar=true;
				ml.layout_params=RelativeLayout.LayoutParams.MATCH_PARENT;
				layouts.add(ml);

				break;

			}
			case Manual:{
				this.layouts=manuallayout;
				break;
			}
			}
		
		}
	
	/**
	 * Every CreateView overload picks the builder on the same 8-inch test. The SetMode choice must
	 * already be in place, because the builders read the layouts list as it stands.
	 */
	public void CreateView(){
	
		if (pBasics.isPlus8Inch()){
			CreateViewInternal();
		}
		else{
			CreateViewInternalLittle();
		}
		
	}
	
	public void CreateView(int width, int height){
		
			if (pBasics.isPlus8Inch()){
				CreateViewInternal();
			}
			else {
				CreateViewInternalLittle();
			}

			ViewGroup.LayoutParams rootViewParams = new  ViewGroup.LayoutParams(width,height);

	}
	
	public void CreateView(int left, int top,int width, int height){

		if (pBasics.isPlus8Inch()){
			CreateViewInternal();
		}
		else {
			CreateViewInternalLittle();
		}

	}
		
	
	//Footer---
	private GridView footerGrid;
	private int footerCols;
	
	private ArrayList<View> footerComponents=new ArrayList<View>();
    /**
     * Exposes footerComponents to a grid. It reads the list live, so views added later are
     * counted. A null entry is shown as an empty View, getItem always returns null, and the item
     * id is just the position.
     */
    public class ButtonAdapter extends BaseAdapter{

        private Context mContext;

        public ButtonAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return footerComponents.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return footerComponents.get(position) != null ? footerComponents.get(position) : new View(parent.getContext());
        }

    }
	
	
	public void SetFooterDimension(int cols,int rows){
		footerCols=cols;
	}
	
	public void AddFooterComponent(View component){
		footerComponents.add(component);
	}
	
	public void EndFooter(){
	}
	 
	//--Footer 
	
	
	//Body--

	public void AddBodyComponent(View component,int lyout){
		// An out-of-range index, or a panel whose body has not been built yet, makes the call do
		// nothing, with no error.
		if (layouts.size()>lyout){
		if (layouts.get(lyout).body!=null){layouts.get(lyout).body.addView(component);}
		}
	}
	
	/**
	 * The component is recorded even when the panel has no toolbar view, so the page listener
	 * still hides and shows it. On large screens it is appended to the toolbar. On small screens
	 * it replaces whatever the toolbar held before.
	 */
	public void AddToolbarComponent(gsToolBar component,int lyout){
		if (layouts.size()>lyout){
			
			layouts.get(lyout).toolbar_component=component;
			
			if (pBasics.isPlus8Inch()){
				if (layouts.get(lyout).toolbar!=null){layouts.get(lyout).toolbar.addView(component);}
			}
			else{
				if (layouts.get(lyout).toolbar!=null){
					layouts.get(lyout).toolbar.removeAllViews();
					layouts.get(lyout).toolbar.addView(component);
				}
			}
		}
	}
	
	/**
	 * Asks each built body to re-measure, so a FlowLayout re-flows its children after components
	 * are added or resized.
	 */
	public void InvalidateFlow(){
		for (MultiLayout lly : layouts) {
			if (lly.body!=null){
				lly.body.requestLayout();
			}
		}
	}

}
