package info.weldadex;

import android.content.Context;
import android.os.AsyncTask;

public final class ResourceLoadTask extends AsyncTask {

  private final Context c;
  private ProgressCallback p;
  final GameEntryActivity activity;
    
  public ResourceLoadTask(final GameEntryActivity owner, final Context context, final ProgressCallback progress) {
      this.activity = owner;
      c = context;
      p = progress;
  }
  
  private Boolean loadResources() {
      try {
    	  if ( p != null ) {
    		  p.onMessage("Init Resource ... ");
    		  p.onProgress(0);
    	  }
    	  Thread.sleep(200);
          activity.copyEngineJar();
          if ( p != null) {
        	 p.onProgress(10);
          }
          
          Thread.sleep(200);
          activity.copyEngineLibrary();
          if ( p != null) {
        	 p.onProgress(50);
          }
          
          Thread.sleep(200);
          GameEntryActivity.prepareGameResources(activity);
          if ( p != null ) {
        	  p.onProgress(100);
          }
      } catch (Exception e) {
          String debug = "exception e********* " + e;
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
      Boolean bool = (Boolean) result;
      super.onPostExecute(bool);
      if(p != null) p.onFinished();
    }
}
