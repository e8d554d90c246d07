package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Person as returned with extended=true, together with its hyperlinks.
 */
public class RawPersonExtended extends RawPerson {
    /**
     * hyperlink stays null when the filled data carries no link list; check it before iterating.
     */
    private List<RawHyperlink> hyperlink;

    public List<RawHyperlink> getHyperlink() {
        return hyperlink;
    }
}
