/*
 * Receives the id given to ActionSheet.addMenuItem when that item is tapped.
 */
package com.jaltania.jcsaler.ui.widget.actionsheet;

public interface MenuItemClickListener {
		public void onMenuItemClick(int id);
}
