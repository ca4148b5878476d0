/*
 * Declares three int string identifiers as compile-time constants for other code.
 */
package app.resourceids;

public final class StringResourceIds {

    public static final int stringIdOne = 2131492918;
    public static final int stringIdTwo = 2131492919;
    public static final int stringIdThree = 2131493064;

}
