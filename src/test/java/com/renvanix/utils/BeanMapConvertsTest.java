/*
 * Checks that BeanMapConverts.convert fills a CurrentTransportTask from a task-info map that Gson
 * parsed from JSON. Every JSON value is a quoted string, so each getter is expected to return the
 * same text.
 */
package com.renvanix.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.renvanix.entity.CurrentTransportTask;

import org.junit.Test;

import java.util.Map;

public class BeanMapConvertsTest {

    @Test
    public void convertFillsCurrentTransportTaskFromTaskInfo() {
        String taskInfoJson = "{\"taskId\":\"T240105001\",\"taskState\":\"1\",\"dispatchNo\":\"PC240105001\","
                + "\"sourceOrdId\":\"DD240105001\",\"planLoadDate\":\"20240105\",\"planLoadTime\":\"083000\","
                + "\"planUnloadDate\":\"20240106\",\"planUnloadTime\":\"120000\",\"planLoadWeight\":\"18000\","
                + "\"refUnitPrice\":\"0.85\",\"refAmtMode\":\"1\",\"refAmt\":\"6120\",\"refKm\":\"400\","
                + "\"refSupTime\":\"24\",\"truckTouNo\":\"冀A6608\",\"truckPaiNo\":\"鄂A22222\","
                + "\"driverName\":\"张师傅\",\"supercargoName\":\"李押运\",\"standardRouteName\":\"唐山-天津\","
                + "\"standardMileage\":\"400\",\"creatCustomerName\":\"华北燃气\",\"providerName\":\"顺达物流\","
                + "\"releaseMode\":\"1\",\"waybillId\":\"W240105001\"}";
        // Gson parses into a raw Map here. All values in the JSON are quoted, so each entry stays
        // a String and none becomes a Double, which lets the assertions compare exact text.
        Map<String, Object> taskInfo = new Gson().fromJson(taskInfoJson, Map.class);

        CurrentTransportTask task = BeanMapConverts.convert(taskInfo, CurrentTransportTask.class);

        assertEquals("T240105001", task.getTaskId());
        assertEquals("1", task.getTaskState());
        assertEquals("PC240105001", task.getDispatchNo());
        // Load date and time are separate fields, so joining them checks both at once: "20240105"
        // + "083000" gives "20240105083000".
        assertEquals("20240105083000", task.getPlanLoadDate() + task.getPlanLoadTime());
        assertEquals("18000", task.getPlanLoadWeight());
        assertEquals("冀A6608", task.getTruckTouNo());
        assertEquals("鄂A22222", task.getTruckPaiNo());
        assertEquals("400", task.getStandardMileage());
        assertEquals("顺达物流", task.getProviderName());
        // Only some keys are asserted; the other keys in the JSON are part of the input but are
        // not checked here.
        assertEquals("24", task.getRefSupTime());
    }
}
