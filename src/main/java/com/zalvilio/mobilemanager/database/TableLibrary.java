/*
 * Holds the SQLite table names, plus one nested class per table with the column names the DAOs use
 * to build SQL and ContentValues. Code that refers to these constants therefore sees a renamed
 * value once it is rebuilt.
 */
package com.zalvilio.mobilemanager.database;

public class TableLibrary {

	/**
	 * Not final, unlike most table names here, so it is a plain static field that can be
	 * reassigned at run time; the same holds for TABLE_NAME_AUTOANSWERSMS and TABLE_NAME_FEATURE.
	 */
	public static String TABLE_NAME_DECLARATION = "declaration";
	
	public static final String TABLE_NAME_BLACKLIST = "blacklist";
	public static final String TABLE_NAME_WHITELIST = "whitelist";
	public static final String TABLE_NAME_TELE = "telephone";
	public static final String TABLE_NAME_SMS = "sms";
	public static final String TABLE_NAME_KEYWORD = "keyword";
	public static final String TABLE_NAME_SPEED = "speed";
	public static String TABLE_NAME_AUTOANSWERSMS="autoanswer_sms";
	public static String TABLE_NAME_FEATURE = "feature_list";

	/**
	 * Key columns are named _id, the name Android's CursorAdapter requires for the row id.
	 */
	public static class BlacklistTable {
		public static final String BLACK_ID = "_id";
		/**
		 * The blacklist, whitelist, telephone and sms tables all reuse the column names number and
		 * name.
		 */
		public static final String BLACK_NUMBER = "number";
		public static final String BLACK_NAME = "name";
		public static final String BLACK_INTERCEPT_TEL = "intercept_tel";
		public static final String BLACK_INTERCEPT_SMS = "intercept_sms";
	}

	public static class WhitelistTable {
		public static final String WHITE_ID = "_id";
		public static final String WHITE_NUMBER = "number";
		public static final String WHITE_NAME = "name";
	}

	public static class TelephoneTable {
		public static final String TELE_ID = "_id";
		public static final String TELE_NUMBER = "number";
		public static final String TELE_NAME = "name";
		public static final String TELE_ATTRIB = "attribution";
		/**
		 * Telephone and sms tables share the attribution, time and flag column names.
		 */
		public static final String TELE_TIME = "time";
		public static final String TELE_FLAG = "flag";
	}

	public static class SmsTable {
		public static final String SMS_ID = "_id";
		public static final String SMS_NUMBER = "number";
		public static final String SMS_NAME = "name";
		public static final String SMS_ATTRIB = "attribution";
		public static final String SMS_TIME = "time";
		public static final String SMS_CONTENT = "content";
		public static final String SMS_FLAG = "flag";
		public static final String SMS_REPORT = "report";
	}

	public static class KeywordTable {
		public static final String KEY_ID = "_id";
		public static final String KEY_WORD = "keyword";
	}

	public static class SpeedTable {
		public static final String SPEED_ID = "_id";
		public static final String SPEED_RATE = "rate";
		public static final String SPEED_DATE = "date";
		public static final String SPEED_FLAG = "flag";
	}
	
	public static class AutoAnswerTable {
		public static final String AUTOANSWERSMS_ID = "_id";
		public static final String AUTOANSWERSMS_CONTENT = "content";
		public static final String AUTOANSWERSMS_FLAG= "flag";
		/**
		 * Autoanswer and declaration tables both name their timestamp column datetime rather than
		 * time.
		 */
		public static final String AUTOANSWERSMS_DATETIME = "datetime";
	}

	public static class DeclarationTable {
		public static final String DECLARATION_ID = "_id";
		public static final String DECLARATION_TITLE = "title";
		public static final String DECLARATION_FLAG = "flag";
		public static final String DECLARATION_RESULT = "result";
		public static final String DECLARATION_DATETIME = "datetime";
	}
	
	/**
	 * Defines no _id constant, unlike the other table classes.
	 */
	public static class FeatureListTable {
		public static final String FEATURE_PHONE = "feature_phone";
		public static final String FEATURE_MSG = "feature_msg";
		public static final String FEATURE_BEGIN = "feature_begin";
		public static final String FEATURE_END = "feature_end";
		public static final String FEATURE_CODE = "code";
		public static final String FEATURE_STATUS = "status";
		public static final String FEATURE_TYPE = "feature_type";
	}
}
