package fr.talvovel.profiles.exception;

/**
 * Thrown when a stored location points to a world the server does not have
 */
public class InvalidLocationException extends RuntimeException {

    public InvalidLocationException(String message) {
        super(message);
    }
}
