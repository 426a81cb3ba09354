/*
 * An empty class with no fields or methods.
 */
package net.melvitia.tts.model;

public class Profile {
}
