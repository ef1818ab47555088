/*
 * Lets the user pick a truck head and a tail from two spinners and stores the choice in
 * preferences. onCreate wires the buttons and requests the truck list. The response callback
 * splits trucks by type into two map lists, attaches adapters and preselects the IDs saved by an
 * earlier submit. Submit runs tempSave, which writes the selected IDs and numbers back under those
 * keys and closes the screen.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.android.utils.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state sits in the fields declared below onCreate; the two map lists feed the adapters
 * built in the response callback.
 */
public class BindingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        spn_head = (Spinner) findViewById(R.id.car_head);
        spn_tail = (Spinner) findViewById(R.id.car_tail);

        btn_close = (Button) findViewById(R.id.binding_close);
        btn_submit = (Button) findViewById(R.id.submit);

        btn_close.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        getCarForBinding();
    }

    private Button btn_close, btn_submit;
    private Spinner spn_head;
    private Spinner spn_tail;
    /**
     * Each row maps key to truckId and val to truckNo; the spinner shows only val, while key is
     * what gets matched and saved.
     */
    private List<Map<String,String>> truckHeadMapList = new ArrayList<>();
    private List<Map<String,String>> truckTailMapList = new ArrayList<>();
    private SimpleAdapter ada_head;
    private SimpleAdapter ada_tail;

    /**
     * 设置spinner选中项
     * @param spinner
     * @param value
     */
    public static void setSpinnerItemSelectedByValue(Spinner spinner,String value){
        if (StringUtils.isEmpty(value)) return;
        SimpleAdapter adapter = (SimpleAdapter) spinner.getAdapter();
        int count= adapter.getCount();
        for(int i=0;i<count;i++){
            Map<String, String> items = (Map<String, String>) adapter.getItem(i);
            String keyTemp = items.get("key");
            if(value.equals(keyTemp)){
                // true animates the change; break keeps the first match if keys repeat.
                spinner.setSelection(i,true);// 默认选中项
                break;
            }
        }
    }

    private void getCarForBinding(){
        // Wraps the device map under deviceFlow, adds that map to the param's list, and sends the
        // list as arguments.
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String,Object> params = new HashMap<>();
        params.put("arguments",gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_TRUCK_LIST, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                // A null or empty result leaves both spinners without adapters, so tempSave later
                // finds no selection.
                if (resultMapList != null && resultMapList.size() > 0){
                    for (Map<String,Object> map:resultMapList){
                            // Each result row must carry a truckInfo map, and its truckId, truckNo
                            // and truckType values are cast to String.
                            Map<String, Object> truckInfo = (Map<String, Object>)map.get("truckInfo");
                            Map<String,String> hashmap = new HashMap<>();
                            hashmap.put("key", (String) truckInfo.get("truckId"));
                            hashmap.put("val", (String) truckInfo.get("truckNo"));
                        LogUtils.i(truckInfo.get("truckId")+":"+truckInfo.get("truckNo"));
                        String truckType  = (String) truckInfo.get("truckType");
                            // Type 2 goes to the tail list; any other value, null included, goes
                            // to the head list.
                            if ("2".equals(truckType)){
                                truckTailMapList.add(hashmap);
                        }else{
                                truckHeadMapList.add(hashmap);
                        }
                    }

                    ada_head = new SimpleAdapter(context, truckHeadMapList, R.layout.binding_item, new String[]{"val"},  new int[]{R.id.bingding_chepai});
                    spn_head.setAdapter(ada_head);
                    ada_tail = new SimpleAdapter(context,truckTailMapList, R.layout.binding_item, new String[]{"val"},  new int[]{R.id.bingding_chepai});
                    spn_tail.setAdapter(ada_tail);
                    // The head spinner preselects from truckTouId and the tail spinner from
                    // truckPaiId, the same keys tempSave writes.
                    String  truckPaiId = PreferenceUtils.getPrefString(MyApplication.context, "truckPaiId", "");
                    String  truckTouId = PreferenceUtils.getPrefString(MyApplication.context, "truckTouId", "");
                    setSpinnerItemSelectedByValue(spn_head, truckTouId);
                    setSpinnerItemSelectedByValue(spn_tail,truckPaiId);
                }
            }

            @Override
            public void onFailure(IOException e) {
                // On failure the spinners stay empty; the error is only logged and a toast shown.
                Log.w("",e);
                ToastUtils.showL(MyApplication.context, "");
            }
        });
    }

    private void tempSave(){

        // getSelectedItem is null when a spinner has no adapter or no rows; that side then keeps
        // its previously stored values.
        Map<String,String> mapHead = (Map<String, String>)spn_head.getSelectedItem();
        Map<String,String> mapTail = (Map<String, String>)spn_tail.getSelectedItem();
        if (mapTail!=null) {
            PreferenceUtils.setPrefString(MyApplication.context, "truckPaiId", mapTail.get("key"));
            PreferenceUtils.setPrefString(MyApplication.context, "truckPaiNo", mapTail.get("val"));
        }
        if (mapHead!=null) {
            PreferenceUtils.setPrefString(MyApplication.context, "truckTouId", mapHead.get("key"));
            PreferenceUtils.setPrefString(MyApplication.context, "truckTouNo", mapHead.get("val"));
        }
        finish();
    }


    @Override
    public void onClick(View v) {
        // Close leaves without saving; only submit stores the choice.
        switch (v.getId()){
            case R.id.binding_close:
                finish();
                break;
            case R.id.submit:
                tempSave();
                break;
            default:
                break;
        }
    }
}
