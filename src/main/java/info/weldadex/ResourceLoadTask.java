/*
 * Background task that prepares the game on a worker thread. It copies the engine jar, then the
 * engine library, then prepares game resources, pausing 200 ms before each step. It reports 0, 10,
 * 50 and 100 percent to the optional callback, so onMessage and onProgress run on the worker
 * thread. onFinished then runs on the UI thread.
 */
package info.weldadex;

import android.content.Context;
import android.os.AsyncTask;

public final class ResourceLoadTask extends AsyncTask {

  private final Context context;
  private ProgressCallback callback;
  final GameEntryActivity activity;
    
  public ResourceLoadTask(final GameEntryActivity owner, final Context context, final ProgressCallback progress) {
      this.activity = owner;
      this.context = context;
      callback = progress;
  }
  
  private Boolean loadResources() {
      try {
    	  if ( callback != null ) {
    		  callback.onMessage("Init Resource ... ");
    		  callback.onProgress(0);
    	  }
    	  Thread.sleep(200);
          activity.copyEngineJar();
          if ( callback != null) {
        	 callback.onProgress(10);
          }
          
          Thread.sleep(200);
          activity.copyEngineLibrary();
          if ( callback != null) {
        	 callback.onProgress(50);
          }
          
          Thread.sleep(200);
          GameEntryActivity.prepareGameResources(activity);
          if ( callback != null ) {
        	  callback.onProgress(100);
          }
      } catch (Exception e) {
          activity.handler.post(new InitFailedToast(activity));
          return false;
      }
      return true;
    }
  
    @Override
    protected final Object doInBackground(Object[] params) {
      return this.loadResources();
    }
    
    @Override
    protected final void onPostExecute(Object result) {
      super.onPostExecute(result);
      if(callback != null) callback.onFinished();
    }
}
