// Stand-in for the platform's DataAccessException: a failure reading or writing the database.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
}
