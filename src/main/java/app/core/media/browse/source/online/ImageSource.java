/*
 * One constant, unsplash, whose lower-case name is the value passed on.
 */
package app.core.media.browse.source.online;

/**
 * Online photo sources; the name is sent as FlickerSearchActivity's search type.
 */
public enum ImageSource {
    unsplash
}
