package com.zoho.deluge.statement.exceptions;

/**
 * Exception thrown when a 'continue' statement is executed within a loop.
 * Used to skip to the next iteration of a loop.
 */
public class ContinueException extends RuntimeException {
}
