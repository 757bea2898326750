/*
 * Four no-argument callbacks that tell a listener to enable or disable undo and redo.
 */
package EventListner;

public interface UndoRedoController {
    void shouldEnableUndo();

    void shouldDisableUndo();

    void shouldEnableRedo();

    void shouldDisableRedo();
}
