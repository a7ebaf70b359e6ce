/*
 * Shows a user data screen with an explanation, a back button, an export button and a link to a
 * plus pack explanation. The host activity is stored in onAttach and is used by onCreateView, by
 * the sizing code and by every alert built later, so the fragment must be attached before its view
 * is created. onCreateView looks up the views with findViews before it sets text or wires
 * listeners with setViewListeners. Export runs only when the add-value version is at least 1. It
 * zips the user database folder into one archive and hands it to a send chooser; otherwise the
 * user is offered the purchase through the host activity.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.ZipManager;

import java.io.File;

public class UserDataManageDialog extends DialogFragment implements View.OnClickListener
{
    private int m_iCurSelectedRow = -1;
    private int m_iTableViewWidth;
    /**
     * Spinner shown while doClickExport runs, and dismissed at its end whether or not the export
     * succeeds.
     */
    private ProgressDialog processingDialog                   = null;
    /**
     * Host activity set in onAttach; it is null until then.
     */
    Activity saveActivity                                     = null;

    private Button btnBack;
    private Button btnExport;
    private TextView labelTitle;
    private TextView labelExplainPlusPack;
    private TextView labelAboutPlusPack;
    
    public UserDataManageDialog() {
       // Empty constructor required for DialogFragment
    }
    
    public static UserDataManageDialog newInstance() {
        return new UserDataManageDialog();
    }

    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.user_data_manage_dialog, container, false);
        // The title feature must be requested before the dialog content is shown. Removing it
        // leaves the layout's own navigation bar as the header.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (!TranswhizUtilities.isPad) {
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    	getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		        getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
		    }
        }

        Point screenSize;
        screenSize = OtekLib.getScreenSizeInDp(saveActivity);

        OtekLib lib = new OtekLib(getActivity());

    	Point mainViewSize       = new Point();  
		mainViewSize.x           = screenSize.x;
    	// Height in dp left for the panel once the tab bar and the status bar are subtracted from
    	// the screen height.
    	mainViewSize.y           = screenSize.y - TranswhizUtilities.m_iTabHeightInDp - TranswhizUtilities.m_iStatusBarInDp;

    	LinearLayout background = (LinearLayout) view.findViewById(R.id.layoutBackground);

        findViews(view);

        if (!TranswhizUtilities.isPad)
        {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) background.getLayoutParams();
            // On phones the panel is at most 390 dp wide. mainViewSize.x follows the cap so the
            // background image is scaled to the capped width.
            if(screenSize.x > 390) {
            	lp.width = OtekLib.convDpToPx(saveActivity, 390f);
            	mainViewSize.x = 390;
            }
            background.setLayoutParams(lp);
        }

        Drawable backImage;

        // Tablets use the background drawable as it is; phones get a copy tailored to the computed
        // view size.
        if (TranswhizUtilities.isPad) {
            backImage = saveActivity.getResources().getDrawable(R.drawable.setting_bkground);
    	}
    	else {
	    	int resourceImageId = R.drawable.setting_bkground;
	    	Point sizeImage = lib.getImageSize(saveActivity, resourceImageId);
	    	float heightFactor = (float) sizeImage.y / mainViewSize.y;
	    	float widthFactor  = (float) sizeImage.x / mainViewSize.x;
	    	// factor is the smaller of the two image-to-view ratios. For example, an 800 x 1000
	    	// image for a 400 x 600 view gives a height ratio of 1.67 and a width ratio of 2.0, so
	    	// 1.67 is used.
	    	float factor = (heightFactor > widthFactor) ? widthFactor : heightFactor;
	    	backImage = lib.getTailoredDrawable(saveActivity, resourceImageId, mainViewSize.x, mainViewSize.y, factor);
    	}

        background.setBackground(backImage);
        if (TranswhizUtilities.isPad) {
            RelativeLayout myNavigationLayout = (RelativeLayout) view.findViewById(R.id.layoutNavigationBar);
	        myNavigationLayout.setBackground(getResources().getDrawable(R.drawable.navibar_bkground_ipad_ios7));
        	labelTitle.setTextAppearance(saveActivity, R.style.NavigationBarTitleTextTablet);
        }

        m_iTableViewWidth	 = 390;


		// The second paragraph is always the no-plus-pack text, whatever add-value version is
		// installed.
		String Explanation  	 = getString(R.string.UserDataExplain_1Key) + "\n\n" + getString(R.string.UserDataExplain_2_NoPlusPackKey);
		labelExplainPlusPack.setText(Explanation);
		setViewListeners();

		// Once the installed add-value version reaches the release version, the link to the plus
		// pack explanation is hidden.
		if (TranswhizUtilities.m_iAddValueVersion >= TranswhizUtilities.m_iAddValueReleaseVersion) {
			labelAboutPlusPack.setVisibility(View.GONE);
		}

        
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // Phones replace the default dialog theme with the platform Theme_Black. Tablets keep the
        // default dialog look and get their size from setDialogSize.
        if (!TranswhizUtilities.isPad) {
            int style = DialogFragment.STYLE_NORMAL, theme = 0;
            theme = android.R.style.Theme_Black;
            setStyle(style, theme);
        }
    }

    /**
     * Required by View.OnClickListener but does nothing; each control uses its own listener field,
     * wired in setViewListeners.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
	
        this.saveActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

	/**
	 * Sizes the dialog on tablets only: 500 dp wide and the screen height minus 40 dp tall, capped
	 * at 640 dp and centred. For example, a 1000 dp tall screen gives 960, cut to 640, while a 600
	 * dp screen gives 560.
	 */
	private void setDialogSize() {
		if(TranswhizUtilities.isPad) {
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = ((WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			display.getMetrics(metrics);
			display.getSize(new Point());

			Window window = getDialog().getWindow();
			if (window != null) {
				int dialogWidth = 500;
				int dialogHeight = (OtekLib.getScreenSizeInDp(saveActivity)).y - 40;
				if (dialogHeight > 640) dialogHeight = 640;
				window.setLayout(OtekLib.convDpToPx(saveActivity, dialogWidth), OtekLib.convDpToPx(saveActivity, dialogHeight));
				window.setGravity(Gravity.CENTER);
			}
		}
	}

    @Override
    public void onResume() {
        super.onResume(); 
		// Sizing runs on resume and on every configuration change, so a rotation recomputes the
		// height from the new screen size.
		setDialogSize();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); 
		setDialogSize();
    }

    @Override
    public void onStop() { 
		super.onStop();
    }

    /**
     * Must run before setViewListeners and before any label is used, or those fields are still
     * null.
     */
    private void findViews(View view)
    {
        btnBack       	= (Button) 		 view.findViewById(R.id.btnBack);
        btnExport       = (Button) 		 view.findViewById(R.id.btnExport);
        labelTitle      = (TextView) 	 view.findViewById(R.id.labelTitle);
        labelExplainPlusPack = (TextView)view.findViewById(R.id.labelExplainPlusPack);
        labelAboutPlusPack = (TextView)  view.findViewById(R.id.labelAboutPlusPack);
    }

    private void setViewListeners()
    {
        btnBack.setOnClickListener(clickBack);
        btnExport.setOnClickListener(clickExport);   
        labelAboutPlusPack.setOnClickListener(clickAboutPlusPack);
    }


    private View.OnClickListener clickBack = new View.OnClickListener() {
        public void onClick(View v) {
    		getDialog().dismiss();
        }
    };

    /**
     * Opens KnowPlusPackDialog on top of this dialog with an empty argument bundle, under the tag
     * "dialog".
     */
    private View.OnClickListener clickAboutPlusPack = new View.OnClickListener() {
        public void onClick(View v) {
            FragmentManager fm = getFragmentManager();
        	FragmentTransaction ft = fm.beginTransaction();
            KnowPlusPackDialog KnowPlusPack_dialog = KnowPlusPackDialog.newInstance();
            final Bundle bundle = new Bundle();
            KnowPlusPack_dialog.setArguments(bundle);
            KnowPlusPack_dialog.show(ft, "dialog");
        }
    };


    private View.OnClickListener clickExport = new View.OnClickListener() {
        public void onClick(View v) {
            // An add-value version below 1 leads to the purchase offer instead of the export.
            if(TranswhizUtilities.m_iAddValueVersion < 1){
                showBuyAddValueMessage();
                return;
            }

            String textConfirmExport = getString(R.string.SureToExportUserDataKey);
            AlertDialog.Builder alert = new  AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
            alert.setMessage(textConfirmExport);
            // Only the OK button starts the export; Cancel just closes the alert.
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    doClickExport();
                }
            });
            alert.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        }
    };

    private void doClickExport()
    {
        processingDialog = new ProgressDialog(saveActivity);
        processingDialog.setCancelable(true);
        processingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        processingDialog.show();
        String myPath;
        myPath = FileLib.getExternalDataFileDir(saveActivity);
        // The archive is written to the external data directory as "userdata." followed by the
        // configured extension.
        myPath += "/userdata." + TranswhizUtilities.m_sUserDataFileExt;
        File zipFile = new File(myPath);
        // Any earlier archive at the same path is removed before zipping starts.
        if (zipFile.exists()){
            zipFile.delete();
        }
        // Only the entries listed directly in the user database folder are handed to the zipper.
        File[] srcFiles = new File(TranswhizUtilities.m_sUserDBPath).listFiles();
        ZipManager compressor = new ZipManager();
        try {
            compressor.zip(srcFiles, myPath);

            String subject = getString(R.string.ExportUserDataSubjectKey);
            String mailMessage = getString(R.string.ExportMailMessageKey);
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            // The recipient list holds a single empty address, so the user fills in the recipient
            // in the chosen app.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "" });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailMessage);

            zipFile = new File(myPath);

            // Pass file URI to support file sharing from internal storage for API >= 24
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(saveActivity, TranswhizUtilities.m_sFileProviderAuthorities, zipFile);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(zipFile);
            }
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);

            startActivity(Intent.createChooser(emailIntent, getString(R.string.ExportUserDataSubjectKey)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        processingDialog.dismiss();
    }

    private void showBuyAddValueMessage(){
        String Message = getString(R.string.IfPurchaseAddValueForThisFunctionKey);
        android.app.AlertDialog.Builder alertDlg = new android.app.AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
        alertDlg.setMessage(Message);
        alertDlg.setPositiveButton(getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The host activity must implement DataPassListener, or this cast throws
                // ClassCastException. The call passes the BUY_ADD_VALUE key with the value "1",
                // tagged with "SettingFragment".
                DataPassListener activity = (DataPassListener) saveActivity;
                activity.passData("SettingFragment", "", "BUY_ADD_VALUE", "1", null);
            }
        });
        alertDlg.setNegativeButton(getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDlg.show();
    }

}
