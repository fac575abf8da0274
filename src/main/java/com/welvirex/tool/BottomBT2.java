/*
 * Shows a bottom sheet with two device slot buttons and passes the tapped index, 0 or 1, to a
 * BTSelListener before dismissing. The caller supplies the listener and the current slot through
 * setBtSelListener and setPos; onViewCreated reads sel once to mark the current slot. The help
 * icon opens BottomBTHelp2 on the child fragment manager, and the close icon dismisses the sheet.
 */
package com.welvirex.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomBT2 extends BottomSheetDialogFragment {

    ImageView iv_bt0, iv_bt1,iv_1,iv_close;

    /**
     * Slot to mark as current; read only in onViewCreated.
     */
    int sel = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_bt2, container, false);

        iv_bt0 = view.findViewById(R.id.iv_bt0);
        iv_bt1 = view.findViewById(R.id.iv_bt1);
        iv_close = view.findViewById(R.id.iv_close);
        iv_1 = view.findViewById(R.id.iv_1);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A sheet that the system restored (after a rotation or in a restarted process) has no
        // listener: it closes, and the screen's button opens a new one on the saved slot.
        if (btSelListener == null) dismiss();

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        iv_bt0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index passed to the listener before the sheet closes; BodyHealderActivity maps
                // it to a device name and reconnects.
                btSelListener.setSelect(0);
                dismiss();
            }
        });

        iv_bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btSelListener.setSelect(1);
                dismiss();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        iv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomBTHelp2 bottomBTHelp2 = new BottomBTHelp2();
                bottomBTHelp2.show(getChildFragmentManager(),bottomBTHelp2.getTag());
            }
        });

        // Slot 0 shows button_001 and slot 1 btn1_now for the current choice; a sel other than 0
        // or 1 leaves both layout backgrounds.
        if(sel ==0)
        {
            iv_bt0.setBackgroundResource(R.drawable.button_001);
            iv_bt1.setBackgroundResource(R.drawable.btn1_default);


        }

        else if(sel ==1)
        {
            iv_bt0.setBackgroundResource(R.drawable.btn0_default);
            iv_bt1.setBackgroundResource(R.drawable.btn1_now);

        }

    }

    /**
     * Takes effect only if called before onViewCreated runs.
     */
    public void setPos(int sel)
    {
        this.sel =sel;
    }

    BTSelListener btSelListener;

    public void setBtSelListener(BTSelListener btSelListener) {
        this.btSelListener = btSelListener;
    }
}
