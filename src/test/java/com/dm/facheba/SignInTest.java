package com.dm.facheba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: sign in with WeChat, binding a phone on the first sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {
    @Test
    public void firstSignInBindsThePhoneAndTheSameCodeFindsTheSameAccount() {
        String code = "signin-" + System.nanoTime();
        String id = signIn(code, "13800000001");
        assertFalse(id.isEmpty());
        assertEquals("13800000001", user().getString("phone", ""));
        user().edit().clear().commit();
        assertEquals(id, signIn(code, "unused"));
        user().edit().clear().commit();
        assertNotEquals(id, signIn(code + "-other", "13800000002"));
    }
}
