/*
 * Computes a two-way sure bet: when the stake or either odds field changes, the stake is split so
 * both outcomes pay about the same. The split, the guaranteed return, the profit percentage and a
 * sure/not-sure message are then shown. Three text watchers run the same steps: parse the stake
 * and both odds, convert the odds to decimal by oddsType, require both above 1, split, truncate to
 * cents and format. They share captured locals and the recalculating flag, which stops their own
 * setText calls from starting nested recalculations.
 */
package com.talrotor.oddscalculator

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment

class Odds2Fragment : Fragment(),SureBetActivity.SelectionListener {
    /**
     * Odds format: 1 is American, 2 is fractional, and any other value, including null, is read as
     * decimal. It is set from the "type" argument or by onOddSelected and read on every
     * recalculation, so a change applies from the next edit.
     */
    private var oddsType: Int? = 0

    override fun onOddSelected(selectedItem: Int) {
        oddsType = selectedItem
    }
    /**
     * Shared re-entry guard for all three watchers. Each watcher clears it before working and sets
     * it again afterwards. Its setText calls fire watchers synchronously, and those see false and
     * return, so the "/" reset below does not recurse.
     */
    var recalculating = true

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Retrieve the arguments

        if (arguments != null) {
            if (arguments!!.containsKey("type")) {
            oddsType = arguments?.get("type") as Int
        }
        }


        // Assign the values
         val rootView =  inflater.inflate(R.layout.fragment_odds2, container, false)

        val bettingAmount = rootView.findViewById<EditText>(R.id.bettingAmount)
        val winningAmount = rootView.findViewById<EditText>(R.id.winningAmount)
        val sureOdds1 = rootView.findViewById<EditText>(R.id.sureOdds1)
        val sureOdds2 = rootView.findViewById<EditText>(R.id.sureOdds2)
        val betVal1 = rootView.findViewById<EditText>(R.id.betVal1)
        val betVal2 = rootView.findViewById<EditText>(R.id.betVal2)
        val display = rootView.findViewById<EditText>(R.id.display)
        val percent = rootView.findViewById<EditText>(R.id.percent)

        // These locals are captured by all three watchers and hold scratch values. Each run reads
        // the fields again and overwrites them.
        var bet1: Double = 0.0
        var bet2: Double = 0.0
        var stake = 0.0
        var total: Double = 0.0
        var oddStr1: String? = null
        var oddStr2: String? = null
        var odds1 = 0.0
        var odds2 = 0.0


        // The "/" placeholders are set before any watcher is attached, so they trigger no
        // recalculation.
        if (oddsType != null && oddsType==2) {
            sureOdds1.setText("/")
            sureOdds2.setText("/")
        }

