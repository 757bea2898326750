package Api;

/**
 * Callback for background work, with separate methods for success, error and internet connection
 * failure.
 */
public interface AsyncTaskListener {
	public void onTaskComplete(Object result);
	public void onError(Object result);
	public void onInternetConnectionFailed();

}
