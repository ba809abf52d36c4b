/*
 * Converts betting odds between American, decimal, fractional (a numerator field and a denominator
 * field) and implied-probability forms, and computes the winnings from a stake. Each odds field
 * has a TextWatcher gated by its own boolean flag. Before writing to the other fields, a watcher
 * clears the other flags so its own setText calls do not set off their watchers, and every exit
 * path turns all flags back on through enableAllWatchers. After a complete conversion the field
 * texts are copied into string fields. applyTheme writes those strings to preferences and restarts
 * the activity, and onCreate reads them back and removes them. onCreate also counts creations to
 * show an install prompt and requests a Play review flow, which the rate menu item launches once
 * reviewInfo is non-null.
 */
package com.talrotor.oddscalculator;

import app.odds.AskForReviewErrorListener;
import app.odds.ConverterReviewListener;
import app.odds.InstallPromptDialog;
import app.odds.NoOpCompletionListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

public final class ConverterActivity extends AppCompatActivity {
    public ReviewManager reviewManager;
    /**
     * Stays null until a review flow result supplies it; the rate menu item does nothing while it
     * is null.
     */
    public ReviewInfo reviewInfo;

    /**
     * Each flag gates one odds watcher. A watcher that is writing clears the others, so its
     * programmatic setText calls reach those watchers only as immediate returns.
     */
    public boolean americanEnabled = true;
    public boolean decimalEnabled = true;
    public boolean britishFirstEnabled = true;
    public boolean britishSecondEnabled = true;
    public boolean probabilityEnabled = true;


    /**
     * Last complete snapshot of the field texts, persisted by applyTheme across the theme restart
     * and restored in onCreate.
     */
    public String bettingAmount = "";
    public String americanOdds = "";
    public String decimalOdds = "";
    public String britishOddsFirst = "";
    public String britishOddsSecond = "";
    public String probability = "";
    public String winningAmount = "";

    /**
     * Copies every field's current text into the snapshot strings. Watchers call it only after a
     * full conversion, so early exits on empty or invalid input leave the previous snapshot in
     * place.
     */
    public final void saveInputs(EditText americanOddsText, EditText decimalOddsText, EditText britishOddsFirstText, EditText britishOddsSecondText, EditText probabilityText, EditText bettingAmountText, EditText winningAmountText) {
        this.bettingAmount = bettingAmountText.getText().toString();
        this.americanOdds = americanOddsText.getText().toString();
        this.decimalOdds = decimalOddsText.getText().toString();
        this.britishOddsFirst = britishOddsFirstText.getText().toString();
        this.britishOddsSecond = britishOddsSecondText.getText().toString();
        this.bettingAmount = bettingAmountText.getText().toString();
        this.winningAmount = winningAmountText.getText().toString();
        this.probability = probabilityText.getText().toString();
    }


