/*
 * Custom title bar that inflates a layout with a left button, a title and a right button and
 * configures them from the titlebar styled attributes. Setup is skipped in the layout editor,
 * which leaves the view fields null there. A left-button click goes to a BackClick set with
 * setBackClick or, when none is set, finishes the hosting activity.
 */
package com.renvanix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.CYSBaseActivity;
import com.dallelin.yunli.R;

/**
 * 标题栏
 */
public class TitleBar extends RelativeLayout implements
		android.view.View.OnClickListener {
	private Button btn_left;
	private TextView txt_title;
	private Button btn_right;

	private Context mContext;
	private RelativeLayout backview;
	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		if (!isInEditMode()) {
			TypedArray ta = context.obtainStyledAttributes(attr,
					R.styleable.titlebar);
			LayoutInflater.from(context).inflate(R.layout.view_titlebar, this);
			btn_left = ((Button) findViewById(R.id.btn_left));
			txt_title = ((TextView) findViewById(R.id.title_name));
			btn_right = ((Button) findViewById(R.id.btn_right));
			backview=(RelativeLayout) findViewById(R.id.titlebar_backview);
			CharSequence cs = ta.getText(R.styleable.titlebar_barTitle);
			if (cs != null && cs.length() > 0) {
				txt_title.setText(cs);
			}
			// Every mode but 0 attaches the click listener. Mode 0 hides the left button, and modes
			// 1 and 2 change its background.
			int whichIcon = ta.getInt(R.styleable.titlebar_barWhichIcon, -1);
			// An absent barWhichIcon reads as -1, which leaves the left button's default look
			// unchanged.
			if (whichIcon != 0) {
				btn_left.setOnClickListener(this);
			}
			if (whichIcon > -1) {
				switch (whichIcon) {
				case 0:
					btn_left.setVisibility(View.GONE);
					break;
				case 1:
					btn_left.setBackgroundResource(R.drawable.btn_back);
					break;
				case 2:
					btn_left.setBackgroundResource(R.drawable.btn_guanbi);
					break;
				}
			}

				String rightTitle = ta
						.getString(R.styleable.titlebar_barRightText);
				// A non-empty barRightText sets the right button's text, but the background check
				// below runs later and can still hide it.
				if (StringUtils.isNotEmpty(rightTitle)) {
					btn_right.setText(rightTitle);
					btn_right.setVisibility(View.VISIBLE);
				} else {
					btn_right.setVisibility(View.GONE);
				}
			
			// This check runs after the text check and decides the final visibility: the right
			// button shows only when barRightBg names a drawable other than fanhui_n, which is
			// also the default when the attribute is absent.
			int rightBgId = ta
					.getResourceId(R.styleable.titlebar_barRightBg, R.drawable.fanhui_n);
			if (rightBgId != R.drawable.fanhui_n) {
				btn_right.setVisibility(View.VISIBLE);
				btn_right.setBackgroundResource(rightBgId);
			} else {
				btn_right.setVisibility(View.GONE);
			}
			// Recycling hands the TypedArray back to the framework, so every attribute read comes
			// before it.
			ta.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the left button is given this listener, so the right button's clicks never reach
		// here.
		switch (v.getId()) {
		case R.id.btn_left:
			// A registered BackClick replaces the default; without one the context is finished as
			// a BaseActivity, or otherwise cast to CYSBaseActivity and finished.
			if (backClick != null) {
				backClick.onBackClick();
			} else {
				// 默认返回
				if (mContext instanceof BaseActivity) {
					((BaseActivity) mContext).finish();
				} else {
					((CYSBaseActivity) mContext).finish();
				}
			}
			break;
		}
	}

	private BackClick backClick;

	public void setBackClick(BackClick backClick) {
		this.backClick = backClick;
	}

	public interface BackClick {
		public void onBackClick();
	}

	/**
	 * Overridden to color the inner backview instead of this layout itself.
	 */
	@Override
	public void setBackgroundColor(int color) {
		LogUtils.d("修改颜色");
		backview.setBackgroundColor(color);
	}
	
	/**
	 * Hides the left button but keeps any click listener attached to it.
	 */
	public void hideLeft() {
		btn_left.setVisibility(View.GONE);
	}
	public void setTitle(String str) {
		txt_title.setText(str);
	}
}
