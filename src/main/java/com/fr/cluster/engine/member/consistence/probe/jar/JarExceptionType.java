package com.fr.cluster.engine.member.consistence.probe.jar;

/**
 * How the jars of a node differ from the reference node's.
 */
public enum JarExceptionType {
    /** Only the reference node has them. */
    LACK("Lacked jars: "),
    /** Only the compared node has them. */
    SURPLUS("Surplus jars: "),
    /** Both have them, with other content. */
    INCONSISTENCE("Inconsistent jars: ");

    private final String description;

    JarExceptionType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
