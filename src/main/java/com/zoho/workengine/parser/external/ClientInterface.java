package com.zoho.workengine.parser.external;

import com.zoho.deluge.livedata.SystemProperties;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

/**
 * What the host answers while a script is validated or generated: its settings, the current user's
 * rights and the checks that only the host can make.
 */
public interface ClientInterface {

	public SystemProperties getSystemProperties();

	// Strict escape checking of string and date-time literals
	public boolean isParseEscapeCharactersPropertyEnabled();

	public String getDefaultTimeZone();

	public boolean isOrgAccount() throws Exception;

	public boolean isSMSEnabled();

	// Feature 100 is mail attachments
	public boolean isFeatureEnabled(int feature);

	public boolean hasUserProp(String property);

	// Whether the sendmail From address is a verified address of the user
	public boolean isEmailAddressVerified(String emailAddress);

	// Whether a value of this type may be stored in the field
	public boolean validateAssignedType(NViewComponent component, VariableDataType dataType);

	public void generateISCTicket(String completeFunctionName, String developerAppName);

	public void populateAuthToken(int taskType, Object authDetails);
}
