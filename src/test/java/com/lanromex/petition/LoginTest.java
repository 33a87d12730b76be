package com.lanromex.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.lanromex.petition.activities.BaseLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void goodLoginOpensFirstScreen() {
        BaseLoginActivity login = TestSupport.openLogin();
        Intent next = TestSupport.login(login, TestSupport.USER, TestSupport.PASSWORD);
        assertNotNull(next);
        GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
        assertNotNull(app.getPetition());
        assertEquals(101, app.getPetition().getId());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        BaseLoginActivity login = TestSupport.openLogin();
        Intent next = TestSupport.login(login, TestSupport.USER, "wrong");
        assertNull(next);
        GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
        assertNull(app.getPetition());
    }
}
