/*
 * Resolves and caches two server URLs, the audio server under server_info and the lyric server
 * under lyric_server_url, in app-private preferences. Each getter returns its cached value when
 * non-empty; otherwise it queries the routers listed in R.array.ServerRouters in order, passing
 * the app version and package name, and stores url1 and url2 from the first router whose reply
 * parses. Clearing server_info elsewhere forces the next getAudioServerUrl call to resolve again.
 */
package bys.apps.components.audiodownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import bys.widgets.srihanuman.R;

import org.json.JSONObject;

public class AudioServerManager {
	
	private SharedPreferences settings;
	private Context mContext=null;
	
	public AudioServerManager(Context context)
	{
		mContext=context;
		settings = mContext.getSharedPreferences(mContext.getString( R.string.AppIdentifier), Context.MODE_PRIVATE);
	}
	
	public void updateAudioServerUrl(String strUrl)
	{
		SharedPreferences.Editor editor = settings.edit();
 	    editor.putString("server_info", strUrl);
	    editor.commit();

	}
	
	public void updateLyricServerUrl(String strUrl)
	{
		SharedPreferences.Editor editor = settings.edit();
 	    editor.putString("lyric_server_url", strUrl);
	    editor.commit();

	}
	
	public String getAudioServerUrl()
	{
		  String tempServerURl=settings.getString("server_info", "");
		  // An unset key reads as empty and triggers resolution.
		  if (tempServerURl.length()<=0)
		  {
			  	   String strJsonServerInfo="";
				   JSONObject jsonServerInfo=null;
				   String strServerUrl=null;
				   String[] arrRouters=mContext.getResources().getStringArray(R.array.ServerRouters);
				   int iRouterIndex=0;
				   PackageInfo pInfo;
				   // Stays the literal text null when the package lookup fails, and is sent that
				   // way.
				   String version = "null";
					String packageName=mContext.getPackageName();
					
					
					try {
						pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
						version = pInfo.versionName;
					} catch (PackageManager.NameNotFoundException e1) {
					
						e1.printStackTrace();
					}

				   // Try each router until one returns valid server info
				   do
				   {
					   strJsonServerInfo=HttpUtils.getContents(arrRouters[iRouterIndex]+"?version="+version+"&package="+packageName);
				
					   try {
						   jsonServerInfo=new JSONObject(strJsonServerInfo);
						   strServerUrl=jsonServerInfo.getString("url1");
						  
						   // url1 is stored before url2 is read, so a reply with url1 but no url2
						   // saves url1, moves on to the next router, and leaves strServerUrl
						   // holding that url1 if the later routers fail.
						   updateAudioServerUrl(strServerUrl);
						   updateLyricServerUrl(jsonServerInfo.getString("url2"));
						   break;
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					  iRouterIndex++;
				   }
				   while(iRouterIndex<arrRouters.length);  
				   // Null when no router's reply held url1.
				   tempServerURl=strServerUrl;
		    
		  }
		  return tempServerURl;
		
	}
	
	public String getLyricServerUrl()
	{
		  String tempServerURl=settings.getString("lyric_server_url", "");
		  if (tempServerURl.length()<=0)
		  {
			 	String strJsonServerInfo="";
			   JSONObject jsonServerInfo=null;
			   String strServerUrl=null;
			   String strLyricServerUrl=null;
			   String[] arrRouters=mContext.getResources().getStringArray(R.array.ServerRouters);
			   int iRouterIndex=0;
			    PackageInfo pInfo;
			   String version = "null";
				String packageName=mContext.getPackageName();
				
					
					try {
						pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
						version = pInfo.versionName;
					} catch (PackageManager.NameNotFoundException e1) {
						
						e1.printStackTrace();
					}
					
			   // Try each router until one returns valid server info
			   do
			   {
				   strJsonServerInfo=HttpUtils.getContents(arrRouters[iRouterIndex]+"?version="+version+"&package="+packageName);
			
				   try {
					   jsonServerInfo=new JSONObject(strJsonServerInfo);
					   strServerUrl=jsonServerInfo.getString("url1");
					  
					   updateAudioServerUrl(strServerUrl);
					   strLyricServerUrl=jsonServerInfo.getString("url2");
					   updateLyricServerUrl(strLyricServerUrl);
					   break;
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				  iRouterIndex++;
			   }
			   while(iRouterIndex<arrRouters.length);  
			   // Null unless some router's reply held both url1 and url2, although the audio URL
			   // may still have been saved.
			   tempServerURl=strLyricServerUrl;
		 
		 
		  }
		  return tempServerURl;
		
	}
	
	

	
	
}
