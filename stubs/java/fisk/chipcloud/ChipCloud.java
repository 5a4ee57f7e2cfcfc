// Stand-in for library ChipCloud (fisk.chipcloud) in the modified form the app uses: rounded chips
// added to a FlexboxLayout; in multi mode a tap toggles a chip. setDetails(i, d) shows the chip as
// "name:d" and setDefault(i, name) shows the plain name again.
package fisk.chipcloud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

public class ChipCloud {
    public enum SelectMode { multi }

    private final Context context;
    private final FlexboxLayout layout;
    private final ChipCloudConfig config;
    private final List<TextView> chips = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ChipListener listener;

    public ChipCloud(Context context, FlexboxLayout layout, ChipCloudConfig config) {
        this.context = context;
        this.layout = layout;
        this.config = config;
    }

    public void addChip(String label) {
        final int index = chips.size();
        final TextView chip = new TextView(context);
        int dp = (int) context.getResources().getDisplayMetrics().density;
        chip.setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
        chip.setText(label);
        chip.setOnClickListener(v -> set(index, !chip.isSelected(), true));
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(4 * dp, 4 * dp, 4 * dp, 4 * dp);
        chips.add(chip);
        names.add(label);
        paint(chip);
        layout.addView(chip, lp);
    }

    private void paint(TextView chip) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(100);
        bg.setColor(chip.isSelected() ? config.checkedChipColor : config.uncheckedChipColor);
        chip.setBackground(bg);
        chip.setTextColor(chip.isSelected() ? config.checkedTextColor : config.uncheckedTextColor);
    }

    private void set(int index, boolean checked, boolean userClick) {
        TextView chip = chips.get(index);
        chip.setSelected(checked);
        paint(chip);
        if (listener != null) listener.chipCheckedChange(index, checked, userClick);
    }

    public void setListener(ChipListener listener) { this.listener = listener; }

    public String getLabel(int index) { return chips.get(index).getText().toString(); }

    public void setSelectedIndex(int index) { set(index, true, false); }

    public void deselectIndex(int index) { set(index, false, false); }

    public void setDetails(int index, String details) { chips.get(index).setText(names.get(index) + ":" + details); }

    public void setDefault(int index, String label) {
        names.set(index, label);
        chips.get(index).setText(label);
    }
}
