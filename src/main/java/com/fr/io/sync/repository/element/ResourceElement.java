package com.fr.io.sync.repository.element;

import com.fr.io.utils.MD5Calculator;
import com.fr.io.utils.ResourceIOUtils;
import net.sf.ehcache.Element;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * A cached resource: its key and content. Null content marks a folder. The element remembers the
 * node that made it, so that copies replicated from other nodes can be told apart.
 */
public class ResourceElement extends Element {

    private static final long serialVersionUID = 1L;

    private static final String NODE = UUID.randomUUID().toString();

    private final String node = NODE;

    private ResourceElement(ResourceElementKey key, byte[] data) {
        super(key, data);
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static ResourceElement create(String path, InputStream in) {
        return create(path, ResourceIOUtils.inputStream2Bytes(in));
    }

    public static ResourceElement create(String path, byte[] data) {
        return new ResourceElement(ResourceElementKey.createFromPath(path), data);
    }

    public ResourceElementKey key() {
        return (ResourceElementKey) getObjectKey();
    }

    public String getKeyPath() {
        return key().getKeyPath();
    }

    public String getSubPath() {
        return key().getSubPath();
    }

    public byte[] getData() {
        return (byte[]) getObjectValue();
    }

    /**
     * @return the content, or null for a folder
     */
    public InputStream getStream() {
        return getData() == null ? null : new ByteArrayInputStream(getData());
    }

    public String getMD5() {
        return getData() == null ? null : MD5Calculator.calculateMD5(getStream());
    }

    public boolean fromSelf() {
        return NODE.equals(node);
    }
}
