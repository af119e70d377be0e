/*
 * Tests visitor passes for a signed-in user. The first test checks that the pass button is refused
 * until a door is chosen. A door is then picked in BigDoorActivity2, which returns a new
 * VisitorActivity, and the pass that screen draws is decoded with ZXing. The second test hands the
 * door list's paging to Support.pages.
 */
package com.brideto.door.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VisitorActivityTest {
    @Test
    public void passForTheChosenDoorIsShownAsQrCode() throws Exception {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
        VisitorActivity visitor = Robolectric.setupActivity(VisitorActivity.class);
        visitor.findViewById(R.id.bt_visitor).performClick();
        // Without a chosen door the button only toasts, and no pass is built.
        assertEquals("请选择大门", ShadowToast.getTextOfLatestToast());
        visitor.findViewById(R.id.rl_open_door).performClick();
        // The door screen is built from the visitor screen's intent; picking row 2 starts a new
        // VisitorActivity that carries the door.
        BigDoorActivity2 doors = Robolectric.buildActivity(BigDoorActivity2.class, Support.next(visitor)).setup().get();
        Support.rows(((PullToRefreshListView) doors.findViewById(R.id.expand_list)).getRefreshableView(), 3)
                .performItemClick(null, 2, 0);
        visitor = Robolectric.buildActivity(VisitorActivity.class, Support.next(doors)).setup().get();
        visitor.findViewById(R.id.bt_visitor).performClick();
        ImageView qrcode = visitor.findViewById(R.id.iv_qrcode);
        // The QR image appears only after the pass is made, so the test waits for a drawable
        // before reading it.
        Support.until(() -> qrcode.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qrcode.getDrawable()).getBitmap();
        // getPixels fills a row-major ARGB array with a stride equal to the width, which is the
        // layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // QRCodeReader.decode throws if no code is found, which is why the test declares throws
        // Exception.
        String pass = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The until value changes from run to run, so only its digits are matched; the pass is the
        // assertion message, so a mismatch shows what was decoded.
        assertTrue(pass, pass.matches("visitor;door=西大门;host=13800138000;until=\\d+"));
    }

    @Test
    public void doorListPagesAfterAnErrorAndRefreshes() {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
        Support.pages(BigDoorActivity2.class, "doors", 4);
    }
}
