/*
 * Declares an empty class that holds no state or behavior.
 */
package so.plotline.insights.Tasks;

public class TaskQueue {
}
