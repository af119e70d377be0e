/*
 * Tests the password reset screen against the test server: requesting a code, rejecting a wrong
 * code, accepting the right one, and then signing in with the new password only. It also walks
 * every validation toast in the order the screen checks its fields, and tests the static phone and
 * password rules directly. The helpers type into fields, fill all four reset fields and confirm,
 * sign in on LoginActivity, and build a screen after asserting that the intent targets it.
 */
package com.brideto.door.activity;

import static com.brideto.door.Support.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brideto.door.R;
import com.brideto.door.Support;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import stubs.server.Sms;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
    private ForgetPwdActivity forget;

    @Before
    public void setUp() {
        Support.server();
        forget = Robolectric.setupActivity(ForgetPwdActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void reset(String tel, String code, String password, String repeat) {
        type(forget, R.id.et_forget_username, tel);
        type(forget, R.id.et_forget_code, code);
        type(forget, R.id.et_forget_pwd, password);
        type(forget, R.id.et_forget_pwd2, repeat);
        forget.findViewById(R.id.bt_forgetpwd_confirm).performClick();
    }

    private static void signIn(LoginActivity login, String password) {
        type(login, R.id.et_login_tel, Support.TEL);
        type(login, R.id.et_login_pwd, password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /**
     * Asserts that the intent targets this screen before building it, so a wrong navigation fails
     * here.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void codeAndNewPasswordTwiceResetTheSignIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.bt_forget_pwd).performClick();
        forget = start(ForgetPwdActivity.class, Support.next(login));
        type(forget, R.id.et_forget_username, Support.TEL);
        forget.findViewById(R.id.bt_forget_recieve).performClick();
        untilToast("验证码已发送");
        // Reads back, through Sms, the code issued for this number, so the test can enter it.
        String code = Sms.lastCode(Support.TEL);
        // Prefixing 0 makes a code that differs from the issued one, so it must be rejected and no
        // screen may start.
        reset(Support.TEL, "0" + code, "new_pass1", "new_pass1");
        untilToast("验证码错误");
        assertNull(Support.next(forget));
        reset(Support.TEL, code, "new_pass1", "new_pass1");
        untilToast("修改成功");
        login = start(LoginActivity.class, Support.next(forget));
        // The old password must now fail.
        signIn(login, Support.PASSWORD);
        untilToast("密码错误");
        signIn(login, "new_pass1");
        // Signing in finishes the login screen, and its next intent must target MainActivity.
        Support.until(login::isFinishing);
        assertEquals(MainActivity.class.getName(), Support.next(login).getComponent().getClassName());
    }

    @Test
    public void checksEachFieldInItsOrder() {
        forget.findViewById(R.id.bt_forget_recieve).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Ten digits, one short of a valid mobile number.
        type(forget, R.id.et_forget_username, "1380013800");
        forget.findViewById(R.id.bt_forget_recieve).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        String tel = Support.TEL;
        // Each case is tel, code, password, repeat and the expected toast. Each row makes the
        // fields before the failing one valid, which shows the checks run in field order. For
        // example, password abc fails the 6-to-16 length rule before the empty repeat is checked.
        String[][] cases = {{"", "", "abc", "x", "手机号不能为空"}, {"1380013800", "", "abc", "x", "请输入正确的手机号"},
                {tel, "", "abc", "x", "验证码不能为空"}, {tel, "123456", "", "x", "密码不能为空"},
                {tel, "123456", "abc", "", "密码长度为6到16位"}, {tel, "123456", "abc123", "", "确认密码不能空"},
                {tel, "123456", "abc123", "abc124", "两次密码不一致"}};
        for (String[] c : cases) {
            reset(c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
    }

    private static void rule(Predicate<String> rule, boolean expected, String... values) {
        for (String value : values) {
            // The input itself is the assertion message, so a failure names the value that broke
            // the rule.
            assertEquals(value, expected, rule.test(value));
        }
    }

    @Test
    public void phoneAndPasswordRules() {
        // Eleven digits starting 13, 15 or 18 pass. Ten or twelve digits fail, as do 12 or 2 at
        // the start, a letter, and a leading space.
        rule(ForgetPwdActivity::isMobileNO, true, "13800138000", "15900159000", "18912345678");
        rule(ForgetPwdActivity::isMobileNO, false, "1380013800", "138001380001", "12800138000", "23800138000",
                "1380013800a", " 13800138000");
        // Six to sixteen letters, digits or underscores pass. Null, empty, five or seventeen
        // characters, a space, a hyphen and Chinese characters fail.
        rule(ForgetPwdActivity::checkPassword, true, "abc_12", "ABCdef", "123456", "a234567890123456");
        rule(ForgetPwdActivity::checkPassword, false, null, "", "abc12", "a2345678901234567", "abc 123", "abc-12",
                "密码密码密码");
    }
}
