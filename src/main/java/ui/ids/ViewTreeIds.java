/*
 * Holds one fixed integer constant named view_tree_saved_state_registry_owner.
 */
package ui.ids;

public final class ViewTreeIds {

    public static final int view_tree_saved_state_registry_owner = 2131298897;
}
