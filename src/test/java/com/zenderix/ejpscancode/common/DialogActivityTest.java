/*
 * Shows push notices through DialogActivity using a JpushVo extra. It checks the dialog's title
 * and content and what its right button does for each notice type. notice starts the activity and
 * settles, so the dialog is on top before the assertions run.
 */
package com.zenderix.ejpscancode.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenderix.ejpscancode.R;
import com.zenderix.ejpscancode.common.rsbean.JpushVo;
import com.zenderix.ejpscancode.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    private final Screens screens = new Screens();
    private final Application app = RuntimeEnvironment.getApplication();

    private void notice(int type, String url, String alertMsg) {
        JpushVo vo = new JpushVo();
        vo.type = type;
        vo.url = url;
        vo.alertMsg = alertMsg;
        // Starting an activity from the application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(app, DialogActivity.class).putExtra("JpushVo", vo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        screens.settle();
    }

    private TextView text(String id) {
        return (TextView) screens.find(id);
    }

    @Test
    public void aLinkNoticeOpensTheLinkAndATextNoticeCloses() {
        notice(DialogActivity.URL, "http://127.0.0.1:9/notice.html", null);
        assertEquals("重要通知", text("dialog_title").getText().toString());
        assertEquals("http://127.0.0.1:9/notice.html", text("dialog_content").getText().toString());
        screens.click("btn_right");
        assertTrue(screens.top() instanceof WebViewActivity);
        WebView page = (WebView) ((ViewGroup) screens.top().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:9/notice.html", shadowOf(page).getLastLoadedUrl());
        // Only the web page remains, so the dialog finishes itself when it opens the link.
        assertEquals(1, screens.activities().size());

        // A text notice shows its message in the smaller Font_Size_XSS size.
        notice(DialogActivity.ALERTMSG, null, "盘点今晚 20:00 开始");
        assertEquals("盘点今晚 20:00 开始", text("dialog_content").getText().toString());
        assertEquals(app.getResources().getDimension(R.dimen.Font_Size_XSS), text("dialog_content").getTextSize(), 0.01);
        screens.click("btn_right");
        // The top screen is still the earlier WebViewActivity, so the right button on a text
        // notice only closes the dialog and opens no page.
        assertTrue(screens.top() instanceof WebViewActivity);
    }
}
