/*
 * Declares an empty public class with no fields or methods.
 */
package zenlalia.hattrick.manager;

public class ViewMatchDetails {
}
