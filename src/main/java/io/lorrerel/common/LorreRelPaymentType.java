package io.lorrerel.common;

/**
 * How a purchase was paid; sent to the server in lower case.
 */
public enum LorreRelPaymentType {
    /**
     * The server receives these names in lower case, so renaming a constant changes what it gets.
     */
    GOOGLE,
    ONE,
    GALAXY
}
