/*
 * Holds only the nested EventRecord type, which declares no members.
 */
package so.plotline.insights.Database;

public class WidgetUpdateTask {
    public static class EventRecord {
    }
}
