/*
 * Shows one of five fixed messages about red packets and withdrawals, chosen by the type extra
 * from "1" to "5". Type "1" also inserts the redAmount extra into an HTML-formatted text with
 * colored spans.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

public class LuckyMsgDialogActivity extends BaseActivity {
	private TextView lucky_msg_tv;
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lucky_msg_dialog);

		lucky_msg_tv = (TextView) findViewById(R.id.lucky_msg_tv);

		String redAmount = getIntent().getStringExtra("redAmount");
		// getStringExtra returns null when no type was passed, which replaces the default "1". In
		// that case, as with any value outside "1" to "5", no text is set and closing shows no
		// toast.
		type = getIntent().getStringExtra("type");
		if (StringUtils.equals("1", type)) {
			lucky_msg_tv.setText(Html
					.fromHtml("恭喜你首次安装示例司机 APP 已获得 <font color='#ff0000'>" + redAmount + "</font> 元红包奖励，"
							+ "<font color='#3a87ec'>请关注“示例平台”公众号，"
							+ "并绑定您的用户账号</font>，然后到“个人中心-我的红包”可以申请提取到您的微信红包<br>" + "请持继使用APP您可不定期获得红包惊喜！"));
		} else if (StringUtils.equals("2", type)) {
			lucky_msg_tv.setText("申请提现需要到“示例平台”微信公众号绑定您的示例平台账号！");
		} else if (StringUtils.equals("3", type)) {
			lucky_msg_tv.setText("多个微信绑定了示例平台账号提示：你的示例平台账号被多个微信账号绑定，不能申请提现！");
		} else if (StringUtils.equals("4", type)) {
			lucky_msg_tv.setText("您当前金额不足50，还不能申请提现！");
		} else if (StringUtils.equals("5", type)) {
			lucky_msg_tv.setText("申请提现后两个工作日内提现到您的微信红包。");
		}

	}

	public void closeLucky(View view) {
		// Only the first-install message, type "1", shows a confirming toast before the dialog
		// closes.
		if (StringUtils.equals("1", type)) {
			ToastUtils.showL(MyApplication.context, "首次安装app领取红包成功");
		}

		finish();
	}

	public void tiaoguo(View view) {
		finish();
	}

}
