/*
 * Stand-in for HXTT's admin tool support (renamed com.caigen / com.valsalia, not to be had), written from its caller
 * com.valsalia.sql.admin.Admin: called members only.
 */
package com.valsalia.swing.util;

import javax.swing.ImageIcon;
import javax.swing.JList;

public interface IconProvider {

    ImageIcon getIcon(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus);
}
