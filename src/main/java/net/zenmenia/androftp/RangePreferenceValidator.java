package net.zenmenia.androftp;

import android.preference.Preference;
import android.widget.Toast;

/**
* Used for a preference that requires an integer value between 1 and 5. If the value is not such an integer,
* an error toast is shown.
*/
class RangePreferenceValidator implements Preference.OnPreferenceChangeListener {
    final PreferenceActivity activity;

    RangePreferenceValidator(PreferenceActivity act) {
        this.activity = act;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Non-integers are rejected before parseInt is reached.
        if (!PreferenceActivity.isInteger(this.activity, newValue.toString())) {
            Toast.makeText(this.activity, this.activity.getString(R.string.err_value_must_be_integer), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            final int value = Integer.parseInt(newValue.toString());

            // Accepts 1 to 5 inclusive. Values such as 0 or 6 show the range toast and keep the
            // old value.
            final boolean isValid = value > 0 && value <= 5;
            if (!isValid) {
                Toast.makeText(this.activity, this.activity.getString(R.string.err_value_must_be_integer_between_1_5), Toast.LENGTH_SHORT).show();
            }

            return isValid;
        }
    }
}
