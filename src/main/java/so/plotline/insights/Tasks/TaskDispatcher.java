/*
 * Declares an empty class with no fields, methods or constructors.
 */
package so.plotline.insights.Tasks;

public class TaskDispatcher {
}
