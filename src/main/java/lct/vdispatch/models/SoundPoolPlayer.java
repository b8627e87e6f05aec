/*
 * Plays short alert sounds through a SoundPool of up to four music-stream channels, keyed by raw
 * resource id.
 */
package lct.vdispatch.models;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import lct.vdispatch51.net.R;

public class SoundPoolPlayer
{
 private SoundPool mShortPlayer= null;
 private HashMap<Integer, Integer> mSounds = new HashMap<Integer, Integer>();

 public SoundPoolPlayer(Context pContext)
 {        
  // setup Soundpool
   this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

   mSounds.put(R.raw.alert, this.mShortPlayer.load(pContext, R.raw.alert, 1));  
 }
 
 public void playShortResource(int piResource) {
  // Only R.raw.alert is loaded; any other id unboxes null and throws, as does any call after
  // release.
  int iSoundId = mSounds.get(piResource);
  this.mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
 }

 // Cleanup
 public void release() {
  this.mShortPlayer.release();

  this.mShortPlayer= null;
 }

}
