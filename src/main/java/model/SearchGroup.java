package model;

import java.util.ArrayList;

/**
 * One section of the global search: its title and its results.
 */
public class SearchGroup {

    public String title;
    public ArrayList<SearchResult> results = new ArrayList<SearchResult>();

    public SearchGroup() {
    }
}
