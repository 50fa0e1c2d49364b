package com.fr.general;

/**
 * Something that happened on the server and is kept by a {@link RecordManager}.
 */
public interface Record {
}
