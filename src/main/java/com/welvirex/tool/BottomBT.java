/*
 * Shows a bottom sheet with four device slot buttons and reports the tapped slot through a
 * BTSelListener. The caller sets the listener with setBtSelListener and the current slot with
 * setPos before the view is built; onViewCreated reads sel once to highlight that slot. A slot tap
 * passes its index 0..3 to the listener and then closes the sheet; the help icon opens
 * BottomBTHelp, and the close icon dismisses.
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

public class BottomBT extends BottomSheetDialogFragment {
    ImageView iv_bt0, iv_bt1, iv_bt2, iv_bt3,iv_1,iv_close;

    /**
     * Slot to highlight; read only in onViewCreated, so a later setPos does not redraw the
     * buttons.
     */
    int sel = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_bt, container, false);

        iv_bt0 = view.findViewById(R.id.iv_bt0);
        iv_bt1 = view.findViewById(R.id.iv_bt1);
        iv_bt2 = view.findViewById(R.id.iv_bt2);
        iv_bt3 = view.findViewById(R.id.iv_bt3);
        iv_1 = view.findViewById(R.id.iv_1);
        iv_close = view.findViewById(R.id.iv_close);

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
                // The selection is delivered before dismiss(), so the listener runs while the
                // sheet is still shown.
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

        iv_bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btSelListener.setSelect(2);
                dismiss();
            }
        });

        iv_bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btSelListener.setSelect(3);
                dismiss();
            }
        });

        iv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomBTHelp bottomsheet = new BottomBTHelp();
                // Shown with the child fragment manager, so the help sheet is owned by this sheet
                // rather than by the activity.
                bottomsheet.show(getChildFragmentManager(),bottomsheet.getTag());
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The slot matching sel gets its active image and the other three their default images; a
        // value outside 0..3 leaves the layout backgrounds.
        if(sel ==0)
        {
            iv_bt0.setBackgroundResource(R.drawable.button_001);
            iv_bt1.setBackgroundResource(R.drawable.btn1_default);
            iv_bt2.setBackgroundResource(R.drawable.btn2_default);
            iv_bt3.setBackgroundResource(R.drawable.btn3_default);

        }

        else if(sel ==1)
        {
            iv_bt0.setBackgroundResource(R.drawable.btn0_default);
            iv_bt1.setBackgroundResource(R.drawable.button_002);
            iv_bt2.setBackgroundResource(R.drawable.btn2_default);
            iv_bt3.setBackgroundResource(R.drawable.btn3_default);

        }

        else if(sel ==2)
        {
            iv_bt0.setBackgroundResource(R.drawable.btn0_default);
            iv_bt1.setBackgroundResource(R.drawable.btn1_default);
            iv_bt2.setBackgroundResource(R.drawable.btn2_now);
            iv_bt3.setBackgroundResource(R.drawable.btn3_default);

        }

        else if(sel ==3)
        {
            iv_bt0.setBackgroundResource(R.drawable.btn0_default);
            iv_bt1.setBackgroundResource(R.drawable.btn1_default);
            iv_bt2.setBackgroundResource(R.drawable.btn2_default);
            iv_bt3.setBackgroundResource(R.drawable.btn3_now);

        }

    }

    /**
     * Must be called before the view is created to affect the highlight.
     */
    public void setPos(int sel)
    {
        this.sel =sel;
    }

    BTSelListener btSelListener;

    /**
     * Needed before the sheet is shown; without it the sheet closes itself in onViewCreated.
     */
    public void setBtSelListener(BTSelListener btSelListener) {
        this.btSelListener = btSelListener;
    }
}
