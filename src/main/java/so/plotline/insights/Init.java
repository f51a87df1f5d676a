/*
 * Declares an empty public class with no fields or methods.
 */
package so.plotline.insights;

public class Init {
}