    public void onCreate(Bundle savedInstanceState) {
        // The review flow is requested at creation so a result may be ready by the time the rate
        // menu item is used.
        reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow().addOnCompleteListener(new ConverterReviewListener(this));

        SharedPreferences prefs = getSharedPreferences("theme", MODE_PRIVATE);
        // The theme is applied before super.onCreate and setContentView, because views inflated
        // earlier would keep the old theme. A missing idTheme defaults to 1, which selects the
        // dark style.
        setTheme((prefs.getInt("idTheme", 1) == 1) ? R.style.AppThemeDark : R.style.AppThemeWhite);

        SharedPreferences.Editor editor = prefs.edit();
        // These keys exist only right after applyTheme. A normal launch finds none, so the stake
        // defaults to "100" and the odds fields start empty.
        bettingAmount = prefs.getString("bettingAmount", "100");
        americanOdds = prefs.getString("americanOdds", "");
        decimalOdds = prefs.getString("decimalOdds", "");
        britishOddsFirst = prefs.getString("britishOddsFirst", "");
        britishOddsSecond = prefs.getString("britishOddsSecond", "");
        probability = prefs.getString("probability", "");
        winningAmount = prefs.getString("winningAmount", "");

        // The restored keys are removed at once, so a later fresh launch starts from the defaults
        // instead of stale values.
        editor.remove("bettingAmount");
        editor.remove("americanOdds");
        editor.remove("decimalOdds");
        editor.remove("britishOddsFirst");
        editor.remove("britishOddsSecond");
        editor.remove("winningAmount");
        editor.remove("probability");
        editor.apply();

        setTitle(R.string.oddsConverter);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_converter);
        // Counts every creation, including the restart done by applyTheme. getPrefInt returns 0
        // for a missing key, so the first launch stores 1.
        getSharedPreferences("appInfo", MODE_PRIVATE).edit().putInt("counter", getPrefInt("appInfo", "counter") + 1).apply();
        // When dontshow is 0 and the counter has reached 5, the counter is reset to 0 and the
        // prompt is shown, so it appears about every fifth creation.
        if (this.getPrefInt("appInfo", "dontshow") == 0 && this.getPrefInt("appInfo", "counter") >= 5) {
            SharedPreferences prefs3 = getSharedPreferences("appInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor2 = prefs3.edit();
            editor2.putInt("counter", 0);
            editor2.apply();
            // show the install prompt dialog
            FragmentManager fragmentManager = getSupportFragmentManager();
            DialogFragment alert = new InstallPromptDialog();
            alert.show(fragmentManager, "MyCustomFragment");
        }

        // These local EditTexts shadow the string fields of the same names; this.name still refers
        // to the snapshot strings.
        EditText americanOdds = findViewById(R.id.americanOdds);
        EditText decimalOdds = findViewById(R.id.decimalOdds);
        EditText britishOddsFirst = findViewById(R.id.britishOddsFirst);
        EditText britishOddsSecond = findViewById(R.id.britishOddsSecond);
        EditText probability = findViewById(R.id.probability);
        EditText bettingAmount = findViewById(R.id.bettingValue);
        EditText winningAmount = findViewById(R.id.winningValue);

        // Restored text is set before any watcher is attached, so filling the fields here runs no
        // conversion.
        bettingAmount.setText(this.bettingAmount);
        americanOdds.setText(this.americanOdds);
        decimalOdds.setText(this.decimalOdds);
        britishOddsFirst.setText(this.britishOddsFirst);
        britishOddsSecond.setText(this.britishOddsSecond);
        probability.setText(this.probability);
        winningAmount.setText(this.winningAmount);

        // The stake watcher checks no flag, so it runs on every edit, including one made by
        // another watcher. It clears every flag so its own write to the winnings field triggers
        // nothing.
        bettingAmount.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){
                americanEnabled = false;
                decimalEnabled = false;
                britishFirstEnabled = false;
                britishSecondEnabled = false;
                probabilityEnabled = false;
                double bet;
                double odds;
                try {
                    // Both stake and decimal odds must parse. An empty or non-numeric value in
                    // either clears the winnings.
                    bet = Double.parseDouble(String.valueOf(s));
                    odds = Double.parseDouble(decimalOdds.getText().toString());
                } catch (NumberFormatException e) {
                    winningAmount.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                // Payoff is stake times decimal odds, rounded to thousandths. For example, 12.3456
                // becomes 12345.6, rounds to 12346 and divides to 12.346.
                double payoff = bet * odds;
                payoff = Math.round(payoff * 1000);
                payoff = payoff / 1000;
                // Whole results show without a trailing ".0", so 100 × 2.5 shows as "250".
                if (isWhole(payoff)) winningAmount.setText(String.valueOf((int) payoff));
                else winningAmount.setText(String.valueOf(payoff));
                saveInputs(americanOdds, decimalOdds, britishOddsFirst, britishOddsSecond, probability, bettingAmount, winningAmount);
                enableAllWatchers(ConverterActivity.this);
            }

            public void afterTextChanged(Editable s){}
        });
        americanOdds.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Returns at once when another watcher is the one writing this field.
                if(!americanEnabled) return;
                decimalEnabled = false;
                britishFirstEnabled = false;
                britishSecondEnabled = false;
                probabilityEnabled = false;

                double decimal;
                // The variable base is the constant 100, used as the American base stake and as
                // the percent scale.
                double base = 100.00;
                double american;
                int fraction;
                int gcd;
                try {
                    // Clearing the American field blanks every derived field.
                    if (String.valueOf(s).length() == 0) {
                        decimalOdds.setText("");
                        britishOddsFirst.setText("");
                        britishOddsSecond.setText("");
                        probability.setText("");
                        winningAmount.setText("");
                        enableAllWatchers(ConverterActivity.this);
                        return;
                    }
                    // Partial input such as "-" or "+" fails to parse. The other fields keep their
                    // current values and the flags are re-enabled.
                    american = Double.parseDouble(String.valueOf(s));
                } catch (Exception e){
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                // Zero is rejected by clearing the field. americanEnabled is turned off first, so
                // that setText("") re-enters this watcher only to return at once.
                if (american == 0) {
                    americanEnabled = false;
                    americanOdds.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                if (american >= 100) { //Converting from + american to decimals
                    // With base as the constant 100, +150 gives ((150/100)+1)*100 = 250, which
                    // rounds to 250 and divides to decimal 2.5.
                    decimal = (((american/base) + 1) * base);
                    decimal = Math.round(decimal);
                    decimal = decimal / 100;
                    if (isWhole(decimal)) decimalOdds.setText(String.valueOf((int)decimal));
                    else decimalOdds.setText(String.valueOf(decimal));
                    //probability
                    double percent;
                    // Scaling by 100 twice then dividing by 100 gives a percentage with two
                    // decimals. For +150, 100/250 = 0.4 becomes 4000, so the result is 40.
                    percent = ((base/(american + base)) * base * base);
                    percent = Math.round(percent);
                    percent = percent / 100;
                    if (isWhole(percent)) probability.setText(String.valueOf((int)percent));
                    else probability.setText(String.valueOf(percent));
                    //fraction
                    gcd = (int) gcd(ConverterActivity.this, american, base);
                    britishOddsFirst.setText(String.valueOf((int) (american / gcd)));
                    britishOddsSecond.setText(String.valueOf((int) (base / gcd)));
                }
                else if (american <= -100) { //Converting from - american to decimal
                    // For -200, (100/200 + 1) × 100 = 150, which divides to decimal 1.5.
                    decimal = (((base/(Math.abs(american))) + 1) * base);
                    decimal = Math.round(decimal);
                    decimal = decimal / 100;
                    if (isWhole(decimal)) decimalOdds.setText(String.valueOf((int)decimal));
                    else decimalOdds.setText(String.valueOf(decimal));
                    //probability
                    double percent;
                    // For -200, 200/300 × 10000 = 6666.67, which rounds to 6667 and divides to
                    // 66.67.
                    percent = ((Math.abs(american)/(Math.abs(american) + base)) * base * base);
                    percent = Math.round(percent);
                    percent = percent / 100;
                    if (isWhole(percent)) probability.setText(String.valueOf((int)percent));
                    else probability.setText(String.valueOf(percent));
                    //fraction
                    gcd = (int) gcd(ConverterActivity.this, Math.abs(american), base);
                    fraction = (int) (Math.abs(american) / gcd);
                    britishOddsFirst.setText(String.valueOf((int) (base / gcd)));
                    britishOddsSecond.setText(String.valueOf(fraction));
                }
                else {
                    // Values between -100 and 100, other than the zero handled above, are not
                    // valid American odds, so the derived fields are blanked.
                    decimalOdds.setText("");
                    britishOddsFirst.setText("");
                    britishOddsSecond.setText("");
                    probability.setText("");
                    winningAmount.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }

                double bet;
                try {
                    // Decimal odds are read back from the field just written, so the payout uses
                    // the value rounded to two places. Odds of -150 show 1.67, and a stake of 100
                    // pays 167.
                    bet = Double.parseDouble(bettingAmount.getText().toString());
                    decimal = Double.parseDouble(decimalOdds.getText().toString());
                } catch (NumberFormatException e) {
                    winningAmount.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                double payoff = bet * decimal;
                payoff = Math.round(payoff * 1000);
                payoff = payoff / 1000;
                if (isWhole(payoff)) winningAmount.setText(String.valueOf((int) payoff));
                else winningAmount.setText(String.valueOf(payoff));
                saveInputs(americanOdds, decimalOdds, britishOddsFirst, britishOddsSecond, probability, bettingAmount, winningAmount);

                enableAllWatchers(ConverterActivity.this);
            }
            public void afterTextChanged(Editable s){

            }
        });
        decimalOdds.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Returns when another watcher is writing the decimal field.
                if(!decimalEnabled) return;
                americanEnabled = false;
                britishFirstEnabled = false;
                britishSecondEnabled = false;
                probabilityEnabled = false;
                double decimal;
                try {
                    if(String.valueOf(s).length() == 0){
                        americanOdds.setText("");
                        britishOddsFirst.setText("");
                        britishOddsSecond.setText("");
                        probability.setText("");
                        winningAmount.setText("");
                        enableAllWatchers(ConverterActivity.this);
                        return;
                    }
                    // Unparseable text such as "2." parses fine, but "." does not. On failure the
                    // flags are re-enabled and the other fields are left untouched.
                    decimal = Double.parseDouble(String.valueOf(s));
                } catch (Exception e){
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                // decimalEnabled stays on here, so clearing the field re-enters this watcher
                // through its empty-input branch. That branch blanks the other fields, so entering
                // 0 empties them all.
                if(decimal == 0) {
                    americanEnabled = false;
                    decimalOdds.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                if (decimal > 1) {
                    //Probability
                    double percent;
                    // Implied probability is 1/decimal as a percentage with two decimals. Decimal
                    // 2.5 gives 0.4, which becomes 40.
                    percent = 1/decimal;
                    percent = percent*100*100;
                    percent = Math.round(percent);
                    percent = percent / 100;
                    if (isWhole(percent)) probability.setText(String.valueOf((int)percent));
                    else probability.setText(String.valueOf(percent));

                    //american
                    if (decimal >= 2) americanOdds.setText(String.valueOf((int) Math.round((decimal-1)*100)));
                    else americanOdds.setText(String.valueOf((int) Math.round(-100/(decimal-1))));
                    //fraction
                    int gcd = 1;
                    // Only three decimal places of the decimal odds enter the fraction, because
                    // it is rounded to thousandths. Decimal 2.5 gives 1500/1000, and decimal 1.5
                    // gives 500/1000. Both values stay positive because decimal > 1, so the
                    // subtraction loop ends.
                    int first = (int) Math.round(decimal * 1000 - 1000);
                    int second = 1000;
                    if (first != 0) {
                        // greatest common divisor by repeated subtraction
                        gcd = first;
                        int rest = second;
                        // Repeated subtraction with 1500 and 1000 runs 500/1000, then 500/500, and
                        // stops with gcd 500.
                        while (gcd != rest) {
                            if (gcd > rest) gcd -= rest;
                            else rest -= gcd;
                        }
                    }
                    // After reduction, 1500/1000 becomes 3/2. Decimal odds below 1.0005 make first
                    // 0, so gcd stays 1 and the fraction shows 0/1.
                    britishOddsFirst.setText(String.valueOf((first / gcd)));
                    britishOddsSecond.setText(String.valueOf(second / gcd));
                }
                else {
                    // Decimal odds of 1 or less, and negative ones, have no conversion, so the
                    // derived fields are blanked.
                    americanOdds.setText("");
                    britishOddsFirst.setText("");
                    britishOddsSecond.setText("");
                    probability.setText("");
                    winningAmount.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }

                double bet;
                try {
                    // Here the decimal field holds the user's own text, so the payout uses it
                    // without the two-place rounding applied in the other watchers.
                    bet = Double.parseDouble(bettingAmount.getText().toString());
                    decimal = Double.parseDouble(decimalOdds.getText().toString());
                } catch (NumberFormatException e) {
                    enableAllWatchers(ConverterActivity.this);
                    winningAmount.setText("");
                    return;
                }
                double payoff = bet * decimal;
                payoff = Math.round(payoff * 1000);
                payoff = payoff / 1000;
                if (isWhole(payoff)) winningAmount.setText(String.valueOf((int) payoff));
                else winningAmount.setText(String.valueOf(payoff));
                saveInputs(americanOdds, decimalOdds, britishOddsFirst, britishOddsSecond, probability, bettingAmount, winningAmount);
                enableAllWatchers(ConverterActivity.this);
            }

            public void afterTextChanged(Editable s) {

            }
        });

        britishOddsFirst.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Returns when another watcher is writing the numerator field.
                if(!britishFirstEnabled) return;
                americanEnabled = false;
                decimalEnabled = false;
                britishSecondEnabled = false;
                probabilityEnabled = false;
                double first;
                double second;
                try {
                    if(String.valueOf(s).length() == 0){
                        americanOdds.setText("");
                        decimalOdds.setText("");
                        probability.setText("");
                        winningAmount.setText("");
                        enableAllWatchers(ConverterActivity.this);
                        return;
                    }
                    first = Double.parseDouble(String.valueOf(s));
                    // The denominator comes from the other fraction field. If it is empty or
                    // non-numeric, parsing fails and the derived fields are blanked.
                    second = Double.parseDouble(britishOddsSecond.getText().toString());
                } catch (NumberFormatException e){
                    americanOdds.setText("");
                    decimalOdds.setText("");
                    probability.setText("");
                    winningAmount.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                // If either part is zero, the derived fields are blanked. Control still reaches
                // the payout step, where the now-empty decimal field fails to parse, clears the
                // winnings and re-enables the flags without saving.
                if(first != 0 & second != 0) {
                    if (first >= second) { //Converting from fraction to + american
                        // A fraction of at least 1/1 gives positive odds, so 3/2 gives 150. A
                        // smaller fraction gives negative odds, so 1/2 gives -100/0.5 = -200.
                        int american = (int) Math.round(first / second * 100);
                        americanOdds.setText(String.valueOf(american));
                    } else if (first < second) {
                        int american = (int) Math.round(-100 / (first / second));
                        americanOdds.setText(String.valueOf(american));
                    }
                    // Probability uses the unrounded odds. For 1/3, decimal shows 1.33, but the
                    // probability is 1/1.3333 = 75 exactly, not 1/1.33.
                    double odds = ((first/second) + 1);
                    double decimal = Math.round(odds*100);
                    decimal = decimal / 100;
                    if (isWhole(decimal)) decimalOdds.setText(String.valueOf((int)decimal));
                    else decimalOdds.setText(String.valueOf(decimal));

                    //probability
                    double percent = 1/odds;
                    percent = percent*100*100;
                    percent = Math.round(percent);
                    percent = percent / 100;
                    if (isWhole(percent)) probability.setText(String.valueOf((int)percent));
                    else probability.setText(String.valueOf(percent));

                }
                else {
                    americanOdds.setText("");
                    decimalOdds.setText("");
                    probability.setText("");
                    winningAmount.setText("");
                }
                double bet;
                try {
                    bet = Double.parseDouble(bettingAmount.getText().toString());
                    // first is reused here to hold the decimal odds read back from the field.
                    first = Double.parseDouble(decimalOdds.getText().toString());
                } catch (NumberFormatException e) {
                    winningAmount.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                double payoff = bet * first;
                payoff = Math.round(payoff * 1000);
                payoff = payoff / 1000;
                if (isWhole(payoff)) winningAmount.setText(String.valueOf((int) payoff));
                else winningAmount.setText(String.valueOf(payoff));
                saveInputs(americanOdds, decimalOdds, britishOddsFirst, britishOddsSecond, probability, bettingAmount, winningAmount);
                enableAllWatchers(ConverterActivity.this);

            }

            public void afterTextChanged(Editable s) {

            }
        });
        britishOddsSecond.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Mirror of the numerator watcher, with the numerator read from the other field
                // and the denominator from this one.
                if(!britishSecondEnabled) return;
                americanEnabled = false;
                decimalEnabled = false;
                britishFirstEnabled = false;
                probabilityEnabled = false;
                double first;
                double second;
                try {
                    if(String.valueOf(s).length() == 0){
                        americanOdds.setText("");
                        decimalOdds.setText("");
                        probability.setText("");
                        winningAmount.setText("");
                        enableAllWatchers(ConverterActivity.this);
                        return;
                    }
                    first = Double.parseDouble(britishOddsFirst.getText().toString());
                    second = Double.parseDouble(String.valueOf(s));
                } catch (NumberFormatException e){
                    americanOdds.setText("");
                    decimalOdds.setText("");
                    probability.setText("");
                    winningAmount.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                if(first != 0 & second != 0) {
                    // The derived fields are blanked before being rewritten. Every other flag is
                    // off, so these writes set off no other conversion.
                    americanOdds.setText("");
                    decimalOdds.setText("");
                    probability.setText("");
                    winningAmount.setText("");
                    if (first >= second) { //Converting from fraction to + american
                        int american = (int) Math.round(first / second * 100);
                        americanOdds.setText(String.valueOf(american));
                    } else if (first < second) {
                        int american = (int) Math.round(-100 / (first / second));
                        americanOdds.setText(String.valueOf(american));
                    }
                    double odds = ((first/second) + 1);
                    double decimal = Math.round(odds*100);
                    decimal = decimal / 100;
                    if (isWhole(decimal)) decimalOdds.setText(String.valueOf((int)decimal));
                    else decimalOdds.setText(String.valueOf(decimal));

                    //probability
                    double percent = 1/odds;
                    percent = percent*100*100;
                    percent = Math.round(percent);
                    percent = percent / 100;
                    if (isWhole(percent)) probability.setText(String.valueOf((int)percent));
                    else probability.setText(String.valueOf(percent));
                }
                else {
                    americanOdds.setText("");
                    decimalOdds.setText("");
                    probability.setText("");
                    winningAmount.setText("");
                }
                double bet;
                try {
                    bet = Double.parseDouble(bettingAmount.getText().toString());
                    // second is reused here to hold the decimal odds read back from the field.
                    second = Double.parseDouble(decimalOdds.getText().toString());
                } catch (NumberFormatException e) {
                    winningAmount.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                double payoff = bet * second;
                payoff = Math.round(payoff * 1000);
                payoff = payoff / 1000;
                if (isWhole(payoff)) winningAmount.setText(String.valueOf((int) payoff));
                else winningAmount.setText(String.valueOf(payoff));
                saveInputs(americanOdds, decimalOdds, britishOddsFirst, britishOddsSecond, probability, bettingAmount, winningAmount);
                enableAllWatchers(ConverterActivity.this);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        probability.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Returns when another watcher is writing the probability field.
                if(!probabilityEnabled) return;
                americanEnabled = false;
                decimalEnabled = false;
                britishFirstEnabled = false;
                britishSecondEnabled = false;
                double prob;
                double american;
                double decimal;
                try {
                    if (String.valueOf(s).length() == 0) {
                        americanOdds.setText("");
                        decimalOdds.setText("");
                        britishOddsFirst.setText("");
                        britishOddsSecond.setText("");
                        winningAmount.setText("");
                        enableAllWatchers(ConverterActivity.this);
                        return;
                    }
                    prob = Double.parseDouble(String.valueOf(s));
                    // Only nonzero values below 100 are converted. 0, 100 and above, and
                    // non-numeric text blank every other field.
                    if ((prob != 0 & prob < 100)) {
                        // Below 50 gives positive odds, so 40 gives 100/0.4 - 100 = 150. From 50
                        // up gives negative odds, so 60 gives -6000/40 = -150.
                        if (prob < 50) //converting from probability to + american
                            american = (100 / (prob / 100) - 100);
                        else //converting from probability to - american
                            american = (-1 * (100 * prob) / (100 - prob));
                    } else {
                        americanOdds.setText("");
                        decimalOdds.setText("");
                        britishOddsFirst.setText("");
                        britishOddsSecond.setText("");
                        winningAmount.setText("");
                        enableAllWatchers(ConverterActivity.this);
                        return;
                    }
                } catch (NumberFormatException e) {
                    americanOdds.setText("");
                    decimalOdds.setText("");
                    britishOddsFirst.setText("");
                    britishOddsSecond.setText("");
                    winningAmount.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                // The cast truncates toward zero, so 30 gives 233.33 and shows "233". The
                // unrounded value is still used for the fraction and the decimal.
                americanOdds.setText(String.valueOf((int) american));
                int gcd;
                if(american >= 100) {
                    // A non-whole value such as 233.33 makes gcd return 1, and the int cast yields
                    // 233/100. For 40, 150 and 100 share 50, giving 3/2.
                    gcd = (int)gcd(ConverterActivity.this, american,100);
                    britishOddsFirst.setText(String.valueOf((int) (american / gcd)));
                    britishOddsSecond.setText(String.valueOf(100 / gcd));
                }
                else if(american <= -100){
                    // Negative odds put the stake over the winnings. For 50, American is -100 and
                    // the gcd with 100 is 100, giving 1/1.
                    gcd = (int)gcd(ConverterActivity.this, Math.abs(american),100);
                    int first = 100 / gcd;
                    int second = (int) (Math.abs(american)/gcd);
                    britishOddsFirst.setText(String.valueOf(first));
                    britishOddsSecond.setText(String.valueOf(second));
                }
                if(american >= 100) {
                    // For 30, 233.33/100 + 1 = 3.3333, which rounds to 333 and divides to 3.33.
                    decimal = Math.round(((american/100) + 1)*100);
                    decimal = decimal / 100;
                    if (isWhole(decimal))decimalOdds.setText(String.valueOf((int) decimal));
                    else decimalOdds.setText(String.valueOf(decimal));
                }
                else if(american <= -100){
                    decimal = Math.round(((100/Math.abs(american)) + 1)*100);
                    decimal = decimal / 100;
                    // This branch skips the isWhole check, so 50 percent shows decimal "2.0"
                    // rather than "2".
                    decimalOdds.setText(String.valueOf(decimal));
                }
                double bet;
                try {
                    bet = Double.parseDouble(bettingAmount.getText().toString());
                    // The payout reads the decimal field back after it has been written, so it
                    // uses the two-place value.
                    decimal = Double.parseDouble(decimalOdds.getText().toString());
                } catch (NumberFormatException e) {
                    winningAmount.setText("");
                    enableAllWatchers(ConverterActivity.this);
                    return;
                }
                double payoff = bet * decimal;
                payoff = Math.round(payoff * 1000);
                payoff = payoff / 1000;
                if (isWhole(payoff)) winningAmount.setText(String.valueOf((int) payoff));
                else winningAmount.setText(String.valueOf(payoff));
                saveInputs(americanOdds, decimalOdds, britishOddsFirst, britishOddsSecond, probability, bettingAmount, winningAmount);
                enableAllWatchers(ConverterActivity.this);
            }

            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Returns the stored int, or 0 when the key is missing. The editor opened here carries no
     * edits, so its apply writes nothing.
     */
    public final int getPrefInt(String prefsName, String key) {
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int defaultValue = 0;
        int value = prefs.getInt(key, defaultValue);
        editor.apply();
        return value;
    }

    // greatest common divisor by repeated subtraction; 1 for non-whole or zero input
    public static final double gcd(ConverterActivity activity, double n1, double n2) {
        // Subtraction runs only when both values are whole and nonzero; otherwise the result is 1,
        // which leaves a fraction unreduced. For 150 and 100 the values step to 50/100, then
        // 50/50, and 50 is returned.
        if ((activity.isWhole(n1) & activity.isWhole(n2)) && !Double.valueOf(n1).equals(0.0d) && !Double.valueOf(n2).equals(0.0d)) {
            while (n1 != n2) {
                if (n1 > n2) {
                    n1 -= n2;
                } else {
                    n2 -= n1;
                }
            }
        } else {
            n1 = 1.0;
        }
        return n1;
    }

    /**
     * Every watcher calls this on each exit after clearing flags, so the next user edit in any
     * field is converted again.
     */
    public static final void enableAllWatchers(ConverterActivity activity) {
        activity.americanEnabled = true;
        activity.decimalEnabled = true;
        activity.britishFirstEnabled = true;
        activity.britishSecondEnabled = true;
        activity.probabilityEnabled = true;
    }

    /**
     * Stores the chosen theme id and the snapshot strings in the same "theme" preferences that
     * onCreate reads. The activity then restarts with its own intent, and onCreate applies the
     * theme and refills the fields.
     */
    public final void applyTheme(int idTheme) {

        SharedPreferences prefs2 = this.getSharedPreferences("theme", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = prefs2.edit();
        editor2.putInt("idTheme", idTheme);
        editor2.apply();
        finish();

        prefs2 = this.getSharedPreferences("theme", MODE_PRIVATE);
        editor2 = prefs2.edit();
        editor2.putString("bettingAmount", bettingAmount);
        editor2.putString("americanOdds", americanOdds);
        editor2.putString("decimalOdds", decimalOdds);
        editor2.putString("britishOddsFirst", britishOddsFirst);
        editor2.putString("britishOddsSecond", britishOddsSecond);
        editor2.putString("probability", probability);
        editor2.putString("winningAmount", winningAmount);
        editor2.apply();
        finish();


        // Passing 0 for both animations suppresses the transition, so the restart looks like an
        // in-place theme change.
        overridePendingTransition(0, 0);
        startActivity(this.getIntent());
        overridePendingTransition(0, 0);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.my_options_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch(item.getItemId()) {
        // A checked item means the dark theme, id 1, is in use. Unchecking switches to id 0, which
        // onCreate maps to the white style, and checking switches back to 1.
        case R.id.ChangeTheme:
            if (item.isChecked()) {
                item.setChecked(false);
                applyTheme(0);
            } else {
                item.setChecked(true);
                applyTheme(1);
            }
            return true;
        // Each navigation item starts the target activity and finishes this one, so the back stack
        // does not grow with every switch.
        case R.id.GoToCalculator:
            intent = new Intent(this, CalculatorActivity.class);
            this.startActivity(intent);
            this.finish();
            return true;
        case R.id.GoToConverter:
            intent = new Intent(this, ConverterActivity.class);
            this.startActivity(intent);
            this.finish();
            return true;
        case R.id.GoToSureBet:
            intent = new Intent(this, SureBetActivity.class);
            this.startActivity(intent);
            this.finish();
            return true;
        case R.id.rateMe:
            // The review flow is launched only when reviewInfo has been obtained. Failures are
            // delivered on the main thread, and completion goes to a listener that does nothing
            // further.
            if (reviewInfo != null) {
                Task<Void> launchTask = reviewManager.launchReviewFlow(this, reviewInfo);
                launchTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, AskForReviewErrorListener.INSTANCE);
                launchTask.addOnCompleteListener(NoOpCompletionListener.INSTANCE);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // The current screen's item is disabled by comparing the package-relative class name. For
        // this class only the first check matches.
        if (this.getLocalClassName().equals("ConverterActivity"))
            menu.findItem(R.id.GoToConverter).setEnabled(false);
        if (this.getLocalClassName().equals("CalculatorActivity"))
            menu.findItem(R.id.GoToCalculator).setEnabled(false);
        if (this.getLocalClassName().equals("SureActivity"))
            menu.findItem(R.id.GoToSureBet).setEnabled(false);

        SharedPreferences prefs = getSharedPreferences("theme", MODE_PRIVATE);
        // The theme checkbox is checked when the stored id is 1, which is also the default,
        // matching the dark style chosen in onCreate.
        int idTheme = prefs.getInt("idTheme", 1);

        MenuItem themeItem = menu.findItem(R.id.ChangeTheme);
        if (idTheme == 1) themeItem.setChecked(true);
        else themeItem.setChecked(false);
        return true;
    }

    public final boolean isWhole(double value) {
        // True when the value has no fractional part: 2.5 leaves 0.5, so it is false, while -3.0
        // is true. Values outside the int range saturate when cast, so 1e10 reports false.
        return value - (int) value == 0.0D;
    }
}
