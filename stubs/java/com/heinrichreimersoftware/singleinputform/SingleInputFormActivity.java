// Stand-in for library SingleInputForm (com.heinrichreimersoftware.singleinputform): an activity that
// shows its steps one at a time (title android.R.id.title, details android.R.id.summary, the step's
// input, error android.R.id.message, button android.R.id.button1). nextStep() checks the step and shows
// its error or moves on; after the last step it shows the finished view and calls onFormFinished with
// the results; previousStep() goes back one step. Built in code.
package com.heinrichreimersoftware.singleinputform;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heinrichreimersoftware.singleinputform.steps.Step;

import java.util.List;

public abstract class SingleInputFormActivity extends AppCompatActivity {
    private final Bundle data = new Bundle();
    private List<Step> steps;
    private int index;
    private LinearLayout form;
    private FrameLayout input, finished;
    private TextView title, details, error;
    private Button next;

    protected abstract List<Step> onCreateSteps();

    protected abstract View onCreateFinishedView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onFormFinished(Bundle data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);
        title = text(android.R.id.title, 24);
        details = text(android.R.id.summary, 14);
        input = new FrameLayout(this);
        form.addView(input);
        error = text(android.R.id.message, 14);
        error.setTextColor(0xffd32f2f);
        next = new Button(this);
        next.setId(android.R.id.button1);
        next.setOnClickListener(v -> nextStep());
        form.addView(next);
        finished = new FrameLayout(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(form);
        root.addView(finished);
        setContentView(root);
        steps = onCreateSteps();
        show();
    }

    private TextView text(int id, int sp) {
        TextView t = new TextView(this);
        t.setId(id);
        t.setTextSize(sp);
        form.addView(t);
        return t;
    }

    private void show() {
        error.setVisibility(View.GONE);
        boolean done = index >= steps.size();
        form.setVisibility(done ? View.GONE : View.VISIBLE);
        finished.setVisibility(done ? View.VISIBLE : View.GONE);
        if (done) {
            if (finished.getChildCount() == 0) finished.addView(onCreateFinishedView(getLayoutInflater(), finished));
            onFormFinished(data);
            return;
        }
        Step step = steps.get(index);
        title.setText(step.titleResId);
        details.setText(step.detailsResId);
        input.removeAllViews();
        input.addView(step.getView());
        step.getView().requestFocus();
        next.setText(index == steps.size() - 1 ? "Done" : "Next");
    }

    protected void nextStep() {
        if (index >= steps.size()) return;
        Step step = steps.get(index);
        if (!step.validate()) {
            error.setText(step.errorResId);
            error.setVisibility(View.VISIBLE);
            return;
        }
        step.save(data);
        index++;
        show();
    }

    protected void previousStep() {
        if (index == 0) return;
        index--;
        show();
    }
}
