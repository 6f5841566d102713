/*
 * Identifies a function by package, name and argument count, and serves as a lookup key whose
 * equality can ignore the count.
 */
package com.zoho.deluge.v2.core.engine.function;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FunctionIdentifier {

   private static final Logger LOGGER = Logger.getLogger(FunctionIdentifier.class.getName());

    @Override
	public String toString() {
		// Renders as package:name::count, for example pkg:send::2.
		return packageName+":"+ functionName+"::"+numberOfArgs;
	}

	String packageName;
    String functionName;
    int numberOfArgs;

    public FunctionIdentifier(String packageName, String functionName, int numberOfArgs) {
        this.packageName = packageName;
        this.functionName = functionName;
        this.numberOfArgs = numberOfArgs;
    }
  
    public String getName() {
        return functionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFullName() {
        // A null package gives the bare name; otherwise package and name are joined by a dot, for
        // example pkg.send.
        return packageName==null? functionName : packageName + '.' + functionName;
    }
   

    @Override
	public int hashCode() {
		// Only the name is hashed: equals may ignore the count, and equal objects need equal
		// hashes, so the count cannot be part of the hash.
		return Objects.hash(functionName);
	}

	@Override
	public boolean equals(Object obj) {
        try{
            if (!(obj instanceof FunctionIdentifier)) {
                return false;
            }
            // Because of the wildcard, equality is not transitive: (f,2) equals (f,-1) and (f,-1)
            // equals (f,3), yet (f,2) does not equal (f,3).
            FunctionIdentifier other = (FunctionIdentifier) obj;
           // an argument count of -1 matches any count
           return (
                (functionName == other.functionName || functionName.equals(other.functionName)) &&
                (packageName == other.packageName || (packageName !=null && packageName.equals(other.packageName))) &&
                (numberOfArgs == other.numberOfArgs || numberOfArgs == -1 || other.numberOfArgs == -1)
            );
        }catch (Exception ex){
            // A null function name on this side, compared with a non-null one, throws
            // NullPointerException, which is caught here and counts as unequal.
            LOGGER.log(Level.SEVERE,"::Exception in functionIdentifier equals::",ex);
            return false;
        }
        
	}

}
