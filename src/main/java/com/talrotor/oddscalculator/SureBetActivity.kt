/*
 * Android screen with two spinners: one picks which of three odds fragments fills the fragmentOdds
 * frame, and the other picks an odds type that is passed to that fragment. Both spinner positions
 * are saved in the "sureOdd" preferences on every change and restored in onCreate. showFragment
 * builds the fragment, makes it the selectionListener, and every caller then reports the current
 * type to it through onOddSelected. The options menu switches between screens, toggles the theme
 * stored in the "theme" preferences by restarting the activity, and can start the in-app review
 * flow.
 */
package com.talrotor.oddscalculator

import app.odds.AskForReviewFailureHandler
import app.odds.NoOpReviewListener
import app.odds.OddsFragment
import app.odds.SureBetFragment
import app.odds.SureBetReviewListener
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.TaskExecutors

class SureBetActivity : AppCompatActivity() {

    lateinit var reviewManager: ReviewManager

    lateinit var reviewInfo: ReviewInfo

    interface SelectionListener {
        fun onOddSelected(id: Int)
    }

    var selectionListener: SelectionListener? = null

    var pref = "sureOdd"
    var oddTypeKey = "oddType"
    var oddNoKey = "oddNo"

    override fun onCreate(savedInstanceState: Bundle?) {

        // The review request starts at launch and its result goes to SureBetReviewListener; the
        // rateMe menu item does nothing until reviewInfo has been set.
        reviewManager = ReviewManagerFactory.create(this)
        val requestReviewFlow = reviewManager.requestReviewFlow()

        requestReviewFlow.addOnCompleteListener(SureBetReviewListener(this))


        val sp = getSharedPreferences("theme", Context.MODE_PRIVATE)
        val currTheme = sp.getInt("idTheme", 1)
        // setTheme runs before super.onCreate so the theme applies to the views inflated below.
        // When no theme is stored the default 1 picks the dark theme.
        setTheme(if (currTheme == 1) R.style.AppThemeDark else R.style.AppThemeWhite)

        super.setTitle(R.string.oddsSure)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sure_bet)

        val oddNoSpinner = findViewById<Spinner>(R.id.spinner_odd_no)
        ArrayAdapter.createFromResource(
            this,
            R.array.surebet_options,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            oddNoSpinner.adapter = adapter
        }
        val oddTypeSpinner = findViewById<Spinner>(R.id.spinner_odd_type)
        ArrayAdapter.createFromResource(
            this,
            R.array.calculator_options,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            oddTypeSpinner.adapter = adapter
        }

