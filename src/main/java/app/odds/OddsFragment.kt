/*
 * Computes stakes for splitting one amount across four outcomes so the payout is about the same
 * whichever outcome wins, and reports whether that payout beats the amount. onCreateView reads an
 * optional "type" argument that picks how the four odds fields are read: through americanToDecimal
 * when 1, through fractionalToDecimal when 2, and as plain decimals otherwise. It then attaches
 * one text watcher to each odds field and one to the amount field. Every watcher reruns the same
 * calculation from the current contents of all five inputs and writes four stakes, the lowest
 * payout and a percentage return through truncate and setFormattedText. The watchers share the
 * listening flag and the local variables declared in onCreateView.
 */
package app.odds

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
 * The only fields are type and listening; the amount, odds, stakes and payout are locals of
 * onCreateView captured by the watchers, so they exist once per inflated view.
 */
class OddsFragment : Fragment(), SureBetActivity.SelectionListener {
    /**
     * Parsing mode set from the "type" argument in onCreateView. 1 converts each odds field with
     * americanToDecimal, 2 with fractionalToDecimal, and any other value, including the default 0,
     * parses the text directly as decimal odds. onCreateView sets it before attaching the
     * watchers, so every run sees the final mode.
     */
    var type = 0
    /**
     * Re-entry guard shared by all five watchers. A watcher computes only while this is true and
     * sets it false for the length of its run. A setText made inside a run, such as restoring "/"
     * in an odds field, fires onTextChanged again with the flag false, and that nested call does
     * nothing.
     */
    var listening: Boolean = true
    /**
     * Called on every exit from a run: at the end after success or a caught NumberFormatException,
     * and before the early return for invalid odds. Without it the next keystroke would be
     * ignored.
     */
    private fun enable() {
        listening = true
    }

    /**
     * Called first in each run, before any setText, so changes the run makes to watched fields do
     * not start a second run.
     */
    private fun disable() {
        listening = false
    }

    /**
     * Entry test of every onTextChanged below.
     */
    private val isEnabled: Boolean
        get() = listening

    /**
     * Converts American odds to decimal odds. A value of at least 100 gives odds/100 + 1, and a
     * value of at most -100 gives 100/|odds| + 1, rounded to two places. For example +150 gives
     * 2.5, -200 gives 1.5, and -110 gives 1.909..., which rounds to 1.91.
     */
    private fun americanToDecimal(odds: Double): Double {
        var result: Double = 0.00
        if (odds >= 100) {
            result = odds / 100
        } else if (odds <= -100) {
            result = 100 / abs(odds)
        } else {
            // Values strictly between -100 and 100 return 0.0, which the odds check in every
            // watcher treats as invalid, so all outputs are blanked.
            return 0.0
        }
        // Math.round on the value times 100 returns a Long; dividing by 100.0 turns it back into a
        // Double with at most two decimals, e.g. 190.909 rounds to 191, giving 1.91.
        return Math.round((result + 1) * 100) / 100.0
    }

    /**
     * Converts "numerator/denominator" to decimal odds: the fraction plus one, rounded to two
     * places, so "5/2" gives 3.5 and "1/3" gives 1.333..., rounded to 1.33. Returns 0.0 unless the
     * text splits into exactly two non-empty parts that both parse as numbers.
     */
    private fun fractionalToDecimal(fraction: String): Double {
        var result = 0.0
        try {
            // Kotlin's split keeps empty pieces, so the lone "/" placeholder gives two empty parts
            // and "3/" gives "3" and an empty part; both return 0.0 through the emptiness check.
            // "1/2/3" gives three parts and also returns 0.0.
            val parts = fraction.split("/").toTypedArray()
            if (parts.size == 2) {
                val numerator = parts[0]
                val denominator = parts[1]
                if (numerator.isNotEmpty() && denominator.isNotEmpty()) {
                    result =
                        (Math.round(
                            (((numerator.toDouble() / denominator.toDouble()) + 1) * 100.0)
                        )
                                / 100.0)
                }
            }
        } catch (e: NumberFormatException) {
            // an unparsable fraction counts as 0.0
        }
        // 0.0 is at most 1, so any fraction that could not be read makes the caller blank the
        // results.
        return result
    }


