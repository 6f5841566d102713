package com.zoho.deluge.example;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.workengine.message.ClientInterface;
import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.error.Logger;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.execute.Executor;
import com.zoho.deluge.execute.RecordEvaluator;
import com.zoho.deluge.execute.Resultant;
import com.zoho.deluge.file.File;
import com.zoho.deluge.generator.WorkflowGenerator;
import com.zoho.deluge.generator.WorkflowGeneratorAsJSON;
import com.zoho.deluge.livedata.ColumnValueObj;
import com.zoho.deluge.livedata.Entity;
import com.zoho.deluge.livedata.EntitySet;
import com.zoho.deluge.livedata.ExternalInterfaceImpl;
import com.zoho.deluge.livedata.FileAttachmentDetailsHolder;
import com.zoho.deluge.livedata.MailAttachmentDetailsHolder;
import com.zoho.deluge.livedata.MailClient;
import com.zoho.deluge.livedata.ReportAttachmentDetailsHolder;
import com.zoho.deluge.livedata.TemplateAttachmentDetailsHolder;
import com.zoho.deluge.livedata.ViewAttachmentDetailsHolder;
import com.zoho.deluge.livedata.RunTimeApp;
import com.zoho.deluge.livedata.RunTimeForm;
import com.zoho.deluge.livedata.SystemProperties;
import com.zoho.deluge.livedata.SystemPropertiesImpl;
import com.zoho.deluge.query.SQLQueryConstructor;
import com.zoho.deluge.query.SelectQuery;
import com.zoho.deluge.statements.CustomStatement;
import com.zoho.deluge.util.DelugeHeaderInterface;
import com.zoho.deluge.util.ParserUtil;
import com.zoho.deluge.util.TransactionUtil;
import com.zoho.deluge.bean.ExecutionBeanImpl;
import com.zoho.deluge.v2.core.datatype.DatatypeFactoryImpl;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionDetail;
import com.zoho.deluge.v2.core.engine.function.FunctionEngineFactory;
import com.zoho.deluge.v2.core.engine.function.FunctionIdentifier;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeInteractor;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;
import com.zoho.deluge.v2.core.engine.webhook.exception.WebhookException;
import com.zoho.deluge.v2.exceptions.messages.FunctionException;
import com.zoho.deluge.v2.function.DelugeFunctionEngine.DelugeFunctionDetails;
import com.zoho.deluge.v2.function.UserFunctionEngine;
import com.zoho.deluge.v2.function.internal.BuiltinFuncitonEngine;
import com.zoho.deluge.v2.integration.function.internal.IntegrationEngine;
import com.zoho.deluge.validate.WorkflowValidator;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTableImpl;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;
import com.zoho.workengine.parser.util.BuiltInFunctions;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.LogManager;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.Tree;
import org.antlr.runtime.tree.CommonTree;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

/**
 * The example host: it builds what the engine needs to run a script of the example application and
 * answers the engine where a host must (a custom statement, a mail) by printing what it received.
 *
 * Commands: run &lt;file&gt; runs a script and prints its info lines, then its returned value or its
 * error with the line. validate &lt;file&gt; prints OK or the script's first error with its line.
 * generate id|name &lt;file&gt; prints the validated script written back with IDs or with names; json
 * &lt;file&gt; prints it as JSON, one object per statement.
 * lookup &lt;form&gt; &lt;criteria&gt; [field...] prints the form's records the criteria matches, with
 * the fields given, as JSON. call &lt;file|dir&gt; &lt;function&gt; [arg...] loads the user functions of
 * the function scripts and runs one with the arguments given, printing as run does. page &lt;file&gt;
 * [arg...] renders a page with the arguments given and prints its info lines, then the page. Scripts and
 * lookups use the example database (ExampleApp), created in the database RelationalAPI names when it
 * lacks the example tables.
 */
public class ExampleHost {

	private static PrintStream out = System.out;

