/*
 * Computes a three-way sure-bet split: given three odds and a total stake, it shows how much to
 * place on each outcome, the smallest payout any outcome returns, the gain as a percentage, and
 * whether that payout beats the stake. onCreateView reads the odds format from the arguments,
 * inflates the layout and attaches one TextWatcher to each of the three odds fields and to the
 * stake field. Each watcher runs the same steps: parse the stake, convert all three odds to
 * decimal with americanToDecimal or fractionalToDecimal, and reject any odds of 1.0 or below. It
 * then gets each stake from HedgeSolver.solve, truncates to cents and writes the results through
 * showValue. The watchers share the ready flag and a set of locals captured from onCreateView, and
 * a parse failure or invalid odds blanks every output field.
 */
package app.odds

import app.odds.math.HedgeSolver
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.talrotor.oddscalculator.R
import com.talrotor.oddscalculator.SureBetActivity
import kotlin.math.abs
import kotlin.math.floor

/**
 * Only two fields hold state, oddsFormat and ready, and all four watchers read both. oddsFormat is
 * filled from the arguments before the watchers are attached, since every watcher branches on it.
 */
class SureBetFragment : Fragment(), SureBetActivity.SelectionListener {
    // 1 = American odds, 2 = fractional odds, anything else = decimal odds
    var oddsFormat: Int = 0
    // Blocks the watchers from reacting to text changes they make themselves
    var ready = true

    /**
     * Converts American odds to decimal, rounded to two places: +150 gives 150/100 + 1 = 2.5, -200
     * gives 100/200 + 1 = 1.5, and -110 gives 1.909..., which rounds to 1.91. Values strictly
     * between -100 and 100 return 0.0, which the watchers' odds check then treats as invalid, so
     * the results are cleared.
     */
    private fun americanToDecimal(n: Double): Double {
        return Math.round((if (n >= 100)
            n / 100 + 1
        else if (n <= -100)
            100 / abs(n) + 1
        else 0.0) * 100) /
                100.0
    }

    /**
     * Converts text such as "5/2" to decimal odds, 5 / 2 + 1 = 3.5, rounded to two places. Text
     * without exactly one slash, or with an empty side such as "/" or "3/", returns 0.0 so the
     * watchers clear the results. A non-numeric side such as "a/2" throws NumberFormatException,
     * which the watchers also catch.
     */
    private fun fractionalToDecimal(n: String): Double {
        val parts = n.split("/").toTypedArray()
        return if (parts.size == 2 && parts[0].isNotEmpty() && parts[1].isNotEmpty())
            Math.round((parts[0].toDouble() / parts[1].toDouble() + 1) * 100) / 100.0
        else
            0.0

    }

    /**
     * Cuts to two decimals by dropping the rest rather than rounding, so 12.349 becomes 12.34 and
     * 12.999 becomes 12.99. Negative values move toward zero, so -1.239 becomes -1.23.
     */
    private fun truncateCents(value: Double): Double {
        return (value * 100).toInt() / 100.0
    }

    /**
     * Whole numbers are written without a decimal part and everything else with exactly two
     * decimals, so 50.0 shows as "50" and 12.5 as "12.50". String.format uses the default locale,
     * so the decimal separator may be a comma.
     */
    private fun showValue(display: EditText, value: Double) {
        if (value == floor(value))
            display.setText(value.toInt().toString())
        else
            display.setText(String.format("%.2f", value))
    }


