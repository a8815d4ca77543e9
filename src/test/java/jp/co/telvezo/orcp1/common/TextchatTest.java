package jp.co.telvezo.orcp1.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextchatTest {

    /**
     * The default send size must not exceed the maximum. Sizes from 1 up to the maximum are
     * accepted, while 0 and the maximum plus one are refused.
     */
    @Test
    public void paramAcceptsTheDefaultAndRefusesSizesOutsideTheLimits() {
        int max = Textchat.getMessageBytesMax();
        Textchat.TextchatParam param = new Textchat.TextchatParam();
        assertEquals(Textchat.getMessageBytesDefault(), param.getSendMessageBytexMax());
        assertTrue(Textchat.getMessageBytesDefault() <= max);
        assertEquals(max, new Textchat.TextchatParam(1, max).getRecvMessageBytexMax());
        assertThrows(IllegalArgumentException.class, () -> new Textchat.TextchatParam(0, max));
        assertThrows(IllegalArgumentException.class, () -> new Textchat.TextchatParam(1, max + 1));
    }
}
