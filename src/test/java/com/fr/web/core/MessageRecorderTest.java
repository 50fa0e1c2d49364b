/*
 * Subclasses MessageRecorder to keep strings in 32-byte slots of a file under a temporary folder.
 * The test checks that only the latest unfinished message per key is kept and that calculationEnd
 * submits to MetricRegistry. It also checks that recover() submits the kept messages and deletes
 * the file.
 */
package com.fr.web.core;

import com.fr.intelli.record.MetricRegistry;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MessageRecorderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Keeps a string as its length and UTF-8 bytes in 32-byte slots; starts with one slot. */
    private class StringRecorder extends MessageRecorder<String> {
        protected Class<String> genericType() {
            return String.class;
        }

        protected void doWrite(ByteBuffer buffer, String s) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            buffer.putInt(bytes.length).put(bytes);
        }

        protected String doRecover(byte[] bytes, Index index) {
            // The index moves past each field in turn, 4 bytes for the length and then len bytes
            // of text, matching the layout doWrite puts down.
            int len = ByteBuffer.wrap(bytes, index.getAndAdd(4), 4).getInt();
            return new String(bytes, index.getAndAdd(len), len, StandardCharsets.UTF_8);
        }

        protected int getMessageLength() {
            return 32;
        }

        protected String parentFolder() {
            return tmp.getRoot().getPath();
        }

        protected long getCurrentMax() {
            // In long arithmetic this is 8589934592 / 20000 = 429496, plus one, giving 429497.
            return 8L * 1024 * 1024 * 1024 / 20000 + 1;
        }
    }

    @Test
    public void keepsLiveMessagesAndRecoversThem() {
        List<Object> submitted = new ArrayList<Object>();
        MetricRegistry.register(submitted::add);
        StringRecorder recorder = new StringRecorder();
        recorder.write("a", "a0");
        recorder.write("a", "a1");
        recorder.write("b", "b1");
        recorder.write("c", "c1");
        // Ending "b" submits its end value at once. Key "a" still holds only "a1", because the
        // second write replaced "a0".
        recorder.calculationEnd("b", "b-done");
        recorder.write("d", "d1");
        assertEquals(Arrays.asList("b-done"), submitted);
        File file = new File(tmp.getRoot(), StoreFileConfig.getInstance().getPath(String.class.getName()));
        // The file length is a whole number of 32-byte slots: four after these writes, 128 bytes.
        assertEquals(4 * 32, file.length());

        // A fresh recorder reads the file the first one wrote and submits the live messages a1, c1
        // and d1 after b-done. a0 is not among them, and b is left out because it had ended.
        new StringRecorder().recover();
        assertEquals(Arrays.asList("b-done", "a1", "c1", "d1"), submitted);
        // Recovering deletes the slot file.
        assertFalse(file.exists());
        recorder.recover();
        // After the original recorder's own recover, ending "a" still submits, and "a-done"
        // arrives as the fifth entry.
        recorder.calculationEnd("a", "a-done");
        assertEquals("a-done", submitted.get(4));
    }
}
