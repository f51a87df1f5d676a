/*
 * Nests a listener interface that is told a study's id when it starts.
 */
package so.plotline.insights;

public class PlotlineCallbacks {
    public interface StudyListener {
        void onStudyStarted(String studyId);
    }
}
