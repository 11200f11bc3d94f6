/*
 * Stand-in for HXTT's admin tool support (renamed com.caigen / com.valsalia, not to be had), written from its caller
 * com.valsalia.sql.admin.Admin: called members only.
 */
package com.valsalia.swing.util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A list cell with the icon its provider gives for it.
 */
public class IconListCellRenderer extends DefaultListCellRenderer {

    private final IconProvider provider;

    public IconListCellRenderer(IconProvider provider) {
        this.provider = provider;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        label.setIcon(provider.getIcon(list, value, index, isSelected, cellHasFocus));
        return label;
    }
}
