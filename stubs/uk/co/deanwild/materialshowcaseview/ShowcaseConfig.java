/*
 * Stand-in for MaterialShowcaseView's ShowcaseConfig (uk.co.deanwild.materialshowcaseview is not
 * served): the settings a MaterialShowcaseSequence applies to its items, here only the delay
 * before each item appears.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    private long mDelay = 0;

    public void setDelay(long delay) {
        mDelay = delay;
    }

    long getDelay() {
        return mDelay;
    }
}
