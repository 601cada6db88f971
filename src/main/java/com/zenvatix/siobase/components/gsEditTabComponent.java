/*
 * Builds a tabbed container in which each page is a LAYOUT record holding a code, a title, an
 * enabled flag and a body FlowLayout. These records are kept in layoutsInternal in insertion
 * order. The order of calls is CreateVisualComponent to create the vertical host, AddNewPage for
 * each page, AddBodyComponent to fill pages by code, and Run to add a tab indicator and a
 * ViewPager over the list. The pager adapter and the indicator see only enabled pages, so the
 * positions they use count enabled pages, not list indexes.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

public class gsEditTabComponent extends gsEditBaseControl
{

     private LinearLayout component;

     private int mTextMaxLines = 1;
     private boolean mTextScroll = false;
    
     /**
      * Used only when no editor is attached; with an editor, Run takes the indicator settings from
      * the editor instead.
      */
     private pEnum.ColorDominant mColorDominant = pEnum.ColorDominant.blue;

     public void setTextMaxLines(int textMaxLines)
     {
         this.mTextMaxLines = textMaxLines; 
     }
    
    
     public void setTextScroll(boolean textScroll)
     {
         this.mTextScroll = textScroll; 
     }
    
    
     public void setColorDominant(pEnum.ColorDominant colorDominant)
     {
         this.mColorDominant = colorDominant; 
     }
     
     
     public gsEditTabComponent(Context context) {
          super(context);
          // Starts from the globally configured dominant color, which setColorDominant can still
          // override.
          this.mColorDominant = psCommon.currentPragma.COLORDOMINANT;
     }
     
     public gsEditTabComponent(Context context, int xSize, int ySize) {
          super(context);
          this.mColorDominant = psCommon.currentPragma.COLORDOMINANT;
     }

     public void CreateVisualComponent()
     {
          super.CreateVisualComponent();

          component = new LinearLayout(theContext);
          component.setOrientation(LinearLayout.VERTICAL);
          component.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
          component.setPadding(0,0,0,0);
          
          if (this.getEditor()!=null)
        	  if (pBasics.isEquals(this.getEditor().getLabelClass(), "BorderlessBlack"))
        		  component.setBackgroundResource(R.drawable.my_closedborderdarker);

          innerLayout.addView(component);
     }

     public void SetValue(Object Valor)
     {
                                              
     }
     
     public Object GetValue()
     {
          return null;
     }     
     
     /**
      * This overload leaves isScrollable at its default of true. Pages added after Run appear only
      * once RefreshPages is called.
      */
     public void AddNewPage(String Codigo, String Nombre, boolean Enabled)
     {
    	 LAYOUT ly = new LAYOUT();
    	 ly.isEnabled = Enabled;
    	 ly.codigo = Codigo;
    	 ly.title = Nombre;
    	 
          CreateViewInternalLittle(ly);
          
          layoutsInternal.add(ly);
    	  
     }

     public void AddNewPage(String Codigo, String Nombre, boolean Enabled, boolean Scrollable)
     {
    	 LAYOUT ly = new LAYOUT();
    	 ly.isEnabled = Enabled;
    	 ly.codigo = Codigo;
    	 ly.title = Nombre;
    	 ly.isScrollable = Scrollable;
    	 
          CreateViewInternalLittle(ly);
          
          layoutsInternal.add(ly);
    	  
     }
          
     public void AddBodyComponent(View componentview, String Codigo)
     {
    	 // Codes should be unique. A second page with the same code would receive the same view,
    	 // which Android rejects because the view already has a parent. With no matching code, the
    	 // view is not added anywhere.
    	 for (LAYOUT ly : layoutsInternal) {
    		 if (pBasics.isEquals(ly.codigo, Codigo))
        	     ly.body.addView(componentview);    		 		     		 			 
    	 }
     }
     
     protected void CreateViewInternalLittle(LAYOUT lly)
     {
        int leftOf = 0;
        // leftOf is 0, so the RIGHT_OF rule below is never added and each page simply fills the
        // pager.
        int lViewRightOf = leftOf;
        int lView = 40000;
       
        lly.layout = new RelativeLayout(theContext);
        RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (lViewRightOf!=0)
          LP2.addRule(RelativeLayout.RIGHT_OF, lViewRightOf);
          
        LP2.setMargins(0, 0, 0, 0);
        lly.layout.setLayoutParams(LP2);
        // lView is local and starts at 40000 on every call, so each page layout gets id 40000.
        lly.layout.setId(lView++);
        lly.layout.setPadding(0,5,0,5);
        
        if (lly.isScrollable) {
         lly.scroll = new ScrollView(theContext);
           RelativeLayout.LayoutParams LPs = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
           lly.scroll.setLayoutParams(LPs);
        }
       
        lly.body = new FlowLayout(theContext);
        RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lly.body.setPadding(0,0,0,0);
        lly.body.setLayoutParams(LP1);
      
        if (lly.layout!=null) {
         // A ScrollView takes a single child, so the body is that child and the scroll view sits
         // inside the page layout.
         if (lly.isScrollable) {
            lly.layout.addView(lly.scroll);
            lly.scroll.addView(lly.body);
         } else {
           lly.layout.addView(lly.body);
         }
        }

     }
     
      ViewPager vPager;
      TabPageIndicator indicator1;
      private inoutPagerAdapter vPageAdapter;
     
      ArrayList<LAYOUT> layoutsInternal = new ArrayList<LAYOUT>();
 
     /**
      * Called through Run. It needs component from CreateVisualComponent, since both the indicator
      * and the pager are added to it.
      */
     protected void CreateViewInternalLittle()
     {

      vPageAdapter = new inoutPagerAdapter();
     
        vPager = new ViewPager(theContext);
        RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
       
        vPager.setLayoutParams(LP2);    
     
        LayoutInflater inflater = (LayoutInflater)theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
      indicator1 = (TabPageIndicator) inflater.inflate(R.layout.tab_component_template, null);
      indicator1.setLayoutParams(new LinearLayout.LayoutParams(
              android.view.ViewGroup.LayoutParams.MATCH_PARENT,
              android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
      
      float _dp = 0;

      _dp = this.getResources().getDisplayMetrics().density;
       indicator1.setBackgroundColor(0x00000000);

       if (this.getEditor()!=null) {
            indicator1.setTextScroll(this.getEditor().getTabCaptionScroll());
          indicator1.setTextMaxLines(this.getEditor().getTabCaptionMaxLines());
          indicator1.setColorDominant(this.getEditor().getTabColorDominant());
       } else {
            indicator1.setTextScroll(mTextScroll);
          indicator1.setTextMaxLines(mTextMaxLines);
          indicator1.setColorDominant(mColorDominant);
       }
       
      // The indicator is added before the pager, so in the vertical host the tabs sit above the
      // pages.
      component.addView(indicator1);
      
      component.addView(vPager);
              
     // The indicator reads titles from the pager's adapter, so the adapter is attached before
     // setViewPager.
     vPager.setAdapter(vPageAdapter);
           
     indicator1.setViewPager(vPager);
    
     }
  
     public LAYOUT GetPageByCodigo(String code)
     {
          // Returns the first page whose code matches, or null when none does; disabled pages are
          // found too.
          LAYOUT layout1 = null;
     
      for (LAYOUT layout : this.layoutsInternal)
     {
            if (pBasics.isEquals(layout.codigo, code))
            {
             layout1 = layout;
                 break;
            }
     }
      
      return layout1;
     }
     
     public void RefreshPages()
     {
       // Both must be notified: the adapter rebuilds the pages and the indicator rebuilds its
       // tabs.
       if(vPageAdapter!=null) vPageAdapter.notifyDataSetChanged();                
       if (this.indicator1!=null) this.indicator1.notifyDataSetChanged();
     }

     public int GetCurrentPage()
     {
       // The index counts enabled pages only and is 0 before Run creates the pager.
       return vPager!=null ? vPager.getCurrentItem() : 0;
     }
     
     public void SetCurrentPage(int value)
     {
       if (vPager!=null) vPager.setCurrentItem(value);
     }
     
     
     public void Run()
     {
      this.CreateViewInternalLittle();
     }
     
     public class LAYOUT
     {
      RelativeLayout layout;
      ScrollView scroll;
      FlowLayout body;
      String codigo;
      String title;
      boolean isScrollable = true;
      public boolean isEnabled = true;
     }
     
     private class inoutPagerAdapter extends PagerAdapter implements TitleProvider
      {
       @Override
        public int getCount() {
            // Disabled pages are skipped, so pages A, B (disabled) and C give a count of 2.
            int result = 0;
            
            for(LAYOUT L : layoutsInternal) {
               if (L.isEnabled==false) continue;
               result++;
            }
         
            return result;
        }
      
       // maps a position among enabled pages to the index in layoutsInternal
       public int getAbsolutePosition(int relativaPosition)
       {
        // rItem counts enabled pages seen and cItem counts every page. For A, B (disabled), C and
        // position 1: A leaves rItem 1 and cItem 1; B moves cItem to 2; C matches rItem 1 and
        // returns 2. A position past the last enabled page returns 0.
        int rItem = 0;
        int cItem = 0;
      
        for(LAYOUT L : layoutsInternal) {
               if (L.isEnabled==false) {
                    cItem++;
                    continue;
               }
             
            if (rItem==relativaPosition)
            {
             return cItem;
            }
             
            cItem++;
              rItem++;
        }
       
       return 0;   
       }
     
     
       @Override
        public Object instantiateItem(View collection, int position)
       {
          // The pager's position counts enabled pages, so it is mapped to the list index before
          // the page is fetched.
          int absPos = getAbsolutePosition(position);
          RelativeLayout theObject = layoutsInternal.get(absPos).layout;
         
             if (layoutsInternal.get(absPos).isEnabled==true) {
                  theObject.setEnabled(true);
             } else {
                  theObject.setEnabled(false);
             }
             
          ((ViewPager) collection).addView(theObject, 0);
            return theObject;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((RelativeLayout) arg2);

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged,
            // so enabling or disabling a page takes effect.
            return POSITION_NONE;
        }

        @Override
        public void finishUpdate(View arg0) {}
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A page object is the RelativeLayout itself, so identity links view and object.
            return arg0 == ((RelativeLayout)arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {}

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so the current page is not restored by the pager itself.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {}

		@Override
		public String getTitle(int position1) {

			// Uses the same enabled-only counting as getAbsolutePosition, so each tab title
			// matches its page. A position with no page gets an empty title.
			int rItem = 0;
           
              for(LAYOUT L : layoutsInternal) {
                     if (L.isEnabled==false) {
                          continue;
                     }
    
                     if (rItem==position1)
                          return L.title;
                     
                    rItem++;
              }
           
              return "";
			
		}
    }

}
