package app.util

/**
 * Whole-number rules of the parlay calculator, the same as the converter's own.
 */
object OddsMath {
    // greatest common divisor by repeated subtraction; 1 for non-whole or zero input
    fun gcd(first: Double, second: Double): Double {
        if (!isWhole(first) || !isWhole(second) || first == 0.0 || second == 0.0) return 1.0
        var n1 = first
        var n2 = second
        while (n1 != n2) if (n1 > n2) n1 -= n2 else n2 -= n1
        return n1
    }

    // Whole when the int cast loses nothing, so values outside the int range never count.
    fun isWhole(value: Double): Boolean = value - value.toInt() == 0.0
}
