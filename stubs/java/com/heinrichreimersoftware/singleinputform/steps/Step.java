// Stand-in for library SingleInputForm (com.heinrichreimersoftware.singleinputform): steps.Step, one
// input of the form: its title, details and error texts, its view, check and saving into the results.
package com.heinrichreimersoftware.singleinputform.steps;

import android.os.Bundle;
import android.view.View;

public abstract class Step {
    public final String key;
    public final int titleResId, errorResId, detailsResId;

    protected Step(String key, int titleResId, int errorResId, int detailsResId) {
        this.key = key;
        this.titleResId = titleResId;
        this.errorResId = errorResId;
        this.detailsResId = detailsResId;
    }

    public abstract View getView();

    public abstract boolean validate();

    public abstract void save(Bundle data);
}
