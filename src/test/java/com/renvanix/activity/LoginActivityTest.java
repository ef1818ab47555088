package com.renvanix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.renvanix.AppTest;

import org.junit.Test;

public class LoginActivityTest extends AppTest {
    @Test
    public void driverLogsInWithTheSmsCode() throws Exception {
        Intent home = login(DRIVER, false);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void carrierLogsInWithPassword() throws Exception {
        Intent home = login(CARRIER, true);
        assertEquals(CYSMainActivity.class.getName(), home.getComponent().getClassName());
    }
}
