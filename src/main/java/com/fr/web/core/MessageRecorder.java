/*
 * Keeps in-progress messages for each session in a memory-mapped file so they can be recovered
 * after a restart, and submits finished messages to a Metric. The file is split into fixed-size
 * slots of getMessageLength() bytes. A slot's first byte is HEADER while the message is live and
 * POISON once it is finished, and subclasses encode the rest through doWrite and decode it through
 * doRecover. Sessions map to slot indexes, and free indexes are held in a list. The mapping is
 * created lazily on the first write and re-created at double the slot count when free slots run
 * out. recover() decodes every HEADER slot of the file named in StoreFileConfig, submits the
 * results, and deletes the file.
 */
package com.fr.web.core;

import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Recorder;
import com.fr.intelli.record.scene.Metric;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ProductConstants;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 存储消息
 */
public abstract class MessageRecorder<T> implements Recorder<T> {

    /**
     * Exposed to subclasses for sizing their encoded fields.
     */
    protected static final int FIELD_MAX_SIZE = 10000;

    private static final int MESSAGE_SIZE = 20000;
    /**
     * 8 GiB. A JVM with at least this maximum heap gets the full MESSAGE_SIZE slots.
     */
    private static final long DEFAULT_MEM = 8 * 1024 * 1024 * 1024L;
    private static final byte HEADER = (byte) 0x7F;
    private static final byte POISON = 0x00;

    protected MappedByteBuffer buffer = null;
    private FileChannel channel = null;
    private LinkedList<Integer> avaliableIndexes = new LinkedList<Integer>();
    /**
     * Holds the slot assigned to each session that has not yet ended. A repeated write for the
     * same session overwrites the same slot.
     */
    private Map<String, MessageHolder<T>> sessionIndexes = new HashMap<String, MessageHolder<T>>();
    private int size;

    protected MessageRecorder() {
        size = getMessageSizeByCurrentMemory();
    }

    protected abstract Class<T> genericType();

    public synchronized void write(String sessionId, T message) {

        // The mapping is created lazily, so constructing a recorder touches no file.
        if (buffer == null) {
            initWriter(size);
        }

        MessageHolder<T> holder = sessionIndexes.get(sessionId);
        if (holder == null) {
            int i = getAvailableIndex();
            holder = new MessageHolder<T>(i, message);
            sessionIndexes.put(sessionId, holder);
        } else {
            holder.setMessage(message);
        }
        // Slot offset is index times slot length. For example, slot 3 with a 100-byte length
        // starts at byte 300.
        buffer.position(holder.getIndex() * getMessageLength());
        buffer.put(HEADER);

        doWrite(buffer, message);

        FineLoggerFactory.getLogger().debug("accumulate message {} to file!", message);
    }

    protected abstract void doWrite(ByteBuffer buffer, T t);

