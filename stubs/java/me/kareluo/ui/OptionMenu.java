/* Stand-in for PopupMenuView's OptionMenu (me.kareluo.ui, not served by any registry): one menu entry. */
package me.kareluo.ui;

public class OptionMenu {

    private final CharSequence title;

    public OptionMenu(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }
}
