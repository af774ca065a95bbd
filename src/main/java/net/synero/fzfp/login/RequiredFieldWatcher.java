/*
 * Keeps a required-field error in step with a TextInputLayout's text: after every edit it shows
 * the given message while the field is empty, and removes the error once it holds text.
 */
package net.synero.fzfp.login;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public class RequiredFieldWatcher implements TextWatcher {

    private TextInputLayout layout = null;
    private String errorMessage = null;

    public RequiredFieldWatcher(TextInputLayout layout, String errorMessage) {
        this.layout = layout;
        this.errorMessage = errorMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the layout's own EditText rather than the Editable argument; whitespace counts as
        // text because isEmpty checks length only.
        if (TextUtils.isEmpty(layout.getEditText().getText())) {
            layout.setErrorEnabled(true);
            layout.setError(errorMessage);
        } else {
            layout.setErrorEnabled(false);
            layout.setError(null);
        }
    }
}
