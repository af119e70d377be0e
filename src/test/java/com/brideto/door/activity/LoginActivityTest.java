/*
 * Robolectric tests of the sign-in screen. Each test starts the server through Support and sets up
 * a fresh LoginActivity, then drives it only through the phone field, the password field and the
 * login button via signIn. The tests check that the manifest launches this screen first. They
 * check that a wrong password is refused by toast while the right one finishes the screen, opens
 * MainActivity and stores the phone and name in preferences. They also check that the local checks
 * refuse bad input, phone before password, and toast the reason.
 */
package com.brideto.door.activity;

import static com.brideto.door.Support.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.brideto.door.adater.IApplication;
import com.brideto.door.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        // Started before setupActivity so that any request the screen makes has a server to answer
        // it.
        Support.server();
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    private void signIn(String tel, String password) {
        ((EditText) login.findViewById(R.id.et_login_tel)).setText(tel);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        // The click triggers both validation and the request, so both fields must be filled before
        // it.
        login.findViewById(R.id.bt_login).performClick();
    }

    @Test
    public void launcherIsLoginAndApplicationRuns() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IApplication);
        // getLaunchIntentForPackage resolves the manifest's launcher entry; if there were none it
        // would return null and the next line would throw a NullPointerException.
        Intent launch = login.getPackageManager().getLaunchIntentForPackage("com.brideto.door");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedThenRightOneOpensMain() {
        signIn(Support.TEL, "wrong1");
        // Waiting for the refusal toast before the second attempt shows that the same activity
        // stays usable after a failed sign-in.
        untilToast("密码错误");
        signIn(Support.TEL, Support.PASSWORD);
        Support.until(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), Support.next(login).getComponent().getClassName());
        // Usertel and Username are read back after the finish, so they hold the signed-in phone
        // and the name the server gave for it.
        assertEquals(Support.TEL, PrefUtils.getString(login, "Usertel", null));
        assertEquals("张伟", PrefUtils.getString(login, "Username", null));
    }

    @Test
    public void checksPhoneThenPasswordBeforeAsking() {
        // Each row holds a phone, a password and the expected toast: an empty phone, an 11-digit
        // number that is refused, an empty password, and a 3-character password below the
        // 6-character minimum.
        String[][] cases = {{"", "abc123", "手机号不能为空"}, {"12345678901", "abc123", "请输入正确的手机号"},
                {Support.TEL, "", "密码不能为空"}, {Support.TEL, "abc", "密码长度为6到16位"}};
        for (String[] c : cases) {
            signIn(c[0], c[1]);
            // The toast is read right after the click, so these checks run before any request is
            // made.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // With both fields empty the phone message wins, which pins the order of the checks: phone
        // first.
        signIn("", "");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
    }
}
