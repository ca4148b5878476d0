/*
 * Declares four int layout identifiers as compile-time constants, numbered one apart.
 */
package app.resourceids;

public final class LayoutResourceIds {

    public static final int layoutIdOne = 2130968632;
    public static final int layoutIdTwo = 2130968633;
    public static final int layoutIdThree = 2130968634;
    public static final int layoutIdFour = 2130968635;


}
