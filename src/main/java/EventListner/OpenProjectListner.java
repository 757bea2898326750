/*
 * Callbacks for when opening a project starts and when it is ready.
 */
package EventListner;

public interface OpenProjectListner {
    void onOpenProjectStart();

    void onProjectReady();
}
