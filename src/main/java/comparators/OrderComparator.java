/*
 * Compares Comparable values in natural order when order is 0 and in reversed order otherwise.
 * Both operands are checked for null before comparing. The shared NATURAL and REVERSED instances
 * are each other's reversed().
 */
package comparators;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class OrderComparator implements Comparator {
    public static final OrderComparator NATURAL = new OrderComparator(0);
    public static final OrderComparator REVERSED = new OrderComparator(1);
    /**
     * 0 compares a to b, and any other value swaps the operands: compare(1, 2) is negative for
     * NATURAL and positive for REVERSED.
     */
    public final int order;

    public OrderComparator(int n) {
        this.order = n;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.order) {
            default: {
                Comparable a2 = (Comparable)a;
                Comparable b2 = (Comparable)b;
                Intrinsics.checkNotNullParameter((Object)a2, (String)"a");
                Intrinsics.checkNotNullParameter((Object)b2, (String)"b");
                return b2.compareTo(a2);
            }
            case 0: 
        }
        Comparable a3 = (Comparable)a;
        Comparable b3 = (Comparable)b;
        Intrinsics.checkNotNullParameter((Object)a3, (String)"a");
        Intrinsics.checkNotNullParameter((Object)b3, (String)"b");
        return a3.compareTo(b3);
    }

    @Override
    public final Comparator reversed() {
        // Returns the opposite shared instance instead of wrapping this one, and any non-zero
        // order maps to NATURAL.
        switch (this.order) {
            default: {
                return NATURAL;
            }
            case 0: 
        }
        return REVERSED;
    }
}