    /**
     * Only writes a log entry; a selection does not change oddsFormat or recompute anything.
     */
    override fun onOddSelected(position: Int) {
        Log.e("test","3")
    }
    /**
     * Builds the view and wires all of its behaviour; nothing is computed until one of the four
     * watched fields changes.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val args = arguments
        if (args != null) {
            if (args.containsKey("type")) {
                // The value under "type" must be an Int, or the cast throws. Without arguments or
                // without the key, oddsFormat keeps its current value, which is 0 (decimal) on a
                // fresh instance.
                oddsFormat = args.get("type") as Int
            }
        }

        val layoutView = inflater.inflate(R.layout.fragment_odds3, container, false)
        val sureOdds1 = layoutView.findViewById<EditText>(R.id.sureOdds1)
        val sureOdds2 = layoutView.findViewById<EditText>(R.id.sureOdds2)
        val sureOdds3 = layoutView.findViewById<EditText>(R.id.sureOdds3)
        val bettingAmount = layoutView.findViewById<EditText>(R.id.bettingAmount)
        val betVal1 = layoutView.findViewById<EditText>(R.id.betVal1)
        val betVal2 = layoutView.findViewById<EditText>(R.id.betVal2)
        val betVal3 = layoutView.findViewById<EditText>(R.id.betVal3)
        val winningAmount = layoutView.findViewById<EditText>(R.id.winningAmount)
        val displayBet = layoutView.findViewById<EditText>(R.id.display)
        val percent = layoutView.findViewById<EditText>(R.id.percent)


        // These locals are captured by all four watchers and so are shared between them. Every
        // watcher overwrites them before use, except that the fractional slash branch leaves the
        // other two odds at whatever an earlier run stored.
        var odds1 = 0.0
        var odds2 = 0.0
        var odds3 = 0.0
        var bettingAmountValue = 0.0
        var winningAmountValue = 0.0
        var bet1 = 0.0
        var bet2 = 0.0
        var bet3 = 0.0
        var odd1: String? = null
        var odd2: String? = null
        var odd3: String? = null


        // Fractional fields start with a slash so the user types the two numbers around it. The
        // text is set before the watchers are attached, so no calculation runs here.
        if(oddsFormat == 2){
            sureOdds1.setText("/")
            sureOdds2.setText("/")
            sureOdds3.setText("/")
        }

        // Recomputes everything when the first odds field changes. The second and third odds
        // watchers differ from this one only in which field they take from s and which field they
        // restore a slash into.
        sureOdds1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The flag is taken before any setText below, so text a watcher writes itself,
                // such as the restored slash, re-enters a watcher only to be ignored.
                if (ready) {
                    ready = false
                    try {
                        // An empty or non-numeric stake throws NumberFormatException here, which
                        // jumps to the catch and blanks the outputs before any odds are read.
                        bettingAmountValue = bettingAmount.text.toString().toDouble()
                        // s already holds this field's new text, while the other two odds are read
                        // from their views.
                        odd1 = s.toString()
                        odd2 = sureOdds2.text.toString()
                        odd3 = sureOdds3.text.toString()

                        if (oddsFormat == 1) {

                            odds1 = americanToDecimal(odd1!!.toDouble())
                            odds2 = americanToDecimal(odd2!!.toDouble())
                            odds3 = americanToDecimal(odd3!!.toDouble())

                        } else if (oddsFormat == 2) {
                            // If the user deletes the slash, it is put back and the field's odds
                            // count as 0.0, so the check below clears the results.
                            if (!odd1!!.contains("/")) {
                                // This setText fires this same watcher again, and the nested call
                                // returns at once because ready is still false.
                                sureOdds1.setText("/")
                                odds1 = 0.0
                            } else {

                                // Only the edited field is checked for its slash; the other two go
                                // straight to fractionalToDecimal, which returns 0.0 when their
                                // text is incomplete.
                                odds1 = fractionalToDecimal(odd1!!)
                                odds2 = fractionalToDecimal(odd2!!)
                                odds3 = fractionalToDecimal(odd3!!)
                            }
                        } else {
                            // Decimal odds are used as typed; an empty field throws and blanks the
                            // outputs.
                            odds1 = odd1!!.toDouble()
                            odds2 = odd2!!.toDouble()
                            odds3 = odd3!!.toDouble()
                        }

                        // Decimal odds of 1.0 or below return no profit, and 0.0 is what both
                        // converters yield for unusable input. One check therefore covers bad
                        // odds, an out-of-range American value and an incomplete fraction.
                        if (odds1 <= 1.0 || odds2 <= 1.0 || odds3 <= 1.0) {
                            betVal1.setText("")
                            betVal2.setText("")
                            betVal3.setText("")
                            winningAmount.setText("")
                            percent.setText("")
                            displayBet.setText("")

                            // Restored before the early return, because return skips the reset at
                            // the end of the watcher; without it every watcher would ignore all
                            // later edits.
                            ready = true
                            return
                        }

                        // All three calls share the first three arguments. Only the last one
                        // changes: it is the stake times the product of the two odds other than
                        // this outcome's, so bet1 uses odds2 * odds3, bet2 uses odds1 * odds3 and
                        // bet3 uses odds1 * odds2.
                        bet1 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds2 * odds3 * bettingAmountValue
                        )
                        bet2 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds1 * odds3 * bettingAmountValue
                        )
                        bet3 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds1 * odds2 * bettingAmountValue
                        )
                        // Stakes are cut to cents, not rounded, before the payout is computed, so
                        // the payout matches the amounts actually shown.
                        bet1 = truncateCents(bet1)
                        bet2 = truncateCents(bet2)
                        bet3 = truncateCents(bet3)

                        // The guaranteed return is the smallest of the three payouts bet * odds,
                        // since whichever outcome wins pays only its own bet. Example: bets 40, 31
                        // and 25 at odds 2.5, 3.2 and 4.0 pay 100, 99.2 and 100, so 99.2 is taken.
                        // The comparisons are strict, but on ties the chain still returns the
                        // minimum value.
                        winningAmountValue =
                            if (bet1 * odds1 < bet2 * odds2 && bet1 * odds1 < bet3 * odds3)
                                bet1 * odds1
                            else if (bet2 * odds2 < bet3 * odds3)
                                bet2 * odds2
                            else
                                bet3 * odds3
                        winningAmountValue = truncateCents(winningAmountValue)
                        // This is the gain as a percentage of the stake: 105 back on 100 gives 5.
                        // A stake of 0 gains nothing and shows 0 instead of the NaN of 0/0.
                        val percentValue = if (bettingAmountValue == 0.0) 0.0 else (winningAmountValue - bettingAmountValue) * 100 / bettingAmountValue

                        showValue(betVal1, bet1)
                        showValue(betVal2, bet2)
                        showValue(betVal3, bet3)
                        showValue(winningAmount, winningAmountValue)
                        showValue(percent, percentValue)

                        // A payout equal to the stake counts as not a sure bet; only a strictly
                        // larger one turns the label green.
                        if (winningAmountValue > bettingAmountValue) {
                            displayBet.setText(R.string.BetSure)
                            displayBet.setTextColor(Color.GREEN)
                        } else {
                            displayBet.setText(R.string.NotBetSure)
                            displayBet.setTextColor(Color.RED)
                        }

                    } catch (e: NumberFormatException) {
                        // Reached for any text that is not a number. The outputs are blanked and
                        // execution falls through to the reset of ready below.
                        betVal1.setText("")
                        betVal2.setText("")
                        betVal3.setText("")
                        winningAmount.setText("")
                        percent.setText("")
                        displayBet.setText("")
                    }

                    // Placed after the catch so the flag is restored both after a full calculation
                    // and after a parse failure.
                    ready = true
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Runs the same steps when the second odds field changes; here s is read as odd2.
        sureOdds2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ready) {
                    ready = false
                    try {
                        bettingAmountValue = bettingAmount.text.toString().toDouble()
                        odd1 = sureOdds1.text.toString()
                        odd2 = s.toString()
                        odd3 = sureOdds3.text.toString()

                        if (oddsFormat == 1) {

                            odds1 = americanToDecimal(odd1!!.toDouble())
                            odds2 = americanToDecimal(odd2!!.toDouble())
                            odds3 = americanToDecimal(odd3!!.toDouble())

                        } else if (oddsFormat == 2) {
                            // A deleted slash is restored into sureOdds2, and that nested watcher
                            // call is ignored because ready is false.
                            if (!odd2!!.contains("/")) {
                                sureOdds2.setText("/")
                                odds2 = 0.0
                            } else {

                                odds1 = fractionalToDecimal(odd1!!)
                                odds2 = fractionalToDecimal(odd2!!)
                                odds3 = fractionalToDecimal(odd3!!)
                            }
                        } else {
                            odds1 = odd1!!.toDouble()
                            odds2 = odd2!!.toDouble()
                            odds3 = odd3!!.toDouble()
                        }

                        if (odds1 <= 1.0 || odds2 <= 1.0 || odds3 <= 1.0) {
                            betVal1.setText("")
                            betVal2.setText("")
                            betVal3.setText("")
                            winningAmount.setText("")
                            percent.setText("")
                            displayBet.setText("")

                            ready = true
                            return
                        }

                        // Arguments match those in the first watcher, so an edit in any odds field
                        // yields the same stakes for the same inputs.
                        bet1 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds2 * odds3 * bettingAmountValue
                        )
                        bet2 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds1 * odds3 * bettingAmountValue
                        )
                        bet3 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds1 * odds2 * bettingAmountValue
                        )
                        bet1 = truncateCents(bet1)
                        bet2 = truncateCents(bet2)
                        bet3 = truncateCents(bet3)

                        winningAmountValue =
                            if (bet1 * odds1 < bet2 * odds2 && bet1 * odds1 < bet3 * odds3)
                                bet1 * odds1
                            else if (bet2 * odds2 < bet3 * odds3)
                                bet2 * odds2
                            else
                                bet3 * odds3
                        winningAmountValue = truncateCents(winningAmountValue)
                        val percentValue = if (bettingAmountValue == 0.0) 0.0 else (winningAmountValue - bettingAmountValue) * 100 / bettingAmountValue

                        showValue(betVal1, bet1)
                        showValue(betVal2, bet2)
                        showValue(betVal3, bet3)
                        showValue(winningAmount, winningAmountValue)
                        showValue(percent, percentValue)

                        if (winningAmountValue > bettingAmountValue) {
                            displayBet.setText(R.string.BetSure)
                            displayBet.setTextColor(Color.GREEN)
                        } else {
                            displayBet.setText(R.string.NotBetSure)
                            displayBet.setTextColor(Color.RED)
                        }

                    } catch (e: NumberFormatException) {
                        betVal1.setText("")
                        betVal2.setText("")
                        betVal3.setText("")
                        winningAmount.setText("")
                        percent.setText("")
                        displayBet.setText("")
                    }

                    ready = true
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Runs the same steps when the third odds field changes; here s is read as odd3.
        sureOdds3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ready) {
                    ready = false
                    try {
                        bettingAmountValue = bettingAmount.text.toString().toDouble()
                        odd1 = sureOdds1.text.toString()
                        odd2 = sureOdds2.text.toString()
                        odd3 = s.toString()

                        if (oddsFormat == 1) {

                            odds1 = americanToDecimal(odd1!!.toDouble())
                            odds2 = americanToDecimal(odd2!!.toDouble())
                            odds3 = americanToDecimal(odd3!!.toDouble())

                        } else if (oddsFormat == 2) {
                            // A deleted slash is restored into sureOdds3 and odds3 is forced to
                            // 0.0, so the odds check below clears the results.
                            if (!odd3!!.contains("/")) {
                                sureOdds3.setText("/")
                                odds3 = 0.0
                            } else {

                                odds1 = fractionalToDecimal(odd1!!)
                                odds2 = fractionalToDecimal(odd2!!)
                                odds3 = fractionalToDecimal(odd3!!)
                            }
                        } else {
                            odds1 = odd1!!.toDouble()
                            odds2 = odd2!!.toDouble()
                            odds3 = odd3!!.toDouble()
                        }

                        if (odds1 <= 1.0 || odds2 <= 1.0 || odds3 <= 1.0) {
                            betVal1.setText("")
                            betVal2.setText("")
                            betVal3.setText("")
                            winningAmount.setText("")
                            percent.setText("")
                            displayBet.setText("")

                            ready = true
                            return
                        }

                        bet1 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds2 * odds3 * bettingAmountValue
                        )
                        bet2 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds1 * odds3 * bettingAmountValue
                        )
                        bet3 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds1 * odds2 * bettingAmountValue
                        )
                        bet1 = truncateCents(bet1)
                        bet2 = truncateCents(bet2)
                        bet3 = truncateCents(bet3)

                        winningAmountValue =
                            if (bet1 * odds1 < bet2 * odds2 && bet1 * odds1 < bet3 * odds3)
                                bet1 * odds1
                            else if (bet2 * odds2 < bet3 * odds3)
                                bet2 * odds2
                            else
                                bet3 * odds3
                        winningAmountValue = truncateCents(winningAmountValue)
                        val percentValue = if (bettingAmountValue == 0.0) 0.0 else (winningAmountValue - bettingAmountValue) * 100 / bettingAmountValue

                        showValue(betVal1, bet1)
                        showValue(betVal2, bet2)
                        showValue(betVal3, bet3)
                        showValue(winningAmount, winningAmountValue)
                        showValue(percent, percentValue)

                        if (winningAmountValue > bettingAmountValue) {
                            displayBet.setText(R.string.BetSure)
                            displayBet.setTextColor(Color.GREEN)
                        } else {
                            displayBet.setText(R.string.NotBetSure)
                            displayBet.setTextColor(Color.RED)
                        }

                    } catch (e: NumberFormatException) {
                        betVal1.setText("")
                        betVal2.setText("")
                        betVal3.setText("")
                        winningAmount.setText("")
                        percent.setText("")
                        displayBet.setText("")
                    }

                    ready = true
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Recomputes when the stake changes. Unlike the odds watchers, it does not restore slashes
        // in fractional mode: a fraction field missing its slash, such as "3", splits into one
        // part and converts to 0.0, which clears the results.
        bettingAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ready) {
                    ready = false
                    try {

                        // The stake comes from s here; an empty stake field throws, so clearing
                        // the stake blanks every output.
                        bettingAmountValue = s.toString().toDouble()
                        odd1 = sureOdds1.text.toString()
                        odd2 = sureOdds2.text.toString()
                        odd3 = sureOdds3.text.toString()

                        if (oddsFormat == 1) {
                            odds1 = americanToDecimal(odd1!!.toDouble())
                            odds2 = americanToDecimal(odd2!!.toDouble())
                            odds3 = americanToDecimal(odd3!!.toDouble())

                        } else if (oddsFormat == 2) {

                            odds1 = fractionalToDecimal(odd1!!)
                            odds2 = fractionalToDecimal(odd2!!)
                            odds3 = fractionalToDecimal(odd3!!)

                        } else {
                            odds1 = odd1!!.toDouble()
                            odds2 = odd2!!.toDouble()
                            odds3 = odd3!!.toDouble()
                        }

                        if (odds1 <= 1.0 || odds2 <= 1.0 || odds3 <= 1.0) {
                            betVal1.setText("")
                            betVal2.setText("")
                            betVal3.setText("")
                            winningAmount.setText("")
                            percent.setText("")
                            displayBet.setText("")

                            ready = true
                            return
                        }

                        bet1 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds2 * odds3 * bettingAmountValue
                        )
                        bet2 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds1 * odds3 * bettingAmountValue
                        )
                        bet3 = HedgeSolver.solve(
                            odds1,
                            odds3,
                            odds2 * odds3 + odds1 * odds2,
                            odds1 * odds2 * bettingAmountValue
                        )
                        // Truncating here, as in the other watchers, keeps the payouts consistent
                        // with the stakes on screen.
                        bet1 = truncateCents(bet1)
                        bet2 = truncateCents(bet2)
                        bet3 = truncateCents(bet3)

                        winningAmountValue =
                            if (bet1 * odds1 < bet2 * odds2 && bet1 * odds1 < bet3 * odds3)
                                bet1 * odds1
                            else if (bet2 * odds2 < bet3 * odds3)
                                bet2 * odds2
                            else
                                bet3 * odds3
                        winningAmountValue = truncateCents(winningAmountValue)
                        val percentValue = if (bettingAmountValue == 0.0) 0.0 else (winningAmountValue - bettingAmountValue) * 100 / bettingAmountValue

                        showValue(betVal1, bet1)
                        showValue(betVal2, bet2)
                        showValue(betVal3, bet3)
                        showValue(winningAmount, winningAmountValue)
                        showValue(percent, percentValue)

                        // Same rule as the other watchers: the label turns green only when the
                        // payout is strictly greater than the stake.
                        if (winningAmountValue > bettingAmountValue) {
                            displayBet.setText(R.string.BetSure)
                            displayBet.setTextColor(Color.GREEN)
                        } else {
                            displayBet.setText(R.string.NotBetSure)
                            displayBet.setTextColor(Color.RED)
                        }

                    } catch (e: NumberFormatException) {
                        betVal1.setText("")
                        betVal2.setText("")
                        betVal3.setText("")
                        winningAmount.setText("")
                        percent.setText("")
                        displayBet.setText("")
                    }

                    // Restores the flag after both a full calculation and a parse failure, as in
                    // the other watchers.
                    ready = true
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })


        return layoutView
    }

    /**
     * Only calls the base implementation; the arguments are read later, in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
