/*
 * Declares a media format option as a pair of name and value.
 */
package lu.jalvinor.phone.view.media;

public interface AvFormatOption {
    String getName();
    String getValue();
}
