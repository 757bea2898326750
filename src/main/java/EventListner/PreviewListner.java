/*
 * Callbacks for the start of a preview and for when it is ready, with item count, name and path.
 */
package EventListner;

public interface PreviewListner {


    void onPreviewReady(int itemsCount,String projectName,String path);

    void onPreviewStart();
}
