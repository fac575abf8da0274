/*
 * Help sheet that sets popup_bt_help2 before BottomSheet inflates it.
 */
package com.welvirex.tool;

public class BottomBTHelp2 extends BottomSheet {
    public BottomBTHelp2() {
        layout = R.layout.popup_bt_help2;
    }
}
