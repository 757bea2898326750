/*
 * Callbacks for project initialization, name changes and saves, plus separate rejection callbacks
 * for empty or refused names, each in plain, save-as and start-new forms.
 */
package EventListner;

public interface ProjectStateListner {

    void onProjectNameChange();

    void onProjectSaved();

    void onProjectNameRejected();

    void onProjectNameEmptyRejected();

    void onProjectNameEmptyRejectedWhenSaveAs();

    void onProjectNameEmptyRejectedWhenStartNew();

    void onProjectNameRejectedWhenSaveAs();

    void onProjectNameRejectedWhenStartNew();

    void onProjectActionNotSavedRejected();

    void onProjectInit();
}
