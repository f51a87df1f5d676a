/*
 * Holds one study's display state; show sets isActive, which the scroll listener checks before
 * recording, stamps wall-clock milliseconds, and records studyId, so studyId must be assigned
 * before calling it.
 */
package so.plotline.insights.Tasks;

import android.app.Activity;

import java.util.Set;

import so.plotline.insights.Plotline;

public class StudySession {
    public Set trackedItems;
    public boolean isActive;
    public long timestamp;
    public String studyId;
    public StudyScrollListener scrollListener;

    /**
     * Marks the session as shown now and counts its study as shown.
     */
    public void show(Activity activity) {
        isActive = true;
        timestamp = System.currentTimeMillis();
        Plotline.getInstance().shownStudyIds.add(studyId);
    }
}
