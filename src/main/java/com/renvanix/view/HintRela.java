/*
 * Inflates a layout holding a title text and a small hint text, and exposes setters for the
 * title's text, color and top icon and for the hint's text and visibility.
 */
package com.renvanix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.dallelin.yunli.R;

public class HintRela extends RelativeLayout {

	private TextView txt_back;
	private TextView txt_hint;

	public HintRela(Context context) {
		this(context,null);
	}

	public HintRela(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.hintview, this);
		txt_back = (TextView) findViewById(R.id.hintview_txt);
		txt_hint = (TextView) findViewById(R.id.hintview_hint);
	}
	
	public void hideHint() {
		txt_hint.setVisibility(View.GONE);
	}
	public void showHint() {
		txt_hint.setVisibility(View.VISIBLE);
	}
	public void setTitle(String titstr) {
		txt_back.setText(titstr);
	}
	public void setTitleColorSelected(){
		// The selected and unselected states only switch the title color between two fixed values.
		txt_back.setTextColor(Color.parseColor("#3a87ec"));
	}
	
	public void setTitleColorUnselected(){
		txt_back.setTextColor(Color.parseColor("#666666"));
	}
	
	public void setTitle(int titId) {
		txt_back.setText(titId);
	}
	
	public void setTopImg(int imgId) {
		Drawable draw = getResources().getDrawable(imgId);
		// setCompoundDrawables draws with the drawable's bounds, so they are set to its minimum
		// size first.
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		txt_back.setCompoundDrawables(null, draw, null, null);
	}
	
	public void setHintTxt(String hstr) {
		// An empty value or 0 hides the hint, and any other value such as 3 shows it; the text is
		// set in both cases.
		if(StringUtils.isEmpty(hstr) || "0".equals(hstr)) {
			txt_hint.setVisibility(View.GONE);
		}else {
			txt_hint.setVisibility(View.VISIBLE);
		}
		txt_hint.setText(hstr);
	}
	/**
	 * Unlike the String overload, this leaves the hint's visibility unchanged.
	 */
	public void setHintTxt(int hid) {
		txt_hint.setText(hid);
	}
}
