// Stand-in for library SingleInputForm (com.heinrichreimersoftware.singleinputform): steps.TextStep, a
// text field step (id android.R.id.edit, hint = its title) checked by a Validator; its keyboard action
// goes to the listener given as textWatcher.
package com.heinrichreimersoftware.singleinputform.steps;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class TextStep extends Step {
    public interface Validator {
        boolean validate(String input);
    }

    private final EditText edit;
    private final Validator validator;

    private TextStep(Builder b) {
        super(b.key, b.titleResId, b.errorResId, b.detailsResId);
        validator = b.validator;
        edit = new EditText(b.context);
        edit.setId(android.R.id.edit);
        edit.setInputType(b.inputType);
        edit.setHint(b.titleResId);
        edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        edit.setOnEditorActionListener(b.listener);
    }

    public static String text(Bundle data, String key) { return data.getString(key); }

    @Override
    public View getView() { return edit; }

    @Override
    public boolean validate() { return validator == null || validator.validate(edit.getText().toString()); }

    @Override
    public void save(Bundle data) { data.putString(key, edit.getText().toString()); }

    public static class Builder {
        private final Context context;
        private final String key;
        private int titleResId, errorResId, detailsResId, inputType = InputType.TYPE_CLASS_TEXT;
        private Validator validator;
        private TextView.OnEditorActionListener listener;

        public Builder(Context context, String key) {
            this.context = context;
            this.key = key;
        }

        public Builder titleResId(int resId) { titleResId = resId; return this; }

        public Builder errorResId(int resId) { errorResId = resId; return this; }

        public Builder detailsResId(int resId) { detailsResId = resId; return this; }

        public Builder inputType(int type) { inputType = type; return this; }

        public Builder validator(Validator v) { validator = v; return this; }

        public Builder textWatcher(TextView.OnEditorActionListener l) { listener = l; return this; }

        public TextStep build() { return new TextStep(this); }
    }
}
