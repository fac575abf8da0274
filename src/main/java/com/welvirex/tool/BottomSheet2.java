/*
 * Sets popup_info2 as the layout BottomSheet's onCreateView will inflate.
 */
package com.welvirex.tool;

public class BottomSheet2 extends BottomSheet {
    public BottomSheet2() {
        layout = R.layout.popup_info2;
    }
}
