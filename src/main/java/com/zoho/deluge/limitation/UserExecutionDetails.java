package com.zoho.deluge.limitation;

/**
 * The host's record of the current user's executions, handed out by SystemProperties.
 */
public class UserExecutionDetails {
}
