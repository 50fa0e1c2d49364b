package com.fr.cluster.engine.core.jchannel;

import org.jgroups.util.Bits;
import org.jgroups.util.UUID;

import java.io.DataInput;
import java.io.DataOutput;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * JGroups address of a channel: a random UUID that also carries the id and name of the node owning
 * the channel, so view members can be told by node. It must be registered with ClassConfigurator.
 */
public class MachineMarker extends UUID {

    /**
     * This process's node id, new on each start.
     */
    private static final String CURRENT_ID = java.util.UUID.randomUUID().toString();

    private String id;
    private String name;

    /**
     * For JGroups to read a marker off the wire.
     */
    public MachineMarker() {
    }

    public MachineMarker(String id, String name) {
        this(UUID.randomUUID(), id, name);
    }

    private MachineMarker(UUID uuid, String id, String name) {
        super(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
        this.id = id;
        this.name = name;
    }

    public static String currentID() {
        return CURRENT_ID;
    }

    /**
     * The host name, or the id when the host has none.
     */
    public static String currentName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return CURRENT_ID;
        }
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeTo(DataOutput out) throws Exception {
        super.writeTo(out);
        Bits.writeString(id, out);
        Bits.writeString(name, out);
    }

    @Override
    public void readFrom(DataInput in) throws Exception {
        super.readFrom(in);
        id = Bits.readString(in);
        name = Bits.readString(in);
    }

    @Override
    public int size() {
        return super.size() + Bits.size(id) + Bits.size(name);
    }

    @Override
    public UUID copy() {
        return new MachineMarker(this, id, name);
    }
}
