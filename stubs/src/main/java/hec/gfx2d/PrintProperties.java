// STAND-IN for an outside plotting class (hec.gfx2d.PrintProperties), written from the project's
// own calls: the print settings of a graph. The stand-in has none; G2dPanel prints fitted to the page.
package hec.gfx2d;

/**
 * Print settings of a graph (none in the stand-in).
 */
public class PrintProperties {
}
