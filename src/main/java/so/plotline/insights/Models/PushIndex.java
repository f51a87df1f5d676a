/*
 * Declares an empty class that holds no state or behavior.
 */
package so.plotline.insights.Models;

public class PushIndex {
}
