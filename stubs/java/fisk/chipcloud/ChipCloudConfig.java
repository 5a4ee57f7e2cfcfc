// Stand-in for library ChipCloud (fisk.chipcloud): ChipCloudConfig, the chips' selection mode and colours.
package fisk.chipcloud;

public class ChipCloudConfig {
    ChipCloud.SelectMode selectMode;
    int checkedChipColor, checkedTextColor, uncheckedChipColor, uncheckedTextColor;

    public ChipCloudConfig selectMode(ChipCloud.SelectMode mode) { selectMode = mode; return this; }

    public ChipCloudConfig checkedChipColor(int color) { checkedChipColor = color; return this; }

    public ChipCloudConfig checkedTextColor(int color) { checkedTextColor = color; return this; }

    public ChipCloudConfig uncheckedChipColor(int color) { uncheckedChipColor = color; return this; }

    public ChipCloudConfig uncheckedTextColor(int color) { uncheckedTextColor = color; return this; }
}
