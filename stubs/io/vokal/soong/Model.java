// Replaces the Soong ORM's Model (io.vokal.soong, which no registry serves): the base of a class stored as rows of its own table.
package io.vokal.soong;

public class Model {
    /** The local row id (the table's primary key); transient, so it never goes into JSON. */
    public transient long _id;
}
