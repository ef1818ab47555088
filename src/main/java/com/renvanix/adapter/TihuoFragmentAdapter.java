/*
 * Backs the list of lading orders in ZhixingFragment: each row shows the order number, source,
 * planned loading time, a status label and buttons, with driver, tractor and trailer fields that
 * open picker screens. Tapping a picker field stores that row's holder in currentHolder and sets
 * its fieldType, so values later passed to updateCurrentValue land on the row last tapped. Once
 * driver, tractor and trailer ids are all non-empty, the confirm button turns blue and its click
 * runs checkRepeat. checkRepeat sends a duplicate-check GET, then calls the fragment's
 * submitTihuoPaiCheng either directly or after a confirmation dialog. The cancel button opens an
 * input dialog whose text goes to the fragment's quxiao.
 */
package com.renvanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.android.utils.ToolUtils;
import com.renvanix.activity.CYSTihuoDetailActivity;
import com.renvanix.activity.SelectChepaiAttrActivity;
import com.renvanix.activity.SelectChetouAttrActivity;
import com.renvanix.activity.SelectPaiChengAttrActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.dialog.InputDialog;
import com.renvanix.dialog.MessageDialog;
import com.renvanix.entity.CurrentTihuo;
import com.renvanix.fragment.ZhixingFragment;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提货单列表的适配器
 */
public class TihuoFragmentAdapter extends BaseAdapter {
    /**
     * Used as the inflation context, as the launcher for detail and picker screens, and as the
     * receiver of the quxiao and submitTihuoPaiCheng calls.
     */
    private ZhixingFragment zhixingFragment;
    /**
     * Read when the detail image is clicked, not when the row is bound, so a setRequestType call
     * affects later clicks even on rows already shown.
     */
    private String mode = "current"; // 传给详情页的类型
    /**
     * The constructor and refreshData store the caller's list reference itself, so later changes
     * to that list show up after the next notifyDataSetChanged.
     */
    private List<CurrentTihuo> list = new ArrayList<>();

    public TihuoFragmentAdapter(ZhixingFragment zhixingFragment, List<CurrentTihuo> tihuoList) {
        this.zhixingFragment = zhixingFragment;
        this.list = tihuoList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CurrentTihuo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are looked up only by position through getItem.
        return 0;
    }

    // 当前选择的数据holder
    private HomeViewHolder currentHolder = new HomeViewHolder();

    /**
     * Holds both a row's views and its pending assignment state. The same instance is set as the
     * tag of the confirm button and of the three picker fields, so the shared click listeners can
     * recover it with v.getTag().
     */
    class HomeViewHolder {
        /**
         * 0 until a picker field is tapped; then 1 means driver, 2 tractor and 3 trailer. The
         * value is not reset after updateCurrentValue reads it.
         */
        int fieldType = 0;
        String taskId;
        String driverId;// 司机
        String driverName;
        String driverPhone;

        /**
         * Starts as the plate text from the order, not a picked id, until a driver or tractor pick
         * replaces it; chePaiId below follows the same rule for the trailer.
         */
        String cheTouId;// 车头
        String chePaiId;// 车牌
        TextView driverTV;
        TextView cheTouTV;
        TextView chePaiTV;

        TextView jingjia_order_type;
        TextView jingjia_order_orderid;
        TextView jingjia_order_list_item_xianlu;
        TextView jingjia_order_list_time_range;
        TextView jingjia_btn_qrpc;
        ImageView jingjia_order_detail_img;
        TextView jingjia_btn_quxiao;

