/*
 * Shows a two-button dialog fragment built from the dialog_message layout, with its title bar
 * removed. The two setters only store click listeners. onCreateView later attaches the stored
 * listeners to the left and right buttons, so the setters must run before the dialog's view is
 * created.
 */
package com.renvanix.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.dallelin.yunli.R;

public class MessageDialog extends DialogFragment {

    private Button                  leftbt;
    private Button                  rightbt;
    private View.OnClickListener    onclickleft;
    private View.OnClickListener    onclickright;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Must run before any content is attached, since window features cannot be requested once
        // content exists.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view=inflater.inflate(R.layout.dialog_message,container);

        leftbt=(Button)view.findViewById(R.id.dialog_message_button1);
        rightbt=(Button)view.findViewById(R.id.dialog_message_button2);
        // A listener stored after this point never reaches the buttons; a null one leaves the
        // button without a click action.
        leftbt.setOnClickListener(onclickleft);
        rightbt.setOnClickListener(onclickright);
        return  view;


    }


    // 左侧按钮点击事件
    public void setLeftbtOnclick(View.OnClickListener onclick)
    {
        onclickleft=onclick;
    }


    // 右侧按钮点击事件
    public void setRightbtOnclick(View.OnClickListener onclick)
    {
        onclickright=onclick;
    }






}
