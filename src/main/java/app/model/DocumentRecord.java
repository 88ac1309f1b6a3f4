package app.model;

public class DocumentRecord {

    /**
     * Plain mutable fields with no validation; any of them may be null.
     */
    public String path, uri, title;

    public long lastOpened, lastPage;


}
