package quote;

/**
 * One item of a data push handed to a screen's _refresh: a QuoteQueue of quote structs or a
 * SortResult of sorted codes.
 */
public interface QuoteItem {
}
