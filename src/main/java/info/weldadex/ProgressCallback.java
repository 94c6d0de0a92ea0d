package info.weldadex;

public interface ProgressCallback {
    
    public void onProgress(int number);
    
    public void onFinished();
    
    public void onMessage(String message);
    
}
