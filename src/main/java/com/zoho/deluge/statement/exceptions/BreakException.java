package com.zoho.deluge.statement.exceptions;

/**
 * Exception thrown when a 'break' statement is executed within a loop.
 * Used to terminate loop execution.
 */
public class BreakException extends RuntimeException {
}
