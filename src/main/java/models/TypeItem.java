/*
 * Only the selected flag can change after construction. icon is a resource id that TypeAdapter
 * passes to setImageResource. The flag is read on every bind, so a change shows once the row is
 * bound again.
 */
package models;

/**
 * One entry of the type row: the search type, its shown name and icon, and whether it is the
 * highlighted one.
 */
public class TypeItem {
    private final String type, name;
    private final int icon;
    private boolean selected;

    public TypeItem(String type, String name, int icon, boolean selected) {
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.selected = selected;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