        /**
         * This flag, not the view's own clickable state, is what the confirm listener checks
         * before running checkRepeat.
         */
        boolean clickable = false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder;
        // Standard view recycling: views are looked up once per inflated row and reused through
        // the tag afterwards.
        if (convertView == null) {
            holder = new HomeViewHolder();
            convertView = LayoutInflater.from(zhixingFragment.getActivity()).inflate(R.layout.fragment_home_tihuo, null);
            holder.driverTV = convertView.findViewById(R.id.jingjia_sijiInput);
            holder.cheTouTV = convertView.findViewById(R.id.jingjia_chetouInput);
            holder.chePaiTV = convertView.findViewById(R.id.jingjia_chepaiInput);

            holder.jingjia_order_type = convertView.findViewById(R.id.jingjia_order_type);
            holder.jingjia_order_orderid = convertView.findViewById(R.id.jingjia_order_orderid);
            holder.jingjia_order_list_item_xianlu = convertView.findViewById(R.id.jingjia_order_list_item_xianlu);
            holder.jingjia_order_list_time_range = convertView.findViewById(R.id.jingjia_order_list_time_range);
            holder.jingjia_btn_qrpc = convertView.findViewById(R.id.jingjia_btn_qrpc);
            holder.jingjia_order_detail_img = convertView.findViewById(R.id.jingjia_order_detail_img);
            holder.jingjia_btn_quxiao = convertView.findViewById(R.id.jingjia_btn_quxiao);

            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }
        // Each bound row, a recycled one too, starts greyed out with no driver picked until all
        // three ids are set.
        holder.clickable = false;
        holder.driverId = null;
        holder.jingjia_btn_qrpc.setBackgroundResource(R.drawable.shape_gray_round_btn);
        final CurrentTihuo tihuo = getItem(position);
        holder.driverTV.setText(tihuo.getDriverName());
        holder.cheTouTV.setText(tihuo.getTractorPlate());
        holder.chePaiTV.setText(tihuo.getSemitrailerPlate());
        holder.taskId = tihuo.getLadingId();
        // Because the plate strings fill both vehicle ids here and driverId was just cleared, a
        // freshly bound row stays greyed until at least a driver is picked through
        // updateCurrentValue.
        holder.chePaiId = tihuo.getSemitrailerPlate();
        holder.cheTouId = tihuo.getTractorPlate();

