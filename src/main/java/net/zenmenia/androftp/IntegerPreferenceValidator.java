package net.zenmenia.androftp;

import android.preference.Preference;
import android.widget.Toast;

/**
 * Used for any preference that requires an integer value. If the value is not
 * an integer, an error toast is shown.
 */
class IntegerPreferenceValidator implements Preference.OnPreferenceChangeListener {
    final PreferenceActivity activity;

    IntegerPreferenceValidator(PreferenceActivity act) {
        this.activity = act;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the change, so the stored preference keeps its old value and the
        // toast explains why. newValue must be non-null.
        boolean isValid = PreferenceActivity.isInteger(this.activity, newValue.toString());
        if (!isValid)
            Toast.makeText(this.activity, this.activity.getString(R.string.err_value_must_be_integer), Toast.LENGTH_SHORT).show();
        return isValid;
    }
}
