/*
 * Runs the odds calculator screen: the user enters a stake and any number of per-game odds, and
 * the screen shows the stake multiplied by every filled-in odd as the winning. The odds list is
 * handed to the RecyclerView adapter, and stake edits, adapter edits, format changes and game
 * removals all call onOddsChanged to recompute the winning. Picking a new format in the spinner
 * first rewrites every stored odd from the previous format into the new one. The odds list and the
 * format are saved under the keys "odds" and "spinnerVal", both in the saved state bundle and in
 * the intent extras used for theme restarts. The options menu switches screens, toggles the theme
 * or opens the in-app review flow.
 */
package com.talrotor.oddscalculator

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.odds.AskForReviewFailureListener
import app.odds.CalculatorReviewListener
import app.odds.NoOpTaskListener
import app.odds.OddItem
import app.odds.OddsAdapter
import app.odds.OddsChangeListener
import app.odds.databinding.ActivityCalculatorBinding
import app.util.OddsMath.gcd
import app.util.OddsMath.isWhole
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.TaskExecutors
import kotlin.math.abs

// Kotlin classes are final by default.
class CalculatorActivity : AppCompatActivity(), OddsChangeListener {

    // The odds calculator allows the user to add as
    // many odds as they like. The adapter manages this list.
    // The spinner selects the odds format (Decimal, Fractional or American).
    private lateinit var binding: ActivityCalculatorBinding
    /**
     * Holds the odds list for the screen; it is replaced from the intent or the saved state in
     * onCreate and then passed to the adapter, so it must be assigned before the adapter is built.
     */
    var odds = ArrayList<OddItem>()
    /**
     * Holds the format that was active before the latest spinner selection; the selection listener
     * compares it with currentSpinnerValue to pick a conversion.
     */
    var previousSpinnerValue = "Decimal"
    /**
     * Holds the format now shown; it is restored from extras or saved state so that the spinner's
     * restored selection matches it and no conversion runs.
     */
    var currentSpinnerValue = "Decimal"

    // Member variables for the in-app review
    lateinit var manager: ReviewManager
    /**
     * Nullable; the rate item in the menu does nothing until this holds a value.
     */
    @JvmField
    var reviewInfo: ReviewInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Asks for the review flow up front, so a ReviewInfo may be ready by the time the user
        // picks the rate item.
        manager = ReviewManagerFactory.create(this)
        manager.requestReviewFlow().addOnCompleteListener(CalculatorReviewListener(this))
        var prefs: SharedPreferences = getSharedPreferences("theme", Context.MODE_PRIVATE)
        // Theme 1, also the default when nothing is stored, selects the dark style; any other
        // stored value selects the white style.
        var t: Int = prefs.getInt("idTheme", 1)
        if (t == 1) {
            setTheme(R.style.AppThemeDark)
        } else {
            setTheme(R.style.AppThemeWhite)
        }
        // The theme is set before super.onCreate and before the layout is inflated, so the
        // inflated views use it.
        setTitle(R.string.oddsCalculator)
        super.onCreate(savedInstanceState)


