package bys.widgets.srihanuman;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import bys.apps.components.audiodownloader.AudioListManager;
import bys.apps.components.audiodownloader.AudioListUpdateListeners;
import bys.customviews.aartiview.AartiView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: the aarti view over the audio list, which AudioListManager fetches.
 */
public class MainActivity extends Activity implements AudioListUpdateListeners {

	AartiView mAartiView=null;
	ListView mlvAudio=null;
	AudioListManager mAudioListManager=null;
	List<String[]> mlstAudioShown=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		float density=getResources().getDisplayMetrics().density;
		mAartiView=findViewById(R.id.aartiView);
		mAartiView.setStandHeight(120);
		mAartiView.setLeftMargin((int) (10*density));
		// The circle's centre is 80 dp above the bottom, so a radius under that keeps it on screen.
		mAartiView.setAartiRadius((int) (70*density));
		mAartiView.Initialize(this);
		
		mlvAudio=findViewById(R.id.lvAudio);
		mlvAudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Uri uri=Uri.parse(mlstAudioShown.get(position)[1]);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				mAudioListManager.LogDownload(uri.getLastPathSegment(), getPackageName());
			}
		});
		
		mAudioListManager=new AudioListManager(this);
		mAudioListManager.setInfcAudioListUpdateListeners(this);
		mAudioListManager.CheckForUpdates();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mAartiView.SuspendArtiView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAartiView.ResumeArtiView();
	}
	
	@Override
	public void onUpdateAvailable() {
		final List<String[]> lstAudio=mAudioListManager.getAudioInfoList();
		if (lstAudio==null)
		{
			return;
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				List<String> lstTitles=new ArrayList<String>();
				for (String[] strAudioInfo : lstAudio)
				{
					lstTitles.add(strAudioInfo[0]);
				}
				mlstAudioShown=lstAudio;
				mlvAudio.setAdapter(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, lstTitles));
			}
		});
	}
	
	@Override
	public void onSearchFailed() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, R.string.audio_list_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
