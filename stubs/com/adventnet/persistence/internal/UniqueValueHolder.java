// Stand-in for the platform's UniqueValueHolder: a value the database generates when the row is written.
package com.adventnet.persistence.internal;

/**
 * Stands in a row for a value, such as a new primary key, that is not known until the database
 * generates it.
 */
public class UniqueValueHolder {
}
