/*
 * Tests the mine tab of MainActivity for signed-in users. mine opens the tab, open clicks a row
 * and returns the started intent, and start rebuilds the target screen from that intent. The tests
 * cover the profile row, which shows a dialog asking for details while the signed-in user has no
 * name and opens PersonalActivity once one exists. They also cover sign-out from settings, the
 * about screen, and feedback validation. Every test starts signed in as the known user; two tests
 * sign in again as another user.
 */
package com.brideto.door.fragment;

import static com.brideto.door.Support.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.brideto.door.activity.FeedbackActivity;
import com.brideto.door.activity.IntroduceActivity;
import com.brideto.door.activity.LoginActivity;
import com.brideto.door.activity.MainActivity;
import com.brideto.door.activity.PersonalActivity;
import com.brideto.door.activity.SettingActivity;
import com.brideto.door.activity.WritePersonalActivity;
import com.brideto.door.dialog.CustomDialog;
import com.brideto.door.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
    }

    /**
     * A null intent launches MainActivity plainly; after the tab click, idling puts the fragment
     * in place before any row is clicked.
     */
    private void mine(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whatever intent main started last, or null when the click started none.
     */
    private Intent open(int row) {
        main.findViewById(row).performClick();
        return Support.next(main);
    }

    /**
     * Asserts the intent's target before building, so a wrong screen fails with its class name.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void missingNameIsAskedForThenShownInProfile() {
        // The new user is signed in with an empty name, so the profile row must ask for details
        // instead of opening the profile.
        Support.signIn(Support.NEW_TEL, "");
        mine(null);
        assertNull(open(R.id.ll_geren));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        assertEquals("请完善个人信息", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The dialog's positive button closes it and starts WritePersonalActivity.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        WritePersonalActivity write = start(WritePersonalActivity.class, Support.next(main));
        int[] fields = {R.id.et_personal_name, R.id.et_personal_address, R.id.et_personal_company};
        String[] values = {"李娜", "翠湖小区5栋", "远航物流"};
        String[] toasts = {"昵称不能为空", "地址不能为空", "公司名称不能为空"};
        // Each confirm click toasts the first field still empty, then the loop fills that field,
        // so the fields are checked in the order name, address, company; the click after the loop
        // saves.
        for (int i = 0; i < fields.length; i++) {
            write.findViewById(R.id.bt_personal_confirm).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) write.findViewById(fields[i])).setText(values[i]);
        }
        write.findViewById(R.id.bt_personal_confirm).performClick();
        untilToast("保存成功");
        PersonalActivity personal = start(PersonalActivity.class, Support.next(write));
        // The profile fills in later, so the test waits for the name before checking the other two
        // fields.
        Support.until(() -> values[0].equals(text(personal, R.id.tv_personal_name)));
        assertEquals(values[1], text(personal, R.id.tv_personal_address));
        assertEquals(values[2], text(personal, R.id.tv_personal_company));
        // Once saved, the profile row opens PersonalActivity directly with no dialog.
        assertEquals(PersonalActivity.class.getName(), open(R.id.ll_geren).getComponent().getClassName());
    }

    @Test
    public void profileRowAsksOnlyWhileSignInFoundNoName() {
        // Each entry holds a phone, a password and the name the server has for that user; an empty
        // name means none.
        String[][] users = {{Support.TEL, Support.PASSWORD, "张伟"}, {Support.NEW_TEL, "pass_2024", ""}};
        for (String[] user : users) {
            // Signing in through the real screen makes each user's mine tab start from the intent
            // that login produced.
            LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
            ((EditText) login.findViewById(R.id.et_login_tel)).setText(user[0]);
            ((EditText) login.findViewById(R.id.et_login_pwd)).setText(user[1]);
            login.findViewById(R.id.bt_login).performClick();
            Support.until(login::isFinishing);
            mine(Support.next(login));
            Intent next = open(R.id.ll_geren);
            if (user[2].isEmpty()) {
                assertNull(next);
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            } else {
                // The named user comes first, so a null latest dialog proves no dialog was shown;
                // in the other order it would see the earlier dialog.
                assertNull(ShadowDialog.getLatestDialog());
                PersonalActivity personal = start(PersonalActivity.class, next);
                Support.until(() -> user[2].equals(text(personal, R.id.tv_personal_name)));
            }
        }
    }

    @Test
    public void settingsSignOutBackToLogin() {
        mine(null);
        SettingActivity setting = start(SettingActivity.class, open(R.id.ll_shezhi));
        setting.findViewById(R.id.bt_logout).performClick();
        // Sign-out clears both keys, starts LoginActivity and finishes the settings screen.
        assertNull(PrefUtils.getString(setting, "Usertel", null));
        assertNull(PrefUtils.getString(setting, "Username", null));
        assertEquals(LoginActivity.class.getName(), Support.next(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void aboutShowsTheAppAndWhatItDoes() {
        mine(null);
        IntroduceActivity about = start(IntroduceActivity.class, open(R.id.ll_guanyu));
        // The expected name comes from the app's resources, so it follows R.string.app_name.
        assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_app_name));
        assertEquals("小区门禁、停车与通知的住户应用", text(about, R.id.tv_introduce));
    }

    @Test
    public void feedbackNeedsTextThenShowsTheServersAnswer() {
        mine(null);
        FeedbackActivity feedback = start(FeedbackActivity.class, open(R.id.ll_fankui));
        feedback.findViewById(R.id.bt_feedback_confirm).performClick();
        // Empty feedback is refused by toast before any request; filled feedback waits for the
        // server's success toast and then finishes the screen.
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("电梯经常停运");
        feedback.findViewById(R.id.bt_feedback_confirm).performClick();
        untilToast("反馈成功");
        assertTrue(feedback.isFinishing());
    }
}