    public void recover() {
        // Drops any current mapping and the live sessions so the file can be read through a plain
        // stream and then deleted.
        if (buffer != null) {
            buffer.clear();
            buffer = null;
            avaliableIndexes.clear();
            sessionIndexes.clear();
        }

        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                // just ignore
            }
            channel = null;
        }

        List<T> tList = new LinkedList<T>();

        String path = StoreFileConfig.getInstance().getPath(genericType().getName());
        if (path != null) {
            File file = new File(parentFolder(), path);
            if (file.exists()) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    int read;
                    // Reads one slot at a time: one marker byte, then the remaining
                    // getMessageLength() - 1 payload bytes. Only slots marked HEADER are decoded;
                    // POISON or never-written zero slots are skipped.
                    while ((read = in.read()) != -1) {
                        byte[] payload = new byte[getMessageLength() - 1];
                        in.read(payload);
                        if (read == HEADER) {
                            T t = doRecover(payload, new Index(0));
                            if (t != null) {
                                tList.add(t);
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    // ignored
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error("read failed!", e);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("recovery failed!", e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            for (T t : tList) {
                getMetric().submit(t);

                FineLoggerFactory.getLogger().debug("recover message {} from file!", t);
            }

            // The file is deleted after recovery, so its messages are submitted only once. The
            // next write creates a fresh file under the same stored name.
            file.delete();
        }
    }

    protected abstract T doRecover(byte[] bytes, Index index);

    protected abstract int getMessageLength();

    private void initWriter(int size) {
        if (buffer == null) {
            String finalFileName = StoreFileConfig.getInstance().getPath(genericType().getName());

            // With no stored name, a random UUID is chosen and saved through
            // Configurations.update. This lets recover() find the same file later.
            if (finalFileName == null) {
                finalFileName = UUID.randomUUID().toString();
                final String finalFileName1 = finalFileName;
                Configurations.update(new WorkerAdaptor(StoreFileConfig.class) {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        StoreFileConfig.getInstance().setPath(genericType().getName(), finalFileName1);
                    }
                });
            }

            File file = new File(parentFolder(), finalFileName);
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        throw new IllegalArgumentException("Process does not have permission to create file " + file.getAbsolutePath());
                    }
                } catch (IOException e) {
                    throw new IllegalArgumentException("Process does not have permission to create file " + file.getAbsolutePath());
                }
            }

            try {
                channel = new RandomAccessFile(file, "rw").getChannel();
                // Maps size × slot length bytes. For example, 10000 slots of 100 bytes map
                // 1,000,000 bytes.
                buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, size * getMessageLength());
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error("could not initial writeBuffer", e);
                throw new RuntimeException(e);
            }

            for (int i = 0; i < size; i++) {
                avaliableIndexes.add(i);
            }
        }
    }

    private int getAvailableIndex() {
        // When no slot is free, the file is remapped with twice as many slots. The already-written
        // slots keep their offsets, and the new upper indexes are made available. For example,
        // 5000 slots grow to 10000, and indexes 5000 to 9999 are added.
        if (avaliableIndexes.isEmpty()) {
            int lastSize = size;

            if (buffer != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    // just ignore
                }

                buffer.clear();
                buffer = null;
            }

            size = 2 * size;

            initWriter(size);
            avaliableIndexes.clear();

            for (int i = lastSize; i < size; i++) {
                avaliableIndexes.add(i);
            }
        }

        return avaliableIndexes.removeFirst();
    }

    private void recycleIndex(int index) {
        avaliableIndexes.add(index);
    }

    /**
     * @param sessionId session id
     * @param message   message
     */
    public synchronized void calculationEnd(String sessionId, T message) {
        // The doBeforeEnd hook runs before the message is submitted, so subclasses can adjust the
        // message first.
        doBeforeEnd(message);
        submitToSwift(sessionId, message);
    }

    protected String parentFolder() {
        return ProductConstants.getEnvHome();
    }

    protected void doBeforeEnd(T message) {

    }


    /**
     * @param sessionId session id
     * @param message   message
     */
    private void submitToSwift(String sessionId, T message) {
        FineLoggerFactory.getLogger().debug("submit message to swift {}", sessionId);
        getMetric().submit(message);

        MessageHolder<T> holder = sessionIndexes.remove(sessionId);
        // The slot is marked POISON before its index is recycled, so a later recovery ignores the
        // finished message.
        if (holder != null) {
            buffer.position(holder.getIndex() * getMessageLength());
            buffer.put(POISON);
            recycleIndex(holder.getIndex());
        }
    }

    /**
     * Overridable point that decides where both finished and recovered messages are submitted.
     */
    protected Metric getMetric() {
        return MetricRegistry.getMetric();
    }

    private int getMessageSizeByCurrentMemory() {
        long currentMax = getCurrentMax();
        if (currentMax >= DEFAULT_MEM) {
            return MESSAGE_SIZE;
        } else {
            // Scales the slot count linearly with the maximum heap. For example, a 4 GiB heap
            // gives 0.5 × 20000 = 10000 slots, and a 2 GiB heap gives 5000.
            return (int) ((double) currentMax / DEFAULT_MEM * MESSAGE_SIZE);
        }
    }

    protected long getCurrentMax() {
        return Runtime.getRuntime().maxMemory();
    }
}
