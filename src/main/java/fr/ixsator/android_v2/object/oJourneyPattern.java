/*
 * Holds a journey pattern's ids, direction name and last stop id, plus a cancellation flag.
 * Setters store values as given and getters return them, with no checks or derived values.
 */
package fr.ixsator.android_v2.object;

public class oJourneyPattern {

    private int patternid;
    private int directionid;
    private String directionname;
    private int laststopid;
    /**
     * Starts false, so a pattern reads as not cancelled until setIsCancelled(true) is called.
     */
    private boolean isCancelled = false;

    public int getPatternId() {
        return patternid;
    }

    public int getDirectionId() {
        return directionid;
    }

    public String getDirectionName() {
        return directionname;
    }

    public int getLastStopId() {
        return laststopid;
    }
    
    public boolean getIsCancelled() { return isCancelled; }

    public void setPatternId(int patternId) {
        this.patternid = patternId;
    }

    public void setDirectionId(int directionId) {
        this.directionid = directionId;
    }

    public void setDirectionName(String directionName) {
        this.directionname = directionName;
    }

    public void setLastStopId(int lastStopId) {
        this.laststopid = lastStopId;
    }
    
    public void setIsCancelled(boolean isCancelled) { this.isCancelled = isCancelled; }
}
