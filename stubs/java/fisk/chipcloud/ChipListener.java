// Stand-in for library ChipCloud (fisk.chipcloud): ChipListener, told when a chip is checked or
// unchecked, and whether a user's tap did it.
package fisk.chipcloud;

public interface ChipListener {
    void chipCheckedChange(int index, boolean checked, boolean userClick);
}