	public static void main(String[] args) throws Exception {
		// The engine logs its steps; the host shows only what the script produced.
		LogManager.getLogManager().reset();
		if(args.length == 2 && args[0].equals("run")) {
			run(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		} else if(args.length == 2 && args[0].equals("validate")) {
			validate(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		} else if(args.length == 3 && args[0].equals("generate") && args[1].matches("id|name")) {
			generate(args[1], new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8));
		} else if(args.length == 2 && args[0].equals("json")) {
			generate("json", new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		} else if(args.length >= 3 && args[0].equals("lookup")) {
			lookup(args[1], args[2], Arrays.asList(args).subList(3, args.length));
		} else if(args.length >= 2 && args[0].equals("page")) {
			page(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8), Arrays.asList(args).subList(2, args.length));
		} else if(args.length >= 3 && args[0].equals("call")) {
			call(args[1], args[2], Arrays.asList(args).subList(3, args.length));
		} else {
			System.err.println("usage: run <file> | validate <file> | generate id|name <file> | json <file> | lookup <form> <criteria> [field...]"
					+ " | call <file|dir> <function> [arg...] | page <file> [arg...]");
			System.exit(2);
		}
	}

	/**
	 * A referencer for one run of a script against the example application, with the user functions
	 * of the given function scripts.
	 */
	public static ExecutionReferencer getReferencer(String... functionScripts) throws IOException, RecognitionException {
		ExampleApp.openDatabase();
		SymbolTableImpl symTable = ExampleApp.getSymbolTable();
		RunTimeApp runTimeApp = ExampleApp.getRunTimeApp(symTable);
		SystemProperties sysProps = new HostSystemProperties();
		ExampleConnections connections = new ExampleConnections();
		return ExecutionReferencer.getInstance(symTable, runTimeApp, new HostExternal(sysProps), new HostClient(sysProps, symTable.getAppID()),
				getFunctionEngine(connections, functionScripts), connections, new WebhookEngine(connections), new DatatypeFactoryImpl());
	}

	/**
	 * The functions a run or a validation finds, asked in the order of their engine types: the
	 * host's user functions (the function scripts given, under IDs from 1001 on, apart from the
	 * integration tasks' IDs), the integration tasks (with the default blacklist), the built-ins.
	 */
	public static FunctionEngineFactory getFunctionEngine(ConnectionInterface connections, String... functionScripts) throws RecognitionException {
		UserFunctionEngine userFunctions = new UserFunctionEngine(connections);
		for(int scriptInd = 0; scriptInd < functionScripts.length; scriptInd++) {
			userFunctions.addFunction(1001L + scriptInd, functionScripts[scriptInd]);
		}
		FunctionEngineFactory functionEngine = new FunctionEngineFactory();
		functionEngine.addFunctionEngine(userFunctions);
		functionEngine.addFunctionEngine(new IntegrationEngine(connections, new HashSet<FunctionIdentifier>(IntegrationEngine.getDefaultBlackListedFunctions())));
		functionEngine.addFunctionEngine(new BuiltinFuncitonEngine());
		return functionEngine;
	}

	/**
	 * Loads the user functions of the function scripts (the file, or each file of the directory),
	 * runs the one named ([package.]name) with the arguments given, cast to its parameters' types
	 * (a form-typed parameter takes record IDs, separated by commas), and prints its info lines, then
	 * its returned value or its error.
	 */
	static void call(String path, String functionName, List<String> argTexts) throws Exception {
		java.io.File[] files = new java.io.File(path).isDirectory() ? new java.io.File(path).listFiles() : new java.io.File[] { new java.io.File(path) };
		Arrays.sort(files);
		String[] scripts = new String[files.length];
		for(int fileInd = 0; fileInd < files.length; fileInd++) {
			scripts[fileInd] = new String(Files.readAllBytes(files[fileInd].toPath()), StandardCharsets.UTF_8);
		}
		ExecutionReferencer referencer = null;
		try {
			referencer = getReferencer(scripts);
			int dot = functionName.lastIndexOf('.');
			FunctionTreeInteractor<ExecutionReferencer> call = new FunctionTreeInteractor<ExecutionReferencer>(referencer, dot > 0 ? functionName.substring(0, dot) : null,
					functionName.substring(dot + 1), new ArrayList<CommonTree>(Collections.<CommonTree>nCopies(argTexts.size(), null)), false, false, -1);
			FunctionDetail function = referencer.getFunctionEngine().getEngine(call, true).getFunctionDetails(call.getFunctionIdentifier());
			if(!(function instanceof DelugeFunctionDetails)) {
				out.println("no user function " + functionName);
				return;
			}
			List<Object> argVals = new ArrayList<Object>();
			for(int argInd = 0; argInd < argTexts.size(); argInd++) {
				boolean isFormTyped = function.getArgumentDetails()[argInd].getParamType().equals(DelugeType.OBJECT.getTypeAsString());
				argVals.add(isFormTyped ? TransactionUtil.getRecordIDs(Arrays.asList(argTexts.get(argInd).split(","))) : argTexts.get(argInd));
			}
			referencer.getWfResult().setCallFunctionId(((DelugeFunctionDetails) function).getId());
			Resultant resultant = new ExecutionBeanImpl().executeFunction(referencer, ((DelugeFunctionDetails) function).getScriptContent(), argVals);
			printInfo(resultant);
			if(resultant.getResult() != null) {
				out.println("return: " + referencer.getExprEvaluator().typeCast(resultant.getResult(), DelugeType.STRING));
			}
		} catch(FunctionException ex) {
			out.println("error: " + ex.getMessage());
		} catch(ExecutionException ex) {
			printInfo(referencer.getResultant());
			out.println("error at line " + ex.getLine() + ": " + ex.getMessage());
		} catch(RecognitionException ex) {
			out.println("syntax error at line " + ex.line + ":" + ex.charPositionInLine);
		}
	}

	/**
	 * Renders a page with the arguments given, each cast to its parameter's type (a list's elements
	 * separated by commas; a missing one takes the parameter's default), and prints its info lines,
	 * then the page; or its error with the line.
	 */
	static void page(String script, List<String> argTexts) throws Exception {
		ExecutionReferencer referencer = getReferencer();
		try {
			Tree paramsTree = ParserUtil.parseWorkflowPage(script).getChild(0).getChild(0).getChild(0);
			List<Object> argVals = new ArrayList<Object>(argTexts);
			for(int argInd = 0; paramsTree.getType() == ApplicationParser.PARAMS && argInd < paramsTree.getChildCount(); argInd++) {
				String type = BuiltInFunctions.getDelugeArgType(paramsTree.getChild(argInd).getChild(0).getText());
				if(argInd >= argVals.size()) {
					argVals.add(null);
				} else if(type != null) {
					argVals.set(argInd, referencer.getExprEvaluator().typeCast(argTexts.get(argInd), DelugeType.fromStringType(type)));
				}
			}
			Resultant resultant = Executor.getInstance(referencer).executeWorkflowPage(script, argVals);
			printInfo(resultant);
			out.println(resultant.getResult() != null ? resultant.getResult() : "");
		} catch(ExecutionException ex) {
			printInfo(referencer.getResultant());
			out.println("error at line " + ex.getLine() + ": " + ex.getMessage());
		} catch(RecognitionException ex) {
			out.println("syntax error at line " + ex.line + ":" + ex.charPositionInLine);
		}
	}

	static void run(String script) throws Exception {
		ExecutionReferencer referencer = getReferencer();
		try {
			Resultant resultant = Executor.getInstance(referencer).executeWorkflow(script);
			printInfo(resultant);
			if(resultant.getResult() != null) {
				out.println("return: " + referencer.getExprEvaluator().typeCast(resultant.getResult(), DelugeType.STRING));
			}
		} catch(ExecutionException ex) {
			printInfo(referencer.getResultant());
			out.println("error at line " + ex.getLine() + ": " + ex.getMessage());
		} catch(SQLException ex) {
			// a queued write of the script's last statements failed
			printInfo(referencer.getResultant());
			out.println("error: " + ex.getMessage());
		} catch(RecognitionException ex) {
			out.println("syntax error at line " + ex.line + ":" + ex.charPositionInLine);
		}
	}

	/**
	 * A referencer for a script that runs on a record of the form (its input, and as old its values
	 * before the run), read from the example database; with no record ID, on a new record with no
	 * values. A client action sets the form's fields on the client.
	 */
	public static ExecutionReferencer getReferencer(String formLinkName, Long recordID, final boolean clientAction) throws IOException, SQLException, QueryConstructionException, RecognitionException {
		ExampleApp.openDatabase();
		SymbolTableImpl symTable = ExampleApp.getSymbolTable();
		RunTimeApp runTimeApp = ExampleApp.getRunTimeApp(symTable);
		NView nview = symTable.getNView(formLinkName);
		SelectQuery recordQuery = TransactionUtil.getRecordQuery(nview);
		recordQuery.setCriteria(new Criteria(nview.getPk() + " = ?", new ArrayList<Object>(Arrays.asList(recordID))));
		Entity record = recordID == null ? null : new SQLQueryConstructor().executeQuery(recordQuery, null).get(nview.getTableName()).getEntity(recordID);
		record = record != null ? record : new Entity(recordID);
		EntitySet oldValues = new EntitySet();
		Entity oldRecord = new Entity(record.getPK());
		for(Iterator<ColumnValueObj> columns = record.getColumns(); columns.hasNext();) {
			oldRecord.addColumn(columns.next());
		}
		oldValues.addEntity(oldRecord);
		RunTimeForm form = runTimeApp.getForm(nview.getFormID());
		form.getEntitySet().addEntity(record);
		SystemProperties sysProps = new HostSystemProperties() {
			@Override
			public boolean isClientBasedAction() {
				return clientAction;
			}
		};
		ExampleConnections connections = new ExampleConnections();
		ExecutionReferencer referencer = ExecutionReferencer.getInstance(symTable, runTimeApp, form, new HostExternal(sysProps), new SQLQueryConstructor(), oldValues,
				new HostClient(sysProps, symTable.getAppID()), getFunctionEngine(connections), connections, new DatatypeFactoryImpl());
		// the form on the client holds its sub-form rows too
		for(NViewComponent field : nview.getNViewComponents().values()) {
			if(field.isSubForm() && record.getValue(field.getRelTableName()) instanceof List) {
				TransactionUtil.loadRecords(referencer, field.getRefNView(), (List<Long>) record.getValue(field.getRelTableName()));
			}
		}
		return referencer;
	}

	/**
	 * Prints, as JSON, the records of the form that the criteria matches: each record's ID with the
	 * given fields' columns.
	 */
	static void lookup(String formLinkName, String criteria, List<String> fieldNames) throws Exception {
		ExecutionReferencer referencer = getReferencer();
		NView nview = referencer.getSymbolTable().getNView(formLinkName);
		if(nview == null) {
			out.println("no form " + formLinkName);
			return;
		}
		List<String> columns = new ArrayList<String>();
		for(String fieldName : fieldNames) {
			NViewComponent field = RecordEvaluator.getField(nview, fieldName);
			if(field == null || field.getColumnName() == null) {
				out.println("no field " + fieldName + " with a column in " + formLinkName);
				return;
			}
			columns.add(field.getColumnName());
		}
		try {
			out.println(Executor.getInstance(referencer).executeLookupCriteria(referencer, criteria, nview, columns).getResult());
		} catch(ExecutionException ex) {
			out.println("error: " + ex.getMessage());
		} catch(RecognitionException ex) {
			out.println("syntax error at line " + ex.line + ":" + ex.charPositionInLine);
		}
	}

	/**
	 * Validates a script of the example application (a script of no form) and prints OK, or its
	 * first error with the line.
	 */
	static void validate(String script) throws Exception {
		ExampleConnections connections = new ExampleConnections();
		FunctionEngineFactory functionEngine = getFunctionEngine(connections);
		WorkflowValidator validator = new WorkflowValidator(ExampleApp.getSymbolTable(), null, new ExampleValidationClient(new HostSystemProperties()),
				functionEngine, new WebhookEngine(connections), new DatatypeFactoryImpl(), connections);
		WorkFlowSymbolTable wfSymTable = new WorkFlowSymbolTable("script", false);
		wfSymTable.setWorkFlowType(-1);
		try {
			validator.validateWorkflow(script, wfSymTable);
			out.println("OK");
		} catch(PopulateException ex) {
			out.println("error at line " + ex.getLineNumber() + ": " + ex.getMessage());
		} catch(FunctionException ex) {
			out.println("error at line " + ex.getLineNumber() + ": " + ex.getMessage());
		} catch(WebhookException ex) {
			out.println("error at line " + ex.getLineNumber() + ": " + ex.getMessage());
		} catch(ExecutionException ex) {
			out.println("error at line " + ex.getLine() + ": " + ex.getMessage());
		} catch(RecognitionException ex) {
			out.println("syntax error at line " + ex.line + ":" + ex.charPositionInLine);
		}
	}

	/**
	 * Validates a script of the example application (a script of no form) and prints it written
	 * back with IDs ("id") or names ("name"), or as JSON ("json"); or its first error.
	 */
	static void generate(String form, String script) throws Exception {
		ExampleConnections connections = new ExampleConnections();
		FunctionEngineFactory functionEngine = getFunctionEngine(connections);
		SymbolTableImpl symTable = ExampleApp.getSymbolTable();
		ExampleValidationClient client = new ExampleValidationClient(new HostSystemProperties());
		WebhookEngine webhookEngine = new WebhookEngine(connections);
		WorkflowValidator validator = new WorkflowValidator(symTable, null, client, functionEngine, webhookEngine, new DatatypeFactoryImpl(), connections);
		WorkFlowSymbolTable wfSymTable = new WorkFlowSymbolTable("script", false);
		wfSymTable.setWorkFlowType(-1);
		try {
			if(form.equals("json")) {
				out.println(new WorkflowGeneratorAsJSON(symTable, null, client, functionEngine, webhookEngine, connections).generateWorkflowJSON(validator, script, wfSymTable).toString(2));
			} else {
				WorkflowGenerator generator = new WorkflowGenerator(symTable, null, client, functionEngine, connections);
				out.print(form.equals("id") ? generator.generateWorkflow(validator, script, wfSymTable) : generator.generateWorkflowByName(validator, script, wfSymTable));
			}
		} catch(RecognitionException ex) {
			out.println("syntax error at line " + ex.line + ":" + ex.charPositionInLine);
		} catch(Exception ex) {
			out.println("error: " + ex.getMessage());
		}
	}

	private static void printInfo(Resultant resultant) {
		if(resultant.getLoggers() != null) {
			for(Logger logger : resultant.getLoggers()) {
				out.println(logger.getMessage());
			}
		}
	}

	/**
	 * The run's settings: info lines on, packaged functions under the "zoho" service name. The host
	 * runs as one user, both the login user and the admin of the example application: its name and
	 * mail ID are the settings example.user.name and example.user.mailid (by default admin and
	 * admin@example.com).
	 */
	static class HostSystemProperties extends SystemPropertiesImpl {

		private final HashMap<String, Object> executionDetails = new HashMap<String, Object>();

		{
			// Read by invokeurl and the URL and integration functions: the product, the function's
			// name, and the host's headers for every outgoing request (none).
			executionDetails.put("CURRENT_PRODUCTNAME", "example");
			executionDetails.put("CURRENT_PRODUCT_DISPLAYNAME", "Example");
			executionDetails.put("CURRENT_PRODUCTNUMBER", 100);
			executionDetails.put("functionName", "script");
			executionDetails.put("customHeaders", (DelugeHeaderInterface) headers -> { });
		}

		@Override
		public String getLoginName() {
			return System.getProperty("example.user.name", "admin");
		}

		@Override
		public String getLoginMailID() {
			return System.getProperty("example.user.mailid", "admin@example.com");
		}

		@Override
		public String getAdminName() {
			return getLoginName();
		}

		@Override
		public String getAdminMailID() {
			return getLoginMailID();
		}

		@Override
		public String getAppName() {
			try {
				return ExampleApp.getSymbolTable().getAppLinkName();
			} catch(IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}

		@Override
		public String getAppURI() {
			return "/" + getAdminName() + "/" + getAppName();
		}

		@Override
		public String getRemoteUserIP() {
			return "127.0.0.1";
		}

		@Override
		public Long getLoginZUID() {
			return 1L;
		}

		@Override
		public boolean isLoggerEnabled() {
			return true;
		}

		@Override
		public String getServiceName() {
			return "zoho";
		}

		// The product a script runs in (mail validation asks it)
		@Override
		public String getCurrentServiceName() {
			return (String) executionDetails.get("CURRENT_PRODUCTNAME");
		}

		@Override
		public HashMap<String, Object> getDelugeExecutionDetails() {
			return executionDetails;
		}
	}

	/**
	 * The session the host hands in: an admin, the app, and a catch variable that holds the error as a
	 * map.
	 */
	static class HostClient implements ClientInterface {

		private final SystemProperties sysProps;
		private final Long appID;

		HostClient(SystemProperties sysProps, Long appID) {
			this.sysProps = sysProps;
			this.appID = appID;
		}

		@Override
		public SystemProperties getSystemProperties() {
			return sysProps;
		}

		@Override
		public Long getAdminZUID() {
			return 1L;
		}

		@Override
		public Long getAppId() {
			return appID;
		}

		@Override
		public Boolean isMapToStrConversionEnabled() {
			return false;
		}

		@Override
		public List<Map<String, String>> getWhitelistedURLs() {
			return new ArrayList<Map<String, String>>();
		}

		@Override
		public boolean isTryCatchMapEnabled() {
			return true;
		}

		@Override
		public String getRemoteUserIP() {
			return "127.0.0.1";
		}

		@Override
		public String getRemoteServiceIP() {
			return "127.0.0.1";
		}

		@Override
		public JSONObject getServiceTeamIntegrationDetails() {
			return new JSONObject();
		}

		@Override
		public Boolean isInvokeUrlPostFormDataEnabled() {
			return false;
		}
	}

	/**
	 * Hashing for the hash functions; custom statements and mails are printed.
	 */
	static class HostExternal extends ExternalInterfaceImpl {

		HostExternal(SystemProperties sysProps) {
			super(sysProps);
		}

		@Override
		public void executeCustomStatement(CustomStatement stmt) {
			out.println("custom statement " + stmt.getName() + " " + stmt.getParams());
		}

		/**
		 * Prints the mail one clause a line (cc, bcc and reply-to when given), then one line per
		 * attachment.
		 */
		@Override
		public void executeMailTask(MailClient mailClient) throws Exception {
			out.println("mail from: " + mailClient.getFromAddr());
			out.println("to: " + mailClient.getToAddr());
			String[] names = { "cc", "bcc", "reply to" };
			List<?>[] lists = { mailClient.getCCAddr(), mailClient.getBCCAddr(), mailClient.getReplyTo() };
			for(int index = 0; index < names.length; index++) {
				if(lists[index] != null) {
					out.println(names[index] + ": " + lists[index]);
				}
			}
			out.println("subject: " + mailClient.getSubject());
			out.println("content type: " + mailClient.getContentType() + ", language: " + mailClient.getLanguage());
			out.println("message: " + mailClient.getMessage());
			for(MailAttachmentDetailsHolder attachment : mailClient.getAttachMentHolder()) {
				out.println("attachment " + attachment.getType() + ": " + describe(attachment));
			}
		}

		private static String describe(MailAttachmentDetailsHolder attachment) {
			if(attachment instanceof ViewAttachmentDetailsHolder) {
				ViewAttachmentDetailsHolder view = (ViewAttachmentDetailsHolder) attachment;
				Criteria criteria = view.getCriteria();
				return view.getViewID() + " as " + view.getAttachmentFormat() + (criteria != null ? " where " + criteria.getCondition() + " " + criteria.getValues() : "") + " in " + view.getTimeZone();
			} else if(attachment instanceof ReportAttachmentDetailsHolder) {
				return String.valueOf(((ReportAttachmentDetailsHolder) attachment).getRecordID());
			} else if(attachment instanceof TemplateAttachmentDetailsHolder) {
				TemplateAttachmentDetailsHolder template = (TemplateAttachmentDetailsHolder) attachment;
				return template.getTemplateID() + " for record " + template.getRecordID() + " as " + template.getAttachmentFormat();
			}
			Object value = ((FileAttachmentDetailsHolder) attachment).getValue();
			return value instanceof File ? ((File) value).getName() : String.valueOf(value);
		}

		@Override
		public MessageDigest MD() {
			try {
				return MessageDigest.getInstance("MD5");
			} catch(NoSuchAlgorithmException ex) {
				throw new IllegalStateException(ex);
			}
		}

		@Override
		public String BASE16_ENCODE(byte[] data) {
			return Hex.encodeHexString(data);
		}

		@Override
		public String md5(String key) {
			return DigestUtils.md5Hex(key);
		}

		@Override
		public String sha1(String key) {
			return DigestUtils.sha1Hex(key);
		}

		@Override
		public String sha256(String key) {
			return DigestUtils.sha256Hex(key);
		}

		@Override
		public String sha512(String key) {
			return DigestUtils.sha512Hex(key);
		}
	}
}