        holder.jingjia_order_orderid.setText("提货单号：" + tihuo.getLadingNo());
        holder.jingjia_order_list_item_xianlu.setText("气源地：" + tihuo.getSourceName());
        // Keeps the first 16 characters, which is the date plus hours and minutes of the
        // "yyyy-MM-dd HH:mm:ss" form that checkRepeat parses. The string must be at least 16
        // characters long.
        holder.jingjia_order_list_time_range.setText(" 计划装车时间：" + tihuo.getRequestLoadingTime().substring(0, 16));
        // Both buttons are made visible again first, because a recycled row may still have them
        // GONE from an UNLOADED order.
        holder.jingjia_btn_quxiao.setVisibility(View.VISIBLE);
        holder.jingjia_btn_qrpc.setVisibility(View.VISIBLE);
        if (tihuo.getStatus().equals("DISPATCHED") || tihuo.getStatus().equals("ARRIVING")) {
            holder.jingjia_btn_qrpc.setText("重新分配");
        } else if (tihuo.getStatus().equals("LOADED")) {
            holder.jingjia_btn_qrpc.setText("更改排程");
        } else if (tihuo.getStatus().equals("UNLOADED")) {
            holder.jingjia_btn_qrpc.setVisibility(View.GONE);
            holder.jingjia_btn_quxiao.setVisibility(View.GONE);
        }
        holder.jingjia_btn_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lading id is parsed as a double and truncated, so "1234.0" is sent as
                // "1234".
                showInputDialog("" + (int) Double.parseDouble(tihuo.getLadingId()));
            }
        });

        holder.jingjia_btn_qrpc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The holder comes from the button's tag at click time. The tag is set just below
                // and always points to this row's current holder.
                HomeViewHolder holderTemp = (HomeViewHolder) v.getTag();
                // Stays false until updateCurrentValue sees all three ids, so taps on a grey
                // button do nothing.
                if (holderTemp.clickable) {
                    checkRepeat(tihuo, holderTemp);

                }
            }
        });
        holder.jingjia_btn_qrpc.setTag(holder);
        // Maps the server status code to a display label; any unlisted code shows 未知.
        switch (tihuo.getStatus()) {
            case "SUBMITED":
                holder.jingjia_order_type.setText("待派车");
                break;
            case "DISPATCHED":
                holder.jingjia_order_type.setText("待装车");
                break;
            case "LOADED":
                holder.jingjia_order_type.setText("待关联");
                break;
            case "ASSOCIATED":
                holder.jingjia_order_type.setText("已关联");
                break;
            case "UNLOADED":
                holder.jingjia_order_type.setText("待对账");
                break;
            case "CANCELED":
                holder.jingjia_order_type.setText("已取消");
                break;
            case "FINISHED":
                holder.jingjia_order_type.setText("已完成");
                break;
            case "DELETED":
                holder.jingjia_order_type.setText("已删除");
                break;
            case "ARRIVING":
                holder.jingjia_order_type.setText("已到达气源地");
                break;
            default:
                holder.jingjia_order_type.setText("未知");
        }
        holder.jingjia_order_detail_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(zhixingFragment.getActivity(), CYSTihuoDetailActivity.class);
                // Passing the order object as an extra requires CurrentTihuo to be Parcelable or
                // Serializable for this putExtra overload.
                intent.putExtra("tihuo", tihuo);
                intent.putExtra("type", mode);
                zhixingFragment.startActivity(intent);
            }
        });
        holder.jingjia_order_detail_img.setTag(tihuo);
        holder.driverTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which row and field the coming picker result belongs to. All three
                // pickers share request code 11111 and are told apart only by fieldType.
                currentHolder = (HomeViewHolder) v.getTag();
                currentHolder.fieldType = 1;
                Intent intent = new Intent(zhixingFragment.getActivity(),
                        SelectPaiChengAttrActivity.class);
                intent.putExtra("taskId", currentHolder.taskId);
                // Started from the fragment, so the result is delivered to the fragment's
                // onActivityResult rather than the activity's.
                zhixingFragment.startActivityForResult(intent, 11111);
            }
        });
        holder.driverTV.setTag(holder);
        holder.cheTouTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentHolder = (HomeViewHolder) v.getTag();
                currentHolder.fieldType = 2;
                Intent intent = new Intent(zhixingFragment.getActivity(),
                        SelectChetouAttrActivity.class);
                intent.putExtra("taskId", currentHolder.taskId);
                zhixingFragment.startActivityForResult(intent, 11111);
            }
        });
        holder.cheTouTV.setTag(holder);
        holder.chePaiTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentHolder = (HomeViewHolder) v.getTag();
                currentHolder.fieldType = 3;
                Intent intent = new Intent(zhixingFragment.getActivity(),
                        SelectChepaiAttrActivity.class);
                intent.putExtra("taskId", currentHolder.taskId);

                zhixingFragment.startActivityForResult(intent, 11111);
            }
        });
        holder.chePaiTV.setTag(holder);


        return convertView;
    }


    /**
     * Applies a picker result to currentHolder. Note the parameter order: trailer id and number
     * come before tractor id and number. A driver pick (fieldType 1) also overwrites both vehicle
     * ids and texts with the values tied to that driver. A tractor or trailer pick changes only
     * its own field. The button state is recomputed afterwards in every case.
     */
    public void updateCurrentValue(String id, String name, String driverPhone,
                                   String truckPaiId, String truckPaiNo, String truckTouId, String truckTouNo) {
        if (currentHolder.fieldType == 1) {
            currentHolder.driverId = id;
            currentHolder.driverTV.setText(name);
            currentHolder.driverPhone = driverPhone;
            currentHolder.cheTouId = truckTouId;
            currentHolder.chePaiId = truckPaiId;
            currentHolder.cheTouTV.setText(truckTouNo);
            currentHolder.chePaiTV.setText(truckPaiNo);

        } else if (currentHolder.fieldType == 2) {
            currentHolder.cheTouId = id;
            currentHolder.cheTouTV.setText(name);
        } else if (currentHolder.fieldType == 3) {
            currentHolder.chePaiId = id;
            currentHolder.chePaiTV.setText(name);
        }

        // Enables the confirm button only when the driver, tractor and trailer ids all pass
        // StringUtils.isNotEmpty. Otherwise the row is greyed again, so clearing any id disables
        // it.
        if (StringUtils.isNotEmpty(currentHolder.driverId)
                && StringUtils.isNotEmpty(currentHolder.cheTouId)
                && StringUtils.isNotEmpty(currentHolder.chePaiId)) {
            currentHolder.clickable = true;
            currentHolder.jingjia_btn_qrpc.setClickable(true);
            currentHolder.jingjia_btn_qrpc.setBackgroundResource(R.drawable.shape_blue_round_btn);
        } else {
            currentHolder.clickable = false;
            currentHolder.jingjia_btn_qrpc.setClickable(false);
            currentHolder.jingjia_btn_qrpc.setBackgroundResource(R.drawable.shape_gray_round_btn);
        }


    }

    /**
     * The right button only closes the dialog. The left button passes the order id and the typed
     * reason to the fragment's quxiao, then closes it. Both buttons then hide the soft keyboard.
     */
    private void showInputDialog(final String id) {
        final InputDialog dialog = new InputDialog();
        dialog.setRightbtOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                InputMethodManager imm = (InputMethodManager) zhixingFragment.getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through whichever view holds focus; if none has focus the
                // call is skipped.
                View focus = zhixingFragment.getActivity().getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });
        dialog.setLeftbtOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                zhixingFragment.quxiao(id, dialog.getInput());
                dialog.dismiss();
                InputMethodManager imm = (InputMethodManager) zhixingFragment.getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                View focus = zhixingFragment.getActivity().getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        });
        dialog.show(zhixingFragment.getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Builds the duplicate-check query by appending parameters straight onto the base URL, so that
     * URL must already end where parameters can follow. loadTime is epoch milliseconds from
     * parsing the planned loading time in the device's default time zone. unloadTime is fixed at
     * 0.
     */
    protected void checkRepeat(final CurrentTihuo tihuo, final HomeViewHolder holderTemp) {

        StringBuffer url = new StringBuffer(ConnactionConfig.CHEXK_TIHUO_CHONGFU);
        SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date loadDate = null;
        try {
            // On a ParseException the trace is printed and loadDate stays null.
            loadDate = sm.parse(tihuo.getRequestLoadingTime());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // The driver id is parsed as a double and truncated, so "57.0" becomes driverId=57.
        url.append("driverId=" + (int) Double.parseDouble(holderTemp.driverId));
        url.append("&tractorId=" + holderTemp.cheTouId);
        url.append("&semitrailerId=" + holderTemp.chePaiId);
        url.append("&loadTime=" + loadDate.getTime());
        url.append("&unloadTime=0");
        String suttle = "0";
        if (StringUtils.isNotEmpty(tihuo.getSuttle())) {
            suttle = tihuo.getSuttle();
        }
        // The int cast applies before the multiplication, so a suttle of "12.8" becomes 12 and
        // then 12000. An empty suttle falls back to "0" and gives 0.
        url.append("&planWeight=" + (int) Double.parseDouble(suttle) * 1000);

        OkHttpUtils.get(url.toString(), false, new GGCallback<BaseResult>(new GsonParser<>(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult t) {
                super.onResponse(t);
                // On success the raw result string is parsed again to read the data object's
                // driver, tractor and semitrailer flags.
                if (t.getCode().equals("SUCCESS")) {
                    try {
                        JSONObject jsonObject = new JSONObject(t.getResultStr());
                        JSONObject data = jsonObject.getJSONObject("data");
                        boolean driver = data.getBoolean("driver");
                        boolean tractor = data.getBoolean("tractor");
                        boolean semitrailer = data.getBoolean("semitrailer");

                        if (driver && tractor && semitrailer) {//不重复
                            // Arguments are trailer id, trimmed trailer text, tractor id, trimmed
                            // tractor text, driver id, then the order, matching the fragment's
                            // parameter order.
                            zhixingFragment.submitTihuoPaiCheng(holderTemp.chePaiId,
                                    ToolUtils.trim(holderTemp.chePaiTV), holderTemp.cheTouId, ToolUtils
                                            .trim(holderTemp.cheTouTV), holderTemp.driverId, tihuo);
                        } else {
                            // At least one resource is flagged. The left button submits anyway
                            // with the same arguments, and the right button only dismisses.
                            final MessageDialog dialog = new MessageDialog();
                            dialog.setLeftbtOnclick(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                    zhixingFragment.submitTihuoPaiCheng(holderTemp.chePaiId,
                                            ToolUtils.trim(holderTemp.chePaiTV), holderTemp.cheTouId, ToolUtils
                                                    .trim(holderTemp.cheTouTV), holderTemp.driverId,
                                            tihuo);
                                    dialog.dismiss();
                                }
                            });
                            dialog.setRightbtOnclick(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                    dialog.dismiss();

                                }
                            });
                            dialog.show(zhixingFragment.getActivity().getSupportFragmentManager(), "dialog");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any code other than SUCCESS shows the server's message as a long toast.
                    ToastUtils.showL(zhixingFragment.getActivity(), t.getMessage());
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
                // A network or IO failure shows a fixed 分配失败 toast; nothing is submitted.
                ToastUtils.showL(zhixingFragment.getActivity(), "分配失败");
            }
        });
    }

    /**
     * Swaps in the new list and rebinds the visible rows. Rebinding resets each row's driver id
     * and greys its confirm button, as getView does.
     */
    public void refreshData(List<CurrentTihuo> tihuoList) {
        this.list = tihuoList;
        notifyDataSetChanged();
    }

    /**
     * Greys out the row last tapped for a pick. The picked ids are kept, so a later
     * updateCurrentValue on that row can enable it again.
     */
    public void disableCurrentItem() {
        currentHolder.clickable = false;
        currentHolder.jingjia_btn_qrpc.setClickable(false);
        currentHolder.jingjia_btn_qrpc.setBackgroundResource(R.drawable.shape_gray_round_btn);
    }

    /**
     * Sets the type extra sent to the detail screen on later image clicks.
     */
    public void setRequestType(String type) {
        this.mode = type;
    }
}
