package com.zoho.deluge.example;

import com.zoho.deluge.livedata.SystemProperties;
import com.zoho.workengine.parser.external.ClientInterface;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * The example host's answers while a script is validated: a plain account with every feature on,
 * no user properties, and any well-formed address counted as verified.
 */
public class ExampleValidationClient implements ClientInterface {

	private static final Logger LOGGER = Logger.getLogger(ExampleValidationClient.class.getName());

	private SystemProperties systemProperties = null;

	public ExampleValidationClient(SystemProperties systemProperties) {
		this.systemProperties = systemProperties;
	}

	/**
	 * With the settings the example host runs scripts with.
	 */
	public ExampleValidationClient() {
		this(new ExampleHost.HostSystemProperties());
	}

	@Override
	public SystemProperties getSystemProperties() {
		return systemProperties;
	}

	@Override
	public boolean isParseEscapeCharactersPropertyEnabled() {
		return false;
	}

	@Override
	public String getDefaultTimeZone() {
		return TimeZone.getDefault().getID();
	}

	@Override
	public boolean isOrgAccount() {
		return false;
	}

	@Override
	public boolean isSMSEnabled() {
		return true;
	}

	@Override
	public boolean isFeatureEnabled(int feature) {
		return true;
	}

	@Override
	public boolean hasUserProp(String property) {
		return false;
	}

	@Override
	public boolean isEmailAddressVerified(String emailAddress) {
		return emailAddress.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/**
	 * A field takes a value of its own type, an OBJECT or null value, and a number into a decimal
	 * field.
	 */
	@Override
	public boolean validateAssignedType(NViewComponent component, VariableDataType dataType) {
		String valueType = dataType.getDataType();
		String fieldType = component.getDataType();
		return valueType.equals(fieldType) || valueType.equals("OBJECT") || valueType.equals("NULLTYPE")
				|| (fieldType.equals("DECIMAL") && valueType.equals("BIGINT"));
	}

	@Override
	public void generateISCTicket(String completeFunctionName, String developerAppName) {
		LOGGER.info("ISC ticket for " + completeFunctionName);
	}

	@Override
	public void populateAuthToken(int taskType, Object authDetails) {
		LOGGER.info("Auth token for task " + taskType);
	}
}
