/*
 * Declares an empty interface with no methods to implement.
 */
package so.plotline.insights.Listeners;

public interface PlotlineRedirectListener {
}
