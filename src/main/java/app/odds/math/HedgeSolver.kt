package app.odds.math

/**
 * Stake of one outcome of a three-way sure bet: d / (a * b + c). SureBetFragment passes odds1,
 * odds3 and odds2 * odds3 + odds1 * odds2, so the divisor is the sum of the three pairwise odds
 * products, and d is the amount times the other two odds. With odds 2, 3 and 6 and amount 100
 * the stakes are 1800 / 36 = 50, 1200 / 36 = 33.33 and 600 / 36 = 16.67, and each returns 100.
 */
object HedgeSolver {
    fun solve(a: Double, b: Double, c: Double, d: Double): Double = d / (a * b + c)
}
