/*
 * Help sheet that sets popup_bt_help before BottomSheet inflates it.
 */
package com.welvirex.tool;

public class BottomBTHelp extends BottomSheet {
    public BottomBTHelp() {
        layout = R.layout.popup_bt_help;
    }
}