    /**
     * Cuts a value to two decimals toward zero instead of rounding, because toInt drops the
     * fraction of the value times 100. For example 33.339 becomes 33.33 and -4.567 becomes -4.56.
     * It is applied to every stake and to the payout, so the shown stakes can add up to slightly
     * less than the amount.
     */
    private fun truncate(value: Double): Double {
        return ((value * 100.0).toInt()) / (100.0)
    }

    /**
     * Shows whole numbers without decimals and anything else with two, so 25.0 shows as "25" and
     * 33.3 as "33.30". String.format uses the default locale, so the decimal separator follows the
     * device settings.
     */
    private fun setFormattedText(editText: EditText, value: Double) {
        var formattedText: String
        // The comparison is with floor, so negative whole numbers such as -4.0 also take the
        // integer branch and show as "-4".
        if (value == floor(value)) {
            formattedText = value.toInt().toString()
        } else {
            formattedText = String.format("%.2f", value)
        }
        editText.setText(formattedText)
    }

    /**
     * Only delegates to Fragment; all setup happens in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Reads the mode, inflates the layout, looks up the input and output fields, attaches the five
     * watchers and returns the root view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = arguments
        if (args != null) {
            if (args.containsKey("type")) {
                // The value under "type" is cast to Int. When there are no arguments or no such
                // key, type keeps its current value, 0 on a new instance.
                type = args["type"] as Int
            }
        }
        // Each field found below is captured by the watchers and used for as long as the inflated
        // view lives.
        val root = inflater.inflate(R.layout.fragment_odds4, container, false)
        val bettingAmount = root.findViewById<EditText>(R.id.bettingAmount)
        val winningAmount = root.findViewById<EditText>(R.id.winningAmount)
        val sureOdds1 = root.findViewById<EditText>(R.id.sureOdds1)
        val sureOdds2 = root.findViewById<EditText>(R.id.sureOdds2)
        val sureOdds3 = root.findViewById<EditText>(R.id.sureOdds3)
        val sureOdds4 = root.findViewById<EditText>(R.id.sureOdds4)
        val betVal1 = root.findViewById<EditText>(R.id.betVal1)
        val betVal2 = root.findViewById<EditText>(R.id.betVal2)
        val betVal3 = root.findViewById<EditText>(R.id.betVal3)
        val betVal4 = root.findViewById<EditText>(R.id.betVal4)
        val displayField = root.findViewById<EditText>(R.id.display)
        val percentField = root.findViewById<EditText>(R.id.percent)

        // Locals captured by all five watcher objects. A run normally overwrites them before use,
        // but the mode 2 reset branches set only one of odd1 to odd4 and leave the other three as
        // the previous run left them.
        var betting = 0.0
        var winning = 0.0

        var odd1 = 0.0
        var odd2 = 0.0
        var odd3 = 0.0
        var odd4 = 0.0
        // Raw text of the four odds fields, copied at the start of every run.
        var odds1S: String? = null
        var odds2S: String? = null
        var odds3S: String? = null

        var odds4S: String? = null
        var bet1 = 0.0
        var bet2 = 0.0
        var bet3 = 0.0
        var bet4 = 0.0

        // The "/" placeholders are written before any watcher is attached, so filling them does
        // not start a calculation.
        if (type == 2) {
            sureOdds1.setText("/")
            sureOdds2.setText("/")
            sureOdds3.setText("/")
            sureOdds4.setText("/")
        }

        // Runs on every change to the first odds field. It reads the amount and all four odds
        // texts, converts them by mode, and blanks the outputs if any decimal odd is at most 1.
        // Otherwise it computes four stakes, the lowest payout and the percentage return, then
        // shows them with a verdict. A NumberFormatException, for example from an empty amount or
        // from text such as "-" or "." in a numeric mode, blanks the outputs instead.
        sureOdds1.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // False while another run is in progress, which is the case when the code itself
                // changes a watched field with setText.
                if (isEnabled) {
                    disable()
                    try {
                        // Read first, so an empty or non-numeric amount ends the run in the catch
                        // block before any odds are looked at.
                        betting = bettingAmount.text.toString().toDouble()
                        odds1S = s.toString()
                        odds2S = sureOdds2.text.toString()
                        odds3S = sureOdds3.text.toString()
                        odds4S = sureOdds4.text.toString()
                        if (type == 1) {
                            // Every field goes through the same conversion, so a single field
                            // between -100 and 100 yields 0.0 and blanks all outputs through the
                            // check below.
                            odd1 = americanToDecimal(odds1S!!.toDouble())
                            odd2 = americanToDecimal(odds2S!!.toDouble())
                            odd3 = americanToDecimal(odds3S!!.toDouble())
                            odd4 = americanToDecimal(odds4S!!.toDouble())
                        } else if (type == 2) {
                            // If the separator was deleted, the field is reset to "/" and its odds
                            // count as 0.0, so the check below clears the results.
                            if (odds1S!!.indexOf("/") == -1) {
                                // This setText re-enters this watcher at once; with the flag off,
                                // the nested call returns without effect, and odd1 is then set to
                                // 0.0.
                                sureOdds1.setText("/")
                                odd1 = 0.0
                            } else {
                                odd1 = fractionalToDecimal(odds1S!!)
                                odd2 = fractionalToDecimal(odds2S!!)
                                odd3 = fractionalToDecimal(odds3S!!)
                                odd4 = fractionalToDecimal(odds4S!!)
                            }
                        } else {
                            // Decimal mode: each field must already hold decimal odds such as
                            // "2.5"; empty text throws and reaches the catch block.
                            odd1 = odds1S!!.toDouble()
                            odd2 = odds2S!!.toDouble()
                            odd3 = odds3S!!.toDouble()
                            odd4 = odds4S!!.toDouble()
                        }
                        // Decimal odds of 1 or less return nothing above the stake on that
                        // outcome, and this test also catches the 0.0 the converters return for
                        // unreadable input. The guard is reopened before the return because the
                        // return skips the enable at the end.
                        if ((odd1 <= 1) || (odd2 <= 1) || (odd3 <= 1) || (odd4 <= 1)) {
                            betVal1.setText("")
                            betVal2.setText("")
                            betVal3.setText("")
                            betVal4.setText("")
                            winningAmount.setText("")
                            percentField.setText("")
                            displayField.setText("")
                            enable()
                            return
                        }
                        // each stake: product of the other three odds times the amount, over the sum of all triple products
                        var temp = odd2 * odd3 * odd4 * betting
                        // temp2 plus odd1*odd3*odd4 is the sum of all four triple products, the
                        // common divisor of every stake. With odds 2, 3, 4, 5 and an amount of
                        // 100, the triple products 24, 60, 30 and 40 sum to 154, so bet1 is
                        // 6000/154 = 38.96 after truncation, bet2 25.97, bet3 19.48 and bet4
                        // 15.58.
                        var temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet1 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet1 = truncate(bet1)
                        temp = odd1 * odd3 * odd4 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet2 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet2 = truncate(bet2)
                        temp = odd1 * odd2 * odd4 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet3 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet3 = truncate(bet3)
                        temp = odd1 * odd2 * odd3 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet4 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet4 = truncate(bet4)
                        if ((bet1 * odd1 < bet2 * odd2) && (bet1 * odd1 < (bet3 * odd3))) {
                            winning = bet1 * odd1
                        } else if ((bet2 * odd2 < bet3 * odd3)) {
                            winning = bet2 * odd2
                        } else {
                            winning = bet3 * odd3
                        }
                        // The smallest of the four payouts, stake times odds, is what comes back
                        // whichever outcome wins. Strict comparisons send ties to the later stake,
                        // so four equal payouts end in the bet4 branch. In the 2, 3, 4, 5 example
                        // the payouts are about 77.92, 77.91, 77.92 and 77.90, so bet4's is taken.
                        if ((bet1 * odd1 < bet2 * odd2) && (bet1 * odd1 < (bet3 * odd3)) && (bet1 * odd1 < (bet4 * odd4))) {
                            winning = bet1 * odd1
                        } else if ((bet2 * odd2 < bet3 * odd3) && (bet2 * odd2 < (bet4 * odd4))) {
                            winning = bet2 * odd2
                        } else if ((bet3 * odd3 < bet4 * odd4)) {
                            winning = bet3 * odd3
                        } else {
                            winning = bet4 * odd4
                        }
                        // Truncated like the stakes, so a payout of 77.919 shows as 77.91.
                        winning = truncate(winning)
                        // Return over the amount as a percentage. For example, a payout of 125 on
                        // 100 gives 25 and a payout of 96 gives -4. An amount of 0 makes every
                        // stake and the payout 0, which shows as 0 rather than the NaN of 0/0.
                        val percent = if (betting == 0.0) 0.0 else (winning - betting) * 100 / betting
                        // Written even when truncation leaves the stakes slightly short of the
                        // amount, 99.99 in the 2, 3, 4, 5 example.
                        setFormattedText(betVal1, bet1)
                        setFormattedText(betVal2, bet2)
                        setFormattedText(betVal3, bet3)
                        setFormattedText(betVal4, bet4)
                        setFormattedText(winningAmount, winning)
                        setFormattedText(percentField, percent)
                        // A payout equal to the amount counts as not sure. The verdict text comes
                        // from the string resources, with a green or red text colour.
                        if (winning > betting) {
                            displayField.setText(R.string.BetSure)
                            displayField.setTextColor(Color.GREEN)
                        } else {
                            displayField.setText(R.string.NotBetSure)
                            displayField.setTextColor(Color.RED)
                        }
                    } catch (e: NumberFormatException) {
                        // Reached when the amount or an odds text does not parse. The outputs are
                        // blanked, and the colour set by the last successful run stays on the now
                        // empty verdict field.
                        betVal1.setText("")
                        betVal2.setText("")
                        betVal3.setText("")
                        betVal4.setText("")
                        winningAmount.setText("")
                        percentField.setText("")
                        displayField.setText("")
                    }
                    // Reopens the guard after both the successful path and the catch block.
                    enable()
                }
            }

            // beforeTextChanged and afterTextChanged are required by TextWatcher and do nothing;
            // all work happens in onTextChanged.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }


            override fun afterTextChanged(s: Editable?) {
            }
        })


        // Watcher for the second odds field. It matches the first watcher except that the second
        // field's text comes from s and, in mode 2, the "/" reset applies to the second field.
        sureOdds2.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isEnabled) {
                    disable()
                    try {
                        betting = bettingAmount.text.toString().toDouble()
                        odds1S = sureOdds1.text.toString()
                        odds2S = s.toString()
                        odds3S = sureOdds3.text.toString()
                        odds4S = sureOdds4.text.toString()
                        // American mode: +150 in this field becomes 2.5 and -200 becomes 1.5
                        // before the stakes are computed.
                        if (type == 1) {
                            odd1 = americanToDecimal(odds1S!!.toDouble())
                            odd2 = americanToDecimal(odds2S!!.toDouble())
                            odd3 = americanToDecimal(odds3S!!.toDouble())
                            odd4 = americanToDecimal(odds4S!!.toDouble())
                        } else if (type == 2) {
                            // Resets the second field to "/", whose odds count as 0.0.
                            if (odds2S!!.indexOf("/") == -1) {
                                // The nested onTextChanged from this setText returns at once
                                // because the guard is off.
                                sureOdds2.setText("/")
                                odd2 = 0.0
                            } else {
                                odd1 = fractionalToDecimal(odds1S!!)
                                odd2 = fractionalToDecimal(odds2S!!)
                                odd3 = fractionalToDecimal(odds3S!!)
                                odd4 = fractionalToDecimal(odds4S!!)
                            }
                        } else {
                            odd1 = odds1S!!.toDouble()
                            odd2 = odds2S!!.toDouble()
                            odd3 = odds3S!!.toDouble()
                            odd4 = odds4S!!.toDouble()
                        }
                        // Same validity test as the first watcher. It runs before any division, so
                        // the divisor is a sum of products of values above 1 and is never zero.
                        if ((odd1 <= 1) || (odd2 <= 1) || (odd3 <= 1) || (odd4 <= 1)) {
                            betVal1.setText("")
                            betVal2.setText("")
                            betVal3.setText("")
                            betVal4.setText("")
                            winningAmount.setText("")
                            percentField.setText("")
                            displayField.setText("")
                            enable()
                            return
                        }
                        // With all four odds at 5.0 and an amount of 100, each triple product is
                        // 125, the sum is 500, and every stake is 125*100/500 = 25.
                        var temp = odd2 * odd3 * odd4 * betting
                        var temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet1 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet1 = truncate(bet1)
                        temp = odd1 * odd3 * odd4 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet2 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet2 = truncate(bet2)
                        temp = odd1 * odd2 * odd4 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet3 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet3 = truncate(bet3)
                        temp = odd1 * odd2 * odd3 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet4 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet4 = truncate(bet4)
                        if ((bet1 * odd1 < bet2 * odd2) && (bet1 * odd1 < (bet3 * odd3))) {
                            winning = bet1 * odd1
                        } else if ((bet2 * odd2 < bet3 * odd3)) {
                            winning = bet2 * odd2
                        } else {
                            winning = bet3 * odd3
                        }
                        // For the all-5.0 example every payout is 125, so the ties fall through to
                        // bet4 * odd4 = 125.
                        if ((bet1 * odd1 < bet2 * odd2) && (bet1 * odd1 < (bet3 * odd3)) && (bet1 * odd1 < (bet4 * odd4))) {
                            winning = bet1 * odd1
                        } else if ((bet2 * odd2 < bet3 * odd3) && (bet2 * odd2 < (bet4 * odd4))) {
                            winning = bet2 * odd2
                        } else if ((bet3 * odd3 < bet4 * odd4)) {
                            winning = bet3 * odd3
                        } else {
                            winning = bet4 * odd4
                        }
                        winning = truncate(winning)
                        // With the all-5.0 example this is (125 - 100) * 100 / 100 = 25.
                        val percent = if (betting == 0.0) 0.0 else (winning - betting) * 100 / betting
                        setFormattedText(betVal1, bet1)
                        setFormattedText(betVal2, bet2)
                        setFormattedText(betVal3, bet3)
                        setFormattedText(betVal4, bet4)
                        setFormattedText(winningAmount, winning)
                        setFormattedText(percentField, percent)
                        // Only a payout strictly above the amount shows the sure verdict.
                        if (winning > betting) {
                            displayField.setText(R.string.BetSure)
                            displayField.setTextColor(Color.GREEN)
                        } else {
                            displayField.setText(R.string.NotBetSure)
                            displayField.setTextColor(Color.RED)
                        }
                    } catch (e: NumberFormatException) {
                        // Same clearing as in the first watcher; the stake fields lose the values
                        // from the previous run.
                        betVal1.setText("")
                        betVal2.setText("")
                        betVal3.setText("")
                        betVal4.setText("")
                        winningAmount.setText("")
                        percentField.setText("")
                        displayField.setText("")
                    }
                    // Runs after both the try body and the catch block, so the guard is always
                    // reopened unless a different exception type escapes.
                    enable()
                }
            }

            // No-op, as in every watcher here.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }


            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Watcher for the third odds field. It matches the others except that the third field's
        // text comes from s and, in mode 2, the "/" reset applies to the third field.
        sureOdds3.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isEnabled) {
                    disable()
                    try {
                        betting = bettingAmount.text.toString().toDouble()
                        odds1S = sureOdds1.text.toString()
                        odds2S = sureOdds2.text.toString()
                        // The third field's new text; the other three odds texts and the amount
                        // are read from their views.
                        odds3S = s.toString()
                        odds4S = sureOdds4.text.toString()
                        if (type == 1) {
                            odd1 = americanToDecimal(odds1S!!.toDouble())
                            odd2 = americanToDecimal(odds2S!!.toDouble())
                            odd3 = americanToDecimal(odds3S!!.toDouble())
                            odd4 = americanToDecimal(odds4S!!.toDouble())
                        } else if (type == 2) {
                            // Resets the third field to "/", whose odds count as 0.0.
                            if (odds3S!!.indexOf("/") == -1) {
                                // odd3 becomes 0.0, so the check below blanks every output even
                                // though odd1, odd2 and odd4 keep values from the previous run.
                                sureOdds3.setText("/")
                                odd3 = 0.0
                            } else {
                                odd1 = fractionalToDecimal(odds1S!!)
                                odd2 = fractionalToDecimal(odds2S!!)
                                odd3 = fractionalToDecimal(odds3S!!)
                                odd4 = fractionalToDecimal(odds4S!!)
                            }
                        } else {
                            odd1 = odds1S!!.toDouble()
                            odd2 = odds2S!!.toDouble()
                            odd3 = odds3S!!.toDouble()
                            odd4 = odds4S!!.toDouble()
                        }
                        // In fractional mode, a field still showing only "/" converts to 0.0 and
                        // keeps all outputs empty until all four fractions are filled in.
                        if ((odd1 <= 1) || (odd2 <= 1) || (odd3 <= 1) || (odd4 <= 1)) {
                            betVal1.setText("")
                            betVal2.setText("")
                            betVal3.setText("")
                            betVal4.setText("")
                            winningAmount.setText("")
                            percentField.setText("")
                            displayField.setText("")
                            enable()
                            return
                        }
                        // Fractional example: "1/1" in every field gives 2.0 each. Each triple
                        // product is 8 and the sum is 32, so with an amount of 100 every stake is
                        // 800/32 = 25.
                        var temp = odd2 * odd3 * odd4 * betting
                        var temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet1 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet1 = truncate(bet1)
                        temp = odd1 * odd3 * odd4 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet2 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet2 = truncate(bet2)
                        temp = odd1 * odd2 * odd4 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet3 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet3 = truncate(bet3)
                        temp = odd1 * odd2 * odd3 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet4 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet4 = truncate(bet4)
                        if ((bet1 * odd1 < bet2 * odd2) && (bet1 * odd1 < (bet3 * odd3))) {
                            winning = bet1 * odd1
                        } else if ((bet2 * odd2 < bet3 * odd3)) {
                            winning = bet2 * odd2
                        } else {
                            winning = bet3 * odd3
                        }
                        // In the "1/1" example every payout is 25 * 2 = 50, and the tie falls
                        // through to bet4's.
                        if ((bet1 * odd1 < bet2 * odd2) && (bet1 * odd1 < (bet3 * odd3)) && (bet1 * odd1 < (bet4 * odd4))) {
                            winning = bet1 * odd1
                        } else if ((bet2 * odd2 < bet3 * odd3) && (bet2 * odd2 < (bet4 * odd4))) {
                            winning = bet2 * odd2
                        } else if ((bet3 * odd3 < bet4 * odd4)) {
                            winning = bet3 * odd3
                        } else {
                            winning = bet4 * odd4
                        }
                        winning = truncate(winning)
                        // For the "1/1" example this gives (50 - 100) * 100 / 100 = -50, shown as
                        // "-50".
                        val percent = if (betting == 0.0) 0.0 else (winning - betting) * 100 / betting
                        setFormattedText(betVal1, bet1)
                        setFormattedText(betVal2, bet2)
                        setFormattedText(betVal3, bet3)
                        setFormattedText(betVal4, bet4)
                        setFormattedText(winningAmount, winning)
                        setFormattedText(percentField, percent)
                        // The "1/1" example shows the not-sure verdict in red, since 50 is below
                        // 100.
                        if (winning > betting) {
                            displayField.setText(R.string.BetSure)
                            displayField.setTextColor(Color.GREEN)
                        } else {
                            displayField.setText(R.string.NotBetSure)
                            displayField.setTextColor(Color.RED)
                        }
                    } catch (e: NumberFormatException) {
                        // Also reached in fractional mode when a part such as "a" in "a/2" fails
                        // to parse inside fractionalToDecimal? No: that exception is caught there
                        // and returns 0.0, so in mode 2 this block mainly handles an unreadable
                        // amount.
                        betVal1.setText("")
                        betVal2.setText("")
                        betVal3.setText("")
                        betVal4.setText("")
                        winningAmount.setText("")
                        percentField.setText("")
                        displayField.setText("")
                    }
                    // Reopens the guard so the next edit to any field is processed.
                    enable()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }


            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Watcher for the fourth odds field. It matches the others except that the fourth field's
        // text comes from s and, in mode 2, the "/" reset applies to the fourth field.
        sureOdds4.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isEnabled) {
                    disable()
                    try {
                        betting = bettingAmount.text.toString().toDouble()
                        odds1S = sureOdds1.text.toString()
                        odds2S = sureOdds2.text.toString()
                        odds3S = sureOdds3.text.toString()
                        odds4S = s.toString()
                        // American example: +300 in all four fields gives 4.0 each.
                        if (type == 1) {
                            odd1 = americanToDecimal(odds1S!!.toDouble())
                            odd2 = americanToDecimal(odds2S!!.toDouble())
                            odd3 = americanToDecimal(odds3S!!.toDouble())
                            odd4 = americanToDecimal(odds4S!!.toDouble())
                        } else if (type == 2) {
                            // Resets the fourth field to "/", whose odds count as 0.0.
                            if (odds4S!!.indexOf("/") == -1) {
                                // Restoring "/" puts a slash back whenever it is deleted; because
                                // the guard is off, this does not trigger another run.
                                sureOdds4.setText("/")
                                odd4 = 0.0
                            } else {
                                odd1 = fractionalToDecimal(odds1S!!)
                                odd2 = fractionalToDecimal(odds2S!!)
                                odd3 = fractionalToDecimal(odds3S!!)
                                odd4 = fractionalToDecimal(odds4S!!)
                            }
                        } else {
                            odd1 = odds1S!!.toDouble()
                            odd2 = odds2S!!.toDouble()
                            odd3 = odds3S!!.toDouble()
                            odd4 = odds4S!!.toDouble()
                        }
                        // A decimal odd of exactly 1.0 also fails here, since it would return only
                        // the stake.
                        if ((odd1 <= 1) || (odd2 <= 1) || (odd3 <= 1) || (odd4 <= 1)) {
                            betVal1.setText("")
                            betVal2.setText("")
                            betVal3.setText("")
                            betVal4.setText("")
                            winningAmount.setText("")
                            percentField.setText("")
                            displayField.setText("")
                            enable()
                            return
                        }
                        // With +300, i.e. 4.0 in every field, and an amount of 100, each triple
                        // product is 64, the sum is 256, and every stake is 6400/256 = 25.
                        var temp = odd2 * odd3 * odd4 * betting
                        var temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet1 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet1 = truncate(bet1)
                        temp = odd1 * odd3 * odd4 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet2 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet2 = truncate(bet2)
                        temp = odd1 * odd2 * odd4 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet3 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet3 = truncate(bet3)
                        temp = odd1 * odd2 * odd3 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet4 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet4 = truncate(bet4)
                        if ((bet1 * odd1 < bet2 * odd2) && (bet1 * odd1 < (bet3 * odd3))) {
                            winning = bet1 * odd1
                        } else if ((bet2 * odd2 < bet3 * odd3)) {
                            winning = bet2 * odd2
                        } else {
                            winning = bet3 * odd3
                        }
                        // With every odd at 4.0, all payouts are 25 * 4 = 100, and the bet4 branch
                        // is taken.
                        if ((bet1 * odd1 < bet2 * odd2) && (bet1 * odd1 < (bet3 * odd3)) && (bet1 * odd1 < (bet4 * odd4))) {
                            winning = bet1 * odd1
                        } else if ((bet2 * odd2 < bet3 * odd3) && (bet2 * odd2 < (bet4 * odd4))) {
                            winning = bet2 * odd2
                        } else if ((bet3 * odd3 < bet4 * odd4)) {
                            winning = bet3 * odd3
                        } else {
                            winning = bet4 * odd4
                        }
                        winning = truncate(winning)
                        // The +300 example gives (100 - 100) * 100 / 100 = 0, shown as "0".
                        val percent = if (betting == 0.0) 0.0 else (winning - betting) * 100 / betting
                        setFormattedText(betVal1, bet1)
                        setFormattedText(betVal2, bet2)
                        setFormattedText(betVal3, bet3)
                        setFormattedText(betVal4, bet4)
                        setFormattedText(winningAmount, winning)
                        setFormattedText(percentField, percent)
                        // In the +300 example the payout equals the amount, so the red not-sure
                        // verdict is shown.
                        if (winning > betting) {
                            displayField.setText(R.string.BetSure)
                            displayField.setTextColor(Color.GREEN)
                        } else {
                            displayField.setText(R.string.NotBetSure)
                            displayField.setTextColor(Color.RED)
                        }
                    } catch (e: NumberFormatException) {
                        // Blanks the outputs when the amount or a numeric odds text does not
                        // parse.
                        betVal1.setText("")
                        betVal2.setText("")
                        betVal3.setText("")
                        betVal4.setText("")
                        winningAmount.setText("")
                        percentField.setText("")
                        displayField.setText("")
                    }
                    // Reopens the guard after this run.
                    enable()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }


            override fun afterTextChanged(s: Editable?) {
            }
        })


        // Watcher for the amount field. It reruns the full calculation with the new amount and the
        // current text of all four odds fields.
        bettingAmount.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isEnabled) {
                    disable()
                    try {
                        // The amount comes from s here; all four odds texts are read from their
                        // views.
                        betting = s.toString().toDouble()
                        odds1S = sureOdds1.text.toString()
                        odds2S = sureOdds2.text.toString()
                        odds3S = sureOdds3.text.toString()
                        odds4S = sureOdds4.text.toString()
                        if (type == 1) {
                            odd1 = americanToDecimal(odds1S!!.toDouble())
                            odd2 = americanToDecimal(odds2S!!.toDouble())
                            odd3 = americanToDecimal(odds3S!!.toDouble())
                            odd4 = americanToDecimal(odds4S!!.toDouble())
                        } else if (type == 2) {
                            // There is no "/" reset in this watcher: a fractional field without a
                            // slash splits into one part, fractionalToDecimal returns 0.0, and the
                            // outputs are blanked.
                            odd1 = fractionalToDecimal(odds1S!!)
                            odd2 = fractionalToDecimal(odds2S!!)
                            odd3 = fractionalToDecimal(odds3S!!)
                            odd4 = fractionalToDecimal(odds4S!!)
                        } else {
                            odd1 = odds1S!!.toDouble()
                            odd2 = odds2S!!.toDouble()
                            odd3 = odds3S!!.toDouble()
                            odd4 = odds4S!!.toDouble()
                        }

                        // The same test as in the odds watchers, so changing only the amount never
                        // shows stakes for invalid odds.
                        if ((odd1 <= 1) || (odd2 <= 1) || (odd3 <= 1) || (odd4 <= 1)) {
                            betVal1.setText("")
                            betVal2.setText("")
                            betVal3.setText("")
                            betVal4.setText("")
                            winningAmount.setText("")
                            percentField.setText("")
                            displayField.setText("")
                            enable()
                            return
                        }
                        // Stakes scale with the amount: with odds 2, 3, 4, 5 and an amount of 50,
                        // bet1 is 50*60/154 = 19.48 after truncation, half of the 38.96 for an
                        // amount of 100.
                        var temp = odd2 * odd3 * odd4 * betting
                        var temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet1 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet1 = truncate(bet1)
                        temp = odd1 * odd3 * odd4 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet2 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet2 = truncate(bet2)

                        temp = odd1 * odd2 * odd4 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet3 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet3 = truncate(bet3)

                        temp = odd1 * odd2 * odd3 * betting
                        temp2 = odd1 * odd2 * odd3 + odd2 * odd3 * odd4 + odd1 * odd2 * odd4
                        bet4 = temp / (temp2 + odd1 * odd3 * odd4)
                        bet4 = truncate(bet4)

                        if ((bet1 * odd1 < bet2 * odd2) && (bet1 * odd1 < (bet3 * odd3))) {
                            winning = bet1 * odd1
                        } else if ((bet2 * odd2 < bet3 * odd3)) {
                            winning = bet2 * odd2
                        } else {
                            winning = bet3 * odd3
                        }

                        // Chooses the smallest payout, with ties going to the later stake, as in
                        // the odds watchers.
                        if ((bet1 * odd1 < bet2 * odd2) &&
                            (bet1 * odd1 < (bet3 * odd3)) && (bet1 * odd1 < (bet4 * odd4))
                        ) {
                            winning = bet1 * odd1
                        } else if ((bet2 * odd2 < bet3 * odd3) && (bet2 * odd2 < (bet4 * odd4))) {
                            winning = bet2 * odd2
                        } else if ((bet3 * odd3 < bet4 * odd4)) {
                            winning = bet3 * odd3
                        } else {
                            winning = bet4 * odd4
                        }
                        winning = truncate(winning)
                        // For an amount of 0 this is 0, not the NaN of 0/0.
                        val percent = if (betting == 0.0) 0.0 else (winning - betting) * 100 / betting

                        setFormattedText(betVal1, bet1)
                        setFormattedText(betVal2, bet2)
                        setFormattedText(betVal3, bet3)
                        setFormattedText(betVal4, bet4)
                        setFormattedText(winningAmount, winning)
                        setFormattedText(percentField, percent)

                        // The verdict compares the truncated payout with the amount as typed.
                        if (winning > betting) {
                            displayField.setText(R.string.BetSure)
                            displayField.setTextColor(Color.GREEN)
                        } else {
                            displayField.setText(R.string.NotBetSure)
                            displayField.setTextColor(Color.RED)
                        }
                    } catch (e: NumberFormatException) {
                        // An empty amount field, for example after deleting every digit, ends here
                        // and blanks all outputs.
                        betVal1.setText("")
                        betVal2.setText("")
                        betVal3.setText("")
                        betVal4.setText("")
                        winningAmount.setText("")
                        percentField.setText("")
                        displayField.setText("")
                    }
                    // Reopens the guard for the next edit.
                    enable()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // No-op; all work happens in onTextChanged.
            override fun afterTextChanged(s: Editable?) {}
        })

        // The watchers stay attached to the views inside root; nothing here removes them.
        return root
    }

    /**
     * Callback from SureBetActivity.SelectionListener. It writes an error-level log entry with tag
     * "test" and does not read position or change any field or view.
     */
    override fun onOddSelected(position: Int) {
        Log.e("test", "4")
    }
}
