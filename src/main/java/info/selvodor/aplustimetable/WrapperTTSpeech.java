/*
 * Wraps the platform TextToSpeech engine behind its own two listener interfaces, so callers
 * implement this class's OnInitListener and OnUtteranceCompletedListener rather than the platform
 * ones. The constructor starts the engine and installs forwarding callbacks that read the stored
 * listener fields when they fire; the remaining methods pass straight through to the engine.
 */
package info.selvodor.aplustimetable;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

/**
 * Wrapper around TextToSpeech.
 * Loading this class fails if TextToSpeech is not available.
 *
 */

public class WrapperTTSpeech {
  private TextToSpeech mTTS;
  
  private OnInitListener onInitListener;
  private OnUtteranceCompletedListener onUtteranceListener;
  
  static{
    // Class.forName runs during class initialization and rethrows any failure as a
    // RuntimeException, so the first use of this class fails when the platform class cannot be
    // found.
    try{
      Class.forName("android.speech.tts.TextToSpeech");
    }catch(Exception ex){
    	throw new RuntimeException(ex);
    }

  }
  
  public WrapperTTSpeech(Context context, final OnInitListener listener, final OnUtteranceCompletedListener ulistener){
    onInitListener = listener;
    onUtteranceListener = ulistener;

    // Both forwarding callbacks read the listener fields when they run, not when they are created,
    // so reassigning onUtteranceListener later takes effect.
    mTTS = new TextToSpeech(context, 
          new TextToSpeech.OnInitListener() {
              public void onInit(int status) {
                onInitListener.onInit(status);
              }
          });

    mTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
    	  public void onUtteranceCompleted(String uttId) {
    		onUtteranceListener.onUtteranceCompleted(uttId);
    	  }
    });
  }
  
  /**
   * Replaces the stored listener and registers a fresh forwarding callback with the engine.
   */
  public void setOnUtteranceCompletedListener(final OnUtteranceCompletedListener ulistener) {
	    onUtteranceListener = ulistener;
	    
	    mTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
	    	  public void onUtteranceCompleted(String uttId) {
	    		onUtteranceListener.onUtteranceCompleted(uttId);
	    	  }
	    });	  

  }
  
  /**
   * Returns the name of the engine parameter used as the key for an utterance id in the params
   * given to speak; completion callbacks report that id.
   */
  public String getUID() {
	return TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID;
  }
  
  /**
   * Has no body; calling it only forces the static check above to run.
   */
  public static void checkAvailable(){}
  
  public int setSpeechRate(float speechRate) {
	  return mTTS.setSpeechRate(speechRate);
  }
  
  public int setPitch(float pitch) {
	  return mTTS.setPitch(pitch);
  }
  
  public void stop() {
	  mTTS.stop();
  }
  
  public void shutdown() {
	  mTTS.shutdown();
  }
  
  public boolean isSpeaking() {
	  return mTTS.isSpeaking();
  }
  
  /**
   * Returns the engine's result code unchanged.
   */
  public int speak(java.lang.String text, int queueMode, java.util.HashMap<java.lang.String,java.lang.String> params) {
      return mTTS.speak(text, queueMode, params);
  }
  
  public int setLanguage(Locale loc) {
	  return mTTS.setLanguage(loc);
  }
  
  public int isLanguageAvailable(Locale loc) {
	  return mTTS.isLanguageAvailable(loc);
  }
  
  public interface OnInitListener
  {
      /**
       * Called when the TextToSpeech engine has been initialized.
       *
       * @param status initialization status passed on from the engine
       */
      public void onInit(int status);
  }
  
  public interface OnUtteranceCompletedListener
  {
	  public void onUtteranceCompleted(String utteranceId);
  }
  
}// END OF CLASS
