/*
 * Keeps the list of downloadable audio entries, each a title, URL and size triple, built from a
 * JSON document that is cached in app-private preferences and refreshed from the audio server.
 * CheckForUpdates first loads any cached JSON on the calling thread, then starts
 * m_taskCheckForUpdates on a new thread, which resolves the server URL through AudioServerManager,
 * fetches fresh JSON and hands it to prepareAudioListFromJson. The listener must be set before
 * CheckForUpdates because the parser calls it without a null check, and calls from the background
 * fetch arrive on that worker thread.
 */
package bys.apps.components.audiodownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import bys.widgets.srihanuman.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioListManager {
	
	
	final static String strTag="AudioListManager";
	
	JSONObject mFoldersInfo=null;
	List<String[]> mlstAudioInfo=null;
	AudioListUpdateListeners mInfcAudioListUpdateListeners=null;
	Context mContext=null;
	Runnable m_taskCheckForUpdates=null;
	
	private String mstrFolderName="";

	private JSONArray mjoAudioList=null;
	private String mstrAudioServerUrl=null;
	private String mstrSongName=null;
	private AudioServerManager mAudioServerManager;
	/**
	 * Date of the last parsed list, starting empty; it is sent with each fetch, so after a cache
	 * load the server request carries the cached list's date.
	 */
	private String mstrCurrentAudioListDate="";
	Handler handler=new Handler();
	private SharedPreferences settings;
	SharedPreferences.Editor mEditor;
	
	/**
	 * nextInt(L, U) returns a value from L to U inclusive: for 2 and 5, nextInt(4) yields 0 to 3,
	 * and adding 2 gives 2 to 5.
	 */
	private class RandomGenerator extends Random
	{
	     private static final long serialVersionUID = 1L;

	     public int nextInt (final int L_limit, final int U_limit)
	    {
	        return nextInt(U_limit-L_limit+1)+L_limit;
	    }
	}
	
	public AudioListManager(Context context)
	{
		mContext=context;
		mAudioServerManager=new AudioServerManager(mContext);
		settings = mContext.getSharedPreferences(mContext.getString( R.string.AppIdentifier), Context.MODE_PRIVATE);
		mEditor = settings.edit();

		m_taskCheckForUpdates=new Runnable() {
			
			@Override
			public void run() {
		
				
				String strFolder=mContext.getPackageName();
				
				mstrAudioServerUrl=mAudioServerManager.getAudioServerUrl();
				// When no router yields a URL the task ends quietly and no listener method is
				// called.
				if (mstrAudioServerUrl!=null)
				{
					String strJsonAudioInfo=HttpUtils.getContents(mstrAudioServerUrl+"/?service=GET_AUDIO_JSON&folder="+strFolder+"&date="+mstrCurrentAudioListDate);
					
					prepareAudioListFromJson(strJsonAudioInfo);
				}
			}
		};
	}
	
	/**
	 * getAudioInfoList
	 * @return list of audio entries (title, url, size)
	 */
	public List<String[]> getAudioInfoList()
	{
		return mlstAudioInfo;
	}

	/**
	 * set infc callback
	 * @param infcAudioListUpdateListeners
	 */

	public void setInfcAudioListUpdateListeners(AudioListUpdateListeners infcAudioListUpdateListeners) 
	{
		mInfcAudioListUpdateListeners = infcAudioListUpdateListeners;
	}
	
	
	private void prepareAudioListFromJson(String strJsonAudioInfo)
	{
		String strJsonAudioList;
		try {
			
			JSONObject joJsonAudioInfo=new JSONObject(strJsonAudioInfo);
			strJsonAudioList=joJsonAudioInfo.getString("audio");
			mstrCurrentAudioListDate=joJsonAudioInfo.getString("date");
		 	 mjoAudioList =new JSONArray(strJsonAudioList);
		 	 
		 	  	 
			// The raw response is cached before the list is checked, so a document with an empty
			// audio array is still stored and parsed again on the next CheckForUpdates.
			mEditor.putString("audio_json", strJsonAudioInfo);  
			mEditor.commit();
		 	
		 	 if ((mjoAudioList!=null) && (mjoAudioList.length()>0))
		 	 {
		 		
		 		 mlstAudioInfo=new ArrayList<String[]>();
		 		  JSONObject joAudioInfo;
		 		  for (int i = 0; i < mjoAudioList.length(); i++) {
		 	            // The per-entry catch drops only entries missing title, url or size, and
		 	            // the rest of the list is still built.
		 	            try {
		 	            	 joAudioInfo = mjoAudioList.getJSONObject(i);
		 	                 String[] strAudioInfo={joAudioInfo.getString("title"),joAudioInfo.getString("url"),joAudioInfo.getString("size")};
		 	                 mlstAudioInfo.add(strAudioInfo);
		 	           
		 	              
		 	            } catch (JSONException e) {
		 	                e.printStackTrace();
		 	            }		
		 	      
		 	};
		 	mInfcAudioListUpdateListeners.onUpdateAvailable();
		 	 }
		 	 else
		 	 {
		 		 // Clearing server_info makes AudioServerManager query the routers again on its
		 		 // next lookup; mlstAudioInfo keeps its previous list.
		 		 SharedPreferences.Editor editor = settings.edit();
					editor.putString("server_info", "");  
					editor.commit();
					mInfcAudioListUpdateListeners.onSearchFailed();

		 	 }
		       
		} catch (JSONException e) {
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("server_info", "");  
			editor.commit();
			mInfcAudioListUpdateListeners.onSearchFailed();
		
			e.printStackTrace();
		}
	}
	
	public void CheckForUpdates()
	{
		
		  String strAudioJson=settings.getString("audio_json", "");
		 
		  if (strAudioJson.length()>0)
		  {
			  try
			  {
				  // A cached document is parsed synchronously so callers get a list before the
				  // network refresh finishes.
				  prepareAudioListFromJson(strAudioJson);
				  mInfcAudioListUpdateListeners.onUpdateAvailable();
				  //Even though audio data is retrieved from cache check for updates from server
				  new Thread(m_taskCheckForUpdates).start();

			  }
			  catch (Exception e)
			  {
				  // Reached only for exceptions other than JSONException, such as one thrown by
				  // the listener; the reset is staged on mEditor and written by its next commit.
				  mEditor.putString("audio_json", "");
				  e.printStackTrace();
			  }
		  }
		  else
		  {
			  new Thread(m_taskCheckForUpdates).start();
		  }
		  
		

	}
	
	/**
	 * The thread sends this call's own values, URL-encoded, to the audio server, which it looks up
	 * when the update thread has not set it yet. An empty song name sends nothing.
	 */
	public void LogDownload(final String strSongName,final String strFolderName)
	{
		// The worker below uses the final parameters, not these fields.
		mstrSongName=strSongName;
		mstrFolderName=strFolderName;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (strSongName.length()>0)
				{
					if (mstrAudioServerUrl==null)
						mstrAudioServerUrl=mAudioServerManager.getAudioServerUrl();
					try {
						HttpUtils.getContents(mstrAudioServerUrl+"/?service=LOG_DOWNLOADS&file="+URLEncoder.encode(strSongName, "UTF-8")+"&folder="+URLEncoder.encode(strFolderName, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			
			}
		}).start();
	}
}
