/*
 * Backs the home screen's list of lading orders, showing for each its number, gas source, planned
 * loading time and a status label, and letting the dispatcher pick a driver, tractor and
 * semitrailer. Tapping one of those three fields opens a selection screen with request code 11111
 * and records the row in currentHolder. The picked values then arrive through updateCurrentValue,
 * which turns the row's confirm button blue once all three ids are set. Pressing the blue button
 * runs checkRepeat, which asks the server whether the resources are free for the load time. It
 * then either submits through the fragment or asks for confirmation in a dialog.
 */
package com.renvanix.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renvanix.dialog.MessageDialog;
import com.renvanix.entity.CurrentTihuo;
import com.renvanix.fragment.HomeFragment;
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

public class TihuoHomeAdapter extends BaseAdapter {

    private HomeFragment homeFragment;
    /**
     * Row whose driver, tractor or semitrailer field was tapped most recently; updateCurrentValue
     * and disableCurrentItem act on it alone. This initial holder has no views, so both methods
     * need a field tap first.
     */
    private HomeViewHolder currentHolder = new HomeViewHolder();

    /**
     * Sent as the "type" extra to the detail screen; setRequestType changes it for taps made after
     * the call.
     */
    private String mode = "current";

    private List<CurrentTihuo> list = new ArrayList<>();

