package com.fr.record.analyzer;

import net.bytebuddy.agent.ByteBuddyAgent;

/**
 * Attaches through the attach API that the application's own class path holds (a tools.jar
 * shipped with it, or the jdk.attach module of a modular JDK).
 */
public class EmbbedAttachmentProvider implements ByteBuddyAgent.AttachmentProvider {

    @Override
    public Accessor attempt() {
        return Accessor.Simple.of(EmbbedAttachmentProvider.class.getClassLoader());
    }
}
