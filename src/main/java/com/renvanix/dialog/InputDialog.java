/*
 * Dialog fragment with one text field and two buttons whose click listeners the caller supplies.
 * getInput returns the field's trimmed text.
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
import android.widget.EditText;

import com.dallelin.yunli.R;

public class InputDialog extends DialogFragment {
    private EditText input;
    private Button leftbt;
    private Button rightbt;
    private View.OnClickListener onclickleft;
    private View.OnClickListener onclickright;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //去除标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_input, container);
        leftbt = (Button) view.findViewById(R.id.dialog_message_button1);
        rightbt = (Button) view.findViewById(R.id.dialog_message_button2);
        input = (EditText) view.findViewById(R.id.quxiaoinput);
        //设置监听
        leftbt.setOnClickListener(onclickleft);
        rightbt.setOnClickListener(onclickright);
        return view;
    }

    public void setLeftbtOnclick(View.OnClickListener listener){
        this.onclickleft = listener;
    }

    public void setRightbtOnclick(View.OnClickListener listener){
        this.onclickright = listener;
    }

    /**
     * Valid only after onCreateView has run; before that input is null and this throws.
     */
    public String getInput(){
        return input.getText().toString().trim();
    }
}
