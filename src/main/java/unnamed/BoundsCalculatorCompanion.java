/*
 * Holds the log tag string shared by the bounds calculators.
 */
package unnamed;

public final class BoundsCalculatorCompanion {
    public static final String TAG = "BoundsCalculator";
}
