/*
 * Single-method callback signalling that odds have changed.
 */
package app.odds;

public interface OddsChangeListener {

    void onOddsChanged();


}
