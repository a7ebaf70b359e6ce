/*
 * List adapter over HashMap rows that fills each row's WordItem and TransItem text views from the
 * keys of the same names. It gives the row at the selected index a different background. The
 * constructor builds the normal and selected drawables once, sized for the given screen width and
 * row height, and every row reuses those two drawables. setSelectedPosition stores the index and
 * refreshes the list.
 */
package com.selvilia.transwhizlibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectedAdapter extends SimpleAdapter {
	private ArrayList<HashMap<String, Object>> mAppList;
	private int[] arraySelectedPos=null;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    private int m_iResId;
	private Context thisContext;
    private int m_iSelectedIndex=-1;
    private int iSelectedColor;
    private int iUnslectedBackgroundDrawable;
    
    public int m_ScreenWidth=320, m_ScreenHeight=480;
    public boolean m_bJapaneseLanguage=false;
    
	public int m_iFontSize=0;
	
    public SelectedAdapter(Context c,List<HashMap<String, Object>> appList, int resource, 
    		String[] from, int[] to, int iScreenWidth, int iRowHeight, int idrawableNor,int idrawableSel,
    		float fRatio) {
        super(c, appList, resource, from, to);
        // The cast requires callers to pass an ArrayList.
        mAppList = (ArrayList<HashMap<String, Object>>) appList;
        thisContext = c;
        m_iResId=resource;
    	DisplayMetrics metrics = new DisplayMetrics();
    	WindowManager wm = (WindowManager) thisContext.getSystemService(Context.WINDOW_SERVICE);
    	wm.getDefaultDisplay().getMetrics(metrics);
    	
    	OtekLib otekLib=new OtekLib(thisContext);
    	m_normalBackgroundDrawable=otekLib.getTailoredDrawable(thisContext,idrawableNor,iScreenWidth,iRowHeight, fRatio);
    	m_selectedBackgroundDrawable=otekLib.getTailoredDrawable(thisContext,idrawableSel,iScreenWidth,iRowHeight, fRatio);
    	
	    	// scale both backgrounds to the row height
    	float fScale=(float) iRowHeight/m_normalBackgroundDrawable.getIntrinsicHeight();
    	// Both drawables are scaled by the factor taken from the normal one; e.g. a row height of
    	// 60 and an intrinsic height of 120 give 0.5.
    	m_normalBackgroundDrawable=otekLib.scaleImage(m_normalBackgroundDrawable, fScale);
    	m_selectedBackgroundDrawable=otekLib.scaleImage(m_selectedBackgroundDrawable, fScale);
    }
    
    public void setColors(int color1,int color2) {
		iSelectedColor=color1;
		iUnslectedBackgroundDrawable=color2;
	}

	/**
	 * Allocates iSize entries, all 0. The array stays null until this runs, and
	 * getSelectedPosition hands out this same array.
	 */
	public void initSelectedArray(int iSize) {

    	
    	arraySelectedPos=new int[iSize];
    	for (int i=0;i<arraySelectedPos.length;i++){
    		arraySelectedPos[i]=0;
    	}
    }
    
    public void setSelectedPosition(int iPos) {
    	m_iSelectedIndex=iPos;
    	notifyDataSetChanged();
    }
    
    public int[] getSelectedPosition()
    {
    	return(arraySelectedPos);
    }
    
    /**
     * Reuses convertView when one is given, inflating without a parent otherwise.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)thisContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(m_iResId, null);
        
        }
        // Positions past the end of mAppList return the view untouched, keeping its previous text
        // and background.
        if (position<mAppList.size()) {
	        HashMap<String, Object> app = mAppList.get(position);
	        String sWord=(String)app.get("WordItem");
	        TextView textView=(TextView)convertView.findViewById(R.id.WordItem);
	        textView.setText(sWord);
	        textView=(TextView)convertView.findViewById(R.id.TransItem);
	        String sTrans=(String)app.get("TransItem");
	        textView.setText(sTrans);
			// Set drawable for background
	        if (position==m_iSelectedIndex)
	        	convertView.setBackground(m_selectedBackgroundDrawable);
	        else
	        	convertView.setBackground(m_normalBackgroundDrawable);
        }
            
        return convertView;
    }
}