    public TihuoHomeAdapter(HomeFragment homeFragment, List<CurrentTihuo> list) {
        this.homeFragment = homeFragment;
        // The caller's list is kept by reference, so changes to it show after
        // notifyDataSetChanged.
        this.list = list;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder = null;
        if (convertView == null) {
            holder = new HomeViewHolder();
            // Inflating with a null parent means the root's layout_ attributes in the layout file
            // are not applied.
            convertView = LayoutInflater.from(homeFragment.getActivity()).inflate(R.layout.fragment_home_tihuo, null);
            holder.driverTV = (TextView) convertView.findViewById(R.id.jingjia_sijiInput);
            holder.cheTouTV = (TextView) convertView.findViewById(R.id.jingjia_chetouInput);
            holder.chePaiTV = (TextView) convertView.findViewById(R.id.jingjia_chepaiInput);

            holder.jingjia_order_type = (TextView) convertView.findViewById(R.id.jingjia_order_type);
            holder.jingjia_order_orderid = (TextView) convertView.findViewById(R.id.jingjia_order_orderid);

            holder.jingjia_order_list_item_xianlu = (TextView) convertView.findViewById(R.id.jingjia_order_list_item_xianlu);
            holder.jingjia_order_list_time_range = (TextView) convertView.findViewById(R.id.jingjia_order_list_time_range);
            holder.jingjia_btn_qrpc = (TextView) convertView.findViewById(R.id.jingjia_btn_qrpc);

            holder.jingjia_order_detail_img = (ImageView) convertView.findViewById(R.id.jingjia_order_detail_img);
            // A newly inflated row starts gray and disabled. A recycled row keeps its holder's
            // picks only while it shows the same order (see below).
            holder.clickable = false;
            holder.jingjia_btn_qrpc.setBackgroundResource(R.drawable.shape_gray_round_btn);

            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }
        final CurrentTihuo tihuo = getItem(position);
        // A row rebound to the order it already shows keeps what was picked for it; a row now
        // showing another order starts over with no driver and a gray button.
        if (!tihuo.getLadingId().equals(holder.taskId)) {
            // Both the plate text and the ids start from the order's own plates, so picking only a
            // driver is enough to enable the button.
            holder.cheTouTV.setText(tihuo.getTractorPlate());
            holder.chePaiTV.setText(tihuo.getSemitrailerPlate());

            holder.taskId = tihuo.getLadingId();
            holder.chePaiId = tihuo.getSemitrailerPlate();
            holder.cheTouId = tihuo.getTractorPlate();
            // Clearing the driver keeps the button gray until a driver is chosen for this order.
            holder.driverId = null;
            holder.driverTV.setText("");
            holder.clickable = false;
            holder.jingjia_btn_qrpc.setBackgroundResource(R.drawable.shape_gray_round_btn);
        }

        holder.jingjia_order_orderid.setText("提货单号："+tihuo.getLadingNo());
        holder.jingjia_order_list_item_xianlu.setText("气源地："+tihuo.getSourceName());
        // Keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value shows as "yyyy-MM-dd
        // HH:mm". A shorter string throws StringIndexOutOfBoundsException.
        holder.jingjia_order_list_time_range.setText("计划装车时间："
                + tihuo.getRequestLoadingTime().substring(0,16));


        // Setting a click listener makes the view clickable again on every bind, so the holder's
        // clickable flag, not the view's, decides whether a tap does anything. The holder comes
        // from the view's tag, set just below.
        holder.jingjia_btn_qrpc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeViewHolder holderTemp = (HomeViewHolder) v.getTag();
                if (holderTemp.clickable) {
                    checkRepeat(tihuo, holderTemp);
                }
            }


        });
        holder.jingjia_btn_qrpc.setTag(holder);


        //设置‘全部’状态下，车辆列表 显示不同的状态值
        switch (tihuo.getStatus()) {
            case "SUBMITED"://已提交
                holder.jingjia_order_type.setText("待派车");
                break;
            case "DISPATCHED"://已派车
                holder.jingjia_order_type.setText("待装车");
                break;
            case "LOADED"://已装车
                holder.jingjia_order_type.setText("待关联");
                break;
            case "ASSOCIATED"://已关联
                holder.jingjia_order_type.setText("已关联");
                break;
            case "UNLOADED"://已卸货
                holder.jingjia_order_type.setText("待对账");
                break;
            case "CANCELED"://已取消
                holder.jingjia_order_type.setText("已取消");
                break;
            case "FINISHED"://已完成
                holder.jingjia_order_type.setText("已完成");
                break;
            case "DELETED"://已删除
                holder.jingjia_order_type.setText("已删除");
                break;
        }


        //跳转到提货详情页
        holder.jingjia_order_detail_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(homeFragment.getActivity(),
                        CYSTihuoDetailActivity.class);
                intent.putExtra("tihuo", tihuo);
                // The detail screen receives the mode set through setRequestType, which defaults to
                // "current".
                intent.putExtra("type", mode);
                homeFragment.startActivity(intent);
            }
        });
        // The click listener above uses the captured order, not this tag.
        holder.jingjia_order_detail_img.setTag(tihuo);

        holder.driverTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three selection screens share request code 11111, so fieldType is the only
                // thing that tells updateCurrentValue which field the result is for.
                currentHolder = (HomeViewHolder) v.getTag();
                currentHolder.fieldType = 1;
                Intent i = new Intent(homeFragment.getActivity(), SelectPaiChengAttrActivity.class);
                i.putExtra("taskId", currentHolder.taskId);
                homeFragment.startActivityForResult(i,11111);
            }
        });
        holder.driverTV.setTag(holder);

        holder.cheTouTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentHolder = (HomeViewHolder) v.getTag();
                currentHolder.fieldType = 2;
                Intent i = new Intent(homeFragment.getActivity(), SelectChetouAttrActivity.class);
                i.putExtra("taskId", currentHolder.taskId);
                homeFragment.startActivityForResult(i,  11111);
            }
        });
        holder.cheTouTV.setTag(holder);

        holder.chePaiTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentHolder = (HomeViewHolder) v.getTag();
                currentHolder.fieldType = 3;
                Intent i = new Intent(homeFragment.getActivity(), SelectChepaiAttrActivity.class);
                i.putExtra("taskId", currentHolder.taskId);
                homeFragment.startActivityForResult(i,  11111);
            }
        });
        holder.chePaiTV.setTag(holder);
        return convertView;
    }

    /**
     * Builds a GET query from the holder's picks and the order, then lets the server report
     * whether driver, tractor and semitrailer are each usable. It runs only from an enabled
     * button, where driverId is non-empty.
     */
    protected void checkRepeat(final CurrentTihuo tihuo, HomeViewHolder holderTemp) {
        StringBuffer url = new StringBuffer(ConnactionConfig.CHEXK_TIHUO_CHONGFU);

        // Parses in the device's default time zone, so loadTime is the epoch milliseconds of that
        // local time.
        SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date loadDate = null;
        //计算装车时间 loadTime
        try {
            // Must use the same pattern the server sends; on a parse failure nothing is sent.
            loadDate = sm.parse(tihuo.getRequestLoadingTime());
        } catch (ParseException e1) {
            e1.printStackTrace();
            ToastUtils.showL(homeFragment.getActivity(), "分配失败");
            return;
        }
        // driverId may carry a decimal form; "12.0" is sent as 12. A non-numeric id throws
        // NumberFormatException.
        url.append("driverId=" + (int) Double.parseDouble(holderTemp.driverId));
        url.append("&tractorId=" + holderTemp.cheTouId);
        url.append("&semitrailerId=" + holderTemp.chePaiId);
        url.append("&loadTime=" + loadDate.getTime());
        //卸车时间 unloadTime
        url.append("&unloadTime=0");
        //计划运输量 planWeight，吨转千克
        String suttle = "0";
        if (StringUtils.isNotEmpty(tihuo.getSuttle())){
            suttle = tihuo.getSuttle();
        }
        // Tons to kilograms, truncated: suttle "2.5" gives planWeight=2500, and an empty or null
        // suttle gives 0.
        url.append("&planWeight=" + (int) (Double.parseDouble(suttle)*1000));

        OkHttpUtils.get(url.toString(),false,
                new GGCallback<BaseResult>(new GsonParser<>(BaseResult.class)) {
                    @Override
                    public void onResponse(final BaseResult t) {
                        super.onResponse(t);
                        // Only the code "SUCCESS" reads the data; any other code shows the
                        // server's message instead.
                        if (t.getCode().equals("SUCCESS")) {
                            try {
                                JSONObject object = new JSONObject(t.getResultStr());
                                JSONObject allDatas = object.getJSONObject("data");
                                // A missing key or non-boolean value throws JSONException, which
                                // is only logged, so the tap then has no visible result.
                                boolean driver = allDatas.getBoolean("driver");
                                boolean tractor = allDatas.getBoolean("tractor");
                                boolean semitrailer = allDatas.getBoolean("semitrailer");

                                // All three free means submit at once; otherwise the dialog's left
                                // button submits anyway and the right button only closes it.
                                if (driver && tractor && semitrailer) {
                                    // Passes both the ids and the plate text currently shown in
                                    // the row.
                                    homeFragment.submitTihuoPaiCheng(holderTemp.chePaiId, ToolUtils.trim(holderTemp.chePaiTV),
                                            holderTemp.cheTouId, ToolUtils.trim(holderTemp.cheTouTV),
                                            holderTemp.driverId, tihuo.getLadingId(), tihuo.getId());
                                } else {
                                    final MessageDialog dialog = new MessageDialog();
                                    dialog.setLeftbtOnclick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            homeFragment.submitTihuoPaiCheng(holderTemp.chePaiId,
                                                    ToolUtils.trim(holderTemp.chePaiTV),
                                                    holderTemp.cheTouId, ToolUtils.trim(holderTemp.cheTouTV),
                                                    holderTemp.driverId, tihuo.getLadingId(), tihuo.getId());
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setRightbtOnclick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show(homeFragment.getActivity().getSupportFragmentManager(), "dialog");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showL(homeFragment.getActivity(), t.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        super.onFailure(e);
                        // Network or I/O failure shows the same message as a date parse failure.
                        ToastUtils.showL(homeFragment.getActivity(), "分配失败");
                    }
                });
    }


    /**
     * Called with the selection screen's result; it writes into currentHolder according to its
     * fieldType. A fieldType of 0 changes no field but still rechecks the button.
     */
    public void updateCurrentValue(String id, String name, String driverPhone,
                                   String truckPaiId, String truckPaiNo,
                                   String truckTouId, String truckTouNo) {
        // Choosing a driver also replaces the tractor and semitrailer with the ones passed in,
        // both ids and shown plates.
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
        //按钮可点击的条件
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
     * Per-row state: the inflated views plus the ids picked for the order in taskId. It survives
     * recycling only while the row shows that same order.
     */
    class HomeViewHolder {

        String driverName;

        String driverId;
        String driverPhone;
        String cheTouId;
        String chePaiId;
        /**
         * Lading id of the order this holder last showed; getView compares it to decide whether to
         * reset the picks.
         */
        String taskId;

        TextView driverTV;
        TextView cheTouTV;
        TextView chePaiTV;

        // 1 司机，2 车头，3 车牌
        int fieldType = 0;
        /**
         * Gate checked by the confirm button's listener; set from the id check in
         * updateCurrentValue and reset when the row shows another order.
         */
        boolean clickable = false;

        public TextView jingjia_order_list_time_range;
        public TextView jingjia_order_list_item_xianlu;
        public TextView jingjia_order_orderid;
        public TextView jingjia_order_type;
        public ImageView jingjia_order_detail_img;

        public TextView jingjia_btn_qrpc;

    }

    /**
     * list刷新
     *
     * @param tihuoList
     */
    public void refreshData(List<CurrentTihuo> tihuoList) {
        // The adapter now holds the new list; holders keep their picks for rows whose lading id is
        // unchanged.
        list = tihuoList;
        notifyDataSetChanged();
    }

    /**
     * 设置分配按不可点击
     */
    public void disableCurrentItem() {
        // Affects only the row whose field was tapped last, not any other row.
        currentHolder.clickable = false;
        currentHolder.jingjia_btn_qrpc.setClickable(false);
        currentHolder.jingjia_btn_qrpc.setBackgroundResource(R.drawable.shape_gray_round_btn);
    }

    public void setRequestType(String type) {
        // Not applied to rows already shown until their detail icon is tapped, since the mode is
        // read at tap time.
        this.mode = type;
    }
}
