/*
 * Shows one system app, named by the intent extras, with its icon and label, and lets the user
 * remove it by renaming its APK through a root shell. onCreate resolves the APK path into
 * m_appFile and enables the remove button only when RootUtils.isRooted reports root; onClick then
 * depends on that path. After a successful rename, the app name, the day and the backup path are
 * saved to a private preferences file so the removal can be undone later. The help button opens a
 * two-item dialog, and cancel just finishes the activity.
 */
package com.norletor.asmartuninstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppSysRmvView extends Activity implements View.OnClickListener {
	
	/**
	 * Package and label come unchanged from the intent extras; m_appFile is set in onCreate to the
	 * APK path, or to "not found" when the package lookup fails.
	 */
	private String m_pkgName;
	private String m_appName;
	private String m_appFile;
	/**
	 * Declared public static, so other classes can open the same recovery preferences file by this
	 * name.
	 */
	public static final String PREF_RECOVERY_FILE = "asmartuninstaller_recovery";
	        
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
    	try
    	{
	    	/*Hide the title bar*/
	        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

	        // setContentView has to come after requestFeature, because Android rejects window
	        // features once content has been added.
	        setContentView(R.layout.appsysrmvview);
    	    
	        
    	    m_pkgName = getIntent().getStringExtra("com.norletor.asmartuninstaller.pkgName");
	        m_appName = getIntent().getStringExtra("com.norletor.asmartuninstaller.appName");
	        
        	Drawable appIcon = null;
        	
        	PackageManager pm = getPackageManager();
        	try
			{
				// If the package is unknown, getApplicationIcon throws, so the icon stays null,
				// the image view is cleared and m_appFile becomes "not found".
				appIcon = pm.getApplicationIcon(m_pkgName);
				ApplicationInfo appInfo = pm.getApplicationInfo(m_pkgName, 0);
				m_appFile=appInfo.sourceDir;
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
				m_appFile = "not found";
			}
        	
        	
        	ImageView appIconView = (ImageView) findViewById(R.id.sysRmvAppIcon);
    		appIconView.setImageDrawable(appIcon);
    		
    		
    		TextView appNameView = (TextView) findViewById(R.id.SysappTitleTxt);
    		appNameView.setText(m_appName);
    		
    		Button uninstallBtn = (Button) findViewById(R.id.unInstallSysApp);
    		uninstallBtn.setOnClickListener(this);
    		
    		Button unInstallSysAppHelpBtn = (Button) findViewById(R.id.unInstallSysAppHelp);
    		unInstallSysAppHelpBtn.setOnClickListener(this);
    		
    		Button unInstallSysAppCancelBtn = (Button) findViewById(R.id.unInstallSysAppCancel);
    		unInstallSysAppCancelBtn.setOnClickListener(this);
    		
    		/*Indicate if a phone is rooted*/
    		TextView rootTxtView = (TextView) findViewById(R.id.sysRmvTxt);
    		// The root check alone decides whether the remove button can be pressed and which
    		// message and colour are shown.
    		if (RootUtils.isRooted() == true)
    		{
    			uninstallBtn.setEnabled(true);
    			String rootTxt = getResources().getString(R.string.rootGrantTxt);
    			rootTxtView.setText(rootTxt);
    			rootTxtView.setTextColor(getResources().getColor(R.color.purple));
    		}
    		else
    		{
    			uninstallBtn.setEnabled(false);
    			String rootTxt = getResources().getString(R.string.rootNoGrantTxt);
    			rootTxtView.setText(rootTxt);
    			rootTxtView.setTextColor(getResources().getColor(R.color.red));
    		}
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
    
    
    @Override
	public void onClick(View view) 
    {
    	// Buttons are matched by comparing the clicked view with the same view fetched by id.
    	if (view == findViewById(R.id.unInstallSysApp))
    	{
    		String newFile= "";
    		String command = "";
    		
    		try
    		{
    			// The backup name swaps the last extension for .bak, so "/system/app/Foo.apk"
    			// becomes "/system/app/Foo.bak", and a path with no dot such as "/system/app/Foo"
    			// becomes "/system/app/Foo.bak".
    			int lastDot = m_appFile.lastIndexOf('.');
    			if (lastDot != -1)
    			{
    				newFile = m_appFile.substring(0, lastDot) + ".bak";
    				command = "mv " + shellQuote(m_appFile) + " " + shellQuote(newFile);
    			}
    			else
    			{
    				newFile = m_appFile + ".bak";
    				command = "mv " + shellQuote(m_appFile) + " " + shellQuote(newFile);
    			}
    		}
    		catch(Exception e)
    		{
    			/*If anything goes wrong just append .bak to the original application*/
    			/*It will help in recovery*/
    			newFile = m_appFile + ".bak";
    			command = "mv " + shellQuote(m_appFile) + " " + shellQuote(newFile);
    		}
    		// Only a true result from RootUtils.execute leads to the success toast and the
    		// recovery record; on false, nothing is stored.
    		boolean result = RootUtils.execute(command);
    		
    		if (result)
    		{
    			DisplayToast(getResources().getString(R.string.SuccessRemoval));
    			
    			/*Prepare for the recovery*/
    			DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
    			Calendar calendar = Calendar.getInstance();
    	        calendar.setTimeInMillis(System.currentTimeMillis());
    	    	String appRmvDate = formatter.format(calendar.getTime());
    	    	
    	    	SharedPreferences recoveryData = getSharedPreferences(PREF_RECOVERY_FILE, MODE_PRIVATE);
		        SharedPreferences.Editor recoveryEditor = recoveryData.edit();
		        // The key is "<label>, <month/day/year>". Removing two apps with the same label on
		        // the same day stores both under one key, and putString keeps only the later
		        // backup path.
		        String mapName = m_appName + ", " + appRmvDate;
		        recoveryEditor.putString(mapName, newFile);
		        // commit writes the record synchronously, so it is on disk before finish() ends
		        // the activity.
		        recoveryEditor.commit();
			}
    		else
    			DisplayToast(getResources().getString(R.string.FailRemoval));
    		
    		/*Done with the removal. Now finish, no further processing required*/
    		finish();
    	}
    	else if (view == findViewById(R.id.unInstallSysAppHelp))
    	{
    		// The dialog list has two entries: position 0 starts AppAddonView, and any other
    		// position builds a support email.
    		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle(getResources().getString(R.string.unInstallSysHelp));
			builder.setIcon(getResources().getDrawable(R.drawable.icon));
			List<String> helpList = new ArrayList<String>();
			helpList.add(getResources().getString(R.string.rootPhone));
			helpList.add(getResources().getString(R.string.emailDeveloper));
			ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, helpList);
			
			builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int pos)
				{
					/*Display addon application view for adviced apps.*/
					if (pos == 0)
					{
						Intent result = new Intent();
		    			result.setClass(AppSysRmvView.this.getApplication(),AppAddonView.class);
		    			startActivity(result);
					}
					else
					{
						try
			    		{
							/*Send Email*/
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

							/* Fill it with Data */
							String[] emailTo = {"support@mail.example"};
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailTo);
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.helpTitle));
							emailIntent.setType("plain/text");
							String msgbody = getResources().getString(R.string.helpBody);
							
							/*Append with Phone Model*/
							msgbody += "\nPhone: " +Build.MODEL;
							
							/*Append with Phone OS*/
							String OSVersionNum = Build.VERSION.SDK; 
							// Build.VERSION.SDK is the API level as a string, appended so the
							// email shows which platform the phone runs.
							msgbody += "\nPhone OS: " +OSVersionNum;
								
							emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgbody);
							startActivity(emailIntent);
			    		}
			    		catch(Exception e)
			    		{
			    			/*Error in sending Email*/
			    			DisplayToast("Exception. Contact the developer.");
			    		}
					}
				}
				});
				builder.show();
    	}
    	else if (view == findViewById(R.id.unInstallSysAppCancel))
    	{
    		/*cancle the unistall and finish*/
    		finish();
    	}
    		
	}
    /**
     * Wraps the argument in single quotes for the shell and turns each embedded quote into '\''
     * (close, escaped quote, reopen), so it's becomes 'it'\''s'. A null argument becomes the text
     * null.
     */
    private static String shellQuote(String arg)
    {
    	return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }
    
    private void DisplayToast(String msg)
    {
    	int duration = Toast.LENGTH_LONG;
    	// The toast uses the base context and the long duration.
    	Toast toast = Toast.makeText(getBaseContext(), msg, duration);
        toast.show();
    }
    
}
