/*
 * Plays a looping sound at maximum media volume while a preference flag stays set, for at most two
 * minutes. If a contact is stored, it texts that contact first, and it restores the previous
 * volume at the end.
 */
package com.obdator.security;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obdator.security.complete.R;

import java.util.Date;

class ScreamRunnable implements Runnable {
	final ScanService service;
	
	ScreamRunnable(final ScanService s) {
		service = s;
	}

	@Override
	public void run() 
	{
		// maximum the sound volume
		AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		// Saved so that the finally block can restore it whether playback succeeds or fails.
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
		
		try 
		{
			MediaPlayer mp = new MediaPlayer();
			mp.setVolume(1.0f, 1.0f);
			try 
			{
				AssetFileDescriptor afd = service.getAssets().openFd("scream.mp3");
				try
				{
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally
				{
					// The descriptor is closed once the data source is set, even if setting it
					// throws.
					afd.close();
				}
				mp.setLooping(true);
				mp.prepare();
				
				// send the scream response message to the stored contact, if any
				String s = PrefsStore.getStringPref(service.getApplicationContext(), "crf", "");
				// The stored value defaults to empty, and in that case no text is sent.
				if(!s.equals(""))
				{
					SmsSender.sendSms(s, null, service.getString(R.string.sms_receiver_scream_response), null, null);
				}
		
				final long currentTime = new Date().getTime();
				mp.seekTo(0);
				mp.start();
				
				// Keep playing while the lock flag is set, for at most two minutes.
				while(PrefsStore.getBooleanPref(service.getApplicationContext(), "ild", false) && (new Date().getTime() < currentTime + 120000));
								
				// Reached when the flag is cleared or 120000 ms pass; the loop above polls the
				// preference continuously with no pause.
				mp.stop();
				mp.release();
			} catch (Exception e) {
				// On any failure the player is released and the error is logged, and the finally
				// block still restores the volume.
				mp.release();
				Logger.error("Error playing scream stream", e);
			}
		} finally
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);	
		}
	}
}