        val reset = findViewById<Button>(R.id.reset)
        reset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Reset rebuilds the fragment from the current spinner positions, so any entered
                // state is discarded. The new fragment is then told the current type.
                showFragment(oddNoSpinner.selectedItemPosition, oddTypeSpinner.selectedItemPosition)
                selectionListener?.onOddSelected(oddTypeSpinner.selectedItemPosition)
            }
        })

        // Restore the saved choices from the preferences
        oddNoSpinner.setSelection(getSavedInt(pref, oddNoKey))
        // A missing key reads as 0, so on first launch both spinners show their first option and
        // Odds2Fragment is shown.
        oddTypeSpinner.setSelection(getSavedInt(pref, oddTypeKey))
        showFragment(getSavedInt(pref, oddNoKey), oddTypeSpinner.selectedItemPosition)
        selectionListener?.onOddSelected(oddTypeSpinner.selectedItemPosition)


        oddNoSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The new position is saved before the fragment is swapped. apply writes it
                // asynchronously.
                val editor: SharedPreferences.Editor = getSharedPreferences(pref, Context.MODE_PRIVATE).edit()
                editor.putInt(oddNoKey, position)
                editor.apply()
                // The fragment choice comes from this spinner's new position, and the type comes
                // from the other spinner.
                showFragment(position, oddTypeSpinner.selectedItemPosition)
                selectionListener?.onOddSelected(oddTypeSpinner.selectedItemPosition)
                Log.e("type3", oddTypeSpinner.selectedItemPosition.toString())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        oddTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val editor: SharedPreferences.Editor = getSharedPreferences(pref, Context.MODE_PRIVATE).edit()
                editor.putInt(oddTypeKey, position)
                editor.apply()
                showFragment(oddNoSpinner.selectedItemPosition, oddTypeSpinner.selectedItemPosition)
                // Here position equals oddTypeSpinner.selectedItemPosition, because this spinner's
                // selection has just changed.
                selectionListener?.onOddSelected(position)

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.GoToConverter -> {
                val intent = Intent(this, ConverterActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.GoToSureBet -> {
                val intent = Intent(this, SureBetActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.GoToCalculator -> {
                val intent = Intent(this, CalculatorActivity::class.java)
                startActivity(intent)
                finish()
            }

            // onPrepareOptionsMenu sets the checked state from the stored theme, where 1 means
            // dark. Unchecking saves 0 for the white theme, checking saves 1, and either way the
            // activity restarts.
            R.id.ChangeTheme -> if (item.isChecked) {
                item.isChecked = false
                saveThemeAndRestart(0)
            } else {
                item.isChecked = true
                saveThemeAndRestart(1)
            }


            R.id.rateMe -> {
                if (::reviewInfo.isInitialized) {
                    // Failures of the review flow are handled on the main thread by
                    // AskForReviewFailureHandler.
                    val flow = reviewManager.launchReviewFlow(this@SureBetActivity, reviewInfo)
                    flow.addOnFailureListener(TaskExecutors.MAIN_THREAD, AskForReviewFailureHandler.INSTANCE)
                    flow.addOnCompleteListener(NoOpReviewListener.INSTANCE)
                }
            }

            else -> return super.onOptionsItemSelected(item)
        }
        // true is returned for every listed item, including rateMe when no review could be
        // launched.
        return true
    }

    /**
     * Maps selectedId 0 to Odds2Fragment, 1 to SureBetFragment and 2 to OddsFragment. Any other
     * value returns early, leaving the shown fragment and selectionListener unchanged. The type
     * reaches the fragment as its "type" argument.
     */
    fun showFragment(selectedId: Int, type: Int) {
        val bundle = Bundle()
        bundle.putInt("type", type)
        val fragment: Fragment
        when (selectedId) {
            0 -> fragment = Odds2Fragment()
            1 -> fragment = SureBetFragment()
            2 -> fragment = OddsFragment()
            else -> {
                return
            }
        }
        fragment.arguments = bundle
        // The cast throws a ClassCastException if the fragment does not implement
        // SelectionListener.
        selectionListener = fragment as SelectionListener
        val frame: FrameLayout = findViewById(R.id.fragmentOdds)
        // Clears any views left in the frame before the transaction replaces its fragment.
        frame.removeAllViews()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragmentOdds, fragment)

        fragmentTransaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.my_options_menu, menu)
        return true
    }

    /**
     * Disables the navigation entry whose name matches localClassName, so the entry for the
     * current screen cannot be chosen.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (this.localClassName == "ConverterActivity") {
            menu.findItem(R.id.GoToConverter).isEnabled = false
        }
        if (this.localClassName == "CalculatorActivity") {
            menu.findItem(R.id.GoToCalculator).isEnabled = false
        }
        if (this.localClassName == "SureBetActivity") {
            menu.findItem(R.id.GoToSureBet).isEnabled = false
        }
        val sp: SharedPreferences = getSharedPreferences("theme", Context.MODE_PRIVATE)
        val currTheme: Int = sp.getInt("idTheme", 1)

        val checkable = menu.findItem(R.id.ChangeTheme)

        // Keeps the theme checkbox in step with the stored value, because onOptionsItemSelected
        // toggles based on isChecked.
        if (currTheme == 1) {
            checkable.isChecked = true
        } else {

            checkable.isChecked = false
        }

        return true
    }

    /**
     * Returns 0 when the key is absent. The editor is applied without any puts, so nothing is
     * written.
     */
    fun getSavedInt(pref: String, key: String): Int {
        val settings = getSharedPreferences(pref, Context.MODE_PRIVATE)
        val editor = settings.edit()
        val value = settings.getInt(key, 0)
        editor.apply()
        return value
    }

    fun saveThemeAndRestart(theme: Int) {
        val sharedPref = getSharedPreferences("theme", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPref.edit()
        editor.putInt("idTheme", theme)
        editor.apply()
        // Finishes and relaunches with the same intent so that onCreate reads the newly saved
        // theme. Each overridePendingTransition(0, 0) call suppresses the animation, so the
        // restart appears instant.
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

}
