/*
 * Checked exception for identification errors that carries only a message, which it hands to
 * Exception's constructor.
 */
package jp.co.jalmevik.android.aries.idManager;

/**
 * exception for identification
 */
class JalmevikIdentificationException extends Exception {
    public JalmevikIdentificationException(String message) {
        super(message);
    }
}
