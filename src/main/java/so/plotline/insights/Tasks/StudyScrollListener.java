/*
 * Records "scroll" in the session's tracked set on each view-tree scroll while the session is
 * active; repeated scrolls leave a single entry.
 */
package so.plotline.insights.Tasks;

import android.view.ViewTreeObserver;

public class StudyScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final StudySession session;

    public StudyScrollListener(StudySession session) {
        this.session = session;
    }

    @Override
    public void onScrollChanged() {
        // A scroll while the study is shown is kept with the session's tracked items.
        if (session.isActive) {
            session.trackedItems.add("scroll");
        }
    }
}
