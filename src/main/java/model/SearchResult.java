package model;

/**
 * One global search hit: texts to show, the id, the section (group) label and the parsed item
 * (Store, Event, Movie, Show, Offer, Promo or Coupon; null for services).
 */
public class SearchResult {

    public String title;
    public String subtitle;
    public String id;
    public String group;
    public Object item;

    public SearchResult() {
    }
}
