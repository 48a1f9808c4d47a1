package com.evromex.rumblestars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/**
 * Customer support through HelpshiftManager and the support SDK stand-in. A test that opens
 * support resumes the game afterwards: the stand-in's session is static and ends only then.
 */
public class SupportTest extends GameTest {
    /** The stand-in keeps what it was shown in private fields and logs nothing. */
    private static Object sdk(String name) throws Exception {
        Field field = Helpshift.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static String lastCall() {
        return engine().get(engine().size() - 1);
    }

    @Test
    public void theEngineOpensSupportWithItsMetadataAndHearsWhenItCloses() throws Exception {
        HelpshiftManager.JNI_setMetadata("level", "12");
        HelpshiftManager.JNI_setMetadataTags("vip,android");
        HelpshiftManager.JNI_setContactUsMode(3);
        HelpshiftManager.JNI_showConversation();
        idle();
        assertTrue(HelpshiftManager.JNI_isVisible());
        assertEquals("conversation", sdk("lastShown"));
        Map<?, ?> metadata = (Map<?, ?>) sdk("lastShownMetadata");
        assertArrayEquals(new String[] {"vip", "android"}, (String[]) metadata.get("tags"));
        assertEquals(Collections.singletonMap("level", "12"), metadata.get("customMetadata"));
        assertEquals("NEVER", metadata.get("enableContactUs"));

        HelpshiftManager.JNI_showFAQ();
        idle();
        assertEquals("faqs", sdk("lastShown"));
        HelpshiftManager.JNI_showFAQSection("s1");
        idle();
        assertEquals("faqSection s1", sdk("lastShown"));
        HelpshiftManager.JNI_showSingleFAQ("f1");
        idle();
        assertEquals("faq f1", sdk("lastShown"));

        // The player comes back to the game: the session ends and the unread count (read: 0) reaches the engine.
        long counts = count("nativeSetSupportCount(0)");
        game.pause().resume();
        assertFalse(HelpshiftManager.JNI_isVisible());
        assertTrue(count("nativeSetSupportCount(0)") > counts);
    }

    @Test
    public void supportEventsReachTheEngineOnlyWithValuesOfTheExpectedType() {
        HelpshiftManager support = activity.getHelpshift();
        support.onEventOccurred("receivedUnreadMessageCount", Collections.singletonMap("count", 4));
        support.onEventOccurred("receivedUnreadMessageCount", Collections.singletonMap("count", "5"));
        support.onEventOccurred(null, null);
        support.onEventOccurred("conversationStatus", null);
        assertEquals(1, count("nativeSetSupportCount(4)"));
        assertEquals(0, count("nativeSetSupportCount(5)"));

        // loginUser is empty, so no user token is ever set and the failure names the user "".
        support.onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason.REASON_INVALID_AUTH_TOKEN);
        assertEquals("nativeHelpshiftAuthenticationFailed(, 1)", lastCall());
        support.onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason.REASON_AUTH_TOKEN_NOT_PROVIDED);
        assertEquals("nativeHelpshiftAuthenticationFailed(, 0)", lastCall());
    }

    @Test
    public void callsBeforeTheManagerIsAttachedAreIgnored() throws Exception {
        // The activity publishes itself when constructed; its manager is attached only in onCreate.
        game.pause().stop().destroy();
        ActivityController<SmashActivity> next = Robolectric.buildActivity(SmashActivity.class);
        long counts = engine().stream().filter(c -> c.startsWith("nativeSetSupportCount(")).count();
        HelpshiftManager.JNI_setMetadata("early", "yes");
        HelpshiftManager.JNI_setContactUsMode(3);
        HelpshiftManager.JNI_showConversation();
        HelpshiftManager.JNI_requestNotificationCount();
        assertFalse(HelpshiftManager.JNI_isVisible());
        assertEquals(counts, engine().stream().filter(c -> c.startsWith("nativeSetSupportCount(")).count());

        game = next.setup();
        activity = game.get();
        HelpshiftManager.JNI_showConversation();
        idle();
        Map<?, ?> metadata = (Map<?, ?>) sdk("lastShownMetadata");
        assertNull(metadata.get("customMetadata"));
        assertEquals("ALWAYS", metadata.get("enableContactUs"));
        game.pause().resume();
    }
}
