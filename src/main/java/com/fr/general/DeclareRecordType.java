package com.fr.general;

/**
 * The kind of a template record, written as its type mark.
 */
public class DeclareRecordType {
    private final short typeMark;

    public DeclareRecordType(short typeMark) {
        this.typeMark = typeMark;
    }

    public short getTypeMark() {
        return typeMark;
    }
}
