/*
 * Shows an intro video from external storage if the file exists; if it doesn't exist or fails to
 * play, it shows a static intro image for three seconds instead. In both cases it then opens the
 * menu screen and finishes. onCreate builds the video path and picks the branch. The video's
 * completion listener and showBackgroundImage end the same way: they start MenuActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and call finish. introLayout is assigned in onCreate before either
 * branch can call showBackgroundImage.
 */
package com.cynelor.lib.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;

import java.io.File;

public class IntroActivity extends CyneLorActivity {
	
	private static final String TAG = "IntroActivity";
	
	private LinearLayout introLayout;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        
        Log.d(TAG, "Created");
        
        introLayout = (LinearLayout) findViewById(R.id.introView);
        
        // The path joins the video directory, separator, intro file name and MP4 extension in that
        // order. Only the file's existence is checked here, not whether it can be played.
        String introVideoPath = CyneLorConstants.SDCARD_VIDEO_PATH + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.INTRO_VIDEO_FILENAME + CyneLorConstants.Extension.VIDEO_MP4;        
        File introVideoFile = new File(introVideoPath);
        
        if (introVideoFile.exists()) {
        	
        	VideoView introVideoView = new VideoView(this);
        	introVideoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        	
        	introVideoView.setVideoPath(introVideoPath);
        	
        	introLayout.addView(introVideoView);
            
        	// With no media controller attached, the intro plays without on-screen playback
        	// controls.
        	introVideoView.setMediaController(null);
        	
        	// fall back to the static intro image if the video can't be played
        	introVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {      		
      			@Override
      			public boolean onError(MediaPlayer mp, int what, int extra) {
      				showBackgroundImage();
      				// Returning true marks the error as handled, so MediaPlayer does not also call
      				// the completion listener and the menu is opened only once, from the image
      				// branch.
      				return true;
      			}
        	});  
        	        
        	introVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        		
     			@Override
     			public void onCompletion(MediaPlayer mp) {		
     				Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                    // CLEAR_TOP removes any activities above an existing MenuActivity in the task;
                    // finish then drops the intro so Back does not return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);   
                    
                    finish();           
     			}
     		}); 
        	
        	introVideoView.start();
        	
        } else {
        	
        	showBackgroundImage();
        }               
    }

	private void showBackgroundImage() {
		
		introLayout.setBackgroundResource(R.drawable.intro);
		
		// The three-second wait runs on a separate thread so the UI thread stays free to draw the
		// background image; the menu is started from that thread after the sleep.
		new Thread(new Runnable(){
			@Override
			public void run(){
				try {					
					Log.v(TAG, "Pause for 3 second...");									
					Thread.sleep(3000);								
					Log.v(TAG, "Show menu...");
					Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(intent);
	                
	                finish(); 
				}
				catch (Exception e) {
					// Any exception, including an interrupted sleep, is only printed; if it
					// happens before startActivity, the menu is not opened and the intro stays on
					// screen.
					e.printStackTrace();
				}
			}
	    }).start();
	}
}