        binding = ActivityCalculatorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        var betValue = findViewById<EditText>(R.id.bettingValue2)
        var winValue = findViewById<EditText>(R.id.winningValue2)
        // Recomputes the winning as the stake is typed.
        betValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // If a change occurs in the betting value, it is necessary to update the winning value.
                if (sequence.toString().isNotEmpty()) {
                    try {
                        val bettingString = sequence.toString()
                        // A stake that does not parse as a number, such as a lone "-", leaves the
                        // winning field unchanged.
                        val bettingValue = bettingString.toDoubleOrNull()
                        if (bettingValue != null) {
                            onOddsChanged()
                        }
                    } catch (_: NumberFormatException) {
                    }
                } else {
                    // An emptied stake also empties the winning field, since onOddsChanged would
                    // return early on it.
                    winValue.setText("")
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        val spinner: Spinner = findViewById(R.id.spinner)
        // The format names in this array must match the strings "Decimal", "Fractional" and
        // "American" that the conversion and winning code compares against.
        val adapter = ArrayAdapter.createFromResource(this, R.array.calculator_options, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        // Restore the odds passed in the intent or saved before a recreation, or start with two
        // empty games.
        if (savedInstanceState == null) {
            // The extras path is the one switchTheme takes when it restarts the screen, so the
            // current odds and format carry over.
            if (intent.extras != null) {
                odds = intent.extras!!.getParcelableArrayList("odds")!!
                currentSpinnerValue = intent.extras?.getString("spinnerVal").toString()
                Log.e("test",currentSpinnerValue)
                // Selects the spinner entry whose text equals the passed format; if none matches,
                // the spinner keeps its first entry.
                for (i in 0 until spinner.count) {
                    if (spinner.getItemAtPosition(i).toString() == currentSpinnerValue) {
                        spinner.setSelection(i)
                    }
                }
            } else {
                // A fresh screen starts with two empty games named Game1 and Game2.
                odds.add(OddItem("Game1", ""))
                odds.add(OddItem("Game2", ""))
            }
        } else {
            // A recreated screen, after a rotation for example, gets back what onSaveInstanceState
            // stored. The spinner restores its own position.
            odds = savedInstanceState.getParcelableArrayList("odds")!!
            currentSpinnerValue = savedInstanceState.getString("spinnerVal").toString()
        }

        // Connects data objects to the RecyclerView, using the adapter class to manage them.
        binding.oddsList.layoutManager = LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false)
        // Registers this activity as the change listener, so edits made in the list reach
        // onOddsChanged.
        binding.oddsList.adapter = OddsAdapter(odds, this)
        (binding.oddsList.adapter as OddsAdapter).changeListener = this

        // The "Add game" capability appends a new Odd item into the odds array.
        // The adapter is also notified of the change.
        binding.addGame.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Names the game after the list size plus one; with two games the new one is Game3
                // at index 2.
                val newItem = "Game" + (odds.size + 1).toString()
                // Generate new item and append to odds array.
                odds.add(odds.size, OddItem(newItem, ""))
                var adapter = binding.oddsList.adapter as OddsAdapter
                // Notifies only the one appended row and scrolls to it, so the new game is
                // visible.
                adapter.notifyItemRangeInserted(odds.size - 1, 1)
                binding.oddsList.scrollToPosition((binding.oddsList.adapter as OddsAdapter).itemCount - 1)

            }
        })

        // Each selection shifts current into previous, then runs the single branch matching that
        // pair of formats. If the previous and current formats are equal, as when the restored
        // format is reported again, no branch runs and the odds stay as they are.
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, i: Int, l: Long) {
                previousSpinnerValue = currentSpinnerValue
                currentSpinnerValue = parent.getItemAtPosition(i).toString()
                try
                {
                    Log.e("previousSpinnerValue",previousSpinnerValue)
                    Log.e("currentSpinnerValue",currentSpinnerValue)

                }
                catch (e: NumberFormatException) {
                }

                // The conversions rewrite the adapter's items in place.
                val newData = (binding.oddsList.adapter as OddsAdapter).items

                // Case: Decimal -> Fractional.
                if (previousSpinnerValue == "Decimal" && currentSpinnerValue == "Fractional") {
                    Log.i("Decimal","Fractional")

                    // An empty odd, or a decimal of 1 or less such as 1.0 or 0.8, has no profit to
                    // express and becomes the bare "/".
                    for (o in newData) {
                        if (o.valueNonNull == "") {
                            o.value = "/"
                        } else {
                            try {
                                val dec = o.value.toDouble()
                                if (dec <= 1) {
                                    o.value = "/"
                                } else {
                                    val multiplyIntegersFactor = 1000;
                                    // Scales the decimal profit to thousandths and reduces it. For
                                    // example, 2.5 gives 1500/1000, the GCD is 500, and the result
                                    // is 3/2. Digits past the third decimal are rounded off, so
                                    // 1.3333 becomes 333/1000.
                                    var num = Math.round((dec * multiplyIntegersFactor) - multiplyIntegersFactor).toInt()
                                    var den = multiplyIntegersFactor;
                                    // When the rounded profit is zero, for example from 1.0004,
                                    // the divisor starts at 1 so the loop ends at 1 and the result
                                    // is 0/1000; a zero start would never stop.
                                    var gcd1 = if (num == 0) 1 else num;
                                    var gcd2 = multiplyIntegersFactor;
                                    // Greatest common divisor by repeated subtraction
                                    while (gcd1 != gcd2) { if (gcd1 > gcd2) gcd1 -= gcd2 else gcd2 -= gcd1 }
                                    // Both parts are divided by the same divisor, so the ratio is
                                    // unchanged, for example 1500/1000 divided by 500 becomes 3/2.
                                    num /= gcd1;
                                    den /= gcd1;
                                    o.value = "$num/$den"
                                }
                            } catch (e: NumberFormatException) {
                                o.value = "/"
                            }
                        }
                    }
                }





                // American > Fractional
                if (previousSpinnerValue == "American" && currentSpinnerValue == "Fractional") {
                    Log.i("American","Fractional")
                    // An odd that is empty or does not parse becomes the bare "/".
                    for (o in newData) {
                        if (o.valueNonNull == "") {
                            o.value = "/"
                        } else {
                            try {
                                val dec = o.value.toDouble()
                                // At 100 and above the American value is the numerator over 100,
                                // each divided by the gcd result. Values at or below 100 use their
                                // absolute value as the denominator instead, written den/num.
                                if (dec >= 100) {
                                    var multiplyIntegersFactor = 100;
                                    var gcf: Double = gcd(dec, multiplyIntegersFactor.toDouble())
                                    var num: Int = (dec / gcf).toInt();
                                    var den: Int = (multiplyIntegersFactor / gcf).toInt();
                                    o.value = "$num/$den";
                                }
                                if (dec <= 100) {
                                    var multiplyIntegersFactor = 100;
                                    var gcf: Double = gcd(abs(dec), multiplyIntegersFactor.toDouble())
                                    var num: Int = (abs(dec) / gcf).toInt();
                                    var den: Int = (multiplyIntegersFactor / gcf).toInt();
                                    o.value = "$den/$num";
                                }
                            } catch (e: NumberFormatException) {
                                o.value = "/"
                            }
                        }
                    }
                }

                // Fractional > Decimal
                if (previousSpinnerValue == "Fractional" && currentSpinnerValue == "Decimal") {
                    Log.i("Fractional","Decimal")
                    for (o in newData) {
                        // Both the empty string and the bare "/" are turned back into an empty
                        // decimal.
                        if (o.valueNonNull == "" || o.valueNonNull == "/") {
                            o.value = ""
                        } else {
                            try {
                                val values = o.valueNonNull.split("/")
                                val n: String = values[0]
                                val d: String = values[1]
                                if (n != "" && d != "") {
                                    val num = n.toDouble()
                                    val den = d.toDouble()
                                    // Decimal odds are one plus the fraction, rounded to two
                                    // places; 3/2 gives 1 + 1.5 = 2.5.
                                    o.value = (Math.round((1 + (num / den)) * 100) / 100.0).toString()
                                } else {
                                    // A half-filled fraction such as "3/" becomes empty.
                                    o.value = ""
                                }
                            } catch (e: NumberFormatException) {
                                o.value = ""
                            }
                        }
                    }
                }

                // Fractional > American
                if (previousSpinnerValue == "Fractional" && currentSpinnerValue == "American") {
                    Log.i("Fractional","American")

                    for (o in newData) {
                        try {
                            if (o.valueNonNull == "" || o.valueNonNull == "/") {
                                o.value = ""
                            } else {
                                val values = o.valueNonNull.split("/")
                                val n: String = values[0]
                                val d: String = values[1]
                                if (n != "" && d != "") {
                                    // Parts are parsed as integers here, so a part with a decimal
                                    // point fails to parse and the odd is cleared.
                                    val num = n.toInt()
                                    val den = d.toInt()
                                    // A fraction of 1 or more gives a positive value of 100 times
                                    // the fraction, for example 3/2 gives 150. A smaller fraction
                                    // gives a negative value of minus 100 over it, for example 1/2
                                    // gives -200. The result is truncated to an integer.
                                    if (num >= den) {
                                        val dec = 100 * (n.toDouble() / d.toDouble())
                                        o.value = dec.toInt().toString()
                                    } else if (num < den) {
                                        val dec = -100 / (n.toDouble() / d.toDouble())
                                        o.value = dec.toInt().toString()
                                    }
                                } else {
                                    o.value = ""
                                }
                            }
                        } catch (e: NumberFormatException) {
                            o.value = ""
                        }
                    }
                }

                // Decimal > American
                if (previousSpinnerValue == "Decimal" && currentSpinnerValue == "American") {
                    Log.i("Decimal","American")

                    for (o in newData) {
                        if (o.valueNonNull == "") {
                            o.value = ""
                        } else {
                            try {
                                val dec = o.value.toDouble()
                                // Decimal odds of 1 or less have no American equivalent and are
                                // cleared.
                                if (dec > 1) {
                                    // At 2 and above the value is the profit times 100, for
                                    // example 2.5 gives 150. Below 2 it is minus 100 over the
                                    // profit, for example 1.5 gives -200, and 1.75 gives -133.333,
                                    // which is then rounded to -133.33.
                                    var american = if (dec >= 2) (dec - 1) * 100 else -100 / (dec - 1)
                                    american = Math.round(american * 100) / 100.0
                                    // Whole results are written without a decimal part, so 150.0
                                    // is shown as 150.
                                    o.value = (if (isWhole(american)) american.toInt().toString() else american.toString())
                                } else {
                                    o.value = ""
                                }
                            } catch (e: NumberFormatException) {
                                o.value = ""
                            }
                        }
                    }
                }
                if (previousSpinnerValue == "American" && currentSpinnerValue == "Decimal") {
                    Log.i("American","Decimal")

                    for (o in newData) {
                        if (o.valueNonNull != "") {
                            try {
                                var dec = o.value.toDouble()

                                // 150 gives 1.5 + 1 = 2.5 and -200 gives 0.5 + 1 = 1.5. Any value
                                // strictly between -100 and 100 maps to 1.0, which is shown as 1.
                                dec = if (dec >= 100) (dec / 100) + 1 else (if (dec <= -100) (100 / Math.abs(dec)) + 1 else 1.0)
                                dec = Math.round(dec * 100) / 100.0

                                o.value = (if (isWhole(dec)) dec.toInt().toString() else dec.toString())
                                // Skips the clearing below once the value is converted; empty or
                                // unparseable odds fall through to it.
                                continue
                            } catch (e: NumberFormatException) {
                            }
                        }
                        o.value = ""
                    }
                }

                // Logic to apply conversion of values denominated in previous spinner value to
                // current spinner value.
                val nums = (binding.oddsList.adapter as OddsAdapter).items.size
                val correction = binding.oddsList.adapter as OddsAdapter
                for (i in 0 until nums) {
                    correction.items[i].value = newData[i].valueNonNull
                }
                (binding.oddsList.adapter as OddsAdapter).notifyDataSetChanged()
                // Recomputes the winning with the converted values; the spinner already shows the
                // new format, which onOddsChanged reads.
                onOddsChanged()
                (binding.oddsList.adapter as OddsAdapter).oddsFormat = currentSpinnerValue

            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }


    /**
     * Saves the odds and format under the same keys onCreate reads on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("odds", odds)
        outState.putString("spinnerVal", currentSpinnerValue)
    }

    @Suppress("EMPTY_CATCH_BLOCK")
    override fun onOddsChanged() {
        var betValue = findViewById<EditText>(R.id.bettingValue2)
        var winValue = findViewById<EditText>(R.id.winningValue2)
        // The winning is recomputed from the adapter's items, not from the odds field.
        val data = (binding.oddsList.adapter as OddsAdapter).items
        var betting: Double
        // An unparseable or empty stake stops the calculation and leaves the winning field as it
        // was.
        betting = try {
            betValue.text.toString().toDouble()
        } catch (ignored: NumberFormatException) {
            return
        }
        var odd: Double
        // The format is read from the spinner's current selection, so it stays right while the
        // conversion listener runs.
        val option = binding.spinner.selectedItem.toString()
        // The winning is the stake multiplied by every filled-in odd.
        for (o in data) {
            // Empty odds are skipped, so they count as a factor of 1.
            if (o.valueNonNull != "") {
                if (option == "Fractional") {
                    try {
                        val values = o.value.split("/")
                        // Any odd that is not exactly two parts, or that fails to parse, stops the
                        // whole calculation, and the last shown winning stays in place.
                        if (values.size != 2) {
                            return
                        }
                        val n = values[0]
                        val d = values[1]
                        if (n != "" && d != "") {
                            val num = n.toDouble()
                            val den = d.toDouble()
                            // A fractional odd of 3/2 becomes the decimal factor 2.5; a
                            // half-filled fraction such as "3/" is skipped.
                            odd = 1 + (num / den)
                            betting *= odd
                        }
                    } catch (ignored: NumberFormatException) {
                        return
                    }
                }
                if (option == "Decimal") {
                    try {
                        odd = o.valueNonNull.toDouble()
                        betting *= odd
                    } catch (ignored: NumberFormatException) {
                        return
                    }
                }

                if (option == "American") {
                    try {
                        val dec = o.valueNonNull.toDouble()
                        // This uses the same mapping as the American to Decimal conversion,
                        // including the factor 1.0 for values between -100 and 100. Each factor is
                        // rounded to two places before it multiplies the stake.
                        odd = if (dec >= 100) {
                            (dec / 100) + 1
                        } else if (dec <= -100) {
                            (100 / Math.abs(dec)) + 1
                        } else {
                            1.0
                        }
                        odd = Math.round(odd * 100) / 100.0
                        betting *= odd

                    } catch (ignored: NumberFormatException) {
                        return
                    }
                }
            }
        }
        // For example, a stake of 10 with decimal odds 2.0 and 1.5 gives 10 × 2.0 × 1.5 = 30. The
        // result is rounded to cents and shown without ".0" when whole.
        var winning = betting
        winning = Math.round(winning * 100) / 100.0
        winValue.setText((if (isWhole(winning)) winning.toInt().toString() else winning.toString()))
    }


    /**
     * Called when the user removes a game; the view's tag holds the position of the game.
     */
    fun sendMessage(view: View) {
        // The view's tag must hold a parseable position inside the list.
        var id = Integer.parseInt(view.getTag().toString())
        odds.removeAt(id)
        var adapter = binding.oddsList.adapter as OddsAdapter
        // A full refresh renumbers the rows after the removal, and the winning is recomputed
        // without the removed odd.
        adapter.notifyDataSetChanged()
        onOddsChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.my_options_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        // Disables the menu entry that points at the screen already shown; localClassName is the
        // class name relative to the package, so only the entry for this screen's own name
        // matches.
        if (localClassName == "ConverterActivity") {
            val m = menu.findItem(R.id.GoToConverter)
            m.isEnabled = false
        }
        if (localClassName == "CalculatorActivity") {
            val m = menu.findItem(R.id.GoToCalculator)
            m.isEnabled = false
        }
        if (localClassName == "SureActivity") {
            val m = menu.findItem(R.id.GoToSureBet)
            m.isEnabled = false
        }
        // The theme checkbox is checked exactly when the stored theme is the dark value 1.
        val prefs: SharedPreferences = getSharedPreferences("theme", MODE_PRIVATE)
        val t: Int = prefs.getInt("idTheme", 1)

        if (t == 1) {
            menu.findItem(R.id.ChangeTheme).setChecked(true)

        } else {
            menu.findItem(R.id.ChangeTheme).setChecked(false)

        }



        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // Each navigation entry starts the target screen and finishes this one, so the screens
            // do not stack up.
            R.id.GoToCalculator -> {
                val intent = Intent(this, CalculatorActivity::class.java)
                startActivity(intent)
                finish()
                return true
            }
            R.id.GoToConverter -> {
                val intent2 = Intent(this, ConverterActivity::class.java)
                startActivity(intent2)
                finish()
                return true
            }
            R.id.GoToSureBet -> {
                val intent3 = Intent(this, SureBetActivity::class.java)
                startActivity(intent3)
                finish()
                return true
            }
            R.id.ChangeTheme -> {
                // Checking the item stores the dark theme 1; unchecking it stores 0, the white
                // theme.
                if (item.isChecked) {
                    item.isChecked = false
                    switchTheme(0)
                } else {
                    item.isChecked = true
                    switchTheme(1)
                }
                return true
            }

            R.id.rateMe -> {
                // Launches the review flow only once a ReviewInfo has been stored. Failures are
                // handled on the main thread, and the item is consumed either way.
                reviewInfo?.let {
                    manager.launchReviewFlow(this, it).addOnFailureListener(
                        TaskExecutors.MAIN_THREAD, AskForReviewFailureListener.INSTANCE).addOnCompleteListener(NoOpTaskListener.INSTANCE)
                }
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Stores the theme choice and restarts this screen, because a theme is applied only in
     * onCreate.
     */
    fun switchTheme(t: Int) {
        val pref = getSharedPreferences("theme", Context.MODE_PRIVATE)
        val editor = pref.edit();
        editor.putInt("idTheme", t)
        editor.apply()

        // Puts the current odds and format into the reused intent, so the restarted screen takes
        // the extras path in onCreate and keeps the user's games.
        intent.putExtra("odds", odds)
        intent.putExtra("spinnerVal", currentSpinnerValue)
        // Zero animations on both sides of the restart make the theme change look like a redraw
        // rather than a screen change.
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }
}
