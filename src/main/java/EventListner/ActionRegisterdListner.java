/*
 * Callbacks for an action registered directly, through undo, or through redo.
 */
package EventListner;

public interface ActionRegisterdListner {
    void onActionRegisterd();

    void onActionRegisterdFromUndo();

    void onActionRegisterdFromRedo();

}
