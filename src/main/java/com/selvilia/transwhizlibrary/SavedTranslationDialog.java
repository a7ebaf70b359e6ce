/*
 * Shows the saved sentence pairs for the current translation language in a WebView and lets the
 * user delete one pair or all of them. loadSavedTranslationContent reads TransResult<lang>.xml
 * from the app files directory into transresult and renders each pair through an HTML template.
 * shouldOverrideUrlLoading catches link clicks from that page, rewrites the file without the
 * chosen item and reloads. The scroll offset is kept per language in the TranswhizPrefsFile
 * preferences: onStop saves it, onCreateView reads it back, and after each page load a delayed
 * runnable scrolls to it, or to the bottom when it is -1. onAttach must have set saveActivity
 * before onCreateView, because every later step uses it as the context.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class SavedTranslationDialog extends DialogFragment implements 
	View.OnClickListener {
	private TextView labelTitle;
	private Button btnBack;
	private Button btnClear;
	private Button btnAdd;
	private Button btnDelete;
    private int m_iCurSelectedRow=-1;
    private Integer m_ScreenWidth, m_ScreenHeight;
    int m_iWebContentHeight;
    /**
     * Scroll offset in dp (WebView scrollY divided by density) to restore after a load; -1 means
     * scroll to the end of the content instead.
     */
    int m_iLastScrollPosition=0;
    ResultReceiver resultReceiver;
    private Boolean bDeleteMode=false;
    private String m_sSaveBookmarkName="";
    WebView webView;
    Activity saveActivity=null;
    /**
     * Items parsed at the last load. The delete handler writes back every item here except the
     * chosen position, so it has to match the page being shown.
     */
    private TranslationResults transresult;
    private ArrayList<BookmarkData> arrayBookmark=new ArrayList<BookmarkData>();

	public static SavedTranslationDialog newInstance() {
		return new SavedTranslationDialog();
    }
	
	/**
	 * Inflates the layout and colours the status bar on phones running Lollipop or later. It then
	 * wires the buttons and WebView and reads this language's stored offset, defaulting to -1,
	 * before the first load so the delayed scroll can use it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.seetranslation, container, false);
	    // The no-title feature has to be requested before the dialog window receives its content.
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		    if (!TranswhizUtilities.isPad)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
                }
            }

		findViews(view);
		setViewListeners();
		m_iLastScrollPosition = saveActivity.getSharedPreferences("TranswhizPrefsFile",
				Context.MODE_PRIVATE).getInt(String.format("SavedTranslationScrollPositionLang%d", MyEngine.m_iTransLang), -1);
		loadSavedTranslationContent();
		return view;
    }
	
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// Phones get a full-screen black theme; tablets keep the dialog style and receive a fixed
		// size in setDialogSize.
		if (!TranswhizUtilities.isPad)
			setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);

    }

	public void onClick(View v) {
        v.getId();
	}

	
	@Override
	public void onStop() {
		// The offset is stored in dp, not pixels; e.g. scrollY 900 px at density 3.0 is stored as
		// 300. If there is no WebView, no offset is written.
		float scale = saveActivity.getResources().getDisplayMetrics().density;
		SharedPreferences sharedPreferences = saveActivity.getSharedPreferences("TranswhizPrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		int iPos;
		if (webView!=null) {
			iPos = (int) (webView.getScrollY() / scale);
			editor.putInt(String.format("SavedTranslationScrollPositionLang%d", MyEngine.m_iTransLang), iPos);
		}
		editor.commit();
		super.onStop();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// saveActivity is only set when the host context is an Activity; every later use assumes
		// it was.
		if (context instanceof Activity) {
			saveActivity=(Activity) context;
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	/**
	 * Tablets only: the width is fixed at 660 dp, and the height is the screen height in dp minus
	 * 40, capped at 740. E.g. a 1280 dp tall screen gives 740, and a 600 dp tall one gives 560.
	 */
	private void setDialogSize()
	{
		if (TranswhizUtilities.isPad)
		{
			DisplayMetrics dm = new DisplayMetrics();
			Display getOrient = ((WindowManager)saveActivity.getSystemService(saveActivity.WINDOW_SERVICE)).getDefaultDisplay();
			getOrient.getMetrics(dm);
			getOrient.getSize(new Point());

			Window window = getDialog().getWindow();
			if (window != null) {
				Point ptScreen = OtekLib.getScreenSizeInDp(saveActivity);
				int iHeight=ptScreen.y-40;

				int iMaxHeight=740;
				if (iHeight > iMaxHeight)
					iHeight = iMaxHeight;

				int iWidth = 660;

				window.setLayout(OtekLib.convDpToPx(saveActivity,iWidth), OtekLib.convDpToPx(saveActivity,iHeight));
				window.setGravity(Gravity.CENTER);
			}
		}

	}

	/**
	 * The window exists by onResume, so sizing happens here; onConfigurationChanged repeats it so
	 * a rotation recomputes the height.
	 */
	public void onResume() {
		super.onResume();
		setDialogSize();
    }


	public void onConfigurationChanged (Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		setDialogSize();

	}
	
	private void findViews( View view ) {
		btnBack = (Button)view. findViewById(R.id.btnBack);	

		btnClear = (Button)view. findViewById(R.id.btnClear);	

		// JavaScript must stay enabled, because delayedScrollView scrolls through javascript:
		// URLs; mWebClient routes the page's link clicks back into this dialog.
		webView = (WebView)view.findViewById(R.id.LessonDetail);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(mWebClient);
		  webView.setWebChromeClient(new WebChromeClient() {
		        @Override
		        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		            return super.onJsAlert(view, url, message, result);
		        }
		    });
		
	}
	
	

	private void setViewListeners() {
		btnBack.setOnClickListener(clickBack);
		btnClear.setOnClickListener(clickClear);
	}
	

	/**
	 * After confirmation, replaces the file with an empty TRANSLATIONRESULT root and removes the
	 * stored offset. It sets the offset to -1 and reloads, so the empty-list template is shown.
	 */
	private View.OnClickListener clickClear = new View.OnClickListener() {
		public void onClick(View view) {
			final Context mContext = view.getContext();
	        AlertDialog dialog = new AlertDialog.Builder(view.getContext(), R.style.MyAlertDialogStyle).create();
	        dialog.setTitle("");
	        dialog.setMessage(view.getResources().getString(R.string.suretodeleteall));
	        
	        
	        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
	        		 view.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	String sDirPath=mContext.getFilesDir().getPath()+"/";
	            		String sPathTo=sDirPath+"TransResult"+MyEngine.m_iTransLang.toString()+".xml";
	            		File filePath=new File(sPathTo);
	            		try {
	            			if (filePath.exists()) {
	            				filePath.delete();
	            			}
	            			

	            			filePath.createNewFile();

	            			FileWriter writer = new FileWriter(filePath);

	            			BufferedWriter  out = new BufferedWriter(writer);
            				// Write out XML file. when empty
	            			out.append("<TRANSLATIONRESULT>\r\n");
            				out.append("</TRANSLATIONRESULT>\r\n");

	            			out.close();
	            			writer.close();

	            			SharedPreferences sharedPreferences = mContext.getSharedPreferences("TranswhizPrefsFile",
	            					Context.MODE_PRIVATE);
	            			SharedPreferences.Editor editor = sharedPreferences.edit();
	            			editor.remove(String.format("SavedTranslationScrollPositionLang%d", MyEngine.m_iTransLang));
	            			editor.commit();
	            			m_iLastScrollPosition = -1;
	            		}
	            		catch (IOException e) {
	            		    System.out.println("Error:"+e.getMessage());
	            		}
	            		// The reload runs even after a write error, showing whatever the file then
	            		// yields.
	            		loadSavedTranslationContent();
				}});
	     dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
	    		 view.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
			}});
	             
	        dialog.show();

		}
	};

	

	private View.OnClickListener clickBack = new View.OnClickListener() {
		public void onClick(View view) {
			getDialog().dismiss();
		}
	};


	
	 WebViewClient mWebClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The URL is split on ':' into an event and an id; e.g. "index:3" asks to delete item
			// 3 after confirmation. Every URL returns true, so the WebView never navigates away
			// from the generated page.
			String sParams[]= OtekLib.OtekStringSplit(url, ":");
			
	    	final Context mContext=view.getContext();
			String sEvent=sParams[0];
			String sID="-1";
			if (sParams.length>1) {
				sID=sParams[1];
			}
			if(sEvent.equals("index")) // delete the chosen saved item
	    	{
				final int iDeleteItemIndex=Integer.parseInt(sID);
		        AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle).create();
		        dialog.setTitle("");
		        dialog.setMessage(mContext.getResources().getString(R.string.suretodeletethis));
		        
			     // Setting OK Button
		        
		        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
		        		mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	// Rewrites the whole file from transresult, skipping position
		                	// iDeleteItemIndex. An index outside the list skips nothing and writes
		                	// every item back unchanged.
		                	String sDirPath=mContext.getFilesDir().getPath()+"/";
		            		String sPathTo=sDirPath+"TransResult"+MyEngine.m_iTransLang.toString()+".xml";
		            		File filePath=new File(sPathTo);
		            		try {
		            			if (filePath.exists()) {
		            				filePath.delete();
		            			}
		            			
		            			filePath.createNewFile();
		            			FileWriter writer = new FileWriter(filePath);
		            			BufferedWriter  out = new BufferedWriter(writer);
		            			out.append("<TRANSLATIONRESULT>\r\n");
		            			for (int i=0;i<transresult.arrayItem.size();i++) {
		            				if (i!=iDeleteItemIndex) {
			            				try {
			            					ResultItem item=transresult.arrayItem.get(i);
			            					
			            					out.append("<ITEM>\r\n");
			            					// The text is wrapped in CDATA, as TranslationResults.SaveToFile writes it.
			            					out.append("<SOURCE><![CDATA["+TranslationResults.escapeCdataEnd(item.sSourceSent)+"]]></SOURCE>\r\n");
			            					out.append("<TRANSLATION><![CDATA["+TranslationResults.escapeCdataEnd(item.sTranslationSent)+"]]></TRANSLATION>\r\n");
			            					out.append("</ITEM>\r\n");
			            				}
			            				catch (NumberFormatException e) {
			            					System.out.println("Could not parse "+e);
			            				}
		            				}
		            			}   // end of for loop
		            			out.append("</TRANSLATIONRESULT>\r\n");
		            			out.close();
		            			writer.close();
		            		}
		            		catch (IOException e) {
			            	    System.out.println("Error:"+e.getMessage());
		            		}

		                	// The page reloads where the user is, not where it opened.
		                	m_iLastScrollPosition = (int) (webView.getScrollY() / mContext.getResources().getDisplayMetrics().density);
		                	loadSavedTranslationContent();
		                }} );

		     dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
		    		 mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	
				}});
		             
	        dialog.show();
	    	}
			return true;
		}
		 
		@Override
		public void onPageFinished(WebView view, String url) {
			webViewDidFinishLoad();
		}
		
	};
	
		/**
		 * Parses the file with TransResultXMLHandler, or starts an empty TranslationResults when
		 * no file exists. A parse exception is swallowed, and the handler's result is used
		 * regardless.
		 */
		private void loadSavedTranslationContent() {
			String sTemplateText="";
			StringBuffer sbHtml=new StringBuffer("");
			String sDirPath;
			try {
				sDirPath=saveActivity.getFilesDir().getPath()+"/";
		
				String sPathTo=sDirPath+"TransResult"+MyEngine.m_iTransLang.toString()+".xml";
				File testFile = new File(sPathTo);
				if (testFile.exists()) {
					FileInputStream fileRead=new FileInputStream(sPathTo);
					
					TransResultXMLHandler handler=new TransResultXMLHandler();
					
					try {
						android.util.Xml.parse(fileRead, Xml.Encoding.UTF_8, handler);
					} catch (Exception e) {
						
					}
					fileRead.close();

					transresult=handler.getResult();
				}
				else {
					transresult=new TranslationResults();
				}
			} catch (IOException e) {
				  // An IOException while opening or closing the file ends in an Error rather than
				  // an empty list.
				  throw new Error("Unable to create database");
			}
	
			String sSourceHtml,sTransHtml;
			String sLastSourceSent="";
			String sLastTransSent="";
			StringBuffer returnMsg=new StringBuffer("");
			OtekLib otekLib=new OtekLib(saveActivity);
			int iFontSize=TranswhizUtilities.m_iFontSize;
			int iWidth,iHeight;
		
			Point dpSize=OtekLib.getScreenSizeInDp(saveActivity);
			// The page width passed to the header template is the screen width in dp less 16.
			iWidth= dpSize.x - 16; // get display width in dp
			iHeight=-1;
			
			String sBkground="worddetail_bkground2.png";
			// put the header of HTML
			returnMsg.append(otekLib.CreateHtmlHead(saveActivity, iWidth, iHeight, iFontSize,
					8,8,8,10, "templates/header-template.htm",
					"dictstylefontsize", sBkground, "dictstyle"));
			sSourceHtml="TWOBYTESOURCE";
			sTransHtml="TWOBYTETRANS";
			// English is one-byte: the source when translating into Chinese, the translation when translating from it
			int iLang=MyEngine.m_iTransLang;
			if (iLang==Constants.ENGLISH_TO_T_CHINESE_TRANS || iLang==Constants.ENGLISH_TO_S_CHINESE_TRANS)
				sSourceHtml="ONEBYTESOURCE";
			else if (iLang==Constants.T_CHINESE_TO_ENGLISH_TRANS || iLang==Constants.S_CHINESE_TO_ENGLISH_TRANS)
				sTransHtml="ONEBYTETRANS";
	
			Integer iCount=0;
			if (transresult.arrayItem.size()>0) {
				// The pair template is read once with its CSS placeholders filled in, then copied
				// per item with HTML-escaped texts. %index receives the list position, the same
				// position the delete handler skips when rewriting the file.
				sTemplateText=otekLib.getTextFromFileInResource("templates/sent-pair-template.htm", saveActivity)
						.replace("%source_css", sSourceHtml).replace("%trans_css", sTransHtml)
						.replace("%suffix","");
				for (iCount=0;iCount<transresult.arrayItem.size();iCount++) {
					ResultItem resultItem=transresult.arrayItem.get(iCount);
					returnMsg.append(sTemplateText.replace("%source_text", TextUtils.htmlEncode(resultItem.sSourceSent)).replace("%trans_text", TextUtils.htmlEncode(resultItem.sTranslationSent))
							.replace("%index",String.valueOf(iCount)));
				} // end for
				iCount--; // back to last array position
				sLastSourceSent=transresult.arrayItem.get(iCount).sSourceSent;
				sLastTransSent=transresult.arrayItem.get(iCount).sTranslationSent;
			}
			else {
				sTemplateText=otekLib.getTextFromFileInResource("templates/empty-saved-translation.htm", saveActivity);
				returnMsg.append(sTemplateText.replace("%message", getString(R.string.nobookmarkitem)));
			}
			sbHtml.append(returnMsg);
			sbHtml.append("</body></html>");
            try {
                // The asset base URL lets the page resolve relative resources, such as the
                // background image, from the app's assets.
                webView.loadDataWithBaseURL("file:///android_asset/",sbHtml.toString(), "text/html", "utf-8", null);
            } catch (Exception e) {
            }

		// Publishes the last saved pair; both strings stay empty when the list is empty.
		TranswhizUtilities.sLastSavedSourceSent=sLastSourceSent;
		TranswhizUtilities.sLastSavedTransSent=sLastTransSent;
	}
	
	
	private Runnable delayedScrollView= new Runnable() {

		@Override
		public void run() {
			// -1, set after Clear or when no offset is stored, scrolls to the content height,
			// which is the end of the list; any other value scrolls to the saved dp offset.
			if (m_iLastScrollPosition==-1) {
				m_iWebContentHeight= webView.getContentHeight();
				String sURL=String.format("javascript:window.scrollTo(0.0, %d.0);",m_iWebContentHeight);
				webView.loadUrl(sURL);
			}
			else {

				String sURL=String.format("javascript:window.scrollTo(0.0, %d.0);",m_iLastScrollPosition);
				webView.loadUrl(sURL);
			}
		}
		
	};
	
	protected void webViewDidFinishLoad(){
			// Each finished load posts one scroll on a Handler bound to the calling thread's
			// looper, 800 ms later.
			Handler handler=new Handler();
			final int DELAY=800;
			handler.postDelayed(delayedScrollView, DELAY);
	}
	
	  @Override
	  public void onPause() {
	    super.onPause();  
	  }
	  
}