        // Recalculates when the first odds field changes. It takes that field's new text from the
        // callback and reads the stake and the second odds from their fields.
        sureOdds1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                if (recalculating) {
                    recalculating = false
                    try {
                        stake = bettingAmount.text.toString().toDouble()
                        oddStr1 = charSequence.toString()
                        oddStr2 = sureOdds2.text.toString()
                        if (oddsType != null && oddsType==1) {
                            // American odds convert as in americanToDecimal: "150" becomes 2.5 and
                            // "-200" becomes 1.5. A value between -100 and 100 gives 0, which
                            // fails the test below.
                            odds1 = americanToDecimal(oddStr1!!.toDouble())
                            odds2 = americanToDecimal(oddStr2!!.toDouble())
                        } else if (oddsType != null && oddsType==2) {
                            // A deleted separator is restored, and the field's odds count as 0 so
                            // the outputs are cleared below.
                            if (!oddStr1!!.contains("/")) {
                                sureOdds1.setText("/")
                                odds1 = 0.0
                            } else {
                                odds1 = fractionalToDecimal(oddStr1!!)
                                odds2 = fractionalToDecimal(oddStr2!!)
                            }
                        } else {
                            odds1 = oddStr1!!.toDouble()
                            odds2 = oddStr2!!.toDouble()
                        }
                        // Both decimal odds must be above 1. A 0 from the conversion helpers marks
                        // unusable input and clears the outputs.
                        if (odds1 > 1 && odds2 > 1) {
                            // Each bet is proportional to the other outcome's odds, so bet1*odds1
                            // and bet2*odds2 both equal stake*odds1*odds2/(odds1+odds2). Example:
                            // stake 100, odds 2.5 and 1.8 give bet1 = 180/4.3 = 41.86 and bet2 =
                            // 250/4.3 = 58.13 after truncation.
                            bet1 = stake * odds2 / (odds1 + odds2)
                            bet2 = stake * odds1 / (odds1 + odds2)
                            // Truncation can leave a cent unplaced: in the example, 41.86 + 58.13
                            // = 99.99.
                            bet1 = truncateToCents(bet1)
                            bet2 = truncateToCents(bet2)
                            // The smaller payout is what is returned whichever outcome wins.
                            // Example: 41.86*2.5 = 104.65 and 58.13*1.8 = 104.634, so the total is
                            // 104.63 and the percentage is 4.63.
                            total = if (bet1 * odds1 < bet2 * odds2) bet1 * odds1 else bet2 * odds2
                            total = truncateToCents(total)
                            // A stake of 0 returns nothing and gains nothing, so it shows 0 rather
                            // than the NaN of 0/0.
                            val percentage: Double = if (stake == 0.0) 0.0 else (total - stake) * 100 / stake
                            setFormattedValue(betVal1, bet1)
                            setFormattedValue(betVal2, bet2)
                            setFormattedValue(winningAmount, total)
                            setFormattedValue(percent, percentage)
                            // The bet counts as sure only when the guaranteed return is strictly
                            // above the stake; an equal return shows NotBetSure in red.
                            if (total > stake) display.setText(R.string.BetSure) else display.setText(R.string.NotBetSure)
                            if (total > stake) display.setTextColor(Color.GREEN) else display.setTextColor(
                                Color.RED
                            )
                        } else {
                            // Odds not above 1 blank all five output fields.
                            betVal1.setText("")
                            betVal2.setText("")
                            winningAmount.setText("")
                            percent.setText("")
                            display.setText("")
                        }
                    } catch (ex: NumberFormatException) {
                        // Any unparseable stake or odds, such as "", "-" or "abc", lands here and
                        // blanks the same outputs.
                        betVal1.setText("")
                        betVal2.setText("")
                        winningAmount.setText("")
                        percent.setText("")
                        display.setText("")
                    }
                    // Runs after both the normal path and the catch, so the next edit can
                    // recalculate.
                    recalculating = true
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        // Mirrors the first odds watcher with the roles swapped. In fractional mode it restores
        // "/" only in its own field and zeroes odds2.
        sureOdds2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                if (recalculating) {
                    recalculating = false
                    try {
                        stake = bettingAmount.text.toString().toDouble()
                        oddStr1 = sureOdds1.text.toString()
                        oddStr2 = charSequence.toString()
                        if (oddsType != null && oddsType==1) {
                            odds1 = americanToDecimal(oddStr1!!.toDouble())
                            odds2 = americanToDecimal(oddStr2!!.toDouble())
                        } else if (oddsType != null && oddsType==2) {
                            // As in the first watcher, a deleted separator is restored and this
                            // field's odds count as 0, so the outputs are cleared.
                            if (!oddStr2!!.contains("/")) {
                                sureOdds2.setText("/")
                                odds2 = 0.0
                            } else {
                                odds1 = fractionalToDecimal(oddStr1!!)
                                odds2 = fractionalToDecimal(oddStr2!!)
                            }
                        } else {
                            odds1 = oddStr1!!.toDouble()
                            odds2 = oddStr2!!.toDouble()
                        }
                        if (odds1 > 1 && odds2 > 1) {
                            bet1 = stake * odds2 / (odds1 + odds2)
                            bet2 = stake * odds1 / (odds1 + odds2)
                            bet1 = truncateToCents(bet1)
                            bet2 = truncateToCents(bet2)
                            total = if (bet1 * odds1 < bet2 * odds2) bet1 * odds1 else bet2 * odds2
                            total = truncateToCents(total)
                            val percentage: Double = if (stake == 0.0) 0.0 else (total - stake) * 100 / stake
                            setFormattedValue(betVal1, bet1)
                            setFormattedValue(betVal2, bet2)
                            setFormattedValue(winningAmount, total)
                            setFormattedValue(percent, percentage)
                            if (total > stake) display.setText(R.string.BetSure) else display.setText(R.string.NotBetSure)
                            if (total > stake) display.setTextColor(Color.GREEN) else display.setTextColor(
                                Color.RED
                            )
                        } else {
                            betVal1.setText("")
                            betVal2.setText("")
                            winningAmount.setText("")
                            percent.setText("")
                            display.setText("")
                        }
                    } catch (ex: NumberFormatException) {
                        betVal1.setText("")
                        betVal2.setText("")
                        winningAmount.setText("")
                        percent.setText("")
                        display.setText("")
                    }
                    recalculating = true
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        // Recalculates when the stake changes. Unlike the odds watchers, it checks no separator
        // before converting, and malformed fractions become 0 in fractionalToDecimal.
        bettingAmount.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (recalculating) {
                    recalculating = false
                    try {
                        stake = s.toString().toDouble()
                        oddStr1 = sureOdds1.text.toString()
                        oddStr2 = sureOdds2.text.toString()
                        if (oddsType != null && oddsType==1) {
                            odds1 = americanToDecimal(oddStr1!!.toDouble())
                            odds2 = americanToDecimal(oddStr2!!.toDouble())
                        } else if (oddsType != null && oddsType==2) {
                            // A bare "/" converts to 0, so a stake typed before any fraction
                            // clears the outputs.
                            odds1 = fractionalToDecimal(oddStr1!!)
                            odds2 = fractionalToDecimal(oddStr2!!)
                        } else {
                            odds1 = oddStr1!!.toDouble()
                            odds2 = oddStr2!!.toDouble()
                        }
                        if (odds1 > 1 && odds2 > 1) {
                            bet1 = stake * odds2 / (odds1 + odds2)
                            bet2 = stake * odds1 / (odds1 + odds2)
                            bet1 = truncateToCents(bet1)
                            bet2 = truncateToCents(bet2)
                            total = if (bet1 * odds1 < bet2 * odds2) bet1 * odds1 else bet2 * odds2
                            total = truncateToCents(total)
                            val percentage: Double = if (stake == 0.0) 0.0 else (total - stake) * 100 / stake
                            setFormattedValue(betVal1, bet1)
                            setFormattedValue(betVal2, bet2)
                            setFormattedValue(winningAmount, total)
                            setFormattedValue(percent, percentage)
                            if (total > stake) display.setText(R.string.BetSure) else display.setText(R.string.NotBetSure)
                            if (total > stake) display.setTextColor(Color.GREEN) else display.setTextColor(
                                Color.RED
                            )
                        } else {
                            betVal1.setText("")
                            betVal2.setText("")
                            winningAmount.setText("")
                            percent.setText("")
                            display.setText("")
                        }
                    } catch (ex: NumberFormatException) {
                        // In fractional mode, a first odds field that has lost its "/" is reset to
                        // it; a typed fraction is kept. The guard is false here, so this does not
                        // recurse.
                        if (oddsType != null && oddsType==2 && !sureOdds1.text.contains("/")) sureOdds1.setText("/")
                        betVal1.setText("")
                        betVal2.setText("")
                        winningAmount.setText("")
                        percent.setText("")
                        display.setText("")
                    }
                    recalculating = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }



    companion object {

        /**
         * Converts American odds to decimal, rounded to two places. Example: +150 gives 1 + 1.5 =
         * 2.5, and -300 gives 1 + 0.333 = 1.33. Inputs between -100 and 100 match neither branch
         * and return 0, which callers treat as unusable.
         */
        private fun americanToDecimal(americanOdds: Double): Double {
            var decimalOdds = 0.0
            if (americanOdds >= 100) {
                decimalOdds = 1 + americanOdds / 100
            }
            if (americanOdds <= -100) {
                decimalOdds = 1 + 100 / Math.abs(americanOdds)
            }
            decimalOdds = Math.round(decimalOdds * 100) / 100.0
            return decimalOdds
        }

        /**
         * Converts "a/b" to 1 + a/b, rounded to two places. Example: "5/2" gives 3.5 and "1/3"
         * gives 1.33. A bare "/", a missing part, more than one "/" or a non-numeric part returns
         * 0, with the parse error swallowed.
         */
        private fun fractionalToDecimal(odds: String): Double {
            var decimal = 0.0
            try {
                val odd: List<String> = odds.split("/")
                if (odd.size == 2 && odd[0].isNotEmpty() && odd[1].isNotEmpty()) decimal =
                    Math.round((1 + odd[0].toDouble() / odd[1].toDouble()) * 100) / 100.0
            } catch (ex: NumberFormatException) {
            }
            return decimal
        }

        /**
         * toInt drops the fraction toward zero, so 41.869 becomes 41.86 and -1.239 becomes -1.23.
         * Values are never rounded up.
         */
        private fun truncateToCents(x: Double): Double {
            return (x * 100).toInt() / 100.0
        }

        // Display with no decimals if we have whole, with 2 decimals if we have parts of a dollar
        private fun setFormattedValue(text: EditText, value: Double) {
            // Example: a total of 104.0 shows as "104", while 4.63 shows as "4.63".
            if (value == Math.floor(value)) {
                text.setText(value.toInt().toString())
            } else {
                // %.2f rounds half-up in the default locale, so a value that carries float error,
                // such as a percentage of 4.629999, still shows as "4.63".
                text.setText(String.format("%.2f", value))
            }
        }
    }
}
