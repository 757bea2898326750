/*
 * Single callback, onADRewarded, which takes no arguments and returns nothing.
 */
package EventListner;

public interface ADRewardedListner {

    void onADRewarded();
}
