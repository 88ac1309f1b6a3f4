/*
 * Mutable data holder for a document's name, folder, path and two long values.
 */
package app.model;

public class DocumentRecord {

    public String name, folder, path;

    public long sizeKb, lastModified;


}
